import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Test helper: starts the game in MicroEmulator's headless device as the host does, reads what it draws and sounds */
public class Phone
{

	static GameCanvas start() throws InterruptedException
	{
		// Headless starts once per JVM; later tests reuse the same MIDlet and engine.
		if (cMIDlet.instance == null)
			Headless.main(new String[] {"--usesystemclassloader", "cMIDlet"});

		// startApp runs on the host's own thread, then the host shows and paints the canvas
		Display display = Display.getDisplay(cMIDlet.instance);
		// Waits up to 5 s for startApp to show the canvas.
		for (int i = 0; i < 500 && !(display.getCurrent() instanceof GameCanvas); i++)
			Thread.sleep(10);

		settle(display);

		return (GameCanvas) display.getCurrent();
	}

	/** Pauses the game for a test that steps or draws by itself, once the frame and the paints under way are done */
	static void pause() throws InterruptedException
	{
		cMIDlet.instance.pauseApp();
		// 200 ms exceeds two 80 ms frame sleeps, so a frame under way has ended.
		Thread.sleep(200);
		settle(Display.getDisplay(cMIDlet.instance));
	}

	/** Waits until the paints asked for so far are done */
	private static void settle(Display display) throws InterruptedException
	{
		final boolean[] painted = new boolean[1];
		// callSerially runs after the pending repaints, so the flag marks them done.
		display.callSerially(() -> painted[0] = true);
		for (int i = 0; i < 500 && !painted[0]; i++)
			Thread.sleep(10);
	}

	static int[] paint(GameCanvas canvas)
	{
		Image image = Image.createImage(176, 220);
		canvas.paint(image.getGraphics());
		return pixels(image);
	}

	static int[] pixels(Image image)
	{
		int[] px = new int[176 * 220];
		// The scanline is 176, so pixel (x, y) is px[y * 176 + x].
		image.getRGB(px, 0, 176, 0, 0, 176, 220);
		return px;
	}

	/** Whether a pixel of the box has the colour */
	static boolean has(int[] px, int x, int y, int w, int h, int rgb)
	{
		for (int j = y; j < y + h; j++)
			for (int i = x; i < x + w; i++)
				if ((px[j * 176 + i] & 0xffffff) == rgb)
					return true;

		return false;
	}

	/** The menu item drawn in the selected colour, -1 for none */
	static int selectedItem(GameCanvas canvas)
	{
		int[] px = paint(canvas);

		for (int i = 0; i < 3; i++)
			if (has(px, 0, 80 + i * 24, 176, 14, 0xff0000))
				return i;

		return -1;
	}

	/** What the sound stand-in prints while the action runs */
	static String sound(Runnable action)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is restored in finally, even when the action throws.
		System.setOut(new PrintStream(buffer, true));

		try
		{
			action.run();
		}
		finally
		{
			System.setOut(out);
		}

		return buffer.toString();
	}

	/** The resource as a stream that hands over at most one byte a read, as a stream may */
	static InputStream trickle(String name)
	{
		return new FilterInputStream(Phone.class.getResourceAsStream(name))
		{
			public int read(byte[] b, int off, int len) throws IOException
			{
				// Callers must loop, since each read hands over at most one byte.
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	/** Steps the animations as the engine's frame does, at most the limit, until the condition holds */
	static void step(int limit, java.util.function.BooleanSupplier until)
	{
		// A condition already true steps nothing; unlike tick, this holds no lock and repaints
		// nothing.
		for (int n = 0; n < limit && !until.getAsBoolean(); n++)
		{
			AnimatedSprite.updateAll();
			AnimatedSprite.tickAll();
		}
	}

}
