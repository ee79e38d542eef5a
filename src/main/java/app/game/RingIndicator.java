/*
 * Draws a ring from a six-frame horizontal strip, with an enemy face centred on top, picked by row
 * and column from a 4 by 3 sheet. activate() starts a 600 ms blink that steps through the strip at
 * 100 ms per frame, timed from the canvas frame start, then settles back on frame 0. Once the
 * Sprite base reports started, drawing is handed to its drawFrame instead.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RingIndicator extends Sprite {

    // Static images:
    private static Image ringShine = ImageLoader.load("/ring_shine.png");
    private static Image ringThin = ImageLoader.load("/ring_thin.png");
    private static Image enemiesImage = ImageLoader.load("/enemies.png");
    // Properties:
    private final int column;
    private int row;
    // Animation:
    private int frame;
    private long blinkStart;

    public static int getRingWidth() {
        return ringShine.getWidth() / 6;
    }

    public static int getRingHeight() {
        return ringShine.getHeight();
    }

    public RingIndicator(SceneCanvas canvas, int row, int column) {
        super(canvas);
        this.row = row;
        this.column = column;
    }

    public final void draw(Graphics g, int x, int y) {
        long now = canvas.getFrameStart();
        if (!started) {
            if (blinkStart != 0L) {
                if (now > blinkStart + (long) 600) {
                    frame = 0;
                    blinkStart = 0L;
                } else {
                    // The frame is the elapsed time in 100 ms steps: 350 ms after activate gives
                    // frame 3, and past 600 ms the blink ends at frame 0.
                    frame = (int) ((now - blinkStart) % (long) 600 / (long) 100);
                }
            }
            // The clip is one cell wide and the strip is shifted left by frame widths, so only the
            // chosen cell shows; anchor 20 is top-left.
            g.setClip(x, y, getRingWidth(), ringShine.getHeight());
            g.drawImage(ringShine, x - frame * getRingWidth(), y, 20);
            int faceW = enemiesImage.getWidth() / 4;
            int faceH = enemiesImage.getHeight() / 3;
            // Centres the face cell inside the ring; for example, a 30 px ring and a 20 px face
            // give a 5 px offset.
            x += (getRingWidth() - faceW) / 2;
            y += (ringShine.getHeight() - faceH) / 2;
            g.setClip(x, y, faceW, faceH);
            g.drawImage(enemiesImage, x - column * faceW, y - row * faceH, 20);
        } else {
            drawFrame(g, x, y);
        }
    }

    public final int getColumn() {
        return column;
    }

    public final int getRow() {
        return row;
    }

    public final void activate() {
        blinkStart = canvas.getFrameStart();
    }

    public final void setState(int kind) {
        super.setState(kind);
        // A state change cancels any blink in progress, but frame keeps its last value.
        blinkStart = 0L;
    }

    public final int frameWidth() {
        return getRingWidth();
    }

    public final int frameHeight() {
        return ringShine.getHeight();
    }

    public static void paintThin(Graphics g, int x, int y) {
        // Centres the thin ring in the same box that a full ring cell occupies.
        x += (getRingWidth() - ringThin.getWidth()) / (int) 2;
        y += (ringShine.getHeight() - ringThin.getHeight()) / (int) 2;
        g.setClip(x, y, ringThin.getWidth(), ringThin.getHeight());
        g.drawImage(ringThin, x, y, 20);
    }
}
