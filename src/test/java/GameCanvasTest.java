/*
 * Checks, on a shared paused game, that GameCanvas passes arrow, number and soft keys on to the
 * engine's menu and draws a soft-key hint for each command present.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasTest
{

	private static GameCanvas canvas;

	@BeforeClass
	public static void start() throws InterruptedException
	{
		canvas = Phone.start();
		Phone.pause();
	}

	@Test
	public void arrowsAndNumbersReachTheEngine()
	{
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		assertEquals(1, Phone.selectedItem(canvas));
		// Number 8 moves down like the arrow does, from 1 to 2.
		canvas.keyPressed(Canvas.KEY_NUM8);
		assertEquals(2, Phone.selectedItem(canvas));
		canvas.keyRepeated(canvas.getKeyCode(Canvas.UP));
		assertEquals(1, Phone.selectedItem(canvas));
		canvas.keyPressed(Canvas.KEY_NUM2);
		assertEquals(0, Phone.selectedItem(canvas));
	}

	@Test
	public void fireFiveAndLeftSoftKeyFireOk()
	{
		canvas.keyPressed(Canvas.KEY_NUM8);
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertFalse(GameEngine.soundOn);
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertTrue(GameEngine.soundOn);
		// -6, the left soft key, acts as OK here.
		canvas.keyPressed(-6);
		assertFalse(GameEngine.soundOn);
		// The last two presses switch sound back on and move the selection up one item.
		canvas.keyPressed(-6);
		canvas.keyPressed(Canvas.KEY_NUM2);
	}

	@Test
	public void hintsAreDrawnForTheCommandsPresent()
	{
		Command ok = new Command("OK", Command.OK, 1);
		canvas.addCommand(ok);
		assertTrue(Phone.has(Phone.paint(canvas), 13, 208, 20, 12, 0x30c030));

		canvas.removeCommand(ok);
		int[] px = Phone.paint(canvas);
		// Without OK no green hint is left in the bottom 20 rows, but the right hint stays.
		assertFalse(Phone.has(px, 0, 200, 176, 20, 0x30c030));
		assertTrue(Phone.has(px, 156, 208, 20, 12, 0xd03030));

		// the engine takes any command but Exit and Back as OK
		canvas.addCommand(ok);
	}

}
