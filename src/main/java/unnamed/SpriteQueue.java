/*
 * Records and replays per-frame sprite draw lists in a ring of Buffers. In mode 1, select starts a
 * fresh Buffer, add appends entries, and remove pushes the Buffer into the ring, overwriting the
 * oldest when full. In mode 2, each stored frame is drawn for two steps: first at its exact
 * positions, then halfway towards the entries with matching tags in the following frame. The frame
 * is dropped only after the second step. Mode 0 makes select and remove do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteQueue {

	private Buffer current;
	private Buffer next;
	private Buffer[] slots;
	private int capacity;
	private int count;
	private int head;
	private boolean toggle;

	public int mode = 0;

	public SpriteQueue(int capacity) {
        slots = new Buffer[capacity];
		this.capacity = capacity;
		clear();
	}

	public final void add(SpriteSheet sprite, int x, int y, int frameId, int tag) {

		// A frame holds at most 27 entries, the size of the Buffer arrays.
		int index = current.count;
		current.sprites[index] = sprite;
		current.xs[index] = x;
		current.ys[index] = y;
		current.ids[index] = frameId;
		current.tags[index] = tag;
		current.count++;
	}

	public final void select() {

		switch (mode) {
			case 0:
				break;
			case 1:
				current = new Buffer(this);
				break;
			case 2:
				if (count == 0) {
					current = null;
				} else {
					current = slots[head];

					// On the second step of a frame, next is the following frame, so drawAll draws
					// halfway positions. On the first step, or for the last stored frame, next
					// equals current and positions are exact.
					if (toggle && count > 1) {
						int followingHead = head + 1;
						if (followingHead == capacity) {
							followingHead = 0;
						}
						next = slots[followingHead];
					} else {
						next = current;
					}
				}
				break;
		}
	}

	public final void clear() {
		for (int i = 0; i < capacity; i++) {
			slots[i] = null;
		}
		head = 0;
		count = 0;
		current = null;
		next = null;
	}

	public final void drawAll(Graphics graphics) {

		for (int i = 0; i < current.count; i++) {
			int x = current.xs[i];
			int y = current.ys[i];

			// Interpolate towards the matching entry of the next buffer.
			if (current != next) {
				int tag = current.tags[i];

				for (int j = 0; j < next.count; j++) {
					if (next.tags[j] == tag) {
						// Midpoint of the two positions: for example, x 10 and 20 give 15. An
						// entry whose tag has no match keeps its own position.
						x = x + next.xs[j] >> 1;
						y = y + next.ys[j] >> 1;
						break;
					}
				}
			}

			current.sprites[i].drawFrame(graphics, x, y, current.ids[i]);
		}

	}

	public final void remove() {

		switch (mode) {
			case 0:
				break;
			case 1:
				int index = head + count;
				if (index >= capacity) {
					index -= capacity;
				}

				slots[index] = current;
				current = null;

				// When the ring is full, the new frame has just overwritten the oldest slot, so
				// head moves on instead of count growing.
				if (count == capacity) {
					head++;
					if (head == capacity) {
						head = 0;
					}
				} else {
					count++;
				}
				break;
			case 2:
				// Each frame lasts two remove calls, and only the second drops it from the head.
				toggle = !toggle;
				if (toggle == false) {
					slots[head] = null;
					count--;
					head++;

					if (head == capacity) {
						head = 0;
					}
				}
				break;
		}

	}

	public final int size() {
		if (count == 0) {
			return 0;
		}
		// Two playback steps for each stored frame.
		return 2 * count;
	}

	public final int averageX() {
		int baseX = current.offsetX;
		int summedOffsets = next.offsetX + baseX;
		summedOffsets >>= 1;
		return summedOffsets;
	}

	public final int averageY() {
		int baseY = current.offsetY;
		int summedY = next.offsetY + baseY;
		summedY >>= 1;
		return summedY;
	}

	public final void setOffset(int x, int y) {
		current.offsetX = x;
		current.offsetY = y;
	}

	public final void setMode(int i) {
		mode = i;

		switch (mode) {
			case 2:
				// Playback starts on the exact step of the head frame.
				toggle = false;
				break;
		}
	}

}
