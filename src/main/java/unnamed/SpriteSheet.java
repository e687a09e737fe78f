/*
 * Draws single frames out of one sheet image. Each frame's source rectangle and anchor come from a
 * short array. The image can be supplied directly or decoded from bytes, and the frame data is
 * accepted only when an image exists. drawFrame clips the target to the frame rectangle, draws the
 * whole image shifted into place, and restores the caller's clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	private short[] frameData; // Each frame is described by 6 shorts.
	private Image image;

	public SpriteSheet() {
		image = null;
	}

	public static final Image createImage(byte[] data) {
		if (data == null) {
			return null;
		}
		return Image.createImage(data, 0, data.length);
	}

	public final void drawFrame(Graphics graphics, int x, int y, int frameId) {
		if (image == null) {
			return;
		}

		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipW = graphics.getClipWidth();
		int clipH = graphics.getClipHeight();

		// Entry 0 is skipped. Each frame stores source x, source y, width, height, anchor x and
		// anchor y.
		int f = 1 + 6 * frameId; // Frame data offset.
		short frameWidth = frameData[f + 2];
		short frameHeight = frameData[f + 3];

		if (frameWidth == 0 || frameHeight == 0) {
			return;
		}

		// For example, a frame at source (32,0) with anchor (8,16) drawn at (100,50) gives a draw
		// position of (92,34), and the image is placed at (60,34).
		int drawX = x - frameData[f + 4];
		int drawY = y - frameData[f + 5];

		if (drawX >= clipX + clipW || drawY >= clipY + clipH) {
			return;
		}

		// The clip limits the full-image draw to this frame's rectangle, and the old clip is put
		// back afterwards.
		graphics.clipRect(drawX, drawY, frameWidth, frameHeight);

		graphics.drawImage(image, drawX - frameData[f + 0], drawY - frameData[f + 1], Graphics.TOP | Graphics.LEFT);

		graphics.setClip(clipX, clipY, clipW, clipH);
	}

	public final boolean setImage(Image i, short[] frames) {
		// image is assigned even when false is returned. frameData is replaced only when the image
		// is non-null.
		image = i;
		// If image worked, then set new frame data.
		if (image != null) {
			frameData = frames;
			if (frameData != null) {
				return true;
			}
		}
		return false;
	}

	public final boolean loadImage(byte[] imageData, short[] frames) {
		image = createImage(imageData);
		if (image != null) {
			frameData = frames;
			if (frameData != null) {
				return true;
			}
		}
		return false;
	}
}
