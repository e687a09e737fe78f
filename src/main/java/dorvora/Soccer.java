/*
 * Boots the game, builds scenes on request and tears everything down. startApp does a one-time
 * setup on first launch and only reactivates the canvas on later calls. createScreen makes a
 * GameScene or a Battle, and the Battle can be restored from the saved-match store. destroyApp
 * first asks the game loop to stop and waits while the loop ends the game, which calls it again to
 * save and release resources.
 */
package dorvora;

import framework.GameMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Battle;
import unnamed.GameCanvas;
import unnamed.GameLoop;
import unnamed.GameResources;
import unnamed.GameScene;
import unnamed.GameState;
import unnamed.LeagueTable;
import unnamed.PngStore;
import unnamed.Scene;

public class Soccer extends GameMIDlet {

	public Display display;

	public final Scene createScreen(int screenType, int sceneType) {
		switch (screenType) {
		case 0: {
			GameScene gameScene = new GameScene();
			gameScene.loadSprites();
			gameScene.transition(sceneType);
			GameCanvas.showingLoading = false;
			return gameScene;
		}

		case 1: {
			Battle battle = new Battle();
			battle.init();
			if (sceneType == 1) {
				// Restores a saved match: the leading boolean is the flag saveMatch writes first,
				// and the store is deleted afterwards so the match is restored only once.
				PngStore.loadStore("SSSt");
				PngStore.readBoolean();
				GameState.loadMatch();
				if (GameState.seqIndex == 2) {
					LeagueTable.loadFixtures();
				}
				battle.load();
				PngStore.discardRecord();
				PngStore.deleteStore("SSSt");
				Battle.refreshScores();
			}
			battle.loadImages();
			GameCanvas.showingLoading = false;
			return battle;
		}
		}
		// Any other screenType yields null.
		return null;
	}

	public final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		// While the loop is still running this only sets its stop flag; teardown happens on a call
		// made once stopped is true or instance is null. That call comes from the loop, through
		// exitGame, and the host may take the display away once this returns, so wait for it.
		if (GameMIDlet.instance != null && !GameResources.screen.stopped) {
			GameResources.screen.stopped = true;
			while (GameMIDlet.instance != null) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ex) {
				}
			}
		} else {
			GameState.saveSettings();
			if (Scene.current != null) {
				Scene.current.pause();
			}
			Scene.release();
			GameResources.stopSound();
			GameResources.canvas = null;
			GameResources.screen = null;
		}
	}

	public final void pauseApp() {
		GameResources.canvas.requestRepaint();
	}

	public final void startApp() throws MIDletStateChangeException {
		if (GameResources.screen != null) {
			GameResources.canvas.activate();
		} else {
			GameState.loadSettings();
			display = Display.getDisplay(this);
			GameResources.canvas = new GameCanvas(display);
			GameResources.canvas.activate();
			GameResources.loadArchives();
			GameResources.loadTables();
			// The loading screen is painted synchronously, before the slow resource reads below.
			GameCanvas.showingLoading = true;
			GameResources.canvas.repaint();
			GameResources.canvas.serviceRepaints();
			GameState.formationData = GameResources.getByteRows(289);
			GameState.playerData = GameResources.getByteRows(290);
			GameScene.loadResources();
			GameState.wrapLimit = GameState.cachedBytes.length;
			GameScene.clearSessionData();
			GameState.seqIndex = -1;
			Scene.requestScene(0, -1);
			GameResources.screen = new GameLoop();
			GameResources.initSound();
			GameResources.pauseSound();
			(new Thread(GameResources.screen)).start();
		}
	}
}
