/*
 * Full-screen canvas that paints the engine's frame and, when the HUD is on, soft-key hints in a
 * 176x220 area. Commands are kept in two local slots instead of being shown by the platform. Key
 * presses either fire one of these commands at the engine's commandAction or go to the engine as
 * mapped key codes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas 
{

	public static boolean useSmallHint = true;

	private static GameEngine game;

	private boolean hudVisible;

	private SpriteSheet softKeys;

	private Command leftCommand;

	private Command rightCommand;

	public GameCanvas(GameEngine g)
	{
		game = g;
		hudVisible = false;
		setFullScreenMode(true);
	}

	public void showHud()
	{
		hudVisible = true;
		// Loads the hint images; showHud must run before setHudHidden(false), because paint draws
		// from softKeys.
		softKeys = SpriteSheet.sheets[10];
	}

	public void addCommand(Command command) 
	{
		// OK commands take the left soft key and every other type takes the right, replacing
		// whatever was there.
		if(command.getCommandType() == Command.OK)
			leftCommand = command;
		else
			rightCommand = command;
	}


	public void removeCommand(Command command) 
	{
		if(leftCommand == command)
			leftCommand = null;
		else if(rightCommand == command)
			rightCommand = null;
	}


	/**
	 * Commands are delivered through fireCommand, so no listener is kept.
	 */
	public void setCommandListener(CommandListener listener)
	{

	}

	public void setHudHidden(boolean hidden)
	{
		hudVisible = !hidden;
	}

	public void paint(Graphics g) 
	{
		game.renderTo(g);
  
		if(hudVisible)
		{
			g.setClip(0, 0, 176, 220);
            
			SpriteSheet.setGraphics(g);
            
			// useSmallHint moves the left hint from x 0 to x 13.
			if(leftCommand != null)
				softKeys.drawFrame(0, useSmallHint ? 13 : 0, 220, Graphics.LEFT | Graphics.BOTTOM);
            
			if(rightCommand != null)
				softKeys.drawFrame(1, 176, 220, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}


	public void keyPressed(int keyCode) 
	{
		int key = mapKey(keyCode);
        
		// Raw codes 7 and 6 (either sign) act as the soft keys; fire or 5 also fires the left
		// command, so it never reaches pressKey.
		if (Math.abs(keyCode) == 7)
			fireCommand(rightCommand);
		else if (Math.abs(keyCode) == 6 || key == 32)
			fireCommand(leftCommand);
		else
			game.pressKey(key);
	}


	public void keyRepeated(int keyCode) 
	{
		game.repeatKey(mapKey(keyCode));
	}
    
	public void keyReleased(int keyCode)
	{
		game.releaseKey(mapKey(keyCode));
	}
    
	public void hideNotify() 
	{
		game.onHide();
	}

	private void fireCommand(Command command)
	{
		if (command != null)
			game.commandAction(command, this);
	}

	// maps a key to the engine's key code, 0 when unmapped
	private int mapKey(int keyCode)
	{
		// getGameAction can throw for key codes the device does not know; those map to 0.
		try
		{
			int gameAction = super.getGameAction(keyCode);

			if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
				return 1026;

			if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
				return 65540;

			if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
				return 4104;

			if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
				return 16400;

			if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
				return 32;

		}
        catch (Exception ex) 
        {
		}

		return 0;
	}
    
}
