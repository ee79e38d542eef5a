/*
 * Adds a current scene on top of BaseCanvas. Keys go to the scene unless a transition is marked
 * busy. Each frame draws the scene, and on the first frame after setScene it calls the scene's
 * load() behind a wait icon. setScene waits for pending repaints before releasing the old scene
 * and uses the switching flag to keep drawing off during the swap. Pause and resume are forwarded
 * to the scene, and hiding the canvas counts as a pause.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SceneCanvas extends BaseCanvas implements GameListener {

    private final Image busyIcon = ImageLoader.load("/busy.png"); // 'Please wait' icon image
    private Scene scene = null; // current scene
    private boolean transitioning = false; // scene is in transition and displays 'Please wait' msg
    private boolean sceneStarted; // scene load() was executed.
    private boolean switching = false; // is a new scene being set

    public SceneCanvas(GameMidlet midlet) {
        super(midlet);
    }

    public final void clearScreen(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public final void setScene(Scene screen) {
        switching = true;
        serviceRepaints(); // finish pending repaints before the old scene is released
        if (this.scene != null) {
            // Clearing sceneStarted makes the next drawScene call load() on the new scene before
            // painting it.
            sceneStarted = false;
            this.scene.release();
            System.gc();
        }
        this.scene = screen;
        switching = false;
        System.gc();
    }

    public final void setBusy(boolean busy) {
        Thread.yield();
        this.transitioning = busy;
        Thread.yield();
        // Pushes a frame with the new busy state to the screen at once, then requests another; the
        // yields let the other threads run between steps.
        serviceRepaints();
        Thread.yield();
        repaint();
        Thread.yield();
    }

    public final void onPause() {
        if (scene != null) {
            this.scene.onPause();
        }
    }

    public final void onResume() {
        if (scene != null) {
            this.scene.onResume();
        }
    }

    protected final void handleKey(int key, boolean repeated) {
        // Input is dropped, not queued, while busy.
        if (this.scene != null && !transitioning) {
            this.scene.handleKey(key, repeated);
        }
    }

    protected final void drawScene(Graphics g) {
        if (this.scene != null && !switching) {
            if (!this.sceneStarted) {
                drawBusy(g);
                this.scene.load();
                // Restarting the frame time after load keeps a slow load from counting as
                // animation time.
                markFrame();
                sceneStarted = true;
            }
            scene.paint(g);
        }
        if (transitioning) {
            drawBusy(g);
        }
    }

    private void drawBusy(Graphics g) {
        clearScreen(g);
        // Draws the icon only when it is neither null nor one of the ImageLoader placeholder
        // images; anchor 3 centres it.
        if (busyIcon != null && busyIcon != ImageLoader.redPlaceholder && busyIcon != ImageLoader.orangePlaceholder) {
            g.drawImage(busyIcon, getWidth() / 2, getHeight() / 2, 3);
        }
    }

    protected void showNotify() {
        super.showNotify();
    }

    protected void hideNotify() {
        super.hideNotify();
        onPause();
    }
}
