/*
 * Plays short sounds through the Nokia Sound API from a polling thread. playNote and
 * resumePlayback only store a request in pendingId. On each pass, run takes that request, clears
 * it, and then plays or stops on its own thread, sleeping 10 ms when there is nothing to do.
 * pausePlayback must fill midiData from resources 307 to 321 before any play request has an
 * effect. stopPlayback ends run, after which isPlaying returns false.
 */
package driver;

import unnamed.GameState;
import unnamed.GameResources;
import unnamed.SoundDriver;

public class NokiaSound extends SoundDriver {

	/**
	 * Loop exit flag: run clears it on entry and stopPlayback sets it, so true means stop.
	 */
	public static boolean running = false;

	public static NokiaSound instance;

	/** Handle to a Nokia-specific sound object */
	private static com.nokia.mid.sound.Sound player;

	/** Identifier of the note currently being played. */
	private static int playingId = -1;

	/** Note requested for the playback thread; -1 is none, -2 stops playback. */
	private static int pendingId = -1;

	/** Sound data for all known sounds. */
	private static byte[][] midiData = new byte[15][];

	public NokiaSound() {
		instance = this;
	}

	public final void pausePlayback() {
		int i;
		for (i = 0; i < 15; i++)
			midiData[i] = GameResources.getBytes(307 + i);
	}

	public final void resumePlayback() {
		pendingId = 0xfffffffe;
	}

	public final void stopPlayback() {
		running = true;
	}

	public final void playNote(int id) {
		pendingId = id;
	}

	public final void run() {
		running = false;

		while (!running) {
			if (GameResources.canvas.needsRepaint) {
				while (GameResources.canvas.needsRepaint && !running) {
					try {
						Thread.yield();
					} catch (Exception _ex) {
					}
					// Requests that arrive while the canvas waits for a repaint are dropped rather
					// than played late.
					pendingId = -1;
				}
			}

			int id = pendingId;
			pendingId = -1;

			if (id == 0xfffffffe) {
				stopSound();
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

	private static final int priorityOf(int note) {
		// Ids below 292, including -1 when nothing is playing, rank 0; for example, id 294 ranks
		// as soundPriorities[2].
		return note < 292 ? 0 : note > 306 ? 999
				: soundPriorities[note - 292];
	}

	private static final void playSound(int id) {
		if (GameState.soundOn == 0)
			return;

		int i = id - 292;

		if (i < 0 || i >= 15 || midiData[i] == null)
			return;

		// Only interrupt a sound still playing for one of equal or higher priority
		if (player != null) {
			if (priorityOf(id) >= priorityOf(playingId)
					|| player.getState() != com.nokia.mid.sound.Sound.SOUND_PLAYING) {
				if (playingId == id) {
					player.play(1);
				} else {
					stopSound();
					player.init(midiData[i], 1);
					player.play(1);
					playingId = id;
				}
			}
		} else {
			player = new com.nokia.mid.sound.Sound(midiData[i], 1);
			player.play(1);
			playingId = id;
		}
	}

	private static final void stopSound() {
		if (player != null) {
			player.stop();
			playingId = -1;
		}
	}

	public final boolean isPlaying() {
		return instance != null;
	}
}
