/*
 * Replays stored positions on a separate thread: after a 100 ms pause it passes each element, an
 * int array of at least two values, to BoardScreen.triggerBurst in stored order.
 */
package app.game;

import java.util.Vector;

final class ReplayThread extends Thread
{
    private final Vector values;
    private final BoardScreen owner;


    ReplayThread( BoardScreen screen, Vector positions ) {
        owner = screen;
        values = positions;
    }


    public final void run() {
        try {
            Thread.sleep( 100 );
        }
        catch ( Throwable thr ) {}

        for ( int i = 0; i < values.size(); i++ ) {
            int[] posArray = ( int[] )values.elementAt( i );
            BoardScreen.triggerBurst( owner, posArray[ 0 ], posArray[ 1 ] );
        }
    }
}
