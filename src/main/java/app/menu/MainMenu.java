/*
 * Main menu of six entries, where the selected position, not the text id, picks the action in
 * activate. Position 5 turns on a help view. While it is on, paint clears the menu and draws the
 * frame text, and handleKey takes keys itself until -51 closes it.
 */
package app.menu;

import app.game.Assets;
import app.game.ResultScreen;
import app.game.SaveData;
import app.game.Scene;
import app.game.SceneCanvas;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends MenuScreen
{
	private boolean showingHelp;

	public MainMenu(SceneCanvas screencanvas, int i)
	{
		// The int argument is ignored: there is no title (-1) and the cursor starts on the first
		// entry.
		this(screencanvas, -1, 0);
	}

	public MainMenu(SceneCanvas screencanvas, int i, int j)
	{
		super(screencanvas, i);
		selected = j;
		int ai[] = 
		{
			26, 0, 27, 25, 2, 29
		};
		items = new int[ai.length];
		for(int k = 0; k < items.length; k++)
		{
			items[k] = ai[k];
		}

		SaveData.getInstance();
	}

	public final void paint(Graphics graphics)
	{
		super.paint(graphics);
		if(showingHelp)
		{
			canvas.clearScreen(graphics);
			drawMenuFrame(graphics);
		}
	}

	public final void handleKey(int i, boolean flag)
	{
		if(!showingHelp)
		{
			super.handleKey(i, flag);
			return;
		}
		// Help reacts only to first presses; -50 stops the music and ends the application.
		if(!flag)
		{
			i = canvas.getGameAction(i);
			if(i == -50)
			{
				Assets.playMusic(-1, false);
				canvas.destroy();
			}
			
			if( i == -51)
			{
				showingHelp = false;
			}
			
		}
	}

	protected final void activate(int i)
	{
		Scene gamescreen = null;
		switch(i)
		{
		case 0:
			Assets.selectTrack(-1);
			gamescreen = new LevelChooser(canvas);
			MenuScreen.starImage = null;
			break;

		case 1:
			gamescreen = new ResultScreen(canvas, 1, Assets.getString(0), Assets.getString(1));
			break;

		case 3:
			gamescreen = new ScoreScreen(canvas);
			break;

		case 2:
			gamescreen = new OptionsMenu(canvas, 27);
			break;

		case 4:
			gamescreen = new ResultScreen(canvas, 4, Assets.getString(2), new StringBuffer().append(Assets.getString(3)).append(" ").append(Assets.version).toString());
			break;

		case 5:
			showingHelp = true;
			break;

		default:
			break;
		}
		
		if(gamescreen != null)
		{
			// Busy is raised only around a scene switch; position 5 builds no scene, so nothing
			// switches.
			canvas.setBusy(true);
			canvas.setScene(gamescreen);
			canvas.setBusy(false);
		}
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
