/*
 * Supplies the game canvas and the opening scene, and copies manifest settings into Assets first.
 */
package app.game;

public class SpacyMidlet extends GameMidlet
{
    protected final SceneCanvas createCanvas()
    {
        SceneCanvas canvas = new GameScreen( this );
        return canvas;
    }

    protected final MenuScreen createScene( SceneCanvas canvas )
    {
        SaveData.getInstance();

        // If default-lang is not a number, parsing throws and the catch keeps defaultLang at -2.
        try {
            if ( getAppProperty( "MIDlet-Version" ) != null )
                Assets.version = getAppProperty( "MIDlet-Version" );
            if ( getAppProperty( "default-lang" ) != null )
                Assets.defaultLang = Integer.parseInt( getAppProperty( "default-lang" ) );
        }
        catch ( Exception e ) {}

        SlideshowScreen openingScreen = new SlideshowScreen( ( GameScreen )canvas );
        // Only queues the opening track. Assets.updateMusic starts it, at once on its first call,
        // because no track has started yet.
        Assets.selectTrack( 0 );
        openingScreen.addSlide( "/gflogo.png", 1500 );
        openingScreen.addSlide( "/cover.png", 1500 );
        return openingScreen;
    }
}
