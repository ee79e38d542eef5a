/*
 * Checks the board rules on one level 0 board shared by every test. @Before empties it before each
 * test. The helpers lay pieces bottom up, one face number or item each. They then run checkMatches
 * directly or drive a drop or lift with FIRE. Each case reads back the number of frozen pieces and
 * the points.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class BoardRulesTest {
    /**
     * Static so the game starts once for the class; emptyBoard resets the columns, hand, rockets,
     * enemies, bonus time and points instead.
     */
    private static BoardScreen board;
    private Vector[] columns;
    private CharacterChoice holder;

    @Before
    public void emptyBoard() throws Exception {
        if (board == null) {
            board = Play.startGame(0);
        }
        columns = BoardScreen.getColumns(board);
        holder = BoardScreen.getHolder(board);
        Play.between(new Runnable() {
            public void run() {
                for (int i = 0; i < columns.length; i++) {
                    columns[i].removeAllElements();
                }
                holder.setCurrent(null);
                BoardScreen.getRockets(board).removeAllElements();
                BoardScreen.getEnemies(board).removeAllElements();
                BoardScreen.resetBonusTime(board, 0);
                Play.set(board, "points", new Integer(0));
            }
        });
    }

    /**
     * A face number packs two values as face / 4 and face % 4, so 5 becomes (1, 1) and 1 becomes
     * (0, 1).
     */
    private static RingIndicator ring(int face) {
        return new RingIndicator(Play.canvas(), face / 4, face % 4);
    }

    /** Lays out the columns bottom up, one face number or item per piece, and matches them. */
    private int[] explode(final Object[][] layout) throws InterruptedException {
        // The runnable cannot return a value, so it fills this array: index 0 is the frozen count
        // and index 1 the points.
        final int[] result = new int[2];
        Play.between(new Runnable() {
            public void run() {
                lay(layout);
                BoardScreen.checkMatches(board);
                result[0] = frozen();
                result[1] = ((Integer) Play.get(board, "points")).intValue();
            }
        });
        return result;
    }

    private void lay(Object[][] layout) {
        for (int i = 0; i < layout.length; i++) {
            for (int j = 0; j < layout[i].length; j++) {
                // Integers become rings and anything else, such as a Gem, is added as it stands;
                // index 0 of each column is the bottom piece.
                columns[i].addElement(layout[i][j] instanceof Integer ? ring(((Integer) layout[i][j]).intValue()) : layout[i][j]);
            }
        }
    }

    /**
     * Counts the frozen pieces left after matching. The cast requires every piece on the board to
     * be a Sprite.
     */
    private int frozen() {
        int count = 0;
        for (int i = 0; i < columns.length; i++) {
            for (int j = 0; j < columns[i].size(); j++) {
                count += ((Sprite) columns[i].elementAt(j)).isFrozen() ? 1 : 0;
            }
        }
        return count;
    }

    private static Integer[] faces(int... faces) {
        Integer[] pieces = new Integer[faces.length];
        for (int i = 0; i < faces.length; i++) {
            pieces[i] = new Integer(faces[i]);
        }
        return pieces;
    }

    @Test
    public void threeEqualRingsMatchInAColumnARowAndBothDiagonals() throws Exception {
        // Only the three 1s freeze; the 2 on top stays.
        assertEquals("column", 3, explode(new Object[][] { faces(1, 1, 1, 2) })[0]);
        emptyBoard();
        assertEquals("row, 50 points each", 150, explode(new Object[][] { faces(1), faces(1), faces(1) })[1]);
        emptyBoard();
        // Faces of 5 sit at column 0 index 0, column 1 index 1 and column 2 index 2.
        assertEquals("rising diagonal", 3, explode(new Object[][] { faces(5), faces(2, 5), faces(3, 4, 5) })[0]);
        emptyBoard();
        // Faces of 7 sit at column 0 index 2, column 1 index 1 and column 2 index 0.
        assertEquals("falling diagonal", 3, explode(new Object[][] { faces(2, 3, 7), faces(4, 7), faces(7) })[0]);
    }

    @Test
    public void ringsMatchOnlyOnBothFaceValuesAndItemsBreakALine() throws Exception {
        // 1 and 5 share the second value, 1, but differ in the first (0 against 1), so nothing
        // matches.
        assertEquals("same column of the sheet, other row", 0, explode(new Object[][] { faces(1, 5, 1) })[0]);
        emptyBoard();
        // The Gem between them splits the 1s into runs of one and two, so no three of them are
        // adjacent.
        Object[] broken = { new Integer(1), new Gem(Play.canvas(), 0), new Integer(1), new Integer(1) };
        assertEquals(0, explode(new Object[][] { broken })[0]);
    }

    @Test
    public void columnAtCountsColumnBoundariesFromTheFirstStop() throws Exception {
        // Reflection, because columnAt is not public.
        Method columnAt = BoardScreen.class.getDeclaredMethod("columnAt", int.class);
        columnAt.setAccessible(true);
        int first = BoardScreen.getFirstColumnX(board);
        int last = BoardScreen.getLastColumnX(board);
        int cell = RingIndicator.getRingWidth();
        // The first stop itself is outside, at -1, and the next pixel already belongs to column 0.
        // Column 0 runs up to first + cell, and last + cell + 1 lies past the final column.
        assertEquals(-1, columnAt.invoke(board, first));
        assertEquals(0, columnAt.invoke(board, first + 1));
        assertEquals(0, columnAt.invoke(board, first + cell));
        assertEquals(columns.length - 1, columnAt.invoke(board, last + holder.frameWidth() / 2));
        assertEquals(columns.length, columnAt.invoke(board, last + cell + 1));
    }

    @Test
    public void rowDelayIsHalvedOnAnEmptyBoardAndStretchedOnAShortScreen() throws Exception {
        // Fewer than eight rows is needed for the stretch factor 8 / rows to be visible.
        int rows = ((Integer) Play.get(board, "maxRows")).intValue();
        assertTrue(rows < 8);
        // On an empty board with 7 rows: 13000 / 2 = 6500, times 8 = 52000, divided by 7 = 7428 in
        // integer arithmetic.
        assertEquals(13000 / 2 * 8 / rows, BoardScreen.rowDelay(board));
        Play.between(new Runnable() {
            public void run() {
                lay(new Object[][] { faces(1, 2) });
            }
        });
        // With pieces present the halving goes away; for 7 rows that is 104000 / 7 = 14857.
        assertEquals(13000 * 8 / rows, BoardScreen.rowDelay(board));
    }

    /** Drops the given piece from the hand onto the first column, with FIRE. */
    private void drop(final Sprite piece, final Object[][] layout) throws InterruptedException {
        Play.between(new Runnable() {
            public void run() {
                lay(layout);
                holder.setCurrent(piece);
            }
        });
        Play.press(Play.FIRE);
        // Polls for at most 60 × 50 ms, three seconds, until the drop has finished and the hand is
        // empty.
        for (int i = 0; i < 60 && (BoardScreen.isDropping(board) || holder.getCurrent() != null); i++) {
            Thread.sleep(50);
        }
    }

    /** Lifts the top piece of the first column, with FIRE. */
    private void lift(final Sprite piece) throws InterruptedException {
        Play.between(new Runnable() {
            public void run() {
                columns[0].addElement(piece);
            }
        });
        Play.press(Play.FIRE);
        // Polls the same way until lifting ends and the column is empty; the extra 100 ms lets the
        // lifted item take effect.
        for (int i = 0; i < 60 && (BoardScreen.isLifting(board) || columns[0].size() != 0); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
    }

    @Test
    public void droppedItemsClearAColumnFlashAKindBurstAndLaunchARocket() throws Exception {
        // Type 3 clears the column it lands on: its two rings freeze, scoring 2 × 50 = 100.
        drop(new Gem(Play.canvas(), 3), new Object[][] { faces(1, 2), faces(3) });
        assertEquals("the column is cleared", 2, frozen());
        assertEquals(100, Play.get(board, "points"));

        emptyBoard();
        // Type 0 flashes every ring like the top one: the 9 on column 0 and the 9 in column 1, two
        // in all.
        drop(new Gem(Play.canvas(), 0), new Object[][] { faces(1, 9), faces(9), faces(2) });
        assertEquals("every ring like the top one flashes", 2, frozen());

        emptyBoard();
        // Type 5 takes the block around the top piece, column 0 index 2. Columns 0 and 1 at
        // indices 1 and 2 give 4 pieces, as column -1 and index 3 do not exist.
        drop(new Gem(Play.canvas(), 5), new Object[][] { faces(0, 1, 2), faces(3, 4, 5), faces(6, 7, 8) });
        assertEquals("the 3x3 block around the top piece", 4, frozen());

        emptyBoard();
        // Type 4 launches one rocket. After 3.5 s it has taken the bottom piece of each of the
        // three columns, 3 × 50 = 150. Column 0 keeps one of its two pieces and column 2 is
        // emptied.
        drop(new Gem(Play.canvas(), 4), new Object[][] { faces(1, 2), faces(3), faces(4) });
        assertEquals(1, BoardScreen.getRockets(board).size());
        Thread.sleep(3500);
        assertEquals("the rocket hits the bottom piece of each column once", 150, Play.get(board, "points"));
        assertEquals(1, columns[0].size());
        assertEquals(0, columns[2].size());
    }

    @Test
    public void theTimersBringANewRowAndAnEnemyRocket() throws Exception {
        Play.between(new Runnable() {
            public void run() {
                lay(new Object[][] { faces(1, 2) });
                // One millisecond on each timer makes both fire on the next frames.
                BoardScreen.setRowTimer(board, 1);
                BoardScreen.setEnemyTimer(board, 1);
            }
        });
        Thread.sleep(500);
        try {
            // Two rings laid plus the new row give three pieces; the last column, empty before,
            // gains one.
            assertEquals("a piece more at the bottom of every column", 3, columns[0].size());
            assertEquals(1, columns[columns.length - 1].size());
            assertEquals("and a rocket rises", 1, BoardScreen.getEnemies(board).size());
            // The row timer is set up again to more than 5000 ms once it has fired.
            assertTrue(BoardScreen.getRowTimer(board) > 5000);
        } finally {
            // Runs even on failure, so the shared board is back in play and empty for the next
            // test.
            Play.waitUntilRunning(board);
            emptyBoard();
        }
    }

    @Test
    public void liftedItemsGiveTimeAndMovesAndTypeTwoIsRerolled() throws Exception {
        int moves = BoardScreen.getMoves(board);
        // Type 6 adds one move and leaves the hand empty.
        lift(new Gem(Play.canvas(), 6));
        assertEquals(moves + 1, BoardScreen.getMoves(board));
        assertEquals("used up on lifting", null, holder.getCurrent());

        // Type 1 gives ten seconds of bonus time; the lower bound of 8000 allows for the time
        // spent lifting.
        lift(new Gem(Play.canvas(), 1));
        int bonus = BoardScreen.getBonusTime(board);
        assertTrue("ten seconds of bonus time, " + bonus + " left", bonus > 8000 && bonus <= 10000);
        int clock = BoardScreen.getTimeLeft(board);
        Thread.sleep(600);
        assertEquals("the clock holds during bonus time", clock, BoardScreen.getTimeLeft(board));
        Gem rerolled = new Gem(Play.canvas(), 2);
        // Type 2 is swapped for another type. If that is 1 or 6 it is used up like those,
        // otherwise it stays in the hand.
        lift(rerolled);
        assertTrue(rerolled.getType() != 2);
        boolean usedUp = rerolled.getType() == 1 || rerolled.getType() == 6;
        assertSame(usedUp ? null : rerolled, holder.getCurrent());
    }
}
