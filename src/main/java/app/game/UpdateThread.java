package app.game;

final class UpdateThread extends Thread {

    private final BoardScreen owner;

    UpdateThread(BoardScreen owner) {
        this.owner = owner;
    }

    /**
     * Runs the board tick loop on its own thread until the game stops or time runs out.
     */
    public final void run() {
        owner.bonusTimer = owner.getBonusTimer();
        owner.bonusDelay = owner.bonusDelay();
        owner.animating = true;
        owner.lastTick = 0L;
        owner.markMatchesOf(owner);
        while (owner.isRunning() && owner.getTimeLeft() > 0) {
            if (owner.needsRestart()) {
                // A restart request moves the tick base to the current frame, so the next delta is
                // measured from now.
                owner.lastTick = owner.getHolder().getFrameStart();
            }
            try {
                // The sleep is interrupted silently; the loop checks its exit condition again.
                Thread.sleep(200L); // run ticks with this interval
            } catch (InterruptedException e) {
            }
            long now = owner.getHolder().getFrameStart();
            // Delta is the time since lastTick, taken from the canvas frame start, not the system
            // clock.
            int delta = (int) (now - owner.lastTick);
            if (owner.isPaused()) {
                owner.animating = true;
            } else if (owner.tickSwap(delta > 0)) {
                if (owner.getDropTimer() <= 0) {
                    owner.setDropTimer(delta);
                    // Fall delay is doubled while the column cursor is still within the column
                    // times table.
                    owner.setFallDelay(delta * (owner.getColumnCursor() < owner.getColumnTimes().length ? 2 : 1));
                    // Time left is clamped at 0, which ends the loop and leads to game over below.
                    owner.setTimeLeft(Math.max(0, owner.getTimeLeft() - delta));
                    if (owner.getSpawnTimer() <= 0) {
                        // The spawn x is in [minX, maxX + areaWidth/2); the outer abs guards the
                        // case where abs of MIN_VALUE stays negative.
                        int spawnX = owner.getMinX() + Math.abs(Math.abs(GameMidlet.random.nextInt()) % (owner.getMaxX() + owner.getAreaWidth() / 2 - owner.getMinX()));
                        owner.getEffects().addElement(new RocketEnemy(owner.getHolder(), spawnX, owner.getHolder().getHeight(), BoardScreen.spawnTable()[owner.getSpawnIndex()][2]));
                        owner.bonusTimer = owner.getBonusTimer();
                    }
                    if (owner.getRowTimer() <= 0) {
                        if (!owner.isShifting() && !owner.isBusyAsync()) {
                            owner.fillBoardOf(owner);
                            owner.bonusDelay = owner.bonusDelay();
                        } else {
                            // While the board is shifting or busy, the refill is put off by a
                            // restart delay of twice the delta.
                            owner.setRestartDelay(delta * 2);
                        }
                    }
                } else {
                    owner.setColumnTimer(delta);
                }
                if (owner.getHoldCount() > 0) {
                    owner.setHoldTimer(Math.max(0, owner.getHoldTimer() - delta));
                    if (owner.getHoldTimer() == 0 && owner.getHoldsLeft() > 0) {
                        owner.setHoldTimer(100);
                    }
                }
            }
        }
        owner.setSwapCounter(0);
        owner.setDropPhase(0);
        // Only a timeout counts as game over; stopping the game just clears the start time and
        // running flag.
        if (owner.getTimeLeft() == 0) {
            owner.setGameOver(true);
            owner.setEndTime(System.currentTimeMillis());
            owner.saveProgressOf(owner);
            owner.getEffects().removeAllElements();
            owner.getDrops().removeAllElements();
        }
        owner.setStartTime(0L);
        owner.setRunning(false);
    }
}
