/*
 * Saves a friendly in the middle of play in a child JVM and checks that the next start offers to
 * resume it unchanged. Both runs print the match with match(); the child writes its text to a file
 * in the shared home just before saving, so equal strings mean score, clock, ball and per-player
 * positions came back.
 */
package dorvora;

import static dorvora.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.Battle;
import unnamed.GameState;
import unnamed.Projectile;
import unnamed.Scene;

/** A match saved from its pause menu, resumed at the next start with its score, clock and positions. */
public class SaveMatchTest {

	/**
	 * Prints tick, score, ball position, the first stepTable value of each side, then for each of
	 * the eleven players sideA's x and sideB's y.
	 */
	static String match() {
		StringBuilder all = new StringBuilder(Battle.tick + " " + GameState.scores[0] + "-" + GameState.scores[1] + " ball "
				+ Projectile.posX + "," + Projectile.posY + " keepers " + GameState.stepTable[0][0] + "," + GameState.stepTable[1][0]);
		for (int i = 0; i < 11; i++) {
			all.append(' ').append(Battle.sideA.units[i].posX).append(',').append(Battle.sideB.units[i].posY);
		}
		return all.toString();
	}

	/** The earlier run: plays a friendly for a while, then saves and exits from the pause menu. */
	static void saveAMatchFromThePauseMenu() throws Exception {
		startHeld(new File(System.getProperty("user.home")), "--quit");
		press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		// Plays to tick 300 with no team screen open, so SOFT_LEFT then opens the pause menu on
		// the pitch.
		play(() -> Battle.tick >= 300 && Battle.menu == null, 3000);
		press(SOFT_LEFT);
		assertNotNull("the pause menu stops the match", Battle.menu);
		Files.write(new File(System.getProperty("user.home"), "match").toPath(), match().getBytes());
		// The pause menu's second entry saves and exits, after which no scene is current.
		press(DOWN, SOFT_RIGHT);
		assertNull(Scene.current);
		release();
	}

	@Test
	public void theMatchResumesWithItsScoreClockAndPositions() throws Exception {
		File home = newHome();
		assertEquals(0, runBefore(home, SaveMatchTest.class, "saveAMatchFromThePauseMenu"));
		startHeld(home);
		assertEquals(18, state());
		// On state 18, accepting the offer goes straight into the match.
		press(SOFT_RIGHT);
		stepUntil(() -> Scene.current instanceof Battle, 5);
		assertEquals(new String(Files.readAllBytes(new File(home, "match").toPath())), match());
		playToFullTime();
		assertEquals(8, state());
		assertEquals(GameState.scores[0], screen().cells[0][2]);
		press(SOFT_RIGHT);
		assertEquals(0, state());
	}
}
