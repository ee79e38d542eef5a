/*
 * Declares the text operations a font provides: drawing raw strings or strings looked up by id at
 * an anchor or alignment, measuring width and line height, setting spacing, and wrapping.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public interface TextRenderer {

    void drawText(Graphics g, String str, int x, int y);

    void drawAligned(Graphics g, String str, int x, int y, int alignment);

    void drawTextById(Graphics g, int id, int x, int y, int alignment);

    void drawTextBottom(Graphics g, int id, int x, int y, int alignment);

    void drawTextBottomRight(Graphics g, int id, int x, int y, int alignment);

    int getLineHeight();

    int textWidth(String str);

    void setSpacing(int spacing);

    /**
     * Splits text into lines no wider than maxWidth, breaking at the given separators.
     */
    String[] wrapText(String text, int maxWidth, String separators, char lineBreak);
}
