/*
 * Runs one level of a column-stacking puzzle. A row of columns holds stacked pieces, and a
 * character-driven holder moves along the top to lift a column's top piece and drop carried pieces
 * onto other columns, where triples of equal rings are flagged and scored. load sizes the board
 * from the canvas and inserts the first row. Each frame, paint first polls held keys to slide the
 * cursor, finishes lift and drop animations, tests crate collisions, advances rockets and expires
 * score labels, and then draws. handleKey reacts to single presses for lifting, dropping,
 * throwing, pausing and the pause menu. Helper threads started here receive this object, and the
 * static accessors at the end expose its private timers, counters and columns to other classes, so
 * those fields are state shared between paint and that code.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen moves through modes held in flags. While intro is false, paint shows the countdown;
 * once intro and running are both true, the level is live. With running false, gameOver selects
 * the next-level prompt, and otherwise a restart-or-quit prompt is shown. paused overlays a menu
 * with its own confirmingQuit and showingScores sub-screens, and both paint and handleKey branch
 * on the same flags.
 */
public final class BoardScreen extends MenuScreen {
    /**
     * Static, so it is loaded once and shared by successive instances; load only reads the file
     * when it is null, and release, endGame and the quit confirmation set it back to null so the
     * next screen reads it again.
     */
    private static Image borderImage = null;

	// per level: piece generation (0-1), random delay range in seconds (3-4), row delay in seconds (5)
	private static final int[][] levelParams = {
    { 1, 3, 14, 10, 20, 13 }, // level 0
    { 1, 3, 14, 9, 18, 13 },
    { 1, 3, 14, 9, 16, 12 },
    { 1, 4, 14, 8, 14, 11 },
    { 1, 4, 14, 7, 12, 10 },
    { 1, 4, 14, 7, 12, 9 },
    { 1, 3, 14, 10, 19, 12 },
    { 1, 3, 14, 9, 16, 11 },
    { 1, 3, 14, 8, 14, 10 },
    { 1, 4, 14, 7, 12, 9 },
    { 1, 4, 11, 7, 9, 8 },
    { 1, 4, 11, 6, 8, 7 },
    { 2, 3, 11, 8, 16, 11 },
    { 2, 3, 11, 7, 14, 10 },
    { 2, 3, 11, 7, 12, 9 },
    { 2, 4, 11, 6, 10, 8 },
    { 2, 4, 11, 5, 9, 7 },
    { 2, 4, 11, 5, 7, 7 },
    { 3, 3, 11, 7, 12, 10 },
    { 3, 3, 11, 7, 10, 9 },
    { 3, 4, 8, 6, 12, 8 },
    { 3, 4, 8, 6, 9, 7 },
    { 3, 4, 8, 5, 9, 7 },
    { 3, 4, 8, 5, 7, 6 },
    { 3, 3, 8, 6, 11, 9 },
    { 3, 4, 8, 7, 10, 8 },
    { 3, 4, 8, 6, 10, 7 },
    { 3, 4, 8, 6, 8, 7 },
    { 3, 4, 8, 4, 7, 6 },
    { 3, 4, 8, 4, 6, 6 },
};

	private Image startFont;     //  countdown digits
	private Image startFontAlt;  //  shown after the countdown
	/**
	 * Milliseconds of swap animation per cell of travel, taken from the character's power in load
	 * and used by beginSwapAnim.
	 */
	private int speed;
	private CharacterChoice holder;
	private int firstColumnX;          //  leftmost cursor x
	private int lastColumnX;           //  rightmost cursor x
	/**
	 * Inset in pixels: columns are centred within the width minus two margins, and stacks rest
	 * margin pixels above the bottom edge.
	 */
	private int margin;
	private int cursorX;           //  cursor - left column pos;
	private int topY;              //  top of the holder;
	/**
	 * One Vector of Sprite per column; element 0 is the bottom piece, which paint draws lowest,
	 * and the last element is the top piece that lifting takes and dropping covers.
	 */
	private Vector[] columns;
	/**
	 * Parallel to columns: slot j holds, as a Long, the frame time at which a ring in row j was
	 * removed, or null; paint draws a 50 label at that row until the time is 800 ms old.
	 */
	private Vector[] columnTimes;          
	//  removal times of cleared pieces, shown as score labels
	private boolean running;
	/**
	 * While dragging, paint slides cursorX from dragStartX toward dragRight's side, one pixel per
	 * dragDelay ms counted from dragStartTime.
	 */
	private int dragStartX = 0;    //  drag start x position
	private boolean dragRight;      //  drag direction
	private boolean dragging = false;
	/**
	 * lifting and dropping mark a running swap animation; while either is set, key polling, new
	 * lifts, drops and throws are blocked, and paint clears both once the animation time has
	 * passed.
	 */
	private boolean lifting = false;
	private boolean dropping = false;
	private long dragStartTime;
	/**
	 * Zero means no snap stop has been chosen yet; paint picks one when the key is released, and
	 * the drag ends when cursorX reaches it.
	 */
	private int dragTarget;        //  drag to stop x position
	private long animStart;        //  gems animations start time
	private int animDuration;      //  animation duration time
	/**
	 * Screen y of the column slot the animated piece travels to or from: one cell above the stack
	 * top for a drop, and the removed piece's own slot for a lift.
	 */
	private int animTargetY;           //  animation stop target
	private Vector enemies = new Vector();
	private Vector rockets = new Vector();
	private int boardX;
	private int level = 0;
	/**
	 * Level clock in milliseconds, 100000 after resetBoard; paint shows it in whole seconds, and
	 * other classes change it through setTimeLeft.
	 */
	private int timeLeft;
	/**
	 * Number of pieces on the board, recounted on every markMatches call.
	 */
	private int tileCount;
	private PlayerSlot session;
	/**
	 * Milliseconds per pixel of cursor slide, taken from the character's speed.
	 */
	private int dragDelay;
	private boolean intro;
	private long introStart;
	private int cellWidth;
	private int cellHeight;
	private int points;
	private int moves;
	private Gem moveIcon;         //  icon for the remaining moves
	/**
	 * Tallest stack allowed; once any column holds more pieces, checkOverflow starts the shifting
	 * thread.
	 */
	private int maxRows;                  //  max rows count in a column
	private boolean gameOver;                 //  level finished, waiting for a key
	private long gameOverStart;
	private boolean paused;
	private boolean confirmingQuit;
	private boolean showingScores;

	//  scrolling usage
	private String[] scoreLines;
	/**
	 * Line spacing in the text box, set to 5/4 of the small font's line height.
	 */
	private int lineHeight;
	private int scrollMax;                    //  scroll overall length
	private int scrollTop;                    //  scroll on-screen top y
	private int scrollBottom;                 //  scroll on-screen bottom y
	/**
	 * scrollOffset eases toward scrollTarget in drawScores; keys only move scrollTarget, which is
	 * clamped to 0..scrollMax.
	 */
	private int scrollOffset;
	private int scrollTarget;
	private int scrollPad;

	/**
	 * enemyTimer, rowTimer and lastEventTime are only read and written through the static
	 * accessors below.
	 */
	private int enemyTimer;
	private int rowTimer;
	private long lastEventTime;
	private boolean tickRestart;              //  move the tick base to the current frame
	private long pauseStart;
	private int bottomY;
	/**
	 * Number of scored hits in the current combo. Each addPoints adds one, and the score display
	 * subtracts 50 per counted hit, so those points show only after the count is lowered through
	 * decrementComboCount or resetComboCount.
	 */
	private int comboCount;
	/**
	 * Set to 100 by the first addPoints of a combo; otherwise read and changed only through the
	 * accessors.
	 */
	private int comboBonus;
	private int fontHeight;               //  menu line height
	/**
	 * Text ids of the four pause-menu lines, in the order handleKey treats menuIndex 0 to 3:
	 * resume, the scrolling text, the sound mode and quit.
	 */
	private int[] menuItems;
	private int menuIndex;
	/**
	 * Extra time credit in milliseconds. Lifting a type-1 gem adds 10000, and while the credit is
	 * positive the level clock is drawn without blinking.
	 */
	private int bonusTime;
	private int frameCounter;

	/**
	 * Character abilities fixed in the constructor: wrapAround adds one cursor stop past each end,
	 * throwsLeft counts the remaining throw-aways, and liftsSecond lets UP lift a second piece
	 * into the held slot.
	 */
	private boolean wrapAround;
	private int throwsLeft;
	private boolean liftsSecond;

	/**
	 * Y at which the carried piece rests under the holder; a held second piece rests one cell
	 * lower, at baseY + cellHeight.
	 */
	private int baseY;
	private Sprite flyingTile;                //  piece being thrown away
	/**
	 * flyX and flyStart fix where and when the thrown piece began its 400 ms upward flight.
	 */
	private int flyX;
	private long flyStart;
	
    /**
     * Only records the session and derives the character abilities from the character index;
     * images and board geometry wait for load.
     */
    public BoardScreen(SceneCanvas display, PlayerSlot sessionRef) {
        super(display);
        session = sessionRef;
        wrapAround = (sessionRef.getCharacter().characterIndex == 1);
        throwsLeft = (sessionRef.getCharacter().characterIndex == 2) ? 5 : 0;
        liftsSecond = (sessionRef.getCharacter().characterIndex == 0);
    }
    
    /**
     * Builds the frame from three 16-pixel bands of one image. Each strip down the screen is
     * clipped and shows rows 16 to 31 of the image, because the image is drawn one strip higher
     * than the clip. The top strip then gets rows 0 to 15 and the bottom strip rows 32 to 47.
     * Anchor 20 is TOP | LEFT. Nothing is drawn if the image is not loaded.
     */
    private void drawBorder(Graphics g) {
        if (borderImage != null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            for (int i = 0; i <= height / 16; i++) {
                g.setClip(0, i << 4, width, 16);
                g.drawImage(borderImage, 0, (i - 1) << 4, 20);
            }
            g.setClip(0, 0, width, 16);
            g.drawImage(borderImage, 0, 0, 20);
            g.setClip(0, height - 16, width, 16);
            g.drawImage(borderImage, 0, height - 48, 20);
            g.setClip(0, 0, width, height);
        }
    }

    /**
     * Reads progress from the session, then derives the board geometry from the canvas size.
     * Example: a 176-pixel-wide canvas, margin 4 and 24-pixel cells give (176 - 8) / 24 = 7
     * columns and boardX = (176 - 168) / 2 = 4. resetBoard must run after the columns and cursor
     * limits exist, since it places the cursor and inserts the first row.
     */
    public final void load() {
        moveIcon = new Gem(canvas, 6);

        moves = session.getMoves();
        points = session.getScore();
        level = session.getLevel();
        if (borderImage == null) borderImage = ImageLoader.load("/ingame_border.png");
        // The background cycles through nine variants: levels 0 to 8 give 1 to 9, and level 9
        // wraps back to 1.
        logo = ImageLoader.loadVariant("/bkg_", level % 9 + 1);
        
        cellWidth = RingIndicator.getRingWidth();
        cellHeight = RingIndicator.getRingHeight();

        holder = session.getCharacter();
        dragDelay = holder.getSpeed();
        speed = holder.getPower();
        margin = 4;
        
        int columnCount = (canvas.getWidth() - 2 * margin) / cellWidth;
        
        boardX = (canvas.getWidth() - columnCount * cellWidth) / 2;
        columns = new Vector[columnCount];
        
        //  count of columns = count of Vector() of tiles;
        columnTimes = new Vector[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new Vector();           //  new vector - new column;
            columnTimes[i] = new Vector();       //  new vector - new column;
        }
        
        // Cursor x is the holder's left edge, centred over a column, so it is offset from the
        // column by half the width difference. Wrap-around adds one extra cursor stop beyond
        // each end so the cursor can wrap.
        firstColumnX = boardX - (holder.frameWidth() - cellWidth) / 2;
        // The rightmost stop lies columnCount - 1 cell widths right of the first, so it sits over
        // the last column.
        lastColumnX = firstColumnX + (columnCount - 1) * cellWidth;        
        if (wrapAround) {
            firstColumnX -= cellWidth;
            lastColumnX += cellWidth;
        }
        topY = margin + Assets.smallFont.getLineHeight();
        // maxRows counts the whole cells that fit between the holder's bottom and the bottom
        // margin, e.g. (208 - 4 - 18 - 40) / 20 = 7 for a 208-pixel canvas, topY 18, a 40-pixel
        // holder and 20-pixel cells.
        maxRows = ((canvas.getHeight() - margin - topY - holder.frameHeight()) / cellHeight);

        fontHeight = Assets.slideBar.getHeight();

        //  menu items;
        menuItems = new int[4];                    

        menuItems[0] = 18;
        menuItems[1] = 0;
        // Item 2's id is 32 plus the sound mode, so the label follows the setting; handleKey
        // rewrites it the same way after each change.
        menuItems[2] = 32 + Assets.getSoundMode();
        menuItems[3] = 19;

        resetBoard();                      //  initializing game board;
        
        startFont = ImageLoader.load("/start_font.png");
        startFontAlt = ImageLoader.load("/start_font_1.png");
        
        // baseY is seven eighths of the holder's height below its top, e.g. 18 + 7 * 40 / 8 = 53.
        baseY = topY + 7 * holder.frameHeight() / 8;
    }

    /**
     * Drops the image and board references so they can be collected. The static border image is
     * cleared as well, so the next instance's load reads it again.
     */
    public final void release() {
        moveIcon = null;
        borderImage = null;
        logo = null;
        session = null;
        holder = null;
        columns = null;
        columnTimes = null;
        fontHeight = Assets.slideBar.getHeight();
        menuItems = null;
        startFont = null;
        startFontAlt = null;
        System.gc();
    }

    /**
     * Returns the level to its start: a full clock, the cursor over the first real column (one
     * stop in from the extra wrap stop when wrapAround is on), an empty holder, no animation, the
     * countdown pending, and empty columns with 20 empty label slots each, followed by one fresh
     * row.
     */
    private void resetBoard() {
        gameOver = false;
        timeLeft = 100000;                                     
        cursorX = firstColumnX;                                
        //  initialize column cursor position;
        if (wrapAround) cursorX += cellWidth;
        holder.clear();                    
        holder.setCurrent(null);      
        //  clear the current piece;
        holder.setHeld(null);         
        //  clear the held piece;
        holder.reset();                    

        lifting = false;
        dropping = false;
        intro = false;
        dragging = false;
        introStart = 0;

        for (int i = 0; i < columns.length; i++) {
            columns[i].removeAllElements();              //  remove column #i gems;
            //  reset column removal times to null;
            columnTimes[i].removeAllElements();
            // The slots must exist because paint calls setElementAt with the removed piece's row
            // index, and that index has to be below the slot count.
            for (int j = 0; j < 20; j++) {
                columnTimes[i].addElement((Long) null);  //  20 empty time slots per column;
            }
        }

        System.gc();
        fillBoard();
    }
    
    /**
     * Each scored piece adds 50 points; the first one of a combo, found while comboCount is still
     * 0, also sets comboBonus to 100. Three matched rings in a fresh combo raise points by 150,
     * leave comboCount at 3 and comboBonus at 100.
     */
    private void addPoints() {
        points += 50;
        if (comboCount == 0) {
            comboBonus = 100;
        }
        comboCount++;
    }
    
	/**
	 * Flashes the 3 by 3 block centred on column col, row row. Every unfrozen piece there gets
	 * state 3 and each ring scores; type-5 gems other than the centre are collected and handed to
	 * a ReplayThread. Cells off the board, past either side or above a short stack, throw index
	 * exceptions that the catch skips.
	 */
	private void burstAround(int col, int row) {
        boolean flag = false;
        Vector rocketPoints = new Vector();            //  create new gem vector;
        for (int colIndex = col - 1; colIndex < col + 2; colIndex++) {
            for (int rowIndex = row - 1; rowIndex < row + 2; rowIndex++) {
                try {
                    Sprite sprite = (Sprite) columns[colIndex].elementAt(rowIndex);
                    if (!sprite.isFrozen()) {
                        sprite.setState(3);                      //  set indicator flash state;
                        flag = true;
                        if (sprite instanceof RingIndicator) {
                            addPoints();                           //  add points;
                        }
                        // The centre cell is skipped, so only surrounding type-5 gems are queued,
                        // each as a {column, row} pair.
                        if (((colIndex != col) || (rowIndex != row)) && (sprite instanceof Gem) && ((Gem) sprite).getType() == 5) {
                            rocketPoints.addElement(new int[] { colIndex, rowIndex });
                        }
                    }
                } catch (Throwable t) {
                    // ignore
                }
            }
        }
        
        // One sound plays for the whole burst, and only if at least one piece flashed and effects
        // are on.
        if (flag && Assets.isEffectsMode()) Assets.selectTrack(4);
        if (rocketPoints.size() != 0) new ReplayThread(this, rocketPoints).start();
    }

    /**
     * Does both the frame update and the drawing. The update runs only while the level is live and
     * not paused; drawing covers the countdown, the board, the end prompts, the score bar and the
     * pause overlay.
     */
    public final void paint(Graphics g) {
        drawBackground(g);                           //  draw background image;
        // Move icons are centred in a row along the top margin, e.g. 3 moves with 16-pixel icons
        // on a 176-pixel canvas start at x = (176 - 48) / 2 = 64.
        int x = (canvas.getWidth() - moves * moveIcon.frameWidth()) / 2;
        for (int i = 0; i < moves; i++) {
            moveIcon.draw(g, x, margin);
            x += moveIcon.frameWidth();
        }
        int holderX = 0;
        long frameStart = canvas.getFrameStart();
        
        int drawY, drawX, colIndex, elapsed, number;
        // holderX stays 0 unless the holder is drawn this frame; the carried piece is later placed
        // from it, and the hands are drawn at it.
        if ((holder != null) && intro && running) {
            holderX = cursorX;
            holder.draw(g, cursorX, topY);
        }

        if (!intro) {
            // introStart is stamped on the first countdown frame, so the count runs from the first
            // paint rather than from construction.
            if (introStart == 0) introStart = frameStart;
            elapsed = (int) (frameStart - introStart);

            // Whole seconds since then pick the stage: seconds 0, 1 and 2 show frames 0, 1 and 2
            // of the three-frame digit strip, second 3 shows the second image, and from 4000 ms
            // the level starts.
            if ((number = elapsed / 1000) < 3) {
                int cellWidth = startFont.getWidth() / 3;
                int cellHeight = startFont.getHeight();
                int startX = (canvas.getWidth() - cellWidth) / 2;
                int startY = (canvas.getHeight() - cellHeight) / 2;

                g.setClip(startX, startY, cellWidth, cellHeight);
                // Clipping to one cell and shifting the strip left by number cells shows a single
                // frame; at second 2 the strip is drawn two cell widths left of startX.
                g.drawImage(startFont, startX - number * cellWidth, startY, 20);
            } else if (number < 4) { // last cycle after 3 seconds and before we start the game;
                g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                g.drawImage(startFontAlt, (canvas.getWidth() - startFontAlt.getWidth()) / 2, (canvas.getHeight() - startFontAlt.getHeight()) / 2, 20);
            } else { // Let's Rock!
                if (Assets.isMusicMode()) {
                    Assets.selectTrack(1);
                }
                // Setting intro and running together ends the countdown, so the UpdateThread is
                // started once per countdown.
                intro = true;
                running = true;
                new UpdateThread(this).start();
            }
        } else if (running) {
            if (!paused) {
                try {
                    long now = canvas.getFrameStart();

                    // Held-key polling runs only while the holder can move: it is not finished,
                    // not frozen, and no swap animation is running.
                    if (!holder.isFinished() && !holder.isFrozen() && !lifting && !dropping) {
                        long keyTime = canvas.getFrameStart();
                        int keyCode;
                        //  if pressed key is not 0 and game is not paused;
                        if (((keyCode = canvas.getKey()) != 0) && !paused) {                               
                            //  get the value associated with pressed key;
                            int keyAction = canvas.getGameAction(keyCode);
                            // Any key other than LEFT or RIGHT stops a drag; pressing the
                            // direction opposite to the drag also stops it, without starting a
                            // drag the other way.
                            if (keyAction != Canvas.LEFT && keyAction != Canvas.RIGHT) {
                                dragging = false;
                            } else {
                                dragTarget = 0;             //  drag to start/end;
                                if (!dragging) {            //  start dragging -> 
                                    // Backdating the start by dragDelay makes the first frame
                                    // already slide one pixel.
                                    dragStartTime = keyTime - dragDelay;
                                    dragging = true;              //  set dragging true;
                                    dragStartX = cursorX;  //  set starting point;
                                    dragRight = (keyAction == Canvas.RIGHT);
                                } else if (dragRight == (keyAction != Canvas.RIGHT)) {
                                    dragging = false;
                                }
                            }
                        } else if (dragging) {
                            // No key this frame while still dragging means the key was released: a
                            // snap stop is chosen once, and the slide continues until it reaches
                            // that stop.
                            if (dragRight) {
                                if (dragTarget == 0) {
                                    int target;
                                    // On release, the cursor snaps to the next column boundary in
                                    // the direction of travel.
                                    for (target = firstColumnX; target < cursorX; target += cellWidth) {
                                        // snap to the next column
                                    }
                                    // The right snap takes the first stop at or right of the
                                    // cursor: with firstColumnX 5, 20-pixel cells and cursorX 31,
                                    // the stops 5, 25 and 45 give 45.
                                    dragTarget = target;
                                }
                                if (cursorX >= dragTarget) {
                                    cursorX = dragTarget;
                                    dragTarget = 0;
                                    dragging = false;
                                    holder.reset();
                                }
                            } else {
                                if (dragTarget == 0) {
                                    int target;
                                    // The left snap counts down from lastColumnX to the last stop
                                    // at or left of the cursor: with stops 125, 105 and 85 and
                                    // cursorX 98, the target is 85.
                                    for (target = lastColumnX; target > cursorX; target -= cellWidth) {
                                        // snap to the previous column
                                    }
                                    dragTarget = target;
                                }
                                if (cursorX <= dragTarget) {
                                    cursorX = dragTarget;
                                    dragTarget = 0;
                                    dragging = false;
                                    holder.reset();
                                }
                            }
                        }

                        if (dragging) {
                            int slideElapsed = (int) (keyTime - dragStartTime);
                            // While canvas.getElapsed() is under 300, a drag with no snap target
                            // is capped at cellWidth * dragDelay + 1 ms, e.g. 101 ms or 20 pixels
                            // for 20-pixel cells at 5 ms per pixel. After that, 300 ms are
                            // subtracted and one cell's worth is added.
                            if (canvas.getElapsed() < 300) {
                                if (dragTarget == 0) slideElapsed = Math.min(cellWidth * dragDelay + 1, slideElapsed);
                            } else {
                                slideElapsed -= 300;
                                slideElapsed += cellWidth * dragDelay;
                            }

                            // Slide distance in pixels is the elapsed drag time divided by
                            // dragDelay, applied leftward when dragRight is false.
                            int slide = slideElapsed / dragDelay;
                            cursorX = dragStartX + slide * (dragRight ? 1 : -1);
                            if (wrapAround) {
                                if (dragRight) {
                                    // With wrap-around, running past one end wraps the cursor to
                                    // the other end and restarts the drag timing from there.
                                    if (cursorX >= lastColumnX) {
                                        // The wrapped cursor lands one pixel inside the opposite
                                        // end stop, so its new position does not itself meet the
                                        // wrap test. The drag restarts from there with fresh
                                        // timing.
                                        cursorX = firstColumnX + 1;
                                        dragStartX = cursorX;
                                        dragTarget = 0;
                                        dragStartTime = keyTime - dragDelay;
                                    }
                                } else if (cursorX <= firstColumnX) {
                                    cursorX = lastColumnX - 1;
                                    dragStartX = cursorX;
                                    dragTarget = 0;
                                    dragStartTime = keyTime - dragDelay;
                                }
                            } else {
                                if (dragTarget != 0) {
                                    if (dragRight) {
                                        if (cursorX >= dragTarget) cursorX = dragTarget;
                                    } else if (cursorX <= dragTarget) cursorX = dragTarget;
                                }
                                // Without wrap-around, the cursor is held at any snap target and
                                // clamped between the first and last stops.
                                cursorX = Math.min(lastColumnX, Math.max(firstColumnX, cursorX));
                            }
                        }
                    }
                    
                    // When a second piece is held, that piece is the one being animated; otherwise
                    // the current piece is.
                    boolean hasHeld = holder.getHeld() != null;
                    Sprite gem = hasHeld ? holder.getHeld() : holder.getCurrent();
                    if (!paused && (lifting || dropping)) {
                        // bottomY, the animated piece's y, is interpolated linearly between its
                        // rest position endY and animTargetY. A lift runs up from the slot to
                        // endY, and a drop runs down from endY to the slot. Example: endY 53,
                        // target 153 and a 400 ms animation give, 100 ms in, 128 for a lift and 78
                        // for a drop. The piece is never drawn above endY.
                        int endY = baseY;
                        if (hasHeld) endY += cellHeight;
                        bottomY = endY;
                        if (lifting) {
                            bottomY = (int) (animTargetY
                                    - (now - animStart) * (animTargetY - bottomY) / animDuration);
                        } else {
                            bottomY += (int) ((now - animStart) * (animTargetY - bottomY) / animDuration);
                        }
                        bottomY = Math.max(endY, bottomY);
                    }
                    
                    // Once the animation time has passed, the lift or drop is applied to the board
                    // exactly once, and lifting and dropping are then cleared.
                    if ((gem != null) && (now > animStart + animDuration) && (lifting || dropping)) {
                        // A drop empties the slot the piece came from, the held slot first;
                        // dropping a held piece resets bottomY to baseY for the current piece that
                        // remains.
                        if (dropping) {
                            if (hasHeld) {
                                holder.setHeld(null);
                                bottomY = baseY;
                            } else {
                                holder.setCurrent(null);
                            }

                            colIndex = cursorColumn();
                            // Only a ring joins the column, and the stack is checked for triples
                            // at once. A dropped Gem never enters the column and acts through its
                            // type instead.
                            if (gem instanceof RingIndicator) {
                                columns[colIndex].addElement(gem);
                                markMatches();
                            }
                            // topIndex is the column's top piece after the drop: the new ring, or
                            // for a Gem the piece it landed on, and -1 on an empty column.
                            int topIndex = columns[colIndex].size() - 1;

                            if (gem instanceof RingIndicator) {
                                // Every unfrozen piece of the column, the new ring included, is
                                // activated; an exception on any element is ignored.
                                for (int idx = 0; idx < columns[colIndex].size(); idx++) {
                                    try {
                                        Sprite item = (Sprite) columns[colIndex].elementAt(idx);
                                        if (!item.isFrozen()) {
                                            item.activate();
                                        }
                                    } catch (Throwable ignore) {
                                        // ignore
                                    }
                                }
                            } else if (gem instanceof Gem) {
                                switch (((Gem) gem).getType()) {
                                    // Type 0 takes the column's top piece as a sample and flashes
                                    // every match on the board. Rings match when getColumn and
                                    // getRow agree, and each matched ring scores; gems match when
                                    // they have the same type. Nothing happens on an empty column.
                                    case 0: {
                                        if (columns[colIndex].size() != 0) {
                                            Sprite lastItem = (Sprite) columns[colIndex].lastElement();
                                            int targetColumn = 0;
                                            int targetRow = -1;
                                            boolean ringPiece = false;
                                            if (lastItem instanceof RingIndicator) {
                                                ringPiece = true;
                                                targetColumn = ((RingIndicator) lastItem).getColumn();
                                                targetRow = ((RingIndicator) lastItem).getRow();
                                            } else if (lastItem instanceof Gem) {
                                                targetColumn = ((Gem) lastItem).getType();
                                            }

                                            boolean flash = false;
                                            for (int i = 0; i < columns.length; i++) {
                                                for (int j = 0; j < columns[i].size(); j++) {
                                                    Sprite currentItem = (Sprite) columns[i].elementAt(j);
                                                    if (ringPiece) {
                                                        if ((currentItem instanceof RingIndicator) &&
                                                                ((RingIndicator) currentItem).getColumn() == targetColumn &&
                                                                ((RingIndicator) currentItem).getRow() == targetRow) {
                                                            currentItem.setState(3);
                                                            flash = true;
                                                            addPoints();
                                                        }
                                                    } else if (currentItem instanceof Gem && ((Gem) currentItem).getType() == targetColumn) {
                                                        currentItem.setState(3);
                                                        flash = true;
                                                    }
                                                }
                                            }

                                            if (flash && Assets.isEffectsMode()) Assets.selectTrack(4);
                                        }
                                        break;
                                    }
                                    // Type 3 sets every unfrozen piece in the column to state 2
                                    // and scores each ring; the sound plays only if the column had
                                    // pieces.
                                    case 3: {
                                        if (columns[colIndex].size() != 0 && Assets.isEffectsMode()) Assets.selectTrack(5);
                                        for (int i = 0; i < columns[colIndex].size(); i++) {
                                            Sprite rowPiece = (Sprite) columns[colIndex].elementAt(i);
                                            if (!rowPiece.isFrozen()) {
                                                rowPiece.setState(2);
                                                if (rowPiece instanceof RingIndicator) addPoints();
                                            }
                                        }
                                        break;
                                    }
                                    // Type 4 starts a rocket at the column's centre, half a cell
                                    // above its top piece: a stack of 3 with 20-pixel cells on a
                                    // 208-pixel canvas gives y = 208 - 4 - 60 - 10 = 134.
                                    case 4: {
                                        drawX = boardX + colIndex * cellWidth + cellWidth / 2;
                                        drawY = (canvas.getHeight() - margin - columns[colIndex].size() * cellHeight - cellHeight / 2);
                                        rockets.addElement(new Rocket(canvas, drawX, drawY));
                                        break;
                                    }
                                    // Type 5 bursts the 3 by 3 block around the column's top
                                    // piece.
                                    case 5: {
                                        burstAround(colIndex, topIndex);
                                        break;
                                    }
                                }
                            }
                        } else if (lifting) {
                            // A finished lift either consumes a bonus gem or readies the lifted
                            // piece. Type-1 gems add bonus time and type-6 gems add a move, and
                            // both leave the holder at once.
                            boolean isBonus = false;               
                            //  keep free of handling special gems;
                            if (gem instanceof Gem) {                        
                                //  handle special gems;
                                if (((Gem) gem).getType() == 1) {
                                    if (Assets.isEffectsMode()) Assets.selectTrack(8);
                                } else {
                                    if (Assets.isEffectsMode()) Assets.selectTrack(6);
                                }

                                switch (((Gem) gem).getType()) {
                                    case 1: {
                                        isBonus = true;
                                        // A negative bonus time is reset before adding, so each
                                        // type-1 gem always adds 10000 on top of at least 0.
                                        if (bonusTime < 0) bonusTime = 0;
                                        bonusTime += 10000;
                                        break;
                                    }
                                    case 6: {
                                        isBonus = true;
                                        moves++;
                                        break;
                                    }
                                }

                                if (isBonus) {
                                    if (hasHeld) {
                                        holder.setHeld(null);
                                    } else {
                                        holder.setCurrent(null);
                                    }
                                }
                            }

                            // Any other lifted piece stays in the holder with the preview shown,
                            // and it is activated.
                            if (!isBonus) {
                                holder.setPreview(true);
                                gem.activate();
                            }
                        }
                        
                        // Clearing animStart and both flags ends the swap. Overflow is checked
                        // only after a drop, because a lift only makes a stack shorter.
                        animStart = 0;
                        lifting = false;
                        if (dropping) {
                            checkOverflow();
                        }
                        dropping = false;
                        holder.setLifted(false);
                    }

                    // Crates collide with the holder's box shrunk on every edge by a fifth of its
                    // smaller side, e.g. an inset of 6 for a 30 by 40 holder. A hit drops both
                    // carried pieces, puts the holder into state 3 and starts the column shift.
                    int hitInset = Math.min(holder.frameWidth(), holder.frameHeight()) / 5;
                    for (int i = 0; i < enemies.size(); i++) {
                        Crate enemy = (Crate) enemies.elementAt(i);
                        int enemyY = enemy.getY();

                        // Crates that are wholly above the top of the screen are discarded.
                        if ((enemy.getY() + Crate.getHeight()) < 0) {
                            enemies.removeElementAt(i);
                        } else if ((enemyY <= topY + holder.frameHeight() - hitInset)
                                && ((enemyY + Crate.getHeight()) >= topY + hitInset)) {
                            drawX = enemy.getX();
                            if ((drawX + Crate.getWidth()) >= cursorX + hitInset 
                                && drawX <= cursorX + holder.frameWidth() - hitInset) {
                                
                                enemies.removeElementAt(i);
                                
                                if (Assets.isEffectsMode()) Assets.selectTrack(3);
                                else Assets.selectTrack(-1);

                                holder.setState(3);
                                holder.setCurrent(null);
                                holder.setHeld(null);
                                shiftColumnsAsync();
                            }
                        }
                    }

                    // Rockets are walked from the end, so removing a finished one does not shift
                    // the indexes still to be visited.
                    for (int i = rockets.size() - 1; i >= 0; i--) { 
                        if (updateRocket((Rocket) rockets.elementAt(i))) {
                            rockets.removeElementAt(i);
                        }
                    }

                    // Label expiry runs only on every fifth frame; a label more than 800 ms old is
                    // set back to null.
                    if ((frameCounter++) % 5 <= 0) {
                        for (int i = 0; i < columnTimes.length; i++) {
                            for (int idx = 0; idx < columnTimes[i].size(); idx++) {
                                Object timeRef = columnTimes[i].elementAt(idx);
                                if (timeRef instanceof Long) {
                                    long tVal = ((Long) timeRef).longValue();
                                    if (tVal + 800 < now) {
                                        columnTimes[i].setElementAt((Long) null, idx);
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }

            // Columns are drawn left to right. Each column starts at the y of its top piece and
            // walks from the last element down to element 0, which lands just above the bottom
            // margin.
            int currentX = boardX;
            boolean removed = false;

            for (int i = 0; i < columns.length; i++) {
                int currentY = canvas.getHeight() - margin - columns[i].size() * cellHeight;
                //  paint all gems from last one in a column to the first;
                for (int j = columns[i].size() - 1; j >= 0; j--) { 
                    
                    Sprite element = (Sprite) columns[i].elementAt(j);
                    
                    // Finished pieces are removed inside the draw loop, which is why the loop runs
                    // from the top index down. A removed ring stamps its row's label slot with
                    // this frame's time.
                    if (element.isFinished()) {
                        //  delete this element from vector;
                        columns[i].removeElementAt(j);        
                        if (element instanceof RingIndicator) {
                            columnTimes[i].setElementAt(new Long(frameStart), j);
                        }
                        removed = true;
                    } else {
                        element.draw(g, currentX, currentY);
                        if (element.isFrozen()) {
                            RingIndicator.paintThin(g, currentX, currentY);
                        }
                    }
                    currentY += cellHeight;
                }
                currentX += cellWidth;
            }

            // Removing pieces can bring new triples together, so the board is checked again once
            // per frame in which anything was removed.
            if (removed) {
                markMatches();
            }

            int labelX = boardX;

            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight()); 
        
            // Labels are drawn for each column from the bottom row upward, one slot per row, as a
            // 50 centred in the cell with the thin ring outline over it.
            for (int i = 0; i < columnTimes.length; i++) {           
                int labelY = canvas.getHeight() - margin - cellHeight;   
                for (int j = 0; j < columnTimes[i].size(); j++) {
                    Object marker = columnTimes[i].elementAt(j);
                    if (marker instanceof Long) {
                        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                        Assets.smallFont.drawAligned(g, "50", labelX + cellWidth / 2, labelY + cellHeight / 2, 3);
                        RingIndicator.paintThin(g, labelX, labelY);
                    }
                    labelY -= cellHeight;
                }
                labelX += cellWidth;
            }

            // With only a current piece, that piece is drawn at the animated bottomY. With a held
            // piece too, the current piece stays at baseY and the held one animates below it. Both
            // are centred under the holder.
            Sprite topGem = holder.getCurrent();                   
            if (topGem != null) {                   
                int pieceX = holderX + (holder.frameWidth() - cellWidth) / 2;
                Sprite bottomGem = holder.getHeld();                               
                if (bottomGem == null) {
                    topGem.draw(g, pieceX, bottomY);
                } else {
                    topGem.draw(g, pieceX, baseY);
                    bottomGem.draw(g, pieceX, bottomY);
                }
            }

            // A thrown piece rises from baseY in 400 ms; at 200 ms it has moved (baseY +
            // cellHeight) / 2 pixels, and after 400 ms it is dropped.
            if (flyingTile != null) {
                int flightTime = (int) (frameStart - flyStart);
                if (flightTime < 400) {
                    int flightOffset = flightTime * (baseY + cellHeight) / 400;
                    flyingTile.draw(g, flyX, baseY - flightOffset);
                } else {
                    flyingTile = null;
                }
            }

            holder.drawHands(g, holderX, topY);
            for (int i = 0; i < enemies.size(); i++) {              
                Crate crate = (Crate) enemies.elementAt(i);
                crate.draw(g);
            }

            for (int i = 0; i < rockets.size(); i++) {                
                ((Rocket) rockets.elementAt(i)).paint(g);
            }
        } else if (gameOver) {
           
            // Next-level prompt: two text lines straddle the centre, and a third blinks, shown
            // during the first 500 ms of each second.
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            Assets.menuFont.drawTextById(g, 20, canvas.getWidth() / 2, canvas.getHeight() / 2 - 1, 33);
            Assets.menuFont.drawTextById(g, 21, canvas.getWidth() / 2, canvas.getHeight() / 2 + 1, 17);

            if ((frameStart % 1000) < 500) {
                Assets.smallFont.drawTextById(g, 17, canvas.getWidth() / 2, canvas.getHeight() / 2 + 2 + Assets.menuFont.getLineHeight(), 17);
            }
        } else {
            // Shown when running is false and gameOver is not set: a title, the level and the
            // score, a blinking line, and two labels in the bottom corners.
            int fontStartY = (canvas.getHeight() - 4 * fontHeight) / 2;
            Assets.menuFont.drawTextById(g, 22, canvas.getWidth() / 2, fontStartY, 3);
            
            fontStartY += Assets.menuFont.getLineHeight();
            Assets.smallFont.drawAligned(g, Assets.getString(23) + " " + session.getLevel(), canvas.getWidth() / 2, fontStartY, 3);
            
            fontStartY += fontHeight;
            Assets.smallFont.drawAligned(g, Assets.getString(24) + " " + points, canvas.getWidth() / 2, fontStartY, 3);
            
            if ((frameStart % 1000) < 500) {
                Assets.menuFont.drawTextById(g, 35, canvas.getWidth() / 2, canvas.getHeight() / 2 + 2 + Assets.menuFont.getLineHeight(), 17);
            }

            Assets.smallFont.drawTextBottom(g, 7, Assets.smallFont.getLineHeight(), canvas.getHeight() - 1, 36);
            Assets.smallFont.drawTextBottomRight(g, 8, canvas.getWidth() - Assets.smallFont.getLineHeight(), canvas.getHeight() - 1, 40);
        }

        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        drawBorder(g);
        // The top score leaves out 50 points for each hit still counted in comboCount.
        int scoreVal = points - comboCount * 50;
        String valString = scoreVal + "";
        Assets.scoreFont.drawAligned(g, valString, 61, 3, Graphics.TOP | Graphics.RIGHT);
        
        // Once 20 seconds or less remain, the clock is hidden for the last 250 ms of each second,
        // unless the game is paused or bonus time is left; 19500 ms shows as 19.
        if (paused || timeLeft > 20000 || bonusTime > 0 || canvas.getFrameStart() % 1000 < 750) {
            valString = ((timeLeft) / 1000) + "";
            Assets.scoreFont.drawAligned(g, valString, 172, 3, Graphics.TOP | Graphics.RIGHT);
        }
        
        valString = (level + 1) + "";

        Assets.scoreFont.drawAligned(g, valString, canvas.getWidth() / 2, 3, Graphics.HCENTER | Graphics.TOP);
        //  paint the pause menu;
        if (paused) {
            // The pause screen clears what was drawn so far and shows, in this priority, the
            // scrolling text, the quit confirmation or the menu.
            canvas.clearScreen(g);
            if (showingScores) {
                drawScores(g);
            } else if (confirmingQuit) {
                drawMenuFrame(g);
            } else {                      
                // Menu lines are spaced fontHeight apart and centred vertically. The selected line
                // gets the slide bar behind it and the filled font; the others use the outline
                // font.
                int menuY = (canvas.getHeight() - (menuItems.length - 1) * fontHeight) / 2;

                for (int i = 0; i < menuItems.length; i++) {
                    if (i == menuIndex) g.drawImage(Assets.slideBar, canvas.getWidth() / 2, menuY - fontHeight / 2, 17);

                    TextRenderer target = (i == menuIndex) ? Assets.menuFont : Assets.menuFontOutline;
                    target.drawTextById(g, menuItems[i], canvas.getWidth() / 2, menuY, 3);
                    menuY += fontHeight;
                }
            }
        }
    }

    /**
     * Draws the pause-menu text box: a title, the wrapped lines offset by scrollOffset and clipped
     * to the band between scrollTop and scrollBottom, and a scrollbar on the right.
     */
    private void drawScores(Graphics g) {
        Assets.menuFont.drawTextById(g, 0, canvas.getWidth() / 2, scrollPad, 17);
        // Each paint moves the offset half of the remaining distance, e.g. from 0 toward 40 it
        // goes 20, 30, 35.
        if (scrollOffset != scrollTarget) {
            scrollOffset = scrollOffset + ((scrollTarget - scrollOffset) >> 1);
        }

        int lineY = scrollTop - scrollOffset;

        g.setClip(0, scrollTop, canvas.getWidth(), scrollBottom - scrollTop);

        // Only lines that overlap the band are drawn, and the loop stops once a line starts more
        // than a full line below the band.
        for (int i = 0; lineY < (scrollBottom + lineHeight) && i < scoreLines.length; i++) {
            if ((lineY + lineHeight) >= scrollTop) {
                Assets.smallFont.drawText(g, scoreLines[i], scrollPad, lineY);
            }
            lineY += lineHeight;
        }

        int trackWidth = Math.max(3, scrollPad / 2);
        int trackHeight = scrollBottom - scrollTop;
        // Thumb height is the visible share of the track: a 200-pixel band over 400 pixels of text
        // gives 200 * 200 / 400 = 100.
        int thumbHeight = trackHeight * trackHeight / (lineHeight * scoreLines.length);
        int trackX = canvas.getWidth() - ((3 * scrollPad) / 2);
        int trackY = scrollTop;

        g.setColor(0xffffff); 
        g.fillRect(trackX, trackY, trackWidth, trackHeight);

        g.setColor(0x99CCFF);
        g.fillRect(trackX + 1, trackY + 1, trackWidth - 2, trackHeight - 2);

        int thumbX = trackX;
        // The thumb position is a whole percentage of scrollMax: offset 50 of 200 gives 25 percent
        // of the 100 free pixels, which is 25 pixels down.
        int thumbY = trackY + (scrollMax > 0 ? ((100 * scrollOffset) / scrollMax) * (trackHeight - thumbHeight) / 100 : 0);

        g.setColor(0x3366FF);
        g.fillRect(thumbX + 1, thumbY + 1, trackWidth - 2, Math.min(thumbHeight - 2, trackHeight - 2));
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        Assets.smallFont.drawTextBottomRight(g, 4, canvas.getWidth() - 1, canvas.getHeight() - 1, 40);
    }

    /**
     * Stores the score and moves, then moves on to name entry if the score beats SaveData's last
     * entry, and to the score screen otherwise; setBusy brackets the scene change.
     */
    private void endGame() {
        canvas.setBusy(true);
        logo = null;
        saveProgress();
        SaveData data = SaveData.getInstance();
        
        Scene next;
        if (session.getScore() > data.getScore(data.size() - 1)) {
            next = new NameEntryScreen(canvas, session.getScore());
        } else {
            next = new ScoreScreen(canvas);
            Assets.selectTrack(1);
        }

        borderImage = null;
        canvas.setScene(next);
        canvas.setBusy(false);
    }

    /**
     * Saves progress, then either ends the game after the last level or builds a new BoardScreen
     * on the same session, whose load reads back the stored score and moves. levelParams has 30
     * rows, so level 30 is the first value past its end.
     */
    private void startLevel(int newLevel) {
        level = newLevel;
        session.setLevel(level);

        saveProgress();

        if (session.getLevel() == 30) {
            endGame();
            return;
        }

        canvas.setBusy(true);
        BoardScreen next = new BoardScreen(canvas, session);
        canvas.setScene(next);
        canvas.setBusy(false);
    }

    /**
     * Copies the running score and moves into the session, where load reads them back on the next
     * screen.
     */
    private void saveProgress() {
        session.setScore(points);
        session.setMoves(moves);
    }
    
	private boolean updateRocket(Rocket rocket) {
        // Returns true only when the rocket is done. While falling, a rocket launches once it
        // reaches half a cell above the bottom margin, and it strikes element 0 of the column
        // under it: an unfrozen piece gets state 1 and scores if it is a ring.
        if (!rocket.isLaunched()) {                        
            //  check if the rocket launches;
            if (rocket.getY() >= (canvas.getHeight() - margin - cellHeight / 2)) {
                rocket.launch();
                int colIndex = columnAt(rocket.getX());
                if (columns[colIndex].size() != 0) {
                    try {
                        Sprite sprite = (Sprite) columns[colIndex].elementAt(0);
                        if (!sprite.isFrozen()) {
                            if (Assets.isEffectsMode()) Assets.selectTrack(7);
                            sprite.setState(1);
                            if (sprite instanceof RingIndicator) {
                                addPoints();
                            }
                        }
                    } catch (Throwable t) {
                        // ignore
                    }
                }
                rocket.addHit();
            }
        } else if (!rocket.isTurningLeft()) {
            if (rocket.getX() <= boardX + cellWidth / 2) {
                rocket.turnLeft();
            } else {
                int colIndex = columnAt(rocket.getBaseX());
                int hitIndex = columnAt(rocket.getX() - Rocket.getWidth() / 2);
                // A column is struck while colIndex - hitIndex + 1 exceeds getHits, comparing
                // columns crossed since the base column with hits recorded; addHit follows each
                // check that passes.
                if (colIndex - hitIndex + 1 > rocket.getHits()) {
                    if (columns[hitIndex].size() != 0) {
                        try {
                            Sprite sprite = (Sprite) columns[hitIndex].elementAt(0);
                            if (!sprite.isFrozen()) {
                                if (Assets.isEffectsMode()) Assets.selectTrack(7);
                                sprite.setState(1);
                                if (sprite instanceof RingIndicator) {
                                    addPoints();
                                }
                            }
                        } catch (Throwable t) {
                            // ignore
                        }
                    }
                    rocket.addHit();
                }
            }
        } else if (!rocket.isTurningRight()) {
            // Once the rocket is half its width past the right edge, turnRight is called and the
            // true result removes it.
            if (rocket.getX() >= (canvas.getWidth() + (Rocket.getWidth() / 2))) {
                rocket.turnRight();
                return true;
            }
            int hitIndex = columnAt(rocket.getX() + Rocket.getWidth() / 2);
            // Moving right, the column under the right edge is struck while hitIndex + 1 exceeds
            // getHits; hitIndex equal to columns.length is skipped.
            if (hitIndex < columns.length && hitIndex + 1 > rocket.getHits()) {
                if (columns[hitIndex].size() != 0) {
                    try {
                        Sprite sprite = (Sprite) columns[hitIndex].elementAt(0);
                        if (!sprite.isFrozen()) {
                            if (Assets.isEffectsMode()) Assets.selectTrack(7);
                            sprite.setState(1);
                            if (sprite instanceof RingIndicator) {
                                addPoints();
                            }
                        }
                    } catch (Throwable t) {
                        // ignore
                    }
                }
                rocket.addHit();
            }
        }
        return false;
    }

    /**
     * The column under the holder's centre: with firstColumnX 5, 20-pixel cells and a 30-pixel
     * holder, cursorX 25 tests x 40 and gives column 1.
     */
    private int cursorColumn() {
        return columnAt(cursorX + holder.frameWidth() / 2);
    }

    /**
     * Returns the index of the first column boundary at or past scrX, minus one. It gives -1 when
     * scrX is at or left of the first column's stop (firstColumnX, one cell further right with
     * wrap-around), and can return columns.length on the right.
     */
    private int columnAt(int scrX) {
        // Each step right adds one: with scx starting at 5 and 20-pixel cells, scrX 40 passes 5
        // and 25 and stops at 45, which returns 1, while scrX 5 returns -1.
        int scx = firstColumnX + (wrapAround ? cellWidth : 0);
        int colIndex = -1;            
        while (scrX > scx) {           
            scx += cellWidth;
            colIndex++;
        }
        return colIndex;
    }

    public final void handleKey(int keyCode, boolean fromRelease) {
        int action = canvas.getGameAction(keyCode);
        if (!paused) {
            // While running and not paused, game action -51 pauses.
            if (running && !fromRelease && action == -51) {
                pauseGame();
                return;
            }
            if (running) {
                if (!fromRelease) {
                    // FIRE always, and UP only for the liftsSecond character, take the
                    // lift-and-drop path below. For other characters, UP throws the current piece
                    // away if throws remain and no swap is animating.
                    if (action != Canvas.FIRE && (action != Canvas.UP || !liftsSecond)) {
                        //  throw the current piece away while throws are left;
                        if (action == Canvas.UP && holder.getCurrent() != null && throwsLeft > 0 && !lifting && !dropping) {
                            flyX = cursorX + (holder.frameWidth() - cellWidth) / 2;
                            flyingTile = holder.getCurrent();
                            flyStart = canvas.getPressTime();
                            holder.setCurrent(null);
                            throwsLeft--;
                            return;
                        }
                    } else if (!dragging && !holder.isFrozen() && !holder.isFinished() && !dropping && !lifting) {
                        int selectedColumn = cursorColumn();
                        boolean intoHeld = false;
                        // The first branch drops. It applies when a piece is carried and either a
                        // held piece exists or the press is not an UP lift into the held slot.
                        // intoHeld is evaluated, and can become true, only when a current piece is
                        // carried and none is held. That case, like an empty holder, falls through
                        // to the lift branch.
                        if (holder.getCurrent() != null && (holder.getHeld() != null || !(intoHeld = action == Canvas.UP && liftsSecond))) {
                            //  drop the carried piece onto the column;
                            if (action != Canvas.UP) {
                                // Only a non-UP press starts the drop; the preview is hidden and
                                // the holder is marked lifted while the drop runs.
                                holder.setPreview(false);
                                holder.setLifted(true);
                                dropping = true;
                                // The drop target is the slot above the stack: a stack of 3 with
                                // 20-pixel cells on a 208-pixel canvas gives 208 - 4 - 80 = 124.
                                animTargetY = canvas.getHeight() - margin - (columns[selectedColumn].size() + 1) * cellHeight;
                                beginSwapAnim(false);
                            }
                        } else if (columns[selectedColumn].size() > 0) {             
                            //  lift the top piece of the column;
                            Sprite droppedSprite = (Sprite) columns[selectedColumn].lastElement();

                            if (!droppedSprite.isFrozen()) {                                               
                                if (droppedSprite instanceof Gem) {            
                                    Gem gemSprite = (Gem) droppedSprite;
                                    // A lifted type-2 gem is rerolled until it has another type,
                                    // so type 2 never reaches the holder.
                                    while (gemSprite.getType() == 2) {
                                        gemSprite.setType(Gem.randomType());
                                    }
                                }

                                if (intoHeld) holder.setHeld(droppedSprite);
                                else holder.setCurrent(droppedSprite); 

                                // The piece leaves the column before the animation starts, so the
                                // target computed next is its old slot.
                                int lastIdx = columns[selectedColumn].size() - 1;
                                columns[selectedColumn].removeElementAt(lastIdx);

                                lifting = true;
                                holder.setLifted(true);

                                animTargetY = canvas.getHeight() - margin - (columns[selectedColumn].size() + 1) * cellHeight;
                                beginSwapAnim(intoHeld);
                            }
                            return;
                        }
                        return;
                    }
                }
            } else if (!fromRelease && intro) {                   
                //  if intro is over;
                if (gameOver) {                                 
                    // On the next-level prompt, presses within 1000 ms of gameOverStart are
                    // ignored; a later press starts the next level.
                    if (System.currentTimeMillis() - gameOverStart > 1000) {
                        startLevel(level + 1);
                        return;
                    }
                } else {
                    // On the other prompt, -50 restarts this level with moves and score set to 0,
                    // and -51 ends the game.
                    if (action == -50) {  
                        session.setMoves(0);
                        session.setScore(0);
                        moves = session.getMoves();
                        points = session.getScore();                
                        startLevel(level);                                    
                        //  restart from current level;  
                        return;
                    }
                    if (action == -51) {
                        endGame();
                        return;
                    }
                }
            }
        } else if (confirmingQuit) {
            if (!fromRelease) {
                // In the quit confirmation, -50 stops the level and switches to the score screen,
                // and -51 returns to the menu.
                if (action == -50) {
                    canvas.setBusy(true);
                    running = false;
                    Assets.selectTrack(-1);
                    borderImage = null;
                    MenuScreen.logo = null;
                    canvas.setScene(new ScoreScreen(canvas));
                    Assets.selectTrack(1);
                    canvas.setBusy(false);
                    return;
                }
                if (action == -51) {
                    confirmingQuit = false;
                    return;
                }
            }
        } else if (showingScores) {
            // Scrolling speeds up with canvas.getElapsed(): 3 lines per step, then after 800 ms
            // one more line per 100 ms, up to 12; 1300 ms gives 8 lines.
            if ((action == Canvas.UP || action == Canvas.DOWN) && scrollMax > 0) {
                int delta = 3;
                int passed = canvas.getElapsed();
                if (passed > 800) {
                    delta = Math.min(12, 3 + (passed - 800) / 100);
                }
                scrollTarget = Math.max(0, Math.min(scrollMax, scrollOffset + delta * lineHeight * ((action == Canvas.DOWN) ? 1 : -1)));
            }
            if (!fromRelease && (action == -51)) {
                showingScores = false;
                return;
            }
        } else {
            if (action == Canvas.UP || action == Canvas.DOWN) {
                // Adding menuItems.length before the modulo keeps the index non-negative, so UP
                // from item 0 wraps to (0 - 1 + 4) % 4 = 3.
                menuIndex = (menuIndex + ((action == Canvas.DOWN) ? 1 : -1) + menuItems.length) % menuItems.length;
                return;
            }
            if (action == Canvas.FIRE) {
                if (menuIndex == 0) {
                    paused = false;
                    if (Assets.isMusicMode()) {
                        Assets.selectTrack(1);
                    }
                    // Resuming moves animStart and dragStartTime forward by the time spent paused,
                    // so swaps and drags continue from where they stopped; rockets and crates
                    // receive the same length through advanceTime.
                    int pauseDuration = (int) (System.currentTimeMillis() - pauseStart);

                    animStart += pauseDuration;
                    dragStartTime += pauseDuration;

                    for (int i = 0; i < rockets.size(); i++) {
                        ((Rocket) rockets.elementAt(i)).advanceTime(pauseDuration);
                    }

                    for (int i = 0; i < enemies.size(); i++) {
                        ((Crate) enemies.elementAt(i)).advanceTime(pauseDuration);
                    }
                    return;
                }
                if (menuIndex == 1) {
                    // The text is wrapped to the width left after a side margin and the scrollbar.
                    // scrollMax is how far the wrapped text overflows the band, and 0 when it
                    // fits.
                    scrollPad = canvas.getWidth() / 20;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    scoreLines = Assets.smallFont.wrapText(Assets.getString(1), 
                    canvas.getWidth() - 3 * scrollPad, " \t", '|');
                    lineHeight = Assets.smallFont.getLineHeight();
                    lineHeight = 5 * lineHeight / 4;
                    scrollTop = scrollPad + 2 * Assets.menuFont.getLineHeight();
                    scrollBottom = canvas.getHeight() - Math.max(scrollPad, Assets.smallFont.getLineHeight() + 4);
                    int scrollLength = scrollBottom - scrollTop;
                    scrollMax = Math.max(0, lineHeight * scoreLines.length - scrollLength);
                    showingScores = true;
                    return;
                }
                if (menuIndex == 2) {
                    // The sound mode cycles 0, 1, 2 and back to 0; the menu label follows it, the
                    // setting is saved, and the track is chosen from the new mode.
                    Assets.setSoundMode((Assets.getSoundMode() + 1) % 3);
                    menuItems[2] = 32 + Assets.getSoundMode();
                    SaveData.getInstance().save();
                    Assets.selectTrack(Assets.isEffectsMode() ? 2 : Assets.isMusicMode() ? 1 : -1);
                    return;
                }
                confirmingQuit = true;
            }
        }
    }
    
	/**
	 * Starts a swap at this frame and sizes its duration to the travel: the distance from the rest
	 * position (one cell lower for the held slot) to animTargetY, times speed ms per cell. Target
	 * 153, base 53, 20-pixel cells and speed 40 give 100 * 40 / 20 = 200 ms.
	 */
	private void beginSwapAnim(boolean hand) {
        animStart = canvas.getFrameStart();
        int baseOffset = baseY;
        if (hand) baseOffset += cellHeight;
        animDuration = (animTargetY - baseOffset) * speed / cellHeight;
    }
    
    /**
     * Flags every ring that is part of three equal neighbours in a line: vertical within a column,
     * horizontal at one index across three adjacent columns, and both diagonals. Rings are equal
     * when getColumn and getRow agree. A triple that touches a non-ring or runs past a stack top
     * throws and is skipped. Each flagged ring is collected once.
     */
    private void markMatches() {
        Vector matchesVec = new Vector();
        tileCount = 0;
        for (int i = 0; i < columns.length; i++) {
            for (int j = 0; j < columns[i].size(); j++) {
                tileCount += 1;
            }
        }

        RingIndicator[] triplet;
        
        for (int i = 0; i < columns.length; i++) {
            // Stopping at size - 2 leaves only full vertical triples; a column of 5 checks windows
            // starting at 0, 1 and 2.
            for (int j = 0; j < columns[i].size() - 2; j++) {
                try {
                    triplet = new RingIndicator[] { (RingIndicator) columns[i].elementAt(j), 
                                                    (RingIndicator) columns[i].elementAt(j + 1), 
                                                    (RingIndicator) columns[i].elementAt(j + 2) };
                    if (triplet[0].getColumn() == triplet[1].getColumn() && 
                        triplet[1].getColumn() == triplet[2].getColumn()) {
                        if (triplet[0].getRow() == triplet[1].getRow() &&
                                   triplet[1].getRow() == triplet[2].getRow()) {
                            for (int k = 0; k < triplet.length; k++) {
                                if (!matchesVec.contains(triplet[k])) {
                                    matchesVec.addElement(triplet[k]);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    // ignore;
                }
            }
        }

        for (int i = 0; i < columns.length - 2; i++) {
            // Horizontal triples use the shortest of the three columns, so every index exists in
            // all three.
            int minIdx = Math.min(columns[i].size(), Math.min(columns[i + 1].size(), columns[i + 2].size()));

            for (int j = 0; j < minIdx; j++) {
                try {
                    triplet = new RingIndicator[] {
                        (RingIndicator) columns[i].elementAt(j), 
                        (RingIndicator) columns[i + 1].elementAt(j), 
                        (RingIndicator) columns[i + 2].elementAt(j) 
                    };
            
                    if (triplet[0].getColumn() == triplet[1].getColumn() &&
                       triplet[1].getColumn() == triplet[2].getColumn()) {
                        if (triplet[0].getRow() == triplet[1].getRow() && 
                                   triplet[1].getRow() == triplet[2].getRow()) {
                           for (int k = 0; k < triplet.length; k++) {
                               if (!matchesVec.contains(triplet[k])) {
                                   matchesVec.addElement(triplet[k]);
                               }
                           }
                        }
                    }
                } catch (Throwable e) {
                    // ignore;
                }
            }
        }

        // Diagonals run i at j, i+1 at j+1 and i+2 at j+2, and mirrored from i+2 at j to i at j+2.
        // Looping to the tallest column lets indices pass shorter stacks, where the lookups throw
        // and are skipped.
        for (int i = 0; i < columns.length - 2; i++) {
            int idx = Math.max(columns[i].size(), Math.max(columns[i + 1].size(), columns[i + 2].size()));
            for (int j = 0; j < idx; j++) {
                try {
                    // The middle ring is read first; if it is missing or not a ring, the outer
                    // catch skips both diagonals for this j.
                    int targetCol = ((RingIndicator) columns[i + 1].elementAt(j + 1)).getColumn();
                    int targetRow = ((RingIndicator) columns[i + 1].elementAt(j + 1)).getRow();
                    try {
                        triplet = new RingIndicator[] {
                            (RingIndicator) columns[i].elementAt(j),
                            (RingIndicator) columns[i + 1].elementAt(j + 1), 
                            (RingIndicator) columns[i + 2].elementAt(j + 2) 
                        };
                        if (triplet[0].getColumn() == targetCol &&
                            targetCol == triplet[2].getColumn() &&
                            triplet[0].getRow() == targetRow &&
                            targetRow == triplet[2].getRow()) {
                      
                            for (int k = 0; k < triplet.length; k++) {
                                if (!matchesVec.contains(triplet[k])) {
                                    matchesVec.addElement(triplet[k]);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // ignore;
                    }
                    try {
                        triplet = new RingIndicator[] { 
                            (RingIndicator) columns[i + 2].elementAt(j),
                            (RingIndicator) columns[i + 1].elementAt(j + 1),
                            (RingIndicator) columns[i].elementAt(j + 2)
                        };
                        if (triplet[0].getColumn() == targetCol &&
                            targetCol == triplet[2].getColumn() &&
                            triplet[0].getRow() == targetRow &&
                            targetRow == triplet[2].getRow()) {
                            for (int k = 0; k < triplet.length; k++) {
                                if (!matchesVec.contains(triplet[k])) {
                                    matchesVec.addElement(triplet[k]);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // ignore;
                    }
                } catch (Throwable e) {
                    // ignore;
                }
            }
        }

        if (matchesVec.size() != 0 && Assets.isEffectsMode()) Assets.selectTrack(2);

        // Frozen rings can complete a triple but are neither restated nor scored; unfrozen ones
        // get state 0 and add points.
        for (int i = 0; i < matchesVec.size(); i++) {
            RingIndicator match = (RingIndicator) matchesVec.elementAt(i);
            if (!match.isFrozen()) {
                match.setState(0);
                addPoints();
            }
        }
    }

    /**
     * Puts every unfrozen ring on the board into state 0, skipping other pieces through the caught
     * cast, then starts the StartupThread built for this board.
     */
    private void shiftColumnsAsync() {
        Thread task = new StartupThread(this);
        for (int i = 0; i < columns.length; i++) {
            for (int j = 0; j < columns[i].size(); j++) {
                try {
                    RingIndicator piece = (RingIndicator) columns[i].elementAt(j);
                    if (!piece.isFrozen()) {
                        piece.setState(0);
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        task.start();
    }

    //  check if there is more than max rows;
    private void checkOverflow() {
        // Finds the tallest stack and starts the column shift only when it exceeds maxRows, e.g. a
        // stack of 8 with maxRows 7.
        int overflow = 0;
        for (int i = 0; i < columns.length; i++) {
            overflow = Math.max(overflow, columns[i].size());
        }
        if (overflow > maxRows) {
            shiftColumnsAsync();
        }
    }
    
    /**
     * Adds one row: each column gets a piece from Sprite.createRandom with the level's first two
     * parameters, inserted at index 0 so the stack rises by one. Each ring draw is compared with
     * the draw before it, across columns and retries, and streakCount counts consecutive equal
     * draws.
     */
    private void fillBoard() {
        int lastAssignedRow = -1;
        int prevRow = -1;
        int streakCount, streak;
        RingIndicator ringPiece;
        Sprite newSprite = null;

        //  one new piece per column, avoiding three equal pieces in a row;
        streakCount = 0; 
        for (int i = 0; i < columns.length; i++) {
            for (streak = 0; streak < 10; streak++) {
                newSprite = Sprite.createRandom(canvas, levelParams[level][0], levelParams[level][1]);
                try {
                    ringPiece = (RingIndicator) newSprite;

                    if (ringPiece.getColumn() == prevRow && ringPiece.getRow() == lastAssignedRow) {
                        streakCount++;
                    } else {
                        streakCount = 0;
                    }

                    prevRow = ringPiece.getColumn();
                    lastAssignedRow = ringPiece.getRow();
                    
                    // A draw is kept once streakCount is below 2; after 10 draws the last one is
                    // kept regardless.
                    if (streakCount < 2) break;
                } catch (Throwable e) {
                    // A non-ring draw fails the cast, is kept, and resets the comparison.
                    lastAssignedRow = -1;
                    prevRow = -1;
                    streakCount = 0;
                    break;
                }
            }
            //  insert the new piece at the bottom of the column;
            columns[i].insertElementAt(newSprite, 0);
        }

        // The raised stacks may exceed maxRows and the new row may complete triples, so both
        // checks run after insertion.
        checkOverflow();
        markMatches();
    }
    
    /**
     * Unless already paused, opens the menu at its first item, records when the pause began so
     * resume can shift the timers, selects track -1, and pauses every rocket and crate.
     */
    private void pauseGame() {
        if (paused) return;

        paused = true;
        confirmingQuit = false;
        showingScores = false;

        Assets.selectTrack(-1);

        if (paused) {
            pauseStart = System.currentTimeMillis();
            menuIndex = 0;
        }

        for (int i = 0; i < rockets.size(); i++) {
            ((Rocket) rockets.elementAt(i)).pauseMotion();
        }

        for (int i = 0; i < enemies.size(); i++) {
            ((Crate) enemies.elementAt(i)).pause();
        }
    }

    public final void onPause() {
    }

    /**
     * Returning to the foreground opens the pause menu instead of resuming play; a second pause is
     * ignored.
     */
    public final void onResume() {
        pauseGame();
    }

    /**
     * The static accessors below let other classes read and change this board's private state.
     * Each takes the board explicitly and returns the value the field ends up holding.
     */
    static int setEnemyTimer(BoardScreen board, int value) {
        board.enemyTimer = value;
        return value;
    }

    //  random delay in milliseconds between the level's bounds
    static int randomDelay(BoardScreen board) {
        // Picks a delay in [lower, upper) milliseconds from the level's bounds at indexes 3 and 4,
        // given in seconds; level 0's 10 and 20 give 10000 plus a remainder below 10000.
        return 1000 * levelParams[board.level][3]
                + Math.abs(GameMidlet.random.nextInt()) % (1000 * levelParams[board.level][4] - 1000 * levelParams[board.level][3]);
    }

    static int setRowTimer(BoardScreen board, int value) {
        board.rowTimer = value;
        return value;
    }

    //  delay in milliseconds before the next row, shorter on an empty board or a short screen
    static int rowDelay(BoardScreen board) {
        // Starts from the level's index-5 seconds, halves the delay while no column holds more
        // than one piece, and stretches it on boards with fewer than 8 rows. Level 0 gives 13000
        // ms; on a near-empty board that is 6500, and with maxRows 6 it becomes 6500 * 8 / 6 =
        // 8666.
        int delay = 1000 * levelParams[board.level][5];
        int highest = 0;
        for (int i = 0; i < board.columns.length; i++) {
            highest = Math.max(highest, board.columns[i].size());
        }
        if (highest <= 1) {
            delay /= 2;
        }
        if (board.maxRows < 8) {
            delay = delay * 8 / board.maxRows;
        }
        return delay;
    }

    static boolean setTickRestart(BoardScreen board, boolean value) {
        board.tickRestart = value;
        return value;
    }

    static long setLastEventTime(BoardScreen board, long value) {
        board.lastEventTime = value;
        return value;
    }

    static void checkMatches(BoardScreen board) {
        board.markMatches();
    }

    static boolean isRunning(BoardScreen board) {
        return board.running;
    }

    static int getTimeLeft(BoardScreen board) {
        return board.timeLeft;
    }

    static boolean isTickRestart(BoardScreen board) {
        return board.tickRestart;
    }

    static SceneCanvas getCanvas(BoardScreen board) {
        return board.canvas;
    }

    static SceneCanvas getDisplay(BoardScreen board) {
        return board.canvas;
    }

    static long getLastEventTime(BoardScreen board) {
        return board.lastEventTime;
    }

    static boolean isPaused(BoardScreen board) {
        return board.paused;
    }

    static boolean isLifting(BoardScreen board) {
        return board.lifting;
    }

    static boolean isDropping(BoardScreen board) {
        return board.dropping;
    }

    static int getBonusTime(BoardScreen board) {
        return board.bonusTime;
    }

    static int decreaseEnemyTimer(BoardScreen board, int amount) {
        return board.enemyTimer -= amount;
    }

    static int decreaseRowTimer(BoardScreen board, int amount) {
        return board.rowTimer -= amount;
    }

    static int getTileCount(BoardScreen board) {
        return board.tileCount;
    }

    static Vector[] getColumns(BoardScreen board) {
        return board.columns;
    }

    static int setTimeLeft(BoardScreen board, int value) {
        board.timeLeft = value;
        return value;
    }

    static int getEnemyTimer(BoardScreen board) {
        return board.enemyTimer;
    }

    static int getFirstColumnX(BoardScreen board) {
        return board.firstColumnX;
    }

    static int getLastColumnX(BoardScreen board) {
        return board.lastColumnX;
    }

    static CharacterChoice getHolder(BoardScreen board) {
        return board.holder;
    }

    static SceneCanvas getSceneCanvas(BoardScreen board) {
        return board.canvas;
    }

    static SceneCanvas getScreenCanvas(BoardScreen board) {
        return board.canvas;
    }

    static int[][] getLevelParams() {
        return levelParams;
    }

    static int getLevel(BoardScreen board) {
        return board.level;
    }

    static Vector getEnemies(BoardScreen board) {
        return board.enemies;
    }

    static int getRowTimer(BoardScreen board) {
        return board.rowTimer;
    }

    static int increaseRowTimer(BoardScreen board, int amount) {
        return board.rowTimer += amount;
    }

    static void insertRow(BoardScreen board) {
        board.fillBoard();
    }

    static int decreaseBonusTime(BoardScreen board, int amount) {
        return board.bonusTime -= amount;
    }

    static int getComboCount(BoardScreen board) {
        return board.comboCount;
    }

    static int setComboBonus(BoardScreen board, int value) {
        board.comboBonus = value;
        return value;
    }

    static int getComboBonus(BoardScreen board) {
        return board.comboBonus;
    }

    /**
     * Lowering the count raises the displayed score by 50, since the display subtracts 50 per
     * counted hit.
     */
    static int decrementComboCount(BoardScreen board) {
        return --board.comboCount;
    }

    /**
     * Ignores its argument and always clears the count, returning 0.
     */
    static int resetComboCount(BoardScreen board, int value) {
        board.comboCount = 0;
        return 0;
    }

    /**
     * Ignores its argument and always clears the bonus time, returning 0.
     */
    static int resetBonusTime(BoardScreen board, int value) {
        board.bonusTime = 0;
        return 0;
    }

    /**
     * Ignores its argument and always sets gameOver, returning true.
     */
    static boolean setGameOver(BoardScreen board, boolean value) {
        board.gameOver = true;
        return true;
    }

    static long setGameOverStart(BoardScreen board, long value) {
        board.gameOverStart = value;
        return value;
    }

    static void storeProgress(BoardScreen board) {
        board.saveProgress();
    }

    static Vector getRockets(BoardScreen board) {
        return board.rockets;
    }

    /**
     * Ignores its argument and always clears introStart, so the next countdown is stamped afresh.
     */
    static long resetIntroStart(BoardScreen board, long value) {
        board.introStart = 0L;
        return 0L;
    }

    /**
     * Ignores its argument and always stops the level, returning false.
     */
    static boolean stopRunning(BoardScreen board, boolean value) {
        board.running = false;
        return false;
    }

    static void triggerBurst(BoardScreen board, int col, int row) {
        board.burstAround(col, row);
    }

    static int decrementMoves(BoardScreen board) {
        // Returns the move count from before the decrement.
        return board.moves--;
    }

    static void restartBoard(BoardScreen board) {
        board.resetBoard();
    }

    static int getMoves(BoardScreen board) {
        return board.moves;
    }
}
