/*
 * Checks that the high-score table keeps exactly ten ranks when entries are inserted, and that a
 * save followed by a fresh read restores the scores, the sound mode and the language.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class SaveDataTest {

    @Test
    public void insertingKeepsTenRanksAndSavedDataReadsBack() throws Exception {
        // Waiting for the Options screen lets the game finish starting before the test touches the
        // score table.
        Play.await(OptionsScreen.class);
        SaveData scores = SaveData.getInstance();
        scores.insertEntry("LAST", 10, 9);
        // Inserting at rank 0 and then at rank 1 shifts everything down twice, so LAST, put at
        // rank 9, drops off the end.
        scores.insertEntry("TOP", 300, 0);
        scores.insertEntry("NEXT", 200, 1);
        assertEquals(10, scores.size());
        assertEquals("TOP", scores.getName(0));
        assertEquals("NEXT", scores.getName(1));
        assertEquals("LAST was pushed off the end", "..............", scores.getName(9));
        // The sound mode and the language are saved along with the scores.
        Assets.setSoundMode(2);
        Assets.reloadLanguage(3);
        scores.save();

        // The settings are changed in memory so that the asserts below can only pass if the read
        // brings back the saved values.
        Assets.setSoundMode(0);
        Assets.reloadLanguage(0);
        // Calling the private constructor builds a second table from the store and bypasses the
        // shared instance.
        Constructor read = SaveData.class.getDeclaredConstructor();
        read.setAccessible(true);
        SaveData again = (SaveData) read.newInstance();
        assertEquals(10, again.size());
        assertEquals("NEXT", again.getName(1));
        assertEquals(200, again.getScore(1));
        assertEquals(2, Assets.getSoundMode());
        assertEquals(3, Assets.getLangIndex());
    }
}
