/*
 * Base MIDlet that keeps the live instance in a static field so exitGame can shut the application
 * down from any code; subclasses supply scenes through createScreen.
 */
package framework;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Scene;

public abstract class GameMIDlet extends MIDlet {

	/**
	 * Reference to the only instance of this class that's active at any given
	 * time.
	 */
	public static GameMIDlet instance;

	public abstract Scene createScreen(int screenType, int sceneType);

	public GameMIDlet() {
		instance = this;
	}

	public static final void exitGame() {
		try {
			instance.destroyApp(true);
			instance.notifyDestroyed();
			instance = null;
		} catch (MIDletStateChangeException _ex) {
		}
	}
}
