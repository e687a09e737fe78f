/*
 * Runs a two-team match scene with eleven units per side, keeping the whole match state in static
 * fields. Each restart method (kick-off, corner, free kick, throw-in, goal kick, after save) sets
 * the start spot, aim angle and target point, then calls beginRound for the shared setup of
 * agents, slots, banner and timers. show advances the timers and the match clock once per frame,
 * while paint draws the pitch, depth-sorted sprites, clock, score lines and banners, or plays back
 * recorded frames. Keys are buffered by handleInput and consumed by tick, and save and load must
 * move the same fields in the same order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle extends Scene
{
	/**
	 * Set to foulType by startFreeKick after beginRound has zeroed it; 0 means the restart has no
	 * booked offender.
	 */
	public static int mode = 0;
	/**
	 * Match clock in frames, advanced by show only while running and not waiting; 680 and 1360
	 * trigger half and full time, which drawClock shows as minutes 45 and 90 (680 / 15, 1360 /
	 * 15).
	 */
	public static int tick = 0;
	/**
	 * Cleared by beginRound; while false the clock stops and show may open a queued popup.
	 */
	public static boolean running = false;
	public static int cursorA = -1;
	public static int cursorB = -1;
	public static boolean shouldRedraw = false;
	/**
	 * beginRound sets readyDelay to 30; show counts it down and, on reaching zero, sets ready and
	 * places the ball at the start spot with the restart's velocity.
	 */
	public static boolean ready = false;
	public static int readyDelay = 0;
	public static boolean turning = false;
	/**
	 * -1 when nobody has conceded; a goal stores the team that kicks off next, and full time
	 * stores 0 or 1 from the scores.
	 */
	public static int loser = -1;
	/**
	 * Aim point of the current restart; positions carry 8 fractional bits, as reset's index * 9 <<
	 * 8 shows.
	 */
	public static int targetX = 0;
	public static int targetY = 0;
	/**
	 * Counted down to zero by show and zeroed by throw-ins, goal kicks and restarts after a save.
	 */
	public static int idleTicks = 0;
	// Frames since the first kick after the last restart
	public static int elapsed = 0;
	/**
	 * Records which touchline the current throw-in is taken from.
	 */
	public static boolean mirrored = false;
	public static int frameTicks = 0;
	public static boolean paused = false;
	/**
	 * True from beginRound until show hands control to the side taking the restart; while it is
	 * true tick does not pass keys to the agents.
	 */
	public static boolean timingEnabled = true;
	public static int frameCount = 0;
	public static boolean roundOver = false;
	public static boolean gameOver = false;
	/**
	 * Frames the score lines stay on screen; beginRound sets 6000 unless the banner is 2.
	 */
	public static int messageTimer = 0;
	/**
	 * bannerTimer counts down while a banner shows, and bannerIndex keeps which banner it is, so
	 * drawBanner and isRecorded can still read the kind.
	 */
	public static int bannerTimer = 0;
	public static int bannerIndex = 0;
	public static final int BANNER_GOAL = 32;
	/**
	 * The team that kicks off the second half, always the opposite of the team that took the first
	 * kick-off.
	 */
	private static int startSide = 0;
	/**
	 * Signed step per frame, with 8 fractional bits, set by computeTurnRate.
	 */
	public static int turnRate = 0;
	/**
	 * While set, show counts elapsed up; beginRound clears both.
	 */
	public static boolean pending = false;
	/**
	 * Set when a lineup request is refused; show turns it into a real request once the banner
	 * ends, and drawClock blinks a message while it stays set.
	 */
	public static boolean warning = false;
	/**
	 * Sentinel meaning no key is buffered.
	 */
	private static final int INPUT_EMPTY = -123456;
	private static int pendingKey = INPUT_EMPTY;
	public static int bannerDelay = 0;
	private static StringBuffer[] scoreLines = new StringBuffer[2];
	/**
	 * 1 asks for the lineup popup and 2 for the half-time popup; show opens the popup once running
	 * is false.
	 */
	public static int pendingState = 0;
	public static final int PENDING_LINEUP = 1;
	/**
	 * While non-null, show does no match update and tick sends keys to it instead of the agents.
	 */
	public static Level menu;
	/**
	 * Exists only when replays are on; mode 1 records in paint, mode 2 plays back and suspends
	 * play, and mode 0 does neither.
	 */
	public static SpriteQueue recorder;
	/**
	 * Room for the ball, the board and 22 units, the 24 objects paint sorts each frame.
	 */
	private static Drawable[] drawables = new Drawable[24];
	public static SpriteSheet layer;
	/**
	 * heading and angle are directions in 256 steps per turn, which is why they are always masked
	 * with 255.
	 */
	public static int heading;
	public static int angle;
	public static int savedValue;
	/**
	 * Team taking the current restart; team 0 is always sideB and team 1 sideA.
	 */
	public static int side;
	/**
	 * Restart kind: 1 kick-off, 2 goal kick or after save, 3 corner, 4 throw-in, 5 or 6 free kick,
	 * as set by the start methods below.
	 */
	public static int phase;
	public static int startX;
	public static int startY;
	public static int velocity;
	/**
	 * Counted down by show; after full time it holds the scene for 30 frames before leaving.
	 */
	public static int cooldown;
	/**
	 * sideA is built as agent 1 and sideB as agent 0, so every team-0 branch in this class uses
	 * sideB.
	 */
	public static Agent sideA;
	public static Agent sideB;
	public static Meter meterLeft;
	public static Meter meterRight;
	/**
	 * Placed by startFreeKick beside a booked offender and reset by beginRound.
	 */
	public static Puck board;
	public static Projectile ball;
	public static Camera camera;
	public static boolean showingHalfTime = false;
	/**
	 * 0 means the open menu is the pause menu, 1 means it is the lineup or half-time popup.
	 */
	public static int dialogState = 0;
	public static int turnIndex;
	public static int countdownTimer;
	/**
	 * show applies pendingCurl and pendingLift to the ball once per set timer, then zeroes value
	 * and timer together.
	 */
	public static int curlTimer;
	public static int liftTimer;
	public static int pendingCurl;
	public static int pendingLift;
	public static boolean waiting;
	// The player being shown a card, who turns away while the referee books him
	public static Unit focusUnit;

	/**
	 * Consumes at most one buffered key per frame and routes it to the pause menu, the lineup
	 * request, the open menu or both agents.
	 */
	public final void tick() 
	{
		int key;
		// While GameLoop.repainting is set and no menu is open, the buffered key is replaced by
		// the left soft key, so the pause menu opens.
		if(GameLoop.repainting && menu == null) 
		{
			key = Level.leftSoftKey;
		} 
		else 
		{
			key = pendingKey;
		}

		// Cleared before handling so each key acts exactly once, even when a branch returns early.
		pendingKey = INPUT_EMPTY;
		if(key == INPUT_EMPTY) 
		{
			return;
		}
		
		// During playback keys are dropped, though the buffer has still been cleared.
		if(recorder == null || recorder.mode != 2) 
		{
			if(menu == null) 
			{
				if(key == Level.leftSoftKey) 
				{
					openPauseMenu();
					return;
				}
				if(key == Level.rightSoftKey) 
				{
					// A lineup request is accepted only when phase is not 7, no banner is showing
					// and the game is not paused; otherwise warning is set and show retries once
					// the banner ends.
					if(phase != 7 && bannerTimer == 0 && !paused) 
					{
						warning = false;
						pendingState = PENDING_LINEUP;
						return;
					}
					warning = true;
					return;
				}
				
				// Keys reach the agents only after show has cleared timingEnabled for the current
				// restart.
				if(!timingEnabled) 
				{
					sideA.onKey(key);
					sideB.onKey(key);
				}
			} 
			else 
			{
				if(dialogState == 0) 
				{
					// 999 is the value the pause menu's first three rows carry in their third
					// cell, so it marks a chosen row.
					if(menu.handleKey(key) == 999) 
					{
						// openPauseMenu stored 1 + soundOn in this cell, so subtracting 1 restores
						// the setting: soundOn 0 gives cell 1 and back 0.
						GameState.soundOn = (byte)(menu.cells[4][2] - 1);
						// Cursor 0 resumes, 1 saves through pause and releases the scene, 2
						// requests scene 0 and forces an immediate repaint with the loading
						// screen.
						switch (menu.cursor) 
						{
							case 1:
								pause();
								Scene.release();
								break;
							case 0:
								menu = null;
								break;
							case 2:
								menu = null;
								Scene.requestScene(0, 0);
								GameCanvas.showingLoading = true;
								GameResources.canvas.repaint();
								GameResources.canvas.serviceRepaints();
								GameState.seqIndex = -1;
						}
					}
					return;
				}
				
				// The popup closes on 999; both agents then reload their formations and play is
				// unpaused.
				if(menu.handleKey(key) == 999) 
				{
					menu = null;
					sideA.setFrameSet(GameState.formationIndex[1]);
					sideB.setFrameSet(GameState.formationIndex[0]);
					paused = false;
				}
			}
		}
	}

	private static final void clearBanner() 
	{
		bannerTimer = 0;
		bannerIndex = 0;
	}

	/**
	 * Picks a direction into the arc between two points from Camera.frameOffsets, entries 0 to 3
	 * for team 0 and 4 to 7 for team 1.
	 */
	private static final int sampleDirection(int posX, int posY, boolean leftSide, int team) 
	{
		int offset = 0;
		if(team == 1) 
		{
			offset = 4;
		}

		return aimAt(posX, posY, Camera.frameOffsets[offset], Camera.frameOffsets[offset + 1], Camera.frameOffsets[offset + 2], Camera.frameOffsets[offset + 3]);
	}
	

	/**
	 * Selects the row (team + 2 if posX is past 28672) times 4 in gateCoords; for team 1 at posX
	 * 30000 that is row 3, offset 12.
	 */
	public static final int aimBetween(int posX, int posY, int team, int slot) 
	{
		int offset = 0;
		if(team == 1) 
		{
			++offset;
		}

		if(posX > 28672) 
		{
			offset += 2;
		}

		offset <<= 2;
		// Because << binds looser than +, the x sums are shifted by 8 as a whole, so table x
		// values are whole units while y values are used unshifted; the slot offset narrows the
		// arc from both ends.
		return aimAt(posX, posY, Camera.gateCoords[offset] + GameState.offsets[team][slot] * 2 << 8, Camera.gateCoords[offset + 1], Camera.gateCoords[offset + 2] - GameState.offsets[team][slot] * 2 << 8, Camera.gateCoords[offset + 3]);
	}

	/**
	 * Like aimBetween but with a caller-chosen table and spacing; spacing 0 leaves the table x
	 * values unchanged apart from the shift.
	 */
	private static final int aimFromTable(int posX, int posY, int team, int slot, int[] table, int spacing) 
	{
		int offset = 0;
		if(team == 1) 
		{
			offset = 4;
		}

		return aimAt(posX, posY, table[offset] + GameState.offsets[team][slot] * spacing << 8, table[offset + 1], table[offset + 2] - GameState.offsets[team][slot] * spacing << 8, table[offset + 3]);
	}

	// Picks a random direction inside the arc between the two target points
	private static final int aimAt(int fromX, int fromY, int leftX, int leftY, int rightX, int rightY) 
	{
		int leftAngle = GameResources.computeAngle(leftX - fromX, leftY - fromY);
		int rightAngle = GameResources.computeAngle(rightX - fromX, rightY - fromY);
		int spread;
		// spread is the shorter way between the two angles: left 250 and right 10 give 240, then
		// 256 - 240 = 16.
		if((spread = leftAngle - rightAngle & 255) > 128) 
		{
			spread = 256 - spread;
		}

		int offset = GameResources.randomInt(spread);
		int result;
		int distance;
		// Stepping from the left angle can go the wrong way round; left 10, right 250, spread 16,
		// offset 5 gives 15, which is 21 from 250, so the result becomes 250 + 5 = 255 instead.
		if((distance = (result = leftAngle + offset & 255) - rightAngle & 255) > 128) 
		{
			distance = 256 - distance;
		}
		if(distance > spread) 
		{
			result = rightAngle + offset & 255;
		}
		return result;
	}

	/**
	 * Row (team + 2 if not leftSide) times 4 in zoneTable, with all four coordinates used as
	 * stored.
	 */
	private static final int aimAtTable(int posX, int posY, boolean leftSide, int team) 
	{
		int offset = 0;
		if(team == 1) 
		{
			offset++;
		}

		if(!leftSide) 
		{
			offset += 2;
		}

		offset <<= 2;
		return aimAt(posX, posY, Camera.zoneTable[offset], Camera.zoneTable[offset + 1], Camera.zoneTable[offset + 2], Camera.zoneTable[offset + 3]);
	}

	/**
	 * team is the side kicking off after the goal, so the other side scores: team 1 raises
	 * scores[0].
	 */
	private static final void scoreShot(int team) 
	{
		if(team == 1) 
		{
			GameState.scores[0]++;
		} 
		else 
		{
			GameState.scores[1]++;
		}
		refreshScores();
		clearBanner();
	}

	public static final boolean isInPlay() 
	{
		return !gameOver && !roundOver;
	}

	/**
	 * Restores a full match start; it needs the agents, board and recorder built by init.
	 */
	public static final void reset() 
	{
		menu = null;
		pendingState = 0;
		warning = false;
		cooldown = 0;
		loser = -1;
		Camera.shakeTimer = 0;
		waiting = false;
		sideA.moveCount = 0;
		sideB.moveCount = 0;
		sideA.energy = 0;
		sideB.energy = 0;
		tick = 0;
		roundOver = false;
		gameOver = false;
		GameState.scores[0] = 0;
		GameState.scores[1] = 0;
		clearBanner();
		board.reset();
		paused = false;
		if(recorder != null) 
		{
			recorder.clear();
			recorder.setMode(1);
		}

		refreshScores();

		for(int index = 0; index < 11; ++index) 
		{
			// Lines both teams up in two rows at y 37248 and 41344, units 9 << 8 = 2304 apart.
			sideA.units[index].setPosition(index * 9 << 8, 37248);
			sideB.units[index].setPosition(index * 9 << 8, 41344);
			sideA.units[index].setHeading(64);
			sideB.units[index].setHeading(64);
		}

		int startingTeam = 1;
		// A random draw above 50 gives team 0 the first kick-off, otherwise team 1 takes it.
		if(GameResources.randomInt(100) > 50) 
		{
			startingTeam = 0;
		}

		startKickOff(startingTeam, 0);
		startSide = startingTeam == 0 ? 1 : 0;
	}

	public static final boolean isRecorded() 
	{
		// False only in a kick-off with no banner or with banner 33 or 34, the ones full and half
		// time use; a goal kick-off (32) is recorded.
		return phase != 1 || bannerIndex != 0 && bannerIndex != 33 && bannerIndex != 34;
	}

	public static final void startKickOff(int team, int banner) 
	{
		// The team argument is the side kicking off, so after a goal it is the side that conceded.
		Agent agent = team == 0 ? sideB : sideA;
		phase = 1;
		startX = 28800;
		targetX = 28800;
		startY = 38784;
		targetY = 38784;
		velocity = 0;
		agent.cooldowns[0] = 10;
		heading = agent.baseDir;
		// Random direction within a quarter turn either side of the agent's base direction:
		// baseDir 64 gives 0 to 127.
		angle = heading - 64 + GameResources.randomInt(128) & 255;
		turning = false;
		// A goal shakes the camera, marks the kicking-off side as loser and scores for the other
		// side before the round starts.
		if(banner == BANNER_GOAL) 
		{
			Camera.shakeTimer = 15;
			loser = agent.playerIndex;
			scoreShot(agent.playerIndex);
		}

		beginRound(agent.playerIndex, true, banner, 1);
	}

	/**
	 * Team 0's corners start at y 6144 aiming at y 11776, team 1's at y 71168 aiming at y 65536,
	 * facing 64 from the left and 192 from the right.
	 */
	public static final void startCorner(int team, boolean leftSide) 
	{
		phase = 3;
		velocity = 0;
		targetX = 28672;
		if(team == 0) 
		{
			sideB.cooldowns[0] = -1;
			targetY = 11776;
			if(leftSide) 
			{
				startX = 2816;
				startY = 6144;
				heading = 64;
			} 
			else 
			{
				startX = 54528;
				startY = 6144;
				heading = 192;
			}
		}
		else 
		{
			sideA.cooldowns[0] = -1;
			targetX = 28672;
			targetY = 65536;
			if(leftSide) 
			{
				startX = 2816;
				startY = 71168;
				heading = 64;
			} 
			else 
			{
				startX = 54528;
				startY = 71168;
				heading = 192;
			}
		}
		angle = sampleDirection(startX, startY, leftSide, team);
		turning = false;
		beginRound(team, true, 16, 1);
	}

	/**
	 * Sets up a free kick from the kick spot and, when foulType is non-zero, books the opponent's
	 * unit at unitIndex and moves the board beside him.
	 */
	public static final void startFreeKick(int team, int kickX, int kickY, int foulType, int unitIndex) 
	{
		Agent agent = team == 0 ? sideB : sideA;
		turning = false;
		heading = agent.baseDir;
		targetX = 28672;
		// The outer branch runs unless the spot's region equals the taking team; a region of 2
		// also takes it.
		int zoneSide = Camera.getRegion(kickX, kickY);
		if(team != zoneSide) 
		{
			zoneSide = 2;
		}

		velocity = 0;
		heading = agent.baseDir;
		int slotCount = 1;
		if(zoneSide == 2) 
		{
			int rowSide = Camera.getHorizontalZone(kickY);
			// Facing the opponent's row zone gives a single slot with turning set; otherwise four
			// slots with staggered cooldowns.
			if(team != rowSide && rowSide != 2) 
			{
				turning = true;
				agent.cooldowns[0] = -1;
			} 
			else 
			{
				slotCount = 4;
				agent.cooldowns[0] = 8;
				agent.cooldowns[1] = 9;
				agent.cooldowns[2] = 3;
				agent.cooldowns[3] = 4;
			}

			beginRound(team, true, 30, slotCount);
			phase = 5;
			startX = kickX;
			startY = kickY;
			// Read after beginRound, which has just built the slots.
			int firstSlot = agent.slots[0];
			agent.partner.cooldowns[0] = 3;
			agent.partner.cooldowns[1] = 8;
			agent.partner.cooldowns[2] = 4;
			agent.partner.buildSlots(3);
			// Target point lies a fixed distance from the kick spot towards the goal
			if(team == 0) 
			{
				// Worked case for team 0: kickY 30000 leaves 8240, below 11776, so only targetY is
				// clamped; kickY 40000 leaves 18240, so the target lies 21760 along the direction
				// to (28672, 11776).
				if(kickY - 21760 < 11776) 
				{
					targetY = 11776;
				} 
				else 
				{
					int direction = GameResources.computeAngle(28672 - kickX, 11776 - kickY);
					// sineOf and cosineOf are scaled by 21760 and the product shifted right by 8
					// to give the offset.
					targetX = startX + (21760 * GameResources.sineOf(direction) >> 8);
					targetY = startY + (21760 * -GameResources.cosineOf(direction) >> 8);
				}
			} 
			else if(kickY + 21760 > 65536) 
			{
				targetY = 65536;
			} 
			else 
			{
				int direction = GameResources.computeAngle(28672 - kickX, 65536 - kickY);
				targetX = startX + (21760 * GameResources.sineOf(direction) >> 8);
				targetY = startY + (21760 * -GameResources.cosineOf(direction) >> 8);
			}

			angle = aimFromTable(startX, startY, team, firstSlot, Camera.doorCoords, 0);
		} 
		else 
		{
			// Spot in the team's own region: three slots, banner 31, phase 6, starting on the x
			// 28672 line at y 11776 or 65536.
			agent.cooldowns[0] = 10;
			agent.cooldowns[1] = 9;
			agent.cooldowns[2] = 8;
			turning = false;
			beginRound(team, true, 31, 3);
			phase = 6;
			startX = 28672;
			int firstSlot = agent.slots[0];
			if(team == 0) 
			{
				startY = 11776;
				targetY = 11776;
			} 
			else 
			{
				startY = 65536;
				targetY = 65536;
			}

			angle = aimFromTable(startX, startY, team, firstSlot, Camera.wallCoords, 2);
		}

		// Assigned after beginRound, which resets mode to 0.
		mode = foulType;
		if(mode != 0) 
		{
			// The offender always belongs to the partner, the team not taking the kick.
			Unit offender = agent.partner.units[unitIndex];
			focusUnit = offender;
			if(foulType == 2) 
			{
				offender.mode = 6;
				offender.stateTimer = 35;
			}

			if(foulType == 1) 
			{
				offender.stateTimer = 35;
				offender.mode = 5;
				// If the partner was controlling the booked unit, control is dropped.
				if(agent.partner.currentIndex == unitIndex) 
				{
					agent.partner.setTarget(-1, false);
				}
			}

			int wallHeading = 192;
			int farX = offender.posX + 13120;
			int nearX = offender.posX + 8192;
			// Offender right of x 26240: the board goes 13120 to his left facing 64; otherwise
			// 13120 to his right facing 192.
			if(offender.posX > 26240) 
			{
				wallHeading = 64;
				farX = offender.posX - 13120;
				nearX = offender.posX - 8192;
			}

			int unitY = offender.posY;
			board.setPosition(farX, unitY, wallHeading, nearX, unitY);
		}

		// beginRound computed a turn rate from the old angle, so it is recomputed here after angle
		// has been set.
		computeTurnRate(20, heading);
	}

	public static final void startThrowIn(int team, boolean leftSide, int posX, int posY) 
	{
		idleTicks = 0;
		mirrored = leftSide;
		phase = 4;
		startX = posX;
		startY = posY;
		// Only this restart starts the ball with a non-zero velocity.
		velocity = 3072;
		angle = aimAtTable(posX, posY, leftSide, team);
		if(team == 0) 
		{
			sideB.cooldowns[0] = 2;
			sideB.cooldowns[1] = 1;
		} 
		else 
		{
			sideA.cooldowns[0] = 2;
			sideA.cooldowns[1] = 1;
		}

		// Start moves 1024 out past the touchline and the target lies 16896 across and 16896
		// ahead; team 0 at posY 20000 gets 3104, clamped to 11776.
		if(leftSide) 
		{
			targetX = posX + 16896;
			heading = 64;
			startX -= 1024;
			if(team == 0) 
			{
				targetY = posY - 16896;
				if(targetY < 11776) 
				{
					targetY = 11776;
				}
			} 
			else 
			{
				targetY = posY + 16896;
				if(targetY > 65536) 
				{
					targetY = 65536;
				}
			}
		} 
		else 
		{
			startX += 1024;
			targetX = posX - 16896;
			heading = 192;
			if(team == 0) 
			{
				targetY = posY - 16896;
				if(targetY < 11776) 
				{
					targetY = 11776;
				}
			} 
			else 
			{
				targetY = posY + 16896;
				if(targetY > 65536) 
				{
					targetY = 65536;
				}
			}
		}

		turning = false;
		beginRound(team, true, 17, 2);
	}

	/**
	 * Team 0 starts at y 68352 facing 0, team 1 at y 8960 facing 128 with a random angle; both
	 * target y 35840 straight ahead of the start x.
	 */
	public static final void startGoalKick(int team, boolean leftSide) 
	{
		idleTicks = 0;
		phase = 2;
		velocity = 0;
		if(team == 0) 
		{
			heading = 0;
			if(leftSide) 
			{
				startX = 22272;
				startY = 68352;
			} 
			else 
			{
				startX = 35072;
				startY = 68352;
			}
		} 
		else 
		{
			heading = 128;
			if(leftSide) 
			{
				startX = 22272;
				startY = 8960;
				angle = 96 + GameResources.randomInt(48);
			} 
			else 
			{
				startX = 35072;
				startY = 8960;
				angle = 112 + GameResources.randomInt(48);
			}
		}

		targetY = 35840;
		turning = false;
		targetX = startX;
		// Slot count 0 makes beginRound target unit 0 of the taking side.
		beginRound(team, true, 15, 0);
	}

	/**
	 * Stops the ball where it is and restarts from that spot; banner 2 keeps the score lines
	 * hidden.
	 */
	public static final void startAfterSave(int team, int posX, int posY) 
	{
		idleTicks = 0;
		phase = 2;
		velocity = 0;
		startX = posX;
		startY = posY;
		Projectile.setPosition(posX, posY, 0);
		Projectile.setSpeed(0, 0, 0);
		if(team == 1) 
		{
			angle = 104 + GameResources.randomInt(48);
			heading = 128;
		} 
		else 
		{
			heading = 0;
		}

		targetY = 35840;
		targetX = startX;
		turning = false;
		beginRound(team, true, 2, 0);
	}

	/**
	 * frames must be non-zero. Worked: angle 10, target 20 give delta 10 and rate 10 * 256 / 20 =
	 * 128; since (10 + 20) & 255 = 30 differs from 10, turnRate is -128, whereas angle 20, target
	 * 10 keeps +128.
	 */
	public static final void computeTurnRate(int frames, int target) 
	{
		turnRate = 0;
		int delta;
		if((delta = target - angle & 255) > 128) 
		{
			delta = 256 - delta;
		}

		int rate;
		turnRate = rate = (delta << 8) / frames;
		if((delta + target & 255) != angle) 
		{
			turnRate = -rate;
		}
	}

	/**
	 * Shared setup for every restart; callers set phase, start spot and angle around it.
	 */
	private static final void beginRound(int team, boolean showScores, int banner, int slotCount) 
	{
		pending = false;
		elapsed = 0;
		// Recording restarts from an empty queue only when it is idle and the banner is not a
		// goal.
		if(banner != BANNER_GOAL && recorder != null && recorder.mode == 0) 
		{
			recorder.clear();
			recorder.setMode(1);
		}

		mode = 0;
		board.reset();
		clearBanner();
		side = team;
		timingEnabled = true;
		sideA.reset();
		sideB.reset();
		// Only the taking side gets slots and a target; the other side's target is cleared with
		// -1.
		if(team == 0) 
		{
			sideA.setTarget(-1, false);
			if(slotCount == 0) 
			{
				sideB.setTarget(0, false);
			} 
			else 
			{
				sideB.buildSlots(slotCount);
				sideB.setTarget(sideB.slots[0], false);
			}
			sideB.pendingIndex = -1;
		} 
		else 
		{
			sideB.setTarget(-1, false);
			if(slotCount == 0) 
			{
				sideA.setTarget(0, false);
			} 
			else 
			{
				sideA.buildSlots(slotCount);
				sideA.setTarget(sideA.slots[0], false);
			}
			sideA.pendingIndex = -1;
		}

		running = false;
		ready = false;
		readyDelay = 30;
		if(showScores && banner != 2) 
		{
			messageTimer = 6000;
		}

		// Banner 0 means none; otherwise its sound plays after bannerDelay's 10 frames.
		if(banner != 0) 
		{
			bannerTimer = banner;
			bannerIndex = banner;
			bannerDelay = 10;
		}

		shouldRedraw = true;
		// Uses the angle as it stands now, so a caller that changes angle afterwards must call
		// computeTurnRate again.
		computeTurnRate(20, heading);
	}

	// Decides whether the second team must use the alternate palette because its colours are too close to the first team's
	private final boolean pickSide() 
	{
		short[] basePalette = GameResources.getShorts(283);
		short[] altPalette = GameResources.getShorts(284);
		byte[] probes = GameResources.getBytes(285);
		// Without the alternate palette resource the base palette is kept.
		if(altPalette == null) 
		{
			return false;
		} 
		else 
		{
			// Each team owns a 16-entry row; two probe entries are compared against the home
			// colours in both palettes.
			int homeRow = 16 * GameState.activeTeams[0];
			int awayRow = 16 * GameState.activeTeams[1];
			byte firstProbe = probes[0];
			byte secondProbe = probes[1];
			int baseFirst = maxChannelDiff(basePalette, homeRow + firstProbe, basePalette, awayRow + firstProbe);
			int altFirst = maxChannelDiff(basePalette, homeRow + firstProbe, altPalette, awayRow + firstProbe);
			int baseSecond = maxChannelDiff(basePalette, homeRow + secondProbe, basePalette, awayRow + secondProbe);
			int altSecond = maxChannelDiff(basePalette, homeRow + secondProbe, altPalette, awayRow + secondProbe);
			// Mixed results follow the first probe: baseFirst 64 and altFirst 128 return true
			// whatever the second probe gives.
			if(baseFirst > altFirst && baseSecond > altSecond) 
			{
				return false;
			} 
			else if(altFirst > baseFirst && altSecond > baseSecond) 
			{
				return true;
			} 
			else 
			{
				if(baseFirst > altFirst) 
				{
					return false;
				}

				return true;
			}
		}
	}

	/**
	 * Builds agents, camera, ball, meters, board and optional recorder, then calls reset, which
	 * needs them all.
	 */
	public final void init() 
	{
		Unit.loadTables();
		sideA = new Agent(1, true, false, GameState.formationIndex[1]);
		sideB = new Agent(0, false, true, GameState.formationIndex[0]);
		// Each agent knows its opponent as partner, and every unit's squad is set to the opposing
		// agent.
		sideA.partner = sideB;
		sideB.partner = sideA;

		for(int index = 0; index < 11; ++index) 
		{
			sideA.units[index].squad = sideB;
			sideB.units[index].squad = sideA;
		}

		camera = new Camera(GameCanvas.screenWidth, GameCanvas.screenHeight);
		ball = new Projectile();
		// Meter positions are converted to whole pixels with addHalf and a shift by 8.
		meterLeft = new Meter(GameResources.addHalf(28800) >> 8, GameResources.addHalf(5888) >> 8, 0);
		meterRight = new Meter(GameResources.addHalf(28800) >> 8, GameResources.addHalf(71424) >> 8, 1);
		board = new Puck();
		if(GameState.replaysOn == 1) 
		{
			recorder = new SpriteQueue(20);
			recorder.setMode(0);
			Drawable.setRecorder(recorder);
		}

		reset();
	}

	/**
	 * Clears the references set by init and loadImages so the next scene starts without them.
	 */
	public final void exit() 
	{
		Unit.releaseTables();
		Projectile.setSprite(null);
		board.setSprite(null);
		Camera.setSprites(null);
		Meter.setRenderer(null);
		sideA = null;
		sideB = null;
		ball = null;
		camera = null;
		meterLeft = null;
		meterRight = null;
		board = null;
		menu = null;
		Drawable.setRecorder(null);
		recorder = null;
	}

	/**
	 * Reads fields in exactly the order save writes them; any change to one must be mirrored in
	 * the other.
	 */
	public final void load() 
	{
		mode = PngStore.readInt();
		tick = PngStore.readInt();
		cooldown = PngStore.readInt();
		waiting = PngStore.readBoolean();
		running = PngStore.readBoolean();
		cursorA = PngStore.readInt();
		cursorB = PngStore.readInt();
		turnIndex = PngStore.readInt();
		countdownTimer = PngStore.readInt();
		curlTimer = PngStore.readInt();
		liftTimer = PngStore.readInt();
		pendingCurl = PngStore.readInt();
		pendingLift = PngStore.readInt();
		shouldRedraw = PngStore.readBoolean();
		ready = PngStore.readBoolean();
		readyDelay = PngStore.readInt();
		side = PngStore.readInt();
		phase = PngStore.readInt();
		startX = PngStore.readInt();
		startY = PngStore.readInt();
		heading = PngStore.readInt();
		velocity = PngStore.readInt();
		angle = PngStore.readInt();
		turning = PngStore.readBoolean();
		targetX = PngStore.readInt();
		targetY = PngStore.readInt();
		turnRate = PngStore.readInt();
		mirrored = PngStore.readBoolean();
		// frameTicks is not stored, so it restarts from zero.
		frameTicks = 0;
		timingEnabled = PngStore.readBoolean();
		frameCount = PngStore.readInt();
		roundOver = PngStore.readBoolean();
		gameOver = PngStore.readBoolean();
		messageTimer = PngStore.readInt();
		bannerTimer = PngStore.readInt();
		bannerIndex = PngStore.readInt();
		startSide = PngStore.readInt();
		loser = PngStore.readInt();
		warning = PngStore.readBoolean();
		pendingState = PngStore.readInt();
		idleTicks = PngStore.readInt();
		pending = PngStore.readBoolean();
		savedValue = PngStore.readInt();
		paused = PngStore.readBoolean();
		bannerDelay = PngStore.readInt();
		ball.readState();
		camera.load();
		sideA.load();
		sideB.load();
		board.readState();
		// Queued replay frames from before the load are discarded.
		if(recorder != null) 
		{
			recorder.clear();
		}
	}

	/**
	 * Must run after init, since it hands sheets to sideA and sideB.
	 */
	public final void loadImages() 
	{
		SpriteSheet homeSheet = new SpriteSheet();
		PngStore.setSource(GameResources.getBytes(256));
		// The home sheet for activeTeams[0] goes to sideB with the base palette; the alternate
		// palette is switched in only if pickSide asks for it.
		PngStore.setPixels(GameResources.getShorts(283), 16, GameState.paletteId);
		homeSheet.setImage(PngStore.buildImage(GameState.activeTeams[0]), GameResources.getShorts(257));
		sideB.state = homeSheet;
		if(pickSide()) 
		{
			PngStore.setPixels(GameResources.getShorts(284), 16, GameState.paletteId);
		}

		Image awayImage = PngStore.buildImage(GameState.activeTeams[1]);
		SpriteSheet awaySheet;
		(awaySheet = new SpriteSheet()).setImage(awayImage, GameResources.getShorts(257));
		sideA.state = awaySheet;
		PngStore.release();
		SpriteSheet objectSheet;
		(objectSheet = new SpriteSheet()).loadImage(GameResources.getBytes(258), GameResources.getShorts(259));
		sideA.slotState = objectSheet;
		sideB.slotState = objectSheet;
		Projectile.setSprite(objectSheet);
		board.setSprite(objectSheet);
		Camera.setSprites(objectSheet);
		SpriteSheet meterSheet;
		(meterSheet = new SpriteSheet()).loadImage(GameResources.getBytes(260), GameResources.getShorts(261));
		Meter.setRenderer(meterSheet);
	}

	public static final void openPauseMenu() 
	{
		short[][] rows = new short[][] {{0, 57, 999, 0, 0, 0},
			{0, 109, 999, 0, 0, 0},
			{0, 3, 999, 0, 0, 0},
			{1, -1, 0, 0, 0, 0},
			{3, 13, 2, 1, 2, 1}};
		menu = new ScrollList(62, rows, 0, 14, 14);
		// The sound toggle cell holds soundOn + 1, which tick reverses when the menu closes.
		menu.cells[4][2] = (short)(1 + GameState.soundOn);
		dialogState = 0;
	}

	/**
	 * Only the last key before the next tick is kept.
	 */
	public final void handleInput(int key) 
	{
		pendingKey = key;
	}

	public final void paint(Graphics graphics) 
	{
		// Playback draws one recorded frame per paint, centring the view on the frame's average
		// position, then removes it.
		if(recorder != null && recorder.mode == 2) 
		{
			int frames;
			if((frames = recorder.size()) > 0) 
			{
				recorder.select();
				Camera.viewX = recorder.averageX();
				Camera.viewY = recorder.averageY();
				camera.draw(graphics);
				meterLeft.drawFrame(graphics);
				meterRight.drawFrame(graphics);
				meterLeft.render(graphics);
				recorder.drawAll(graphics);
				recorder.remove();
				meterRight.render(graphics);
				GameResources.selectFont(20);
				// Blinking replay marker
				if((frames & 2) == 0) 
				{
					GameResources.getCurrentFont().draw(graphics, GameCanvas.screenWidth - 30, 10, "R");
				}
			} 
			else 
			{
				// Once the queue is empty recording goes idle, and the check below lets the live
				// frame draw in this same paint.
				recorder.clear();
				recorder.setMode(0);
			}
		}

		if(recorder == null || recorder.mode != 2) 
		{
			// While the popup is open the match itself is not drawn, only tiles, a title bar and
			// the popup.
			if(menu == null || dialogState != 1) 
			{
				camera.draw(graphics);
				meterLeft.drawFrame(graphics);
				meterRight.drawFrame(graphics);
				meterLeft.render(graphics);
				// While recording, the sprite drawing is wrapped between select and remove, with
				// the current view offset.
				if(recorder != null && recorder.mode == 1) 
				{
					recorder.select();
					recorder.setOffset(Camera.viewX, Camera.viewY);
				}

				ball.renderElevated(graphics);
				int count = 0;
				drawables[count++] = ball;
				drawables[count++] = board;
				for(int unit = 0; unit < 11; ++unit) 
				{
					drawables[count++] = sideA.units[unit];
					drawables[count++] = sideB.units[unit];
				}

				// Sort by depth so nearer objects are drawn last
				boolean sorted = false;
				while(!sorted) 
				{
					sorted = true;
					for(int index = 0; index < drawables.length - 1; ++index) 
					{
						if(drawables[index].getDepth() > drawables[index + 1].getDepth()) 
						{
							Drawable swap = drawables[index];
							drawables[index] = drawables[index + 1];
							drawables[index + 1] = swap;
							sorted = false;
						}
					}
				}

				for(int index = 0; index < drawables.length; ++index) 
				{
					drawables[index].render(graphics);
					// Slots are emptied after drawing so the array holds no objects between
					// frames.
					drawables[index] = null;
				}

				if(recorder != null && recorder.mode == 1) 
				{
					recorder.remove();
				}

				meterRight.render(graphics);
			}

			String text;
			if(menu != null) 
			{
				if(dialogState == 1) 
				{
					GameCanvas.setClipToScreen(graphics);
					camera.drawTiles(graphics, Camera.viewX, Camera.viewY);
					GameResources.selectFont(15);
					graphics.setColor(32768);
					int barHeight = GameResources.getCurrentFont().lineHeight + 2;
					graphics.fillRect(0, 0, GameCanvas.screenWidth, barHeight);
					graphics.setColor(16777215);
					graphics.drawLine(0, barHeight, GameCanvas.screenWidth, barHeight);

					// The title reads text 24 for the half-time popup and the menu's own title
					// otherwise.
					if(showingHalfTime) 
					{
						text = GameState.nameOf(24);
					} 
					else 
					{
						text = GameState.nameOf(menu.menuId);
					}

					GameResources.getCurrentFont().draw(graphics, GameCanvas.screenWidth / 2 - GameResources.getCurrentFont().measure(text) / 2, 1, text);
				}

				GameResources.selectFont(15);
				menu.paint(graphics, GameResources.getCurrentFont(), GameResources.getCurrentFont());
				// Corner label: text 14 under the pause menu, 57 under the popup.
				if(dialogState == 0) 
				{
					text = GameState.nameOf(14);
				} 
				else 
				{
					text = GameState.nameOf(57);
				}

				GameResources.selectFont(10);
				GameResources.getCurrentFont().draw(graphics, GameCanvas.screenWidth - GameResources.getCurrentFont().measure(text) - 2, GameCanvas.screenHeight - GameResources.getCurrentFont().lineHeight - 1, text);
				// The clock, scores and banner are not drawn while a menu is open.
				return;
			}

			sideA.paint(graphics);
			sideB.paint(graphics);
			drawClock(graphics);
			drawScores(graphics);
			drawBanner(graphics);
		}
	}

	/**
	 * Draws the two score lines centred at the bottom while messageTimer runs.
	 */
	private final void drawScores(Graphics graphics) 
	{
		if(messageTimer != 0) 
		{
			GameResources.selectFont(10);
			int lineHeight = GameResources.getCurrentFont().lineHeight + 1;
			int lineY = GameCanvas.screenHeight - 2 * lineHeight;

			for(int line = 0; line < 2; ++line) 
			{
				String text = scoreLines[line].toString();
				int lineX = GameCanvas.screenWidth / 2 - GameResources.getCurrentFont().measure(text) / 2;
				GameResources.getCurrentFont().draw(graphics, lineX, lineY, text);
				lineY += lineHeight;
			}

		}
	}

	private final void drawBanner(Graphics graphics) 
	{
		if(bannerTimer != 0) 
		{
			int textId = 0;
			// Any other bannerIndex falls back to text 0.
			switch(bannerIndex) 
			{
				case 2:
					textId = 21;
					break;
				case 15:
					textId = 18;
					break;
				case 16:
					textId = 19;
					break;
				case 17:
					textId = 20;
					break;
				case 20:
					textId = 116;
					break;
				case 30:
					textId = 16;
					break;
				case 31:
					textId = 17;
					break;
				case BANNER_GOAL:
					textId = 22;
					break;
				case 33:
					textId = 23;
					break;
				case 34:
					textId = 24;
			}

			GameResources.selectFont(20);
			String text = GameState.nameOf(textId);
			int textX = GameCanvas.screenWidth / 2 - GameResources.getCurrentFont().measure(text) / 2;
			GameResources.getCurrentFont().draw(graphics, textX, 33, text);
		}
	}

	private final void drawClock(Graphics graphics) 
	{
		// Worked: tick 680 gives 45; the modulo wraps 1365 to 0.
		int minutes = tick / 15 % 91;
		String prefix = "";
		if(minutes < 10) 
		{
			prefix = "0";
		}

		String clock = new StringBuffer().append(prefix).append(String.valueOf(minutes)).toString();
		GameResources.selectFont(6);
		BitmapFont font;
		(font = GameResources.getCurrentFont()).proportional = false;
		font.draw(graphics, 1, 1, clock);
		font.proportional = true;
		font.draw(graphics, 19, 1, GameState.nameOf(114));
		// The refused-lineup warning blinks in step with bit 1 of tick.
		if(warning && (tick & 2) == 0) 
		{
			GameResources.selectFont(15);
			GameResources.getCurrentFont().draw(graphics, 1, GameCanvas.screenHeight - 15, GameState.nameOf(112));
		}
	}

	// Largest per-channel difference between two 4-4-4 packed colours
	private final int maxChannelDiff(short[] colorsA, int indexA, short[] colorsB, int indexB) 
	{
		short first = colorsA[indexA];
		short second = colorsB[indexB];
		// Each nibble is moved into bits 4 to 7: 0x0F00 against 0x0800 gives red 0xF0 - 0x80 =
		// 112.
		int red = Math.abs((first >> 4 & 0xF0) - (second >> 4 & 0xF0));
		int green = Math.abs((first & 0xF0) - (second & 0xF0));
		int blue = Math.abs((first << 4 & 0xF0) - (second << 4 & 0xF0));
		return Math.max(red, Math.max(green, blue));
	}

	/**
	 * Writes fields in the exact order load reads them, then the ball, camera, both agents and
	 * board.
	 */
	public final void save() 
	{
		PngStore.writeInt(mode);
		PngStore.writeInt(tick);
		PngStore.writeInt(cooldown);
		PngStore.writeBoolean(waiting);
		PngStore.writeBoolean(running);
		PngStore.writeInt(cursorA);
		PngStore.writeInt(cursorB);
		PngStore.writeInt(turnIndex);
		PngStore.writeInt(countdownTimer);
		PngStore.writeInt(curlTimer);
		PngStore.writeInt(liftTimer);
		PngStore.writeInt(pendingCurl);
		PngStore.writeInt(pendingLift);
		PngStore.writeBoolean(shouldRedraw);
		PngStore.writeBoolean(ready);
		PngStore.writeInt(readyDelay);
		PngStore.writeInt(side);
		PngStore.writeInt(phase);
		PngStore.writeInt(startX);
		PngStore.writeInt(startY);
		PngStore.writeInt(heading);
		PngStore.writeInt(velocity);
		PngStore.writeInt(angle);
		PngStore.writeBoolean(turning);
		PngStore.writeInt(targetX);
		PngStore.writeInt(targetY);
		PngStore.writeInt(turnRate);
		PngStore.writeBoolean(mirrored);
		PngStore.writeBoolean(timingEnabled);
		PngStore.writeInt(frameCount);
		PngStore.writeBoolean(roundOver);
		PngStore.writeBoolean(gameOver);
		PngStore.writeInt(messageTimer);
		PngStore.writeInt(bannerTimer);
		PngStore.writeInt(bannerIndex);
		PngStore.writeInt(startSide);
		PngStore.writeInt(loser);
		PngStore.writeBoolean(warning);
		PngStore.writeInt(pendingState);
		PngStore.writeInt(idleTicks);
		PngStore.writeBoolean(pending);
		PngStore.writeInt(savedValue);
		PngStore.writeBoolean(paused);
		PngStore.writeInt(bannerDelay);
		ball.writeState();
		camera.save();
		sideA.save();
		sideB.save();
		board.writeState();
	}

	public final void pause() 
	{
		// GameState's match data is written ahead of this scene's fields, so a reader must consume
		// them in that order.
		PngStore.beginRecord(2700);
		GameState.saveMatch(false);
		save();
		PngStore.saveStore("SSSt");
		PngStore.discardRecord();
	}

	/**
	 * Per-frame update; nothing here runs during playback or while a menu is open.
	 */
	public final void show() 
	{
		if((recorder == null || recorder.mode != 2) && menu == null) 
		{
			int soundId;
			++frameCount;
			frameTicks = 0;
			if(cooldown > 0) 
			{
				--cooldown;
			}

			if(pending) 
			{
				++elapsed;
			}

			if(idleTicks > 0) 
			{
				--idleTicks;
			}

			// Banner and score timers freeze once tick reaches 1360.
			if(bannerTimer > 0 && tick < 1360) 
			{
				--bannerTimer;
				if(bannerDelay > 0) 
				{
					--bannerDelay;
					// When the delay runs out, a sound chosen by phase plays; other phases stay
					// silent.
					if(bannerDelay == 0) 
					{
						soundId = -1;
						switch(phase) 
						{
							case 1:
								soundId = 303;
								break;
							case 2:
							case 4:
								soundId = 305;
								break;
							case 3:
								soundId = 304;
								break;
							case 5:
							case 6:
								soundId = 300;
								break;
						}

						if(soundId != -1) 
						{
							GameResources.playSound(soundId);
						}
					}
				}

				// A lineup request refused during the banner is carried out once the banner ends.
				if(bannerTimer == 0 && warning && !paused) 
				{
					warning = false;
					pendingState = PENDING_LINEUP;
				}
			}

			if(bannerTimer == 0) 
			{
				// A half-time round ending becomes a half-time popup request.
				if(roundOver) 
				{
					pendingState = 2;
				}
				roundOver = false;
				gameOver = false;
			}

			if(messageTimer > 0 && tick < 1360) 
			{
				--messageTimer;
			}

			if(countdownTimer > 0) 
			{
				--countdownTimer;
			}

			if(readyDelay > 0) 
			{
				--readyDelay;
				if(readyDelay == 0) 
				{
					ready = true;
					Projectile.setPosition(startX, startY, velocity);
				}
			}

			if(curlTimer > 0) 
			{
				--curlTimer;
				if(pendingCurl != 0) 
				{
					Projectile.turn(pendingCurl);
					pendingCurl = 0;
					curlTimer = 0;
				}
			}

			if(liftTimer > 0) 
			{
				--liftTimer;
				// cursorB 1 names sideA and 0 names sideB; when that side is computer-controlled
				// the lift waits until liftTimer drops below 12, otherwise it applies at once.
				if((cursorB != 1 || !sideA.isComputer) && (cursorB != 0 || !sideB.isComputer)) 
				{
					if(pendingLift != 0) 
					{
						Projectile.boost(pendingLift);
						pendingLift = 0;
						liftTimer = 0;
					}
				} 
				else if(liftTimer < 12 && pendingLift != 0) 
				{
					Projectile.boost(pendingLift);
					pendingLift = 0;
					liftTimer = 0;
				}
			}

			// After full time, cooldown holds the final screen 30 frames before scene 0 is
			// requested.
			if(gameOver && cooldown == 0) 
			{
				Scene.requestScene(0, 97);
				GameCanvas.showingLoading = true;
				GameResources.canvas.repaint();
				GameResources.canvas.serviceRepaints();
			} 
			else if(running && !roundOver && !gameOver) 
			{
				if(!waiting) 
				{
					++tick;
				}

				// Half time and full time wait until the ball is in the middle zone
				if(tick != 680 && tick != 1360) 
				{
					waiting = false;
				} 
				else if(Camera.getHorizontalZone(Projectile.posY) != 2) 
				{
					// The clock holds at exactly 680 or 1360 until the ball enters zone 2.
					waiting = true;
				} 
				else 
				{
					waiting = false;
					if(tick == 680) 
					{
						roundOver = true;
						// The second half starts with startSide kicking off under banner 34.
						startKickOff(startSide, 34);
						GameResources.playSound(302);
					} 
					else if(tick == 1360) 
					{
						sideA.setTarget(-1, false);
						sideB.setTarget(-1, false);
						Camera.shakeTimer = 15;
						loser = 0;
						// Scores 2 to 1 make team 1 the loser; a draw keeps loser 0 but stops the
						// shake.
						if(GameState.scores[0] > GameState.scores[1]) 
						{
							loser = 1;
						} 
						else if(GameState.scores[0] == GameState.scores[1]) 
						{
							Camera.shakeTimer = 0;
						}

						gameOver = true;
						cooldown = 30;
						startKickOff(1, 33);
						GameResources.playSound(301);
					} 
					else if(tick > 680) 
					{
						roundOver = false;
					}
				}
			}

			sideA.tickAll();
			sideB.tickAll();
			ball.update();
			ball.computeTrail();
			sideA.endAll();
			sideB.endAll();
			sideA.update();
			sideB.update();
			camera.update();
			board.update();
			// Control passes to the taking side only once it is active: Agent's buffered input is
			// cleared and timingEnabled dropped so tick forwards keys.
			if(timingEnabled && frameTicks > 20 && ready) 
			{
				boolean active;
				if(side == 0) 
				{
					active = sideB.active;
				} 
				else 
				{
					active = sideA.active;
				}

				if(active) 
				{
					Agent.pendingKey = INPUT_EMPTY;
					Agent.pendingMode = INPUT_EMPTY;
					Agent.direction = -1;
					Agent.pendingKey = INPUT_EMPTY;
					Agent.pendingMode = INPUT_EMPTY;
					Agent.direction = -1;
					timingEnabled = false;
					if(phase != 2) 
					{
						GameResources.playSound(306);
					}
				}
			}

			// Half and full time cancel any queued popup and warning.
			if(gameOver || roundOver) 
			{
				pendingState = 0;
				warning = false;
			}

			// The popup waits until running is false and then opens in dialog state 1.
			if(pendingState > 0 && !running) 
			{
				warning = false;
				menu = new Popup(0, -1, 57, true);
				showingHalfTime = pendingState != PENDING_LINEUP;
				pendingState = 0;
				dialogState = 1;
			}

		}
	}

	/**
	 * Builds each line from the team name (text 125 plus the team index) and its score; call it
	 * after any score change.
	 */
	public static final void refreshScores() 
	{
		scoreLines[0] = new StringBuffer(new StringBuffer().append(GameState.nameOf(125 + GameState.activeTeams[0])).append(" ").append(GameState.scores[0]).toString());
		scoreLines[1] = new StringBuffer(new StringBuffer().append(GameState.nameOf(125 + GameState.activeTeams[1])).append(" ").append(GameState.scores[1]).toString());
	}
}
