/*
 * Ends a game from level 29 with 500 points and lets the clock run out. It enters a name by
 * multi-tap on the name screen and checks that the score table stores it at the top rank.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class GameEndTest {

    @Test
    public void aHighScoreAfterTheLastLevelTakesANameAtItsRank() throws Exception {
        BoardScreen board = Play.startGame(0);
        Play.set(board, "level", 29);
        Play.set(board, "points", 500);
        // 300 ms on the clock ends the level within the 1.8 s wait.
        BoardScreen.setTimeLeft(board, 300);
        Thread.sleep(1800);
        Play.press(Play.FIRE);
        NameEntryScreen entry = Play.await(NameEntryScreen.class);

        // '2' twice gives B, the right arrow confirms it, then '2' gives A and '3' gives D.
        Play.press('2', '2', Play.ARROW_RIGHT, '2', '3');
        assertEquals("BAD", Play.get(entry, "previewText"));
        // The left arrow deletes the last letter.
        Play.press(Play.ARROW_LEFT);
        assertEquals("BA", Play.get(entry, "previewText"));
        Play.press(Play.LEFT_SOFT);
        Play.await(ScoreScreen.class);
        SaveData scores = SaveData.getInstance();
        // Rank 0 is the top score; the table keeps 10 entries.
        assertEquals("BA", scores.getName(0));
        assertEquals(500, scores.getScore(0));
        assertEquals(10, scores.size());
    }
}
