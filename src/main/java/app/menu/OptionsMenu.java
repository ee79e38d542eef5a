/*
 * Options menu whose first entry shows the sound mode as text id 32 plus the mode. It cycles the
 * mode 0, 1, 2, 0, saving each change and turning the music track on or off. The other entry saves
 * and returns to the main menu with the cursor on position 2.
 */
package app.menu;

import app.game.Assets;
import app.game.SaveData;
import app.game.SceneCanvas;

public final class OptionsMenu extends MenuScreen
{
	public OptionsMenu(SceneCanvas screencanvas, int i)
	{
		super(screencanvas, 27);
		SaveData.getInstance();
		shuffleItems();
	}

	public final void load()
	{
		super.load();
	}

	public final void release()
	{
		super.release();
	}

	private void shuffleItems()
	{
		int ai[] = {
			32 + Assets.getSoundMode(), 4
		};
		items = new int[ai.length];
		for (int i = 0; i < items.length; i++)
			items[i] = ai[i];

	}

	protected final void activate(int i)
	{
		if(i == 0)
		{
			Assets.setSoundMode((Assets.getSoundMode() + 1) % 3);
			shuffleItems();
			SaveData.getInstance().save();
			Assets.selectTrack(Assets.getSoundMode() != 0 ? 1 : -1);
			return;
		}
		canvas.setBusy(true);
		SaveData.getInstance().save();
		canvas.setScene(new MainMenu(canvas, -1, 2));
		canvas.setBusy(false);
	}

	public final void onPause()
	{
		canvas.requestExit();
	}

	public final void onResume()
	{
		Assets.selectTrack(1);
	}
}
