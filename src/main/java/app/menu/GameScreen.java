/*
 * Base for screens painted on the scene canvas, with one background image held in a static field
 * for all screens. drawBackground fills the screen with a solid colour and centres the image at
 * the top, skipping it when the loader returned a placeholder. drawMenuFrame stacks text ids 9 to
 * 11 in the middle and puts ids 7 and 8 in the bottom corners.
 */
package app.menu;

import app.game.Assets;
import app.game.ImageLoader;
import app.game.Scene;
import app.game.SceneCanvas;
import app.game.TextRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends Scene
{
	protected static Image background;

	public GameScreen(SceneCanvas screencanvas)
	{
		canvas = screencanvas;
		System.currentTimeMillis();
	}

	public final void drawBackground(Graphics graphics)
	{
		int i = ((javax.microedition.lcdui.Canvas) canvas).getWidth();
		int j = ((javax.microedition.lcdui.Canvas) canvas).getHeight();
		graphics.setClip(0, 0, i, j);
		graphics.setColor(0x755624);
		graphics.fillRect(0, 0, i, j);
		if(background != null && background != ImageLoader.redPlaceholder && background != ImageLoader.orangePlaceholder)
		{
			// Shift binds more loosely than minus, so x is (screen width - image width) >> 1;
			// anchor 20 is TOP|LEFT.
			graphics.drawImage(background, i - background.getWidth() >> 1, 0, 20);
		}
	}

	protected final void drawMenuFrame(Graphics graphics)
	{
		TextRenderer abitmapfont = Assets.menuFontOutline;
		int i = (((javax.microedition.lcdui.Canvas) canvas).getHeight() - abitmapfont.getLineHeight() * 3) / 2;
		for(int j = 0; j < 3; j++)
		{
			abitmapfont.drawTextById(graphics, j + 9, ((javax.microedition.lcdui.Canvas) canvas).getWidth() / 2, i, 17);
			i += abitmapfont.getLineHeight();
		}

		Assets.smallFont.drawTextBottom(graphics, 7, 1, ((javax.microedition.lcdui.Canvas) canvas).getHeight() - 1, 36);
		Assets.smallFont.drawTextBottomRight(graphics, 8, ((javax.microedition.lcdui.Canvas) canvas).getWidth() - 1, ((javax.microedition.lcdui.Canvas) canvas).getHeight() - 1, 40);
	}

}
