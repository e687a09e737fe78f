/*
 * Shows and edits a line-up screen: paint draws sixteen player rows (eleven starters, five
 * reserves), a small pitch map of the starters and two buttons, reading everything from GameState
 * for the team in teamIndex. handleKey moves a cursor through the rows (mode 0) or the buttons
 * (mode 1), swaps two rows via GameState.swapPlayers, cycles the formation in GameState.formationIndex[0],
 * and switches to a view-only screen for team 1. findTypeIndex maps a row to a player through the
 * current formation's layout, and canPlaceAt decides which rows may be picked.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Popup extends Level
{		
	/**
	 * 0 while the cursor walks the player rows, 1 while it is on the two buttons; paint outlines
	 * rows only in mode 0 and buttons only in mode 1.
	 */
	private int mode;
	/**
	 * Team whose data is drawn, 0 or 1; every edit in handleKey targets team 0, so team 1 can only
	 * be viewed.
	 */
	private int teamIndex;
	
	/**
	 * Each mode parks the other's cursor here, so switching with LEFT and RIGHT returns to the same
	 * row or button.
	 */
	private int savedButton, savedRow;
	
	/**
	 * Row index of the first half of a pending swap, or -1 when nothing is selected.
	 */
	private int selectedSlot;
	/**
	 * True while an editable view holds the forced selection made by the constructor; it narrows
	 * cursor movement and placement and blocks the action result until a swap completes.
	 */
	private boolean hasReserve;
	
	/**
	 * Counted up once per paint; its low bit makes the selected row's outline blink on every other
	 * frame.
	 */
	private int frameCount;
	
	private String[] tacticNames;
	
	/**
	 * slotLayout holds 16 slot codes per formation (entry formation*16+row); slotPositions holds
	 * 11 x,y byte pairs per formation for the pitch map.
	 */
	private byte[] slotLayout, slotPositions;
	/**
	 * Marker colour indexed by a row's form state 1 to 4; state 0 draws no marker.
	 */
	private int[] slotColors = { 0, 0xc0c000, 0xc00000, 0xc00000, 0x808080 };
	/**
	 * Sixteen bar colours indexed by rating*2+fatigue, clamped to the last entry.
	 */
	private static final int[] ratingColors = { 0x000000, 0x000a19, 0x001432, 0x00144b, 0x001e64, 0x002875, 0x003c86, 0x0046a7, 0x0050c8, 0x005ae1, 0x0064fa, 0x006efd,
		0x0078ff, 0x0084ff, 0x008eff, 0x0098ff };
	private Image markerImage;
	
	private boolean editable;
	
	/**
	 * One string per formation value 0 to 8, made of sixteen two-character labels; slot code c
	 * picks characters 2c and 2c+1.
	 */
	private final String[] formations = { "GKLBRBLMRMCBCBCMCMATATSBSBSBSBSB", "GKLBRBLWRWCBCBCMCMATATSBSBSBSBSB",
		"GKLBRBLWRWCBCBCMCMAMATSBSBSBSBSB", "GKLBRBLMRMCBCBCMCMAMATSBSBSBSBSB", "GKLMRMLWRWCBCBCBCMCMATSBSBSBSBSB",
		"GKLBRBLMRMCBCBSWCMCMATSBSBSBSBSB", "GKLBRBCMCMCBCBSWAMATATSBSBSBSBSB", "GKLBRBLWRWCBCBSWCMCMATSBSBSBSBSB",
		"GKCBCBLMRMCBDMDMCMATATSBSBSBSBSB" };
		
	public Popup(int handle, int x, int y, boolean editable)
	{
		// The screen id depends on team 0's kit; handleKey sets menuId the same way when switching
		// teams.
		super(125 + GameState.activeTeams[0], handle, x, y);
		mode = 0;
		cursor = 0;
		
		tacticNames = GameResources.getStrings(17);
		slotPositions = GameResources.getBytes(2);
		slotLayout = GameResources.getBytes(3);
		
		markerImage = SpriteSheet.createImage(GameResources.getBytes(272));
		this.editable = editable;
		
		selectedSlot = -1;
		hasReserve = false;
		
		teamIndex = 0;
		
		// Start with a slot in state 2 selected and the cursor on the first free reserve, or on
		// row 0 when no substitutions remain.
		if(this.editable)
		{
			for(int team = 0; team < 11; team++)
			{
				if(GameState.form[0][team] == 2)
				{
					selectedSlot = team;
					// If no reserve row is in state 0, the cursor stays on the first reserve row,
					// 11.
					cursor = 11;
					
					for(int reserve = 11; reserve < 16; reserve++)
					{
						if(GameState.form[0][reserve] == 0)
						{
							cursor = reserve;
							break;
						}
					}
					if(GameState.substitutionsLeft[0] == 0)
						cursor = 0;
					
					hasReserve = true;
					break;
				}
			}
		}
	}
	
	/**
	 * Draws rows, pitch map and buttons in that order and reads GameState on every call, so edits
	 * show on the next frame; it must be called repeatedly for the blink to work.
	 */
	public final void paint(Graphics g, BitmapFont w, BitmapFont w2)
	{
		GameResources.selectFont(10);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		/* Section 1 */
		
		for(int index = 0; index < 16; index++)
		{
			// pIndex is 0 for rows 0-10 and 11 for rows 11-15, so reserves sit below a gap: row 10
			// is at y 123, row 13 at 139+2*10 = 159.
			int pIndex = index - index % 11;
			int objY = (pIndex == 0 ? (23 + index * 10) : (139 + (index % 11) * 10));
			
			int formIndex = GameState.formationIndex[teamIndex];
			byte code = slotLayout[formIndex * 16 + index];
			
			GameResources.getCurrentFont().draw(g, 1, objY, formations[formIndex].substring(2 * code, 2 * code + 2));
			// The player shown in this row, which can differ from the row index.
			int position = findTypeIndex(index);
			
			if(index != selectedSlot)
			{
				int rating;
				int state = GameState.form[teamIndex][position];
				
				// Codes 0 and 11 use stepTable directly; other rows scale the sum of six
				// attributes by 7/24, so a sum of 24 gives 7.
				if(code == 0 || code == 11)
				{
					rating = GameState.stepTable[teamIndex][position];
				}
				else
				{
					int multiplier = 7;
					rating = (GameState.stamina[teamIndex][position] + GameState.speed[teamIndex][position] + GameState.tackling[teamIndex][position] +
						GameState.strength[teamIndex][position] + GameState.agility[teamIndex][position] + GameState.morale[teamIndex][position]) * multiplier / 24;
				}
				
				int colorIndex;
				
				// E.g. rating 5 with fatigue 1 gives colour 11; any result from 16 upward uses
				// colour 15.
				if((colorIndex = rating * 2 + GameState.fatigue[teamIndex][position]) >= ratingColors.length)
					colorIndex = ratingColors.length - 1;
				
				// Grey out starters in state 3 and reserves in any state but 0.
				if((position < 11 && state == 3) || (position >= 11 && state != 0))
				{
					g.setColor(0x808080);
				}
				else
					g.setColor(ratingColors[colorIndex]);
				
				g.fillRect(17, objY, 87, 10);
				
				if(state > 0) // mark every state other than 0
				{
					g.setColor(slotColors[state]);
					
					// Draw a cross for state 2 and a full cell for the others.
					if(state == 2)
					{
						g.fillRect(17, objY + 3, 15, 4);
						g.fillRect(22, objY, 5, 10);
					}
					else
						g.fillRect(17, objY, 15, 10);
				}
			}
			else // The selected slot:
			{
				int state = GameState.form[teamIndex][position];
				
				// Grey player cells.
				if(state == 2)
				{
					g.setColor(0x808080);
					g.fillRect(17, objY, 87, 10);
				}
			}
			
			// The selected row flashes while the cursor row stays outlined.
			if(mode == 0 && ((index == selectedSlot && (frameCount & 1) == 0) || index == cursor))
			{
				g.setColor(0xff0000);
				g.drawRect(17, objY, 87, 9);
			}
			
			GameResources.getCurrentFont().draw(g, 19, objY, String.valueOf(GameState.shooting[teamIndex][position]));
			GameResources.getCurrentFont().draw(g, 34, objY, GameState.nameOf(25 + GameState.dribbling[teamIndex][position]));
		}
		
		/* Section 2 */
		
		g.setColor(0xffffff);
		g.drawRect(114, 32, 60, 94);
			
		// The small inner box marks the viewed team's end of the pitch: bottom for team 0, top for
		// team 1.
		if(teamIndex == 0)
			g.drawRect(129, 103, 30, 23);
		else
			g.drawRect(129, 32, 30, 23);
		
		GameResources.selectFont(10);
		
		for(int index = 0; index < 11; index++)
		{
			int formIndex = GameState.formationIndex[teamIndex];
			byte code = slotLayout[formIndex * 16 + index];
			
			int position = findTypeIndex(index);
			String strength = String.valueOf(GameState.shooting[teamIndex][position]);
			int cellW = GameResources.getCurrentFont().measure(strength), cellH = GameResources.getCurrentFont().lineHeight;
			
			// Pitch coordinates in tenths of the pitch size
			int offset = (GameState.formationIndex[teamIndex] * 11 + code) * 2;
			byte x = slotPositions[offset];
			byte y = slotPositions[offset + 1];
			
			// E.g. x 5 gives 114+30 = 144; team 0 maps y 0..10 onto 32..126 and team 1 flips it,
			// so y 10 lands at 32.
			int cellX = 114 + 60 * x / 10;
			int cellY = (teamIndex == 0 ? (32 + 94 * y / 10) : (126 - 94 * y / 10));
			
			// State 3 gets a red square; otherwise a fatigue of 1 shows the marker.
			if(GameState.form[teamIndex][position] == 3)
			{
				g.setColor(0xff0000);
				g.fillRect(cellX - 3, cellY - 3, 7, 7);
			}
			else if(GameState.fatigue[teamIndex][position] == 1)
				g.drawImage(markerImage, cellX, cellY, Graphics.HCENTER | Graphics.VCENTER);
			
			// Draw the value centered on the spot.
			GameResources.getCurrentFont().draw(g, cellX - cellW / 2, cellY - cellH / 2, strength);
		}
		
		/* Section 3 */
		
		g.setColor(0x000000);
		// Divider between the starter and reserve rows.
		g.fillRect(0, 135, 102, 3);
		g.setColor(0xffffff);
		g.drawLine(0, 136, 102, 136);
		
		final int gameBtnX = 120,
			gameBtnY = 143,
			gameBtnW = 45,
			gameBtnH = 10,
			
			conBtnX = 109,
			conBtnY = 164,
			conBtnW = 58,
			conBtnH = 20;
		
		g.setColor(0x003c86);
		g.fillRect(gameBtnX, gameBtnY, gameBtnW, gameBtnH);
		g.fillRect(conBtnX, conBtnY, conBtnW, conBtnH);
		
		GameResources.selectFont(10);
		
		// Draw red around game button if it's selected
		if(mode == 1 && cursor == 0)
		{
			g.setColor(0xff0000);
			g.drawRect(gameBtnX, gameBtnY, gameBtnW, gameBtnH);
		}
		
		// tacticNames uses the same formation index as formations.
		GameResources.getCurrentFont().draw(g, gameBtnX + 6, gameBtnY, tacticNames[GameState.formationIndex[teamIndex]]);
		GameResources.selectFont(10);
		
		// Draw red around con button if it's selected
		if(mode == 1 && cursor == 1)
		{
			g.setColor(0xff0000);
			g.drawRect(conBtnX, conBtnY, conBtnW, conBtnH);
		}
		
		// One centered label when viewing team 1, two rows otherwise.
		if(teamIndex == 1)
		{
			String str = GameState.nameOf(15);
			GameResources.getCurrentFont().draw(g, conBtnX + 1 + (conBtnW - GameResources.getCurrentFont().measure(str)) / 2, conBtnY + 5, str);
		}
		else
		{
			String str = GameState.nameOf(60);
			GameResources.getCurrentFont().draw(g, conBtnX + 1 + (conBtnW - GameResources.getCurrentFont().measure(str)) / 2, conBtnY, str);
			str = GameState.nameOf(61);
			GameResources.getCurrentFont().draw(g, conBtnX + 1 + (conBtnW - GameResources.getCurrentFont().measure(str)) / 2, conBtnY + 10, str);
		}
		
		frameCount++;
	}
	
	public final int handleKey(int key)
	{
		// -1 means no result; 998 and 999 are returned for the left and right soft keys.
		int action = -1;
		
		// Taken from hasReserve before the key is handled, so a swap made in this same call does
		// not yet unblock the action result.
		boolean mayDraftAnswer = true;
		
		if(editable)
		{
			// A pending substitution blocks the right soft key.
			if(hasReserve)
				mayDraftAnswer = false;
		}
		
		// If the user is viewing the right side:
		if(teamIndex == 1)
		{
			// If confirmation is clicked, go back to the left team.
			if(key == Canvas.FIRE || key == Canvas.GAME_A || key == Canvas.GAME_B)
			{
				teamIndex = 0;
				menuId = 125 + GameState.activeTeams[0];
			}
		}
		else if(key != Canvas.FIRE && key != Canvas.GAME_A && key != Canvas.GAME_B) // Movement on the left side:
		{
			if(key == Canvas.UP)
			{
				cursor--;
				
				if(mode == 0)
				{
					// Starters are rows 0-10, reserves rows 11-15.
					if(!hasReserve)
					{
						// With substitutionsLeft[0] at 0 only rows 0-10 are reachable; otherwise all
						// sixteen rows are.
						if(GameState.substitutionsLeft[0] == 0)
							cursor = (cursor >= 0 ? cursor : 11 - 1);
						else
							cursor = (cursor >= 0 ? cursor : 11 + 5 - 1);
					}
					else // If you're drafting:
					{
						// While a substitution is pending and substitutionsLeft[0] is nonzero, the cursor
						// wraps inside rows 11-15, e.g. moving back from 11 lands on 15.
						if(GameState.substitutionsLeft[0] == 0)
							cursor = (cursor >= 0 ? cursor : 11 - 1);
						else
							cursor = (cursor >= 11 ? cursor : 11 + 5 - 1);
					}
				}
				else
				{
					// Wrap between the two buttons
					cursor = (cursor >= 0 ? cursor : 2 - 1);			
				}
			}
			else if(key == Canvas.DOWN)
			{
				cursor++;
				
				if(mode == 0)
				{
					// If you're selecting, use the same rows as above.
					if(!hasReserve)
					{
						if(GameState.substitutionsLeft[0] == 0)
							cursor = (cursor < 11 ? cursor : 0);
						else
							cursor = (cursor < 11 + 5 ? cursor : 0);
					}
					else // If you're drafting:
					{
						if(GameState.substitutionsLeft[0] == 0)
							cursor = ((cursor < 11 ? cursor : 0));
						else
							cursor = (cursor < 11 + 5 ? cursor : 11);
					}
				}
				else
				{
					// Wrap between the two buttons
					cursor = (cursor < 2 ? cursor : 0);			
				}
			}
			else if(key == Canvas.LEFT)
			{
				// If you're on the buttons, go back to selection.
				if(mode == 1)
				{
					// Leaving the buttons stores the button position and restores the row cursor.
					savedButton = cursor;
					cursor = savedRow;
					mode = 0;
				}
			}
			else if(key == Canvas.RIGHT)
			{
				// If you're selecting, move to the buttons.
				if(!hasReserve)
				{
					if(mode == 0)
					{
						selectedSlot = -1;
						savedRow = cursor;
						cursor = savedButton;
						mode = 1;
					}
					else
					{
						if(cursor == 0)
						{
							// The formation cycles through the nine values 0-8 and wraps back to
							// 0.
							GameState.formationIndex[0]++;
							if(GameState.formationIndex[0] == 9)
								GameState.formationIndex[0] = 0;
						}
						// The other options don't do anything.
					}
				}
			}
		}
		else if(mode == 0) // Fire while selecting players:
		{
			// If you're selecting and haven't selected, attempt to select
			if(selectedSlot == -1)
			{
				// Only rows that canPlaceAt accepts can start a swap.
				if(canPlaceAt(cursor))
					selectedSlot = cursor;
			}
			else if(selectedSlot != cursor) // Otherwise try to swap the two slots
			{
				// Both rows are mapped to player indices first, because rows follow the formation
				// layout rather than player order.
				int sourceIndex = findTypeIndex(selectedSlot);
				int destIndex = findTypeIndex(cursor);
				
				boolean proceed = true;
				
				// Cannot swap two reserve players
				if(editable && (selectedSlot >= 11 && cursor >= 11))
					proceed = false;
				// The target slot must be placeable
				else if(editable && (!canPlaceAt(cursor) || !canPlaceAt(cursor)))
					proceed = false;	
				
				if(proceed)
				{
					// Both indices are players of team 0, the only team this screen edits.
					GameState.swapPlayers(0, sourceIndex, destIndex);
					
					// Reserves in state 0 or 1 that took part in the swap are marked as used.
					if(editable)
					{
						// A reserve index still in state 0 or 1 after the swap is set to 4, which
						// paint shows greyed.
						if(sourceIndex >= 11 && (GameState.form[0][sourceIndex] == 0 || GameState.form[0][sourceIndex] == 1))
							GameState.form[0][sourceIndex] = 4;
						if(destIndex >= 11 && (GameState.form[0][destIndex] == 0 || GameState.form[0][destIndex] == 1))
							GameState.form[0][destIndex] = 4;
						
						// Each substitution uses up one from the count; at zero the cursor returns to the top.
						if(sourceIndex >= 11 || destIndex >= 11)
						{
							// substitutionsLeft[0] counts remaining substitutions; e.g. going from 1 to 0
							// puts the cursor on row 0, after which movement is limited to the
							// starters.
							if(--GameState.substitutionsLeft[0] == 0)
								cursor = 0;
						}
					}
					
					selectedSlot = -1;
					hasReserve = false;
				}
				else
				{
					// A pending substitution keeps its selection.
					if(!editable || !hasReserve)
						selectedSlot = -1;
				}
			}
			else // Selecting the same slot again deselects it, unless a substitution is pending.
			{
				if(!hasReserve)
				{
					selectedSlot = -1;
				}
			}
		}
		else if(cursor == 0) // Fire on the tactics button
		{
			// Firing on the first button cycles the formation exactly like RIGHT does.
			GameState.formationIndex[0]++;
			if(GameState.formationIndex[0] == 9)
				GameState.formationIndex[0] = 0;
		}
		else if(cursor == 1)
		{
			// Show the right-team view
			teamIndex = 1;
			menuId = 125 + GameState.activeTeams[1];
		}
		
		// Only a non-editable view may be left with the left soft key.
		if(!editable && key == Level.leftSoftKey)
			action = 998;
		else if(mayDraftAnswer && key == Level.rightSoftKey)
			action = 999;
		
		return action;
	}
	
	private final int findTypeIndex(int pIndex)
	{
		// Takes the row's slot code from the viewed team's formation, then scans that team's
		// players for the one whose passing value equals the code; with no match it reports on
		// System.err and falls back to player 0.
		int fIndex = GameState.formationIndex[teamIndex];
		byte code = slotLayout[fIndex * 16 + pIndex];
		
		int type = -1;
		for(int check = 0; check < 16; check++)
		{
			if(GameState.passing[teamIndex][check] == code)
			{
				type = check;
				break;
			}
		}
		if(type == -1)
		{
			System.err.println("Out of range player type");
			type = 0;
		}
		
		return type;	
	}
	
	private final boolean canPlaceAt(int pIndex)
	{
		// Always reads team 0: state 0 is always placeable, state 1 only among starters, state 2
		// only among starters while a substitution is pending, anything else never.
		int state = GameState.form[0][pIndex];
		
		switch(state)
		{
			case 0:
				return true;
			case 1:
				if(pIndex < 11)
					return true;
				return false;
			case 2:
				if(pIndex < 11 && hasReserve)
					return true;
				return false;
			default:
				return false;
		}
	}
}
