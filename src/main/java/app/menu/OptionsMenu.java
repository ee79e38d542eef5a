package app.menu;

public final class OptionsMenu extends MenuScreen
{
	public OptionsMenu(ScreenCanvas screencanvas, int i)
	{
		super(screencanvas, 27);
		Settings.getInstance();
		shuffleItems();
	}

	public final void enter()
	{
		super.enter();
	}

	public final void unload()
	{
		super.unload();
	}

	private void shuffleItems()
	{
		int ai[] = {
			32 + Resources.getMode(), 4
		};
		items = new int[ai.length];
		for (int i = 0; i < items.length; i++)
			items[i] = ai[i];

	}

	protected final void activate(int i)
	{
		if(i == 0)
		{
			// Cycles the mode 0, 1, 2, 0; mode 0 queues -1, which stops the music.
			Resources.setMode((Resources.getMode() + 1) % 3);
			shuffleItems();
			Settings.getInstance().save();
			Resources.queueSound(Resources.getMode() != 0 ? 1 : -1);
			return;
		}
		canvas.setSuspended(true);
		Settings.getInstance().save();
		// Returns to the main menu with item 2 selected.
		canvas.setScreen(new MainMenu(canvas, -1, 2));
		canvas.setSuspended(false);
	}

	public final void onHidden()
	{
		canvas.showGameOver();
	}

	public final void onShown()
	{
		Resources.queueSound(1);
	}
}
