/*
 * Hides the canvas behind another screen and shows it again. The canvas must then hold a paused
 * prompt that swallows every key until '5' is pressed.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(InEmulator.class)
public class LeaveTest {

    @Test
    public void hidingAMenuShowsThePausedPromptUntilKeyFive() throws Exception {
        MainMenu menu = Play.toMenu();
        SceneCanvas canvas = Play.canvas();
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("elsewhere"));
        Thread.sleep(300);
        display.setCurrent(canvas);
        Thread.sleep(300);
        // Showing the canvas again leaves exitActive set.
        assertTrue((Boolean) Play.get(canvas, "exitActive"));

        Play.press(Play.DOWN);
        // DOWN is swallowed, so the cursor stays at its start, 2.
        assertEquals("keys other than 5 are swallowed", 2, menu.cursor);
        // '5' clears the prompt, and the DOWN after it moves the cursor to 3.
        Play.press('5', Play.DOWN);
        assertEquals(3, menu.cursor);
    }
}
