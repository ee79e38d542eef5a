package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap-based font renderer that stores glyph metrics in a
 * measurement table. Characters are drawn from the source image
 * through clip regions, with accent marks drawn above accented letters.
 */
public final class BitmapFont extends TextRenderer2
{
/** The source image containing glyphs. */
    private Image glyphs;
/** Image holding seven icons, or null. */
    private Image iconImage;
/** Per-character metrics indexed by character code. */
    private short[][] charMap;
/** The height of each row of glyphs in the sprite sheet. */
    private final int lineHeight;


    /**
     * Creates a bitmap font from a sprite sheet image.
     * @param img    the sprite sheet image containing all glyphs.
     * @param icons  image with the icons drawn by drawIcon, or null.
     * @param chars  the character string defining the glyph set.
     * @param charWidths a multi-row array of glyph x-offsets; offsets[row][i]
     *                   is the x-coordinate of the left edge of character i
     *                   on that row, offsets[row][i+1] is the x-coordinate
     *                   of the next character's left edge (and this
     *                   character's right edge).
     */
    public BitmapFont( Image img, Image icons, String chars,
                       int[][] charWidths )
    {
        glyphs = img;
        iconImage = icons;
        charMap = new short[ 256 ][ 3 ];
        // Every row has the same height. The sheet height is divided by the number of offset rows.
        lineHeight = img.getHeight() / charWidths.length;

        int y = 0;
        int x = -1;
        int currentIndex = 0;
        int row = 0;
        int col = 0;

        while ( currentIndex < chars.length() ) {
/** Advance to the next row if we've exhausted this one */
            if ( col >= charWidths[ row ].length ) {
                row++;
                if ( row >= charWidths.length )
                    break;
                y += lineHeight;
                col = 0;
            }

/** At the start of a row, the x-coordinate of the first glyph
                is offsets[row][0] */
            if ( col == 0 ) {
                // The first offset of a row is only the left edge and consumes a column, so each
                // glyph's width is the next offset minus this one.
                x = charWidths[ row ][ col++ ];
            }

            int charCode = chars.charAt( currentIndex );
            // charAt returns a char, which is never negative, so this branch never adds anything.
            if ( charCode < 0 )
                charCode += 256;

            // Each entry stores the source x, the source y and the width, indexed by character
            // code. Codes above 255 would overflow the table.
            charMap[ charCode ][ 0 ] = ( short )x;
            charMap[ charCode ][ 1 ] = ( short )y;
            charMap[ charCode ][ 2 ] = ( short )( charWidths[ row ][ col ] - x );

/** Next glyph's left edge starts where this one ends */
            x = charWidths[ row ][ col ];
            currentIndex++;
            col++;
        }
    }


    public final int getLineHeight() {
        return lineHeight;
    }


/** Normalizes an extended character to a base ASCII equivalent
        for glyph lookup in the font table. */
    private static char normalizeChar( char ch ) {
        ch = Character.toUpperCase( ch );

        switch ( ch ) {
            // Maps accented and similar characters to the base glyph present in the sheet. The
            // returned numbers are ASCII codes, for example 65 is 'A'.
            case '(': case ')': return 45;
            case '[': return 32;
            case '\u00c0': case '\u00c1': case '\u00c2':
            case '\u00c3': case '\u00c4': case '\u00c5':
            case '\u00e0': case '\u00e1': case '\u00e2':
            case '\u00e3': case '\u00e4': case '\u00e5':
                return 65;
            case '\u00c7': case '\u00e7': return 67;
            case '\u00c8': case '\u00c9': case '\u00ca':
            case '\u00cb': case '\u00e8': case '\u00e9':
            case '\u00ea': case '\u00eb':
                return 69;
            case '\u00cc': case '\u00cd': case '\u00ce':
            case '\u00cf': case '\u00ec': case '\u00ed':
            case '\u00ee': case '\u00ef': return 73;
            case '\u00d0': return 68;
            case '\u00d1': case '\u00f1': return 78;
            case '\u00d2': case '\u00d3': case '\u00d4':
            case '\u00d5': case '\u00d6': case '\u00d8':
            case '\u00f2': case '\u00f3': case '\u00f4':
            case '\u00f5': case '\u00f6': case '\u00f8':
                return 79;
            case '\u00d9': case '\u00da': case '\u00db':
            case '\u00dc': case '\u00f9': case '\u00fa':
            case '\u00fb': case '\u00fc': return 85;
            case '\u00dd': case '\u00fd': case '\u00ff': return 89;
            case 0x2019: return 39;
            default: return ch;
        }
    }


    protected final int charWidth( char c ) {
        // Unmapped characters, and those that normalize above 255, have width 0.
        char norm = normalizeChar( c );
        return norm < 256 ? charMap[ norm ][ 2 ] : 0;
    }


    protected final void drawChar( Graphics g, int x, int y, char origChar ) {
        int clipY = g.getClipY();
        int clipHeight = g.getClipHeight();
        // Intersects the glyph's line band with the current clip. Nothing is drawn when the glyph
        // lies outside the clip.
        int effectiveY = Math.max( y, clipY );
        int effectiveBottom = Math.min( y + lineHeight, clipY + clipHeight );

        int clipHeightEff = effectiveBottom - effectiveY;
        if ( clipHeightEff <= 0 ) return;

        char norm = normalizeChar( origChar );
        // Skips space and codes outside the table. The space still advances by its width through
        // charWidth.
        if ( norm <= 0 || norm == 32 || norm >= 256 ) return;

        short glyphWidth = charMap[ norm ][ 2 ];
        short srcX = charMap[ norm ][ 0 ];
        short srcY = charMap[ norm ][ 1 ];

        g.setClip( x, effectiveY, ( int )( glyphWidth ), clipHeightEff );
        // Shifting the whole sheet by the glyph's source position places that glyph under the clip
        // window.
        g.drawImage( glyphs, x - srcX, y - srcY, 20 );

/** Pick the glyph drawn as accent mark above accented letters */
        int accentOffset;
        switch ( origChar ) {
            default:
                accentOffset = 0;
                break;

            case '\u00c1':
            case '\u00e1':
            case '\u00c9':
            case '\u00e9':
            case '\u00cd':
            case '\u00ed':
            case '\u00d3':
            case '\u00f3':
            case '\u00da':
            case '\u00fa':
            case '\u00dd':
            case '\u00fd':
                // The accent values are character codes whose glyphs serve as marks: 39
                // apostrophe, 96 backtick, 126 tilde and 37 percent.
                accentOffset = 39 ;
                break;

            case '\u00c0':
            case '\u00e0':
            case '\u00c8':
            case '\u00e8':
            case '\u00cc':
            case '\u00ec':
            case '\u00d2':
            case '\u00f2':
            case '\u00d9':
            case '\u00f9':
                accentOffset = 96 ;
                break;

            case '\u00c2':
            case '\u00e2':
            case '\u00ca':
            case '\u00ea':
            case '\u00ce':
            case '\u00ee':
            case '\u00d4':
            case '\u00f4':
            case '\u00db':
            case '\u00fb':
                accentOffset = 126 ;
                break;

            case '\u00c4':
            case '\u00e4':
            case '\u00cb':
            case '\u00eb':
            case '\u00cf':
            case '\u00ef':
            case '\u00d6':
            case '\u00f6':
            case '\u00dc':
            case '\u00fc':
            case '\u00ff':
                accentOffset = 37 ;
                break;

            case '\u00c3':
            case '\u00e3':
            case '\u00d1':
            case '\u00f1':
            case '\u00d5':
            case '\u00f5':
                accentOffset = 126 ;
                break;
        }

        int accentChar = accentOffset;
        if ( accentChar > 0 && accentChar < 256 ) {
            short accentWidth = charMap[ accentChar ][ 2 ];
            short accentSrcX = charMap[ accentChar ][ 0 ];
            short accentSrcY = charMap[ accentChar ][ 1 ];
            // Centres the mark over the letter. For example, a glyph width of 10 and an accent
            // width of 4 give an offset of 3.
            int accentX = x + ( ( glyphWidth - accentWidth ) >> 1 );

            g.setClip( accentX, effectiveY - 2, accentWidth, clipHeightEff );
/** The accent is drawn 2 pixels higher than the glyph */
            g.drawImage( glyphs, accentX - accentSrcX, y - accentSrcY - 2, 20 );

            // Leaves a clip at the glyph position, sized to the accent width, for the caller. This
            // does not restore the caller's original clip.
            g.setClip( x, effectiveY, accentWidth, clipHeightEff );
        }
    }


    protected final int drawIcon( Graphics g, int x, int y, char iconIndex ) {
        if ( iconImage == null ) return 0;

        int iconHeight = iconImage.getHeight();
        // Aligns icons to the bottom of the text line.
        int iconY = y + ( lineHeight - iconHeight );
        int clipY = g.getClipY();
        int clipHeight = g.getClipHeight();
        // This is the top of the clip band, the lower of the icon top and the clip top.
        int effectiveY = Math.max( iconY, clipY );
        int effectiveBottom = Math.min( iconY + iconHeight, clipY + clipHeight );
        int clipHeightEff = effectiveBottom - effectiveY;

        if ( clipHeightEff <= 0 ) return 0;

/** 7 icons packed in a sprite sheet, iconWidth = width of each icon */
        int iconWidth = 0;
        // Only icons 0 to 6 exist. Any other index draws nothing and returns width 0.
        if ( iconIndex >= 0 && iconIndex < 7 ) {
            iconWidth = iconImage.getWidth() / 7;
            int srcOffset = iconWidth * iconIndex;
            g.setClip( x, effectiveY, iconWidth, clipHeightEff );
            g.drawImage( iconImage, x - srcOffset, iconY, 20 );
            g.setClip( x, clipY, iconWidth, clipHeightEff );
        }

        return iconWidth;
    }
}
