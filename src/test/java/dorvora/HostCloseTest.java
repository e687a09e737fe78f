package dorvora;

import static dorvora.Phone.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Battle;
import unnamed.PngStore;

/** The host closing the game in a match saves it; at the next start No deletes the save. */
public class HostCloseTest {

	/** The earlier run: the host closes the game in the middle of a friendly. */
	static void closeInAMatch() throws Exception {
		startHeld(new File(System.getProperty("user.home")), "--quit");
		press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		play(() -> Battle.tick >= 100, 2000);
		MIDletBridge.getMIDletAccess().destroyApp(true);
	}

	@Test
	public void closingSavesTheMatchAndNoDeletesIt() throws Exception {
		File home = newHome();
		assertEquals(0, runBefore(home, HostCloseTest.class, "closeInAMatch"));
		startHeld(home);
		assertEquals(18, state());
		assertTrue(PngStore.loadStore("SSSt"));
		assertFalse("saved in a match", PngStore.readBoolean());
		PngStore.discardRecord();
		press(DOWN, SOFT_RIGHT);
		assertEquals(0, state());
		assertFalse(PngStore.loadStore("SSSt"));
	}
}
