package app.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Lists the score table as "rank. name score" lines, centred as one block.
 */
public final class ScoreScreen extends BackgroundScreen {
    private String[]                   entries;
    private String[]                   rankLabels;
    private int                        lineHeight;
    private int                        maxWidth;
    private String                     widestRank;

    public ScoreScreen(ScreenCanvas screenCanvas) {
        super(screenCanvas);
    }

    @Override
    public final void enter() {
        super.enter();
        // Uses 1.25 line spacing, so a 16 px font gives 20 px rows.
        this.lineHeight = 5 * Resources.smallFont.getHeight() / 4;
        // The rank column width is measured from "10. " so one- and two-digit ranks share the same
        // column.
        this.widestRank = "10" + ". ";
        ScoreTable scoreTable = ScoreTable.get();
        String[] entries = new String[scoreTable.size()];
        int l;

        for(int i = 0; i < entries.length; ++i)
            entries[i] = scoreTable.name(i) + " " + scoreTable.score(i);

        this.entries = new String[entries.length];
        this.rankLabels = new String[entries.length];

        for(l = 0; l < this.entries.length; ++l) {
            this.entries[l] = entries[l];
            this.rankLabels[l] = l + 1 + ". ";
            // maxWidth is the widest rank column plus entry, and it is used to centre the whole
            // block.
            this.maxWidth = Math.max(this.maxWidth, Resources.smallFont.stringWidth(this.widestRank) + Resources.smallFont.stringWidth(this.entries[l]));
        }
    }

    @Override
    public final void unload() {
        this.widestRank = null;
        this.entries = null;
        this.rankLabels = null;
    }

    @Override
    public final void paint(Graphics g) {
        this.drawBackground(g);

        Resources.smallFont.drawRightSoftKey(g, 4, ((Canvas)this.canvas).getWidth() - 1, ((Canvas)this.canvas).getHeight() - 1, 40);

        Resources.menuFont.drawText(g, 25, ((Canvas)this.canvas).getWidth() / 2, margin, 17);

        // x is the boundary between rank and entry. Ranks end there right-aligned (anchor 24) and
        // entries start there left-aligned (anchor 20).
        int x = (((Canvas)this.canvas).getWidth() - this.maxWidth) / 2 + Resources.smallFont.stringWidth(this.widestRank);
        int y = margin + 2 * Resources.menuFont.getHeight();

        for(int i = 0; i < this.entries.length; ++i) {
            Resources.smallFont.drawString(g, this.rankLabels[i], x, y, 24);
            Resources.smallFont.drawString(g, this.entries[i], x, y, 20);
            y += this.lineHeight;
        }
    }

    @Override
    public final void onHide() {
        this.canvas.showGameOver();
    }

    @Override
    public final void onShow() {
        Resources.queueSound(1);
    }

    @Override
    public final void onKey(int key, boolean repeat) {
        int actionKey = this.canvas.getGameAction(key);

        // Key repeats are ignored, so a held key leaves the screen only once.
        if((actionKey == Canvas.FIRE || actionKey == -51) && !repeat) {
            this.canvas.setSuspended(true);
            this.canvas.setScreen(new MainMenu(this.canvas, -1, 3));
            this.canvas.setSuspended(false);
        }
    }
}
