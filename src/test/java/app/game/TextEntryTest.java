/*
 * Tests phone-keypad letter entry: repeated presses of one key cycle its letters and then its
 * digit, a different key or a pause of over a second ends the letter, and a name entry screen
 * stops at ten letters.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class TextEntryTest {

    @Test
    public void aRepeatedKeyCyclesItsLettersAndWrapsAround() {
        MultiTapInput input = new MultiTapInput("", 1);
        String seen = "";
        // Adding the text after each press records every step: A, B, C, then the digit 2, then
        // back to A.
        for (int i = 0; i < 5; i++) {
            assertTrue(input.pressDigit('2'));
            seen += input.getText();
        }
        assertEquals("ABC2A", seen);
        input.pressDigit('3');
        assertEquals("another key appends", "AD", input.getText());
        // -4 is the host's right arrow key; it returns false and leaves the text alone.
        assertFalse("a key that is no digit changes nothing", input.pressDigit(-4));
        // The arrow still ended the letter, so this press of '3' adds a new D instead of cycling
        // the last one.
        input.pressDigit('3');
        assertEquals("and ends the letter", "ADD", input.getText());
    }

    @Test
    public void aSecondWithoutKeysEndsTheLetter() {
        MultiTapInput input = new MultiTapInput("", 1);
        input.pressDigit('2');
        assertEquals(2, input.getCycleState());
        // Setting the last key time 1001 ms back puts it just past the one-second limit.
        Play.set(input, "lastKeyTime", new Long(System.currentTimeMillis() - 1001));
        input.resetIfTimedOut(System.currentTimeMillis());
        assertEquals(1, input.getCycleState());
        input.pressDigit('2');
        // After the reset, pressing '2' again starts a new letter instead of turning A into B.
        assertEquals("AA", input.getText());
    }

    @Test
    public void blanksAloneAreDropped() {
        MultiTapInput input = new MultiTapInput("", 1);
        // A blank on its own is not kept, and the press reports false.
        assertFalse(input.pressDigit('0'));
        assertEquals("", input.getText());
    }

    @Test
    public void aNameStopsAtTenLetters() throws Exception {
        Play.await(OptionsScreen.class);
        NameEntryScreen entry = new NameEntryScreen(Play.canvas(), 100);
        entry.load();
        // Keys '7' and '8' alternate, so each press starts a new letter; twelve presses are made
        // but only ten letters are kept.
        for (int i = 0; i < 12; i++) {
            entry.handleKey(i % 2 == 0 ? '7' : '8', false);
        }
        assertEquals("PTPTPTPTPT", Play.get(entry, "previewText"));
        entry.handleKey(Play.RIGHT_SOFT, false);
        assertEquals("the right soft key deletes", "PTPTPTPTP", Play.get(entry, "previewText"));
    }
}
