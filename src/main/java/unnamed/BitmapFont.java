/*
 * Renders text from a single glyph atlas image. load parses a header, the per-glyph metrics and
 * the embedded image, and glyphIndex maps each character to a metrics row. draw clips to each
 * glyph's cell and paints the whole atlas shifted so that glyph lands at the pen position; measure
 * sums the same advances without drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	public int lineHeight;

	private int glyphCount = 0;

	private Image image = null;

	/**
	 * Three bytes per glyph: atlas x, atlas y (both read as unsigned) and width.
	 */
	private byte[] glyphMetrics;

	private int fixedWidth;

	public boolean proportional;

	private static final String[] charTable = {
			"ÄÁÀÚÙÜÉÈÊÇÍÌÎÏÖÓÒÑßÃÕĞİŞ", "ÁĄČĆĎĚÉĘÍŁŇŃÓŘŠŚÚŮÝŽŹŻ" };

	private final int glyphIndex(char ch) {
		int index = 0;
		if (ch < 0x20) {
			return 0;
		}
		// Characters 0x20 to 0x5F map straight to rows 0 to 63, for example 'A' to row 33.
		// Anything else, lowercase included, is looked up in charTable and becomes row 64 onward,
		// or row 0 when absent. This requires text 0 to start with '0' or '1'.
		if (ch < 0x60) {
			return ch - 0x20;
		}
		// The first character of text 0 selects the extended character table
		int extendedCharsFound = charTable[GameState.nameOf(0).charAt(0) - 48]
				.indexOf(ch);

		if (extendedCharsFound >= 0) {
			return 0x40 + extendedCharsFound;
		}

		return index;
	}

	public final int measure(String text) {
		int width = 0;

		for (int i = 0; i < text.length(); i++) {
			if (proportional) {
				width += glyphMetrics[glyphIndex(text.charAt(i)) * 3 + 2] + 1;
			} else {
				width += fixedWidth + 1;
			}
		}
		return width;
	}

	public final void load(byte[] data) {
		fixedWidth = data[0];
		lineHeight = data[1];
		glyphCount = data[2];

		glyphMetrics = new byte[glyphCount * 3];

		int offset = 3;

		for (int i = 0; i < glyphCount * 3; i++) {
			glyphMetrics[i] = data[offset++];
		}

		image = Image.createImage(data, offset, data.length - offset);
	}

	public final void draw(Graphics g, int x, int y, String text) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		for (int i = 0; i < text.length(); i++) {
			int glyph_index = glyphIndex(text.charAt(i));
			byte glyphWidth = glyphMetrics[glyph_index * 3 + 2];
			// Glyphs that start beyond the clip's right or bottom edge are skipped but still
			// advance the pen.
			if (x < clipX + clipWidth && y < clipY + clipHeight) {
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.clipRect(x, y, glyphWidth, lineHeight);
				int glyphYOffset;
				if ((glyphYOffset = glyphMetrics[glyph_index * 3 + 1]) < 0) {
					// For example, a stored -56 becomes 200.
					glyphYOffset += 256;
				}
				g.drawImage(image, x - (glyphMetrics[glyph_index * 3] & 0xFF), y
						- glyphYOffset, Graphics.TOP | Graphics.LEFT);
			}
			if (proportional) {
				x += glyphWidth + 1;
			} else {
				x += fixedWidth + 1;
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public BitmapFont() {
		proportional = true;
	}
}
