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
        assertFalse("mode 0 is silent", Assets.playMusic(1, true));
        assertEquals(null, Play.get(Assets.class, "player"));

        Play.press(Play.FIRE);
        Thread.sleep(1500);
        assertEquals(1, Play.get(Assets.class, "currentTrack"));
        assertEquals(Player.STARTED, ((Player) Play.get(Assets.class, "player")).getState());

        Play.press(Play.FIRE, Play.FIRE);
        Thread.sleep(1500);
        assertEquals(null, Play.get(Assets.class, "player"));
    }
}
