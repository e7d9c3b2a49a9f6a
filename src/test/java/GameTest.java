/*
 * Plays through the menu and a whole round on one shared game. The engine is paused so that
 * Phone.step drives the frames, and the checks read pixels and the clips printed. The FIRE key
 * code is looked up once and reused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest
{

	private static GameCanvas canvas;

	private static int fire;

	@BeforeClass
	public static void start() throws InterruptedException
	{
		canvas = Phone.start();
		fire = canvas.getKeyCode(Canvas.FIRE);

		// the tests step the frames themselves
		Phone.pause();
	}

	@Test
	public void startShowsTheMenuWithSoftKeyHints()
	{
		int[] px = Phone.paint(canvas);

		assertEquals(220, canvas.getHeight());
		// The selected first item is red; the other two items are grey.
		assertTrue(Phone.has(px, 0, 80, 176, 14, 0xff0000));
		assertTrue(Phone.has(px, 0, 104, 176, 14, 0xbbbbbb));
		assertTrue(Phone.has(px, 0, 128, 176, 14, 0xbbbbbb));
		assertTrue(Phone.has(px, 13, 208, 20, 12, 0x30c030));
		assertTrue(Phone.has(px, 156, 208, 20, 12, 0xd03030));
	}

	@Test
	public void menuSelectionWrapsAndSwitchesSoundAndMusic()
	{
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		assertEquals(2, Phone.selectedItem(canvas));
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		assertEquals(0, Phone.selectedItem(canvas));

		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		// The select click still sounds because it plays before sound is switched off.
		assertTrue(Phone.sound(() -> canvas.keyPressed(fire)).contains("play 8 bytes"));
		assertFalse(GameEngine.soundOn);
		canvas.keyPressed(fire);
		assertTrue(GameEngine.soundOn);

		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		assertTrue(Phone.sound(() -> canvas.keyPressed(fire)).endsWith("stop 8 bytes\n"));
		assertFalse(GameEngine.musicOn);
		assertTrue(Phone.sound(() -> canvas.keyPressed(fire)).endsWith("play 64 bytes, loop 20, volume 3\n"));
		assertTrue(GameEngine.musicOn);

		canvas.keyPressed(Canvas.KEY_NUM2);
		// Two presses of number 2 step up from item 2 to item 0.
		canvas.keyPressed(Canvas.KEY_NUM2);
		assertEquals(0, Phone.selectedItem(canvas));
	}

	@Test
	public void roundHitsFinishesAndStartsOver()
	{
		canvas.keyPressed(fire);
		AnimatedSprite runner = AnimatedSprite.instances[0];
		assertEquals(2, AnimatedSprite.activeCount);
		assertSame(GameEngine.target, AnimatedSprite.instances[1]);

		// the first run lands a hit, and OK waits for it
		assertTrue(Phone.sound(() -> canvas.keyPressed(fire)).contains("play 16 bytes"));
		Phone.step(5, () -> false);
		// OK before the first run lands makes no sound and sends no run.
		assertEquals("", Phone.sound(() -> canvas.keyPressed(fire)));
		assertTrue(Phone.sound(() -> Phone.step(100, () -> GameEngine.runs == 1)).contains("play 24 bytes"));
		// reset() plays the 24-byte clip as the first run lands, with the runner at x 78.
		assertEquals(78, runner.xFixed >> 8);
		assertTrue(Phone.has(Phone.paint(canvas), 104, 102, 40, 48, 0xe03030));

		// the finishing run knocks the target down
		Phone.step(10, () -> false);
		assertTrue(Phone.sound(() -> canvas.keyPressed(fire)).contains("play 16 bytes"));
		Phone.step(100, () -> GameEngine.runs == 2);
		assertEquals(90, runner.xFixed >> 8);
		assertTrue(Phone.has(Phone.paint(canvas), 104, 102, 60, 48, 0x808080));
		Phone.step(100, () -> !runner.active);

		// Once the runner is inactive after two runs, OK starts a new round with a fresh runner
		// back at x 6.
		canvas.keyPressed(fire);
		assertNotSame(runner, AnimatedSprite.instances[0]);
		assertEquals(6, AnimatedSprite.instances[0].xFixed >> 8);
		assertEquals(0, GameEngine.runs);

		// -7, the right soft key, is Back during play: it clears the sprites and returns to the
		// menu, still on item 0.
		canvas.keyPressed(-7);
		assertEquals(0, AnimatedSprite.activeCount);
		assertEquals(0, Phone.selectedItem(canvas));
	}

}
