/*
 * Static store for the menu fonts, one language's strings and nine sound clips. The fonts and
 * clips load when the class initialises, while loadLang reads the strings. Sounds pass through a
 * one-slot queue: queueSound records a clip, and playPendingSound, called every frame by the
 * canvas loop, plays it once enough time has passed since the last one. playSound keeps one Sound
 * object and replaces it when a different clip is asked for.
 */
package app.menu;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Resources
{
	private static byte frames[][] = new byte[9][];
	private static int currentSound = -1;
	private static int pendingSound = -1;
	private static long soundTime = 0L;
	private static boolean soundLoop = false;
	private static boolean soundPending = false;
	private static Sound sound = null;
	public static final BitmapFont menuFont;
	public static final BitmapFont smallMenuFont;
	public static final BitmapFont smallFont;
	public static final BitmapFont scoreFont;
	private static String menuChars = "ABCDEFGHIJKLMN%'?OPQRSTUVWXYZ~`. ";
	private static String smallChars = "ABCDEFGHIJKLM,:;NOPQRSTUVWXYZ`'1234567890.@%~- |#*";
	private static String digitChars = "1234567890 ";
	private static String strings[] = null;
	private static int loadedLang = -1;
	public static int musicMode = -2;
	public static String version = "1.0.0";
	public static final Image slideBar = ImageLoader.load("/slide_bar.png");
	public static final Image itemsImage = ImageLoader.load("/items.png");
	private static boolean soundEnabled = false;
	private static int mode = 0;

	private static boolean loadLanguage(int lang)
	{
		boolean flag = true;
		// A language that is already loaded is not read again; indexes outside 0 to 4 fall back to
		// 0.
		if(lang >= 0 && lang == loadedLang)
		{
			return true;
		}
		if(lang >= 5 || lang < 0)
		{
			lang = 0;
		}
		try
		{
		    if (strings == null)
				strings = new String[39];

			InputStream inputstream = strings.getClass().getResourceAsStream(new StringBuffer().append("/lang").append(lang).append(".txt").toString());
			// Reads 39 lines, one string each, each ending at CR, LF or end of file. In a CRLF
			// pair the CR ends the line and the LF is skipped at the start of the next. Lines past
			// the end of the file get empty strings. A missing file throws here, so loadedLang
			// stays unchanged and the method returns false.
			for(int i = 0; i < 39; i++)
			{
				StringBuffer stringbuffer = new StringBuffer();
				int j = inputstream.read();
				// a leading line break left over from the previous line is skipped
				boolean flag1 = j != 10 && j != 13;
				do
				{
					if(flag1)
					{
						if(j != -1 && j != 10 && j != 13)
						{
							stringbuffer.append((char)j);
							flag1 = false;
						} else
						{
							strings[i] = stringbuffer.toString();
							break;
						}
					}
					j = inputstream.read();
					flag1 = true;
				} while(true);
			}
			inputstream.close();

			loadedLang = lang;
		}
		catch(Throwable throwable)
		{
			flag = false;
		}
		return flag;
	}

	public static String getString(int i)
	{
		if(strings == null || i < 0 || i >= strings.length || strings[i] == null)
		{
			// Returned before any language has loaded, for any index outside the array and for a
			// string that was never read.
			return "ERR";
		} else
		{
			return strings[i];
		}
	}

	public static boolean isSoundEnabled()
	{
		return soundEnabled;
	}

	public static int getMode()
	{
		return mode;
	}

	public static boolean isModeOne()
	{
		if(mode == 1)
		{
			return true;
		} else
		{
			return false;
		}
	}

	public static boolean isModeTwo()
	{
		if(mode == 2)
		{
			return true;
		} else
		{
			return false;
		}
	}

	public static int getLanguage()
	{
		return loadedLang;
	}

	public static void setSoundEnabled(boolean flag)
	{
		soundEnabled = flag;
	}

	public static void setMode(int i)
	{
		mode = i;
	}

	public static void loadLang(int lang)
	{
		loadLanguage(lang);
	}

	private static boolean loadSound(int i)
	{
		String s;
		switch(i)
		{
		case 0:
			s = "start";
			break;

		case 1:
			s = "egypt2-ok3";
			break;

		case 2:
			s = "3-inarow-2";
			break;

		case 3:
			s = "die";
			break;

		case 4:
			s = "Firebomb";
			break;

		case 5:
			s = "laserbeam-2";
			break;

		case 6:
			s = "Powerup";
			break;

		case 7:
			s = "rocket-explosion";
			break;

		case 8:
			s = "tik-tik-3";
			break;

		default:
			return false;
		}
		String s1 = new StringBuffer().append("/").append(s).append(".ota").toString();
		// Cleared first, so a failed read leaves null, which playSound treats as no clip.
		frames[i] = null;
		try
		{
			DataInputStream dinputstream = new DataInputStream(s1.getClass().getResourceAsStream(s1));
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			int j;
			while((j = dinputstream.read()) >= 0)
            {
                bytearrayoutputstream.write(j);
			}
			dinputstream.close();
			frames[i] = bytearrayoutputstream.toByteArray();
			return true;
		}
		catch(Throwable throwable)
		{
			return false;
		}
	}

	public static void playPendingSound()
	{
		// Waits 1 s after the last clip played, or 5 s while clip 0 is current: with clip 0
		// started at 0, a clip queued at 2000 is held until after 5000.
		if(soundPending && (soundTime <= 0L || System.currentTimeMillis() - soundTime > (long)(currentSound != 0 ? 1000 : 5000)))
		{
			playSound(pendingSound, soundLoop);
			pendingSound = -1;
			soundTime = System.currentTimeMillis();
			soundPending = false;
		}
	}

	public static void queueSound(int i)
	{
		if(i >= 9)
		{
			return;
		}
		// Only clip 1 loops; a later call replaces a clip that has not played yet.
		if(i == 1)
		{
			soundLoop = true;
		} else
		{
			soundLoop = false;
		}
		pendingSound = i;
		soundPending = true;
	}

	public static boolean playSound(int i, boolean flag)
	{
		if(i >= 9)
		{
			return false;
		}
		try
		{
			// A new Sound is made when the clip changes, for -1, or when none exists. For -1, for
			// mode 0, or for a clip that failed to load, it only stops what is playing and returns
			// false.
			if(currentSound != i || i == -1 || sound == null)
			{
				currentSound = -1;
				if(sound != null)
				{
					sound.stop();
					sound.release();
					sound = null;
				}
				if(i > -1 && mode != 0 && frames[i] != null)
				{
					sound = new Sound(frames[i], 1);
				} else
				{
					return false;
				}
			}
			if(sound == null)
			{
				return false;
			}
			sound.setGain(10);
			// The flag gives loop count 0, which the Nokia Sound API plays without end; otherwise
			// the clip plays once.
			sound.play(flag ? 0 : 1);
			currentSound = i;
			return true;
		}
		catch(Exception exception)
		{
		}
		return false;
	}

	static 
	{
		int ai[][] = {
			{	0,   9,  16,  23,  30,  37,  44,  51,  59,  63,  70,  77,  84,  93, 101, 107, 112, 119	},
			{	0,   8,  14,  22,  29,  36,  43,  51,  59,  69,  77,  85,  93, 100, 105, 108, 114 		}
		};

		// Static initialisers run in textual order, so the character strings and itemsImage
		// declared above are set before these fonts use them; moving this block above those fields
		// would pass nulls.
		menuFont = new ImageFont(ImageLoader.load("/menu_font.png"), null, menuChars, ai);
		smallMenuFont = new ImageFont(ImageLoader.loadTinted("/menu_font", 11), null, menuChars, ai);
		int ai1[][] = {
			{	0,   6,  12,  18,  24,  30,  36,  42,  48,  52,  58,  64,  70,  76,  80,  84,  88			},
			{	0,   6,  12,  18,  24,  30,  36,  42,  48,  54,  60,  66,  72,  78,  83,  88 				},
			{	0,   5,  11,  17,  23,  29,  35,  41,  47,  54,  59,  63,  69,  75,  82,  87,  91			}
		};

		smallFont = new ImageFont(ImageLoader.load("/small_font.png"), itemsImage, smallChars, ai1);
		int ai2[][] = {
			{	0,   4,  10,  16,  22,  28,  34,  40,  46,  52,  58,  62																			}
		};

		scoreFont = new ImageFont(ImageLoader.load("/score_font.png"), null, digitChars, ai2);
		menuFont.setStyle(0);
		smallMenuFont.setStyle(0);
		smallFont.setStyle(0);
		scoreFont.setStyle(0);
		for(int i = 0; i < 9; i++)
		{
			loadSound(i);
		}

	}
}
