/*
 * Abstract sound back end that runs as a thread; GameResources picks a subclass by class name and
 * starts it.
 */
package unnamed;

public abstract class SoundDriver extends Thread {
	public static final byte[] soundPriorities = new byte[] { 5, 15, 15, 15, 10, 25, 25, 20, 30, 40, 40, 30, 30, 30, 20 };
	
	public abstract boolean isPlaying();
	
	public abstract void playNote(int pSound);
	
	public abstract void stopPlayback();
	
	public abstract void pausePlayback();
	
	public abstract void resumePlayback();
}
