/*
 * Plays a four-team custom league through its three rounds, then tests LeagueTable directly:
 * recordResult, the ranking found by paint, and a schedule with two meetings. Standings rows read
 * won, drawn, lost, goals for, goals against and points, as the first asserted arrays show.
 */
package dorvora;

import static dorvora.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameScene;
import unnamed.GameState;
import unnamed.LeagueTable;

/** A custom league played from the main menu, and the rules of its table. */
public class LeagueTest {

	@BeforeClass
	public static void startGame() throws Exception {
		startHeld(newHome());
	}

	@Test
	public void leagueIsSetUpPlayedRoundByRoundAndEndsWithTheFinalTable() throws Exception {
		press(DOWN, DOWN, SOFT_RIGHT);
		assertEquals(14, state());
		press(DOWN, LEFT, SOFT_RIGHT);
		assertEquals(5, state());
		assertEquals("four teams", 4, screen().count);
		press(SOFT_RIGHT);
		int[] teams = GameState.playerOrder.clone();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < i; j++) {
				assertNotEquals("distinct teams", teams[i], teams[j]);
			}
		}
		assertEquals(10, state());
		// Four teams meeting once need three rounds, and turn holds that count.
		assertEquals("one meeting", 3, GameState.turn);
		for (int round = 1; round <= 3; round++) {
			assertEquals(10, state());
			press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
			playToFullTime();
			assertEquals(8, state());
			assertEquals(round, GameState.roundCounter);
			assertEquals("both matches of the round are shown", 5, screen().count);
			// Row 0 of matches is the player's game, with the home team first and its goals in
			// columns 2 and 3.
			assertEquals(teams[0], GameState.matches[0][0]);
			assertEquals(GameState.scores[0], GameState.matches[0][2]);
			assertEquals(GameState.scores[1], GameState.matches[0][3]);
			for (int[] row : GameState.standings) {
				assertEquals("every team has played each round", round, row[0] + row[1] + row[2]);
				assertEquals(3 * row[0] + row[1], row[5]);
			}
			press(SOFT_RIGHT);
		}
		assertTrue(LeagueTable.isFinished());
		assertEquals(12, state());
		assertEquals("FINAL TABLE", GameState.nameOf(screen().menuId));
		boolean first = LeagueTable.getPlayerRow() == 0;
		press(SOFT_RIGHT);
		// Only a first place leads on to state 26; any other finish returns to the main menu.
		assertEquals(first ? 26 : 0, state());
	}

	@Test
	public void tableOrdersByPointsThenGoalDifferenceThenGoals() throws Exception {
		GameState.teamCount = 4;
		GameState.subCount = 3;
		GameState.standings = new int[4][6];
		LeagueTable.recordResult(0, 1, 1);
		LeagueTable.recordResult(1, 3, 0);
		LeagueTable.recordResult(2, 2, 1);
		LeagueTable.recordResult(3, 0, 0);
		assertArrayEquals(new int[] { 0, 1, 0, 1, 1, 1 }, GameState.standings[0]);
		assertArrayEquals(new int[] { 1, 0, 0, 3, 0, 3 }, GameState.standings[1]);
		// Teams 1 and 2 have 3 points each. Teams 0 and 3 have 1 point and a difference of 0, and
		// team 0's one goal puts it ahead of team 3, so it sits in row 2.
		assertEquals("the player's team is ranked after both winners", 2, rowOfTheFirstTeam());
		LeagueTable.recordResult(0, 5, 0);
		assertEquals("four points", 0, rowOfTheFirstTeam());
		// Team 1 ends on 3 points with 3-2, and team 2 on 3 points with 5-6.
		LeagueTable.recordResult(1, 0, 2);
		LeagueTable.recordResult(2, 3, 5);
		assertEquals(3, GameState.standings[1][5]);
		assertEquals("3 points, +1 ahead of 3 points, -1", 1, GameState.standings[1][3] - GameState.standings[1][4]);
		// Forcing 3 points ties team 0 with teams 1 and 2, where its 6-1 goal difference leads.
		GameState.standings[0][5] = 3;
		assertEquals("goal difference +5 ranks first", 0, rowOfTheFirstTeam());
		// Team 0 and team 1 now both stand at 3 points and +1, and team 1's three goals beat team
		// 0's one.
		GameState.standings[0][3] = 1;
		GameState.standings[0][4] = 0;
		assertEquals("same points and difference: more goals rank first", 1, rowOfTheFirstTeam());
	}

	static int rowOfTheFirstTeam() {
		// The rank is read only after painting the table on a 176x220 image.
		new LeagueTable(10, 0, 5, 57).paint(Image.createImage(176, 220).getGraphics(), null, null);
		return LeagueTable.getPlayerRow();
	}

	@Test
	public void everyOpponentIsMetOncePerRoundOfMeetings() {
		GameState.teamCount = 4;
		// matchFactor 2 doubles the three rounds, so resetSchedule sets turn to 6.
		GameState.matchFactor = 2;
		for (int i = 0; i < 4; i++) {
			GameState.playerOrder[i] = 10 + i;
		}
		LeagueTable.resetSchedule();
		assertEquals(6, GameState.turn);
		// Resources are loaded before the matches are simulated and cleared afterwards.
		GameScene.loadResources();
		int[] met = new int[4];
		while (!LeagueTable.isFinished()) {
			met[LeagueTable.currentTeam() - 10]++;
			LeagueTable.simulateMatch(1, 0, GameState.matches);
			assertEquals("the player plays at home in slot 0", 10, GameState.matches[0][0]);
		}
		GameScene.clearSessionData();
		// Slot 0 never meets itself, and each other team is met twice; six 1-0 wins give 18
		// points.
		assertArrayEquals(new int[] { 0, 2, 2, 2 }, met);
		assertEquals("six wins", 18, GameState.standings[0][5]);
	}
}
