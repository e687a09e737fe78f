/*
 * Checks that challenge records survive a restart. A child JVM plays the first preset cup and
 * league to their end and quits; this JVM then starts on the same record stores and reads both
 * record pages. A record value indexes the text arrays, so 0 reads WINNERS.
 */
package dorvora;

import static dorvora.ChallengesTest.*;
import static dorvora.Phone.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import unnamed.GameState;

/** The best result of each challenge, written when it ends and kept across a restart. */
public class RecordsTest {

	/** The earlier run: plays the first preset cup and the first preset league, then exits. */
	static void playTheFirstCupAndLeague() throws Exception {
		// Runs in the child JVM, where Phone.main has set user.home to the shared folder; --quit
		// ends that JVM when the MIDlet exits.
		startHeld(new File(System.getProperty("user.home")), "--quit");
		toChallenge(0);
		playToTheEnd();
		assertTrue("the cup's record is written", GameState.cupRecords[0] >= 0);
		toChallenge(4);
		playToTheEnd();
		assertTrue("the league's record is written", GameState.leagueRecords[0] >= 0);
		// UP wraps to EXIT on the main menu, and release lets the game's own loop run again.
		press(UP, SOFT_RIGHT);
		release();
	}

	@Test
	public void recordsAreShownOnTwoPagesAfterARestart() throws Exception {
		File home = newHome();
		assertEquals(0, runBefore(home, RecordsTest.class, "playTheFirstCupAndLeague"));
		startHeld(home);
		byte cupRecord = GameState.cupRecords[0], leagueRecord = GameState.leagueRecords[0];
		assertTrue(cupRecord >= 0 && leagueRecord >= 0);
		press(DOWN, DOWN, DOWN, DOWN, SOFT_RIGHT);
		assertEquals(15, state());
		String[] cupTexts = { "WINNERS", "FINAL", "SEMI FINAL", "QUARTER FINAL" };
		assertEquals(cupTexts[cupRecord], GameState.nameOf(screen().cells[1][2]));
		// Row 3 shows --- for a challenge without a record.
		assertEquals("---", GameState.nameOf(screen().cells[3][2]));
		press(SOFT_RIGHT);
		assertEquals(16, state());
		String[] places = { "WINNERS", "2ND", "3RD", "4TH" };
		assertEquals(places[leagueRecord], GameState.nameOf(screen().cells[1][2]));
		press(SOFT_LEFT);
		assertEquals(0, state());
	}
}
