/*
 * Walks the challenges menu and checks that each preset cup and preset league sets up its teams
 * from its own row of GameState.formationData or GameState.playerData, backing out to the main
 * menu after each one.
 */
package dorvora;

import static dorvora.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import unnamed.GameState;

/** The eight preset challenges, from the challenges menu. */
public class ChallengesTest {

	/**
	 * From the main menu, three DOWNs and SOFT_RIGHT open the challenges list (state 17); rows 0
	 * to 3 hold the cups and rows 4 to 7 the leagues.
	 */
	static void toChallenge(int row) throws Exception {
		press(DOWN, DOWN, DOWN, SOFT_RIGHT);
		assertEquals(17, state());
		for (int i = 0; i < row; i++) {
			press(DOWN);
		}
		press(SOFT_RIGHT);
	}

	/** Plays on, continuing every screen, until the main menu shows again. */
	static void playToTheEnd() throws Exception {
		while (state() != 0) {
			if (state() < 0) {
				playToFullTime();
			} else {
				press(SOFT_RIGHT);
			}
		}
	}

	@Test
	public void presetCupsAndLeaguesStartWithTheirOwnTeams() throws Exception {
		startHeld(newHome());
		for (int challenge = 0; challenge < 4; challenge++) {
			toChallenge(challenge);
			assertEquals(9, state());
			byte[] cup = GameState.formationData[challenge];
			assertEquals(cup[0], GameState.squadSize);
			// The loop runs cup[0] + 1 times, so with cup[0] = 3, playerOrder[0..3] must equal
			// cup[1..4].
			for (int i = 0; i <= cup[0]; i++) {
				assertEquals(cup[i + 1], GameState.playerOrder[i]);
			}
			press(SOFT_LEFT, DOWN, DOWN, SOFT_RIGHT);
			assertEquals(0, state());

			toChallenge(4 + challenge);
			assertEquals(10, state());
			assertEquals(GameState.nameOf(96 + challenge), GameState.nameOf(screen().menuId));
			byte[] league = GameState.playerData[challenge];
			assertEquals(league[0], GameState.teamCount);
			assertEquals("the player's team stays first", league[1], GameState.playerOrder[0]);
			// Opponents after slot 0 may be drawn in any order, so both lists are sorted before
			// comparing; league[0] = 4 gives three opponents.
			int[] drawn = Arrays.copyOfRange(GameState.playerOrder, 1, league[0]);
			int[] listed = new int[league[0] - 1];
			for (int i = 0; i < listed.length; i++) {
				listed[i] = league[i + 2];
			}
			Arrays.sort(drawn);
			Arrays.sort(listed);
			assertArrayEquals(listed, drawn);
			press(SOFT_LEFT, DOWN, DOWN, SOFT_RIGHT);
			assertEquals(0, state());
		}
	}
}
