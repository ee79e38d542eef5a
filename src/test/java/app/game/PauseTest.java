/*
 * Drives the in-game pause menu through all four of its items: Continue, Instructions, the sound
 * mode and Quit, each reached by moving down one more row from the top. The quit step ends on the
 * score screen.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class PauseTest {

    @Test
    public void pauseMenuContinuesShowsHelpCyclesSoundAndQuits() throws Exception {
        // The board is already running, and its row and rocket timers are held off, so the pause
        // is the only thing that happens.
        BoardScreen board = Play.startGame(0);
        Play.press(Play.RIGHT_SOFT);
        assertTrue(BoardScreen.isPaused(board));
        Play.press(Play.FIRE);
        assertFalse("Continue", BoardScreen.isPaused(board));

        // The menu opens with its cursor at the top, so one DOWN reaches Instructions.
        Play.press(Play.RIGHT_SOFT, Play.DOWN, Play.FIRE);
        assertTrue("Instructions", (Boolean) Play.get(board, "showingScores"));
        Play.press(Play.DOWN);
        assertTrue("scrolled", (Integer) Play.get(board, "scrollTarget") > 0);
        Play.press(Play.RIGHT_SOFT);
        assertFalse((Boolean) Play.get(board, "showingScores"));

        // The pause menu is still open with its cursor on Instructions, so one DOWN reaches the
        // sound item.
        Play.press(Play.DOWN, Play.FIRE);
        assertEquals(1, Assets.getSoundMode());
        // The same value 33 appears here as on the Options screen in mode 1.
        assertEquals(33, ((int[]) Play.get(board, "menuItems"))[2]);

        Play.press(Play.DOWN, Play.FIRE);
        assertTrue((Boolean) Play.get(board, "confirmingQuit"));
        Play.press(Play.RIGHT_SOFT);
        assertFalse("no", (Boolean) Play.get(board, "confirmingQuit"));
        // The cursor is still on Quit, so FIRE asks again and the left soft key confirms.
        Play.press(Play.FIRE, Play.LEFT_SOFT);
        Play.await(ScoreScreen.class);
    }
}
