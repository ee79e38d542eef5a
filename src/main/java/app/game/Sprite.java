/*
 * Base for game pieces that paint themselves normally until setState(kind) is called. After that they
 * play a 600 ms explosion from one of five shared sheets chosen by kind, and isFinished turns true
 * once that time has passed. createRandom makes a RingIndicator seven times in eight and a
 * Gem otherwise. Subclasses call drawFrame from draw while started.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite
{
    /**
     * The sheets are loaded once with the class; the kind passed to setState indexes this array.
     */
    private static Image[] explosionFrames = {
            ImageLoader.load("/icon_explosion.png"),
            ImageLoader.load("/rocket_explosion.png"),
            ImageLoader.load("/laser_explosion.png"),
            ImageLoader.load("/fire_explosion.png"),
            ImageLoader.load("/bomb_explosion.png")
    };
    protected long startTime;
    protected boolean started = false;
    private int kind;
    private int columns;
    protected SceneCanvas canvas;

    public static Sprite createRandom(SceneCanvas canvas, int faceRows, int faceColumns)
    {
        Sprite sprite = null;

        // A nonzero remainder mod 8 gives 7-in-8 odds of a ring.
        if (Math.abs(GameMidlet.random.nextInt()) % 8 > 0) {
            int faceRow;
            if ((faceRow = (Math.abs(GameMidlet.random.nextInt()) % faceRows)) != 0) {
                // Any face row other than 0 caps the column range at 4; row 0 keeps the given
                // count. faceColumns must stay positive for the modulo below.
                faceColumns = Math.min(4, faceColumns);
            }
            sprite = new RingIndicator(canvas, faceRow, Math.abs(GameMidlet.random.nextInt()) % faceColumns);
        } else {
            sprite = new Gem(canvas, Gem.randomType());
        }
        return sprite;
    }

    public Sprite(SceneCanvas canvas)
    {
        this.canvas = canvas;
    }

    public abstract int frameWidth();

    public abstract int frameHeight();

    public abstract void draw(Graphics graphics, int x, int y);

    public void activate()
    {
    }

    protected final void drawFrame(Graphics graphics, int x, int y)
    {
        // The frame index is elapsed milliseconds divided by each frame's share of 600. For
        // example, 4 columns give 150 ms each, so 320 ms shows frame 2.
        int explosionFrame = (int) (canvas.getFrameStart() - startTime);

        explosionFrame /= 600 / columns;
        Image explosionSheet = explosionFrames[kind];
        int row = 0;
        int frameWidth = explosionSheet.getWidth() / columns;
        int frameHeight = explosionSheet.getHeight();
        // The icon explosion sheet holds four rows, one per ring variant
        if (kind == 0) {
            frameHeight >>= 2;
            if (this instanceof RingIndicator) {
                row = ((RingIndicator) this).getColumn();
            }
        }

        // Centres the explosion frame on the sprite's own frame size.
        int explosionAnchorX = x - (frameWidth - frameWidth()) / 2;
        int explosionAnchorY = y - (frameHeight - frameHeight()) / 2;

        graphics.setClip(explosionAnchorX, explosionAnchorY, frameWidth, frameHeight);

        graphics.drawImage(explosionSheet, explosionAnchorX - explosionFrame * frameWidth, explosionAnchorY - row * frameHeight, Graphics.TOP | Graphics.LEFT
        );

    }

    public void setState(int kind)
    {
        // Only the first call takes effect; later calls keep the original kind and start time.
        if (!started) {
            this.kind = kind;
            started = true;
            int frameCount;
            // Kinds 2 and 3 have five frames and the others four. columns must be set here before
            // drawFrame, which divides by it.
            if (this.kind != 2 && this.kind != 3) {
                frameCount = 4;
            } else {
                frameCount = 5;
            }
            columns = frameCount;
            startTime = canvas.getFrameStart();
        }
    }

    public final boolean isFinished()
    {
        if (started && canvas.getFrameStart() > (startTime + 600L)) {
            return true;
        }
        return false;
    }

    public final boolean isFrozen()
    {
        return started;
    }
}
