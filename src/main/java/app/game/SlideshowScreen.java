/*
 * Shows a sequence of centred full-screen images, timed from the first painted frame. When they
 * run out, it switches the canvas to the options screen if no language index is set, or to the
 * main menu otherwise. All timing runs inside paint: elapsed time is compared with the summed
 * durations up to the current slide, and an image is loaded only when the slide changes. Slides
 * must be added before the first paint.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideshowScreen extends MenuScreen
{
    private Image slide;
    private long startTime;
    /**
     * -1 until the first paint. Reaching slidePaths.size() ends the show and stops further slide
     * handling.
     */
    private int slideIndex;
    private Vector slidePaths;
    private Vector slideDurations;

    public SlideshowScreen(GameScreen gameScreen)
    {
        super(gameScreen);
        startTime = 0L;
        slideIndex = -1;
        slide = null;
        slidePaths = new Vector();
        slideDurations = new Vector();
    }

    public final void addSlide(String slideImagePath, int displayTimeMs)
    {
        slidePaths.addElement(slideImagePath);
        // The stored duration is a fixed 1500 ms per slide.
        slideDurations.addElement(new Integer(1500));
    }

    public final void release()
    {
        slide = null;
        slidePaths = null;
    }

    public final void paint(Graphics graphics)
    {
        if (startTime == 0L) {
            startTime = canvas.getFrameStart();
        }
        boolean slideChanged;
        if (slideIndex < slidePaths.size()) {
            if (slide == null) {
                slideIndex = 0;
                slideChanged = true;
            } else {
                slideChanged = false;
            }
            int duration = 0;
            // The current slide ends at the sum of durations up to and including it. For example,
            // with 1500 ms slides, index 1 ends 3000 ms after startTime.
            for (int i = 0; i <= this.slideIndex; i++) {
                duration += ((Integer) this.slideDurations.elementAt(i)).intValue();
            }
            if (this.canvas.getFrameStart() - this.startTime > duration) {
                this.slideIndex++;
                if (this.slideIndex < this.slidePaths.size()) {
                    slideChanged = true;
                } else {
                    this.slide = null;
                    // The canvas stays busy while the language reloads and the next scene is
                    // built, then is released.
                    this.canvas.setBusy(true);
                    logo = null;
                    if (Assets.getLangIndex() < 0) {
                        Assets.reloadLanguage(Assets.defaultLang);
                        this.canvas.setScene(new OptionsScreen(this.canvas, 27));
                    } else {
                        Assets.reloadLanguage(Assets.getLangIndex());
                        this.canvas.setScene(new MainMenu((GameScreen) this.canvas, -1));
                    }
                    Assets.selectTrack(1);
                    this.canvas.setBusy(false);
                }
            }
            if (slideChanged != false) {
                // The previous image is no longer referenced after this assignment, so the gc call
                // can reclaim it.
                this.slide = ImageLoader.load(this.slidePaths.elementAt(this.slideIndex).toString());
                System.gc();
            }
        }
        if (slide != null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            // The image is centred by halving the spare width and height; the shift binds after
            // the subtraction.
            graphics.drawImage(
                    slide,
                    canvas.getWidth() - slide.getWidth() >> 1,
                    canvas.getHeight() - slide.getHeight() >> 1,
                    Graphics.TOP | Graphics.LEFT
            );
        }
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void handleKey(int i, boolean flag) {
    }
}
