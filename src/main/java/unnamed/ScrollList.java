/*
 * Level subclass that copies rows of six numbers and paints them as a vertically centered list,
 * with the cursor row highlighted and an optional frame. Column 0 of a row picks its layout,
 * column 1 holds a label text id, and column 2 holds a number or a second text id. paint chooses
 * highlight, background and font from optionFlags, and paintRow draws one row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Level {
	public ScrollList(int pFlags, short[][] pItems, int pPosX, int pPosY, int pRowHeight) {
		super(pFlags, pPosX, pPosY, pRowHeight);
		
		// Each item row must hold at least six values, or the copy throws
		// ArrayIndexOutOfBoundsException.
		count = pItems.length;
		cells = new int[count][6];
		
		for (int row = 0; row < count; ++row) {
			for (int col = 0; col < 6; ++col) {
				cells[row][col] = pItems[row][col];
			}
		}
	}
	
	public final void paint(Graphics pGfx, BitmapFont pLabelFont, BitmapFont pValueFont) {
		// Centers the block: viewHeight 208, lineHeight 16 and 5 rows give a top of (208 - 80) / 2
		// = 64.
		int padding = (viewHeight - pLabelFont.lineHeight * cells.length) / 2;
		int currentY = padding;
		
		for (int i = 0; i < cells.length; ++i) {
			int index = i;
			if (i < 0) {
				index += cells.length;
			} else if (index >= cells.length) {
				index -= cells.length;
			}
			
			// Flag 64 turns off the cursor highlight, 4096 turns off row backgrounds, and 8192
			// draws values with the second font.
			boolean selected = (optionFlags & 64) == 0 && index == cursor;
			boolean drawBg = (optionFlags & 4096) == 0;
			BitmapFont font = (optionFlags & 8192) == 0 ? pLabelFont : pValueFont;
			
			paintRow(pGfx, index, pLabelFont, font, currentY, selected, drawBg);
			currentY += pLabelFont.lineHeight;
		}
		
		int bottom = currentY;
		if (!hasFlag(2048) && !borderless) {
			pGfx.setColor(16777215);
			
			// Draws one line per row boundary, rows + 1 in all, then side lines at x 8 and
			// viewWidth - 8.
			for (int y = padding; y <= bottom; y += pLabelFont.lineHeight) {
				pGfx.drawLine(8, y, viewWidth - 8, y);
			}
			
			pGfx.drawLine(8, padding, 8, bottom);
			pGfx.drawLine(viewWidth - 8, padding, viewWidth - 8, bottom);
		}
	}
	
	private final void paintRow(Graphics pGfx, int pRow, BitmapFont pLabelFont, BitmapFont pValueFont, int pY, boolean pSelected, boolean pDrawBg) {
		if (pDrawBg) {
			if (pSelected) {
				pGfx.setColor(15952175);
			} else {
				pGfx.setColor(4227136);
			}
			
			if (borderless) {
				pGfx.fillRect(2, pY, viewWidth - 3, pLabelFont.lineHeight);
			} else {
				// Fills just inside the frame lines at 8 and viewWidth - 8.
				pGfx.fillRect(9, pY, viewWidth - 16, pLabelFont.lineHeight);
			}
		}
		
		// Right-aligned values end leftPad short of the right edge: width 176 gives leftPad 14, so
		// an 18-pixel value starts at 144.
		int leftPad = viewWidth / 12;
		int labelId = cells[pRow][1];
		int valueId = cells[pRow][2];
		
		switch (cells[pRow][0]) {
			case 0:
			case 1:
				// A negative label id means no label is drawn.
				if (labelId >= 0) {
					String str = GameState.nameOf(labelId);
					pLabelFont.draw(pGfx, (viewWidth - pLabelFont.measure(str)) / 2, pY, str);
				}
				break;
			case 2:
				if (labelId >= 0) {
					pLabelFont.draw(pGfx, leftPad, pY, GameState.nameOf(labelId));
				}
				
				String str = String.valueOf(valueId);
				pValueFont.draw(pGfx, viewWidth - leftPad - pValueFont.measure(str), pY, str);
				break;
			case 3:
				if (labelId >= 0) {
					pLabelFont.draw(pGfx, leftPad, pY, GameState.nameOf(labelId));
				}
				
				if (valueId >= 0) {
					str = GameState.nameOf(valueId);
					pValueFont.draw(pGfx, viewWidth - leftPad - pValueFont.measure(str), pY, str);
				}
				break;
			case 4:
				if (labelId >= 0) {
					pLabelFont.draw(pGfx, leftPad, pY, GameState.nameOf(labelId));
				}
				
				str = "X " + String.valueOf(valueId);
				pValueFont.draw(pGfx, viewWidth - leftPad - pValueFont.measure(str), pY, str);
		}
	}
}
