/*
 * Tests each playable character's special move on a live board. Each test rebuilds the columns or
 * the holder on the event thread before pressing keys. Tests that share a running game leave it
 * through the pause menu first, so every test starts from a fresh board.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class SkillsTest {

    /** Plays the given character, first leaving a running game through the pause menu. */
    private static BoardScreen playAs(int character) throws Exception {
        // A board left running by an earlier test is quit first: UP from the top of the pause menu
        // lands on Quit, and the left soft key confirms.
        if (Play.scene() instanceof BoardScreen) {
            Play.press(Play.RIGHT_SOFT, Play.UP, Play.FIRE, Play.LEFT_SOFT);
            Play.await(ScoreScreen.class);
            Play.press(Play.FIRE);
            return Play.play(Play.await(MainMenu.class), character);
        }
        return Play.startGame(character);
    }

    /**
     * Empties every column and stacks the given pieces in column 0 in argument order, all between
     * two frames, so the frame loop never sees a half-built board.
     */
    private static void oneColumn(final BoardScreen board, final Sprite... pieces) throws InterruptedException {
        final Vector[] columns = BoardScreen.getColumns(board);
        Play.between(new Runnable() {
            public void run() {
                for (int i = 0; i < columns.length; i++) {
                    columns[i].removeAllElements();
                }
                for (int i = 0; i < pieces.length; i++) {
                    columns[0].addElement(pieces[i]);
                }
            }
        });
    }

    @Test
    public void theFirstLiftsASecondPieceWithUp() throws Exception {
        BoardScreen board = playAs(0);
        RingIndicator lower = new RingIndicator(Play.canvas(), 0, 1);
        RingIndicator upper = new RingIndicator(Play.canvas(), 1, 2);
        oneColumn(board, lower, upper);
        // The two-second sleeps give each move's animation time to finish before the holder is
        // read.
        Play.press(Play.FIRE);
        Thread.sleep(2000);
        Play.press(Play.UP);
        Thread.sleep(2000);
        assertSame(upper, BoardScreen.getHolder(board).getCurrent());
        assertSame(lower, BoardScreen.getHolder(board).getHeld());
    }

    @Test
    public void theSecondsCursorWrapsAroundTheEnds() throws Exception {
        BoardScreen board = playAs(1);
        // cursorColumn is private, so reflection is used to read it.
        Method column = BoardScreen.class.getDeclaredMethod("cursorColumn");
        column.setAccessible(true);
        assertEquals(0, column.invoke(board));
        // One LEFT from column 0 wraps to the last column; the sleep waits for the cursor to
        // finish moving.
        Play.press(Play.LEFT);
        Thread.sleep(1800);
        assertEquals(BoardScreen.getColumns(board).length - 1, column.invoke(board));
    }

    @Test
    public void theSecondsRocketFromTheLastColumnHitsEachColumnOnce() throws Exception {
        final BoardScreen board = playAs(1);
        final Vector[] columns = BoardScreen.getColumns(board);
        // The rocket is fired from the last column.
        Play.press(Play.LEFT);
        Thread.sleep(1800);
        Play.between(new Runnable() {
            public void run() {
                for (int i = 0; i < columns.length; i++) {
                    columns[i].removeAllElements();
                    // Each column gets exactly one piece, and i / 4 and i % 4 give each one a
                    // different pair of values.
                    columns[i].addElement(new RingIndicator(Play.canvas(), i / 4, i % 4));
                }
                // Points start at 0, so the final score counts only the rocket's hits.
                Play.set(board, "points", new Integer(0));
                // The gem is the piece that FIRE launches.
                BoardScreen.getHolder(board).setCurrent(new Gem(Play.canvas(), 4));
            }
        });
        Play.press(Play.FIRE);
        // Waits up to ten seconds, until the drop is over and no rocket is left.
        for (int i = 0; i < 200 && (BoardScreen.isDropping(board) || BoardScreen.getRockets(board).size() != 0); i++) {
            Thread.sleep(50);
        }
        // At 50 points per column hit, six columns give 300; a missed column or a second hit on
        // one would change the total.
        assertEquals(50 * columns.length, Play.get(board, "points"));
    }

    @Test
    public void theThirdThrowsAPieceAwayFiveTimes() throws Exception {
        final BoardScreen board = playAs(2);
        final CharacterChoice holder = BoardScreen.getHolder(board);
        // Six rounds, each with a fresh piece: the first five throws empty the holder and the
        // sixth leaves the piece there, with no throws left.
        for (int i = 0; i < 6; i++) {
            Play.between(new Runnable() {
                public void run() {
                    holder.setCurrent(new RingIndicator(Play.canvas(), 0, 0));
                }
            });
            Play.press(Play.UP);
            assertEquals("throw " + (i + 1), i < 5, holder.getCurrent() == null);
        }
        assertEquals(0, Play.get(board, "throwsLeft"));
    }
}
