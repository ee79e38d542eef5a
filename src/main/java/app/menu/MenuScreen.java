/*
 * Vertical menu of the text ids in items, with an optional title bar and an animated star on each
 * side of the selected entry. load must run before paint, since it sets the fonts and takes the
 * row height from the slide bar image. Subclasses fill items and implement activate for the chosen
 * position.
 */
package app.menu;

import app.game.Assets;
import app.game.ImageLoader;
import app.game.SceneCanvas;
import app.game.TextRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen extends BackgroundScreen
{
	protected static Image starImage;
	private TextRenderer titleFont;
	private TextRenderer bodyFont;
	protected int items[];
	private int titleIndex;
	private int itemHeight;
	protected int selected;

	public MenuScreen(SceneCanvas screencanvas, int i)
	{
		this(screencanvas, i, 0);
	}

	private MenuScreen(SceneCanvas screencanvas, int i, int j)
	{
		super(screencanvas);
		titleIndex = i;
		selected = 0;
	}

	public void load()
	{
		super.load();
		titleFont = Assets.menuFont;
		bodyFont = Assets.menuFontOutline;
		if(starImage == null)
		{
			starImage = ImageLoader.load("/menu_star.png");
		}
		itemHeight = Assets.slideBar.getHeight();
	}

	public void release()
	{
	}

	public void handleKey(int i, boolean flag)
	{
		i = canvas.getGameAction(i);
		// UP and DOWN move the cursor on repeats as well and wrap: with six items, UP from 0 gives
		// (0 - 1 + 6) % 6 = 5. An empty items array divides by zero here.
		if(i == 1 || i == 6)
		{
			selected = (selected + (i != 6 ? -1 : 1) + items.length) % items.length;
			return;
		}
		if(i == 8 && !flag)
		{
			activate(selected);
			return;
		}
		else
		{
			return;
		}
	}

	public void paint(Graphics graphics)
	{
		long l = canvas.getFrameStart();
		drawBackground(graphics);
		// The height left after the title row and all the items is split into thirds: height 208,
		// rows of 24 and six items give (208 - 168) / 3 = 13, so the title is at 13 and the first
		// item at 13 + 24 + 13 = 50.
		int i = (((javax.microedition.lcdui.Canvas) canvas).getHeight() - (items.length + 1) * itemHeight) / 3;
		int j = i;
		int k = (itemHeight - titleFont.getLineHeight()) / 2;
		if(titleIndex >= 0)
		{
			graphics.drawImage(Assets.slideBar, ((javax.microedition.lcdui.Canvas) canvas).getWidth() / 2, j - k, 17);
			titleFont.drawTextById(graphics, titleIndex, ((javax.microedition.lcdui.Canvas) canvas).getWidth() / 2, j, 17);
		}
		j += itemHeight + i;
		for(int i1 = 0; i1 < items.length; i1++)
		{
			if(i1 == selected)
			{
				// star animation frame, 8 frames in a horizontal strip
				int j1 = (int)((l / 104L) % 8L);
				graphics.drawImage(Assets.slideBar, ((javax.microedition.lcdui.Canvas) canvas).getWidth() / 2, j - k, 17);
				titleFont.drawTextById(graphics, items[i1], ((javax.microedition.lcdui.Canvas) canvas).getWidth() / 2, j, 17);
				if(starImage != null)
				{
					int l1 = titleFont.textWidth(Assets.getString(items[i1]));
					// The strip holds eight frames, so width/4 leaves a one-frame gap before the
					// text and width/8 a one-frame gap after it; each clip shows one frame, picked
					// by shifting the image left.
					int i2 = (((javax.microedition.lcdui.Canvas) canvas).getWidth() - l1) / 2 - starImage.getWidth() / 4;
					int k2 = j + (titleFont.getLineHeight() - starImage.getHeight()) / 2;
					graphics.setClip(i2, k2, starImage.getWidth() / 8, starImage.getHeight());
					graphics.drawImage(starImage, i2 - j1 * (starImage.getWidth() / 8), k2, 20);
					i2 = (((javax.microedition.lcdui.Canvas) canvas).getWidth() + l1) / 2 + starImage.getWidth() / 8;
					graphics.setClip(i2, k2, starImage.getWidth() / 8, starImage.getHeight());
					graphics.drawImage(starImage, i2 - j1 * (starImage.getWidth() / 8), k2, 20);
					// Restores the full-screen clip so later drawing is not cut to the star frame.
					graphics.setClip(0, 0, ((javax.microedition.lcdui.Canvas) canvas).getWidth(), ((javax.microedition.lcdui.Canvas) canvas).getHeight());
				}
			} else
			{
				bodyFont.drawTextById(graphics, items[i1], ((javax.microedition.lcdui.Canvas) canvas).getWidth() / 2, j, 17);
			}
			j += itemHeight;
		}

	}

	protected abstract void activate(int i);
}
