package app.game;

import javax.microedition.lcdui.Graphics;

final class ProgressBar
{
    private int borderColor = 0x99ccff;
    private int fillColor = 0x3366ff;
    private int backColor = 0xffffff;

/** Total width of the progress bar in pixels. */
    private int width;
/** Total height of the progress bar in pixels. */
    private int height;
/** Height of the filled marker in pixels. */
    private int inset;
/** Marker position in percent, set via {@link #setPercent(int)}. */
    private int percent;


    private ProgressBar( ResultScreen owner, int w, int h, int inset, byte marker ) {
        width = w;
        height = h;
        this.inset = inset;
    }


    public final void setPercent( int percent ) {
        this.percent = percent;
    }


    /**
     * Draws a white frame, then a light inner box. The marker slides downward as percent grows.
     */
    public final void draw( Graphics g, int x, int y ) {
        g.setColor( backColor );
        g.fillRect( x, y, width, height );

        g.setColor( borderColor );
        g.fillRect( x + 1, y + 1, width - 2, height - 2 );

        int drainHeight = height - inset;
        // Maps percent from 0 to 100 onto the travel left after the marker's height. For example,
        // height 100, inset 20 and 50% gives an offset of 40.
        int fillOffset = y + ( percent * drainHeight ) / 100;

        g.setColor( fillColor );
        // The marker height is clamped so it never exceeds the inner box.
        g.fillRect( x + 1, fillOffset + 1, width - 2, Math.min( inset - 2, height - 2 ) );
    }


    ProgressBar( ResultScreen owner, int w, int h, int inset ) {
        this( owner, w, h, inset, ( byte )0 );
    }
}
