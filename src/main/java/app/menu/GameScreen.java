package app.menu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends BaseScreen
{
	protected static Image background;

	public GameScreen(ScreenCanvas screencanvas)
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
		// The error and empty placeholder images are skipped, so a failed load leaves the plain
		// fill colour.
		if(background != null && background != ImageLoader.errorImage && background != ImageLoader.emptyImage)
		{
			// Shift binds looser than minus, so x is (canvasWidth - imageWidth) / 2, e.g. (176 -
			// 128) >> 1 = 24; anchor 20 is TOP|LEFT.
			graphics.drawImage(background, i - background.getWidth() >> 1, 0, 20);
		}
	}

	protected final void drawMenuFrame(Graphics graphics)
	{
		BitmapFont abitmapfont = Resources.smallMenuFont;
		// Centres three lines (string ids 9, 10, 11) vertically; anchor 17 is TOP|HCENTER.
		int i = (((javax.microedition.lcdui.Canvas) canvas).getHeight() - abitmapfont.getHeight() * 3) / 2;
		for(int j = 0; j < 3; j++)
		{
			abitmapfont.drawString(graphics, j + 9, ((javax.microedition.lcdui.Canvas) canvas).getWidth() / 2, i, 17);
			i += abitmapfont.getHeight();
		}

		Resources.smallFont.drawSoftKeyLeft(graphics, 7, 1, ((javax.microedition.lcdui.Canvas) canvas).getHeight() - 1, 36);
		Resources.smallFont.drawSoftKeyRight(graphics, 8, ((javax.microedition.lcdui.Canvas) canvas).getWidth() - 1, ((javax.microedition.lcdui.Canvas) canvas).getHeight() - 1, 40);
	}

}
