/*
 * Runs the timed logic of a BoardScreen on its own thread and reaches the board's state only
 * through BoardScreen's static accessors. About every 200 ms it measures the time since a
 * reference taken from the canvas frame start. It then either counts down bonus time, or counts
 * down the enemy timer, row timer and time left, spawning a Crate or inserting a row when their
 * timers expire, while combo bonus decays alongside. The loop ends when the board stops running or
 * time runs out, and a timeout flags game over and stores progress.
 */
package app.game;

final class UpdateThread extends Thread {

    private final BoardScreen owner;

    UpdateThread(BoardScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // Timers are reset and matches checked once before the first tick.
        BoardScreen.setEnemyTimer(owner, BoardScreen.randomDelay(owner));
        BoardScreen.setRowTimer(owner, BoardScreen.rowDelay(owner));
        BoardScreen.setTickRestart(owner, true);
        BoardScreen.setLastEventTime(owner, 0L);
        BoardScreen.checkMatches(owner);
        while (BoardScreen.isRunning(owner) && BoardScreen.getTimeLeft(owner) > 0) {
            // When tickRestart is set, the reference moves to the current frame start, so the next
            // delta covers only the coming sleep.
            if (BoardScreen.isTickRestart(owner)) {
                BoardScreen.setLastEventTime(owner, BoardScreen.getCanvas(owner).getFrameStart());
            }
            try {
                Thread.sleep(200L); // run ticks with this interval
            } catch (InterruptedException e) {
            }
            // delta is in milliseconds and is 0 when no new frame has started during the sleep.
            long now = BoardScreen.getDisplay(owner).getFrameStart();
            int delta = (int) (now - BoardScreen.getLastEventTime(owner));
            // A paused board spends no time and takes a fresh reference on the next tick.
            if (BoardScreen.isPaused(owner)) {
                BoardScreen.setTickRestart(owner, true);
            } else if (BoardScreen.setTickRestart(owner, delta > 0)) {
                if (BoardScreen.getBonusTime(owner) <= 0) {
                    BoardScreen.decreaseEnemyTimer(owner, delta);
                    // The row timer runs at double speed while the board holds fewer pieces than
                    // columns.
                    BoardScreen.decreaseRowTimer(owner, delta * (BoardScreen.getTileCount(owner) < BoardScreen.getColumns(owner).length ? 2 : 1));
                    BoardScreen.setTimeLeft(owner, Math.max(0, BoardScreen.getTimeLeft(owner) - delta));
                    if (BoardScreen.getEnemyTimer(owner) <= 0) {
                        // The spawn x is a random offset from the first column whose range runs up
                        // to the last column plus half a holder width. For example, first 10, last
                        // 100 and a half width of 8 give x in 10 to 107.
                        int spawnX = BoardScreen.getFirstColumnX(owner) + Math.abs(Math.abs(GameMidlet.random.nextInt()) % (BoardScreen.getLastColumnX(owner) + BoardScreen.getHolder(owner).frameWidth() / 2 - BoardScreen.getFirstColumnX(owner)));
                        // The crate starts at the bottom edge of the screen, with the value in
                        // column 2 of the current level's row of getLevelParams().
                        BoardScreen.getEnemies(owner).addElement(new Crate(BoardScreen.getSceneCanvas(owner), spawnX, BoardScreen.getScreenCanvas(owner).getHeight(), BoardScreen.getLevelParams()[BoardScreen.getLevel(owner)][2]));
                        BoardScreen.setEnemyTimer(owner, BoardScreen.randomDelay(owner));
                    }
                    // During a lift or drop the row is postponed by adding back twice this tick's
                    // time, rather than being inserted mid-animation.
                    if (BoardScreen.getRowTimer(owner) <= 0) {
                        if (!BoardScreen.isLifting(owner) && !BoardScreen.isDropping(owner)) {
                            BoardScreen.insertRow(owner);
                            BoardScreen.setRowTimer(owner, BoardScreen.rowDelay(owner));
                        } else {
                            BoardScreen.increaseRowTimer(owner, delta * 2);
                        }
                    }
                } else {
                    // While bonus time lasts, the other timers and time left stay frozen.
                    BoardScreen.decreaseBonusTime(owner, delta);
                }
                // When the bonus reaches 0, the combo count is decremented, and if the returned
                // count is still positive a new 100 ms window starts.
                if (BoardScreen.getComboCount(owner) > 0) {
                    BoardScreen.setComboBonus(owner, Math.max(0, BoardScreen.getComboBonus(owner) - delta));
                    if (BoardScreen.getComboBonus(owner) == 0 && BoardScreen.decrementComboCount(owner) > 0) {
                        BoardScreen.setComboBonus(owner, 100);
                    }
                }
            }
        }
        BoardScreen.resetComboCount(owner, 0);
        BoardScreen.resetBonusTime(owner, 0);
        // Game over is declared only on timeout; stopping the board any other way skips it.
        if (BoardScreen.getTimeLeft(owner) == 0) {
            BoardScreen.setGameOver(owner, true);
            BoardScreen.setGameOverStart(owner, System.currentTimeMillis());
            BoardScreen.storeProgress(owner);
            BoardScreen.getEnemies(owner).removeAllElements();
            BoardScreen.getRockets(owner).removeAllElements();
        }
        BoardScreen.resetIntroStart(owner, 0L);
        BoardScreen.stopRunning(owner, false);
    }
}
