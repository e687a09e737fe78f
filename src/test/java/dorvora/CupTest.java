/*
 * Sets up a two-round custom cup from the main menu with only minnows as opponents, plays each
 * round to full time and checks how the step counter and the end screen follow the score. A second
 * test calls isCupOver directly on GameState fields. Both tests share the one game started in
 * startGame.
 */
package dorvora;

import static dorvora.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameResources;
import unnamed.GameScene;
import unnamed.GameState;

/** A custom cup, set up and played from the main menu, and the rule that ends a cup. */
public class CupTest {

	@BeforeClass
	public static void startGame() throws Exception {
		startHeld(newHome());
	}

	@Test
	public void cupIsSetUpThenEachRoundIsWonReplayedOrLost() throws Exception {
		press(DOWN, SOFT_RIGHT);
		assertEquals(13, state());
		press(LEFT);
		assertEquals("two rounds", 2, screen().cells[0][2]);
		press(DOWN, RIGHT);
		// The team picker holds the team index plus 125, so subtracting 125 gives the id expected
		// in playerOrder[0].
		int own = screen().cells[1][2] - 125;
		press(DOWN, LEFT);
		assertEquals("the only class drawn stays on", "YES", GameState.nameOf(screen().cells[3][2]));
		// MINNOWS is switched on first because the only class drawn cannot be turned off; only
		// then is WORLD CLASS turned off.
		press(DOWN, DOWN, DOWN, DOWN, RIGHT, UP, UP, UP, UP, LEFT);
		assertEquals("MINNOWS on", "YES", GameState.nameOf(screen().cells[7][2]));
		assertEquals("WORLD CLASS off", "NO", GameState.nameOf(screen().cells[3][2]));
		press(SOFT_RIGHT);
		assertEquals(own, GameState.playerOrder[0]);
		// Entry 287 holds one tier per team; both opponents must be tier 0 and differ from each
		// other and from the player's team.
		byte[] tiers = GameResources.getBytes(287);
		for (int i = 1; i <= 2; i++) {
			assertEquals("opponents are minnows", 0, tiers[GameState.playerOrder[i]]);
			assertNotEquals(own, GameState.playerOrder[i]);
		}
		assertNotEquals(GameState.playerOrder[1], GameState.playerOrder[2]);

		while (state() == 9) {
			int round = GameState.step;
			assertEquals(round == 0 ? "SEMI FINAL" : "FINAL", GameState.nameOf(screen().menuId));
			assertEquals(GameState.playerOrder[round + 1], GameState.activeTeams[1]);
			press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
			playToFullTime();
			assertEquals(8, state());
			int[] score = GameState.scores.clone();
			// Only a win moves step on; a draw keeps step and makes REPLAY the default choice.
			assertEquals("a win goes on", score[0] > score[1] ? round + 1 : round, GameState.step);
			if (score[0] == score[1]) {
				assertEquals("REPLAY", GameState.nameOf(screen().defaultId));
			}
			press(SOFT_RIGHT);
		}
		assertEquals(11, state());
		if (GameState.step == 2) {
			assertEquals("WINNERS", GameState.nameOf(screen().cells[0][1]));
		} else {
			assertEquals("KNOCKED OUT", GameState.nameOf(screen().cells[2][1]));
		}
		press(SOFT_RIGHT);
		assertEquals(0, state());
	}

	@Test
	public void aCupEndsWhenARoundIsLostOrTheLastIsWon() {
		GameScene menus = new GameScene();
		// With squadSize 3 the cup lasts three rounds, so step 1 is mid-cup and step 3 means every
		// round was won.
		GameState.squadSize = 3;
		GameState.step = 1;
		GameState.scores[0] = 1;
		GameState.scores[1] = 1;
		assertFalse("a draw is replayed", menus.isCupOver());
		GameState.scores[0] = 2;
		assertFalse(menus.isCupOver());
		GameState.scores[0] = 0;
		assertTrue("lost", menus.isCupOver());
		GameState.step = 3;
		GameState.scores[0] = 2;
		assertTrue("every round won", menus.isCupOver());
	}
}
