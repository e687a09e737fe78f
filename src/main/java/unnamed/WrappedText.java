/*
 * Shows UTF-8 text as centred, word-wrapped lines that scroll by one line for each up or down key.
 * The constructor collects key names for each game action, from its own key code and from number
 * keys mapped to it, and words beginning with $ plus a letter are replaced by those names. On the
 * first paint, a non-drawing layout pass counts the lines to set the scroll limit. Every paint
 * then lays the text out again, from scrollOffset, for as many lines as fit.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class WrappedText extends Level {

	/**
	 * gaNames holds the name for each game action's key code, or the first number key's name when
	 * that is null. para holds a second, different number key name.
	 */
	public String[] gaNames;
	public String[] para;

	private static String space = "\u0020";
	private static int[] gameActions;
	private static int[] numberKeys;
	private static char[] keyChars;

	private String text;
	private int topMargin;
	private int bottomLimit;

	private Graphics graphics;
	private BitmapFont font;
	private StringBuffer lineBuffer;

	private int lineWidth;
	private int visibleLines;
	private int lineCount;
	private int startLine;
	private int scrollOffset;
	private int yPos;
	private int maxScroll;

	private boolean firstPass;

	static {
		gameActions = new int[]{
				Canvas.GAME_A, Canvas.GAME_B, Canvas.GAME_C,
				Canvas.GAME_D, Canvas.FIRE, Canvas.UP,
				Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT
		};

		numberKeys = new int[]{
				'0', '1', '2',
				'3', '4', '5',
				'6', '7', '8',
				'9', '#', '*'
		};

		// Token letters in the same order as gameActions: A to D, F for FIRE, and u, d, l, r for
		// the directions.
		keyChars = new char[]{'A', 'B', 'C', 'D', 'F', 'u', 'd', 'l', 'r'};
	}



	public WrappedText(int id, byte[] data, int x, int y, int width) {
		super(id, x, y, width);

		try {
			text = new String(data, 0, data.length, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			text = "";
		}

		topMargin = 20;
		bottomLimit = GameCanvas.screenHeight - 20;
		scrollOffset = 0;
		firstPass = true;

		gaNames = new String[gameActions.length];
		para = new String[gameActions.length];

		for (int i = 0; i < gameActions.length; i++) {
			int keyCode = GameResources.canvas.getKeyCode(gameActions[i]);
			String keyName = GameResources.canvas.getKeyName(keyCode);

			gaNames[i] = keyName;
		}

		for (int i = 0; i < numberKeys.length; i++) {
			int numberKey = numberKeys[i];
			int ga = GameResources.canvas.getGameAction(numberKey);

			for (int j = 0; j < gameActions.length; j++) {
				if (gameActions[j] == ga) {
					String keyName = GameResources.canvas.getKeyName(numberKey);

					if (gaNames[j] == null) {
						gaNames[j] = keyName;
					} else if (para[j] == null && gaNames[j].compareTo(keyName) != 0) {
						para[j] = keyName;
					}

					break;
				}
			}
		}

	}

	public final void paint(Graphics graphics, BitmapFont font, BitmapFont fontB) {
		this.font = font;
		this.graphics = graphics;

		// For example, a screen 208 px high with a 12 px line height gives (188-20)/12 = 14 lines.
		visibleLines = (bottomLimit - topMargin) / font.lineHeight;

		if (firstPass) {
			maxScroll = 0;
			// While firstPass is set, appendWord stores nothing, so this pass only counts lines
			// and draws none.
			layoutText(0, 0, 10000); // Large number to get max scroll setting.
			maxScroll = lineCount;
			firstPass = false;
		}

		layoutText(topMargin, scrollOffset, visibleLines);
	}

	public final int handleKey(int key) {
		int result = -1;

		if (key == Canvas.DOWN) {
			// Stops one line before maxScroll, so the last line can still be reached but not
			// scrolled past.
			if (scrollOffset + 1 < maxScroll) {
				scrollOffset++;
			}
		} else if (key == Canvas.UP) {
			if (scrollOffset > 0) {
				scrollOffset--;
			}
		} else {
			result = super.handleKey(key);
		}
		return result;
	}

	private final void newLine() {
		int spaces;
		String deblanked;

		lineWidth = 0;

		// Lines before startLine are counted but are neither drawn nor given vertical space.
		if (lineCount >= startLine) {
			// Strip spaces from end of line buffer
			for (spaces = lineBuffer.length(); spaces > 0 && lineBuffer.charAt(spaces - 1) == ' '; spaces--) {
				lineBuffer.deleteCharAt(spaces - 1);
			}

			if (spaces > 0) {
				deblanked = new String(lineBuffer);
				// Centred on the screen: for example, a width of 100 on a 176 px screen draws at x
				// 38.
				font.draw(graphics, (GameCanvas.screenWidth - font.measure(deblanked)) / 2, yPos, deblanked);
			}

			yPos += font.lineHeight;
		}

		lineBuffer = new StringBuffer();
		lineCount++;
	}

	private final void appendWord(String word) {

		String keyLabel;

		// An unknown key letter only drops the two-character prefix.
		if (word.charAt(0) == '$') {
			keyLabel = keyLabel(word.charAt(1));
			if (keyLabel == null) {
				word = word.substring(2);
			} else {
				// Upper-case the key name and append the rest of the word.
				String wordKeyLabel = keyLabel.toUpperCase();
				String wordRemainder = word.substring(2);
				word = wordKeyLabel + wordRemainder;
			}
		}

		int wordW = font.measure(word);

		// Word doesn't fit in current line, move to new line.
		if (lineWidth + wordW > Level.viewWidth) {
			newLine();
		}

		// Skip leading spaces on a line.
		if (word.compareTo(space) == 0 && lineWidth == 0) {
			return;
		}

		if (lineCount >= startLine && !firstPass) {
			lineBuffer.append(word);
		}

		lineWidth += wordW;
	}

	private final void layoutText(int yStart, int firstLine, int maxLines) {

		int len = text.length();
		lineWidth = 0;
		yPos = yStart;
		lineCount = 0;
		startLine = firstLine;
        lineBuffer = new StringBuffer();
		int wordStart = -1;

		int traversal = 0;

		// Stops scanning once the line count passes startLine plus maxLines.
		while (traversal < len && lineCount <= startLine + maxLines) {
			char c = text.charAt(traversal++);

			if (wordStart == -1) {
				// Outside a word: start a new word or handle whitespace.
				if (c > ' ') {
					wordStart = traversal - 1;
				} else if (c == ' ') {
					appendWord(space);
				} else if (c == '\n') {
					newLine();
				}
			} else if (c <= ' ') {
				// Whitespace or control character ends the word.
				String word = text.substring(wordStart, traversal - 1);
				appendWord(word);
				appendWord(space);
				wordStart = -1;

				if (c == '\n') {
					newLine();
				}
			}
		}

		// The end of the text also ends its last word and line.
		if (lineCount <= startLine + maxLines) {
			if (wordStart != -1) {
				appendWord(text.substring(wordStart));
			}
			if (lineWidth > 0) {
				newLine();
			}
		}
	}

	private final String keyLabel(char keyChar) {

		for (int i = 0; i < keyChars.length; i++) {
			if (keyChar == keyChars[i]) {
				String keyLabel = gaNames[i];
				String n = para[i];

				// Returns "name/alternative" when there is a second key, the single name
				// otherwise, or null for a letter not in keyChars.
				if (keyLabel != null && n != null) {
					return keyLabel + "/" + n;
				} else {
					return keyLabel;
				}
			}
		}

		return null;
	}
}
