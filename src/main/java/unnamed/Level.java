/*
 * Abstract menu page: the cells rows hold the entries the cursor moves over, and handleKey turns
 * key codes into cursor moves, value changes or a result code for the caller. In each row, [0] is
 * the type (0 is a selectable action, 1 is skipped by the cursor, 2 to 4 are adjustable). [2] is
 * the value or action id, and [3], [4] and [5] are the minimum, maximum and step.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Level {

	public int menuId;

	public int defaultId = -1;

	public int cursor;

	public int count;

	public int optionFlags;

	public int actionId = -1;

	public int[][] cells = null;

	public static int viewWidth;

	public static int viewHeight;

	public static boolean borderless = false;

	public static int rightSoftKey = -123456;

	public static int leftSoftKey = -123456;

	public abstract void paint(Graphics g, BitmapFont largeFont,
			BitmapFont smallFont);

	public Level(int menuId, int optionFlags, int selectCommand, int keyHandler) {
		this.menuId = menuId;
		this.optionFlags = optionFlags;
		actionId = selectCommand;
		defaultId = keyHandler;
	}

	public int handleKey(int keyCode) {
		// Returns -1 for nothing, and 998 for the left soft key when actionId is set. For the right soft
		// key, when defaultId is set, it returns the row's [2] on a type 0 row and 999 otherwise.
		int result = -1;

		if (keyCode == Canvas.UP) {
			if (cells != null) {
				do {
					cursor--;
					// Moving past either end wraps the cursor and returns without checking the new
					// row's type.
					if (cursor < 0) {
						cursor += count;
						return result;
					}
				} while (cells[cursor][0] == 1);
			}
		} else if (keyCode == Canvas.DOWN) {
			if (cells != null) {
				do {
					cursor++;
					if (cursor >= count) {
						cursor -= count;
						return result;
					}
				} while (cells[cursor][0] == 1);
			}
		} else if (keyCode == Canvas.LEFT) {
			if (cells != null) {
				switch (cells[cursor][0]) {
				case 2: // fall through
				case 3: // fall through
				case 4:
					shiftItem(cursor, -1);
					break;
				}
			}
		} else if (keyCode == Canvas.RIGHT) {
			if (cells != null) {
				switch (cells[cursor][0]) {
				case 2: // fall through
				case 3: // fall through
				case 4:
					shiftItem(cursor, 1);
					break;
				}
			}
		} else if (keyCode == leftSoftKey) {
			if (actionId != -1) {
				result = 998;
			}
		} else if (keyCode == rightSoftKey && defaultId != -1) {
			if (cells != null && cells[cursor][0] == 0) {
				result = cells[cursor][2];
			} else {
				result = 999;
			}
		}
		return result;
	}

	public final void shiftItem(int index, int direction) {
		// With flag 512, keeps stepping until no two rows share a [2] value.
		if (hasFlag(512)) {
			boolean unique;
			do {
				moveValue(index, direction);
				unique = true;
				outer: for (int i = 0; i < cells.length - 1; i++) {
					for (int j = i + 1; j < cells.length; j++) {
						if (cells[i][2] == cells[j][2]) {
							unique = false;
							break outer;
						}
					}
				}

			} while (!unique);
		} else {
			moveValue(index, direction);
		}
	}

	public final boolean hasFlag(int flag) {
		return (optionFlags & flag) != 0;
	}

	private final void moveValue(int idx, int dir) {
		int[] item = cells[idx];
		// Step item[2] by item[5], wrapping around between item[3] and item[4]
		int range = item[4] - item[3];
		int newValue = item[2] + dir * item[5];

		// For example, with a range of 0 to 10 and a step of 2, going down from 0 gives -2, then
		// -2 + 10 + 2 = 10; going up from 10 gives 12, then 0.
		if (newValue < item[3]) {
			newValue += range + item[5];
		}
		if (newValue > item[4]) {
			newValue -= range + item[5];
		}

		item[2] = newValue;
	}

	public static final void setLastPosition(int direction, int xSlot,
			int currentX, int currentY) {
		// direction and xSlot are ignored.
		viewWidth = currentX;
		viewHeight = currentY;
	}
}
