/*
 * Runs a full-screen game loop on the display's serial queue. Each run() requests a repaint unless
 * one is being drawn, turns a held key into timed repeats, updates music, sleeps to pace frames
 * near 80 ms, and queues itself again. keyPressed delivers a press at once and records it in
 * fields that run() reads; keyReleased only sets a flag that the next frame acts on. Subclasses
 * supply drawScene and handleKey, and an exit prompt replaces the scene while exitActive is set.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

abstract class BaseCanvas extends Canvas implements Runnable, GameListener {

    private GameMidlet midlet = null; // creating game
    private boolean keyHeld = false; // is key pressed and hold in first repeat interval
    private boolean releasePending = false; // key was released, input is reset on the next frame
    private int keyCode = 0; // key which is pressed
    private long lastKeyTime = 0L; // time of the last press or repeat
    private long keyDownTime = 0L; // user tap down time
    private boolean painting = false; // is screen being repainted
    private boolean exitActive = false; // exit active
    private long frameStart; // time of current painting frame
    private long lastPressTime; // time of the last key press

    public BaseCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        System.gc();
    }

    public final void run() {
        long startTime = System.currentTimeMillis();
        long loadTime = System.currentTimeMillis();
        long paintTime = System.currentTimeMillis();
        long endTime = 0L;
        long idleTime = System.currentTimeMillis();
        // No new repaint is requested while paint() is still inside drawScene.
        if (!painting) {
            repaint();
        }
        input:
        {
            if (keyCode != 0) {
                int action = getGameAction(keyCode);
                // Fire (8), and the values -50 and -51 that getGameAction gives for several codes,
                // do not repeat; every other action does.
                if (action != 8 && action != -50 && action != -51) {
                    boolean repeat = false;
                    long inputTime = System.currentTimeMillis();
                    if (!keyHeld) {
                        // The first repeat waits over 500 ms from the press, and later ones over
                        // 100 ms from the previous repeat: for a key pressed at t=1000, repeats
                        // come on the first frame after 1500, then about every 100 ms.
                        if (inputTime - lastKeyTime > 500L) {
                            repeat = true;
                            keyHeld = true;
                        }
                    } else if (inputTime - lastKeyTime > 100L) {
                        repeat = true;
                    }
                    if (repeat) {
                        lastKeyTime = inputTime;
                        handleKey(keyCode, true);
                    }
                } else {
                    // fire and soft keys do not repeat; a pending release is kept for the next frame
                    resetInput();
                    break input;
                }
            }
            // A release clears key state only here, on the frame after keyReleased, once any
            // repeat above has run.
            if (releasePending) {
                releasePending = false;
                resetInput();
            }
        }
        Assets.updateMusic();
        endTime = System.currentTimeMillis();
        Thread.yield();
        long elapsed = System.currentTimeMillis();
        try {
            long frameTime;
            // Paces frames to 80 ms from the start of run(): 30 ms of work gives a 50 ms sleep,
            // while more than 75 ms, or a clock step backwards, gives a sleep of only 5 ms.
            if ((frameTime = elapsed - startTime) > 75L || frameTime < 0L) {
                Thread.sleep(5L);
            } else {
                Thread.sleep(80 - frameTime);
            }
        } catch (Throwable e) {
        }
        // Re-queuing here is what keeps the loop going from frame to frame.
        Display.getDisplay(midlet).callSerially(this);
    }

    public final int getElapsed() {
        // Milliseconds the current key has been held, or 0 once resetInput has cleared the press.
        return keyDownTime != 0L ? (int) (System.currentTimeMillis() - keyDownTime) : 0;
    }

    /**
     * Digit keys 2, 4, 5, 6 and 8 map to Canvas UP, LEFT, FIRE, RIGHT and DOWN. Several codes
     * collapse to -50 or -51, and 35, 42, 48, 49 and 51 return themselves, so only other codes
     * reach the platform mapping.
     */
    public final int getGameAction(int keyCode) {
        switch (keyCode) {
            case -51:
            case -11:
            case -7:
                return -51;
            case -50:
            case -6:
                return -50;
            case 35:
                return 35;
            case 42:
                return 42;
            case 48:
                return 48;
            case 49:
                return 49;
            case 50:
                return 1;
            case 51:
                return 51;
            case 52:
                return 2;
            case 53:
                return 8;
            case 54:
                return 5;
            case 56:
                return 6;
            default:
                return super.getGameAction(keyCode);
        }
    }

    public final int getKey() {
        return keyCode;
    }

    public final void destroy() {
        midlet.destroyApp(true);
    }

    /**
     * The first call shows the exit prompt and selects track -1; further calls while the prompt is
     * up do nothing.
     */
    public final void requestExit() {
        if (!exitActive) {
            exitActive = true;
            Assets.selectTrack(-1);
        }
    }

    public final void markFrame() {
        frameStart = System.currentTimeMillis();
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    protected final void paint(Graphics g) {
        if (painting) {
            return;
        }
        // While exiting, a black screen with two centred text lines replaces the scene and
        // drawScene is not called.
        if (exitActive) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            Assets.smallFont.drawTextById(g, 37, getWidth() >> 1, (getHeight() >> 1) - 1, 33);
            Assets.smallFont.drawTextById(g, 38, getWidth() >> 1, (getHeight() >> 1) + 1, 17);
            painting = false;
            return;
        }
        painting = true;
        // Sprites read this one timestamp through getFrameStart, so everything in a frame animates
        // from the same time.
        frameStart = System.currentTimeMillis();
        drawScene(g);
        painting = false;
    }

    protected final void keyPressed(int keyCode) {
        // While the prompt is up, only key code 53 leaves it and resumes; other keys are ignored.
        if (exitActive) {
            if (keyCode == 53) {
                exitActive = false;
                onResume();
            }
            return;
        }
        // The press goes out at once with repeated=false; run() adds the repeats for the same
        // code.
        this.keyCode = keyCode;
        lastKeyTime = System.currentTimeMillis();
        keyDownTime = lastKeyTime;
        lastPressTime = lastKeyTime;
        handleKey(this.keyCode, false);
    }

    protected final void keyReleased(int keyCode) {
        // The released code is not checked, so whatever key is held gets cleared.
        releasePending = true;
    }

    private void resetInput() {
        keyCode = 0;
        lastKeyTime = 0L;
        keyDownTime = 0L;
        keyHeld = false;
    }

    public final long getFrameStart() {
        return frameStart;
    }

    public final long getPressTime() {
        return lastPressTime;
    }

    protected abstract void drawScene(Graphics g);

    protected abstract void handleKey(int keyCode, boolean repeated);

    public abstract void onResume();

    public abstract void onPause();
}
