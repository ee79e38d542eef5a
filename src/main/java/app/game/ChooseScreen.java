/*
 * Runs a character-selection screen: three characters sit on three slots in a triangle, with the
 * chosen one in front. load loads four sprite sheets and places the slots from the screen size.
 * paint draws the two back slots, then the front one, the titles, an arrow on each side of the
 * front slot and two four-star rating rows. handleKey turns the selection and starts a slide that
 * paint advances one frame per call, or it leaves for a BoardScreen built from the choice, or for
 * MainMenu.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChooseScreen extends BorderedScene {
    private Image starsImage;
    private Image ringImage;
    private Image arrowsImage;
    private Image headImage;
    private long startTime;

    /**
     * One row per character index: column 1 is the filled-star count of the upper rating row and
     * column 0 that of the lower row, each out of four.
     */
    private int[][] slotTable;
    private int[][] slotPositions;

    private int topY;
    private int bottomY;
    private int selected;

    private int direction;
    /**
     * Frames left in the slide: set to animLength on a turn and decremented once per paint;
     * drawSlot only offsets a slot while it is positive.
     */
    private int animFrame;
    private int animLength;

    public ChooseScreen(final SceneCanvas owner) {
        super(owner);
        this.slotTable = new int[][]{{4, 2}, {2, 4}, {3, 3}};
        this.slotPositions = new int[3][2];
        this.animLength = 5;
    }

    @Override
    public final void load() {
        this.ringImage    = ImageLoader.load("/choose_ring.png");
        this.arrowsImage  = ImageLoader.load("/choose_arrows.png");
        this.starsImage   = ImageLoader.load("/choose_stars.png");
        this.headImage    = ImageLoader.load("/choose_head.png");
        this.startTime    = System.currentTimeMillis();
        this.topY         = tileSize + (Assets.menuFont.getLineHeight() << 1);
        this.bottomY      = ((Canvas)this.canvas).getHeight() - tileSize
                - this.arrowsImage.getHeight() / 2
                - Assets.smallFont.getLineHeight()
                - Assets.smallFont.getLineHeight() / 2;

        // With a 240-pixel width, topY 40 and bottomY 240, slot 0 lands at (120, 100), slot 1 at
        // (60, 180) and slot 2 at (180, 180).
        this.slotPositions[0][0] = ((Canvas)this.canvas).getWidth() >> 1;
        this.slotPositions[0][1] = this.topY + 3 * (this.bottomY - this.topY) / 10;

        this.slotPositions[1][0] = ((Canvas)this.canvas).getWidth() >> 2;
        this.slotPositions[1][1] = this.topY + 7 * (this.bottomY - this.topY) / 10;

        this.slotPositions[2][0] = this.slotPositions[0][0] + this.slotPositions[1][0];
        this.slotPositions[2][1] = this.slotPositions[1][1];
    }

    @Override
    public final void release() {
        this.ringImage    = null;
        this.arrowsImage  = null;
        this.starsImage   = null;
        this.headImage    = null;
        System.gc();
        this.startTime    = System.currentTimeMillis();
    }

    @Override
    public final void paint(final Graphics g) {
        final long now = this.canvas.getFrameStart();

        // handleKey clears logo when it builds the board and nulls headImage and starsImage with
        // it, so this return keeps paint away from those images.
        if (MenuScreen.logo == null) return;

        this.drawBackground(g);
        this.drawBorder(g);

        Assets.smallFont.drawTextBottom(g, 12, 1, ((Canvas)this.canvas).getHeight() - 1, 36);
        Assets.smallFont.drawTextBottomRight(g, 4, ((Canvas)this.canvas).getWidth() - 1, ((Canvas)this.canvas).getHeight() - 1, 40);

        // Back slots are drawn first so the front slot covers them; slot 1 gets the character
        // below the selection and slot 2 the one above, e.g. with selected 0 they show 2 and 1.
        this.drawSlot(g, 1, (this.selected + 2) % 3, 2);
        this.drawSlot(g, 2, (this.selected + 4) % 3, 2);
        // The front head blinks: pose 0 for the first 600 ms of each 2000 ms cycle counted from
        // startTime, which a turn key resets, and pose 1 for the rest.
        this.drawSlot(g, 0, this.selected, (now - this.startTime) % 2000L < 600L ? 0 : 1);
        --this.animFrame;

        g.setClip(0, 0, ((Canvas)this.canvas).getWidth(), ((Canvas)this.canvas).getHeight());
        Assets.menuFont.drawTextById(g, 12, ((Canvas)this.canvas).getWidth() / 2, tileSize, 17);
        Assets.menuFont.drawTextById(g, 13, ((Canvas)this.canvas).getWidth() / 2, tileSize + Assets.menuFont.getLineHeight(), 17);

        // One ring frame is half the ring image wide, so width >> 2 is half a frame; the left
        // arrow ends tileSize left of the front ring and is centred on slot 0's height.
        int minX = (((Canvas)this.canvas).getWidth() >> 1) - (this.ringImage.getWidth() >> 2) - tileSize - this.arrowsImage.getWidth();
        int minY = this.slotPositions[0][1] - (this.arrowsImage.getHeight() >> 2);

        // The arrow sheet stacks two frames: this clip shows the top one, and the right arrow's
        // image is shifted up half its height so its clip shows the bottom one.
        g.setClip(minX, minY, this.arrowsImage.getWidth(), this.arrowsImage.getHeight() / 2);
        g.drawImage(this.arrowsImage, minX, minY, 20);

        minX = ((Canvas)this.canvas).getWidth() - minX - this.arrowsImage.getWidth();

        g.setClip(minX, minY, this.arrowsImage.getWidth(), this.arrowsImage.getHeight() / 2);
        g.drawImage(this.arrowsImage, minX, minY - this.arrowsImage.getHeight() / 2, 20);

        minY = ((Canvas)this.canvas).getHeight() - tileSize
                - (this.arrowsImage.getHeight() + Assets.smallFont.getLineHeight()) / 2;

        final int level = this.slotTable[this.selected][1];
        final int expertise = this.slotTable[this.selected][0];
        final int labelX = (((Canvas)this.canvas).getWidth() >> 1) - 1;
        minY -= Assets.smallFont.getLineHeight();

        g.setClip(0, 0, ((Canvas)this.canvas).getWidth(), ((Canvas)this.canvas).getHeight());
        Assets.smallFont.drawTextById(g, 15, labelX, minY, 24);
        minX = labelX + 1;

        // Filled stars come from the top half of the star sheet and the rest, up to four, from the
        // bottom half, e.g. level 3 gives three top-half stars and one bottom-half star.
        for (int i = 0; i < level; ++i) {
            g.setClip(minX, minY, this.starsImage.getWidth(), this.starsImage.getHeight() / 2);
            g.drawImage(this.starsImage, minX, minY, 20);
            minX += this.starsImage.getWidth();
        }

        for (int i = 0; i < 4 - level; ++i) {
            g.setClip(minX, minY, this.starsImage.getWidth(), this.starsImage.getHeight() / 2);
            g.drawImage(this.starsImage, minX, minY - this.starsImage.getHeight() / 2, 20);
            minX += this.starsImage.getWidth();
        }

        minY += Assets.smallFont.getLineHeight();

        g.setClip(0, 0, ((Canvas)this.canvas).getWidth(), ((Canvas)this.canvas).getHeight());
        Assets.smallFont.drawTextById(g, 14, labelX, minY, 24);
        minX = labelX + 1;

        for (int i = 0; i < expertise; ++i) {
            g.setClip(minX, minY, this.starsImage.getWidth(), this.starsImage.getHeight() / 2);
            g.drawImage(this.starsImage, minX, minY, 20);
            minX += this.starsImage.getWidth();
        }

        for (int i = 0; i < 4 - expertise; ++i) {
            g.setClip(minX, minY, this.starsImage.getWidth(), this.starsImage.getHeight() / 2);
            g.drawImage(this.starsImage, minX, minY - this.starsImage.getHeight() / 2, 20);
            minX += this.starsImage.getWidth();
        }
    }

    @Override
    public final void handleKey(final int keyCode, final boolean repeat) {
        final int action = this.canvas.getGameAction(keyCode);

        // Actions 2 and 5 (LEFT and RIGHT in MIDP) turn the selection and, unlike confirm and back
        // below, also act on key repeat.
        if (action == 2 || action == 5) {
            this.startTime = this.canvas.getPressTime();
            this.direction = action == 5 ? 1 : -1;
            // The + 3 keeps the operand non-negative before %: from 0, action 5 gives (0 - 1 + 3)
            // % 3 = 2.
            this.selected = (this.selected - this.direction + 3) % 3;
            this.animFrame = this.animLength;
            Assets.selectTrack(7);
            return;
        }

        if (!repeat) {
            if (action == 8 || action == -50) {
                this.canvas.setBusy(true);
                MenuScreen.logo = null;
                this.starsImage = null;
                this.headImage = null;
                System.gc();
                PlayerSlot slot;
                (slot = new PlayerSlot()).setCharacter(new CharacterChoice(this.canvas, this.selected));
                System.gc();
                final BoardScreen game = new BoardScreen(this.canvas, slot);
                this.canvas.setScene(game);
                this.canvas.setBusy(false);
                return;
            }
            if (action == -51) {
                this.canvas.setBusy(true);
                this.canvas.setScene(new MainMenu(this.canvas, -1));
                Assets.selectTrack(1);
                this.canvas.setBusy(false);
            }
        }
    }

    @Override
    public final void onPause() {
        // No state captured on entry.
    }

    @Override
    public final void onResume() {
        // No state released on exit.
    }

    private void drawSlot(final Graphics g, final int slotId, final int layer, final int pose) {
        int minX = this.slotPositions[slotId][0];
        int minY = this.slotPositions[slotId][1];

        // A character slides in from the slot direction steps away, its offset shrinking linearly
        // to zero; slot 0 at (120, 100) coming from slot 1 at (60, 180) with animFrame 2 of 5 is
        // drawn at (96, 132).
        if (this.animFrame > 0) {
            final int otherId = (slotId + this.direction + 3) % 3;
            minX += (this.slotPositions[otherId][0] - this.slotPositions[slotId][0]) * this.animFrame / this.animLength;
            minY += (this.slotPositions[otherId][1] - this.slotPositions[slotId][1]) * this.animFrame / this.animLength;
        }

        // The ring sheet holds two frames side by side: pose 2 (the back slots) shows the right
        // one and other poses the left, both centred on the slot point.
        final int ringW = this.ringImage.getWidth() >> 1;
        final int ringH = this.ringImage.getHeight();
        int clipX = minX - (ringW >> 1);
        int clipY = minY - (ringH >> 1);

        g.setClip(clipX, clipY, ringW, ringH);
        g.drawImage(this.ringImage, clipX - (pose == 2 ? ringW : 0), clipY, 20);

        // The head sheet is a 3 by 3 grid with the pose as column and the character (layer) as
        // row.
        final int headW = this.headImage.getWidth() / 3;
        final int headH = this.headImage.getHeight() / 3;
        clipX = minX - (headW >> 1);
        clipY = minY - (headH >> 1);

        g.setClip(clipX, clipY, headW, headH);
        g.drawImage(this.headImage, clipX - pose * headW, clipY - layer * headH, 20);
    }
}
