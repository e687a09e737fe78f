/*
 * Plays sounds through MMAPI MIDI players on a polling thread. pausePlayback builds one realized
 * player for each resource from 292 to 306, and leaves a slot null when the resource is missing or
 * creation fails. playNote and resumePlayback only post an id in pendingId; run consumes it on
 * each pass and turns it into playSound or stopCurrent, sleeping 10 ms when idle. currentPlayer
 * and currentPriority track the sound in progress so that weaker requests cannot cut it off.
 */
package driver;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.GameState;
import unnamed.GameResources;
import unnamed.SoundDriver;

public class Sound extends SoundDriver {

	public static Sound instance = null;

	/** Note requested for the playback thread; -1 is none, -2 stops playback. */
	private static int pendingId = -1;

	public static boolean stopRequested = false;

	/** The currently playing MIDI player object. */
	private static Player currentPlayer = null;

	/**
	 * The priority of the currently playing note, used to prevent lower-priority
	 * sounds from interrupting those of a higher priority.
	 */
	private static int currentPriority = 0;

	/** Whether the platform name starts with "Nokia66". */
	private static boolean isNokia66 = false;

	/** One MIDI player per sound. */
	private static Player[] players;

	public Sound() {
		instance = this;
	}

	public final void pausePlayback() {
		players = new Player[15];

		for (int i = 0; i < 15; i++) {
			byte[] data;
			if ((data = GameResources.getBytes(292 + i)) != null) {
				ByteArrayInputStream stream = new ByteArrayInputStream(data);
				try {
					Player player = Manager.createPlayer(stream, "audio/midi");
					player.realize();
					if (isNokia66) {
						player.prefetch();
					}
					players[i] = player;
					stream.close();
				} catch (Exception _ex) {
				}
			}
		}
	}

	public final void resumePlayback() {
		pendingId = 0xfffffffe;
	}

	public final void stopPlayback() {
		stopRequested = true;
	}

	private static final void stopCurrent() {
		if (currentPlayer != null) {
			try {
				currentPlayer.stop();
			} catch (Exception _ex) {
			}
		}

		// Resetting the priority to 0 lets the next request start whatever its rank.
		currentPlayer = null;
		currentPriority = 0;
	}

	private static final void playSound(int id) {
		if (GameState.soundOn == 0)
			return;

		int i = id - 292;
		if (i < 0 || i >= 15)
			return;

		Player player = players[i];
		if (player == null)
			return;

		// Prevent lower-priority sounds from interrupting those of a higher
		// priority.
		byte priority = soundPriorities[i];
		// Only a sound still playing can block, and only against a
		// strictly weaker one; for example, a current priority of 5 blocks a request of 3, but a
		// request of 5 restarts.
		if (currentPlayer != null && currentPlayer.getState() == Player.STARTED
				&& priority < currentPriority) {
			return;
		}

		stopCurrent();

		try {
			if (isNokia66) {
				// Nokia66 players stay prefetched, so a rewind is enough; on other platforms the
				// player is prefetched before each start.
				player.setMediaTime(0L);
			} else {
				player.prefetch();
			}
			player.start();

			currentPlayer = player;
			currentPriority = priority;
		} catch (Exception _ex) {
		}
	}

	public final void playNote(int id) {
		pendingId = id;
	}

	public final void run() {
		stopRequested = false;

		String platform;
		// This is decided only when run starts; pausePlayback and playSound read it to choose
		// between prefetching once up front and prefetching before every start.
		isNokia66 = (platform = System.getProperty("microedition.platform")) != null
				&& platform.startsWith("Nokia66");

		while (!stopRequested) {
			if (GameResources.canvas.needsRepaint) {
				while (GameResources.canvas.needsRepaint && !stopRequested) {
					try {
						Thread.yield();
					} catch (Exception _ex) {
					}
					pendingId = -1;
				}
			}

			int id = pendingId;
			pendingId = -1;
			if (id == 0xfffffffe) {
				stopCurrent();
			} else if (id != -1) {
				playSound(id);
			} else {
				try {
					Thread.sleep(10L);
				} catch (Exception _ex) {
				}
			}
		}

		instance = null;
	}

	public final boolean isPlaying() {
		return instance != null;
	}
}
