/*
 * Holds the game's shared resources: bitmap fonts, images, a table of 39 localized strings, and
 * three MIDI tracks that are buffered in memory and played through one MMAPI Player. The static
 * initializer builds the fonts and preloads the MIDI data. queueTrack only records a pending
 * request, and updateMusic, polled repeatedly, starts it after a delay and stops a timed segment
 * once it has run out. playMusic swaps or restarts the player and turns a pending segment start
 * into a duration that updateMusic then watches.
 */
package game;

import app.game.BitmapFont;
import app.game.ImageLoader;
import app.game.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameResources {
    /**
     * Millisecond offsets into track 2, or -1 for none; playMusic seeks to segmentStart, clears it
     * and turns segmentEnd into a length measured from the start.
     */
    private static int segmentStart = -1;
    private static int segmentEnd = -1;
    /**
     * Raw file bytes per track index 0..2; a slot stays null when loading failed, and playMusic
     * then refuses that track.
     */
    private static byte[][] midiData = new byte[3][];
    private static int currentTrack = -1;
    private static int pendingTrack = -1;
    /**
     * Time the last queued track was started; 0 means nothing has started yet, so the first queued
     * track plays without waiting.
     */
    private static long pendingSince = 0L;
    private static boolean pendingLoop = false;
    private static boolean hasPendingTrack = false;
    /**
     * The only player; it is closed and rebuilt whenever a different track is requested.
     */
    private static Player player = null;
    private static boolean effectsEnabled = false;
    /**
     * Mode 0 keeps playMusic from creating any player.
     */
    private static int soundMode = 0;
    public static final TextRenderer menuFont;
    public static final TextRenderer menuFontSmall;
    public static final TextRenderer smallFont;
    public static final TextRenderer scoreFont;
    /**
     * Glyph order for the font images; each row of the width table below holds n+1 increasing
     * offsets for n characters, and the rows together cover the charset in order (17 + 16 = 33
     * characters here).
     */
    private static String menuCharset = "ABCDEFGHIJKLMN%'?OPQRSTUVWXYZ~`. ";
    private static String smallCharset = "ABCDEFGHIJKLM,:;NOPQRSTUVWXYZ`'1234567890.@%~- |#*";
    private static String scoreCharset = "1234567890 ";
    private static String[] texts = null;
    /**
     * -1 means nothing loaded, so the first loadLanguage call always reads a file.
     */
    private static int currentLanguage = -1;
    public static int currentMode = -2;
    public static String version = "1.0.0";
    public static final Image slideBarImage = ImageLoader.load("/slide_bar.png");
    public static final Image itemsImage = ImageLoader.load("/items.png");

    /**
     * Reads 39 lines from /langN.txt into texts, with indices outside 0..4 falling back to 0. At
     * end of file each remaining slot gets an empty string, because -1 ends a line like a line
     * break. Any failure, such as a missing resource, returns false and leaves currentLanguage
     * unchanged.
     */
    private static boolean loadLanguage(int languageIndex) {
        if (languageIndex >= 0 && languageIndex == currentLanguage) {
            return true;
        } else {
            try {
                if (languageIndex >= 5 || languageIndex < 0) {
                    languageIndex = 0;
                }

                if (texts == null) {
                    texts = new String[39];
                }

                InputStream inputStream = texts.getClass().getResourceAsStream("/lang" + languageIndex + ".txt");
                int currentChar = 0;

                lineLoop:
                while (true) {
                    if (currentChar >= 39) {
                        inputStream.close();
                        currentLanguage = languageIndex;
                        return true;
                    }

                    StringBuffer lineBuffer = new StringBuffer();
                    // A single line break at the start of a line is skipped
                    int ch = inputStream.read();
                    boolean haveChar = ch != '\n' && ch != '\r';

                    while (true) {
                        if (haveChar) {
                            if (ch != -1 && ch != '\n' && ch != '\r') {
                                lineBuffer.append((char) ch);
                                haveChar = false;
                                continue;
                            }
                            texts[currentChar] = lineBuffer.toString();
                            ++currentChar;
                            continue lineLoop;
                        }
                        ch = inputStream.read();
                        haveChar = true;
                    }
                }
            } catch (Throwable e) {
                return false;
            }
        }
    }

    public static String getText(int index) {
        // Falls back to "ERR" before any language has loaded, for an index outside 0..38 or for a
        // string that was never read.
        return texts != null && index >= 0 && index < texts.length && texts[index] != null ? texts[index] : "ERR";
    }

    public static boolean isEffectsEnabled() {
        return effectsEnabled;
    }

    public static int getSoundMode() {
        return soundMode;
    }

    public static boolean isMusicMode() {
        return soundMode == 1;
    }

    public static boolean isEffectsMode() {
        return soundMode == 2;
    }

    public static int getLanguage() {
        return currentLanguage;
    }

    public static void setEffectsEnabled(boolean enabled) {
        effectsEnabled = enabled;
    }

    public static void setSoundMode(int mode) {
        soundMode = mode;
    }

    public static void setLanguage(int languageIndex) {
        // The load result is dropped; callers can compare getLanguage() with the index they asked
        // for.
        loadLanguage(languageIndex);
    }

    /**
     * Maps ids 0..2 to their .mid files and copies each one byte by byte into memory, so a fresh
     * ByteArrayInputStream can feed a new player on every track change.
     */
    private static boolean loadMidi(int musicId) {
        String fileName;
        switch(musicId) {
            case 0:
                fileName = "start";
                break;
            case 1:
                fileName = "egypt2-ok3";
                break;
            case 2:
                fileName = "effects";
                break;
            default:
                return false;
        }

        fileName = "/" + fileName + ".mid";
        midiData[musicId] = null;

        try {
            DataInputStream inputStream = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int len;
            while((len = inputStream.read()) >= 0) {
                buffer.write(len);
            }
            inputStream.close();

            midiData[musicId] = buffer.toByteArray();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void updateMusic() {
        // segmentStart < 0 with segmentEnd >= 0 means playMusic has already turned the segment
        // into a length, timed from pendingSince; for index 3 that is 8696 - 5908 = 2788 ms, after
        // which playMusic(-1) closes the player.
        if (segmentEnd >= 0 && segmentStart < 0 && pendingSince + (long)segmentEnd < System.currentTimeMillis()) {
            playMusic(-1, false);
            segmentEnd = -1;
        }

        // A queued track waits 5000 ms after the previous start when track 0 is playing, otherwise
        // 1000 ms; pendingSince is not reset by queueTrack, so the wait counts from the last
        // start, not from the request.
        if (hasPendingTrack && (pendingSince <= 0L || System.currentTimeMillis() - pendingSince > (long)(currentTrack == 0 ? 5000 : 1000))) {
            playMusic(pendingTrack, pendingLoop);
            pendingTrack = -1;
            pendingSince = System.currentTimeMillis();
            hasPendingTrack = false;
        }
    }

    /**
     * Clears any previous segment before choosing the new one, so a later request always cancels
     * an unfinished segment.
     */
    public static void queueTrack(int trackIndex) {
        segmentEnd = -1;
        segmentStart = -1;
        // Indices 2..8 select a time segment (in ms) of track 2
        switch(trackIndex) {
            case 2:
                trackIndex = 2;
                segmentStart = 0;
                segmentEnd = 1892;
                break;
            case 3:
                trackIndex = 2;
                segmentStart = 5908;
                segmentEnd = 8696;
                break;
            case 4:
                trackIndex = 2;
                segmentStart = 11949;
                segmentEnd = 14737;
                break;
            case 5:
                trackIndex = 2;
                segmentStart = 15998;
                segmentEnd = 20977;
                break;
            case 6:
                trackIndex = 2;
                segmentStart = 21906;
                segmentEnd = 24031;
                break;
            case 7:
                trackIndex = 2;
                segmentStart = 25923;
                segmentEnd = 28412;
                break;
            case 8:
                trackIndex = 2;
                segmentStart = 31930;
                segmentEnd = 32395;
        }

        // Indices 9 and up are dropped here, while -1 is queued and later stops playback; only
        // track 1 loops.
        if (trackIndex < 3) {
            pendingLoop = trackIndex == 1;
            pendingTrack = trackIndex;
            hasPendingTrack = true;
        }

    }

    /**
     * Returns true only when a player was started. Asking for the current track reuses its player
     * and restarts it; a new track, -1 or a missing player closes the old one first.
     */
    public static boolean playMusic(int trackIndex, boolean loop) {
        if (trackIndex >= 3) {
            return false;
        } else {
            try {
                if (currentTrack != trackIndex || trackIndex == -1 || player == null) {
                    currentTrack = -1;
                    if (player != null) {
                        player.stop();
                        player.deallocate();
                        player.close();
                        player = null;
                    }

                    // The old player is already gone here, so sound mode 0 or a failed load leaves
                    // silence.
                    if (trackIndex <= -1 || soundMode == 0 || midiData[trackIndex] == null) {
                        return false;
                    }

                    ByteArrayInputStream bais = new ByteArrayInputStream(midiData[trackIndex]);
                    player = Manager.createPlayer(bais, "audio/midi");
                    player.realize();
                    player.prefetch();
                }

                if (player == null) {
                    return false;
                }

                try {
                    // MMAPI levels run from 0 to 100; players without the control simply keep
                    // their own level.
                    VolumeControl volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
                    if (volumeControl != null) {
                        volumeControl.setLevel(15);
                    }
                } catch (Throwable ignored) {
                }

                // MMAPI refuses setLoopCount on a started player, so the player is stopped first;
                // -1 loops forever.
                player.stop();
                if (loop) {
                    player.setLoopCount(-1);
                } else {
                    player.setLoopCount(1);
                }

                if (segmentStart >= 0) {
                    // Media time is in microseconds, hence * 1000; for index 4, 11949 ms becomes
                    // 11949000 and segmentEnd becomes 14737 - 11949 = 2788.
                    player.setMediaTime((long)segmentStart * 1000L);
                    segmentEnd -= segmentStart;
                    segmentStart = -1;
                }

                player.start();
                currentTrack = trackIndex;
                return true;
            } catch (MediaException e) {
                return false;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    static {
        // Two rows of 18 and 17 offsets give 17 + 16 = 33 widths, one per character of
        // menuCharset.
        int[][] menuCharsetLengths = new int[][]{{0, 19, 33, 48, 63, 78, 93, 108, 123, 129, 143, 159, 172, 194, 210, 220, 227, 237}, {0, 18, 29, 48, 62, 77, 92, 109, 128, 152, 170, 189, 206, 214, 221, 225, 233}};
        menuFont = new BitmapFont(ImageLoader.load("/menu_font.png"), null, menuCharset, menuCharsetLengths);
        menuFontSmall = new BitmapFont(ImageLoader.loadVariant("/menu_font", 11), null, menuCharset, menuCharsetLengths);
        // Rows of 17, 16 and 20 offsets give 16 + 15 + 19 = 50 widths, matching the 50 characters
        // of smallCharset.
        int[][] smallCharsetLengths = new int[][]{{0, 9, 18, 27, 36, 45, 54, 63, 72, 79, 88, 97, 106, 116, 121, 126, 131}, {0, 10, 19, 28, 37, 46, 55, 64, 73, 82, 92, 101, 110, 119, 124, 129}, {0, 7, 16, 25, 35, 44, 53, 62, 71, 80, 89, 94, 103, 110, 118, 124, 131, 132, 140, 148}};
        smallFont = new BitmapFont(ImageLoader.load("/small_font.png"), itemsImage, smallCharset, smallCharsetLengths);
        // 12 offsets give widths for the 11 characters of scoreCharset, the digits and a space.
        int[][] scoreCharsetLengths = new int[][]{{0, 5, 12, 19, 26, 33, 40, 47, 54, 61, 68, 72}};
        scoreFont = new BitmapFont(ImageLoader.load("/score_font.png"), null, scoreCharset, scoreCharsetLengths);
        menuFont.setSpacing(0);
        menuFontSmall.setSpacing(0);
        smallFont.setSpacing(-1);
        scoreFont.setSpacing(0);
        // Effects and music start off until the settings call the setters.
        effectsEnabled = false;
        soundMode = 0;

        // All three tracks are read at class load, so later playback needs no resource access.
        for(int i = 0; i < 3; ++i) {
            loadMidi(i);
        }

    }
}
