/*
 * Draws text from two bitmap font strips, one white and one red, by clipping to one glyph cell and
 * drawing the whole strip shifted so that glyph lands at the pen position. loadFont must run
 * first, because it builds the per-glyph x offsets from the width table, loads both strips and
 * sets lineHeight from the white strip's height. charWidth and stringWidth measure text with the
 * same widths that drawString advances by, so measured and drawn widths match.
 */
package calvirio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {

	/**
	 * Pixel widths of the glyphs for codes 33 ('!') through 126, indexed by code minus 33; the
	 * glyphs sit left to right in the strip images in this order.
	 */
	private static byte[] charWidths = {3, 6, 8, 6, 9, 9, 3, 4, 5, 4, 7, 3, 4, 4, 4, 7, 6, 7, 7, 7, 7, 7, 7, 7, 7, 3, 3,
			7, 7, 7, 7, 12, 8, 8, 8, 8, 7, 6, 8, 8, 3, 7, 8, 7, 10, 8, 9, 8, 9, 9, 8, 7, 8, 10, 12, 8, 9, 7, 4, 4, 4, 7,
			8, 4, 7, 7, 7, 7, 7, 5, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 8, 10, 7, 8, 6, 6, 2, 6, 7};
	/**
	 * Left edge of each glyph in the strip, the running sum of earlier widths: '!' starts at 0,
	 * the next glyph at 3, the one after at 3+6=9.
	 */
	private static short[] charOffsets;

	private static Image redFontImage;
	private static Image whiteFontImage;

	private static int spaceWidth = 4;
	private static int tabWidth = 8;

	public static int lineHeight;

	public static void loadFont() {
		charOffsets = new short[charWidths.length];
		charOffsets[0] = 0;

		try {
			for (int i = 1; i < charWidths.length; i++) {
				charOffsets[i] = (short) (charOffsets[i - 1] + charWidths[i - 1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			redFontImage = Image.createImage("/r1.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			whiteFontImage = Image.createImage("/w1.png");
			// If the white strip fails to load, lineHeight stays 0.
			lineHeight = whiteFontImage.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static int charWidth(char c, int h) {
		if (c > ' ' && c < 127) {
			return charWidths[c - 33];
		}
		if (c == ' ') {
			return spaceWidth;
		}
		if (c == '\t') {
			return tabWidth;
		}

		// A newline is measured as h pixels of horizontal advance and makes no line break; any
		// other unlisted character has zero width.
		if (c == '\n') {
			return h;
		}
		return 0;
	}

	public static int stringWidth(String str, int h) {
		if (str == null)
			return 0;
		int stringWidth = 0;
		int len = str.length();
		for (int index = 0; index < len; index++)
			stringWidth += charWidth(str.charAt(index), h);

		return stringWidth;
	}

	public static void drawString(Graphics g, String str, int x, int y, int anchor, int h, int color) {

		int hAlignment = Graphics.LEFT;
		int vAlignment = Graphics.TOP;
		// TOP is tested before BOTTOM and VCENTER, and LEFT before RIGHT and HCENTER, so if both
		// flags of a pair are set the first one wins; with no flag the default is TOP and LEFT.
		if ((anchor & Graphics.TOP) != 0) {
			vAlignment = Graphics.TOP;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			vAlignment = Graphics.BOTTOM;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			vAlignment = Graphics.VCENTER;
		}

		if ((anchor & Graphics.LEFT) != 0) {
			hAlignment = Graphics.LEFT;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			hAlignment = Graphics.RIGHT;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			hAlignment = Graphics.HCENTER;
		}
		// Calculate real text placement based on alignment and anchor
		switch (hAlignment) {
			case Graphics.RIGHT:
				x -= stringWidth(str, h);
				break;
			case Graphics.HCENTER:
				// For example, a string 16 pixels wide anchored HCENTER at x=100 starts drawing at
				// x=92.
				x -= stringWidth(str, h) / 2;
				break;
			case Graphics.LEFT:
			default:
				break;
		}
		switch (vAlignment) {
			case Graphics.BOTTOM:
				y -= h;
				break;
			case Graphics.TOP:
				break;
			case Graphics.VCENTER:
				y -= h / 2;
				break;
		}

		int xp = x;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();

		int len = str.length();
		for (int index = 0; index < len; index++) {
			int cw = 0;

			char c = str.charAt(index);
			if (c > ' ' && c < 127) {

				// Only color codes 3 (white strip) and 5 (red strip) draw anything; any other code
				// still advances the pen, leaving a blank gap.
				if (color == 3) {

					// Clipping to one glyph cell and moving the strip left by that glyph's offset
					// shows just that glyph.
					g.setClip(xp, y, charWidths[c - 33], h);
					g.drawImage(whiteFontImage, xp - charOffsets[c - 33], y,
							Graphics.TOP | Graphics.LEFT);
				} else if (color == 5) {

					g.setClip(xp, y, charWidths[c - 33], h);
					g.drawImage(redFontImage, xp - charOffsets[c - 33], y,
							Graphics.TOP | Graphics.LEFT);
				}
				cw = charWidths[c - 33];
			} else {
				cw = charWidth(c, h);
			}
			xp += cw;
		}
		// Restores the caller's clip, which each glyph draw overwrote.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
