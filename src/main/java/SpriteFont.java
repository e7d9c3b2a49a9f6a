/*
 * Loads two bitmap fonts and draws text through their sprite sheets. Strings are first encoded
 * into short codes: a character found in the font's glyph map becomes its map index, and any other
 * becomes its negated char value, so an unmapped space is -32 and a newline -10. measureLine scans
 * one line and leaves its length in runRemaining, which the draw loops then consume, so it must
 * run right before each line is drawn. wrapLine breaks over-wide text by rewriting codes to -10 or
 * inserting new ones.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class SpriteFont {

	private static short[][] fontMetrics;
	
	private static char[][] glyphMaps;
	
  	private static short[][] glyphIndices;
	
	private static short[][] glyphExtras;

	public static short[] palette;

	/**
	 * Set by measureLine to the number of codes in the line just measured, not counting the
	 * newline.
	 */
	public static int runRemaining;


	public static void loadFonts(InputStream in) throws IOException
	{
		fontMetrics = new short[2][];
		glyphMaps = new char[fontMetrics.length][];
		glyphIndices = new short[glyphMaps.length][];
		glyphExtras = new short[glyphMaps.length][];

		for (int i = 0; i < fontMetrics.length; i++)
			loadFont(in, i);

		// Overrides metric 1, the sheet index each font draws from, with sheets 4 and 5.
		fontMetrics[0][1] = 4;
		fontMetrics[1][1] = 5;
	}


	private static void loadFont(InputStream in, int index) throws IOException
	{

		short[] metrics = new short[5];

		for (int i = 0; i < metrics.length; i++)
			metrics[i] = (short) (in.read() & 0xff);

		fontMetrics[index] = metrics;

		// Glyph count as a little-endian 16-bit value; the chars and indices after it use the same
		// layout.
		int count = (in.read() & 0xff) | (in.read() & 0xff) << 8;

		char[] glyphs = new char[count];

		for (int i = 0; i < glyphs.length; i++)
			glyphs[i] = (char) ((in.read() & 0xff) | (in.read() & 0xff) << 8);

		glyphMaps[index] = glyphs;

		short[] indices = new short[count];

		for (int i = 0; i < indices.length; i++)
			indices[i] = (short) ((in.read() & 0xff) | (in.read() & 0xff) << 8);

		glyphIndices[index] = indices;

		// extra glyph data follows only when bit 0 of the first metric is clear
		if ((metrics[0] & 1) == 0)
		{
			// Two one-byte values per glyph.
			short[] extras = new short[count * 2];

			for (int i = 0; i < extras.length; i++)
				extras[i] = (short) (in.read() & 0xff);

			glyphExtras[index] = extras;
		}
	}

	public static void drawString(String str, int fontIndex, int x, int y, int anchor)
	{
		drawGlyphs(encodeChars(str, glyphMaps[fontIndex]), fontIndex, x, y, anchor);
	}


	public static void drawGlyphs(short[] text, int fontIndex, int x, int y, int anchor)
	{

		SpriteSheet sheet = SpriteSheet.sheets[fontMetrics[fontIndex][1]];

		if (palette != null)
			sheet.setPalette(palette);
		else
			sheet.selectPalette(0);

		short[] metrics = fontMetrics[fontIndex];

		int height = 0, width = 0;

		int baseX = x, baseY = y;

		int i = 0;

		// Width and height are needed only for anchors other than TOP | LEFT; each step of
		// runRemaining + 1 skips one line and its newline.
		if ((anchor & ~(Graphics.TOP | Graphics.LEFT)) != 0)
		{
			for (; i < text.length; i += runRemaining + 1)
			{
				int lineWidth = measureLine(fontIndex, text, i);

				if (width < lineWidth)
					width = lineWidth;

				height += metrics[2];
			}
		}

		if ((anchor & Graphics.BOTTOM) != 0)
			baseY -= height;
		else if ((anchor & Graphics.VCENTER) != 0)
			baseY -= height >> 1;

		i = 0;

		int lineY = baseY;

		while (i < text.length)
		{
			int lineWidth = measureLine(fontIndex, text, i);

			if ((anchor & Graphics.RIGHT) != 0)
				baseX -= lineWidth - 1;
			else if ((anchor & Graphics.HCENTER) != 0)
				baseX -= lineWidth >> 1;

			while (runRemaining-- > 0)
			{
				short code = text[i++];

				if (code < 0)
				{
					if (code == -32)
						baseX += metrics[3];

					continue;
				}

				sheet.drawFrame(glyphIndices[fontIndex][code], baseX, lineY, 0);

				// Each drawn glyph advances by its width plus metric 4; negative codes other than
				// -32 take no space.
				baseX += SpriteSheet.frameWidth + metrics[4];
			}

			// Skips the newline that ends the line.
			i++;

			lineY += metrics[2];
			baseX = x;
		}
	}


	public static void drawGlyphsClipped(short[] text, int fontIndex, int left, int top, int width, int height, int offset, int anchor)
	{
		SpriteSheet sheet = SpriteSheet.sheets[fontMetrics[fontIndex][1]];

		if (palette != null)
			sheet.setPalette(palette);
		else
			sheet.selectPalette(0);

		short[] metrics = fontMetrics[fontIndex];

		int i = 0;

		if ((anchor & Graphics.RIGHT) != 0)
			left += width;
		else if ((anchor & Graphics.HCENTER) != 0)
			left += width >> 1;

		int y = top + offset;

		// Lines lying wholly above top after the offset shift are skipped by scanning past their
		// newlines.
		while (i < text.length && (y + metrics[2]) < top)
		{
			while (i < text.length && text[i++] != -10)
				;

			y += metrics[2];
		}

		int x = left;

		while (i < text.length)
		{
			int lineWidth = measureLine(fontIndex, text, i);

			if ((anchor & Graphics.RIGHT) != 0)
				x -= lineWidth - 1;
			else if ((anchor & Graphics.HCENTER) != 0)
				x -= lineWidth >> 1;

			while (runRemaining-- > 0)
			{
				short code = text[i++];

				if (code < 0)
				{
					if (code == -32)
						x += metrics[3];

					continue;
				}

				sheet.drawFrame(glyphIndices[fontIndex][code], x, y, 0);

				x += SpriteSheet.frameWidth + metrics[4];
			}

			i++;

			x = left;
			y += metrics[2];

			// Stops before drawing a line whose bottom would reach top + height.
			if ((y + metrics[2]) >= (top + height))
				return;
		}
	}


	public static int getLineHeight(int fontIndex)
	{
		return fontMetrics[fontIndex][2];
	}

	public static short[] encodeString(int fontIndex, String str)
	{
		return encodeChars(str, glyphMaps[fontIndex]);
	}


	private static short[] encodeChars(String str, char[] glyphs)
	{
		short[] codes = new short[str.length()];

		for (int i = 0; i < str.length(); i++)
			codes[i] = findGlyphIndex(str.charAt(i), glyphs);

		return codes;
	}


	private static short findGlyphIndex(char ch, char[] glyphs)
	{
		short index = 0;

		while (index < glyphs.length)
		{
			if (glyphs[index] == ch)
				return index;

			index++;
		}

		return (short) -ch;
	}

	public static short[] wrapLine(int fontIndex, String str, int maxWidth)
	{
		short[] metrics = fontMetrics[fontIndex];

		SpriteSheet sheet = SpriteSheet.sheets[metrics[1]];

		short[] text = encodeString(fontIndex, str);

		int width = 0;

		for (int i = 0; i < text.length; i++)
		{
			short code = text[i];

			if (code < 0)
			{
				if (code == -32)
					width += metrics[3];
				else if (code == -10)
					width = 0;
			}
			else
			{
				sheet.layoutFrame(glyphIndices[fontIndex][code], 0, 0, 0);
				width += SpriteSheet.frameWidth;

				if (((i + 1) < text.length) && (text[i + 1] != -10))
					width += metrics[4];
			}

			// Breaks only when the running width passes maxWidth and the previous code is not
			// already a newline.
			if (width > maxWidth && i > 0 && text[i - 1] != -10)
			{
				if (code == -32)
					text[i] = -10;
				else
				{
					int j = i;

					i--;
					// Backs up to the nearest earlier space or newline; a space there becomes the
					// break, and the loop resumes after it, measuring the carried word on the new
					// line.
					while (i > 0 && text[i] != -32 && text[i] != -10)
						i--;

					// If no space was found, the word is split by inserting a newline before the
					// current code.
					if (text[i] == -32)
						text[i] = -10;
					else
						text = insertAt(text, (short) -10, j);
				}

				width = 0;
			}
		}

		return text;
	}

	public static int measureHeight(int fontIndex, short[] text)
	{
		short[] metrics = fontMetrics[fontIndex];

		// One line even for empty text, and one more for each newline after index 0, so "A\nB"
		// gives two line heights.
		int total = metrics[2];

		for (int i = 1; i < text.length; i++)
		{
			if (text[i] == -10)
				total += metrics[2];
		}

		return total;
	}


	public static int measureLine(int fontIndex, short[] text, int offset)
	{
		short[] metrics = fontMetrics[fontIndex];
		SpriteSheet sheet = SpriteSheet.sheets[metrics[1]];

		runRemaining = 0;

		int width = 0;

		while ((offset + runRemaining) < text.length && text[offset + runRemaining] != -10)
		{
			short code = text[offset + runRemaining++];

			if (code < 0)
			{
				if (code == -32)
					width += metrics[3];
				continue;
			}

			sheet.layoutFrame(glyphIndices[fontIndex][code], 0, 0, 0);
			width += SpriteSheet.frameWidth;

			// Spacing is added only between codes on the same line, not after the line's last
			// code.
			if (offset + runRemaining < text.length && text[offset + runRemaining] != -10)
				width += metrics[4];
		}

		return width;
	}

	private static short[] insertAt(short[] seq, short value, int pos)
	{
		short[] result = new short[seq.length + 1];

		System.arraycopy(seq, 0, result, 0, pos);
		result[pos] = value;
		System.arraycopy(seq, pos, result, pos + 1, seq.length - pos);

		return result;
	}
}
