/*
 * Checks that settings changed on the Options screen and a saved score survive a restart of the
 * suite, which keeps the record store but loads fresh classes.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class SaveTest {

    @Test
    public void settingsAndScoresOutliveTheRun() throws Exception {
        Play.await(OptionsScreen.class);
        // FIRE sets the sound mode to 1, then DOWN and two FIREs move the language from 0 to 2.
        Play.press(Play.FIRE, Play.DOWN, Play.FIRE, Play.FIRE);
        SaveData.getInstance().insertEntry("ACE", 900, 0);
        SaveData.getInstance().save();

        ClassLoader next = Play.relaunch();
        Play.await("app.game.MainMenu");
        // The relaunched run has its own copies of the classes, so the test reaches them by
        // reflection through the new loader.
        Class assets = next.loadClass("app.game.Assets");
        assertEquals(1, assets.getMethod("getSoundMode").invoke(null));
        assertEquals(2, assets.getMethod("getLangIndex").invoke(null));
        Object scores = next.loadClass("app.game.SaveData").getMethod("getInstance").invoke(null);
        assertEquals("ACE", scores.getClass().getMethod("getName", int.class).invoke(scores, 0));
        assertEquals(900, scores.getClass().getMethod("getScore", int.class).invoke(scores, 0));
        // The ranks after the single entry still hold the empty placeholder name.
        assertEquals("..............", scores.getClass().getMethod("getName", int.class).invoke(scores, 9));
    }
}
