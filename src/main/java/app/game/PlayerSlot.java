/*
 * Holds one player's chosen character, level reached, score and remaining moves as plain fields
 * with unchecked setters; they start as null or zero until set.
 */
package app.game;

public final class PlayerSlot {

    private CharacterChoice character; // character
    private int level; // level reached
    private int score; // current score
    private int moves; // moves left

    public final CharacterChoice getCharacter() {
        return character;
    }

    public final void setCharacter(CharacterChoice ch) {
        character = ch;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getMoves() {
        return moves;
    }

    public final void setMoves(int moves) {
        this.moves = moves;
    }

    public final int getScore() {
        return score;
    }

    public final void setScore(int score) {
        this.score = score;
    }
}
