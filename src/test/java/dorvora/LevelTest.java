/*
 * Builds ScrollList menus from rows of six shorts, with the type in slot 0 and the value, minimum,
 * maximum and step in slots 2 to 5, as the stepping tests show. handleKey gets game action codes
 * (1 up, 6 down, 2 left, 5 right) and -6 and -7 as the soft keys.
 */
package dorvora;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Level;
import unnamed.ScrollList;

/** The rules of Level.handleKey that every menu rests on. */
public class LevelTest {

	static {
		// The soft key codes are set once for the class, so that -6 and -7 reach handleKey as soft
		// keys.
		Level.leftSoftKey = -6;
		Level.rightSoftKey = -7;
	}

	static ScrollList list(int flags, int left, int right, short[]... rows) {
		return new ScrollList(3, rows, flags, left, right);
	}

	@Test
	public void cursorSkipsCaptionsAndWrapsAtBothEnds() {
		ScrollList menu = list(0, -1, 14, new short[] { 0, 7, 21, 0, 0, 0 }, new short[] { 1, 48, 0, 0, 0, 0 },
				new short[] { 0, 9, 22, 0, 0, 0 });
		// Row 1 has type 1, so DOWN from row 0 lands on row 2 and then wraps to row 0.
		menu.handleKey(6);
		assertEquals("the caption is skipped", 2, menu.cursor);
		menu.handleKey(6);
		assertEquals(0, menu.cursor);
		menu.handleKey(1);
		assertEquals(2, menu.cursor);
		menu.handleKey(1);
		assertEquals(0, menu.cursor);
	}

	@Test
	public void softKeysAnswerOnlyWhenLabelled() {
		// A left label of -1 leaves that soft key unlabelled, so it returns -1.
		ScrollList menu = list(0, -1, 14, new short[] { 0, 7, 21, 0, 0, 0 }, new short[] { 2, 46, 3, 1, 8, 1 });
		assertEquals(-1, menu.handleKey(-6));
		assertEquals("a type 0 row gives its value", 21, menu.handleKey(-7));
		menu.handleKey(6);
		assertEquals("other rows give 999", 999, menu.handleKey(-7));
		ScrollList back = list(0, 15, -1, new short[] { 0, 7, 21, 0, 0, 0 });
		assertEquals(998, back.handleKey(-6));
		assertEquals(-1, back.handleKey(-7));
	}

	@Test
	public void valuesStepAndWrapWithinTheirRange() {
		// The first row holds 4 within 2..8 with step 2. Two RIGHTs give 6 and then 8, a third
		// wraps to 2, and LEFT wraps back to 8.
		ScrollList menu = list(0, -1, 14, new short[] { 2, 53, 4, 2, 8, 2 }, new short[] { 0, 7, 21, 0, 0, 0 });
		menu.handleKey(5);
		menu.handleKey(5);
		assertEquals(8, menu.cells[0][2]);
		menu.handleKey(5);
		assertEquals(2, menu.cells[0][2]);
		menu.handleKey(2);
		assertEquals(8, menu.cells[0][2]);
		menu.handleKey(6);
		menu.handleKey(5);
		assertEquals("a type 0 row keeps its value", 21, menu.cells[1][2]);
	}

	@Test
	public void flag512KeepsEveryValueDistinct() {
		// With flag 512 the other rows hold 126 and 127, so RIGHT from 125 jumps to 128 and then
		// wraps to 125, which row 0 itself has left free.
		ScrollList pickers = list(512, 15, 57, new short[] { 3, 64, 125, 125, 128, 1 },
				new short[] { 3, 65, 126, 125, 128, 1 }, new short[] { 3, 66, 127, 125, 128, 1 });
		pickers.handleKey(5);
		assertEquals("126 and 127 are taken", 128, pickers.cells[0][2]);
		pickers.handleKey(5);
		assertEquals("wraps past the taken ones", 125, pickers.cells[0][2]);
		ScrollList free = list(0, 15, 57, new short[] { 3, 64, 125, 125, 128, 1 }, new short[] { 3, 65, 126, 125, 128, 1 });
		free.handleKey(5);
		assertEquals(126, free.cells[0][2]);
	}
}
