/*
 * Provides the shared backdrop for menu scenes: a solid fill with the logo centered at the top,
 * plus a frame of three centered lines and two footer labels drawn in the outline and small fonts.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen extends Scene
{
    protected static Image logo;


    public MenuScreen( SceneCanvas owner ) {
        canvas = owner;
    }


    public final void drawBackground( Graphics g ) {
        int width = ( ( Canvas )canvas ).getWidth();
        int height = ( ( Canvas )canvas ).getHeight();
        g.setClip( 0, 0, width, height );
        g.setColor( 0x755624 );
        g.fillRect( 0, 0, width, height );

        // Placeholder images are skipped. The shift binds after the subtraction, so a 240-pixel
        // canvas and a 200-pixel logo put the logo at x 20.
        if ( logo != null && logo != ImageLoader.redPlaceholder && logo != ImageLoader.orangePlaceholder )
            g.drawImage( logo, width - logo.getWidth() >> 1, 0, 20 );
    }


    protected final void drawMenuFrame( Graphics g ) {
        TextRenderer renderer = Assets.menuFontOutline;
        int lineHeight = renderer.getLineHeight();
        // Centers the three lines vertically: a height of 320 with 20-pixel lines starts them at
        // 130.
        int y = ( ( ( Canvas )canvas ).getHeight() - 3 * lineHeight ) / 2;

        for ( int i = 0; i < 3; i++ ) {
            renderer.drawTextById( g, i + 9, ( ( Canvas )canvas ).getWidth() / 2, y, 17 );
            y += lineHeight;
        }

        TextRenderer small = Assets.smallFont;
        small.drawTextBottom( g, 7, 1, ( ( Canvas )canvas ).getHeight() - 1, 36 );
        small.drawTextBottomRight( g, 8, ( ( Canvas )canvas ).getWidth() - 1, ( ( Canvas )canvas ).getHeight() - 1, 40 );
    }
}
