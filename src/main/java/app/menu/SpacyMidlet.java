/*
 * Application entry that builds a MainCanvas and a logo start screen and queues clip 0.
 * Application properties override Resources.version and musicMode; a missing or unparseable value
 * keeps the default.
 */
package app.menu;

public class SpacyMidlet extends GameMidlet 
{
	protected final GameScreen createStartScreen(ScreenCanvas screencanvas)
	{
		Settings.getInstance();
		try
		{
			if(getAppProperty("MIDlet-Version") != null)
			{
				Resources.version = getAppProperty("MIDlet-Version");
			}
			if(getAppProperty("default-lang") != null)
			{
				Resources.musicMode = Integer.parseInt(getAppProperty("default-lang"));
			}
		}
		catch(Exception exception)
		{
		}
		LogoScreen gamelogoscreen = new LogoScreen((MainCanvas) screencanvas);
		Resources.queueSound(0);
		gamelogoscreen.setLogo("/gflogo.png", 1500);
		return gamelogoscreen;
	}

	protected final ScreenCanvas createCanvas()
	{
		return new MainCanvas(this);
	}

}
