/*
 * Checks that ImageLoader.loadVariant decodes recoloured palette variants by sampling the top-left
 * pixel. It also checks that a missing file returns the shared orangePlaceholder image.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class ImageTest {

    private static int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // The mask drops the alpha byte, so only the RGB value is compared.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void aRecolouredPalettePngStillDecodes() {
        assertEquals("bkg_1 as it is", 0x462864, pixel(ImageLoader.loadVariant("/bkg_", 1)));
        assertEquals("palette 1 swaps red and green", 0x28464f, pixel(ImageLoader.loadVariant("/bkg_", 2)));
        assertEquals("palette 2", 0x5b4628, pixel(ImageLoader.loadVariant("/bkg_", 3)));
        assertEquals("palette 11 tints the bright menu font", 0x1e9999, pixel(ImageLoader.loadVariant("/menu_font", 11)));
        // Variant 9 still decodes with its full width.
        assertEquals(176, ImageLoader.loadVariant("/bkg_", 9).getWidth());
    }

    @Test
    public void aMissingFileGivesTheOrangePlaceholder() {
        // The same placeholder instance is returned, not a copy.
        assertSame(ImageLoader.orangePlaceholder, ImageLoader.loadVariant("/none_", 1));
        assertSame(ImageLoader.orangePlaceholder, ImageLoader.load("/none.png"));
    }
}
