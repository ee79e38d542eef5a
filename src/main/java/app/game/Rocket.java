/*
 * Animates a rocket that drifts down from its start point until launched, then moves sideways,
 * with a smoke image attached. Position is recomputed from elapsed time on every paint, using the
 * canvas frame start and a start time. launch, turnLeft and turnRight reset that start time along
 * with baseX, so each phase moves one pixel per 6 ms from where the last phase left off.
 * pauseMotion freezes the elapsed time, and advanceTime moves the start forward by the paused span
 * and resumes.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Rocket {

    // Static images:
    private static final Image rocketImage = ImageLoader.load("/rocket.png");
    private static final Image smokeDown = ImageLoader.load("/smoke_down.png");
    private static final Image smokeLeft = ImageLoader.load("/smoke_left.png");
    private static final Image smokeRight = ImageLoader.load("/smoke_right.png");
    // Properties:
    private int x, y, baseY, baseX;
    private boolean launched = false;
    private boolean turningLeft = false;
    private boolean turningRight = false;
    private boolean paused;
    private long startTime;
    private int hits = 0;
    private int cursor; // time elapsed since start
    // Animation:
    private SceneCanvas owner;

    public static int getWidth() {
        // The rocket sheet holds five equal frames side by side.
        return rocketImage.getWidth() / 5;
    }

    public Rocket(SceneCanvas owner, int x, int y) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.baseY = y;
    }

    public final void paint(Graphics g) {
        long now = owner.getFrameStart();
        // The first paint fixes the start time, so motion counts from the first drawn frame rather
        // than from construction.
        if (startTime == 0L) {
            startTime = now;
        }
        if (!paused) {
            // While paused, cursor keeps its last value and the rocket holds its position.
            cursor = (int) (now - startTime); // time elapsed
        }
        int startX = x - getWidth() / 2;
        int startY = y - rocketImage.getHeight() / 2;
        if (!launched) {
            // Descends one pixel per 6 ms from baseY; for example, 300 ms after the start, y =
            // baseY + 50.
            y = baseY + cursor / 6; // update going down y
            g.setClip(startX, startY, getWidth(), rocketImage.getHeight());
            g.drawImage(rocketImage, startX, startY, 20);
            // Smoke is centred horizontally and sits directly above the rocket's top edge.
            int smokeX = x - smokeDown.getWidth() / 2;
            int smokeY = y - rocketImage.getHeight() / 2 - smokeDown.getHeight();
            g.setClip(smokeX, smokeY, smokeDown.getWidth(), smokeDown.getHeight());
            g.drawImage(smokeDown, smokeX, smokeY, 20);
        } else {
            int stateIdx = -1;
            if (!turningLeft) {
                x = baseX - cursor / 6; // moving left
                // Frame k is shown by shifting the sheet left by k widths. Frames 1 and 2 cover
                // the first 100 ms of a move, and frames 3 and 4 cover the rest, when smoke is
                // also drawn.
                stateIdx = cursor < 100 ? 1 : 3;
            } else if (!turningRight) {
                x = baseX + cursor / 6; // moving right
                stateIdx = cursor < 100 ? 2 : 4;
            }
            if (stateIdx != -1) {
                g.setClip(startX, startY, getWidth(), rocketImage.getHeight());
                g.drawImage(rocketImage, startX - stateIdx * getWidth(), startY, 20);
                if (cursor >= 100) {
                    int smokeY = y - smokeLeft.getHeight() / 2;
                    Image smokeImg = !turningLeft ? smokeLeft : smokeRight;
                    // Smoke goes on the right edge while x decreases and on the left edge while x
                    // increases, so it trails behind the rocket.
                    int smokeX = x + (!turningLeft ? getWidth() / 2 : -(getWidth() / 2 + smokeImg.getWidth()));
                    g.setClip(smokeX, smokeY, smokeImg.getWidth(), smokeImg.getHeight());
                    g.drawImage(smokeImg, smokeX, smokeY, 20); 
                }
            }
        }
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final boolean isLaunched() {
        return launched;
    }

    /**
     * Restarts the clock at cursor 0 and records baseX, so horizontal travel is measured from the
     * current x.
     */
    public final void launch() {
        launched = true;
        cursor = 0;
        startTime = owner.getFrameStart();
        baseX = x;
    }

    public final boolean isTurningLeft() {
        return turningLeft;
    }

    public final void turnLeft() {
        turningLeft = true;
        cursor = 0;
        startTime = owner.getFrameStart();
        baseX = x;
    }

    public final boolean isTurningRight() {
        return turningRight;
    }

    public final void turnRight() {
        turningRight = true;
        cursor = 0;
        startTime = owner.getFrameStart();
        baseX = x;
    }

    public final void addHit() {
        ++hits;
    }

    public final int getHits() {
        return hits;
    }

    public final int getBaseX() {
        return baseX;
    }

    public final void pauseMotion() {
        paused = true;
    }

    /**
     * Takes the length of the pause; moving startTime forward by that amount removes the paused
     * span from cursor.
     */
    public final void advanceTime(int elapsed) {
        startTime += (long) elapsed;
        paused = false;
    }
}
