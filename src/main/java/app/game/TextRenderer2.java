package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap text drawing with a fixed gap between glyphs.
 */
abstract class TextRenderer2 implements TextRenderer {
    private int spacing;

    TextRenderer2() {
        this.spacing = 1;
    }

    /**
     * Text is drawn from x with y as the top, and the clip is restored afterwards because subclass
     * drawing may change it.
     */
    public final void drawText(final Graphics g, final String text, int x, final int y) {
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();

        if (text == null) return;

        try {
            char ch = 0;
            int n = 0;
            for (int i = 0; i < text.length(); ++i) {
                if ((ch = text.charAt(i)) >= 0) {
                    // '[' followed by a digit draws icon number (digit - '0') instead of text; a
                    // '[' at the end of the string throws, and the catch only logs it.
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

    public final void drawAligned(final Graphics g, final String s, int x, int y, final int n) {
        if (s == null) return;

        try {
            final int textWidth = this.textWidth(s);

            // 0x20 means y is the bottom and 0x2 means y is the middle; neither means y is the
            // top.
            if ((n & 0x20) != 0x0) {
                y -= this.getLineHeight();
            } else if ((n & 0x2) != 0x0) {
                y -= this.getLineHeight() / 2;
            }

            // 0x8 means x is the right edge and 0x1 means x is the centre; neither means x is the
            // left edge.
            if ((n & 0x8) != 0x0) {
                x -= textWidth;
            } else if ((n & 0x1) != 0x0) {
                x -= textWidth / 2;
            }

            this.drawText(g, s, x, y);
        } catch (Throwable t) {
            System.err.println("[" + s + "]");
            t.printStackTrace();
        }
    }

    public final void drawTextById(final Graphics g, final int n, final int n2, final int n3, final int n4) {
        this.drawAligned(g, Assets.getString(n), n2, n3, n4);
    }

    /**
     * The flags argument is ignored: this is always bottom-left.
     */
    public final void drawTextBottom(final Graphics g, final int n, final int n2, final int n3, final int n4) {
        this.drawAligned(g, Assets.getString(n), n2, n3, 36);
    }

    /**
     * The flags argument is ignored: this is always bottom-right.
     */
    public final void drawTextBottomRight(final Graphics g, final int n, final int n2, final int n3, final int n4) {
        this.drawAligned(g, Assets.getString(n), n2, n3, 40);
    }

    public final int textWidth(final String s) {
        if (s == null) return 0;

        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            n += this.charWidth(s.charAt(i)) + this.spacing;
        }

        // Spacing falls only between glyphs, so the empty string gives -spacing.
        return n - this.spacing;
    }

    protected abstract int charWidth(final char p0);

    public final void setSpacing(final int n) {
        this.spacing = n;
    }

    protected abstract int drawIcon(final Graphics p0, final int p1, final int p2, final char p3);

    protected abstract void drawChar(final Graphics p0, final int p1, final int p2, final char p3);

    public abstract int getLineHeight();

    /**
     * Splits s at any character in s2. When b is false the delimiters are dropped along with empty
     * pieces; when b is true each piece keeps its trailing delimiter and empty pieces remain.
     */
    private static String[] split(final String s, final String s2, final boolean b) {
        final Vector vector = new Vector<String>();
        int n = 0;
        int n2 = 0;
        for (int i = 0; i < s.length(); ++i) {
            for (char char1 = s.charAt(i), j = 0; j < s2.length(); ++j) {
                if (char1 == s2.charAt(j)) {
                    final int n3 = i;
                    if (!b && n3 - n > 0) {
                        vector.addElement(s.substring(n, n3));
                    } else if (b) {
                        vector.addElement(s.substring(n, n3 + 1));
                    }
                    n = n3 + 1;
                    break;
                }
            }
        }

        if (n < s.length()) {
            vector.addElement(s.substring(n));
        }

        final String[] array = new String[vector.size()];
        for (int k = 0; k < array.length; ++k) {
            array[k] = (String)vector.elementAt(k);
        }

        vector.removeAllElements();
        return array;
    }

    /**
     * Greedy word wrap to width n. Words come from splitting at s2; a '|' forces a line break
     * after its word, and words wider than n are cut.
     */
    public final String[] wrapText(final String s, final int n, final String s2, final char c) {
        final String[] split = split(s, s2, false);

        final Vector vector = new Vector<String>();
        for (int i = 0; i < split.length; ++i) {
            // Keeping '|' on the piece lets the loop below detect the forced break.
            final String[] split2 = split(split[i], "" + '|', true);

            for (int j = 0; j < split2.length; ++j) {
                vector.addElement(split2[j]);
            }
        }
        final Vector<Vector<String>> vector2 = new Vector<Vector<String>>();

        String s4;
        System.gc();

        final String s3 = " ";
        final int textWidth = this.textWidth(s3);
        int n2 = 0;

        final Vector<String> vector3 = new Vector<String>();
        Vector<String> vector4 = new Vector<String>();

        for (int k = 0; k < vector.size(); ++k) {
            s4 = (String)vector.elementAt(k);

            boolean b = false;
            while (s4 != null) {
                final String s5;
                if (!(s5 = s4).endsWith("" + '|')) {
                    final int textWidth2;
                    // Later words on a line cost a joining space plus two gaps.
                    if (n2 + (textWidth2 = ((n2 != 0) ? (this.textWidth(s4) + textWidth + 2 * this.spacing) : this.textWidth(s4))) <= n) {
                        if (n2 != 0) {
                            vector4.addElement(s3);
                        }
                        vector4.addElement(s4);
                        n2 += textWidth2;
                        s4 = null;
                        if (b) {
                            vector2.addElement(vector4);
                            vector4 = new Vector<String>();
                            n2 = 0;
                            b = false;
                        }
                    }
                    else if (n2 == 0) {
                        // The word is too wide even for an empty line, so the longest prefix that
                        // fits is emitted on its own line and the remainder is retried.
                        for (int n3 = s4.length() - 1; n3 > 0; --n3) {
                            final String substring2;
                            if (this.textWidth(substring2 = s4.substring(0, n3)) <= n) {
                                vector4.addElement(substring2);
                                vector2.addElement(vector4);
                                vector4 = new Vector<String>();
                                s4 = s4.substring(n3);
                                break;
                            }
                        }
                    }
                    else {
                        vector2.addElement(vector4);
                        vector4 = new Vector<String>();
                        n2 = 0;
                    }
                }
                else {
                    // Strip the '|' and place the word, then end the line once it fits; a bare '|'
                    // closes the current line directly.
                    b = true;
                    s4 = s5.substring(0, s5.length() - 1);
                    if (s5.length() != 1) {
                        continue;
                    }
                    vector2.addElement(vector4);
                    vector4 = new Vector<String>();
                    n2 = 0;
                    break;
                }
            }
        }

        // The last line is always added, even if it is empty.
        vector2.addElement(vector4);

        final String[] array = new String[vector2.size()];

        for (int l = 0; l < vector2.size(); ++l) {
            vector4 = vector2.elementAt(l);
            array[l] = "";
            for (int n4 = 0; n4 < vector4.size(); ++n4) {
                array[l] += (String)vector4.elementAt(n4);
            }
        }

        vector2.removeAllElements();
        vector4.removeAllElements();

        return array;
    }
}
