/*
 * Keeps one static view rectangle over the playing field, eases it each frame toward a point ahead
 * of whatever is being followed, and draws the field markings relative to it. update chooses the
 * followed position and heading, and clampViewPosition commits the move. isOnScreen and draw read
 * the rectangle, and save and load write and read the same seven ints in the same order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// camera/viewport that determines what part of the world the player sees
public final class Camera {
	/**
	 * While above zero, update counts this down by one per call and does not move the view.
	 */
	public static int shakeTimer;
	public static final int[] doorCoords;
	public static final int[] wallCoords;
	public static final int[] gateCoords;
	public static final int[] frameOffsets;
	public static int viewHeight;
	public static int viewWidth;
	public static int viewX;
	public static int viewRight;
	public static int viewY;
	public static int viewBottom;
	private static SpriteSheet sprites;
	private static Image tileImage;
	
	/**
	 * Sets the view size and starting position but leaves viewRight and viewBottom unchanged until
	 * the first clampViewPosition or load.
	 */
	public Camera(int viewW, int viewH) {
		viewWidth = viewW;
		viewHeight = viewH;
		viewX = 0;
		viewY = 151 - viewHeight / 2;
	}
	
	/**
	 * Drops the 8 fractional bits of the input and tests the result against the view widened by 16
	 * on the left, right and top but by 160 below, so objects well past the bottom edge still
	 * count as visible.
	 */
	public static final boolean isOnScreen(int x, int y) {
		final int sx = x >> 8;
		final int sy = y >> 8;
		final int dx = GameResources.addHalf(sx);
		final int dy = GameResources.addHalf(sy);
		
		if (dx > viewX - 16 && dx < viewRight + 16 && dy > viewY - 16 && dy < viewBottom + 16 * 10) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns 0 inside the x range and the upper y band, 1 inside the lower band, and 2 otherwise;
	 * for example (100<<8, 30<<8) gives 0. The x test excludes both ends, while each y band
	 * includes one end.
	 */
	public static final int getRegion(int gatex, int gatey) {
		if (gatex > 55 << 8 && gatex < 169 << 8) {
			if (gatey >= 23 << 8 && gatey < 60 << 8) {
				return 0;
			}
			if (gatey > 242 << 8 && gatey <= 279 << 8) {
				return 1;
			}
		}
		return 2;
	}
	
	public static final int getHorizontalZone(int x) {
		if (x < 101 << 8) {
			return 1;
		}
		if (x > 202 << 8) {
			return 0;
		}
		return 2;
	}
	
	public static final int getVerticalZone(int y) {
		// Only a y of exactly 38784 gives 2; any other value is split into 1 below and 0 above.
		if (y < 38784) {
			return 1;
		}
		if (y > 38784) {
			return 0;
		}
		return 2;
	}
	
	/**
	 * Limits each axis to between 0 and the field extent minus the view size, then rebuilds
	 * viewRight and viewBottom from the result; apart from load, these two edges are set only
	 * here.
	 */
	private final void clampViewPosition(int x, int y) {
		viewX = x;
		if (viewX > GameResources.addHalf(225) - viewWidth) {
			viewX = GameResources.addHalf(225) - viewWidth;
		} else if (viewX < 0) {
			viewX = 0;
		}
		
		viewY = y;
		if (viewY > GameResources.addHalf(303) - viewHeight) {
			viewY = GameResources.addHalf(303) - viewHeight;
		} else if (viewY < 0) {
			viewY = 0;
		}
		
		viewBottom = viewY + viewHeight;
		viewRight = viewX + viewWidth;
	}
	
	public final void update() {
		if (shakeTimer > 0) {
			shakeTimer--;
			// A shake also drives the recorder: mode 1 moves to 3 once the projectile is at rest,
			// and when the countdown ends in mode 1 or 3 during phase 1 before tick 1360, it moves
			// to 2.
			if (Battle.recorder != null) {
				if (Projectile.isAtRest() && Battle.recorder.mode == 1) {
					Battle.recorder.setMode(3);
				}
				if (shakeTimer == 0 && (Battle.recorder.mode == 1 || Battle.recorder.mode == 3) && Battle.tick < 1360) {
					if (Battle.phase == 1) {
						Battle.recorder.setMode(2);
					}
				}
			}
		} else {
			// The projectile is the default target. When the battle is not running, the current
			// unit of an active sideA is preferred, then that of sideB, then the start position
			// unless phase is 7, in which case the projectile values remain.
			int heading = Projectile.heading;
			int centerX = Projectile.posX;
			int centerY = Projectile.posY;
			if (!Battle.running) {
				if (Battle.sideA.currentIndex != -1 && Battle.sideA.active) {
					final Unit unit = Battle.sideA.units[Battle.sideA.currentIndex];
					heading = unit.heading;
					centerX = unit.posX;
					centerY = unit.posY;
				} else if (Battle.sideB.currentIndex != -1 && Battle.sideB.active) {
					final Unit unit = Battle.sideB.units[Battle.sideB.currentIndex];
					heading = unit.heading;
					centerX = unit.posX;
					centerY = unit.posY;
				} else if (Battle.phase != 7) {
					centerX = Battle.startX;
					centerY = Battle.startY;
					heading = Battle.heading;
				}
			}
			// The view leads the target along its heading by this percentage of viewWidth, less
			// when the projectile has no speed.
			int leadDistance = 40;
			if (Projectile.speed == 0) {
				leadDistance = 25;
			}
			final int offsetX;
			final int offsetY = offsetX = 0;
			final int dx = GameResources.addHalf(centerX);
			final int dy = GameResources.addHalf(centerY);
			// Addition binds tighter than the shift, so the whole sum is shifted right 8, not only
			// the lead term; with viewWidth 176 and lead 40 the lead term is 70 times
			// sineOf(heading).
			final int tx = dx + leadDistance * viewWidth / 100 * GameResources.sineOf(heading) >> 8;
			final int ty = dy + leadDistance * viewWidth / 100 * -GameResources.cosineOf(heading) >> 8;
			final int targetViewX = tx - viewWidth / 2;
			final int targetViewY = ty - viewHeight / 2;
			// Moves a seventh of the remaining gap per call, capped at 8 each way: a gap of 100
			// gives 14, capped to 8, and a gap of 20 gives 2; integer division means gaps under 7
			// give no step.
			int stepX = (targetViewX - viewX) / 7;
			int stepY = (targetViewY - viewY) / 7;
			if (stepX < -8) {
				stepX = -8;
			} else if (stepX > 8) {
				stepX = 8;
			}
			if (stepY < -8) {
				stepY = -8;
			} else if (stepY > 8) {
				stepY = 8;
			}
			clampViewPosition(viewX + offsetX + stepX, viewY + offsetY + stepY);
		}
	}

	public final void drawTiles(Graphics g, int cameraX, int cameraY) {
		if (tileImage == null) {
			tileImage = SpriteSheet.createImage(GameResources.getBytes(266));
		}

		final int tileSize = tileImage.getWidth();
		// Masking by tileSize - 1 gives the offset within a tile only when the tile width is a
		// power of two; with width 32 and cameraX 70, the first column starts at -6.
		final int startX = -(cameraX & tileSize - 1);
		final int startY = -(cameraY & tileSize - 1);

		for (int y = startY; y < GameCanvas.screenHeight; y += tileSize) {
			for (int x = startX; x < GameCanvas.screenWidth; x += tileSize) {
				int clipX = x;
				int clipY = y;
				int clipW = GameCanvas.screenWidth - x;
				int clipH = GameCanvas.screenHeight - y;
				int srcOffX = 0;
				int srcOffY = 0;

				// clip to screen bounds
				if (clipX < 0) {
					// A tile cut by the left or top edge is still drawn at x, y, since clipX -
					// srcOffX equals x again; only the clip rectangle shrinks.
					srcOffX = -clipX;
					clipW += clipX;
					clipX = 0;
				}
				if (clipY < 0) {
					srcOffY = -clipY;
					clipH += clipY;
					clipY = 0;
				}

				if (clipW >= 0 && clipH >= 0) {
					g.setClip(clipX, clipY, clipW, clipH);
					g.drawImage(tileImage, clipX - srcOffX, clipY - srcOffY, Graphics.LEFT | Graphics.TOP);
				}
			}
		}

		// Restores the full-screen clip, which the loop left narrowed to the last tile.
		GameCanvas.setClipToScreen(g);
	}
	
	public final void load() {
		viewX = PngStore.readInt();
		viewY = PngStore.readInt();
		viewRight = PngStore.readInt();
		viewBottom = PngStore.readInt();
		viewWidth = PngStore.readInt();
		viewHeight = PngStore.readInt();
		shakeTimer = PngStore.readInt();
	}
	
	public static final int[] zoneTable = {
		214 << 8, 151 << 8, 112 << 8, 46 << 8,
		214 << 8, 151 << 8, 112 << 8, 256 << 8,
		10 << 8, 151 << 8, 112 << 8, 46 << 8,
		10 << 8, 151 << 8, 112 << 8, 256 << 8
	};
	
	static {
		// In each pair the first value is unshifted and the second is shifted left 8.
		doorCoords = new int[] { 79, 27 << 8, 142, 27 << 8, 79, 275 << 8, 142, 275 << 8 };
		wallCoords = new int[] { 72, 23 << 8, 149, 23 << 8, 72, 279 << 8, 149, 279 << 8 };
		gateCoords = new int[] { 
			72, 23 << 8, 135, 33 << 8, 
			72, 279 << 8, 135, 269 << 8, 
			86, 33 << 8, 149, 23 << 8, 
			86, 269 << 8, 149, 279 << 8 };
		frameOffsets = new int[] {
			112 << 8, 46 << 8, 
			112 << 8, 120 << 8, 
			112 << 8, 256 << 8,
			112 << 8, 182 << 8 };
	}
	
	/**
	 * Needs setSprites to have been called first, because drawFrame is called on sprites without a
	 * null check. Markings near the top and bottom are drawn only when those parts of the field
	 * can be in view.
	 */
	public final void draw(Graphics g) {
		// tiled background and field outline
		drawTiles(g, viewX, viewY);
		g.setColor(0xFFFFFF);
		g.drawRect(GameResources.addHalf(10) - viewX, GameResources.addHalf(23) - viewY, 
				GameResources.addHalf(204), GameResources.addHalf(256));
		// top edge
		if (viewY <= GameResources.addHalf(72)) {
			g.drawArc(GameResources.addHalf(86) - viewX, GameResources.addHalf(25) - viewY, 
					GameResources.addHalf(52), GameResources.addHalf(42), 220, (180 - 80));
			g.drawArc(GameResources.addHalf(5) - viewX, GameResources.addHalf(18) - viewY, 
					GameResources.addHalf(10), GameResources.addHalf(10), 180 + 95, (180 - 95));
			g.drawArc(GameResources.addHalf(209) - viewX, GameResources.addHalf(18) - viewY, 
					GameResources.addHalf(10), GameResources.addHalf(10), 180 + 0, (180 - 90));
			g.drawRect(GameResources.addHalf(82) - viewX, GameResources.addHalf(23) - viewY,
					GameResources.addHalf(60), GameResources.addHalf(11));
			g.drawRect(GameResources.addHalf(55) - viewX, GameResources.addHalf(23) - viewY, 
					GameResources.addHalf(114), GameResources.addHalf(36));
			sprites.drawFrame(g, GameResources.addHalf(112) - viewX, 
					GameResources.addHalf(46) - viewY, 55);
		}
		
		// center line and circle
		g.drawLine(GameResources.addHalf(10) - viewX, GameResources.addHalf(151) - viewY, 
				GameResources.addHalf(214) - viewX, GameResources.addHalf(151) - viewY);
		sprites.drawFrame(g, GameResources.addHalf(112) - viewX, 
				GameResources.addHalf(151) - viewY, 54);
		g.drawArc(GameResources.addHalf(86) - viewX, GameResources.addHalf(130) - viewY, 
				GameResources.addHalf(52), GameResources.addHalf(42), 0, 360);
		
		// bottom edge
		if (viewY + viewHeight >= GameResources.addHalf(230)) {
			g.drawArc(GameResources.addHalf(86) - viewX, GameResources.addHalf(235) - viewY, 
					GameResources.addHalf(52), GameResources.addHalf(42), 40, 40 + 60);
			sprites.drawFrame(g, GameResources.addHalf(112) - viewX, 
					GameResources.addHalf(256) - viewY, 55);
			g.drawRect(GameResources.addHalf(55) - viewX, GameResources.addHalf(243) - viewY, 
					GameResources.addHalf(114), GameResources.addHalf(37) - 1);
			g.drawRect(GameResources.addHalf(82) - viewX, GameResources.addHalf(268) - viewY, 
					GameResources.addHalf(60), GameResources.addHalf(11));
			g.drawArc(GameResources.addHalf(5) - viewX, GameResources.addHalf(274) - viewY, 
					GameResources.addHalf(10), GameResources.addHalf(10), 0, 85);
			g.drawArc(GameResources.addHalf(209) - viewX, GameResources.addHalf(274) - viewY, 
					GameResources.addHalf(10), GameResources.addHalf(10), 90, 90);
		}
	}
	
	public final void save() {
		PngStore.writeInt(viewX);
		PngStore.writeInt(viewY);
		PngStore.writeInt(viewRight);
		PngStore.writeInt(viewBottom);
		PngStore.writeInt(viewWidth);
		PngStore.writeInt(viewHeight);
		PngStore.writeInt(shakeTimer);
	}
	
	public static final void setSprites(SpriteSheet sprites) {
		Camera.sprites = sprites;
	}
}
