/*
 * Animates a puck sprite that travels in fixed-point steps along a heading to a target, parks
 * there through a countdown, then reverses and moves off. update drives movement and chooses the
 * animation frame; render converts the position to screen pixels relative to the camera. The
 * countdown in stage and the sprite are static, so they are shared by every Puck. writeState and
 * readState save and restore the same fields in the same order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Puck extends Drawable {

	/**
	 * Position in 1/256-pixel units. screenX and screenY hold the whole-pixel part, and getDepth
	 * sorts by it.
	 */
	private int fixedX;
	private int fixedY;
	private int screenX;
	private int screenY;
	private int frame;
	public int heading;
	private int frameIndex = -1;

	private static SpriteSheet sprite;
	private int turnTimer = -1;

	private int targetX;
	private int targetY;
	/**
	 * Travelling while -1. From 60 down to 1 it counts the updates spent parked at the target. At
	 * 0 the puck is released to turn and move away.
	 */
	public static int stage = -1;

	public Puck() {
		setSprite(Battle.layer);
	}

	public final void update() {
		// Hide puck
		frameIndex = -1;

		if (Battle.mode != 0 && stage != 0) {
			if (fixedX == targetX && fixedY == targetY) {
				if (stage == -1) {
					stage = 60;
				} else if (stage > 0) {
					stage--;
					turnTimer = 10;
				}

				// The parked frames depend on the countdown: 28 above 30, then 24 or 26 by
				// Battle.mode down to 15, then 30. Heading 64 uses the next frame.
				if (stage > 30) {
					frameIndex = 28;
				} else if (stage > 14 && Battle.mode == 1) {
					frameIndex = 24;
				} else if (stage > 14 && Battle.mode == 2) {
					frameIndex = 26;
				} else {
					frameIndex = 30;
				}

				if (heading == 64) {
					frameIndex++;
				}
			} else {
				// Move puck
				frame = ++frame % 3;

				// heading runs 0 to 255 for a full turn. Adding 15 and shifting by 5 picks one of
				// 8 sectors of 3 frames each. For example, heading 64 gives sector 2 and frames 6
				// to 8.
				int rotated = heading + 15 & 255;
				int direction = rotated >> 5;

				frameIndex = frame + direction * 3;

				fixedX += 1024 * GameResources.sineOf(heading) >> 8;
				fixedY += 1024 * -GameResources.cosineOf(heading) >> 8;

				int dx = targetX - fixedX;
				int dy = targetY - fixedY;
				int distSq = GameResources.tileOffset(dx, dx) + GameResources.tileOffset(dy, dy);

				// Snap to the target when close enough.
				if (distSq <= 4096) {
					fixedX = targetX;
					fixedY = targetY;
				}

				screenX = fixedX >> 8;
				screenY = fixedY >> 8;
			}
		}

		if (stage == 0 && turnTimer > 0) {
			// Turn around once, then keep moving along the new heading.
			if (turnTimer == 10) {
				// Adding 128 reverses the heading. On the update where stage drops from 1 to 0,
				// turnTimer is set to 10 and this block runs straight after. turnTimer then stays
				// above 10, so the puck turns once and keeps moving with no target check.
				heading = heading + 128 & 255;
			}
			turnTimer++;

			frame = ++frame % 3;

			int rotated = heading + 16 & 255;
			int direction = rotated >> 5;

			frameIndex = frame + direction * 3;

			fixedX += 1024 * GameResources.sineOf(heading) >> 8;
			fixedY += 1024 * -GameResources.cosineOf(heading) >> 8;
		}

	}

	public final int getDepth() {
		return screenY << 8;
	}

	/**
	 * Must read exactly the eleven ints that writeState writes, in the same order.
	 */
	public final void readState() {
		screenX = PngStore.readInt();
		screenY = PngStore.readInt();

		fixedX = PngStore.readInt();
		fixedY = PngStore.readInt();

		targetX = PngStore.readInt();
		targetY = PngStore.readInt();

		frameIndex = PngStore.readInt();
		turnTimer = PngStore.readInt();
		frame = PngStore.readInt();
		heading = PngStore.readInt();
		stage = PngStore.readInt();
	}

	public final void render(Graphics graphics) {
		if (frameIndex != -1) {
			int _frameIndex = frameIndex;

			int drawX = GameResources.addHalf(fixedX);
			int drawY = GameResources.addHalf(fixedY);

			drawX >>= 8;
			drawY >>= 8;
			drawX -= Camera.viewX;
			drawY -= Camera.viewY;

			sprite.drawFrame(graphics, drawX, drawY, _frameIndex);

			dispatch(sprite, drawX, drawY, _frameIndex);
		}
	}

	public final void reset() {
		frameIndex = -1;
		stage = -1;
	}

	public final void writeState() {
		PngStore.writeInt(screenX);
		PngStore.writeInt(screenY);
		PngStore.writeInt(fixedX);
		PngStore.writeInt(fixedY);
		PngStore.writeInt(targetX);
		PngStore.writeInt(targetY);
		PngStore.writeInt(frameIndex);
		PngStore.writeInt(turnTimer);
		PngStore.writeInt(frame);
		PngStore.writeInt(heading);
		PngStore.writeInt(stage);
	}

	public final void setSprite(SpriteSheet item) {
		// sprite is static, so this sets the sheet for every Puck.
		sprite = item;
	}

	public final void setPosition(int startX, int startY, int startHeading, int targetX, int targetY) {

		fixedX = startX;
		fixedY = startY;

		screenX = fixedX >> 8;
		screenY = fixedY >> 8;

		this.targetX = targetX;
		this.targetY = targetY;

		heading = startHeading;

		// Setting stage back to -1 restarts travel for every Puck, since stage is static.
		stage = -1;
	}
}
