/*
 * Starts the game without holding its loop, so sounds run on the game's real sound thread, and
 * checks which player each driver has current by reading its private static fields. waitFor polls
 * up to 50 times at 20 ms, and the @After hook turns sound back on because both tests switch it
 * off.
 */
package dorvora;

import static dorvora.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import driver.NokiaSound;
import driver.Sound;
import unnamed.GameResources;
import unnamed.GameState;

/** The sound drivers, on the game's own loop and sound thread. */
public class SoundTest {

	@BeforeClass
	public static void startGame() throws Exception {
		start(newHome());
	}

	@After
	public void soundOn() {
		GameState.soundOn = 1;
	}

	static void waitFor(Check check) throws Exception {
		for (int i = 0; !check.holds(); i++) {
			assertTrue("not reached", i < 50);
			Thread.sleep(20);
		}
	}

	@Test
	public void eachEventStartsItsPlayerAndAWeakerSoundWaits() throws Exception {
		// The driver keeps fifteen players; here event 301 uses index 9 and event 296 index 4.
		Player[] players = (Player[]) get(Sound.class, "players");
		assertEquals(15, players.length);
		for (Player player : players) {
			assertNotNull(player);
		}
		GameResources.playSound(301);
		waitFor(() -> get(Sound.class, "currentPlayer") == players[9]);
		assertEquals(Player.STARTED, players[9].getState());
		// An event ranked lower than the one playing is not started, so the current player stays.
		GameResources.playSound(296);
		Thread.sleep(100);
		assertSame("the full-time whistle outranks a bounce", players[9], get(Sound.class, "currentPlayer"));
		GameResources.resumeSound();
		waitFor(() -> get(Sound.class, "currentPlayer") == null);
		GameResources.playSound(296);
		waitFor(() -> get(Sound.class, "currentPlayer") == players[4]);

		GameState.soundOn = 0;
		// With sound off, resumeSound still clears the player and a later playSound starts
		// nothing.
		GameResources.resumeSound();
		waitFor(() -> get(Sound.class, "currentPlayer") == null);
		GameResources.playSound(301);
		Thread.sleep(100);
		assertNull("sound off", get(Sound.class, "currentPlayer"));
	}

	@Test
	public void theNokiaDriverPlaysTheTonesOfTheSameEvents() throws Exception {
		NokiaSound nokia = new NokiaSound();
		nokia.pausePlayback();
		nokia.start();
		GameState.soundOn = 0;
		nokia.playNote(293);
		Thread.sleep(100);
		assertNull("sound off", get(NokiaSound.class, "player"));
		GameState.soundOn = 1;
		nokia.playNote(293);
		waitFor(() -> get(NokiaSound.class, "player") != null);
		assertEquals(293, get(NokiaSound.class, "playingId"));
		// Event 301 replaces a playing 293, but 293 does not replace 301 while 301 still plays.
		nokia.playNote(301);
		waitFor(() -> get(NokiaSound.class, "playingId").equals(301));
		nokia.playNote(293);
		Thread.sleep(100);
		assertEquals("a bounce waits for the whistle", 301, get(NokiaSound.class, "playingId"));
		// Once the whistle has ended, the bounce plays.
		((com.nokia.mid.sound.Sound) get(NokiaSound.class, "player")).stop();
		nokia.playNote(293);
		waitFor(() -> get(NokiaSound.class, "playingId").equals(293));
		// After stopPlayback, isPlaying turns false within the wait.
		nokia.stopPlayback();
		waitFor(() -> !nokia.isPlaying());
	}
}
