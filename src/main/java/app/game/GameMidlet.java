/*
 * MIDlet entry point. On first start it builds the canvas and first scene through the subclass
 * factories, makes the canvas current and queues it with callSerially; later starts only restore
 * the canvas as the current display. pauseApp forwards to the canvas, and random is one shared
 * generator seeded from the clock.
 */
package app.game;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet
{
    public static final Random random;

    static {
        random = new Random(System.currentTimeMillis());
    }

    private boolean started = false;
    private SceneCanvas canvas;

    public void startApp()
    {
        if (!started) {
            try {
                // Set before building so that a failure resets it and the next startApp tries
                // again.
                started = true;
                canvas = createCanvas();
                canvas.setScene(createScene(canvas));
                Display display;
                (display = Display.getDisplay(this)).setCurrent(canvas);
                // callSerially runs the canvas on the event thread after pending events, so
                // SceneCanvas must be Runnable.
                display.callSerially(canvas);
            } catch (Throwable e) {
                started = false;
                e.printStackTrace();
            }
        } else if (canvas != null) {
            Display display;
            Displayable current;
            if ((current = (display = Display.getDisplay(this)).getCurrent()) == null || current != canvas) {
                display.setCurrent(canvas);
            }
        }
    }

    public void pauseApp()
    {
        if (canvas != null) canvas.onPause();
    }

    public void destroyApp(boolean destroyReason)
    {
        started = false;
        Thread.yield();
        System.gc();
        notifyDestroyed();
    }

    protected abstract MenuScreen createScene(SceneCanvas canvas);

    protected abstract SceneCanvas createCanvas();
}
