/*
 * Level selection screen: three head sprites sit at fixed slots, the selected level at the top
 * centre blinking, and left/right keys rotate the selection with a short slide. load loads the
 * sprite sheets and computes the slot positions that paint and drawSlot use, so it must run before
 * paint. handleKey changes selected, step, slideFrames and startTime, which paint and drawSlot
 * then read. Confirming builds a PlayerSlot for the chosen index and hands the canvas to a
 * BoardScreen, while key code -51 returns to MainMenu.
 */
package app.menu;

import app.game.Assets;
import app.game.BoardScreen;
import app.game.CharacterChoice;
import app.game.ImageLoader;
import app.game.PlayerSlot;
import app.game.SceneCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelChooser extends BackgroundScreen {
    private Image                      starsImage;
    private Image                      arrowsImage;
    private Image                      headImage;
    private long                       startTime;
    /**
     * Per level, index 1 is how many top-half stars the first row shows and index 0 how many the
     * second row shows; each row always has four stars in total.
     */
    private final int[][]              levelGrid = new int[][]{{4, 2}, {2, 4}, {3, 3}};
    /**
     * Slot centres as {x, y}: slot 0 at the top centre holds the selected level, slots 1 and 2 at
     * the bottom left and right hold the other two.
     */
    private int[][]                    slotPositions;

    private int                        topY;
    private int                        bottomY;
    private int                        selected;
    private int                        step;
    /**
     * Counts down once per paint; while above zero, drawSlot offsets each head toward a
     * neighbouring slot, scaled by slideFrames over slideDuration.
     */
    private int                        slideFrames;
    private int                        slideDuration = 5;

    public LevelChooser(SceneCanvas screenCanvas) {
        super(screenCanvas);
        this.slotPositions = new int[3][2];
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void load() {
        this.arrowsImage = ImageLoader.load("/choose_arrows.png");
        this.starsImage = ImageLoader.load("/choose_stars.png");
        this.headImage = ImageLoader.load("/choose_head.png");
        this.startTime = System.currentTimeMillis();
        // topY starts below the two title lines that paint draws from fontSize down.
        this.topY = fontSize + (Assets.menuFont.getLineHeight() << 1);
        this.bottomY = ((Canvas)this.canvas).getHeight() - fontSize - this.arrowsImage.getHeight() / 2 - Assets.smallFont.getLineHeight() - Assets.smallFont.getLineHeight() / 2;

        this.slotPositions[0][0] = ((Canvas)this.canvas).getWidth() >> 1;
        // Slots sit at 30% and 70% of the band between topY and bottomY; e.g. topY 40 and bottomY
        // 240 give y 100 for slot 0 and 180 for slots 1 and 2.
        this.slotPositions[0][1] = this.topY + 3 * (this.bottomY - this.topY) / 10;

        this.slotPositions[1][0] = ((Canvas)this.canvas).getWidth() >> 2;
        this.slotPositions[1][1] = this.topY + 7 * (this.bottomY - this.topY) / 10;
        
        // Half plus a quarter of the width mirrors slot 1 about the centre: a 240-wide canvas
        // gives x values 120, 60 and 180.
        this.slotPositions[2][0] = this.slotPositions[0][0] + this.slotPositions[1][0];
        this.slotPositions[2][1] = this.slotPositions[1][1];
    }

    @Override
    public final void release() {
        this.arrowsImage = null;
        this.starsImage = null;
        this.headImage = null;
        System.gc();
        // Resetting startTime restarts the blink cycle when the screen is shown again.
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public final void paint(Graphics g) {
        int i, j;
        int blinkRange = 2000;
        int blinkOn    = 600;
        long now = this.canvas.getFrameStart();

        // Nothing is drawn once confirming has cleared the shared background.
        if(GameScreen.background == null)
            return;

        this.drawBackground(g);

        Assets.smallFont.drawTextBottom(g, 12, 1, ((Canvas)this.canvas).getHeight() - 1, 36);
        Assets.smallFont.drawTextBottomRight(g, 4, ((Canvas)this.canvas).getWidth() - 1, ((Canvas)this.canvas).getHeight() - 1, 40);

        // Slot 1 shows the level before the selection and slot 2 the one after, both with frame 2;
        // e.g. selected 0 puts level 2 on the left and level 1 on the right.
        this.drawSlot(g, 1, (this.selected + 2) % 3, 2);
        this.drawSlot(g, 2, (this.selected + 4) % 3, 2);
        // Within each 2000 ms cycle since startTime, the first 600 ms use frame 0 and the rest
        // frame 1.
        this.drawSlot(g, 0, this.selected, (now - this.startTime) % ((long)blinkRange) < (long)blinkOn ? 0 : 1);

        // Decremented after the heads are drawn, so the first paint after a key press uses the
        // full offset and the heads come to rest after slideDuration paints.
        --this.slideFrames;

        g.setClip(0, 0, ((Canvas)this.canvas).getWidth(), ((Canvas)this.canvas).getHeight());

        Assets.menuFont.drawTextById(g, 12, ((Canvas)this.canvas).getWidth() / 2, fontSize, 17);
        Assets.menuFont.drawTextById(g, 13, ((Canvas)this.canvas).getWidth() / 2, fontSize + Assets.menuFont.getLineHeight(), 17);

        // The arrow sheet holds two arrows stacked, and clipping to its top or bottom half selects
        // one; the left arrow ends 22 plus fontSize pixels left of centre, 22 matching the head
        // half-width used in drawSlot's clip.
        int x = (((Canvas)this.canvas).getWidth() >> 1) - 22 - fontSize - this.arrowsImage.getWidth();
        // Raising by a quarter of the sheet height centres the half-height arrow on slot 0's y.
        int y = this.slotPositions[0][1] - (this.arrowsImage.getHeight() >> 2);

        g.setClip(x, y, this.arrowsImage.getWidth(), this.arrowsImage.getHeight() / 2);
        g.drawImage(this.arrowsImage, x, y, Graphics.LEFT | Graphics.TOP);

        // Mirrors the left arrow's x about the vertical centre line.
        x = ((Canvas)this.canvas).getWidth() - x - this.arrowsImage.getWidth();

        g.setClip(x, y, this.arrowsImage.getWidth(), this.arrowsImage.getHeight() / 2);
        // Shifting the image up half its height brings the bottom arrow into the clip.
        g.drawImage(this.arrowsImage, x, y - this.arrowsImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);

        y = ((Canvas)this.canvas).getHeight() - fontSize - ((this.arrowsImage.getHeight() + Assets.smallFont.getLineHeight()) / 2);

        int starCount = this.levelGrid[this.selected][1];
        int grayCount = this.levelGrid[this.selected][0];

        x = (((Canvas)this.canvas).getWidth() >> 1) - 1;
        y -= Assets.smallFont.getLineHeight();

        g.setClip(0,0,((Canvas)this.canvas).getWidth(), ((Canvas)this.canvas).getHeight());

        // The label ends one pixel left of centre and the stars start at the centre.
        Assets.smallFont.drawTextById(g, 15, x, y, 24);

        ++x;
        for(i = 0; i < starCount; ++i) {
            g.setClip(x, y, this.starsImage.getWidth(), this.starsImage.getHeight() / 2);
            g.drawImage(this.starsImage, x, y, Graphics.LEFT | Graphics.TOP);
            x += this.starsImage.getWidth();
        }

        // Pads the row to four with the bottom half of the star sheet; e.g. level 0 shows two
        // top-half and two bottom-half stars here and four top-half stars in the next row.
        for(i = 0; i < 4 - starCount; ++i) {
            g.setClip(x, y, this.starsImage.getWidth(), this.starsImage.getHeight() / 2);
            g.drawImage(this.starsImage, x, y - this.starsImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
            x += this.starsImage.getWidth();
        }

        y += Assets.smallFont.getLineHeight();

        g.setClip(0,0,((Canvas)this.canvas).getWidth(), ((Canvas)this.canvas).getHeight());

        // After four stars x is the centre plus four star widths, so this places the second label
        // at the same x as the first.
        Assets.smallFont.drawTextById(g, 14, x - this.starsImage.getWidth() * 4 - 1, y, 24);

        x = (((Canvas)this.canvas).getWidth() >> 1) - 1;

        ++x;
        for(j = 0; j < grayCount; ++j) {
            g.setClip(x, y, this.starsImage.getWidth(), this.starsImage.getHeight() / 2);
            g.drawImage(this.starsImage, x, y, Graphics.LEFT | Graphics.TOP);
            x += this.starsImage.getWidth();
        }

        for(j = 0; j < 4 - grayCount; ++j) {
            g.setClip(x, y, this.starsImage.getWidth(), this.starsImage.getHeight() / 2);
            g.drawImage(this.starsImage, x, y - this.starsImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
            x += this.starsImage.getWidth();
        }
    }

    @Override
    public final void handleKey(int key, boolean repeat) {
        int actionKey = this.canvas.getGameAction(key);

        if(actionKey == Canvas.LEFT || actionKey == Canvas.RIGHT) {
            // Restarts the blink so the newly selected head begins with frame 0.
            this.startTime = this.canvas.getPressTime();
            this.step = actionKey == Canvas.RIGHT ? 1 : -1;
            // RIGHT moves the selection back one and LEFT forward one, wrapping within 0..2, so
            // the head from slot 1 or slot 2 becomes the centre; step also tells drawSlot where
            // each slide starts.
            this.selected = (this.selected - this.step + 3) % 3;
            this.slideFrames = this.slideDuration;
            Assets.selectTrack(7);
        } else if(!repeat) {
            if(actionKey == Canvas.FIRE || actionKey == -50) {
                this.canvas.setBusy(true);
                // The images and the shared background are dropped, with gc calls, before the
                // PlayerSlot and BoardScreen are built, so their memory can be reclaimed first.
                this.starsImage = null;
                this.headImage = null;
                System.gc();

                GameScreen.background = null;

                PlayerSlot gameStart;

                (gameStart = new PlayerSlot()).setCharacter(new CharacterChoice(this.canvas, this.selected));

                System.gc();

                BoardScreen gameTransition = new BoardScreen(this.canvas, gameStart);
                this.canvas.setScene(gameTransition);
                this.canvas.setBusy(false);
            } else if(actionKey == -51) {
                this.canvas.setBusy(true);
                // Key code -51 returns to MainMenu and switches to track 1.
                this.canvas.setScene(new MainMenu(this.canvas, -1));
                Assets.selectTrack(1);
                this.canvas.setBusy(false);
            }
        }
    }

    /**
     * Draws one head centred on slot screenPos, using row levelIndex and column stickFrame of the
     * 3x3 sheet.
     */
    private void drawSlot(Graphics g, int screenPos, int levelIndex, int stickFrame) {
        int x = this.slotPositions[screenPos][0];
        int y = this.slotPositions[screenPos][1];

        if(this.slideFrames > 0) {
            // During a slide the head starts at slot (screenPos + step) mod 3 and moves linearly
            // back; e.g. step 1 with slideFrames 5 of 5 draws slot 0's head exactly at slot 1,
            // then 4/5, 3/5 of the way there.
            int scrPos = (screenPos + this.step + 3) % 3;
            x += (this.slotPositions[scrPos][0] - this.slotPositions[screenPos][0]) * this.slideFrames / this.slideDuration;
            y += (this.slotPositions[scrPos][1] - this.slotPositions[screenPos][1]) * this.slideFrames / this.slideDuration;
        }

        int imageX = 0;
        int imageY = 0;

        g.setClip(x - 22, y - 23, 45, 46);

        // head sheet is a 3x3 grid: column is the frame, row is the level
        int frameWidth = this.headImage.getWidth() / 3;
        int frameHeight = this.headImage.getHeight() / 3;
        imageX = x - (frameWidth >> 1);
        imageY = y - (frameHeight >> 1);

        g.setClip(imageX, imageY, frameWidth, frameHeight);
        // The whole sheet is offset by the cell's column and row so only that cell lands in the
        // clip; e.g. with 40-pixel frames, frame 1 of level 2 draws the sheet at imageX - 40,
        // imageY - 80.
        g.drawImage(this.headImage, imageX - stickFrame * frameWidth, imageY - levelIndex * frameHeight, Graphics.LEFT | Graphics.TOP);
    }
}
