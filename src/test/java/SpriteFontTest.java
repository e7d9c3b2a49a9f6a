/*
 * Checks SpriteFont measuring, anchoring, line stacking, wrapping and clipping by comparing pixel
 * images drawn in font 0, with the red palette set up once.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteFontTest
{

	private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.start();
		Phone.pause();
		SpriteFont.palette = GameTables.fontPaletteB;
	}

	/** Draws the strings in font 0, each at its x, y and anchor */
	private static int[] text(Object... strings)
	{
		Image image = Image.createImage(176, 220);
		SpriteSheet.setGraphics(image.getGraphics());

		for (int i = 0; i < strings.length; i += 4)
			SpriteFont.drawString((String) strings[i], 0, (Integer) strings[i + 1], (Integer) strings[i + 2], (Integer) strings[i + 3]);

		return Phone.pixels(image);
	}

	@Test
	public void anchorsPlaceTheMeasuredLine()
	{
		assertEquals(9 + 1 + 9, SpriteFont.measureLine(0, SpriteFont.encodeString(0, "AB"), 0));

		int[] left = text("AB", 40, 10, TOP_LEFT);
		assertTrue(Phone.has(left, 40, 10, 19, 12, 0xff0000));
		assertArrayEquals(left, text("AB", 58, 10, Graphics.TOP | Graphics.RIGHT));
		// Centred at 49, the 19-pixel line starts at 49 − 19 / 2 = 40.
		assertArrayEquals(left, text("AB", 49, 10, Graphics.TOP | Graphics.HCENTER));
	}

	@Test
	public void linesStackByTheLineHeight()
	{
		int[] lines = text("A", 40, 10, TOP_LEFT, "B", 40, 24, TOP_LEFT);
		// The second line sits 14 pixels lower, which is the line height.
		assertTrue(Phone.has(lines, 40, 24, 9, 12, 0xff0000));

		assertArrayEquals(lines, text("A\nB", 40, 10, TOP_LEFT));
		// Two lines are 28 high, so a bottom anchor at 38 and a centre anchor at 24 both put the
		// top at 10.
		assertArrayEquals(lines, text("A\nB", 40, 38, Graphics.BOTTOM | Graphics.LEFT));
		assertArrayEquals(lines, text("A\nB", 40, 24, Graphics.VCENTER | Graphics.LEFT));
	}

	@Test
	public void missingCharactersAreSkippedAndSpacesAdvance()
	{
		assertArrayEquals(text("AB", 40, 10, TOP_LEFT), text("A#B", 40, 10, TOP_LEFT));
		// A space advances the pen, so B lands at 56 rather than at the 50 it takes in plain AB.
		assertArrayEquals(text("A", 40, 10, TOP_LEFT, "B", 56, 10, TOP_LEFT), text("A B", 40, 10, TOP_LEFT));
	}

	@Test(timeout = 5000)
	public void wrapBreaksAtTheLastSpaceOrInsideALongWord()
	{
		short[] words = SpriteFont.wrapLine(0, "AB CD", 30);
		assertEquals(5, words.length);
		// AB is 19 wide and fits in 30, but adding the space and CD does not fit, so entry 2, the
		// space, becomes the -10 break; the two lines give a height of 28.
		assertEquals(-10, words[2]);
		assertEquals(28, SpriteFont.measureHeight(0, words));

		short[] word = SpriteFont.wrapLine(0, "ABCDEF", 30);
		// Three glyphs take 9 + 1 + 9 + 1 + 9 = 29 of the 30, so the break comes after the third.
		assertEquals(7, word.length);
		assertEquals(-10, word[3]);
		assertEquals(42, SpriteFont.measureHeight(0, SpriteFont.encodeString(0, "A\nB\nC")));

		// a glyph wider than the line stays on its own line
		assertArrayEquals(SpriteFont.encodeString(0, "A"), SpriteFont.wrapLine(0, "A", 5));
		assertArrayEquals(SpriteFont.encodeString(0, "\nA\nB"), SpriteFont.wrapLine(0, "\nAB", 9));
	}

	@Test
	public void clippedTextLeavesOutLinesAboveAndBelowTheBox()
	{
		Image image = Image.createImage(176, 220);
		SpriteSheet.setGraphics(image.getGraphics());
		SpriteFont.drawGlyphsClipped(SpriteFont.encodeString(0, "A\nB\nC\nD"), 0, 10, 20, 50, 30, -15, TOP_LEFT);

		// Moved up 15 from y 20, the lines would start at 5, 19, 33 and 47; only B and C are
		// drawn.
		assertArrayEquals(text("B\nC", 10, 19, TOP_LEFT), Phone.pixels(image));
	}

}
