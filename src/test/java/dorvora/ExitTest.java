/*
 * Checks that options and records survive an EXIT. A first run, started through runBefore with the
 * same home directory, changes them and leaves, then a second start reads them back.
 */
package dorvora;

import static dorvora.Phone.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import unnamed.GameState;
import unnamed.Scene;

public class ExitTest {

	/** The earlier run: switches sound and replays off, then leaves with EXIT. */
	static void switchOptionsOffAndExit() throws Exception {
		startHeld(new File(System.getProperty("user.home")), "--quit");
		press(UP, UP, UP, SOFT_RIGHT, LEFT, DOWN, RIGHT, SOFT_LEFT);
		// These are set directly rather than by playing, so that the next start can show they were
		// stored.
		GameState.cupRecords[2] = 1;
		GameState.leagueRecords[3] = 4;
		GameState.skillLevels[7] = 40;
		press(UP, SOFT_RIGHT);
		assertNull("EXIT releases the scene", Scene.current);
		release();
	}

	@Test
	public void exitEndsTheMidletAndTheOptionsAreKeptForTheNextStart() throws Exception {
		File home = newHome();
		assertEquals("the MIDlet ended", 0, runBefore(home, ExitTest.class, "switchOptionsOffAndExit"));
		startHeld(home);
		assertEquals(0, GameState.soundOn);
		assertEquals(0, GameState.replaysOn);
		assertEquals(1, GameState.cupRecords[2]);
		assertEquals(4, GameState.leagueRecords[3]);
		// A league record that was never changed reads -1.
		assertEquals(-1, GameState.leagueRecords[2]);
		assertEquals(40, GameState.skillLevels[7]);
		press(UP, UP, UP, SOFT_RIGHT);
		assertEquals("OFF", GameState.nameOf(screen().cells[0][2]));
	}
}
