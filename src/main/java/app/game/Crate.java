package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A rocket sprite that rises at a constant rate while animating
 * through four frames of its sprite sheet.
 */
public final class Crate
{

    private static final Image rocketImage = ImageLoader.load( "/rocket_enemy.png" );

    private int x;
    private int y;
    private int baseY;
    private int speed;

    private int bottomY;
    private boolean paused;
    private long startTime;
    private SceneCanvas game;


    /** Returns the sprite height. */
    public static int getHeight() {
        return rocketImage.getHeight();
    }


    /** Returns width of one animation frame. */
    public static int getWidth() {
        return rocketImage.getWidth() / 4;
    }


    public Crate( SceneCanvas game, int centerX, int y, int animDuration ) {
        this.game = game;
        x = centerX;
        this.y = y;
        baseY = y;
        speed = animDuration;
        bottomY = baseY + rocketImage.getHeight();
    }


    /** Draws the rocket animation and advances its position upward. */
    public final void draw( Graphics g ) {
        long frameTime = game.getFrameStart();

        if ( startTime == 0L )
            startTime = frameTime;

        // Elapsed time counts from the first drawn frame, not from construction.
        int elapsed = ( int )( frameTime - startTime );

/** Rise at a constant rate while not paused */
        if ( !paused ) {
            // speed is milliseconds per pixel, so a larger value rises slower. For example, speed
            // 10 gives 1 pixel every 10 ms. A speed of 0 divides by zero.
            y = baseY - elapsed / speed;
        }

/** Cycle through the 4 animation frames */
        int flameFrame = ( elapsed % 432 ) / 108;

        g.setClip( x, y, rocketImage.getWidth() / 4, rocketImage.getHeight() );
        g.drawImage( rocketImage,
                     x - flameFrame * ( rocketImage.getWidth() / 4 ),
                     y, 20 );
    }


    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }


    /** Pauses the movement until {@link #advanceTime(int)} is called. */
    public final void pause() {
        paused = true;
    }


    /**
     * Shifts the cached start time by the given milliseconds and
     * resumes the movement.
     */
    public final void advanceTime( int ms ) {
        startTime += ( long )( ms );
        paused = false;
    }
}
