/*
 * Loads images from the application's resources and returns solid 8x8 placeholders instead of
 * throwing: the red one for OutOfMemoryError or a null result, the orange one for any other
 * failure. loadVariant maps a variant number to a file and an optional palette recolouring, then
 * reads the PNG bytes. It rewrites each entry of the palette chunk, recomputes that chunk's CRC so
 * the PNG stays valid, and decodes the result. crc32 builds its table lazily on first use and is
 * used only by loadVariant.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader
{
        public static final Image redPlaceholder;
        public static final Image orangePlaceholder;
        /**
         * Null until crc32 first runs, then 256 entries.
         */
        private static long[] crcTable;

        static
        {
            crcTable = null;
            Graphics g;
            (g = (redPlaceholder = Image.createImage(8, 8)).getGraphics()).setColor(16711680);
            g.fillRect(0, 0, redPlaceholder.getWidth(), redPlaceholder.getHeight());
            (g = (orangePlaceholder = Image.createImage(8, 8)).getGraphics()).setColor(16744448);
            g.fillRect(0, 0, orangePlaceholder.getWidth(), orangePlaceholder.getHeight());
        }



private ImageLoader()
{
}

    public static Image load(String filename)
{
    // Collects garbage before decoding to leave room for the new image.
    System.gc();
    Runtime.getRuntime().freeMemory();
    Image image = null;
    try
    {
        image = Image.createImage(filename);
    }
    catch (Throwable e)
    {
        image = ((e instanceof OutOfMemoryError) ? ImageLoader.redPlaceholder : ImageLoader.orangePlaceholder);
        System.gc();
    }
    if (image == null)
    {
        image = ImageLoader.redPlaceholder;
    }
    Runtime.getRuntime().freeMemory();
    return image;
}

    private static long crc32(final byte[] data, final int start, final int end) {
        if (ImageLoader.crcTable == null) {
            ImageLoader.crcTable = new long[256];
            for (int i = 0; i < 256; ++i) {
                long crc = i;
                for (int j = 0; j < 8; ++j) {
                    if ((crc & 0x1L) != 0x0L) {
                        // Builds the reflected CRC-32 table that PNG chunk checksums use, one
                        // entry per byte value.
                        crc = (0xEDB88320L ^ crc >> 1);
                    } else {
                        crc >>= 1;
                    }
                }
                ImageLoader.crcTable[i] = crc;
            }
        }
        // Covers data[start] up to but not including data[end], starting from all ones and inverted
        // at the end as CRC-32 requires.
        long crc = 4294967295L;
        for (int k = start; k < end; ++k) {
            crc = (ImageLoader.crcTable[(int)(crc ^ ((long)data[k] & 255L)) & 0xFF] ^ crc >> 8);
        }
        return crc ^ 0xFFFFFFFFL;
    }


    public static Image loadVariant(String baseName, int variant)
{
    System.gc();
    Runtime.getRuntime().freeMemory();
    Image image = null;
    try
    {
        int diskVariant = variant;
        int paletteId = variant;

        // Variants 0, 1, 4 and 7 load their own file unchanged. Variants 2–3, 5–6 and 8–9 recolour
        // file 1, 4 or 7 with palette 1 or 2; for example, variant 5 gives baseName4.png with
        // palette 1. Variant 11 loads baseName.png with palette 11. Any other value loads baseName
        // plus that number, and no palette case alters its colours.
        switch (variant) {
            case 0: diskVariant = 0; paletteId = -1; break;
            case 1: diskVariant = 1; paletteId = -1; break;
            case 2: diskVariant = 1; paletteId = 1; break;
            case 3: diskVariant = 1; paletteId = 2; break;
            case 4: diskVariant = 4; paletteId = -1; break;
            case 5: diskVariant = 4; paletteId = 1; break;
            case 6: diskVariant = 4; paletteId = 2; break;
            case 7: diskVariant = 7; paletteId = -1; break;
            case 8: diskVariant = 7; paletteId = 1; break;
            case 9: diskVariant = 7; paletteId = 2; break;
            case 11: diskVariant = -1; paletteId = 11; break;
        }

        // diskVariant is negative only for variant 11, which loads the name without a number.
        final String filename = (diskVariant >= 0)
                ? new StringBuffer().append(baseName).append(diskVariant).append(".png").toString()
                : new StringBuffer().append(baseName).append(".png").toString();

        final DataInputStream dis = new DataInputStream(
                filename.getClass().getResourceAsStream(filename)
        );
        // The stream is read one byte at a time until end of stream.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int b;
        while ((b = dis.read()) >= 0) {
            baos.write(b);
        }
        dis.close();
        final byte[] bytes = baos.toByteArray();

        // Recolour the PNG palette (PLTE chunk) and rewrite its CRC
        if (paletteId >= 0) {
            final int len = bytes.length;
            int i = 0;
            while (i < len - 4) {
                // Matches the palette chunk's four type bytes; the chunk length sits in the four
                // bytes just before them, big-endian.
                if (bytes[i] == 80 && bytes[i + 1] == 76 && bytes[i + 2] == 84 && bytes[i + 3] == 69) {
                    int chunkSize = (bytes[i - 4] << 24)
                            | (bytes[i - 3] << 16)
                            | (bytes[i - 2] << 8)
                            | (bytes[i - 1] & 0xFF);

                    i += 4;
                    int dataEnd = i + chunkSize;
                    // Each palette entry is three bytes (R, G, B), giving chunkSize / 3 entries.
                    for (int j = 0; j < chunkSize / 3; ++j) {
                        int r = bytes[j * 3 + i] & 0xFF;
                        int g = bytes[j * 3 + i + 1] & 0xFF;
                        int b2 = bytes[j * 3 + i + 2] & 0xFF;

                        int tmpRgb = 0;
                        switch (paletteId) {
                            // Palette 1 swaps red and green and scales blue by 109/137. For
                            // example, (200,100,137) becomes (100,200,109).
                            case 1:
                                tmpRgb = r;
                                r = g;
                                g = tmpRgb;
                                b2 = b2 * 109 / 137;
                                break;
                            // Palette 2 takes red from blue scaled by 126/137, blue from green,
                            // and green from the old red. For example, (200,100,137) becomes
                            // (126,200,100).
                            case 2:
                                tmpRgb = r;
                                r = b2 * 126 / 137;
                                b2 = g;
                                g = tmpRgb;
                                break;
                            // Changes only entries where red plus green exceeds 300: red becomes
                            // half the blue, and green and blue both become sum × 173 / 472. For
                            // example, (200,150,80) has sum 350 and becomes (40,128,128).
                            case 11:
                                if ((tmpRgb = r + g) > 300) {
                                    r = b2 >> 1;
                                    b2 = (g = tmpRgb * 173 / 472);
                                }
                                break;
                        }

                        bytes[j * 3 + i] = (byte) r;
                        bytes[j * 3 + i + 1] = (byte) g;
                        bytes[j * 3 + i + 2] = (byte) b2;
                    }

                    // The CRC covers the chunk type and data (i - 4 is the type's start after the
                    // skip) and is written big-endian right after the data.
                    long crc = crc32(bytes, i - 4, dataEnd);
                    bytes[dataEnd]     = (byte) ((crc >> 24) & 0xFF);
                    bytes[dataEnd + 1] = (byte) ((crc >> 16) & 0xFF);
                    bytes[dataEnd + 2] = (byte) ((crc >> 8)  & 0xFF);
                    bytes[dataEnd + 3] = (byte) (crc         & 0xFF);
                }
                // Scanning continues past the rewritten chunk, so any later match is processed as
                // well.
                ++i;
            }
        }

        if ((image = Image.createImage(bytes, 0, bytes.length)) == null) {
            image = ImageLoader.redPlaceholder;
        }
    }
    catch (Throwable e)
    {
        // Uses the same placeholder choice as load.
        image = (e instanceof OutOfMemoryError)
                ? ImageLoader.redPlaceholder
                : ImageLoader.orangePlaceholder;
        System.gc();
    }

    Runtime.getRuntime().freeMemory();
    return image;
}
}
