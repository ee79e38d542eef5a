/*
 * Checks that firing the Options screen's first item cycles the sound mode and its second cycles
 * the language, and that each change is written straight to record 1 of the store. The test starts
 * at the Options screen the game first shows, then uses Back to reach the main menu.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class OptionsTest {

    /** The saved sound mode and language, as record 1 of the store holds them. */
    private static int[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("PI_SECRET_OF_RAH", false);
        // The record holds a boolean first, then the sound mode and then the language as ints.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The boolean is read only to reach the two ints after it.
        in.readBoolean();
        return new int[] { in.readInt(), in.readInt() };
    }

    @Test
    public void soundModeAndLanguageCycleAndAreSaved() throws Exception {
        OptionsScreen options = Play.await(OptionsScreen.class);
        Play.press(Play.FIRE);
        assertEquals(1, Assets.getSoundMode());
        // The first item's value follows the mode: 33 in mode 1 here and 32 in mode 0 below.
        assertEquals(33, options.items[0]);
        assertEquals(1, saved()[0]);
        // Two more presses, 1 to 2 to 0, bring the mode back to 0, so three presses make one full
        // cycle.
        Play.press(Play.FIRE, Play.FIRE);
        assertEquals(0, Assets.getSoundMode());
        assertEquals(32, options.items[0]);

        Play.press(Play.DOWN, Play.FIRE);
        assertEquals(1, Assets.getLangIndex());
        assertEquals(1, saved()[1]);
        // Four more presses take index 1 through 4 and wrap to 0, so five languages make one
        // cycle.
        Play.press(Play.FIRE, Play.FIRE, Play.FIRE, Play.FIRE);
        assertEquals("after lang4 comes lang0", 0, Assets.getLangIndex());
        assertEquals(0, saved()[1]);

        Play.press(Play.DOWN, Play.FIRE);
        // Back returns to the main menu with its cursor on item 2.
        assertEquals(2, Play.await(MainMenu.class).cursor);
    }
}
