package app.game;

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

/**
 * Central asset manager for the game. Handles loading and caching of
 * fonts, images, and audio, plus localized string resources and
 * settings.
 */
public final class Assets
{
/** Media time in ms to seek to before the next playback, or -1. */
    private static int seekMs = -1;
/** Time in ms after which the current effect is stopped, or -1. */
    private static int remainMs = -1;

/** Raw MIDI byte data for each track, indexed by track constant (0-2). */
    private static byte[][] midiData = new byte[ 3 ][];
/** Index of the track that was last loaded/playing. */
    private static int currentTrack = -1;
/** Track index queued by selectTrack. */
    private static int pendingTrack = -1;
/** Time when the last queued track was started. */
    private static long trackStartTime = 0L;
/** Whether the pending track should loop indefinitely. */
    private static boolean pendingLoop = false;
/** Whether a track change is pending and should be applied on the next update. */
    private static boolean trackPending = false;
/** The currently playing MIDI player, or null when stopped. */
    private static Player player = null;

/** Main menu font. */
    public static final TextRenderer menuFont;
/** Variant of the menu font, used for non-selected menu items and the menu frame. */
    public static final TextRenderer menuFontOutline;
/** Small font, which can also draw item icons. */
    public static final TextRenderer smallFont;
/** Font for digits. */
    public static final TextRenderer scoreFont;
/** Character set of the menu fonts. */
    private static String menuChars = "ABCDEFGHIJKLMN%\'?OPQRSTUVWXYZ~`. ";
/** Character set of the small font. */
    private static String smallChars = "ABCDEFGHIJKLM,:;NOPQRSTUVWXYZ`'1234567890.@%~- |#*";
/** Character set of the score font (digits and space). */
    private static String scoreChars = "1234567890 ";

/** Loaded localized UI strings, indexed by string constants. */
    private static String[] langStrings;
/** Language index of the currently loaded string set (-1 = not yet loaded). */
    private static int langIndex = -1;
/** Default language from the manifest property "default-lang" (-2 = unset). */
    public static int defaultLang = -2;
/** Application version string from the manifest property "MIDlet-Version". */
    public static String version = "1.0.0";

/** Bar image drawn behind menu items. */
    public static final Image slideBar = ImageLoader.load( "/slide_bar.png" );
/** Sprite sheet of the item icons. */
    public static final Image itemsImage = ImageLoader.load( "/items.png" );

    private static boolean soundEnabled = false;
/** Current mode; music is played only when it is non-zero. */
    private static int soundMode = 0;


    static {
/**
 * Glyph x-offsets for the main menu font.
 * offsets[row][i] is the x-coordinate where character i begins on that row;
 * offsets[row][i+1] is the x-coordinate where the next character begins.
 */
        int[][] menuOffsets = {
            {    0,   14,   24,   34,   44,
                55,   64,   75,   87,   92,
               102,  112,  123,  137,  149,
               157,  163,  173 },
            {    0,   13,   22,   35,   45,
                 56,   67,   80,   92,  109,
                122,  134,  147,  155,  161,
                165,  173 }
        };
        menuFont = new BitmapFont( ImageLoader.load( "/menu_font.png" ),
                                   null, menuChars, menuOffsets );

        menuFontOutline = new BitmapFont( ImageLoader.loadVariant( "/menu_font", 11 ),
                                          null, menuChars, menuOffsets );

/** Glyph x-offsets for the small font, one array per row. */
        int[][] smallOffsets = {
            {    0,    8,   16,   24,   32,
                40,   48,   56,   64,   69,
                77,   85,   93,  101,  106,
                111,  116 },
            {    0,    8,   16,   24,   32,
                40,   48,   55,   63,   71,
                79,   87,   95,  103,  108,
                113 },
            {    0,    6,   14,   22,   30,
                38,   46,   54,   62,   70,
                78,   83,   91,   97,  105,
                111,  116 }
        };
        smallFont = new BitmapFont( ImageLoader.load( "/small_font.png" ),
                                    itemsImage, smallChars, smallOffsets );

/** Glyph x-offsets for the score font (all digits in a single row). */
        int[][] scoreOffsets = {
            {    0,    5,   11,   17,   23,
                29,   35,   41,   47,   53,
                58,   62 }
        };
        scoreFont = new BitmapFont( ImageLoader.load( "/score_font.png" ),
                                    null, scoreChars, scoreOffsets );

        menuFont.setSpacing( 0 );
        menuFontOutline.setSpacing( 0 );
        smallFont.setSpacing( 0 );
        scoreFont.setSpacing( 0 );

        soundEnabled = false;
        soundMode = 0;

/** Load the MIDI data of all three tracks. */
        for ( int i = 0; i < 3; i++ )
            loadMusic( i );
    }


    /**
     * Loads UI strings for the given language index, keeping the
     * currently loaded language if it matches. Falls back to
     * language 0 for out-of-range indices.
     */
    private static boolean loadLanguage( int lang ) {
        // Skips the reload when the requested language is already loaded. Out-of-range values fall
        // back to language 0.
        if ( lang >= 0 && lang == langIndex )
            return true;

        if ( lang >= 5 || lang < 0 ) {
            lang = 0;
        }

        try {
            // The array has exactly 39 slots. The language file must supply that many lines, one
            // string per line.
            if ( langStrings == null )
                langStrings = new String[ 39 ];

/** Path is like "/lang2.txt" for language index 2 */
            String resourcePath = "/lang" + lang + ".txt";
            // A missing resource gives a null stream. The null read then throws, which is caught
            // and returns false with langIndex unchanged.
            InputStream in = langStrings.getClass()
                                        .getResourceAsStream( resourcePath );

            for ( int i = 0; i < 39; i++ ) {
                StringBuffer line = new StringBuffer();
                int ch;
                boolean skip;

/** A line break left over from the previous line is skipped */
                if ( ( ch = in.read() ) != 10 && ch != 13 ) {
                    skip = true;
                } else {
                    skip = false;
                }

/** Read characters until a line break or the end of the stream */
                while ( true ) {
                    if ( skip ) {
                        // The string ends at end of stream or at a line break. A shorter file
                        // fills the remaining slots with empty strings.
                        if ( ch == -1 || ch == 10 || ch == 13 ) {
                            langStrings[ i ] = line.toString();
                            break;
                        }
                        line.append( ( char )ch );
                        skip = false;
                    } else {
                        ch = in.read();
                        skip = true;
                    }
                }
            }
            in.close();

            // Set only after all 39 strings are read, so a failed load does not claim the
            // language. Strings read before the failure stay in the array.
            langIndex = lang;
            return true;
        }
        catch ( Throwable e ) {
            return false;
        }
    }


    /** Returns the localized string at the given index, or "ERR" on failure. */
    public static String getString( int index ) {
        // Returns "ERR" before any language has loaded, when the index is out of range or when
        // that string was never read.
        if ( langStrings == null || index < 0 || index >= langStrings.length || langStrings[ index ] == null )
            return "ERR";

        return langStrings[ index ];
    }


    public static boolean isSoundEnabled() {
        return soundEnabled;
    }


    /** Returns the current sound mode value. */
    public static int getSoundMode() {
        return soundMode;
    }

    /** Alias for soundMode == 1 */
    public static boolean isMusicMode() {
        return soundMode == 1;
    }

    /** Alias for soundMode == 2 */
    public static boolean isEffectsMode() {
        return soundMode == 2;
    }

    /** Returns the index of the currently loaded language (-1 if none). */
    public static int getLangIndex() {
        return langIndex;
    }


    public static void setSoundEnabled( boolean enabled ) {
        soundEnabled = enabled;
    }

    /** Sets the sound mode value. */
    public static void setSoundMode( int mode ) {
        soundMode = mode;
    }

    /** Loads the given language. */
    public static void reloadLanguage( int lang ) {
        loadLanguage( lang );
    }


    /**
     * Loads MIDI music data for the given track from the JAR resources.
     * The track file is expected at "/[name].mid".
     * @param track the track index (0-2).
     * @return true if the track data was loaded successfully, false if
     *         the resource was not found or the file could not be read.
     */
    private static boolean loadMusic( int track ) {
        String name;
        switch ( track ) {
            case 0:
                name = "start";
                break;

            case 1:
                name = "egypt2-ok3";
                break;

            case 2:
                name = "effects";
                break;

            default:
                return false;
        }

        String resourcePath = "/" + name + ".mid";
        // Cleared first, so a failed read leaves null and playMusic refuses this track.
        midiData[ track ] = null;

        try {
            DataInputStream in = new DataInputStream( resourcePath.getClass()
                                                          .getResourceAsStream( resourcePath ) );
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int b;
            // Reads byte by byte until end of stream into a buffer that grows as needed.
            while ( ( b = in.read() ) >= 0 )
                out.write( b );
            in.close();

            midiData[ track ] = out.toByteArray();

            return true;
        }
        catch ( Throwable e ) {
            return false;
        }
    }


    /**
     * Stops a playing effect once its time is up and starts a
     * queued track after a short delay.
     */
    public static void updateMusic() {
/** Stop the effect once its end time has passed */
        if ( remainMs >= 0 && seekMs < 0 )  {
            if ( trackStartTime + remainMs < System.currentTimeMillis() ) {
                playMusic( -1, false );
                remainMs = -1;
            }
        }

/** Apply a pending track change after a short delay */
        if ( trackPending && ( trackStartTime <= 0L
                               || System.currentTimeMillis() - trackStartTime > ( currentTrack == 0 ? 5000 : 1000 ) ) ) {

            playMusic( pendingTrack, pendingLoop );
            pendingTrack = -1;

            trackStartTime = System.currentTimeMillis();
            trackPending = false;
        }
    }


    /**
     * Queues a music track to be played. The actual playback starts
     * after a delay (5s while track 0 is current, 1s otherwise).
     * Values 2 to 8 select a section of the effects track; only
     * track 1 loops.
     * @param track the track or effect index.
     */
    public static void selectTrack( int track ) {
        // Resets any earlier section timing so that a plain track does not inherit a stop
        // deadline.
        remainMs = -1;
        seekMs = -1;

        switch ( track ) {
            case 2:
                track = 2;
                // Each effect maps to a section of track 2. seekMs is the section start and
                // remainMs is its end time within the file. playMusic later subtracts the seek,
                // leaving the section length. For example, case 3 gives 8696 - 5908 = 2788 ms.
                seekMs = 0 ;
                remainMs = 1892;
                break;

            case 3:
                track = 2;
                seekMs = 5908;
                remainMs = 8696;
                break;

            case 4:
                track = 2;
                seekMs = 11949;
                remainMs = 14737;
                break;
            
            case 5:
                track = 2;
                seekMs = 15998;
                remainMs = 20977;
                break;

            case 6:
                track = 2;
                seekMs = 21906;
                remainMs = 24031;
                break;

            case 7:
                track = 2;
                seekMs = 25923;
                remainMs = 28412;
                break;

            case 8:
                track = 2;
                seekMs = 31930;
                remainMs = 32395;
                break;
        }

        // Unknown values above 8 are ignored and leave the current queue unchanged.
        if ( track >= 3 ) return;

        if ( track == 1 )
            pendingLoop = true;
        else
            pendingLoop = false;

        pendingTrack = track;
        trackPending = true;
    }


    /**
     * Starts playback of a MIDI track. Reuses the existing player if the
     * same track is already loaded. Applies volume reduction and sets
     * the loop count accordingly.
     * @param track the track index (0-2), or -1 to stop playback.
     * @param loop if true, the track loops indefinitely (loopCount = -1).
     * @return true if playback started successfully.
     */
    public static boolean playMusic( int track, boolean loop ) {
        if ( track >= 3 ) return false;

        try {
            // A new player is built only when the track changes, when stopping is requested, or
            // when there is no player. Otherwise the loaded player is reused.
            if ( currentTrack != track || track == -1 || player == null ) {
                // Cleared before teardown, so a failure below never leaves a stale track marked as
                // current.
                currentTrack = -1;

                if ( player != null ) {
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;
                }

                // Mode 0 means silence. The old player is still released before this returns
                // false.
                if ( track <= -1 || soundMode == 0 || midiData[ track ] == null )
                    return false;

                InputStream in = new ByteArrayInputStream( midiData[ track ] );
                player = Manager.createPlayer( in, "audio/midi" );
                player.realize();
                player.prefetch();
            }

            if ( player == null ) return false;

            try {
                // Volume support is optional on devices. Any failure here is ignored and playback
                // continues.
                VolumeControl vc = ( VolumeControl )( ( Controllable )player ).getControl( "VolumeControl" );
                if ( vc != null )
                    vc.setLevel( 33 );
            }
            catch ( Throwable thr ) {}

            // Stops first, so the loop count and media time can be changed before restarting.
            player.stop();

            if ( loop )
                player.setLoopCount( -1 );
            else
                player.setLoopCount( 1 );

            if ( seekMs >= 0 ) {
                // MIDP media time is in microseconds, so a value in ms is multiplied by 1000.
                player.setMediaTime( seekMs * 1000L );
                // Turns the section end into a duration counted from the start of playback, which
                // updateMusic measures against trackStartTime.
                remainMs -= seekMs;
                seekMs = -1;
            }

            player.start();
            currentTrack = track;
            return true;
        }
        catch ( MediaException me ) {}
        catch ( Throwable t ) {}

        return false;
    }
}
