/*
 * Checks that an empty store fills the score screen with ten placeholder rows, each scored 0, and
 * that leaving that screen puts the menu cursor on the scores item.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class ScoresTest {

    @Test
    public void aNewStoreShowsTenEmptyScores() throws Exception {
        // Back from Options leaves the cursor on item 2, so one DOWN reaches the scores item at 3.
        Play.toMenu();
        Play.press(Play.DOWN, Play.FIRE);
        String[] entries = (String[]) Play.get(Play.await(ScoreScreen.class), "entries");
        assertEquals(10, entries.length);
        for (int i = 0; i < entries.length; i++) {
            assertEquals(".............. 0", entries[i]);
        }
        Play.press(Play.FIRE);
        assertEquals(3, Play.await(MainMenu.class).cursor);
    }
}
