/*
 * Plays sound effect 3 with sound mode 2. It checks that the effect switches to track 2 without
 * looping, that it plays its segment of 2788 ms, and that the player is gone about that long after
 * starting. An unknown effect number is ignored.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class MusicTest {

    @Test
    public void anEffectPlaysItsSegmentOfTheEffectsTrackThenStops() throws Exception {
        Play.await(OptionsScreen.class);
        // Waits until no earlier track change is pending, so the checks below see only this
        // effect.
        while (Play.get(Assets.class, "trackPending") == Boolean.TRUE) {
            Thread.sleep(20);
        }
        Assets.setSoundMode(2);
        Assets.selectTrack(9);
        // Effect 9 leaves nothing pending.
        assertEquals("unknown effects are ignored", Boolean.FALSE, Play.get(Assets.class, "trackPending"));
        Assets.selectTrack(3);
        assertEquals(Boolean.FALSE, Play.get(Assets.class, "pendingLoop"));
        long started = System.currentTimeMillis();
        // Waits up to three seconds for track 2 to become current.
        while (!new Integer(2).equals(Play.get(Assets.class, "currentTrack")) && System.currentTimeMillis() - started < 3000) {
            Thread.sleep(20);
        }
        started = System.currentTimeMillis();
        assertNotNull(Play.get(Assets.class, "player"));
        // The segment length is its end minus its start: 8696 - 5908 = 2788 ms.
        assertEquals("8696 - 5908 ms", 2788, Play.get(Assets.class, "remainMs"));
        Thread.sleep(2300);
        // At 2300 ms the 2788 ms segment has not yet ended.
        assertNotNull("still playing", Play.get(Assets.class, "player"));
        while (Play.get(Assets.class, "player") != null && System.currentTimeMillis() - started < 5000) {
            Thread.sleep(20);
        }
        long length = System.currentTimeMillis() - started;
        // A window of 2500 to 3600 ms allows for scheduling slack around the 2788 ms segment.
        assertTrue("stopped after " + length + " ms", length > 2500 && length < 3600);
    }
}
