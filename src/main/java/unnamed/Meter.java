/*
 * Draws one sprite and its shadow from a SpriteSheet shared by all meters, at the meter's position
 * minus the camera. Side 0 uses frames 0 and 1 and other sides use 2 and 3; setRenderer must run
 * first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Meter extends Drawable {

	private int posX;
	private int posY;
	private int side;

	private static SpriteSheet renderer;

	public Meter(int x, int y, int side) {
		posX = x;
		posY = y;
		this.side = side;
	}

	public final int getDepth() {
		// Depth key from y shifted left by 8 bits; for example, posY 10 gives 15<<8 = 3840.
		return posY < -105 ? (posY - 5) << 8 : (posY + 5) << 8;
	}

	public final void render(Graphics g) {
		int renderX = posX - Camera.viewX;
		int renderY = posY - Camera.viewY;
		int frame = side == 0 ? 0 : 2;
		renderer.drawFrame(g, renderX, renderY, frame);
	}

	public final void drawFrame(Graphics g) {
		int frame = side == 0 ? 1 : 3;
		if (frame >= 0) {
			renderer.drawFrame(g, posX - Camera.viewX, posY - Camera.viewY,
					frame);
		}
	}

	public static final void setRenderer(SpriteSheet sprite) {
		renderer = sprite;
	}
}
