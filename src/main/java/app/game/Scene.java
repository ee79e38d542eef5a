/*
 * Base for a screen shown on a SceneCanvas. The load and release hooks default to nothing, and
 * subclasses must handle keys, painting, pause and resume.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class Scene implements GameListener {
    protected SceneCanvas canvas = null;

    public void load() {
    }

    public void release() {
    }

    public abstract void handleKey(int keyCode, boolean repeat);

    public abstract void paint(Graphics graphics);

    public abstract void onResume();

    public abstract void onPause();
}
