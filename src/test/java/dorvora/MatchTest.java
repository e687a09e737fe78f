package dorvora;

import static dorvora.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Battle;
import unnamed.GameResources;
import unnamed.GameState;
import unnamed.Popup;
import unnamed.Projectile;
import unnamed.ScrollList;
import unnamed.Scene;
import unnamed.Unit;

/** Friendly matches played from the main menu: the match itself, its menus, team screen and replay. */
public class MatchTest {

	@BeforeClass
	public static void startGame() throws Exception {
		startHeld(newHome());
	}

	/** From the main menu through the pickers, the line-up and the pre-match screen to the kick-off. */
	static void kickOff() throws Exception {
		assertEquals(0, state());
		press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		takeKickOff();
	}

	/**
	 * Kicks off with game key A when it is the human side's kick-off (a key held meanwhile would
	 * only delay the computer's), and waits for the ball to roll.
	 */
	static void takeKickOff() throws Exception {
		stepUntil(() -> {
			if (Battle.side == 0) {
				display.keyPressed(KEY_1);
			}
			return Scene.current instanceof Battle && Battle.running;
		}, 300);
	}

	/** The human side's player that the keys steer. */
	static Unit controlled() {
		return Battle.sideB.units[Battle.sideB.currentIndex];
	}

	static void toMainMenu() throws Exception {
		press(SOFT_LEFT, DOWN, DOWN, SOFT_RIGHT);
		stepUntil(() -> state() == 0, 10);
	}

	@Test
	public void friendlyRunsFromTheTeamPickersToTheResult() throws Exception {
		press(SOFT_RIGHT);
		assertEquals(5, state());
		assertEquals(2, screen().count);
		press(RIGHT);
		assertNotEquals("the picks stay distinct", screen().cells[0][2], screen().cells[1][2]);
		int home = screen().cells[0][2] - 125, away = screen().cells[1][2] - 125;
		press(SOFT_RIGHT);
		assertEquals(4, state());
		assertEquals(home, GameState.activeTeams[0]);
		assertEquals(away, GameState.activeTeams[1]);
		press(SOFT_RIGHT, SOFT_RIGHT);
		takeKickOff();
		play(() -> Battle.tick == 680 && Battle.menu != null, 3000);
		assertTrue("the team screen shows HALF TIME", Battle.showingHalfTime);
		playToFullTime();
		assertEquals(1360, Battle.tick);
		assertEquals(8, state());
		assertEquals(GameState.scores[0], screen().cells[0][2]);
		assertEquals(GameState.scores[1], screen().cells[2][2]);
		assertEquals(125 + home, screen().cells[0][1]);
		press(SOFT_RIGHT);
		assertEquals(0, state());
	}

	@Test
	public void aGoalIsCountedAndReplayedThenTheOtherSideKicksOffAndTheArrowsSteer() throws Exception {
		kickOff();
		stepUntil(() -> !Battle.sideA.active && !Battle.sideB.active && Battle.running, 500);
		int[] before = GameState.scores.clone();
		// The ball rolls over the line of the bottom goal, the human side's.
		Projectile.setPosition(28672, 278 << 8, 0);
		Projectile.setHeading(128);
		Projectile.setSpeed(6, 0, 80);
		step(1);
		assertEquals(Battle.BANNER_GOAL, Battle.bannerIndex);
		assertEquals(before[1] + 1, GameState.scores[1]);
		assertEquals(before[0], GameState.scores[0]);
		assertEquals("the human side kicks off", 0, Battle.side);
		assertEquals(1, Battle.phase);
		StringBuffer[] scoreLines = (StringBuffer[]) get(Battle.class, "scoreLines");
		assertEquals(GameState.nameOf(125 + GameState.activeTeams[1]) + " " + GameState.scores[1], scoreLines[1].toString());

		// Replays are on: the goal plays back, then the match goes on.
		stepUntil(() -> Battle.recorder.mode == 2, 100);
		assertTrue(Battle.recorder.size() > 0);
		int tick = Battle.tick;
		stepUntil(() -> Battle.recorder.mode == 0, 100);
		assertEquals("the clock stands still during the replay", tick, Battle.tick);

		stepUntil(() -> !Battle.timingEnabled, 300);
		press(KEY_1);
		stepUntil(() -> Battle.running, 30);
		assertTrue("the kick-off moves the ball", Projectile.speed > 0);
		// Right after a kick the arrows bend the ball; then they steer the player.
		stepUntil(() -> Battle.curlTimer <= 0 && Battle.liftTimer <= 0 && Battle.phase == 7
				&& Battle.sideB.currentIndex != -1 && controlled().mode == 0, 300);
		press(RIGHT);
		assertEquals(64, controlled().heading);
		press(LEFT);
		assertEquals(192, controlled().heading);
		// A player in midfield is not at the edge of the pitch.
		Method outsideBounds = Unit.class.getDeclaredMethod("outsideBounds");
		outsideBounds.setAccessible(true);
		controlled().posX = 28672;
		controlled().posY = 38784;
		assertEquals(Boolean.FALSE, outsideBounds.invoke(controlled()));
		toMainMenu();
	}

	@Test
	public void pauseMenuContinuesSwitchesSoundAndLeavesForTheMainMenu() throws Exception {
		kickOff();
		press(SOFT_LEFT);
		assertTrue(Battle.menu instanceof ScrollList);
		assertEquals("PAUSED", GameState.nameOf(Battle.menu.menuId));
		int tick = Battle.tick;
		step(20);
		assertEquals("the match stands still", tick, Battle.tick);
		press(UP, LEFT, SOFT_RIGHT);
		assertEquals("sound off", 0, GameState.soundOn);
		press(RIGHT, SOFT_RIGHT);
		assertEquals(1, GameState.soundOn);
		press(DOWN, SOFT_RIGHT);
		assertNull("continue", Battle.menu);
		step(20);
		assertTrue(Battle.tick > tick);
		toMainMenu();
		assertEquals(-1, GameState.seqIndex);
	}

	@Test
	public void teamScreenSwapsPlayersCyclesFormationsAndSubstitutes() throws Exception {
		press(SOFT_RIGHT, SOFT_RIGHT);
		assertTrue(screen() instanceof Popup);
		byte first = GameState.shooting[0][0], second = GameState.shooting[0][1];
		press(FIRE, DOWN, FIRE);
		assertEquals("swapped", second, GameState.shooting[0][0]);
		assertEquals(first, GameState.shooting[0][1]);
		press(RIGHT, FIRE);
		assertEquals(1, GameState.formationIndex[0]);
		for (int i = 0; i < 8; i++) {
			press(FIRE);
		}
		assertEquals("nine formations", 0, GameState.formationIndex[0]);
		press(DOWN, FIRE);
		assertEquals(125 + GameState.activeTeams[1], screen().menuId);
		press(FIRE);
		assertEquals(125 + GameState.activeTeams[0], screen().menuId);
		press(SOFT_RIGHT, SOFT_RIGHT);
		takeKickOff();

		press(SOFT_RIGHT);
		stepUntil(() -> Battle.menu instanceof Popup, 3000);
		// Row 5 is a starter; the cursor goes up past row 0 to the last reserve.
		press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, UP, UP, UP, UP, UP, UP, FIRE);
		assertEquals("one of three substitutions used", 2, GameState.substitutionsLeft[0]);
		assertEquals(4, GameState.form[0][15]);
		press(RIGHT, FIRE, SOFT_RIGHT);
		assertNull(Battle.menu);
		assertSame("the new formation plays", GameResources.getByteRows(9), Battle.sideB.frames);

		// An injury once no substitution is left: the cursor starts among the starters.
		GameState.substitutionsLeft[0] = 0;
		GameState.form[0][5] = 2;
		press(SOFT_RIGHT);
		stepUntil(() -> Battle.menu instanceof Popup, 3000);
		press(FIRE);
		assertEquals("no reserve comes on", 0, GameState.substitutionsLeft[0]);
		press(SOFT_RIGHT);
		assertNull(Battle.menu);
		toMainMenu();
	}
}
