/*
 * MIDlet entry point that creates the engine, runs it on its own thread from construction, and
 * forwards start and pause calls to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet 
{
    
	public static cMIDlet instance;

    private static GameEngine engine;

	public cMIDlet()
	{
		instance = this;
		engine = new GameEngine();
		new Thread(engine).start();
	} 
    

	public void startApp()
	{
		engine.resume();
	}
    

	public void pauseApp()
	{
		engine.pause();
	}
    

	public void destroyApp(boolean unconditional)
	{
		Display.getDisplay(this).setCurrent(null);
        
		notifyDestroyed();
    }
    
}
