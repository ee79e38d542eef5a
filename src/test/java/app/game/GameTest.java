/*
 * Plays level 0 for real. It checks that the clock runs at about real time. A ring lifted from
 * column 0 and dropped onto two equal rings in column 1 then explodes all three.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class GameTest {

    @Test
    public void clockRunsAndAThirdEqualRingDroppedOnAColumnExplodes() throws Exception {
        final BoardScreen board = Play.startGame(0);
        int before = BoardScreen.getTimeLeft(board);
        Thread.sleep(1000);
        int spent = before - BoardScreen.getTimeLeft(board);
        // A window of 400 to 1800 ms allows for scheduling slack around the one-second sleep.
        assertTrue("a second of play takes about a second off the clock, took " + spent, spent > 400 && spent < 1800);

        final Vector[] columns = BoardScreen.getColumns(board);
        // Same faces (1, 2) as the two rings placed in column 1, so dropping it makes a run of
        // three.
        final RingIndicator lifted = new RingIndicator(Play.canvas(), 1, 2);
        Play.between(new Runnable() {
            public void run() {
                for (int i = 0; i < columns.length; i++) {
                    columns[i].removeAllElements();
                }
                columns[0].addElement(lifted);
                columns[1].addElement(new RingIndicator(Play.canvas(), 1, 2));
                columns[1].addElement(new RingIndicator(Play.canvas(), 1, 2));
            }
        });
        int points = (Integer) Play.get(board, "points");

        // The cursor starts over column 0, so FIRE lifts its only ring into the hand.
        Play.press(Play.FIRE);
        Thread.sleep(2500);
        assertSame(lifted, BoardScreen.getHolder(board).getCurrent());
        assertEquals(0, columns[0].size());

        // RIGHT moves to column 1, and FIRE drops the held ring on top of the pair there.
        Play.press(Play.RIGHT);
        Thread.sleep(500);
        Play.press(Play.FIRE);
        Thread.sleep(2500);
        assertEquals(null, BoardScreen.getHolder(board).getCurrent());
        assertEquals("three rings at 50 each", points + 150, Play.get(board, "points"));
        assertEquals("the exploded rings are gone", 0, columns[1].size());
    }
}
