package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Level {
	public ScrollList(int pFlags, short[][] pItems, int pPosX, int pPosY, int pRowHeight) {
		super(pFlags, pPosX, pPosY, pRowHeight);
		
		itemCount = pItems.length;
		items = new int[itemCount][6];
		
		for (int row = 0; row < itemCount; ++row) {
			for (int col = 0; col < 6; ++col) {
				items[row][col] = pItems[row][col];
			}
		}
	}
	
	public final void paintRows(Graphics pGfx, BitmapFont pLabelFont, BitmapFont pValueFont) {
		int padding = (viewHeight - pLabelFont.height * items.length) / 2;
		int currentY = padding;
		
		for (int i = 0; i < items.length; ++i) {
			int index = i;
			if (i < 0) {
				index += items.length;
			} else if (index >= items.length) {
				index -= items.length;
			}
			
			boolean selected = (flags & 64) == 0 && index == selectedIndex;
			boolean drawBg = (flags & 4096) == 0;
			BitmapFont font = (flags & 8192) == 0 ? pLabelFont : pValueFont;
			
			paintRow(pGfx, index, pLabelFont, font, currentY, selected, drawBg);
			currentY += pLabelFont.height;
		}
		
		int bottom = currentY;
		if (!hasFlag(2048) && !borderless) {
			pGfx.setColor(16777215);
			
			for (int y = padding; y <= bottom; y += pLabelFont.height) {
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
				pGfx.fillRect(2, pY, viewWidth - 3, pLabelFont.height);
			} else {
				pGfx.fillRect(9, pY, viewWidth - 16, pLabelFont.height);
			}
		}
		
		int leftPad = viewWidth / 12;
		int labelId = items[pRow][1];
		int valueId = items[pRow][2];
		
		switch (items[pRow][0]) {
			case 0:
			case 1:
				if (labelId >= 0) {
					String str = LeagueData.getText(labelId);
					pLabelFont.drawString(pGfx, (viewWidth - pLabelFont.stringWidth(str)) / 2, pY, str);
				}
				break;
			case 2:
				if (labelId >= 0) {
					pLabelFont.drawString(pGfx, leftPad, pY, LeagueData.getText(labelId));
				}
				
				String str = String.valueOf(valueId);
				pValueFont.drawString(pGfx, viewWidth - leftPad - pValueFont.stringWidth(str), pY, str);
				break;
			case 3:
				if (labelId >= 0) {
					pLabelFont.drawString(pGfx, leftPad, pY, LeagueData.getText(labelId));
				}
				
				if (valueId >= 0) {
					str = LeagueData.getText(valueId);
					pValueFont.drawString(pGfx, viewWidth - leftPad - pValueFont.stringWidth(str), pY, str);
				}
				break;
			case 4:
				if (labelId >= 0) {
					pLabelFont.drawString(pGfx, leftPad, pY, LeagueData.getText(labelId));
				}
				
				str = "X " + String.valueOf(valueId);
				pValueFont.drawString(pGfx, viewWidth - leftPad - pValueFont.stringWidth(str), pY, str);
		}
	}
}
