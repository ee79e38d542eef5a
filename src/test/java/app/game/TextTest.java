/*
 * Tests how the small font wraps and measures text: words fill a line until the width runs out, a
 * bar forces a break, a word wider than a line is cut into pieces that fit, and a character the
 * font lacks adds no width.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class TextTest {
    /**
     * The font is the one the game loads, so the test runs inside the emulator.
     */
    private final TextRenderer font = Assets.smallFont;

    @Test
    public void wordsFillALineAndABarBreaksIt() {
        // Four pixels of slack let the whole text fit on one line without being exactly at the
        // limit.
        int wide = font.textWidth("AB CD EF") + 4;
        assertArrayEquals(new String[] { "AB CD EF" }, font.wrapText("AB CD EF", wide, " ", '|'));
        assertArrayEquals(new String[] { "AB", "CD EF" }, font.wrapText("AB|CD EF", wide, " ", '|'));
        // A width that fits only "AB CD" pushes EF onto a second line.
        assertArrayEquals(new String[] { "AB CD", "EF" }, font.wrapText("AB CD EF", font.textWidth("AB CD") + 4, " ", '|'));
    }

    @Test
    public void aWordWiderThanTheLineIsCut() {
        // A width of three letters forces the eight-letter word to be cut, and joining the pieces
        // must give back the whole word.
        int width = font.textWidth("ABC");
        String[] lines = font.wrapText("ABCDEFGH", width, " ", '|');
        String joined = "";
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.textWidth(lines[i]) <= width);
            joined += lines[i];
        }
        assertTrue(joined, joined.equals("ABCDEFGH"));
    }

    @Test
    public void aCharacterOutsideTheFontTakesNoWidth() {
        // The euro sign is not in the font, so "A€B" is as wide as "AB".
        assertEquals(font.textWidth("AB"), font.textWidth("A\u20acB"));
    }
}
