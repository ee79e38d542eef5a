package app.game;

import javax.microedition.lcdui.Graphics;

public interface TextRenderer {

    /**
     * Text drawing contract used by the game fonts; alignment values are passed on as Graphics
     * anchors.
     */
    void drawString(Graphics g, String str, int x, int y);

    void drawStringAligned(Graphics g, String str, int x, int y, int alignment);

    void drawGlyph(Graphics g, int charCode, int x, int y, int alignment);

    void drawGlyphOutlined(Graphics g, int charCode, int x, int y, int alignment);

    void drawGlyphShadow(Graphics g, int charCode, int x, int y, int alignment);

    int getLineHeight();

    int getTextWidth(String str);

    void setSpacing(int spacing);

    /**
     * Splits text into lines no wider than maxWidth, with the given indent and separator.
     */
    String[] wrapText(String str, int maxWidth, String indent, char separator);
}
