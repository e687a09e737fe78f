/*
 * Stand-in for the phone's Nokia sound API (not served by any registry). The emulated device has
 * no tone generator: a sound keeps its data and its state, and play and stop only change that
 * state.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int SOUND_PLAYING = 0;

	public static final int SOUND_STOPPED = 1;

	private byte[] data;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		if (data == null) {
			throw new NullPointerException();
		}
		this.data = data;
		state = SOUND_STOPPED;
	}

	public void play(int loop) {
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}
}
