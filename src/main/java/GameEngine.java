/*
 * Runs the game. The constructor loads the sprite sheets, fonts, animations and sound clips from
 * resources and sets up the canvas and its commands. run() then loops every frameTime ms and,
 * while not paused, steps all AnimatedSprite instances and repaints. commandAction drives play: on
 * the menu OK goes to select(), and PLAY starts a round. During a round each OK sends the runner
 * on one of two runs, which reset() counts. tick, renderTo and commandAction are synchronized on
 * the engine, so a frame step, a paint and a command never interleave.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameEngine implements Runnable, CommandListener, GameTables
{

	public static boolean soundOn = true;

	public static boolean musicOn = true;

	public static AnimatedSprite target;

	/** Runs landed in this round, counted by reset() */
	public static int runs;

	private static SoundPlayer sound;

	/**
	 * Sheet slots loaded from /sheetN.dat; each must be below 11, the size of SpriteSheet.sheets.
	 */
	private static final int[] sheetSlots = {0, 1, 4, 5, 10};

	private static final int frameTime = 80;

	private GameCanvas canvas;

	private Command exitCommand;

	private Command backCommand;

	private AnimatedSprite runner;

	private boolean running = true;

	private boolean paused = true;

	private boolean playing;

	private int selected;

	/**
	 * Runs sent by OK this round; OK sends another only when this equals runs, that is once the
	 * previous run has landed.
	 */
	private int started;

	public GameEngine()
	{
		try
		{
			SpriteSheet.sheets = new SpriteSheet[11];

			for (int i = 0; i < sheetSlots.length; i++)
				SpriteSheet.load(sheetSlots[i], getClass().getResourceAsStream("/sheet" + sheetSlots[i] + ".dat"));

			SpriteFont.loadFonts(getClass().getResourceAsStream("/fonts.dat"));

			AnimatedSprite.loadAll(getClass().getResourceAsStream("/anims.dat"));

			sound = new SoundPlayer();
			sound.loadClips(getClass().getResourceAsStream("/sounds.dat"));
		}
		catch (IOException ex)
		{
			// A failed load is only printed, and construction carries on.
			ex.printStackTrace();
		}

		canvas = new GameCanvas(this);
		exitCommand = new Command("Exit", Command.EXIT, 1);
		backCommand = new Command("Back", Command.BACK, 1);
		canvas.addCommand(new Command("OK", Command.OK, 1));
		canvas.addCommand(exitCommand);
		canvas.showHud();
	}

	/** Reads the clips of the sound data: a count, then each clip's length and bytes */
	public static Object[] readSoundData(InputStream in) throws IOException
	{
		Object[] clips = new Object[in.read() & 0xff];

		for (int i = 0; i < clips.length; i++)
		{
			// The length is two bytes, low byte first: 0x10 then 0x00 give 16. readFully fills the
			// array even from a stream that gives one byte per read.
			byte[] data = new byte[in.read() & 0xff | (in.read() & 0xff) << 8];
			new DataInputStream(in).readFully(data);
			clips[i] = data;
		}

		return clips;
	}

	/** Called by the runner when a run lands */
	public static void reset()
	{
		runs++;

		sound.playClip(1);
	}

	public void run()
	{
		// It sleeps even while paused, so clearing running ends the loop within one frame time.
		while (running)
		{
			if (!paused)
			{
				tick();
				canvas.repaint();
			}

			try
			{
				Thread.sleep(frameTime);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}

	synchronized void tick()
	{
		AnimatedSprite.updateAll();
		AnimatedSprite.tickAll();
	}

	public void resume()
	{
		Display display = Display.getDisplay(cMIDlet.instance);

		// setting the current canvas again hides it first, which would pause the game
		if (display.getCurrent() != canvas)
			display.setCurrent(canvas);

		paused = false;

		sound.playLoop();
	}

	public void pause()
	{
		paused = true;

		sound.stopAll();
	}

	public void onHide()
	{
		pause();
	}

	public synchronized void renderTo(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);

		SpriteSheet.setGraphics(g);

		if (playing)
			AnimatedSprite.drawAll(g, 0, 0);
		else
		{
			String[] items = {"PLAY", soundOn ? "SOUND ON" : "SOUND OFF", musicOn ? "MUSIC ON" : "MUSIC OFF"};

			for (int i = 0; i < items.length; i++)
			{
				SpriteFont.palette = i == selected ? fontPaletteB : fontPaletteA;
				SpriteFont.drawString(items[i], 0, 88, 80 + i * 24, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	public void pressKey(int key)
	{
		if (playing)
			return;

		// 1026 steps back with wrap, so from 0 it goes to (0 + 2) % 3 = 2; 65540 steps forward.
		if (key == 1026)
			selected = (selected + 2) % 3;
		else if (key == 65540)
			selected = (selected + 1) % 3;
	}

	public void repeatKey(int key)
	{
		pressKey(key);
	}

	public void releaseKey(int key)
	{
	}

	public synchronized void commandAction(Command c, Displayable d)
	{
		if (c == exitCommand)
		{
			sound.release();
			running = false;
			cMIDlet.instance.destroyApp(true);
		}
		else if (c == backCommand)
		{
			AnimatedSprite.clearInstances();
			canvas.removeCommand(backCommand);
			canvas.addCommand(exitCommand);
			playing = false;
		}
		else if (!playing)
			select();
		else if (runner.active && started == runs && runs < 2)
		{
			// the first run lands a hit, the second is the finishing run
			runner.setPhase(runs == 0 ? 2 : 8);
			// Until reset() raises runs to match, further OK presses fail the started == runs test
			// and are ignored.
			started++;
			sound.playClip(0);
		}
		else if (!runner.active && runs == 2)
			newRound();
	}

	private void select()
	{
		// The click plays before any switch changes, so it is heard even when sound is being
		// turned off.
		sound.playClip(2);

		if (selected == 0)
		{
			canvas.removeCommand(exitCommand);
			canvas.addCommand(backCommand);
			playing = true;
			newRound();
		}
		else if (selected == 1)
			soundOn = !soundOn;
		else if (musicOn = !musicOn)
			sound.playLoop();
		else
			sound.stopAll();
	}

	private void newRound()
	{
		AnimatedSprite.clearInstances();

		runs = 0;
		started = 0;

		// The runner is created first, so it takes instances[0] and the target instances[1], which
		// is where the tests read them.
		runner = new AnimatedSprite(1, null, 6, 110, new int[] {0, 4});
		target = new AnimatedSprite(2, null, 104, 102, null);
	}

}
