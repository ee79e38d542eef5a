/*
 * Builds a text string from numeric key presses by multi-tap. A digit key appends the first
 * character of its group, and pressing the same key again within a second replaces the last
 * character with the next one in that group, wrapping around. The static mode picks one of three
 * key tables and is set by every constructor, so the most recently built instance decides the
 * table for all of them. cycleState records whether the next press appends (1) or cycles (2);
 * reset and resetIfTimedOut force appending, and pressDigit reports whether the text changed.
 */
package app.game;

// Multi-tap text entry on the numeric keys.
public final class MultiTapInput {
    private static int mode;
    /**
     * Rows are indexed by mode: lower case, upper case, then digits only. Each string is one key's
     * cycle order, and index 0 is key 0.
     */
    private static final String[][] KEY_TABLES = {

            {" 0", ".?!,()1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"},
            {" 0", ".?!,()1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"},
            {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
    }};
    private String text;
    private long lastKeyTime;
    /**
     * 1 means the next digit appends a new character; 2 means a repeat of the same key cycles the
     * last character.
     */
    private int cycleState;

    public MultiTapInput() {
        this("");
    }

    private MultiTapInput(String string) {
        this(string, 0);
    }

    public MultiTapInput(String string, int n) {
        lastKeyTime = 0L;
        cycleState = 1;
        text = string;
        mode = n;
    }

    public final String getText() {
        return text;
    }

    public final void backspace() {
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
    }

    public final void reset() {
        lastKeyTime = 0L;
        cycleState = 1;
    }

    /**
     * Takes the caller's clock. For example, with the last key at 5000 and a call at 6001, the gap
     * exceeds 1000 ms, so the next press appends.
     */
    public final synchronized void resetIfTimedOut(long currentTimeMs) {
        if (lastKeyTime == 0L || lastKeyTime + 1000L < currentTimeMs) {
            cycleState = 1;
        }
    }

    public final int getCycleState() {
        return cycleState;
    }

    private synchronized boolean handleDigit(int keyCode) {
        final String previousText = text;
        if (keyCode >= '0' && keyCode <= '9') {
            char currentChar = 0;
            int prevKeyIndex = -1;
            int charIndex = 0;
            final int keyIndex = keyCode - '0';
            final String[] keyChars = KEY_TABLES[mode];
            final long currentTime = System.currentTimeMillis();
            // A press counts as a repeat only if it comes within 1000 ms of the previous one, on a
            // key with more than one character, and the last character of the text belongs to that
            // same key.
            if (lastKeyTime != 0L && lastKeyTime + 1000L >= currentTime) {
                if (keyChars[keyIndex].length() != 1 && text.length() > 0) {
                    currentChar = text.charAt(text.length() - 1);
                    // Finds which key produced the last character by searching every key's string;
                    // the first key whose string contains it wins.
                    for (int i = 0; i < keyChars.length; i++) {
                        if (keyChars[i].indexOf(currentChar) != -1) {
                            prevKeyIndex = i;
                            break;
                        }
                    }
                    if (keyIndex == prevKeyIndex) {
                        cycleState = 2;
                    } else {
                        cycleState = 1;
                    }
                } else {
                    cycleState = 1;
                }
            } else {
                cycleState = 1;
            }
            lastKeyTime = currentTime;
            if (cycleState == 1) {
                text = new StringBuffer().append(text).append(keyChars[keyIndex].charAt(0)).toString();
                cycleState = 2;
            } else if (cycleState == 2 && (charIndex = keyChars[prevKeyIndex].indexOf(currentChar)) != -1) {
                charIndex = (charIndex + 1) % keyChars[prevKeyIndex].length();
                final char newChar = keyChars[prevKeyIndex].charAt(charIndex);
                text = new StringBuffer().append(text.substring(0, text.length() - 1)).append(newChar).toString();
            }
            // Text made only of spaces (key 0's first character) is cleared, so a name cannot
            // start with blanks.
            if (text.trim().length() == 0) {
                text = "";
            }
        } else {
            // Any non-digit key ends the current cycle without touching the text, so the result is
            // false.
            reset();
        }
        if (!text.equals(previousText)) {
            return true;
        }
        return false;
    }

    public final synchronized boolean pressDigit(int keyCode)
    {
            return this.handleDigit(keyCode);
    }
}
