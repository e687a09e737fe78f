/*
 * Plays the menus by key presses through Phone and checks the GameScene's state number and the
 * texts that GameState.nameOf gives for a page's ids and cells. All tests share one game started
 * once for the class, so each first backs out to state 0 with toMainMenu, and a test that changes
 * settings puts them back for the others.
 */
package dorvora;

import static dorvora.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Battle;
import unnamed.GameState;
import unnamed.Level;
import unnamed.WrappedText;

/** Menus, options and help, played from the main menu with the keys. */
public class MenusTest {

	@BeforeClass
	public static void startGame() throws Exception {
		startHeld(newHome());
	}

	/**
	 * Presses the left soft key at most six times and stops as soon as state 0 shows, so a test
	 * left on a nested page still reaches the main menu; the assertion fails if six backs were not
	 * enough.
	 */
	static void toMainMenu() throws Exception {
		for (int i = 0; i < 6 && state() != 0; i++) {
			press(SOFT_LEFT);
		}
		assertEquals(0, state());
	}

	@Test
	public void cursorMovesAndWrapsTheRightSoftKeyEntersAndTheLeftGoesBack() throws Exception {
		toMainMenu();
		Level menu = screen();
		assertEquals(0, menu.cursor);
		press(UP);
		// From cursor 0, UP wraps to the last row; column 1 of the cursor's row holds the entry's
		// name id.
		assertEquals("wraps to EXIT", "EXIT", GameState.nameOf(menu.cells[menu.cursor][1]));
		press(DOWN, DOWN);
		assertEquals("wraps to CUP", "CUP", GameState.nameOf(menu.cells[menu.cursor][1]));
		press(SOFT_LEFT);
		assertSame("no back key on the main menu", menu, screen());
		// Five rows down from CUP is HELP, a page whose action is BACK.
		press(DOWN, DOWN, DOWN, DOWN, DOWN, SOFT_RIGHT);
		assertEquals("HELP", GameState.nameOf(screen().menuId));
		assertEquals("BACK", GameState.nameOf(screen().actionId));
		press(SOFT_LEFT);
		assertEquals(0, state());
	}

	@Test
	public void optionsSwitchSoundAndReplaysOff() throws Exception {
		toMainMenu();
		press(UP, UP, UP, SOFT_RIGHT);
		assertEquals("OPTIONS", GameState.nameOf(screen().menuId));
		assertEquals("ON", GameState.nameOf(screen().cells[0][2]));
		// LEFT on row 0 and RIGHT on row 1 each turn their setting to OFF; column 2 holds the
		// value shown.
		press(LEFT, DOWN, RIGHT);
		assertEquals("OFF", GameState.nameOf(screen().cells[0][2]));
		assertEquals("OFF", GameState.nameOf(screen().cells[1][2]));
		press(SOFT_LEFT);
		assertEquals(0, state());
		assertEquals(0, GameState.soundOn);
		assertEquals(0, GameState.replaysOn);

		// With replays off a match records nothing.
		press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		stepUntil(() -> Battle.sideA != null, 10);
		assertNull(Battle.recorder);
		// The pause menu's third entry leaves the match for the main menu.
		press(SOFT_LEFT, DOWN, DOWN, SOFT_RIGHT);
		stepUntil(() -> state() == 0, 10);
		// Sound and replays go back on because the later tests in this class run on the same game.
		GameState.soundOn = 1;
		GameState.replaysOn = 1;
	}

	@Test
	public void helpPagesNameThePhoneKeysAndScroll() throws Exception {
		toMainMenu();
		press(UP, UP, SOFT_RIGHT, SOFT_RIGHT);
		assertEquals("CONTROLS", GameState.nameOf(screen().menuId));
		WrappedText page = (WrappedText) screen();
		assertEquals("UP", page.gaNames[5]);
		// One DOWN scrolls by one line, and two UPs stop at 0 instead of going below.
		press(DOWN);
		assertEquals(1, get(page, "scrollOffset"));
		press(UP, UP);
		assertEquals(0, get(page, "scrollOffset"));
		// Back from a help page lands on the help menu, state 1, not the main menu.
		press(SOFT_LEFT);
		assertEquals(1, state());
		press(UP, SOFT_RIGHT);
		assertEquals("ABOUT", GameState.nameOf(screen().menuId));
		press(SOFT_LEFT, SOFT_LEFT);
		assertEquals(0, state());
	}
}
