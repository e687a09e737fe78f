/*
 * Checks the start on a held loop: once the splashes pass, the title stays up over 100 more
 * frames, and only a key press moves on to the main menu.
 */
package dorvora;

import static dorvora.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GameState;

public class StartTest {

	@Test
	public void splashesPassAndTheTitleWaitsForAKeyBeforeTheMainMenu() throws Exception {
		start(newHome());
		hold();
		stepUntil(() -> state() == -1 && splashWaiting(), 100);
		step(100);
		assertTrue("the title waits for a key", state() == -1 && splashWaiting());
		press(FIRE);
		stepUntil(() -> state() == 0, 5);
		assertEquals("MAIN MENU", GameState.nameOf(screen().menuId));
		assertEquals("SELECT", GameState.nameOf(screen().defaultId));
	}
}
