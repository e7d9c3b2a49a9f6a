/*
 * Checks the MIDlet lifecycle with the engine thread left running. Pausing stops the loop clip and
 * the runner, startApp resumes both, and hiding the canvas pauses them again. Exit from the menu
 * ends the engine's run loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LifecycleTest
{

	/**
	 * True while some thread is inside GameEngine.run, which is how the test sees that the game
	 * loop is alive.
	 */
	private static boolean engineRuns()
	{
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (int i = 0; i < stack.length; i++)
				if (stack[i].getClassName().equals("GameEngine") && stack[i].getMethodName().equals("run"))
					return true;

		return false;
	}

	@Test
	public void pauseResumeHideAndExit() throws InterruptedException
	{
		GameCanvas canvas = Phone.start();
		int fire = canvas.getKeyCode(Canvas.FIRE);
		assertTrue(engineRuns());

		assertTrue(Phone.sound(() -> cMIDlet.instance.pauseApp()).contains("stop 64 bytes"));
		canvas.keyPressed(fire);
		canvas.keyPressed(fire);
		AnimatedSprite runner = AnimatedSprite.instances[0];
		// 400 ms is five frame times, in which a paused engine must not move the runner.
		Thread.sleep(400);
		assertEquals(6 << 8, runner.xFixed);

		assertTrue(Phone.sound(() -> cMIDlet.instance.startApp()).contains("play 64 bytes, loop 20"));
		assertSame(canvas, Display.getDisplay(cMIDlet.instance).getCurrent());
		for (int i = 0; i < 300 && runner.xFixed == 6 << 8; i++)
			Thread.sleep(10);
		assertTrue(runner.xFixed > 6 << 8);

		assertTrue(Phone.sound(() -> canvas.hideNotify()).contains("stop 64 bytes"));
		int x = runner.xFixed;
		Thread.sleep(400);
		assertEquals(x, runner.xFixed);

		// back to the menu, where the right soft key is Exit
		canvas.keyPressed(-7);
		cMIDlet.instance.startApp();
		assertTrue(Phone.sound(() -> canvas.keyPressed(-7)).contains("stop 64 bytes"));
		assertNotSame(cMIDlet.instance, MIDletBridge.getCurrentMIDlet());
		// The loop ends only after its current sleep, so the test polls for up to three seconds.
		for (int i = 0; i < 300 && engineRuns(); i++)
			Thread.sleep(10);
		assertTrue(!engineRuns());
	}

}
