/*
 * Full-screen canvas that sends key presses to the current scene and paints either a centered
 * loading text or the current scene with the message overlay on top. Screen size is kept in
 * statics so the static drawing helpers work without an instance. needsRepaint is set by
 * hideNotify and requestRepaint and cleared by showNotify and activate, so activate calls
 * Display.setCurrent only when the flag is set.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas {
	public Display display = null;
	public static int screenWidth;
	public static int screenHeight;
	public boolean needsRepaint;
	public static boolean showingLoading = false;
	
	public GameCanvas(Display pDisplay) {
		display = pDisplay;
		needsRepaint = true;
		screenWidth = getWidth();
		screenHeight = getHeight();
		Level.rightSoftKey = -7;
		Level.leftSoftKey = -6;
		
		// Any exception is swallowed, so a device without the Nokia light control still builds the
		// canvas.
		try {
			DeviceControl.setLights(0, 100);
		} catch (Exception ex) {
		}
	}
	
	public static final void fillBackground(Graphics pGfx) {
		pGfx.fillRect(0, 0, screenWidth, screenHeight);
	}
	
	public final void hideNotify() {
		needsRepaint = true;
	}
	
	public final void keyPressed(int pKeyCode) {
		GameResources.markInputReceived(pKeyCode);
		
		int action;
		// Keys that map to a game action are passed on as that action code; all other keys keep
		// their raw code.
		if ((action = this.getGameAction(pKeyCode)) != 0) {
			pKeyCode = action;
		}
		
		Scene scene;
		if ((scene = Scene.current) != null && !Scene.loading) {
			scene.handleInput(pKeyCode);
		}
	}
	
	public final void keyReleased(int pKeyCode) {
	}
	
	public final void paint(Graphics pGfx) {
		if (showingLoading) {
			pGfx.setColor(32768);
			fillBackground(pGfx);
			GameResources.selectFont(10);
			String loadingText = GameState.nameOf(117);
			// Centers the text: a 176-pixel-wide screen and an 80-pixel text give x = (176 - 80) /
			// 2 = 48.
			GameResources.getCurrentFont().draw(pGfx, (screenWidth - GameResources.getCurrentFont().measure(loadingText)) / 2, (screenHeight - GameResources.getCurrentFont().lineHeight) / 2, loadingText);
		} else {
			Scene.paintCurrent(pGfx);
			GameResources.drawMessage(pGfx);
		}
	}
	
	public final void requestRepaint() {
		if (!needsRepaint) {
			needsRepaint = true;
		}
		
		repaint();
	}
	
	public static final void setClipToScreen(Graphics pGfx) {
		pGfx.setClip(0, 0, screenWidth, screenHeight);
	}
	
	public final void showNotify() {
		needsRepaint = false;
	}
	
	public final void activate() {
		if (needsRepaint) {
			needsRepaint = false;
			display.setCurrent(this);
		}
		
		repaint();
	}
}
