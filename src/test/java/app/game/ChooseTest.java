/*
 * Walks from the main menu into the character choice and backs out with the right soft key. It
 * enters the choice again, turns the selection and starts a game with the third character.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class ChooseTest {

    @Test
    public void turningPicksTheCharacterThatPlays() throws Exception {
        Play.toMenu();
        // From the starting cursor 2, two UP presses reach item 0, which opens the choice.
        Play.press(Play.UP, Play.UP, Play.FIRE);
        Play.await(ChooseScreen.class);
        Play.press(Play.RIGHT_SOFT);
        Play.await(MainMenu.class);

        Play.press(Play.FIRE);
        ChooseScreen choice = Play.await(ChooseScreen.class);
        Play.press(Play.LEFT);
        // LEFT raises the index from 0 to 1, and RIGHT lowers it back.
        assertEquals(1, Play.get(choice, "selected"));
        Play.press(Play.RIGHT);
        assertEquals(0, Play.get(choice, "selected"));
        // Two LEFT presses from 0 select index 2, which plays with five throws.
        Play.press(Play.LEFT, Play.LEFT);
        Play.press(Play.LEFT_SOFT);
        BoardScreen board = Play.await(BoardScreen.class);
        assertEquals(2, ((PlayerSlot) Play.get(board, "session")).getCharacter().characterIndex);
        assertEquals("the third character throws five times", 5, Play.get(board, "throwsLeft"));
    }
}
