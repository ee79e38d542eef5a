/*
 * Screen base that sizes a font as one twentieth of the smaller canvas side (176x208 gives 8) and
 * loads the background image shared by all screens at most once, running the collector first.
 */
package app.menu;

import app.game.ImageLoader;
import app.game.SceneCanvas;

public abstract class BackgroundScreen extends GameScreen
{
	protected int fontSize;
	private int canvasWidth;
	private int canvasHeight;

	public BackgroundScreen(SceneCanvas screencanvas)
	{
		super(screencanvas);
		canvasWidth = ((javax.microedition.lcdui.Canvas) screencanvas).getWidth();
		canvasHeight = ((javax.microedition.lcdui.Canvas) screencanvas).getHeight();
		fontSize = Math.min(canvasWidth, canvasHeight) / 20;
	}

	public void load()
	{
		if(GameScreen.background == null)
		{
			System.gc();
			GameScreen.background = ImageLoader.load("/bkg_0.png");
		}
	}
}
