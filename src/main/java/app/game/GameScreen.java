/*
 * Concrete canvas built from the midlet; all of its behaviour comes from SceneCanvas.
 */
package app.game;

public final class GameScreen extends SceneCanvas {

    public GameScreen(GameMidlet midlet) {
        super(midlet);
    }
}
