/*
 * Checks the main menu. The cursor starts at 2 and wraps over items 0 to 5. Item 5 opens help,
 * which the right soft key closes. FIRE then the left soft key answers the exit question and ends
 * the MIDlet.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(InEmulator.class)
public class MenuTest {

    @Test
    public void cursorWrapsAndTheExitQuestionReturnsOrEnds() throws Exception {
        MainMenu menu = Play.toMenu();
        assertEquals(2, menu.cursor);
        Play.press(Play.UP, Play.UP, Play.UP);
        // Three UP presses go 2, 1, 0, then wrap to 5.
        assertEquals(5, menu.cursor);
        Play.press(Play.DOWN);
        // DOWN from 5 wraps to 0.
        assertEquals(0, menu.cursor);
        // UP returns to item 5, and FIRE opens its help.
        Play.press(Play.UP, Play.FIRE);
        assertTrue((Boolean) Play.get(menu, "helpOpen"));

        Play.press(Play.RIGHT_SOFT);
        assertFalse((Boolean) Play.get(menu, "helpOpen"));
        assertSame(menu, Play.scene());

        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // FIRE asks the exit question and the left soft key confirms it.
        Play.press(Play.FIRE, Play.LEFT_SOFT);
        assertNotSame("the MIDlet ended", midlet, MIDletBridge.getCurrentMIDlet());
    }
}
