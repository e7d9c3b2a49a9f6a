/*
 * Tests AnimatedSprite's frame timing, parent offsets and instance limit by drawing all instances
 * into a 176 by 220 image and checking pixel colours. The game is started and paused once so that
 * the engine thread does not step sprites during the checks, and each test begins with the
 * instances cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AnimatedSpriteTest
{

	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.start();
		Phone.pause();
	}

	@Before
	public void clear()
	{
		AnimatedSprite.clearInstances();
	}

	private static int[] draw()
	{
		Image image = Image.createImage(176, 220);
		Graphics g = image.getGraphics();
		AnimatedSprite.drawAll(g, 0, 0);
		return Phone.pixels(image);
	}

	/** Updates the sprite n times, true when only the last update changed its frame */
	private static boolean changesAfter(AnimatedSprite sprite, int n)
	{
		for (int i = 1; i < n; i++)
		{
			sprite.updateFrame();

			if (sprite.frameChanged)
				return false;
		}

		sprite.updateFrame();
		return sprite.frameChanged;
	}

	@Test
	public void framesStepByDurationLoopOrFinish()
	{
		// the runner's walk: two steps of duration 3, the second 2 px higher, looping
		AnimatedSprite walk = new AnimatedSprite(1, null, 10, 50, new int[] {10, 4});
		// Duration 3 means three quiet updates, then the fourth changes the frame.
		assertTrue(changesAfter(walk, 4));
		assertTrue(Phone.has(draw(), 10, 48, 1, 1, 0x44ccff));
		assertTrue(changesAfter(walk, 4));
		// The second change returns to the first step at y 50, so the walk loops.
		assertTrue(Phone.has(draw(), 10, 50, 1, 1, 0x3366ff));
		assertTrue(changesAfter(walk, 4));

		// the recovery: one step of duration 4, played once
		clear();
		AnimatedSprite recover = new AnimatedSprite(1, null, 10, 50, new int[] {10, 3});
		assertTrue(changesAfter(recover, 5));
		// Once played, no further update changes the frame.
		for (int i = 0; i < 10; i++)
		{
			recover.updateFrame();
			assertFalse(recover.frameChanged);
		}
		assertTrue(Phone.has(draw(), 10, 50, 1, 1, 0x44cc44));

		// played backward the walk comes round to its first step again
		clear();
		AnimatedSprite back = new AnimatedSprite(1, null, 10, 50, new int[] {10, 4});
		// Backward stepping also takes four updates per step.
		for (int i = 0; i < 4; i++)
			back.updateBackward();
		assertTrue(Phone.has(draw(), 10, 48, 1, 1, 0x44ccff));
		for (int i = 0; i < 4; i++)
			back.updateBackward();
		assertTrue(Phone.has(draw(), 10, 50, 1, 1, 0x3366ff));
	}

	@Test
	public void instancesDrawAtTheirParentsOffsets()
	{
		AnimatedSprite parent = new AnimatedSprite(1, null, 20, 30, new int[] {10, 3});
		new AnimatedSprite(1, parent, 100, 7, new int[] {10, 8});
		int[] px = draw();

		assertTrue(Phone.has(px, 20, 30, 1, 1, 0x44cc44));
		// The child at 100, 7 from a parent at 20, 30 draws from 120, 37; the checks one pixel to
		// the left and one above show that its frame starts exactly there.
		assertTrue(Phone.has(px, 120, 37, 1, 1, 0xeeeeee));
		assertFalse(Phone.has(px, 119, 37, 1, 1, 0xeeeeee));
		assertFalse(Phone.has(px, 120, 36, 1, 1, 0xeeeeee));
	}

	@Test
	public void atMostThreeInstancesUntilCleared()
	{
		for (int i = 0; i < 4; i++)
			new AnimatedSprite(2, null, i, 0, null);

		assertEquals(3, AnimatedSprite.activeCount);
		// Slot 2 holds x 2, so the fourth sprite was dropped rather than placed; xFixed keeps 8
		// fraction bits, hence the shift.
		assertEquals(2, AnimatedSprite.instances[2].xFixed >> 8);

		AnimatedSprite.clearInstances();
		assertEquals(0, AnimatedSprite.activeCount);
		for (int i = 0; i < 3; i++)
			assertNull(AnimatedSprite.instances[i]);
	}

}
