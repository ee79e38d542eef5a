/*
 * High-score list screen: load reads each name and score from the SaveData singleton into display
 * strings with rank labels and measures the widest row, and paint draws them as a centred column
 * under a title. FIRE or key code -51 returns to MainMenu, pausing requests exit and resuming
 * switches to track 1.
 */
package app.menu;

import app.game.Assets;
import app.game.SaveData;
import app.game.SceneCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScoreScreen extends BackgroundScreen {
    private String[]                   entries;
    private String[]                   rankLabels;
    private int                        lineHeight;
    private int                        maxWidth;
    private String                     widestRank;

    public ScoreScreen(SceneCanvas screenCanvas) {
        super(screenCanvas);
    }

    @Override
    public final void load() {
        super.load();
        // Rows are spaced a quarter line apart; e.g. a 16-pixel small font gives 20.
        this.lineHeight = 5 * Assets.smallFont.getLineHeight() / 4;
        // Every rank label is measured as "10. ", so all rows share one label width.
        this.widestRank = "10" + ". ";
        SaveData scoreTable = SaveData.getInstance();
        String[] entries = new String[scoreTable.size()];
        int l;

        for(int i = 0; i < entries.length; ++i)
            entries[i] = scoreTable.getName(i) + " " + scoreTable.getScore(i);

        this.entries = new String[entries.length];
        this.rankLabels = new String[entries.length];

        for(l = 0; l < this.entries.length; ++l) {
            this.entries[l] = entries[l];
            this.rankLabels[l] = l + 1 + ". ";
            // maxWidth ends as the widest label-plus-entry row.
            this.maxWidth = Math.max(this.maxWidth, Assets.smallFont.textWidth(this.widestRank) + Assets.smallFont.textWidth(this.entries[l]));
        }
    }

    @Override
    public final void release() {
        this.widestRank = null;
        this.entries = null;
        this.rankLabels = null;
    }

    @Override
    public final void paint(Graphics g) {
        this.drawBackground(g);

        Assets.smallFont.drawTextBottomRight(g, 4, ((Canvas)this.canvas).getWidth() - 1, ((Canvas)this.canvas).getHeight() - 1, 40);

        Assets.menuFont.drawTextById(g, 25, ((Canvas)this.canvas).getWidth() / 2, fontSize, 17);

        // x centres the widest row and then moves past the label width, making it the boundary
        // between labels and entries.
        int x = (((Canvas)this.canvas).getWidth() - this.maxWidth) / 2 + Assets.smallFont.textWidth(this.widestRank);
        int y = fontSize + 2 * Assets.menuFont.getLineHeight();

        for(int i = 0; i < this.entries.length; ++i) {
            // The same x with anchors 24 and 20, the values of Graphics RIGHT|TOP and LEFT|TOP,
            // makes the label end at x and the entry start there.
            Assets.smallFont.drawAligned(g, this.rankLabels[i], x, y, 24);
            Assets.smallFont.drawAligned(g, this.entries[i], x, y, 20);
            y += this.lineHeight;
        }
    }

    @Override
    public final void onPause() {
        this.canvas.requestExit();
    }

    @Override
    public final void onResume() {
        Assets.selectTrack(1);
    }

    @Override
    public final void handleKey(int key, boolean repeat) {
        int actionKey = this.canvas.getGameAction(key);

        if((actionKey == Canvas.FIRE || actionKey == -51) && !repeat) {
            this.canvas.setBusy(true);
            this.canvas.setScene(new MainMenu(this.canvas, -1, 3));
            this.canvas.setBusy(false);
        }
    }
}
