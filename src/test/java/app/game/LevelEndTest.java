/*
 * Checks the end of a level. A clock run out with points completes the level and carries the
 * points into level 1. With no moves left, the left soft key replays level 1 from zero points. hit
 * supplies the crate that costs a move.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class LevelEndTest {

    /** Sends a crate at the character, as the rising enemy rockets do. */
    static void hit(final BoardScreen board) throws InterruptedException {
        Play.between(new Runnable() {
            public void run() {
                // Speed is milliseconds per pixel, so 1000000 makes the crate rise about a pixel
                // every 1000 s; it stays at the character's cursor position.
                BoardScreen.getEnemies(board).addElement(new Crate(Play.canvas(), (Integer) Play.get(board, "cursorX"),
                        (Integer) Play.get(board, "topY"), 1000000));
            }
        });
    }

    /** Presses the key on the board's end screen and returns the new board, of the second level. */
    private static BoardScreen secondLevelAfter(BoardScreen board, int key) throws InterruptedException {
        Play.press(key);
        // Gives the board time to replace itself before the new scene is read.
        Thread.sleep(300);
        BoardScreen next = (BoardScreen) Play.scene();
        assertNotSame(board, next);
        assertEquals(1, BoardScreen.getLevel(next));
        return next;
    }

    @Test
    public void clockOutCompletesTheLevelAndNoMovesLeftOffersItAgain() throws Exception {
        BoardScreen board = Play.startGame(0);
        Play.set(board, "points", 700);
        // 300 ms on the clock runs out within the 600 ms wait.
        BoardScreen.setTimeLeft(board, 300);
        Thread.sleep(600);
        assertTrue("level complete", (Boolean) Play.get(board, "gameOver"));
        Play.press(Play.FIRE);
        // Keys are ignored for a second after the level ends, so this FIRE changes nothing.
        assertSame("keys wait a second", board, Play.scene());
        Thread.sleep(1000);
        BoardScreen next = secondLevelAfter(board, Play.FIRE);
        // Completing the level carries the 700 points into level 1.
        assertEquals(700, Play.get(next, "points"));

        Play.waitUntilRunning(next);
        hit(next);
        Thread.sleep(2000);
        assertFalse("no moves left", BoardScreen.isRunning(next));
        // The left soft key offers level 1 again, starting from 0 points.
        BoardScreen again = secondLevelAfter(next, Play.LEFT_SOFT);
        assertEquals(0, Play.get(again, "points"));
    }
}
