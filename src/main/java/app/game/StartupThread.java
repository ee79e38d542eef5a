package app.game;

final class StartupThread extends Thread
{
    private final BoardScreen owner;


    StartupThread( BoardScreen screen ) {
        owner = screen;
    }


    /**
     * Waits one second, then stops dragging. It consumes one move only if any are left, so the
     * count never goes below zero.
     */
    public final void run() {
        try {
            Thread.sleep( 1000 );
        }
        catch ( Throwable thr ) {}

        owner.setRunning( false );
        owner.setDragStartTime( 0L );

        if ( owner.getMoves() > 0 ) {
            Thread.yield();
            owner.decrementMoves();
            owner.saveProgressOf();
            owner.resetBoardOf();
        }
    }
}
