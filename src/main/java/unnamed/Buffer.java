/*
 * Stores one frame's sprite draw list as parallel arrays of 27 slots each, filled through
 * SpriteQueue.add, plus an offset for the frame.
 */
package unnamed;

public final class Buffer {
	public int count = 0;
	public int[] ids;
	public int[] tags;
	public int offsetX;
	public int offsetY;

	public int[] xs;
	public int[] ys;
	public SpriteSheet[] sprites;

	Buffer(SpriteQueue queue) {
		sprites = new SpriteSheet[27];
		xs = new int[27];
		ys = new int[27];
		ids = new int[27];
		tags = new int[27];
	}

}
