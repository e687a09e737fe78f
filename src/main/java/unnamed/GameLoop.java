/*
 * Runs the game on its own thread in fixed passes. Each pass updates the current Scene, then
 * repaints the canvas and sleeps out the rest of a 100 ms slot. When the canvas flags a pending
 * repaint, the pass first waits for it to clear and makes the canvas current again. The loop ends
 * when stopped is set or no scene remains, and then exits the game.
 */
package unnamed;

import framework.GameMIDlet;

public final class GameLoop implements Runnable {

	public boolean running = false;
	public boolean stopped;
	private long lastFrameTime = 0;

	public static boolean repainting = false;

	public GameLoop() {
		stopped = false;
		repainting = false;
	}

	// Runnable implementation

	public final void run() {
		running = true;

		while (!stopped) {
			// Wait until there's no screen update to be done.
			if (GameResources.canvas.needsRepaint == true) {
				while (GameResources.canvas.needsRepaint == true && !stopped) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
				}

				repainting = true;

				GameResources.canvas.display.setCurrent(GameResources.canvas);
			}

			lastFrameTime = System.currentTimeMillis();

			System.currentTimeMillis();

			Scene.updateCurrent();

			repainting = false;

			if (Scene.current == null) {
				stopped = true;
			}

			final long startRenderTime = System.currentTimeMillis();

			GameResources.canvas.repaint();

			// serviceRepaints blocks until the queued paint completes, so the timing below covers
			// the whole paint. For example, a 30 ms paint leaves a 70 ms sleep.
			GameResources.canvas.serviceRepaints();

			lastFrameTime = System.currentTimeMillis() - lastFrameTime;

			// Time spent repainting this frame.
			final long busyTime = System.currentTimeMillis() - startRenderTime;

			if (busyTime < 100L) { // 100 = timer interval
				try {
					Thread.sleep(100L - busyTime);
				} catch (InterruptedException e) {
				}
			} else {
				Thread.yield();
			}
		}

		this.running = false;

		GameMIDlet.exitGame();
	}

}
