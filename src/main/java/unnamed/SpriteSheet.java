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

		int f = 1 + 6 * frameId; // Frame data offset.
		short v_frame_w = frameData[f + 2];
		short v_frame_h = frameData[f + 3];

		if (v_frame_w == 0 || v_frame_h == 0) {
			return;
		}

		int v_drawX = x - frameData[f + 4];
		int v_drawY = y - frameData[f + 5];

		if (v_drawX >= clipX + clipW || v_drawY >= clipY + clipH) {
			return;
		}

		graphics.clipRect(v_drawX, v_drawY, v_frame_w, v_frame_h);

		graphics.drawImage(image, v_drawX - frameData[f + 0], v_drawY - frameData[f + 1], Graphics.TOP | Graphics.LEFT);

		graphics.setClip(clipX, clipY, clipW, clipH);
	}

	public final boolean setImage(Image i, short[] frames) {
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

	public final boolean loadImage(byte[] imageData, short[] _frameData) {
		image = createImage(imageData);
		if (image != null) {
			frameData = _frameData;
			if (frameData != null) {
				return true;
			}
		}
		return false;
	}
}
