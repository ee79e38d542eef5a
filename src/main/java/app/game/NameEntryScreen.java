/*
 * Lets the player type a name for a new high score with a MultiTapInput, showing it centred with a
 * blinking cursor. LEFT or game action -51 deletes, RIGHT commits the current letter, and digit
 * keys enter letters up to 10 characters. Game action -50 with a non-blank name inserts the name
 * into SaveData at the rank the score earns, saves, and moves to the score screen. previewText is
 * a copy refreshed after each change, and paint draws that copy.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NameEntryScreen extends BorderedScene {
    private MultiTapInput textInput;
    private String previewText;
    private int score;
    private boolean showLeftHint;
    private boolean showRightHint;

    public NameEntryScreen(SceneCanvas canvas, int score) {
        super(canvas);
        this.score = score;
    }

    public final void load()
    {
        super.load();
        // Mode 1 selects the upper-case key table, and it applies to every MultiTapInput because
        // mode is static.
        textInput = new MultiTapInput("", 1);
        syncPreview();
    }

    public final void release() {
        textInput = null;
    }

    public final void paint(Graphics graphics)
    {
        // Ends a letter's cycle after a second without keys, which is what lets the cursor
        // reappear.
        textInput.resetIfTimedOut(canvas.getFrameStart());
        drawBackground(graphics);
        drawBorder(graphics);
        if (showLeftHint) {
            Assets.smallFont.drawTextBottom(graphics, 5, 1, canvas.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (showRightHint) {
            Assets.smallFont.drawTextBottomRight(graphics, 6, canvas.getWidth() - 1, canvas.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
        int textWidth = Assets.smallFont.textWidth(previewText);
        int lineHeight = Assets.smallFont.getLineHeight();
        Assets.smallFont.drawTextById(graphics, 16, canvas.getWidth() / 2, tileSize, Graphics.TOP | Graphics.HCENTER);
        Assets.smallFont.drawAligned(graphics, previewText, canvas.getWidth() / 2, canvas.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        final int cycleState = textInput.getCycleState();
            // The cursor shows only while the next key would append rather than cycle and the name
            // has room. It blinks on for 400 ms of every 800 ms.
            if (cycleState == 1 && textInput.getText().length() < 10) {
               long time = canvas.getFrameStart();
                if (time % 800L < 400L) {
                    // The cursor sits 2 pixels right of the centred text's right edge.
                    int cursorLeft = (canvas.getWidth() + textWidth) / 2 + 2;
                    int cursorTop = (canvas.getHeight() - lineHeight) / 2;
                    int cursorWidth = lineHeight / 3;
                    int cursorHeight = lineHeight;
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(cursorLeft, cursorTop, cursorWidth, cursorHeight);
                }
            }


    }

    public final void handleKey(int keyCode, boolean repeat)
    {
        boolean keyHandled = false;
        final int gameAction = canvas.getGameAction(keyCode);
        // Keys 4 and 6 are excluded so those digits still reach the multi-tap input when the
        // canvas maps them to LEFT or RIGHT.
        if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 || gameAction == -51) {
            textInput.backspace();
            syncPreview();
            keyHandled = true;
        } else if (!keyHandled && gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            textInput.reset();
            syncPreview();
            keyHandled = true;
        }
        if (!keyHandled && textInput.getText().length() < 10) {
            if (textInput.pressDigit(keyCode)) {
                syncPreview();
                keyHandled = true;
            }
        }
        if (!keyHandled && !repeat && gameAction == -50) {
            if (textInput.getText().trim().length() > 0) {
                canvas.setBusy(true);
                final SaveData saveData = SaveData.getInstance();
                int i;
                // Stops at the first rank whose stored score is not above this one. For example,
                // stored 900, 500, 300 with a score of 500 gives i = 1, ahead of the equal entry.
                for (i = 0; score < saveData.getScore(i); ++i) {
                }
                // The name is inserted only when that rank falls inside the table.
                if (i < saveData.size()) {
                    saveData.insertEntry(textInput.getText(), score, i);
                    saveData.save();
                }
                canvas.setScene(new ScoreScreen(canvas));
                Assets.selectTrack(1);
                canvas.setBusy(false);
                keyHandled = true;
            }
        }
        if (textInput != null) {
            // Both edge hints show only while the name has non-blank text.
            showRightHint = showLeftHint = textInput.getText().trim().length() > 0;
        }
    }

    private void syncPreview() {
        previewText = textInput.getText();
    }

    public final void onPause()
    {
    }

    public final void onResume()
    {
    }
}
