/*
 * Defines the scene lifecycle and a static manager for the single current scene. requestScene only
 * records an id; the next updateCurrent exits the old scene and builds the new one, or else ticks
 * and shows the current scene.
 */
package unnamed;

import framework.GameMIDlet;

import javax.microedition.lcdui.Graphics;

// a game scene
public abstract class Scene {
	public abstract void show();
	
	public abstract void tick();
	
	public abstract void pause();
	
	public abstract void paint(Graphics g);
	
	// scene management
	public static Scene current = null;
	
	private static int pendingId = -1;
	private static int pendingParam = 0;
	
	public static boolean loading = true;
	
	// request a scene change
	public static final void requestScene(int id, int param) {
		// A later request made before updateCurrent replaces an earlier one.
		pendingId = id;
		pendingParam = param;
	}
	
	// free the current scene
	public static final void release() {
		if (current != null) {
			current.exit();
			current = null;
		}
	}
	
	public static final void updateCurrent() {
		if (pendingId != -1) {
			// Kept true while the old scene exits and the new one is built, so paintCurrent draws
			// nothing in between.
			loading = true;
			if (current != null) {
				current.exit();
				current = null;
			}
			final int id = pendingId;
			pendingId = -1;
			current = GameMIDlet.instance.createScreen(id, pendingParam);
			loading = false;
		} else if (current != null) {
			current.tick();
			// tick may release the scene or request another, so show runs only if neither
			// happened.
			if (current != null && pendingId == -1) {
				current.show();
			}
		}
	}
	
	public static final void paintCurrent(Graphics g) {
		if (current != null && !loading) {
			current.paint(g);
		}
	}
	
	public abstract void handleInput(int input); // keypad input
	
	public abstract void exit(); // free

	// integer square root lookup table
	private static short[] squareTable = null;
	
	/**
	 * Returns the floor square root, clamped to 0..128, by binary search over lazily built
	 * squares; for 50 it visits 64, 32, 16, 8, 4 and 6, then returns 7.
	 */
	public static final int sqrtIndex(int value) {
		if (squareTable == null) {
			squareTable = new short[129];
			for (int i = 0; i <= 128; i++) {
				squareTable[i] = (short) (i * i);
			}
		}
		if (value <= 0) return 0;
		if (value >= 128 * 128) return 128;
		
		// binary search
		int mid = 64;
		int step = 64;
		do {
			if (value >= squareTable[mid] && value < squareTable[mid + 1]) {
				return mid;
			}
			step >>= 1;
			if (value < squareTable[mid]) {
				mid -= step;
			} else {
				mid += step;
			}
		} while (step > 0);
		
		return mid;
	}
}
