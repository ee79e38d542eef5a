/*
 * Checks two ways a level 0 board stops. A crate sent at the character with one move left uses
 * that move up, and play then resumes. After that, a first column filled to maxRows plus a FIRE
 * press ends the board without marking the level complete.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class BoardHazardTest {

    @Test
    public void aRocketHitCostsAMoveAndAColumnTooTallEndsTheLastOne() throws Exception {
        final BoardScreen board = Play.startGame(0);
        // With one move, the single hit from LevelEndTest.hit leaves exactly zero.
        Play.set(board, "moves", new Integer(1));
        LevelEndTest.hit(board);
        Thread.sleep(2000);
        assertEquals(0, BoardScreen.getMoves(board));
        Play.waitUntilRunning(board);
        assertTrue("the board starts again", BoardScreen.isRunning(board));

        final Vector[] columns = BoardScreen.getColumns(board);
        final int rows = ((Integer) Play.get(board, "maxRows")).intValue();
        Play.between(new Runnable() {
            public void run() {
                for (int i = 0; i < columns.length; i++) {
                    columns[i].removeAllElements();
                }
                for (int j = 0; j < rows; j++) {
                    // Faces (j % 3, j % 2) never give three neighbours sharing both values, so the
                    // full column cannot match away.
                    columns[0].addElement(new RingIndicator(Play.canvas(), j % 3, j % 2));
                }
                BoardScreen.getHolder(board).setCurrent(new RingIndicator(Play.canvas(), 0, 3));
            }
        });
        Play.press(Play.FIRE);
        Thread.sleep(2500);
        assertFalse("no moves left", BoardScreen.isRunning(board));
        assertFalse("no level complete", (Boolean) Play.get(board, "gameOver"));
    }
}
