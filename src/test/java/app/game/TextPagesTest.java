/*
 * Opens the Instructions and About pages from the main menu, checks their titles, scrolling and
 * the version at the end of About, and checks that Back returns the menu cursor to the item that
 * opened each page.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class TextPagesTest {

    @Test
    public void instructionsScrollAndAboutEndsWithTheVersion() throws Exception {
        Play.toMenu();
        // Back from Options leaves the cursor on item 2, so UP reaches item 1.
        Play.press(Play.UP, Play.FIRE);
        ResultScreen page = Play.await(ResultScreen.class);
        assertEquals(Assets.getString(0), Play.get(page, "title"));
        Play.press(Play.DOWN);
        assertTrue("scrolled down", (Integer) Play.get(page, "targetOffset") > 0);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(1, Play.await(MainMenu.class).cursor);

        // Three DOWN presses move the cursor from item 1 to About at item 4.
        Play.press(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        page = Play.await(ResultScreen.class);
        assertEquals(Assets.getString(2), Play.get(page, "title"));
        String[] lines = (String[]) Play.get(page, "lines");
        // The last wrapped line of About ends with the version; the line itself is the assert
        // message.
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].endsWith(" 1.0.0"));
        Play.press(Play.RIGHT_SOFT);
        assertEquals(4, Play.await(MainMenu.class).cursor);
    }
}
