/*
 * Displays a title and a block of text wrapped to the screen width, scrolled with UP and DOWN
 * inside a clipped band between topY and bottomY, with a scroll bar beside it. Keys set
 * targetOffset, and each paint moves scrollOffset halfway toward it, so scrolling eases over
 * several frames. Game action -51 returns to the main menu with returnState, and pausing asks the
 * canvas to exit.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends BorderedScene {
    private final String title;
    private final String[] lines;
    private final int lineHeight;
    private final int maxScroll;
    private final int topY;
    private final int bottomY;
    private int scrollOffset;
    private int targetOffset;
    private ProgressBar scrollBar;
    private int returnState;
    public ResultScreen(SceneCanvas canvas, int returnState, String title, String text) {
        super(canvas);
        this.returnState = returnState;
        this.title = title;
        // Text wraps to the width minus three tiles, breaking at spaces or tabs.
        lines = Assets.smallFont.wrapText(text, canvas.getWidth() - 3 * tileSize, " \t", '|');
        // Line spacing is 1.25 times the font's line height.
        lineHeight = 5 * Assets.smallFont.getLineHeight() / 4;
        topY = tileSize + 2 * Assets.menuFont.getLineHeight();
        int bottomMargin = Math.max(tileSize, Assets.smallFont.getLineHeight() + 4);
        bottomY = canvas.getHeight() - bottomMargin;
        int visibleHeight = bottomY - topY;
        int totalHeight = lineHeight * lines.length;
        // Zero when all lines fit, which makes handleKey ignore UP and DOWN.
        maxScroll = Math.max(0, totalHeight - visibleHeight);
        int barThickness = Math.max(3, tileSize / 2);
        int barLength = visibleHeight;
        // The thumb is the visible share of the text scaled to the bar length. For example,
        // visible 100 and total 400 give 25.
        int proportion = visibleHeight * visibleHeight / totalHeight;
        scrollBar = new ProgressBar(this, barThickness, barLength, proportion);
    }

@Override
public final void paint(Graphics g) {
    drawBackground(g);
    drawBorder(g);
    int barY = topY;
    int barX = canvas.getWidth() - 3 * tileSize / 2;
    scrollBar.draw(g, barX, barY);
    Assets.smallFont.drawTextBottomRight(g, 4, canvas.getWidth() - 1, canvas.getHeight() - 1,
            Graphics.BOTTOM | Graphics.RIGHT);
    int titleX = canvas.getWidth() / 2;
    int titleY = tileSize;
    Assets.menuFont.drawAligned(g, title, titleX, titleY, Graphics.TOP | Graphics.HCENTER);

    if (scrollOffset != targetOffset) {
        // Halves the remaining gap each frame. For example, moving from 0 toward 40 goes 20, 30,
        // 35.
        int delta = (targetOffset - scrollOffset) >> 1;
        scrollOffset += delta;
    }

    int currentY = topY - scrollOffset;
    g.setClip(0, topY, canvas.getWidth(), bottomY - topY);

    // Drawing stops once a line would start more than a line below bottomY, and lines wholly above
    // topY are skipped without drawing.
    for (int i = 0; currentY < bottomY + lineHeight && i < lines.length; i++) {
        if (currentY + lineHeight < topY) {
            currentY += lineHeight;
            continue;
        }
        Assets.smallFont.drawText(g, lines[i], tileSize, currentY);
        currentY += lineHeight;
    }
}

@Override
public final void handleKey(int keyCode, boolean isRepeating) {
    int action = canvas.getGameAction(keyCode);

    if (action != Canvas.UP && action != Canvas.DOWN) {
        if (action == -51 && !isRepeating) {
            canvas.setBusy(true);
            canvas.setScene(new MainMenu(canvas, -1, returnState));
            canvas.setBusy(false);
        }
    } else if (maxScroll > 0) {
        int stepSize = 3;
        int elapsedTime = canvas.getElapsed();
        // Beyond 800 from canvas.getElapsed(), the step grows by one line per 100, capped at 12.
        // For example, 1250 gives 3 + 4 = 7 lines.
        if (elapsedTime > 800) {
            stepSize = Math.min(
                    12,
                    3 + (elapsedTime - 800) / 100
            );
        }
        int scrollDirection = ((action == Canvas.DOWN) ? 1 : -1);
        int newTarget = scrollOffset + stepSize * lineHeight * scrollDirection;
        // The target is clamped to the range 0 to maxScroll.
        targetOffset = Math.max(0, Math.min(maxScroll, newTarget));
        // The bar is set from the current scrollOffset as 0 to 100; maxScroll is positive on this
        // path.
        int percent = 100 * scrollOffset / maxScroll;
        scrollBar.setPercent(percent);
        return;
    }
}
    public final void onPause()
    {
        canvas.requestExit();
    }

    public final void onResume()
    {
        Assets.selectTrack(1);
    }
}
