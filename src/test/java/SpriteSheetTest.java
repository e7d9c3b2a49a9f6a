/*
 * Checks SpriteSheet drawing: indexed frames in palette colours, glyph palettes, cropped image
 * frames, anchor layout and clipping. Sheets 0, 1 and 10 are reloaded from streams that give one
 * byte per read, so loading is tested on short reads. The font sheet stays as the engine loaded
 * it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteSheetTest
{

	private static Image image;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		Phone.pause();

		// the sheets again, from streams that hand over a byte at a time
		for (int slot : new int[] {0, 1, 10})
			SpriteSheet.load(slot, Phone.trickle("/sheet" + slot + ".dat"));
	}

	private static Graphics blank()
	{
		// Each check starts from a fresh all-black image that is set as the drawing target.
		image = Image.createImage(176, 220);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		SpriteSheet.setGraphics(g);
		return g;
	}

	private static int count(int rgb)
	{
		int n = 0;
		int[] px = Phone.pixels(image);

		for (int i = 0; i < px.length; i++)
			if ((px[i] & 0xffffff) == rgb)
				n++;

		return n;
	}

	@Test
	public void indexedFramesDrawInThePaletteColours()
	{
		// the runner's first frame: 16x40 of colour 1, in runs
		blank();
		SpriteSheet.sheets[0].drawFrame(0, 10, 20, Graphics.LEFT | Graphics.TOP);
		assertEquals(16 * 40, count(0x3366ff));
		// Corners 10, 20 and 25, 59 bound the 16 by 40 frame.
		assertTrue(Phone.has(Phone.pixels(image), 10, 20, 1, 1, 0x3366ff) && Phone.has(Phone.pixels(image), 25, 59, 1, 1, 0x3366ff));

		// a glyph: ink in the palette's first colour, the transparent index left alone
		SpriteSheet font = SpriteSheet.sheets[4];
		blank();
		font.selectPalette(0);
		font.drawFrame(8, 0, 0, 0);
		assertTrue(count(0xffffff) > 0);
		// Every pixel is either white ink or untouched black, so the transparent index drew
		// nothing.
		assertEquals(176 * 220, count(0xffffff) + count(0));
		int[] white = Phone.pixels(image);

		blank();
		font.setPalette(GameTables.fontPaletteB);
		font.drawFrame(8, 0, 0, 0);
		int[] red = Phone.pixels(image);
		blank();
		font.selectPalette(1);
		font.drawFrame(8, 0, 0, 0);
		int[] yellow = Phone.pixels(image);
		for (int i = 0; i < white.length; i++)
		{
			// Full ARGB values are compared: each white ink pixel becomes red under fontPaletteB
			// and yellow after selectPalette(1), and the rest stays black.
			assertEquals(white[i] == 0xffffffff ? 0xffff0000 : 0xff000000, red[i]);
			assertEquals(white[i] == 0xffffffff ? 0xffffff00 : 0xff000000, yellow[i]);
		}
	}

	@Test
	public void croppedImageFrameDrawsOnlyItsRegion()
	{
		blank();
		SpriteSheet.sheets[10].drawFrame(1, 50, 50, Graphics.LEFT | Graphics.TOP);
		assertEquals(20 * 12, count(0xd03030));
		assertTrue(Phone.has(Phone.pixels(image), 50, 50, 1, 1, 0xd03030));
		// No green pixel shows, so nothing of the image beyond frame 1's 20 by 12 region is drawn.
		assertEquals(0, count(0x30c030));
	}

	@Test
	public void anchorsMoveTheFrame()
	{
		SpriteSheet target = SpriteSheet.sheets[1];
		target.layoutFrame(3, 100, 100, Graphics.LEFT | Graphics.TOP);
		assertArrayEquals(new int[] {100, 100, 48, 16}, layout());
		target.layoutFrame(3, 100, 100, Graphics.RIGHT | Graphics.BOTTOM);
		// Frame 3 is 48 by 16. Right-bottom gives 100 − 48 = 52 and 100 − 16 = 84; centred gives
		// 100 − 24 = 76 and 100 − 8 = 92.
		assertArrayEquals(new int[] {52, 84, 48, 16}, layout());
		target.layoutFrame(3, 100, 100, Graphics.HCENTER | Graphics.VCENTER);
		assertArrayEquals(new int[] {76, 92, 48, 16}, layout());
	}

	private static int[] layout()
	{
		return new int[] {SpriteSheet.drawX, SpriteSheet.drawY, SpriteSheet.frameWidth, SpriteSheet.frameHeight};
	}

	@Test
	public void framesOutsideTheClipDrawNothing()
	{
		Graphics g = blank();
		g.setClip(0, 0, 50, 50);
		SpriteSheet.sheets[0].drawFrame(0, 60, 0, Graphics.LEFT | Graphics.TOP);
		SpriteSheet.sheets[0].drawFrame(0, 0, 60, Graphics.LEFT | Graphics.TOP);
		// Each frame lies wholly outside the 50 by 50 clip: it is either beyond the clip to the
		// right or below, or it ends at x 0 or y 0.
		SpriteSheet.sheets[1].drawFrame(0, 0, 10, Graphics.RIGHT | Graphics.TOP);
		SpriteSheet.sheets[10].drawFrame(0, 10, 0, Graphics.LEFT | Graphics.BOTTOM);
		assertEquals(176 * 220, count(0));
	}

}
