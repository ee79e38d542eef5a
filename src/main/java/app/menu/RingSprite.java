/*
 * Sprite drawn as one cell of an enemy sheet, 4 columns by 3 rows, centred on a six-frame shine
 * strip; the constructor takes the row first, then the column. Until the inherited started flag is
 * set, draw plays the shine for 600 ms after start and otherwise shows frame 0. Once started,
 * drawing goes to drawFrame.
 */
package app.menu;

import app.game.ImageLoader;
import app.game.SceneCanvas;
import app.game.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RingSprite extends Sprite
{
    private static Image shineImage = ImageLoader.load("/ring_shine.png");
    private static Image thinImage = ImageLoader.load("/ring_thin.png");
    private static Image enemiesImage = ImageLoader.load("/enemies.png");
	private final int frameX;
	private long startTime;
	private int frameIndex;
	private int frameY;

	public static int getShineWidth()
	{
		return shineImage.getWidth() / 6;
	}

	public static int getShineHeight()
	{
		return shineImage.getHeight();
	}

	public RingSprite(SceneCanvas screencanvas, int i, int j)
	{
		super(screencanvas);
		frameY = i;
		frameX = j;
	}

	public final void draw(Graphics graphics, int i, int j)
	{
		long l = canvas.getFrameStart();
		if(!started)
		{
			if(startTime != 0L)
			{
				if(l > startTime + 600L)
				{
					frameIndex = 0;
					startTime = 0L;
				} else
				{
					// The frame comes from elapsed time: 250 ms after start gives (250 % 600) /
					// 100 = 2. Past 600 ms it returns to frame 0 and startTime is cleared.
					frameIndex = (int)((l - startTime) % 600L / 100L);
				}
			}
			graphics.setClip(i, j, getShineWidth(), shineImage.getHeight());
			graphics.drawImage(shineImage, i - frameIndex * getShineWidth(), j, 20);
			int k = enemiesImage.getWidth() / 4;
			int i1 = enemiesImage.getHeight() / 3;
			int j1 = i + (getShineWidth() - k) / 2;
			int k1 = j + (shineImage.getHeight() - i1) / 2;
			graphics.setClip(j1, k1, k, i1);
			graphics.drawImage(enemiesImage, j1 - frameX * k, k1 - frameY * i1, 20);
		} else
		{
			drawFrame(graphics, i, j);
		}
	}

	public final int getFrameX()
	{
		return frameX;
	}

	public final int getFrameY()
	{
		return frameY;
	}

	public final void start()
	{
		startTime = canvas.getFrameStart();
	}

	public final void setState(int flag)
	{
		super.setState(flag);
		startTime = 0L;
	}

	public final int frameWidth()
	{
		return getShineWidth();
	}

	public final int frameHeight()
	{
		return shineImage.getHeight();
	}

	public static void drawRing(Graphics graphics, int i, int j)
	{
		i += ( getShineWidth() - thinImage.getWidth()) / 2;
		j += ( shineImage.getHeight() - thinImage.getHeight()) / 2;
		// Leaves the clip set to the ring's bounds, just as draw leaves it on the sprite cell.
		graphics.setClip(i, j, thinImage.getWidth(), thinImage.getHeight());
		graphics.drawImage(thinImage, i, j, 20);
	}
}
