/*
 * Loads each of the five languages in turn and checks its own name and that every string is
 * present. It also checks that out-of-range language indices fall back to 0 and that a missing
 * string reads "ERR".
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class LanguageTest {

    @Test
    public void everyLanguageLoadsWholeAndTheIndexWraps() throws Exception {
        Play.await(OptionsScreen.class);
        String[] names = { "ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ESPA\u00d1OL", "ITALIANO" };
        for (int lang = 0; lang < 5; lang++) {
            Assets.reloadLanguage(lang);
            assertEquals(lang, Assets.getLangIndex());
            // String 28 holds each language's own name.
            assertEquals(names[lang], Assets.getString(28));
            // Strings 0 to 38 must all be non-empty in every language.
            for (int i = 0; i < 39; i++) {
                assertFalse(lang + ":" + i, Assets.getString(i).length() == 0);
            }
        }
        // Index 5, one past the last language, wraps to 0.
        Assets.reloadLanguage(5);
        assertEquals(0, Assets.getLangIndex());
        Assets.reloadLanguage(3);
        Assets.reloadLanguage(-2);
        assertEquals("an unset default is language 0", 0, Assets.getLangIndex());
        // Index 39 lies past the loaded strings and reads "ERR".
        assertEquals("ERR", Assets.getString(39));
    }
}
