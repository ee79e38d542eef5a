/*
 * Item sprite drawn as one of seven equal-width frames cut from Assets.itemsImage and centred in a
 * RingIndicator-sized cell. Once started, it plays the shared explosion from Sprite instead.
 * randomType picks the frame with fixed weights.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Gem extends Sprite
{
    private int frame;


    public static int randomType()
    {
        int randVal;
        int type;


        // Chances out of 100 are: type 6 gets 4, types 1 and 2 get 17 each, types 5, 3 and 0 get
        // 16 each, and type 4 gets 14.
        if ((randVal = Math.abs(GameMidlet.random.nextInt()) % 100) < 4) {
            type = 6;
        } else if (randVal < 21) {
            type = 1;
        } else if (randVal < 38) {
            type = 2;
        } else if (randVal < 54) {
            type = 5;
        } else if (randVal < 68) {
            type = 4;
        } else if (randVal < 84) {
            type = 3;
        } else {
            type = 0;
        }
        return type;
    }

    public Gem(SceneCanvas canvas, int frame)
    {
        super(canvas);
        this.frame = frame;
    }

    public final int frameWidth()
    {
        return Assets.itemsImage.getWidth() / 7;
    }

    public final int frameHeight()
    {
        return Assets.itemsImage.getHeight();
    }

    public final void draw(Graphics graphics, int x, int y)
    {
        int renderX;
        int renderY;

        if (!started) {
            renderX = x + (RingIndicator.getRingWidth() - frameWidth()) / 2;
            renderY = y + (RingIndicator.getRingHeight() - Assets.itemsImage.getHeight()) / 2;
            // Clips to one frame, then shifts the sheet left by frame widths so only the chosen
            // frame is visible.
            graphics.setClip(renderX, renderY, frameWidth(), Assets.itemsImage.getHeight());
            graphics.drawImage(
                    Assets.itemsImage,
                    renderX - frame * frameWidth(),
                    renderY,
                    Graphics.TOP | Graphics.LEFT
            );
        } else {
            drawFrame(graphics, x, y);
        }
    }

    public final int getType()
    {
        return frame;
    }

    public final void setType(int frameIndex)
    {
        frame = frameIndex;
    }
}
