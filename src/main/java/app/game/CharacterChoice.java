/*
 * Player character drawn from a three-frame sheet, with a beam drawn beneath it in pose 2 and a
 * separate hands overlay. setLifted and setPreview show a brief intermediate pose 1; once 100 ms
 * have passed, the next paint settles on the held or released pose. Power and speed come from a
 * per-character table, and the two carried pieces are simply stored for other code. Once started,
 * draw plays the explosion instead.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterChoice extends Sprite
{
    private static final int[][] CHARACTER_STATS;

    static {
        // One row per characterIndex: power, then speed.
        CHARACTER_STATS = new int[][]{
                {204, 7},
                {68, 16},
                {136, 14}
        };
    }

    private final Image sheet;
    private static final Image handsImage = ImageLoader.load("/hands.png");
    private static final Image beamImage = ImageLoader.load("/beam.png");
    /**
     * Column of the body sheet to draw: 0, 1 or 2.
     */
    private int pose;
    private Sprite carried;
    private Sprite held;
    public final int characterIndex;
    private long beamStartTime;
    private long handsStartTime;
    private boolean beamHeld;
    private boolean handsHeld;
    private int handsPose;
    public CharacterChoice(SceneCanvas canvas, int characterIndex)
    {
        super(canvas);
        pose = 0;
        // Hands begin in pose 2, the released pose.
        handsPose = 2;
        this.characterIndex = characterIndex;
        // characterIndex 0 loads "/character_1.png".
        StringBuffer sheetPath = new StringBuffer().append("/character_").append(characterIndex + 1).append(".png");
        sheet = ImageLoader.load(sheetPath.toString());
    }

    public final int frameWidth() {
        return sheet.getWidth() / 3;
    }

    public final int frameHeight() {
        return sheet.getHeight();
    }

    public final void draw(Graphics graphics, int x, int y)
    {
        if (!started) {
            final long currentTime = canvas.getFrameStart();
            // 100 ms after setLifted, the pose settles to 2 (with the beam) if held, else 0.
            if (beamStartTime != 0L && currentTime - beamStartTime > 100L) {
                pose = (beamHeld ? 2 : 0);
                beamStartTime = 0L;
            }
            graphics.setClip(x, y, frameWidth(), sheet.getHeight());
            graphics.drawImage(
                    sheet,
                    x - pose * frameWidth(),
                    y,
                    Graphics.TOP | Graphics.LEFT
            );

            if (pose == 2) {
                // The beam sheet holds three frames, one per character, and the chosen frame is
                // centred under the body.
                final int beamX = x + (frameWidth() - beamImage.getWidth() / 3) / 2;
                final int beamY = y + sheet.getHeight();
                graphics.setClip(beamX, beamY, beamImage.getWidth() / 3, beamImage.getHeight());
                graphics.drawImage(
                        beamImage,
                        beamX - characterIndex * (beamImage.getWidth() / 3),
                        beamY,
                        Graphics.TOP | Graphics.LEFT
                );
            }
        } else {
            drawFrame(graphics, x, y);
        }
    }

    public final void drawHands(Graphics graphics, int x, int y)
    {
        if (!started) {
            final long currentTime = canvas.getFrameStart();
            // Hands use the opposite mapping from the beam: held gives 0 and released gives 2.
            if (handsStartTime != 0L && currentTime - handsStartTime > 100L) {
                handsPose = (handsHeld ? 0 : 2);
                handsStartTime = 0L;
            }
            // The clip spans the body plus the hand height, so hands hanging half below the body
            // stay visible.
            graphics.setClip(x, y, frameWidth(), sheet.getHeight() + handsImage.getHeight());
            graphics.drawImage(
                    handsImage,
                    x - handsPose * (handsImage.getWidth() / 3),
                    y + sheet.getHeight() - handsImage.getHeight() / 2,
                    Graphics.TOP | Graphics.LEFT
            );
        }
    }

    public final Sprite getCurrent()
    {
        return carried;
    }

    public final void setLifted(boolean holding)
    {
        beamStartTime = canvas.getFrameStart();
        beamHeld = holding;
        pose = 1;
    }

    public final void setPreview(boolean holding)
    {
        handsStartTime = canvas.getFrameStart();
        handsHeld = holding;
        handsPose = 1;
    }

    public final void reset() {
        pose = 0;
    }

    public final void setCurrent(Sprite piece)
    {
        carried = piece;
    }

    public final int getPower() {
        return CHARACTER_STATS[characterIndex][0];
    }

    public final int getSpeed() {
        return CHARACTER_STATS[characterIndex][1];
    }

    /**
     * Clears started so the character paints normally again; kind and columns are left as they
     * were.
     */
    public final void clear()
    {
        started = false;
        startTime = 0L;
    }

    public final Sprite getHeld()
    {
        return held;
    }

    public final void setHeld(Sprite piece)
    {
        held = piece;
    }
}
