/*
 * Checks SceneCanvas key handling. It verifies the game action mapped to each key code. It then
 * installs a recording Scene to see that a held direction repeats, FIRE does not, and keys pressed
 * while busy are dropped.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

@RunWith(InEmulator.class)
public class CanvasTest {

    @Test
    public void keysMapToActionsAndSoftKeys() throws Exception {
        SceneCanvas canvas = Play.canvas();
        // Each pair is a key code and the value getGameAction must return for it; '#' maps to
        // itself.
        int[][] map = { { '2', Canvas.UP }, { '8', Canvas.DOWN }, { '4', Canvas.LEFT }, { '6', Canvas.RIGHT },
                { '5', Canvas.FIRE }, { -6, -50 }, { -7, -51 }, { -11, -51 }, { '#', '#' }, { -3, Canvas.LEFT } };
        for (int i = 0; i < map.length; i++) {
            assertEquals("key " + map[i][0], map[i][1], canvas.getGameAction(map[i][0]));
        }
    }

    @Test
    public void aHeldDirectionRepeatsAndFireDoesNot() throws Exception {
        Play.await(OptionsScreen.class);
        final SceneCanvas canvas = Play.canvas();
        final Vector keys = new Vector();
        Play.between(new Runnable() {
            public void run() {
                // Records each key code, with "r" appended when it arrives as a repeat.
                canvas.setScene(new Scene() {
                    public void handleKey(int keyCode, boolean repeat) {
                        keys.addElement(keyCode + (repeat ? "r" : ""));
                    }

                    public void paint(Graphics graphics) {
                    }

                    public void onResume() {
                    }

                    public void onPause() {
                    }
                });
            }
        });
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed('8');
        // Holding '8' (code 56) for 760 ms yields a press and at least two repeats.
        Thread.sleep(760);
        display.keyReleased('8');
        Thread.sleep(300);
        // Only the first 14 characters are compared, because further repeats depend on timing.
        assertEquals("[56, 56r, 56r]", keys.toString().substring(0, 14));
        keys.removeAllElements();

        display.keyPressed('5');
        Thread.sleep(760);
        display.keyReleased('5');
        Thread.sleep(300);
        // '5' is code 53 and, unlike a direction, produces no repeats.
        assertEquals("[53]", keys.toString());

        canvas.setBusy(true);
        Play.press('8');
        canvas.setBusy(false);
        assertEquals("keys are dropped while busy", "[53]", keys.toString());
    }
}
