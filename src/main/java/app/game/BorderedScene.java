package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BorderedScene extends MenuScreen {

    private static Image barImage; // Bar image
    private int width, height; // Size of area

    protected int tileSize;

    public BorderedScene(SceneCanvas canvas) {
        super(canvas);
        width = canvas.getWidth(); // get width of screen
        height = canvas.getHeight(); // get height of screen
        // Tile size is a twentieth of the smaller screen side, e.g. 240x320 gives 12.
        tileSize = Math.min(width, height) / 20;
    }

    public void load() {
        if (logo == null) {
            logo = ImageLoader.load("/bkg_0.png");
        }
        // The bar image is static and kept across scenes once loaded.
        if (barImage == null) {
            barImage = ImageLoader.load("/bar.png");
        }
    }

    /**
     * Draw game border on top and bottom of screen
     */
    public final void drawBorder(Graphics g) {
        if (barImage != null) {
            // tile the background in 12 px strips
            for (int i = 0; i <= height / 12; i++) {
                g.setClip(0, i * 12, width, 12);
                // Each strip draws the image shifted up one strip, so only its second 12 px band
                // fills the screen.
                g.drawImage(barImage, 0, (i - 1) * 12, 20);
            }
            // draw bar on top
            g.setClip(0, 0, width, 12);
            g.drawImage(barImage, 0, 0, 20);
            // draw bar on bottom
            g.setClip(0, height - 12, width, 12);
            // The bar image is drawn 36 px up so that its band at offset 24 fills the bottom 12
            // px.
            g.drawImage(barImage, 0, height - 36, 20);
            // restore the full clip
            g.setClip(0, 0, width, height);
        }
    }
}
