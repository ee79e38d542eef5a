/*
 * Draws a vertical list of options below an optional title, highlighting the item under the cursor
 * with a bar, the main font and two animated stars, with animated cups at the bottom. Subclasses
 * fill items and react in onSelect. load must run before paint, because it sets the fonts and the
 * item spacing. The decoration images are static, so they are loaded once and shared by all menus.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu screen that presents a list of selectable options with
 * decorative elements and input handling.
 */
public abstract class OptionMenu extends BorderedScene
{
/** Cup decoration image at the bottom of the screen. */
    protected static Image cupImage;
/** Flame animation image above the cups. */
    protected static Image flamesImage;
/** Animated star/sparkle image for the selected item. */
    protected static Image starImage;

/** Main menu font used for the title and the selected item. */
    private TextRenderer font;
/** Font for non-selected items. */
    private TextRenderer smallFont;
/** Array of string indices for the selectable menu items. */
    protected int[] items;
/** Text index for the menu title (negative for none). */
    private int titleIndex;
/** Cached height of the slide bar image, used for item spacing. */
    private int itemHeight;
/** Index of the currently highlighted menu item. */
    protected int cursor;


    public OptionMenu( SceneCanvas canvas, int headingIndex )
    {
        this( canvas, headingIndex, 0 );
    }

    private OptionMenu( SceneCanvas canvas, int headingIndex, int padding )
    {
        super( canvas );
        titleIndex = headingIndex;
        cursor = 0;
    }


    public void load() {
        super.load();
        font = Assets.menuFont;
        smallFont = Assets.menuFontOutline;

        if ( cupImage == null )
            cupImage = ImageLoader.load( "/cup.png" );

        if ( flamesImage == null )
            flamesImage = ImageLoader.load( "/flames.png" );

        if ( starImage == null )
            starImage = ImageLoader.load( "/menu_star.png" );

        // Each row of the list is as tall as the slide bar image, and paint derives the gaps from
        // this height.
        itemHeight = Assets.slideBar.getHeight();
    }

    public void onTick() {}


    public void handleKey( int key, boolean released ) {
        int action = canvas.getGameAction( key );

        // Actions 6 and 1 are Canvas DOWN and UP. Adding items.length keeps the modulo positive so
        // the cursor wraps: with 4 items, UP at 0 gives (0 - 1 + 4) % 4 = 3. items must be
        // non-empty.
        if ( action == 6 || action == 1 ) {
            cursor = ( cursor + ( action == 6 ? 1 : -1 ) + items.length ) % items.length;
        }
        else if ( action == 8 && !released ) {
            // Action 8 is FIRE, and a selection happens only on the press, not the release.
            onSelect( cursor );
        }
    }

/** Renders the menu with background, title, highlighted item, and decorations. */
    public void paint( Graphics g ) {
        long now = canvas.getFrameStart();
        drawBackground( g );

        // Splits the height left over after the title row and all item rows into thirds: height
        // 320, 4 items and 30-pixel rows give (320 - 150) / 3 = 56. The title row is reserved even
        // when titleIndex is negative.
        int gap = ( ( ( Canvas )canvas ).getHeight() - ( items.length + 1 ) * itemHeight ) / 3;
        int startY = gap;
        // Lifts the bar so the text line sits centered in it: a 30-pixel bar and a 20-pixel font
        // give 5.
        int yOffset = ( itemHeight - font.getLineHeight() ) / 2;

        if ( titleIndex >= 0 ) {
            g.drawImage( Assets.slideBar, ( ( Canvas )canvas ).getWidth() / 2, startY - yOffset, 17 );
            font.drawTextById( g, titleIndex, ( ( Canvas )canvas ).getWidth() / 2, startY, 17 );
        }

        // Items begin one row and one gap below the title, at 56 + 30 + 56 = 142 in the example.
        startY += itemHeight + gap;

        for ( int i = 0; i < items.length; i++ ) {
            if ( i == cursor ) {
                // Eight star frames of 104 ms each repeat every 832 ms.
                int starFrame = ( int )( ( ( now / 104L ) % 8L ) );
                g.drawImage( Assets.slideBar, ( ( Canvas )canvas ).getWidth() / 2, startY - yOffset, 17 );
                font.drawTextById( g, items[ i ], ( ( Canvas )canvas ).getWidth() / 2, startY, 17 );

                if ( starImage != null ) {
                    int textW = font.textWidth( Assets.getString( items[ i ] ) );
                    // The left star sits two frame widths left of the text's left edge, and the
                    // right one begins one frame width past its right edge.
                    int starX = ( ( ( Canvas )canvas ).getWidth() - textW ) / 2 - starImage.getWidth() / 4;
                    int starY = startY + ( font.getLineHeight() - starImage.getHeight() ) / 2;

                    g.setClip( starX, starY,
                                starImage.getWidth() / 8, starImage.getHeight() );
                    g.drawImage( starImage, starX - ( starFrame * ( starImage.getWidth() / 8 ) ),
                                 starY, 20 );

                    int starRightX = ( ( ( Canvas )canvas ).getWidth() + textW ) / 2 + starImage.getWidth() / 8;
                    g.setClip( starRightX, starY, starImage.getWidth() / 8, starImage.getHeight() );
                    g.drawImage( starImage, starRightX - ( starFrame * ( starImage.getWidth() / 8 ) ),
                                 starY, 20 );

                    // Restores a full-canvas clip, because each star draw narrowed it.
                    g.setClip( 0, 0, ( ( Canvas )canvas ).getWidth(), ( ( Canvas )canvas ).getHeight() );
                }
            } else {
                smallFont.drawTextById( g, items[ i ], ( ( Canvas )canvas ).getWidth() / 2, startY, 17 );
            }

            startY += itemHeight;
        }

        drawBorder( g );

        if ( cupImage != null ) {
            int flameFrame = ( int )( ( ( now / 208L ) % 4L ) );
            int cupX = cupImage.getWidth() / 3;
            int cupY = ( ( Canvas )canvas ).getHeight() - cupImage.getHeight() * 2;

            // The cup image holds two cups side by side, and the left cup shows its left half.
            g.setClip( cupX, cupY, cupImage.getWidth() / 2, cupImage.getHeight() );
            g.drawImage( cupImage, cupX, cupY, 20 );

            int flameX = cupX + ( cupImage.getWidth() / 2 ) - ( flamesImage.getWidth() / 4 );
            int flameY = cupY - ( flamesImage.getHeight() / 2 );

            // Only the top half of the flame sheet is shown on this side.
            g.setClip( flameX, flameY, flamesImage.getWidth() / 4, flamesImage.getHeight() / 2 );
            g.drawImage( flamesImage, flameX - ( flameFrame * ( flamesImage.getWidth() / 4 ) ),
                         flameY, 20 );

            cupX = ( ( Canvas )canvas ).getWidth() - cupImage.getWidth() / 3 - cupImage.getWidth() / 2;
            cupY = ( ( Canvas )canvas ).getHeight() - cupImage.getHeight() * 2;

            g.setClip( cupX, cupY, cupImage.getWidth() / 2, cupImage.getHeight() );
            // Shifting left by half the width shows the right cup from the image's right half.
            g.drawImage( cupImage, cupX - ( cupImage.getWidth() / 2 ), cupY, 20 );

            flameY = cupY - ( flamesImage.getHeight() / 2 );

            g.setClip( cupX, flameY, flamesImage.getWidth() / 4, flamesImage.getHeight() / 2 );
            // Drawing half a flame height higher brings the sheet's lower half into the clip for
            // this side.
            g.drawImage( flamesImage, cupX - ( flameFrame * ( flamesImage.getWidth() / 4 ) ),
                         flameY - ( flamesImage.getHeight() / 2 ), 20 );
        }
    }


    /**
     * Called with the cursor index when FIRE is pressed.
     */
    protected abstract void onSelect( int itemIndex );
}
