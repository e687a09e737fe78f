package dorvora;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Battle;
import unnamed.GameLoop;
import unnamed.GameResources;
import unnamed.GameScene;
import unnamed.Level;
import unnamed.Projectile;
import unnamed.Scene;

/**
 * Runs dorvora.Soccer in MicroEmulator inside this JVM, with no display, and plays it with the
 * phone's key codes. The game's own loop paces frames at 100 ms; hold() stops it the way the game
 * stops it while its canvas is hidden, and step() then runs the same frame (update, repaint) here
 * without the wait, so that a whole match takes seconds.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int KEY_1 = 49;

	static DisplayAccess display;

	static boolean held;

	/** A new folder for the record stores, so that each run starts with none. */
	static File newHome() throws Exception {
		return Files.createTempDirectory("phone").toFile();
	}

	/** Starts the MIDlet with its record stores kept in files under home, and waits for its canvas. */
	static void start(File home, String... more) throws Exception {
		System.setProperty("user.home", home.getPath());
		String[] args = { "--appclassloader", "system", "--rms", "file" };
		String[] all = new String[args.length + more.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		all[all.length - 1] = "dorvora.Soccer";
		Headless.main(all);
		for (int i = 0; display == null || display.getCurrent() == null || GameResources.screen == null; i++) {
			if (i > 200) {
				throw new AssertionError("the MIDlet did not show its canvas");
			}
			Thread.sleep(50);
			display = MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
		}
	}

	/** Starts the game, holds its loop and passes the splash screens and the title to the first menu. */
	static void startHeld(File home, String... more) throws Exception {
		start(home, more);
		hold();
		stepUntil(() -> state() == -1 && splashWaiting(), 200);
		press(FIRE);
		stepUntil(() -> state() >= 0, 20);
	}

	/**
	 * Plays an earlier run of the game in another JVM on the same record stores: the static method
	 * named there starts the game (with --quit, so the JVM ends with the MIDlet) and plays it.
	 */
	static int runBefore(File home, Class<?> test, String method) throws Exception {
		Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), Phone.class.getName(),
				home.getPath(), test.getName(), method).inheritIO().start();
		if (!run.waitFor(120, java.util.concurrent.TimeUnit.SECONDS)) {
			run.destroyForcibly();
			throw new AssertionError("the earlier run did not end");
		}
		return run.exitValue();
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("user.home", args[0]);
		Class.forName(args[1]).getDeclaredMethod(args[2]).invoke(null);
		Thread.sleep(30000);
		System.exit(3);
	}

	/** Lets the game's own loop run again. */
	static void release() {
		held = false;
		GameResources.canvas.needsRepaint = false;
	}

	static void hold() throws InterruptedException {
		GameResources.canvas.needsRepaint = true;
		Thread.sleep(300);
		held = true;
	}

	/** One pass of the game loop: update the scene, then paint it. */
	static void step(int frames) {
		for (int i = 0; i < frames; i++) {
			Scene.updateCurrent();
			GameLoop.repainting = false;
			GameResources.canvas.repaint();
			GameResources.canvas.serviceRepaints();
		}
	}

	/** Steps frames until the condition holds; fails after max frames. */
	static void stepUntil(Check check, int max) throws Exception {
		for (int i = 0; !check.holds(); i++) {
			if (i >= max) {
				throw new AssertionError("not reached in " + max + " frames; state " + state());
			}
			if (held) {
				step(1);
			} else {
				Thread.sleep(100);
			}
		}
	}

	/** Presses and releases a key, waits for the canvas to get it, then lets the game take it. */
	static void press(int key) throws Exception {
		GameResources.inputReceived = false;
		display.keyPressed(key);
		display.keyReleased(key);
		for (int i = 0; !GameResources.inputReceived; i++) {
			if (i > 100) {
				throw new AssertionError("the key did not arrive");
			}
			Thread.sleep(5);
		}
		// The canvas marks the key before the scene takes it on the emulator's thread.
		Thread.sleep(20);
		if (held) {
			step(2);
		} else {
			Thread.sleep(350);
		}
	}

	static void press(int... keys) throws Exception {
		for (int key : keys) {
			press(key);
		}
	}

	/**
	 * Plays the match as a simple player until the check holds: game key A every few frames, so
	 * that the human side takes its set pieces and shoots, and FIRE then continue on each team
	 * screen (a forced substitution is made with FIRE).
	 */
	static void play(Check until, int max) throws Exception {
		for (int i = 0; !until.holds(); i++) {
			if (i > max) {
				throw new AssertionError("not reached in " + max + " frames of play; tick " + Battle.tick + " phase "
						+ Battle.phase + " side " + Battle.side + " running " + Battle.running + " ball y " + Projectile.posY);
			}
			if (Battle.menu != null) {
				press(FIRE, SOFT_RIGHT);
			} else {
				if (i % 8 == 0) {
					display.keyPressed(KEY_1);
				}
				step(1);
			}
		}
	}

	/** Plays the match on to its end, when the menus show the next screen. */
	static void playToFullTime() throws Exception {
		play(() -> state() >= 0, 6000);
	}

	/** The GameScene state shown, or -2 while another scene (the match) runs. */
	static int state() {
		return Scene.current instanceof GameScene ? ((Integer) get(Scene.current, "state")).intValue() : -2;
	}

	/** The title screen waiting for a key. */
	static boolean splashWaiting() {
		return ((Integer) get(Scene.current, "loadAttempts")).intValue() == 3
				&& ((Integer) get(Scene.current, "retryCounter")).intValue() == 2;
	}

	/** The menu page the GameScene shows. */
	static Level screen() {
		return (Level) get(Scene.current, "activeScreen");
	}

	static Object get(Object target, String name) {
		try {
			Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target instanceof Class ? null : target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	interface Check {
		boolean holds() throws Exception;
	}
}
