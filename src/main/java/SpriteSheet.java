/*
 * Loads sprite sheets from a byte stream whose multi-byte fields are low byte first, and draws
 * their frames onto one shared MIDP Graphics target. A 32-bit flags word picks the format: with
 * flag value 1 clear, frames are palette-indexed run-length bytes; with it set, frames are encoded
 * images, optionally cut into sub-frames by 5-byte records when flag value 2 is set. layoutFrame
 * fills the static drawX, drawY, frameWidth and frameHeight, and drawFrame then reads them.
 * setGraphics must be called before drawing, and sheets must be allocated before load.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
	/** All loaded SpriteSheets, indexed by slot */
	public static SpriteSheet[] sheets;

	/** Filled by layoutFrame, top-left position of frame being drawn */
	public static int drawX, drawY;
	/** Filled by layoutFrame, size of frame being drawn */
	public static int frameWidth, frameHeight;

	/**
	 * Decode target shared by every indexed sheet, allocated once by the first constructor with
	 * room for 32*32*10 pixels; each indexed draw overwrites it.
	 */
	private static int[] pixelBuffer;
	public static Graphics graphics;

	private int flags;

	private int[][] palettes;
	private int[][][] paletteCache;
	private int[] currentPalette;
	private int[][] currentCache;
	private byte[][] frameData;
	/**
	 * Each frame byte splits into a palette index in its low shift bits (mask) and a run length
	 * minus one in its high bits (restMask); cacheSize is the number of possible run lengths.
	 */
	private int shift, mask, restMask, cacheSize;
	private byte[] frameSizes;
	private int fixedWidth, fixedHeight;
	private Image[] images;
	private int frameCount;
	/** Frame info packed into blocks of 5 bytes (image index, x/y offset, width, height). */
	private byte[] frameInfo;

	public SpriteSheet() {
		if (pixelBuffer == null) {
			pixelBuffer = new int[32 * 32 * 10];
		}
	}

	/** Load a sprite sheet from a stream into the given slot. */
	public static void load(int slotIdx, InputStream in) throws IOException {
		// The slot is assigned only after readData returns, so a failed read leaves the old entry
		// in place.
		SpriteSheet spr = new SpriteSheet();
		spr.readData(in);
		sheets[slotIdx] = spr;
	}

	private void readData(InputStream in) throws IOException {
		flags = in.read() & 0xff | (in.read() & 0xff) << 8
				| ((in.read() & 0xff) << 16 | (in.read() & 0xff) << 24);

		if ((flags & 1) == 0) {
			readIndexed(in);
		} else {
			readImages(in);
		}
		System.gc();
	}

	private void readIndexed(InputStream in) throws IOException {
		int i, j;
		short pcol;

		// read palettes
		palettes = new int[in.read() & 0xff][];
		int paletteSize = in.read() & 0xff;
		for (i = 0; i < palettes.length; i++) {
			palettes[i] = new int[paletteSize];
			for (j = 0; j < paletteSize; j++) {
				// Colors are 16-bit values with 4 bits each for alpha, red, green and blue.
				pcol = (short) (in.read() & 0xff | (in.read() & 0xff) << 8);
				palettes[i][j] = expandColor(pcol);
			}
		}
		// compute number of bits for pixel colors vs. number of copies
		shift = 0;
		mask = 1;
		// Example: paletteSize 16 gives shift 4, mask 0x0f, restMask 0xf0 and cacheSize 16;
		// paletteSize 1 stops at shift 1 with mask 1.
		while (((paletteSize - 1) >> ++shift) != 0) {
			mask |= 1 << shift;
		}
		restMask = ~mask & 0x000000ff;
		cacheSize = (restMask >> shift) + 1;
		paletteCache = new int[palettes.length][][];
		// With zero palettes this returns early and currentPalette stays null.
		selectPalette(0);

		// read frames
		frameCount = in.read() & 0xff | (in.read() & 0xff) << 8;
		if ((flags & 4) != 0) {
			fixedWidth = in.read() & 0xff;
			fixedHeight = in.read() & 0xff;
		} else {
			frameSizes = new byte[frameCount * 2];
			// Sizes come as width, height byte pairs, one pair per frame.
			new DataInputStream(in).readFully(frameSizes);
		}
		frameData = new byte[frameCount][];
		for (i = 0; i < frameData.length; i++) {
			int length = (short) (in.read() & 0xff | (in.read() & 0xff) << 8);
			frameData[i] = new byte[length];
			new DataInputStream(in).readFully(frameData[i]);
		}
		System.gc();
	}

	private void readImages(InputStream in) throws IOException {
		int i;

		images = new Image[in.read() & 0xff];
		for (i = 0; i < images.length; i++) {
			byte[] data = new byte[in.read() & 0xff | (in.read() & 0xff) << 8];
			new DataInputStream(in).readFully(data);
			images[i] = Image.createImage(data, 0, data.length);
		}
		if ((flags & 2) != 0) {
			frameCount = in.read() & 0xff | (in.read() & 0xff) << 8;
			frameInfo = new byte[frameCount * 5];
			new DataInputStream(in).readFully(frameInfo);
		} else {
			// Without frame records each image is exactly one frame.
			frameCount = images.length;
		}
	}

	private static int expandColor(short color) {
		// Each nibble is repeated into a full byte, so 0xF80C becomes 0xFF8800CC.
		return (color & 0xf000) << 16 | (color & 0xf000) << 12
				| (color & 0x0f00) << 12 | (color & 0x0f00) << 8
				| (color & 0x00f0) << 8 | (color & 0x00f0) << 4
				| (color & 0x000f) << 4 | color & 0x000f;
	}

	/** Decode data for a frame. */
	private void decodeFrame(int frameIdx) {
		int n, i, j, pos = 0;
		byte[] data = frameData[frameIdx];

		for (i = 0; i < data.length; i++) {
			// Example with shift 4: byte 0x3A gives n 4 and j 10, writing four pixels of color 10;
			// byte 0x05 writes one pixel of color 5.
			n = ((data[i] & 0xff) >> shift) + 1;
			j = data[i] & mask;
			if (n == 1) {
				// single pixel
				pixelBuffer[pos++] = currentPalette[j];
				continue;
			}
			// A cache row holds one color repeated cacheSize times, so a whole run is a single
			// arraycopy.
			System.arraycopy(currentCache[j], 0, pixelBuffer, pos, n);
			pos += n;
		}
	}

	public void selectPalette(int paletteIdx) {
		// Image sheets have no palettes, and an index past the last palette keeps the current one.
		if ((flags & 1) != 0 || paletteIdx >= palettes.length) {
			return;
		}

		currentPalette = palettes[paletteIdx];

		// generate cache table if necessary
		if (paletteCache[paletteIdx] == null) {
			// Cache tables are built the first time a palette is selected and kept for later
			// selections.
			paletteCache[paletteIdx] = new int[palettes[paletteIdx].length][];
			for (int i = 0; i < paletteCache[paletteIdx].length; i++) {
				paletteCache[paletteIdx][i] = new int[cacheSize];
				// 0xff >> shift equals cacheSize - 1, so every entry of the row is filled.
				for (int j = 0; j <= 0xff >> shift; j++) {
					paletteCache[paletteIdx][i][j] = palettes[paletteIdx][i];
				}
			}
		}
		currentCache = paletteCache[paletteIdx];
	}

	public void setPalette(short[] color) {
		if ((flags & 1) != 0) {
			return;
		}

		// The palette built here is not stored in palettes, so a later selectPalette replaces it.
		currentPalette = new int[color.length];
		for (int i = 0; i < color.length; i++) {
			currentPalette[i] = expandColor(color[i]);
		}
		currentCache = new int[color.length][];
		for (int i = 0; i < currentCache.length; i++) {
			currentCache[i] = new int[cacheSize];
			for (int j = 0; j < currentCache[i].length; j++) {
				currentCache[i][j] = currentPalette[i];
			}
		}
	}

	/**
	 * Layout a frame given its position and anchor point. Sets
	 * SpriteSheet.drawX, SpriteSheet.drawY, SpriteSheet.frameWidth and
	 * SpriteSheet.frameHeight.
	 */
	public void layoutFrame(int frameIdx, int x, int y, int anchor) {
		// On an early return the static fields keep the values of the previous layout.
		if (frameIdx >= frameCount) {
			return;
		}

		// setup offset and width/height
		if ((flags & 1) == 0) {
			// indexed sprite
			if (frameIdx >= frameData.length) {
				return;
			}

			if ((flags & 4) != 0) {
				frameWidth = fixedWidth;
				frameHeight = fixedHeight;
			} else {
				frameWidth = frameSizes[frameIdx * 2 + 0] & 0xff;
				frameHeight = frameSizes[frameIdx * 2 + 1] & 0xff;
			}
		} else {
			if ((flags & 2) == 0) {
				frameWidth = images[frameIdx].getWidth();
				frameHeight = images[frameIdx].getHeight();
			} else {
				frameWidth = frameInfo[frameIdx * 5 + 3] & 0xff;
				frameHeight = frameInfo[frameIdx * 5 + 4] & 0xff;
			}
		}
		// Example: width 20, x 100 gives drawX 80 with RIGHT, 90 with HCENTER and 100 otherwise.
		drawX = x - ((anchor & Graphics.RIGHT) != 0 ? frameWidth
				: (anchor & Graphics.HCENTER) != 0 ? frameWidth / 2 : 0);
		drawY = y - ((anchor & Graphics.BOTTOM) != 0 ? frameHeight
				: (anchor & Graphics.VCENTER) != 0 ? frameHeight / 2 : 0);
	}

	/** Draw a frame at a base coordinate with an anchor. */
	public void drawFrame(int frameIdx, int x, int y, int anchor) {
		if ((flags & 1) == 0) {
			// indexed sprite
			if (frameIdx >= frameCount) {
				return;
			}
			layoutFrame(frameIdx, x, y, anchor & 0xff);
			if (frameWidth <= 0 || frameHeight <= 0) {
				return;
			}

			// skip drawing if out of bounds
			if (drawX >= graphics.getClipX() + graphics.getClipWidth()
					|| drawY >= graphics.getClipY() + graphics.getClipHeight()) {
				return;
			}
			// skip drawing if off-screen
			if (drawX + frameWidth < graphics.getClipX()
					|| drawY + frameHeight < graphics.getClipY()
					|| drawX >= graphics.getClipX() + graphics.getClipWidth()
					|| drawY >= graphics.getClipY() + graphics.getClipHeight()) {
				return;
			}

			decodeFrame(frameIdx);
			// Scan length is frameWidth, and alpha processing is on so the decoded alpha nibble is
			// honoured.
			graphics.drawRGB(pixelBuffer, 0, frameWidth, drawX, drawY,
					frameWidth, frameHeight, true);
		} else {
			layoutFrame(frameIdx, x, y, anchor & 0xff);
			if (frameWidth <= 0 || frameHeight <= 0) {
				return;
			}

			// skip drawing if out of bounds
			if (drawX >= graphics.getClipX() + graphics.getClipWidth()
					|| drawY >= graphics.getClipY() + graphics.getClipHeight()) {
				return;
			}
			// skip drawing if off-screen
			if (drawX + frameWidth < graphics.getClipX()
					|| drawY + frameHeight < graphics.getClipY()
					|| drawX >= graphics.getClipX() + graphics.getClipWidth()
					|| drawY >= graphics.getClipY() + graphics.getClipHeight()) {
				return;
			}

			if ((flags & 2) != 0) {
				// need to crop and translate
				int oldClipX = graphics.getClipX();
				int oldClipY = graphics.getClipY();
				int oldClipW = graphics.getClipWidth();
				int oldClipH = graphics.getClipHeight();
				graphics.clipRect(drawX, drawY, frameWidth, frameHeight);
				int offX = frameInfo[frameIdx * 5 + 1] & 0xff;
				int offY = frameInfo[frameIdx * 5 + 2] & 0xff;
				// The whole image is shifted by the record offset so only the clipped
				// sub-rectangle shows: offX 16 at drawX 50 places the image at 34 and reveals its
				// columns 16 to 31.
				graphics.drawImage(images[frameInfo[frameIdx * 5 + 0] & 0xff],
						drawX - offX, drawY - offY, Graphics.LEFT | Graphics.TOP);
				graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
			} else {
				graphics.drawImage(images[frameIdx], drawX, drawY,
						Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	public static final void setGraphics(Graphics g) {
		// keep track of target graphics object
		graphics = g;
	}
}
