/*
 * Builds the main menu as six string ids for OptionMenu to draw and navigate, and turns a
 * selection into a scene switch or into a full-screen overlay. Scene switches run between
 * setBusy(true) and setBusy(false), so the canvas shows its wait icon and ignores keys while the
 * old scene is released. While the overlay is open, keys bypass the menu: action -50 stops music
 * and destroys the app, and action -51 closes the overlay.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends OptionMenu {

    private boolean helpOpen;

    /**
     * headingIndex is ignored; this constructor always opens with no heading (-1) and cursor 0.
     */
    public MainMenu(SceneCanvas canvas, int headingIndex) {
        this(canvas, -1, 0);
    }

    public MainMenu(SceneCanvas canvas, int headingIndex, int cursorIndex) {
        super(canvas, headingIndex);
        cursor = cursorIndex;
        // The order of ids here lines up with the cases in onSelect; for example, position 3 is
        // the entry that opens the score screen.
        int[] labels = { 26, 0, 27, 25, 2, 29 };
        items = new int[labels.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = labels[i];
        }
        SaveData.getInstance(); // read save data
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (helpOpen) {
            canvas.clearScreen(g); // clear full screen
            drawMenuFrame(g);
        }
    }

    public final void handleKey(int key, boolean repeated) {
        if (!helpOpen) {
            super.handleKey(key, repeated);
        } else if (!repeated) {
            int action;
            if (( action = canvas.getGameAction(key)) == -50) {
                Assets.playMusic(-1, false); // stop music track
                canvas.destroy();
            } else if (action == -51) {
                helpOpen = false;
            }
        }
    }

    protected final void onSelect(int itemIndex) {
        BorderedScene next = null;
        switch (itemIndex) {
            case 0:
                Assets.selectTrack(-1);
                next = new ChooseScreen(canvas);
                cupImage = null;
                flamesImage = null;
                starImage = null;
                break;
            case 1:
                next = new ResultScreen(canvas, 1, Assets.getString(0), Assets.getString(1));
                break;
            case 2:
                next = new OptionsScreen(canvas, 27);
                break;
            case 3:
                next = new ScoreScreen(canvas);
                break;
            case 4:
                next = new ResultScreen(canvas, 4, Assets.getString(2), Assets.getString(3) + " " + Assets.version);
                break;
            case 5:
                helpOpen = true;
                break;
        }
        if (next != null) {
            // setScene runs while busy is set, so keys are dropped and the wait icon covers the
            // swap.
            canvas.setBusy(true);
            canvas.setScene(next);
            canvas.setBusy(false);
        }
    }

    /**
     * Losing the display brings up the canvas exit prompt rather than pausing the menu.
     */
    public final void onPause() {
        canvas.requestExit();
    }

    public final void onResume() {
        Assets.selectTrack(1);
    }
}
