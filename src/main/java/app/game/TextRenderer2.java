/*
 * Lays out bitmap text for fonts whose glyph widths, glyph and icon drawing and line height come
 * from subclasses. drawText walks a string, advancing x by each glyph width plus the spacing gap,
 * and turns '[' followed by a digit into an inline icon. drawAligned shifts the start point by
 * anchor bits before calling it, and the id-based methods fetch their string from Assets first.
 * textWidth measures with the same advance rule, and wrapText uses it to break text into lines no
 * wider than a given width.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class TextRenderer2 implements TextRenderer {
    private int spacing;

    TextRenderer2() {
        this.spacing = 1;
    }

    public final void drawText(final Graphics g, final String text, int x, final int y) {
        // The clip is saved before drawing and restored at the end, so callers get their clip back
        // whatever the glyph and icon drawing sets.
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();

        if (text == null) return;

        try {
            char ch = 0;
            for (int i = 0; i < text.length(); ++i) {
                if ((ch = text.charAt(i)) >= 0) {
                    // '[' makes the next character an icon index: "[3" draws icon 3 and consumes
                    // both characters; a '[' at the very end makes charAt throw, which the catch
                    // logs with the text.
                    if (ch == '[') {
                        ch = text.charAt(++i);
                        x += this.drawIcon(g, x, y, (char)(ch - '0')) + this.spacing;
                    } else {
                        this.drawChar(g, x, y, ch);
                        x += this.charWidth(ch) + this.spacing;
                    }
                }
            }
        } catch (Throwable t) {
            System.err.println("[" + text + "]");
            t.printStackTrace();
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void drawAligned(final Graphics g, final String text, int x, int y, final int anchor) {
        if (text == null) return;

        try {
            final int width = this.textWidth(text);

            // Anchor bits follow MIDP Graphics: BOTTOM (0x20) lifts the text a full line, VCENTER
            // (0x2) half a line, RIGHT (0x8) ends it at x and HCENTER (0x1) centres it; otherwise
            // x, y is its top-left. Example: 50 pixels wide at x 120 with anchor 17 starts at x
            // 95.
            if ((anchor & 0x20) != 0x0) {
                y -= this.getLineHeight();
            } else if ((anchor & 0x2) != 0x0) {
                y -= this.getLineHeight() / 2;
            }

            if ((anchor & 0x8) != 0x0) {
                x -= width;
            } else if ((anchor & 0x1) != 0x0) {
                x -= width / 2;
            }

            this.drawText(g, text, x, y);
        } catch (Throwable t) {
            System.err.println("[" + text + "]");
            t.printStackTrace();
        }
    }

    public final void drawTextById(final Graphics g, final int id, final int x, final int y, final int anchor) {
        this.drawAligned(g, Assets.getString(id), x, y, anchor);
    }

    /**
     * Both this and drawTextBottomRight ignore their anchor argument, always using 36 (BOTTOM |
     * LEFT) and 40 (BOTTOM | RIGHT).
     */
    public final void drawTextBottom(final Graphics g, final int id, final int x, final int y, final int anchor) {
        this.drawAligned(g, Assets.getString(id), x, y, 36);
    }

    public final void drawTextBottomRight(final Graphics g, final int id, final int x, final int y, final int anchor) {
        this.drawAligned(g, Assets.getString(id), x, y, 40);
    }

    public final int textWidth(final String text) {
        if (text == null) return 0;

        int width = 0;
        // Each character adds its width plus spacing, and the final subtraction drops the gap
        // after the last one: widths 5 and 6 with spacing 1 give 5 + 1 + 6 = 12.
        for (int i = 0; i < text.length(); ++i) {
            width += this.charWidth(text.charAt(i)) + this.spacing;
        }

        return width - this.spacing;
    }

    protected abstract int charWidth(final char ch);

    public final void setSpacing(final int spacing) {
        this.spacing = spacing;
    }

    protected abstract int drawIcon(final Graphics g, final int x, final int y, final char icon);

    protected abstract void drawChar(final Graphics g, final int x, final int y, final char ch);

    public abstract int getLineHeight();

    /**
     * Splits text at any character in delimiters. When keepDelimiters is false the delimiters are
     * dropped along with empty pieces; when it is true each piece keeps its trailing delimiter and
     * empty pieces remain.
     */
    private static String[] split(final String text, final String delimiters, final boolean keepDelimiters) {
        final Vector pieces = new Vector<String>();
        int start = 0;
        // Example: splitting "a,,b" at "," gives ["a", "b"] without delimiters and ["a,", ",",
        // "b"] with them.
        for (int i = 0; i < text.length(); ++i) {
            for (char ch = text.charAt(i), j = 0; j < delimiters.length(); ++j) {
                if (ch == delimiters.charAt(j)) {
                    if (!keepDelimiters && i - start > 0) {
                        pieces.addElement(text.substring(start, i));
                    } else if (keepDelimiters) {
                        pieces.addElement(text.substring(start, i + 1));
                    }
                    start = i + 1;
                    break;
                }
            }
        }

        if (start < text.length()) {
            pieces.addElement(text.substring(start));
        }

        final String[] result = new String[pieces.size()];
        for (int k = 0; k < result.length; ++k) {
            result[k] = (String)pieces.elementAt(k);
        }

        pieces.removeAllElements();
        return result;
    }

    /**
     * Greedy word wrap to width maxWidth. Words come from splitting at separators; a '|' forces a
     * line break after its word, and words wider than maxWidth are cut.
     */
    public final String[] wrapText(final String text, final int maxWidth, final String separators, final char lineBreak) {
        // Words are split at separators first, then at '|' with the bar kept, so "end|next"
        // becomes the pieces "end|" and "next".
        final String[] words = split(text, separators, false);

        final Vector pieces = new Vector<String>();
        for (int i = 0; i < words.length; ++i) {
            final String[] parts = split(words[i], "|", true);

            for (int j = 0; j < parts.length; ++j) {
                pieces.addElement(parts[j]);
            }
        }
        final Vector<Vector<String>> lines = new Vector<Vector<String>>();

        String word;
        System.gc();

        final String space = " ";
        final int spaceWidth = this.textWidth(space);
        int lineWidth = 0;

        Vector<String> line = new Vector<String>();

        for (int k = 0; k < pieces.size(); ++k) {
            word = (String)pieces.elementAt(k);

            boolean breakAfter = false;
            while (word != null) {
                final String piece;
                if (!(piece = word).endsWith("|")) {
                    final int wordWidth;
                    // A word joined after existing text costs its width plus the space glyph and
                    // two spacing gaps, matching textWidth of the joined string: a 30-pixel line,
                    // a 20-pixel word, space 3 and spacing 1 give 30 + 1 + 3 + 1 + 20 = 55.
                    if (lineWidth + (wordWidth = ((lineWidth != 0) ? (this.textWidth(word) + spaceWidth + 2 * this.spacing) : this.textWidth(word))) <= maxWidth) {
                        if (lineWidth != 0) {
                            line.addElement(space);
                        }
                        line.addElement(word);
                        lineWidth += wordWidth;
                        word = null;
                        if (breakAfter) {
                            lines.addElement(line);
                            line = new Vector<String>();
                            lineWidth = 0;
                            breakAfter = false;
                        }
                    }
                    else if (lineWidth == 0) {
                        // The word is too wide even for an empty line: the longest prefix shorter
                        // than the word that fits goes on its own line, and the while loop retries
                        // with the rest.
                        for (int end = word.length() - 1; end > 0; --end) {
                            final String prefix;
                            if (this.textWidth(prefix = word.substring(0, end)) <= maxWidth) {
                                line.addElement(prefix);
                                lines.addElement(line);
                                line = new Vector<String>();
                                word = word.substring(end);
                                break;
                            }
                        }
                    }
                    else {
                        // The word does not fit after existing text, so the line is closed and the
                        // while loop retries the word on an empty line.
                        lines.addElement(line);
                        line = new Vector<String>();
                        lineWidth = 0;
                    }
                }
                else {
                    // A piece ending in '|' is placed without the bar and then closes its line; a
                    // lone "|" closes the current line at once, so "a||b" yields "a", an empty
                    // line and "b".
                    breakAfter = true;
                    word = piece.substring(0, piece.length() - 1);
                    if (piece.length() != 1) {
                        continue;
                    }
                    lines.addElement(line);
                    line = new Vector<String>();
                    lineWidth = 0;
                    break;
                }
            }
        }

        // The last line is always added, even when empty, so the result has at least one element;
        // empty text gives one empty string.
        lines.addElement(line);

        final String[] result = new String[lines.size()];

        for (int i = 0; i < lines.size(); ++i) {
            line = lines.elementAt(i);
            result[i] = "";
            for (int j = 0; j < line.size(); ++j) {
                result[i] += line.elementAt(j);
            }
        }

        lines.removeAllElements();
        line.removeAllElements();

        return result;
    }
}
