/*
 * Checks that music follows the sound mode: mode 0 refuses to play and holds no player, the next
 * mode starts the queued track, and cycling back to 0 releases the player.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class SoundTest {

    @Test
    public void musicPlaysAsTheSoundModeAllows() throws Exception {
        Play.await(OptionsScreen.class);
        // In mode 0 the call returns false and creates no player.
        assertFalse("mode 0 is silent", Assets.playMusic(1, true));
        assertEquals(null, Play.get(Assets.class, "player"));

        // Pressing FIRE on the Options screen's first item sets mode 1, and the frame loop then
        // starts track 1.
        Play.press(Play.FIRE);
        settle("currentTrack", new Integer(1));
        assertEquals(1, Play.get(Assets.class, "currentTrack"));
        assertEquals(Player.STARTED, ((Player) Play.get(Assets.class, "player")).getState());

        // Two more presses go through mode 2 and back to mode 0.
        Play.press(Play.FIRE, Play.FIRE);
        settle("player", null);
        assertEquals(null, Play.get(Assets.class, "player"));
    }

    /** Gives the frame loop up to three seconds to play what was queued. */
    private static void settle(String field, Object value) throws InterruptedException {
        // Values are compared as strings so that a null field and a null value match. The loop
        // tries 150 times at 20 ms each, about three seconds, and returns quietly on timeout so
        // the assert after it reports the failure.
        for (int i = 0; i < 150 && !String.valueOf(value).equals(String.valueOf(Play.get(Assets.class, field))); i++) {
            Thread.sleep(20);
        }
    }
}
