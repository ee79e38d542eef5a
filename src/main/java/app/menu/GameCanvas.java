/*
 * Full-screen canvas that runs the frame loop, turns key events into press and repeat calls, and
 * paints a game-over message. Each run repaints, repeats any held key, plays the queued sound and
 * sleeps, then schedules itself again with callSerially, so every frame runs on the display
 * thread. keyReleased only sets a flag, and run clears the key on a later frame. Subclasses supply
 * render, onKey, onShown and onHidden.
 */
package app.menu;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

abstract class GameCanvas extends FullCanvas implements Runnable, VisibilityListener
{
	private GameMidlet midlet = null;
	private boolean paused = false;
	private boolean releasePending = false;
	private int pressedKey = 0;
	private long lastKeyTime = 0L;
	private long keyTime = 0L;
	private boolean painting = false;
	private boolean gameOver = false;
	private long frameStart;
	private long lastInput;

	public GameCanvas(GameMidlet midlet1)
	{
		midlet = midlet1;
		System.gc();
	}

	public final void run()
	{
		long l = System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		long l1 = 0L;
		System.currentTimeMillis();
		if(!painting)
		{
			repaint();
		}
		keyCheck:
		{
			if(pressedKey != 0)
			{
				int i = getGameAction(pressedKey);
				if(i == 8 || i == -50 || i == -51)
				{
					// fire and soft keys do not repeat; a pending release waits for the next frame
					clearKey();
					break keyCheck;
				} else
				{
					int j = 0;
					long l2 = System.currentTimeMillis();
					if(!paused)
					{
						// A held key first repeats 500 ms after the press; paused is then set and
						// it repeats every 100 ms.
						if(l2 - lastKeyTime > 500L)
						{
							j = 1;
							paused = true;
						}
					} else
					if(l2 - lastKeyTime > 100L)
					{
						j = 1;
					}
					if(j != 0)
					{
						lastKeyTime = l2;
						onKey(pressedKey, true);
					}
				}
			}
			if(releasePending)
			{
				releasePending = false;
				clearKey();
			}
		}
		Resources.playPendingSound();
		l1 = System.currentTimeMillis();
		Thread.yield();
		long l3 = System.currentTimeMillis();
		try
		{
			// Pads the frame to 80 ms: 30 ms of work gives a 50 ms sleep. Over 75 ms, or a
			// negative span after a clock change, it sleeps only 5 ms.
			if((l3 - l) > 75L || (l3 - l) < 0L)
			{
				Thread.sleep(5L);
			} else
			{
				Thread.sleep(80L - (l3 - l));
			}
		}
		catch(Throwable throwable)
		{
		}
		Display.getDisplay(midlet).callSerially(this);
	}

	public final int getKeyHoldTime()
	{
		if(keyTime != 0L)
		{
			return (int)(System.currentTimeMillis() - keyTime);
		} else
		{
			return 0;
		}
	}

	/**
	 * Maps numeric keys to MIDP game actions (2 UP, 4 LEFT, 6 RIGHT, 5 FIRE, 8 DOWN). It folds -6
	 * into -50 and -7 and -11 into -51, and returns -50 and -51 unchanged, so mapping an already
	 * mapped value gives the same result.
	 */
	public final int getGameAction(int i)
	{
		switch(i)
		{
		default:
			return super.getGameAction(i);

		case -6:
			return -50;

		case 35:
			return 35;

		case -7:
		case -11:
			return -51;

		case -51:
			return -51;

		case -50:
			return -50;

		case 42:
			return 42;

		case 48:
			return 48;

		case 49:
			return 49;

		case 51:
			return 51;

		case 50:
			return 1;

		case 52:
			return 2;

		case 54:
			return 5;

		case 53:
			return 8;

		case 56:
			return 6;
		}
	}

	public final int getPressedKey()
	{
		return pressedKey;
	}

	public final void destroy()
	{
		midlet.destroyApp(true);
	}

	public final void showGameOver()
	{
		if(!gameOver)
		{
			gameOver = true;
			// Queuing -1 makes the next frame's playPendingSound stop whatever is playing.
			Resources.queueSound(-1);
			return;
		} else
		{
			return;
		}
	}

	protected void showNotify()
	{
	}

	protected void hideNotify()
	{
	}

	protected final void paint(Graphics graphics)
	{
		if(painting)
		{
			return;
		}
		if (gameOver) 
        {
			graphics.setColor(0x0);
			graphics.fillRect(0, 0, getWidth(), getHeight());
            Resources.smallFont.drawString(graphics, 37, getWidth() >> 1, (getHeight() >> 1) - 1, 33);
            Resources.smallFont.drawString(graphics, 38, getWidth() >> 1, (getHeight() >> 1) + 1, 17);
            painting = false;
            return;
        }
		painting = true;
		frameStart = System.currentTimeMillis();
		render(graphics);
		painting = false;
	}

	protected final void keyPressed(int i)
	{
		// While game over is shown, only key 53 clears it and calls onShown; every other key is
		// dropped.
		if(gameOver)
		{
			if(i == 53)
			{
				gameOver = false;
				onShown();
			}
			return;
		}
		pressedKey = i;
		lastInput = lastKeyTime = keyTime = System.currentTimeMillis();
		onKey(pressedKey, false);
	}

	protected final void keyReleased(int i)
	{
		releasePending = true;
	}

	private void clearKey()
	{
		pressedKey = 0;
		keyTime = 0L;
		lastKeyTime = 0L;
		paused = false;
	}

	public final void markFrameStart()
	{
		frameStart = System.currentTimeMillis();
	}

	public final long getFrameStart()
	{
		return frameStart;
	}

	public final long getLastInput()
	{
		return lastInput;
	}

	protected abstract void render(Graphics graphics);

	protected abstract void onKey(int i, boolean flag);

	public abstract void onShown();

	public abstract void onHidden();
}
