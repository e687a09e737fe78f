/*
 * Stand-in for the phone's Nokia sound API (not served by any registry). The emulated device has
 * no tone generator: a sound keeps its tone and whether it plays (until it is stopped), and makes
 * no sound.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int SOUND_PLAYING = 0;

	public static final int SOUND_STOPPED = 1;

	private byte[] data;

	private boolean playing;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
		playing = false;
	}

	public void play(int loop) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}

	public int getState() {
		return playing ? SOUND_PLAYING : SOUND_STOPPED;
	}
}
