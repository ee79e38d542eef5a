package app.game;

/**
 * Per-player state; all fields default to null or 0 until set.
 */
public final class PlayerSlot {

    private CharacterChoice level; // character
    private int lives; // lives left
    private int score; // current score
    private int bonus; // bonus points

    public final CharacterChoice getLevel() {
        return level;
    }

    public final void setLevel(CharacterChoice ch) {
        level = ch;
    }

    public final int getLives() {
        return lives;
    }

    public final void setLives(int lives) {
        this.lives = lives;
    }

    public final int getBonus() {
        return bonus;
    }

    public final void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public final int getScore() {
        return score;
    }

    public final void setScore(int score) {
        this.score = score;
    }
}
