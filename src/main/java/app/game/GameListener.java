/*
 * Declares the pause and resume callbacks implemented by the canvas classes.
 */
package app.game;

public interface GameListener {

    void onPause();

    void onResume();
}
