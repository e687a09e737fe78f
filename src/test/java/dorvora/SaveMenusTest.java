/*
 * Covers the saved league two ways. Class setup runs a child JVM that plays a league's first
 * round, writes the league() text to a file and saves from the quit dialog; the first test resumes
 * and compares. The second test gives each field that record() prints its own value, writes them
 * through saveMatch into a store, clears several, reads them back with loadMatch and compares the
 * printed text, so a field read in another order than it was written shows up.
 */
package dorvora;

import static dorvora.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameState;
import unnamed.PngStore;

/** A league saved from its quit dialog, resumed at the next start; and the layout of the record. */
public class SaveMenusTest {

	/**
	 * The folder both runs share, so the resumed start finds the child's record stores and its
	 * league file.
	 */
	static File home;

	static String league() {
		return Arrays.deepToString(GameState.standings) + Arrays.toString(GameState.playerOrder) + GameState.roundCounter;
	}

	/** The earlier run: plays the first round of a league, then saves and exits from the quit dialog. */
	static void saveALeagueFromTheQuitDialog() throws Exception {
		startHeld(new File(System.getProperty("user.home")), "--quit");
		// Two rows down is the league; the soft keys then pass its pickers and screens to the
		// kick-off.
		press(DOWN, DOWN, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		playToFullTime();
		press(SOFT_RIGHT);
		// State 10 after the result is the screen the league is saved from and later resumes at.
		assertEquals(10, state());
		Files.write(new File(System.getProperty("user.home"), "league").toPath(), league().getBytes());
		press(SOFT_LEFT);
		assertEquals("QUIT", GameState.nameOf(screen().menuId));
		// The quit dialog's second entry saves before exiting.
		press(DOWN, SOFT_RIGHT);
		release();
	}

	@BeforeClass
	public static void saveThenStartAgain() throws Exception {
		home = newHome();
		assertEquals(0, runBefore(home, SaveMenusTest.class, "saveALeagueFromTheQuitDialog"));
		startHeld(home);
	}

	@Test
	public void theLeagueResumesAtTheScreenItWasSavedFrom() throws Exception {
		assertEquals(18, state());
		assertEquals("RESUME SAVED GAME?", GameState.nameOf(screen().menuId));
		press(SOFT_RIGHT);
		assertEquals(10, state());
		assertEquals(new String(Files.readAllBytes(new File(home, "league").toPath())), league());
		// Resuming removes the SSSt store, so loading it again returns false.
		assertFalse("the save is used once", PngStore.loadStore("SSSt"));
		press(SOFT_RIGHT);
		assertEquals("the second round's opponent comes from the fixtures", 4, state());
		assertEquals(2, GameState.seqIndex);
	}

	@Test
	public void theRecordReadsBackWhatWasWritten() {
		// Each field gets its own nonzero value, so one read into the wrong slot changes the
		// printed record.
		GameState.seqIndex = 2;
		GameState.seqPos = 5;
		GameState.selectedTeam = 3;
		GameState.dirty = true;
		GameState.matches[3][2] = 7;
		GameState.activeTeams[1] = 44;
		GameState.scores[0] = 3;
		GameState.formationIndex[1] = 8;
		GameState.substitutionsLeft[0] = 1;
		GameState.teamCount = 6;
		GameState.playerOrder[5] = 33;
		GameState.halfLength = 6;
		GameState.matchFactor = 4;
		GameState.subCount = 2;
		GameState.roundCounter = 9;
		GameState.turn = 20;
		GameState.timer = 3;
		GameState.standings = new int[6][6];
		GameState.standings[5][5] = 12;
		GameState.squadSize = 5;
		GameState.step = 4;
		GameState.flags[2] = true;
		GameState.tierByPlayer[1] = 4;
		byte[][][] stats = { GameState.passing, GameState.shooting, GameState.dribbling, GameState.tackling,
				GameState.speed, GameState.stamina, GameState.strength, GameState.agility, GameState.morale,
				GameState.fatigue, GameState.form, GameState.stepTable };
		for (int i = 0; i < stats.length; i++) {
			// Each of the twelve stat tables gets its own value, 1 to 12, in row 1 slot 15, so a
			// table read in place of another is caught.
			stats[i][1][15] = (byte) (i + 1);
		}
		String written = record();
		// beginRecord starts the record that saveMatch writes into and saveStore keeps under SSSx.
		PngStore.beginRecord(2700);
		// The true flag marks a save from the menus; readBoolean reads it back first, before
		// loadMatch.
		GameState.saveMatch(true);
		PngStore.saveStore("SSSx");
		// Clearing these fields leaves loadMatch as the only way their values can return.
		GameState.seqIndex = -1;
		GameState.standings = null;
		for (byte[][] stat : stats) {
			stat[1][15] = 0;
		}
		GameState.step = 0;
		assertTrue(PngStore.loadStore("SSSx"));
		assertTrue("saved from the menus", PngStore.readBoolean());
		GameState.loadMatch();
		PngStore.discardRecord();
		assertEquals(written, record());
	}

	static String record() {
		StringBuilder all = new StringBuilder();
		for (Object value : new Object[] { GameState.seqIndex, GameState.seqPos, GameState.selectedTeam, GameState.dirty,
				GameState.matches, GameState.activeTeams, GameState.scores, GameState.formationIndex, GameState.substitutionsLeft,
				GameState.teamCount, GameState.playerOrder, GameState.halfLength, GameState.matchFactor,
				GameState.subCount, GameState.roundCounter, GameState.turn, GameState.timer, GameState.standings,
				GameState.squadSize, GameState.step, GameState.flags, GameState.tierByPlayer, GameState.passing,
				GameState.shooting, GameState.dribbling, GameState.tackling, GameState.speed, GameState.stamina,
				GameState.strength, GameState.agility, GameState.morale, GameState.fatigue, GameState.form,
				GameState.stepTable }) {
			// Wrapping each value in an array lets deepToString print nested arrays, scalars and
			// null alike; the semicolons keep neighbouring fields apart.
			all.append(Arrays.deepToString(new Object[] { value })).append(';');
		}
		return all.toString();
	}
}
