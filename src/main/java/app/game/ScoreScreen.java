/*
 * Shows the saved high-score table. load turns each SaveData record into a "name score" string
 * with a rank label "1. ", "2. " and so on, and measures the widest row. paint centres that width
 * and draws ranks right-aligned and entries left-aligned against one shared column. Game action 8
 * or -51 returns to MainMenu; hiding the screen requests exit, and showing it again selects track
 * 1.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScoreScreen extends BorderedScene {
    private String titleText;
    private String[] entries;
    private String[] indexLabels;
    private int rowHeight;
    private int maxWidth;

    public ScoreScreen(final SceneCanvas owner) {
        super(owner);
    }

    @Override
    public final void load() {
        super.load();
        // Rows sit a quarter line apart: with an 8-pixel line, rowHeight is 5 * 8 / 4 = 10.
        this.rowHeight = 5 * Assets.smallFont.getLineHeight() / 4;
        // Every row's rank is measured as "10. ", so the shared column leaves room for a two-digit
        // rank and stays fixed across rows.
        this.titleText = "10. ";

        SaveData data;
        // With no saved records, both arrays are empty and paint draws only the title and caption.
        final String[] array = new String[(data = SaveData.getInstance()).size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = data.getName(i) + " " + data.getScore(i);
        }

        this.entries = new String[array.length];
        this.indexLabels = new String[array.length];
        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i] = array[i];
            this.indexLabels[i] = (i + 1) + ". ";
            // maxWidth is not reset here, so a later load can only keep or raise it.
            this.maxWidth = Math.max(this.maxWidth, Assets.smallFont.textWidth(this.titleText) + Assets.smallFont.textWidth(this.entries[i]));
        }
    }

    @Override
    public final void release() {
        this.titleText = null;
        this.entries = null;
        this.indexLabels = null;
    }

    @Override
    public final void paint(final Graphics g) {
        this.drawBackground(g);
        this.drawBorder(g);

        Assets.smallFont.drawTextBottomRight(g, 4, ((Canvas)this.canvas).getWidth() - 1, ((Canvas)this.canvas).getHeight() - 1, 40);

        Assets.menuFont.drawTextById(g, 25, ((Canvas)this.canvas).getWidth() / 2, tileSize, 17);

        // Centre the widest label plus entry; column is the x between the rank and the name.
        final int left = (((Canvas)this.canvas).getWidth() - this.maxWidth) / 2;
        final int column = left + Assets.smallFont.textWidth(this.titleText);
        int y = tileSize + Assets.menuFont.getLineHeight() * 2;

        for (int i = 0; i < this.entries.length; ++i) {
            // Anchor 24 ends the rank at column and anchor 20 starts the entry there, so "9. " and
            // "10. " line up on their right edge.
            Assets.smallFont.drawAligned(g, this.indexLabels[i], column, y, 24);
            Assets.smallFont.drawAligned(g, this.entries[i], column, y, 20);
            y += this.rowHeight;
        }
    }

    @Override
    public final void handleKey(final int keyCode, final boolean repeat) {
        final int action = this.canvas.getGameAction(keyCode);
        if ((action == 8 || action == -51) && !repeat) {
            this.canvas.setBusy(true);
            this.canvas.setScene(new MainMenu(this.canvas, -1, 3));
            this.canvas.setBusy(false);
        }
    }

    @Override
    public final void onPause() {
        // Hiding the canvas shows the "paused" prompt, as on the other menu screens.
        this.canvas.requestExit();
    }

    @Override
    public final void onResume() {
        Assets.selectTrack(1);
    }
}
