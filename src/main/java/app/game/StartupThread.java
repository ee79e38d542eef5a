/*
 * After a one-second pause, calls stopRunning and resetIntroStart on its board. If getMoves is
 * positive, it then decrements the moves, stores progress and restarts the board.
 */
package app.game;

final class StartupThread extends Thread
{
    private final BoardScreen owner;


    StartupThread( BoardScreen screen ) {
        owner = screen;
    }


    public final void run() {
        try {
            Thread.sleep( 1000 );
        }
        catch ( Throwable thr ) {}

        BoardScreen.stopRunning( owner, false );
        BoardScreen.resetIntroStart( owner, 0L );

        if ( BoardScreen.getMoves( owner ) > 0 ) {
            Thread.yield();
            BoardScreen.decrementMoves( owner );
            BoardScreen.storeProgress( owner );
            BoardScreen.restartBoard( owner );
        }
    }
}
