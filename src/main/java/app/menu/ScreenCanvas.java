/*
 * Canvas that holds the current screen and forwards keys, paints and hiding to it. setScreen
 * unloads the old screen, and the new one is entered on its first render after a loading frame.
 * markFrameStart then restarts the frame clock, so its animations begin at zero. While suspended,
 * keys are dropped and the loading frame covers the screen.
 */
package app.menu;

import javax.microedition.lcdui.Graphics;

public abstract class ScreenCanvas extends GameCanvas implements VisibilityListener
{
	private GameScreen screen = null;
	private boolean suspended = false;
	private boolean screenShown = false;
	private boolean switching = false;

	public ScreenCanvas(GameMidlet midlet)
	{
		super(midlet);
	}

	public final void clearBackground(Graphics graphics)
	{
		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.setColor(0);
		graphics.fillRect(0, 0, getWidth(), getHeight());
	}

	public final void setScreen(GameScreen screen1)
	{
		switching = true;
		// Lets any pending paint finish first; switching keeps render away from the screen while
		// it changes.
		serviceRepaints();
		if(screen != null)
		{
			screenShown = false;
			screen.unload();
			System.gc();
		}
		screen = screen1;
		switching = false;
		System.gc();
	}

	public final void setSuspended(boolean flag)
	{
		Thread.yield();
		suspended = flag;
		Thread.yield();
		serviceRepaints();
		Thread.yield();
		repaint();
		Thread.yield();
	}

	public final void onHidden()
	{
		if(screen != null)
		{
			screen.onHidden();
		}
	}

	public final void onShown()
	{
		if(screen != null)
		{
			screen.onShown();
		}
	}

	protected final void onKey(int i, boolean flag)
	{
		if(screen != null && !suspended)
		{
			screen.handleKey(i, flag);
		}
	}

	protected final void render(Graphics graphics)
	{
		if(screen != null && !switching)
		{
			if(!screenShown)
			{
				drawLoading(graphics);
				screen.enter();
				markFrameStart();
				screenShown = true;
			}
			screen.paint(graphics);
		}
		if(suspended)
		{
			drawLoading(graphics);
		}
	}

	private void drawLoading(Graphics graphics)
	{
		clearBackground(graphics);
		graphics.setColor(0);
		// The loading band covers the middle third of the screen.
		graphics.fillRect(0, getHeight() / 3, getWidth(), getHeight() / 3);
		graphics.setColor(0xcf9b49);
		graphics.drawString("LOADING ...", getWidth() >> 1, (getHeight() >> 1) - 10, 17);
	}

	protected void showNotify()
	{
		super.showNotify();
	}

	protected void hideNotify()
	{
		super.hideNotify();
		onHidden();
	}
}
