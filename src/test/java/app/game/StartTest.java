/*
 * Checks the start-up path: the slideshow comes first, then the Options screen when no language
 * has been saved, and after a restart with a saved language it goes straight to the main menu.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class StartTest {

    @Test
    public void splashLeadsToOptionsFirstAndToTheMenuOnceALanguageIsSaved() throws Exception {
        // This is read before any wait, so it catches the very first scene.
        assertSame(SlideshowScreen.class, Play.scene().getClass());
        Play.await(OptionsScreen.class);
        assertEquals("the manifest's default-lang", 0, Assets.getLangIndex());
        assertEquals("ENGLISH", Assets.getString(28));

        // Firing the language item moves it to index 1 and saves it.
        Play.press(Play.DOWN, Play.FIRE);
        assertEquals(1, Assets.getLangIndex());

        ClassLoader next = Play.relaunch();
        // The restart shows the slideshow again, but it now leads to the main menu instead of
        // Options.
        assertEquals("app.game.SlideshowScreen", Play.scene().getClass().getName());
        Play.await("app.game.MainMenu");
        assertEquals(1, next.loadClass("app.game.Assets").getMethod("getLangIndex").invoke(null));
    }
}
