/*
 * Drives the menu and match-flow screens. handleInput stores one pending key, and tick passes it
 * to the active Level screen. tick then turns the returned action into a call to transition, which
 * builds the next screen and records its id in state. While GameState.seqIndex is not -1,
 * transition ignores its argument and takes the next id from that sequence's levelScripts row, so
 * each mode walks a fixed chain of setup, match, result and table screens. Team, score and record
 * data live in static GameState fields. loadResources fills three lookup arrays that
 * clearSessionData drops again, so callers bracket their use with the pair.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The public sprites field holds the fourteen layout grids filled by loadSprites; transition hands
 * one to most ScrollList screens it builds and writes into sprites[4], so loadSprites has to run
 * before the first transition that reads them.
 */
public final class GameScene extends Scene {

    // --- Fields ---
    public short[][][] sprites;

    // -123456 means no key is pending
    private static int pendingKey = -123456;
    /**
     * Background tile, created on first use by paintTiles once a screen is shown and dropped again
     * whenever state is -1.
     */
    private Image tileImage;
    /**
     * While non-null, paintTiles draws only this picture centred on black instead of the tiles;
     * transition cases 11 and 26 load it and tick clears it when that screen is confirmed.
     */
    private Image overlayImage;
    /**
     * Id of the screen held in activeScreen, as chosen by transition; -1 whenever transition
     * leaves no screen active, which is also the condition show checks before running the splash
     * sequence.
     */
    private int state;
    /**
     * Screen that receives keys in tick and is drawn by paint; null during splash images and after
     * states 100 and 200.
     */
    private Level activeScreen;
    /**
     * These four values are a snapshot taken when the quit dialog (state 19) opens, so its first
     * option can put back the interrupted screen object and its sequence position without
     * rebuilding anything.
     */
    private int savedState;
    private int savedCount;
    private Level savedScreen;
    private int savedIndex;

    /**
     * Rows are picked by the low six bits of a slot's flag byte and columns by the parity of the
     * team id, in prepareBattle for slots 0 and 11; with five rows, those bits must be below 5 for
     * those slots.
     */
    private static final byte[][] flagTable = {
            {0, 0}, {1, 2}, {3, 4}, {5, 6}, {7, 7}
    };

    /**
     * Set to 1 when the resume prompt's stored record reads false; state 100 passes it to
     * Scene.requestScene and then resets it to 0.
     */
    private int resumeFlag = 0;

    // Screen sequences per mode; an entry of 300 or more may jump back to index (entry - 300)
    private final short[][] levelScripts = {
            {5, 4, 7, 100, 8, 0},
            {13, 9, 4, 7, 100, 8, 301, 11, 0},
            {14, 5, 10, 4, 7, 100, 8, 302, 12, 26, 0}
    };

    /**
     * Splash picture drawn by paint while non-null; every transition clears it first and only case
     * -1 sets it.
     */
    private Image splashImage;
    /**
     * Counts splash images: case -1 loads resource 262 plus this value, moving past any that fail
     * to load, and show leaves for the menu or the resume prompt once it reaches 4.
     */
    private int loadAttempts;
    /**
     * Number of show calls left before the current splash advances; case -1 sets it to 15.
     */
    private int retryCounter;

    /**
     * Starts with no screen and state -1; with retryCounter at 0, show does nothing until a
     * transition(-1) starts the splash sequence.
     */
    public GameScene() {
        activeScreen = null;
        state = -1;
        retryCounter = 0;
        loadAttempts = 0;
        resumeFlag = 0;
    }

    /**
     * Consumes the pending key, lets the active screen react, then maps the returned action: -1
     * means nothing to do, 999 confirms the current state, 998 goes back, and any other value is a
     * state id passed to transition.
     */
    public final void tick() {
        int key = pendingKey;
        // The key is cleared before it is handled, so a key stored after this point waits for the
        // next tick.
        pendingKey = -123456;
        if (key == -123456) return;

        if (activeScreen != null) {
            int savedRow = -1;
            int savedValue = 0;

            // Screen 13 lists five toggles in rows 3 to 7 whose column 2 holds 78 or 77. If
            // exactly one holds 78 and the cursor is on it, its value is written back after
            // handleKey, so this key cannot switch off the only enabled toggle and at least one of
            // GameState.flags stays true for shuffleOrder.
            if (state == 13) {
                int count = 0;
                for (int i = 3; i < 8; i++) {
                    if (activeScreen.cells[i][2] == 78) count++;
                }
                int cursor = activeScreen.cursor;
                if (cursor >= 3 && cursor < 8 && count == 1
                        && activeScreen.cells[cursor][2] == 78) {
                    savedRow = cursor;
                    savedValue = activeScreen.cells[cursor][2];
                }
            }

            int action = activeScreen.handleKey(key);

            if (savedRow != -1) {
                activeScreen.cells[savedRow][2] = savedValue;
            }

            if (action == -1) return;
            switch (action) {
                case 999: {
                    switch (state) {
                        case 5: {
                            // Column 2 of each row holds 125 plus the chosen level, matching how
                            // transition case 5 built the rows; subtracting 125 gives the value
                            // stored both as the skill level and as the team's order entry.
                            for (int i = 0; i < GameState.teamCount; i++) {
                                int val = activeScreen.cells[i][2] - 125;
                                GameState.skillLevels[i] = (byte) val;
                                GameState.playerOrder[i] = val;
                            }
                            // Sequence 2, which uses LeagueTable, reshuffles its teams once the
                            // levels are fixed.
                            if (GameState.seqIndex == 2) LeagueTable.shuffleTeams();
                            // 97 matches no case in transition; it works because a running
                            // sequence replaces it with the next levelScripts entry, and the same
                            // holds for every transition(97) below.
                            transition(97);
                            return;
                        }
                        case 8: {
                            // Clearing dirty lets the next results screen apply a new match
                            // result; see transition case 8.
                            GameState.dirty = false;
                            transition(97);
                            return;
                        }
                        case 11:
                        case 26: {
                            // Drops the trophy picture so paintTiles goes back to the tile
                            // background.
                            overlayImage = null;
                            transition(97);
                            return;
                        }
                        case 13: {
                            // Reads the screen-13 layout back: row 0 is the squad size, row 1 the
                            // player's team with its 125 offset, and rows 7 down to 3 the five
                            // toggles in reverse, mirroring how transition case 13 wrote
                            // cells[3+i] from flags[4-i].
                            GameState.squadSize = activeScreen.cells[0][2];
                            GameState.playerOrder[0] = activeScreen.cells[1][2] - 125;
                            for (int i = 0; i < 5; i++) {
                                GameState.flags[i] = activeScreen.cells[7 - i][2] == 78;
                            }
                            // shuffleOrder reads GameState.rankOf, so the lookup arrays are loaded
                            // just before it and released straight after.
                            loadResources();
                            shuffleOrder();
                            clearSessionData();
                            transition(97);
                            return;
                        }
                        case 14: {
                            GameState.halfLength = activeScreen.cells[0][2];
                            GameState.matchFactor = activeScreen.cells[1][2];
                            GameState.subCount = activeScreen.cells[2][2];
                            // The first setting doubles as the number of teams before the league
                            // schedule is reset.
                            GameState.teamCount = GameState.halfLength;
                            LeagueTable.resetSchedule();
                            transition(97);
                            return;
                        }
                        case 15: {
                            transition(16);
                            return;
                        }
                        case 18: {
                            // State 18 is the resume prompt shown when the store loads at
                            // start-up. The boolean read first decides the path: true restores the
                            // match (and fixtures in sequence 2) and deletes the store; false
                            // leaves the store and has state 100 start scene 1 with resumeFlag
                            // set.
                            PngStore.loadStore("SSSt");
                            if (PngStore.readBoolean()) {
                                GameState.loadMatch();
                                if (GameState.seqIndex == 2) {
                                    LeagueTable.loadFixtures();
                                }
                                PngStore.discardRecord();
                                PngStore.deleteStore("SSSt");
                                transition(97);
                                return;
                            } else {
                                PngStore.discardRecord();
                                resumeFlag = 1;
                                transition(100);
                                return;
                            }
                        }
                        case 6: {
                            transition(0);
                            return;
                        }
                        case 12: {
                            // The final table has been painted, so the player's row is the final one.
                            if (GameState.selectedTeam >= 0) {
                                // A lower row is a better finish, so the record keeps the smallest
                                // row seen; a negative record means none yet.
                                int row = LeagueTable.getPlayerRow();
                                if (GameState.leagueRecords[GameState.selectedTeam] < 0 || row < GameState.leagueRecords[GameState.selectedTeam]) {
                                    GameState.leagueRecords[GameState.selectedTeam] = (byte) row;
                                }
                            }
                            // Row 0 lets the script continue to its remaining entries, 26 and then
                            // 0; any other row ends the sequence and goes to the menu.
                            int rank = LeagueTable.getPlayerRow();
                            if (rank == 0) {
                                transition(97);
                                return;
                            } else {
                                GameState.seqIndex = -1;
                                transition(0);
                                return;
                            }
                        }
                        case 17: {
                            // Cursor positions 0 to 3 start sequence 1 and 4 upward start sequence
                            // 2, with the low two bits giving the team in both halves; for example
                            // cursor 5 gives team 1 and a league start.
                            GameState.selectedTeam = activeScreen.cursor & 3;
                            if (activeScreen.cursor < 4) {
                                loadOrder(GameState.selectedTeam);
                                // 24 and 25 enter their scripts part way in, skipping the setup
                                // screens; see transition.
                                transition(24);
                                return;
                            } else {
                                LeagueTable.setupLeague(GameState.selectedTeam);
                                transition(25);
                                return;
                            }
                        }
                        case 19: {
                            // Option 0 puts back the saved screen object unchanged, so no
                            // transition runs; option 1 saves through pause before releasing the
                            // scene; option 2 abandons the game.
                            switch (activeScreen.cursor) {
                                case 0:
                                    GameState.seqIndex = savedIndex;
                                    GameState.seqPos = savedCount;
                                    activeScreen = savedScreen;
                                    savedScreen = null;
                                    state = savedState;
                                    return;
                                case 1:
                                    pause();
                                    Scene.release();
                                    return;
                                case 2:
                                    GameState.dirty = false;
                                    transition(0);
                                    return;
                                default:
                                    return;
                            }
                        }
                        case 100: {
                            GameState.scores[0] = activeScreen.cells[0][2];
                            GameState.scores[1] = activeScreen.cells[1][2];
                            transition(97);
                            return;
                        }
                        default: {
                            transition(97);
                            return;
                        }
                    }
                }
                // Back key. Help screens 27 to 34 return to screen 1, and the options screen
                // stores its two settings as cell value minus 1, undoing the plus 1 added when
                // transition case 3 filled the cells.
                case 998: {
                    if (state >= 28 && state <= 34 || state == 27) {
                        transition(1);
                        return;
                    } else {
                        if (state == 3) {
                            GameState.soundOn = (byte) (activeScreen.cells[0][2] - 1);
                            GameState.replaysOn = (byte) (activeScreen.cells[1][2] - 1);
                            transition(0);
                            return;
                        } else {
                            if (state == 18) {
                                // Declining the resume prompt deletes the saved game.
                                PngStore.deleteStore("SSSt");
                                transition(0);
                                return;
                            } else {
                                // A screen whose left footer label is id 5 opens the quit dialog
                                // instead of stepping back. The sequence is parked in the saved
                                // fields and seqIndex set to -1 so transition(19) is not replaced
                                // by a script entry.
                                if (activeScreen.actionId == 5) {
                                    savedIndex = GameState.seqIndex;
                                    savedCount = GameState.seqPos;
                                    savedScreen = activeScreen;
                                    savedState = state;
                                    GameState.seqIndex = -1;
                                    transition(19);
                                    return;
                                } else {
                                    if (GameState.seqIndex == -1) {
                                        transition(0);
                                        return;
                                    } else {
                                        // seqPos already points past the entry now shown, so
                                        // subtracting 2 makes transition re-read the previous
                                        // entry. Example: sequence 1 at seqPos 2 is showing 9;
                                        // seqPos becomes 0 and screen 13 is rebuilt. Going back
                                        // from the first entry makes seqPos negative and leaves
                                        // for the menu.
                                        GameState.seqPos -= 2;
                                        if (GameState.seqPos < 0) {
                                            GameState.seqIndex = -1;
                                            transition(0);
                                            return;
                                        }
                                        transition(97);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                default: {
                    // Any other action is a state id; with a sequence running, transition still
                    // swaps it for the next script entry.
                    if (state == 8) GameState.dirty = false;
                    transition(action);
                    return;
                }
            }
        }
    }

    /**
     * A win moves sequence 1 on to the next opponent by advancing step; a draw or loss leaves step
     * alone.
     */
    public final void checkWin() {
        if (GameState.scores[0] > GameState.scores[1]) {
            GameState.step++;
        }
    }

    /**
     * Slots 0 and 1 come from grids 281 and 282, slots 2 to 13 from grids 34 to 45.
     */
    public final void loadSprites() {
        sprites = new short[14][][];
        sprites[0] = GameResources.getShortGrid(281);
        sprites[1] = GameResources.getShortGrid(282);
        for (int i = 2; i < 14; i++) {
            sprites[i] = GameResources.getShortGrid(34 + i - 2);
        }
    }

    /**
     * Fills playerOrder[1..squadSize] with distinct random team ids and sorts them by rankOf. A
     * candidate is refused if it already appears in playerOrder[0..filled], which covers the
     * player's own team at index 0, or if GameState.flags is false for its tier; the inner loop
     * retries until one is accepted. Needs rankOf loaded and playerOrder[0] set first, and resets
     * step so the first opponent is playerOrder[1].
     */
    public final void shuffleOrder() {
        int filled = 0;
        boolean isDuplicate = false;
        while (filled < GameState.squadSize) {
            while (true) {
                int candidate = GameResources.randomInt(GameState.wrapLimit);
                isDuplicate = false;
                for (int j = 0; j < filled + 1; j++) {
                    if (candidate != GameState.playerOrder[j]) continue;
                    isDuplicate = true;
                    break;
                }
                if (!isDuplicate && !GameState.flags[GameState.rankOf[candidate]]) {
                    isDuplicate = true;
                }
                if (!isDuplicate) {
                    GameState.playerOrder[filled + 1] = candidate;
                    filled++;
                    break;
                }
            }
        }

        // Bubble sort over indices 1 to squadSize, repeated until a pass makes no swap; index 0
        // stays put. Example: tiers 3,1,2 become 1,2,3 in one pass with swaps, and a second pass
        // with no swaps ends the loop.
        int sorted = 0;
        while (sorted == 0) {
            sorted = 1;
            for (int i = 1; i <= GameState.squadSize - 1; i++) {
                int next = i + 1;
                if (GameState.rankOf[GameState.playerOrder[i]] > GameState.rankOf[GameState.playerOrder[next]]) {
                    int temp = GameState.playerOrder[i];
                    GameState.playerOrder[i] = GameState.playerOrder[next];
                    GameState.playerOrder[next] = temp;
                    sorted = 0;
                }
            }
        }
        GameState.step = 0;
    }

    /**
     * Column 0 of the team's row is the squad size; columns 1 to squadSize+1 become
     * playerOrder[0..squadSize], so the player's team and its opponents come from the same row.
     */
    public final void loadOrder(int team) {
        GameState.squadSize = GameState.formationData[team][0];
        for (int i = 0; i < GameState.squadSize + 1; i++) {
            GameState.playerOrder[i] = GameState.formationData[team][i + 1];
        }
        GameState.step = 0;
    }

    /**
     * Turns a stored cup record into a text id: a negative record means none and gives 108,
     * otherwise the value indexes the six-entry table.
     */
    public final int mapSlotToKey(int val) {
        int[] keys = {89, 86, 85, 84, 80, 79};
        if (val < 0) return 108;
        return keys[val];
    }

    /**
     * Drops screen and image references; the static pendingKey and GameState data are left as they
     * are.
     */
    public final void exit() {
        sprites = null;
        savedScreen = null;
        tileImage = null;
        overlayImage = null;
        activeScreen = null;
        splashImage = null;
    }

    /**
     * Releases the arrays filled by loadResources; each caller of loadResources in this class
     * calls this afterwards.
     */
    public static final void clearSessionData() {
        GameState.cachedBytes = null;
        GameState.rankOf = null;
        GameState.cubeData = null;
    }

    /**
     * An overlay picture replaces the background entirely. Otherwise the tile is created on first
     * use and repeated left to right, then row by row, stepping by its width both across and down,
     * until the screen height is passed.
     */
    public final void paintTiles(Graphics g) {
        GameCanvas.setClipToScreen(g);

        if (overlayImage != null) {
            g.setColor(0);
            GameCanvas.fillBackground(g);
            g.drawImage(overlayImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }

        if (state == -1) {
            tileImage = null;
        } else {
            if (tileImage == null) {
                tileImage = SpriteSheet.createImage(GameResources.getBytes(266));
            }
        }

        if (tileImage == null) return;

        int startX = 0;
        int startY = 0;
        int tileSize = tileImage.getWidth();
        do {
            g.setClip(startX, startY, GameCanvas.screenWidth - tileSize, GameCanvas.screenHeight - tileSize);
            g.drawImage(tileImage, startX, startY, Graphics.TOP | Graphics.LEFT);
            startX += tileSize;
            if (startX < GameCanvas.screenWidth) continue;
            startX = 0;
            startY += tileSize;
        } while (startY < GameCanvas.screenHeight);
    }

    /**
     * Current opponent: playerOrder[0] is the player's team, so round step uses entry step+1.
     */
    public final int nextSlotId() {
        return GameState.playerOrder[GameState.step + 1];
    }

    /**
     * Returns 9 when no team is selected, else 92 plus the team index 0 to 3.
     */
    private int getSlotSprite() {
        if (GameState.selectedTeam == -1) return 9;
        return 92 + GameState.selectedTeam;
    }

    /**
     * Returns 113 once LeagueTable reports the league finished, otherwise 10 with no team selected
     * or 96 plus the team.
     */
    private int getActionSprite() {
        if (LeagueTable.isFinished()) return 113;
        if (GameState.selectedTeam == -1) return 10;
        return 96 + GameState.selectedTeam;
    }

    /**
     * Opponents not yet beaten; case 11 stores it as the cup record, so a smaller value is better
     * and winning the last round stores 0.
     */
    public final int remainingCount() {
        return GameState.squadSize - GameState.step;
    }

    /**
     * Builds per-side player attributes for the match from the cube data of the two active teams.
     * For each of 16 slots, bit 64 of the flag byte sets fatigue to 1 and the low six bits select
     * a row. Slots 0 and 11 take a single value from flagTable and zero the six other stats; all
     * other slots copy six values from cubeTable. Loads its own lookup arrays and releases them
     * and cubeTable before returning.
     */
    public static final void prepareBattle() {
        GameState.cubeTable = GameResources.getByteCubes(5);
        loadResources();

        for (int side = 0; side <= 1; side++) {
            int teamId = GameState.activeTeams[side];
            GameState.substitutionsLeft[side] = 3;
            GameState.formationIndex[side] = GameState.cachedBytes[teamId];
            GameState.tierByPlayer[side] = GameState.rankOf[teamId];

            for (int slot = 0; slot < 16; slot++) {
                // Column 2 is stored as dribbling and also selects the cubeTable block for the
                // outfield slots.
                byte gridCol = GameState.cubeData[teamId][slot][2];
                GameState.passing[side][slot] = GameState.cubeData[teamId][slot][0];
                GameState.shooting[side][slot] = GameState.cubeData[teamId][slot][1];
                GameState.dribbling[side][slot] = gridCol;
                byte flags = GameState.cubeData[teamId][slot][3];
                int formBit = (flags & 64) != 0 ? 1 : 0;
                GameState.fatigue[side][slot] = (byte) formBit;

                if (slot == 0 || slot == 11) {
                    byte bonus = flagTable[(flags & 63)][teamId & 1];
                    GameState.stepTable[side][slot] = bonus;
                    GameState.tackling[side][slot] = 0;
                    GameState.speed[side][slot] = 0;
                    GameState.stamina[side][slot] = 0;
                    GameState.strength[side][slot] = 0;
                    GameState.agility[side][slot] = 0;
                    GameState.morale[side][slot] = 0;
                } else {
                    byte[] cubeEntry = GameState.cubeTable[gridCol][flags & 63];
                    GameState.tackling[side][slot] = cubeEntry[2];
                    GameState.speed[side][slot] = cubeEntry[5];
                    GameState.stamina[side][slot] = cubeEntry[1];
                    GameState.strength[side][slot] = cubeEntry[3];
                    GameState.agility[side][slot] = cubeEntry[4];
                    GameState.morale[side][slot] = cubeEntry[0];
                    GameState.stepTable[side][slot] = 0;
                }
                GameState.form[side][slot] = 0;
            }
        }

        clearSessionData();
        GameState.cubeTable = null;
    }

    /**
     * Builds the screen for a state id and stores the id in state. Cases 21 to 25 first set a
     * sequence position; then, while a sequence is running, the argument is replaced by
     * levelScripts[seqIndex][seqPos] and seqPos advances. Example: transition(22) sets sequence 1
     * at position 0, reads 13, and leaves seqPos at 1.
     */
    public final void transition(int targetState) {
        splashImage = null;

        switch (targetState) {
            case 21:
                GameState.teamCount = 2;
                GameState.seqIndex = 0;
                GameState.seqPos = 0;
                break;
            case 22:
                GameState.seqIndex = 1;
                GameState.seqPos = 0;
                break;
            case 23:
                GameState.seqIndex = 2;
                GameState.seqPos = 0;
                break;
            // 24 and 25 start part way into rows 1 and 2, at entries 9 and 10, skipping the setup
            // screens that cases 22 and 23 show first.
            case 24:
                GameState.seqIndex = 1;
                GameState.seqPos = 1;
                break;
            case 25:
                GameState.seqIndex = 2;
                GameState.seqPos = 2;
                break;
        }

        int nextState = targetState;

        if (GameState.seqIndex != -1) {
            nextState = levelScripts[GameState.seqIndex][GameState.seqPos++];
            // A 300-plus entry loops back only while sequence 2's league or sequence 1's cup is
            // still running; otherwise the entry after it is read. Example: in row 1, entry 301
            // sets seqPos to 1 and shows 9 for the next round, while a finished cup reads index 7
            // and shows 11.
            if (nextState >= 300) {
                if (GameState.seqIndex == 2 && !LeagueTable.isFinished()
                        || GameState.seqIndex == 1 && !isCupOver()) {
                    GameState.seqPos = nextState - 300;
                }
                nextState = levelScripts[GameState.seqIndex][GameState.seqPos++];
            }
        }

        switch (nextState) {
            case -1: {
                // Loads splash 262 plus loadAttempts, moving to the next index for each image that
                // comes back null.
                do {
                    splashImage = null;
                    System.gc();
                    splashImage = SpriteSheet.createImage(GameResources.getBytes(loadAttempts + 262));
                    if (splashImage == null) {
                        loadAttempts++;
                    }
                } while (splashImage == null);
                // With loadAttempts at 3, sound 292 starts and inputReceived is cleared, so show's
                // wait on this splash ends only when inputReceived is set again or debug mode is
                // on.
                if (loadAttempts == 3) {
                    GameResources.inputReceived = false;
                    GameResources.playSound(292);
                }
                retryCounter = 15;
                break;
            }
            case 0: {
                // Main menu: ends any sequence, clears the team choice and releases league data.
                GameState.seqIndex = -1;
                GameState.selectedTeam = -1;
                LeagueTable.release();
                activeScreen = new ScrollList(3, sprites[0], 1024, -1, 14);
                break;
            }
            case 1: {
                activeScreen = new ScrollList(6, sprites[1], 0, 15, 14);
                break;
            }
            case 3: {
                activeScreen = new ScrollList(58, sprites[2], 1024, 3, -1);
                activeScreen.cells[0][2] = 1 + GameState.soundOn;
                activeScreen.cells[1][2] = 1 + GameState.replaysOn;
                break;
            }
            case 4: {
                // The player's side comes from playerOrder[0]; the opponent is entry 1 in sequence
                // 0, the league's current team in sequence 2, and the current cup opponent in
                // sequence 1.
                GameState.activeTeams[0] = GameState.playerOrder[0];
                if (GameState.seqIndex == 0) {
                    GameState.activeTeams[1] = GameState.playerOrder[1];
                } else if (GameState.seqIndex == 2) {
                    GameState.activeTeams[1] = LeagueTable.currentTeam();
                } else if (GameState.seqIndex == 1) {
                    GameState.activeTeams[1] = nextSlotId();
                }
                prepareBattle();
                activeScreen = new Popup(0, 5, 4, false);
                break;
            }
            case 5: {
                // Rows store 125 plus each level so tick's confirm handler can subtract it again;
                // columns 3 and 4 hold 125 and 125 plus wrapLimit minus 1.
                GameState.shuffleSkills();
                short[][] data = new short[GameState.teamCount][6];
                for (int i = 0; i < GameState.teamCount; i++) {
                    short[] row = data[i];
                    row[0] = 3;
                    row[1] = (short) (64 + i);
                    row[2] = (short) (125 + GameState.skillLevels[i]);
                    row[3] = 125;
                    row[4] = (short) (125 + GameState.wrapLimit - 1);
                    row[5] = 1;
                }
                activeScreen = new ScrollList(43, data, 512, 15, 57);
                break;
            }
            case 7:
            case 9: {
                GameState.scores[0] = 0;
                GameState.scores[1] = 0;
                int stage = 44;

                if (nextState == 9) {
                    GameState.activeTeams[0] = GameState.playerOrder[0];
                    GameState.activeTeams[1] = nextSlotId();
                }

                // The sequence 1 title depends on rounds left. Example with squadSize 5: step 4
                // gives 86, step 3 gives 85, step 2 gives 84, and steps 1 and 0 give 80 and 79.
                if (nextState == 9) {
                    if (GameState.step == GameState.squadSize - 1) {
                        stage = 86;
                    } else if (GameState.step == GameState.squadSize - 2) {
                        stage = 85;
                    } else if (GameState.step == GameState.squadSize - 3) {
                        stage = 84;
                    } else {
                        stage = 79 + GameState.step;
                    }
                }

                activeScreen = new ScrollList(stage, sprites[7], 3136, 5, nextState == 9 ? 57 : 4);
                activeScreen.cells[0][1] = 125 + GameState.activeTeams[0];
                activeScreen.cells[4][1] = 125 + GameState.activeTeams[1];
                break;
            }
            case 8: {
                // dirty makes a result count once: the first build after a match advances the cup
                // or records the league round, and later rebuilds before the screen is confirmed
                // skip that step; tick clears it on confirm.
                if (!GameState.dirty) {
                    if (GameState.seqIndex == 1) {
                        checkWin();
                    } else if (GameState.seqIndex == 2) {
                        loadResources();
                        LeagueTable.simulateMatch(GameState.scores[0], GameState.scores[1], GameState.matches);
                        clearSessionData();
                    }
                }
                GameState.dirty = true;
                int leftL = 5;
                int rightL = 57;
                // Sequence 0 gets no left label, and a cup draw while the cup is still open shows
                // label 91 on the right.
                if (GameState.seqIndex == 0) leftL = -1;
                if (GameState.seqIndex == 1 && !isCupOver() && GameState.scores[0] == GameState.scores[1]) {
                    rightL = 91;
                }
                if (GameState.seqIndex == 2) {
                    // League results list with three rows per match (two team rows, then a type-1
                    // spacer), minus the trailing spacer. Example: teamCount 4 gives 2 matches and
                    // 5 rows; rows 0-1 and 3-4 hold a team with its 125 offset and a value from
                    // columns 2 and 3 of matches.
                    int gameCount = GameState.teamCount / 2;
                    short[][] matchData = new short[gameCount * 3 - 1][6];
                    for (int i = 0; i < matchData.length; i++) {
                        matchData[i][0] = (short) (i % 3 == 2 ? 1 : 2);
                        matchData[i][1] = -1;
                    }
                    for (int i = 0; i < gameCount; i++) {
                        matchData[3 * i][1] = (short) (125 + GameState.matches[i][0]);
                        matchData[3 * i][2] = GameState.matches[i][2];
                        matchData[3 * i + 1][1] = (short) (125 + GameState.matches[i][1]);
                        matchData[3 * i + 1][2] = GameState.matches[i][3];
                    }
                    activeScreen = new ScrollList(45, matchData, 3136, leftL, rightL);
                } else {
                    activeScreen = new ScrollList(45, sprites[8], 3136, leftL, rightL);
                    activeScreen.cells[0][1] = 125 + GameState.activeTeams[0];
                    activeScreen.cells[0][2] = GameState.scores[0];
                    activeScreen.cells[2][1] = 125 + GameState.activeTeams[1];
                    activeScreen.cells[2][2] = GameState.scores[1];
                }
                break;
            }
            case 10: {
                int sprite = getActionSprite();
                activeScreen = new LeagueTable(sprite, 0, 5, 57);
                break;
            }
            case 11: {
                // A win loads the trophy overlay; which rows are written depends on whether it
                // loaded: rows 0 and 9 with the picture, 3 and 6 without.
                if (GameState.scores[0] > GameState.scores[1]) {
                    overlayImage = SpriteSheet.createImage(GameResources.getBytes(267));
                    activeScreen = new ScrollList(getSlotSprite(), sprites[10], 7232, -1, 3);
                    activeScreen.cells[overlayImage == null ? 3 : 0][1] = 89;
                    activeScreen.cells[overlayImage == null ? 6 : 9][1] = 125 + GameState.activeTeams[0];
                } else {
                    activeScreen = new ScrollList(getSlotSprite(), sprites[9], 3136, -1, 3);
                    activeScreen.cells[0][1] = 125 + GameState.activeTeams[0];
                    activeScreen.cells[2][1] = 90;
                }

                // Keeps the fewest remaining opponents seen for the selected team; a negative
                // record means none yet.
                if (GameState.selectedTeam >= 0) {
                    int played = remainingCount();
                    if (GameState.cupRecords[GameState.selectedTeam] < 0 || played < GameState.cupRecords[GameState.selectedTeam]) {
                        GameState.cupRecords[GameState.selectedTeam] = (byte) played;
                    }
                }
                break;
            }
            case 12: {
                int sprite = getActionSprite();
                activeScreen = new LeagueTable(sprite, 0, -1, 57);
                break;
            }
            case 13: {
                activeScreen = new ScrollList(51, sprites[3], 0, 15, 57);
                activeScreen.cells[0][2] = GameState.squadSize;
                activeScreen.cells[1][2] = 125 + GameState.skillLevels[0];
                activeScreen.cells[1][3] = 125;
                activeScreen.cells[1][4] = 125 + GameState.wrapLimit - 1;
                for (int i = 0; i < 5; i++) {
                    activeScreen.cells[3 + i][2] = GameState.flags[4 - i] ? 78 : 77;
                }
                break;
            }
            case 14: {
                // The stored settings go into the shared layout before the screen is built, so it
                // opens with the current values; tick's confirm reads them back from the cells.
                sprites[4][0][2] = (short) GameState.halfLength;
                sprites[4][1][2] = (short) GameState.matchFactor;
                sprites[4][2][2] = (short) GameState.subCount;
                activeScreen = new ScrollList(52, sprites[4], 0, 15, 57);
                break;
            }
            case 15: {
                activeScreen = new ScrollList(12, sprites[12], 10304, 15, 107);
                // Odd rows 1, 3, 5 and 7 get the text id for each of the four teams' records.
                for (int i = 0; i < 4; i++) {
                    activeScreen.cells[2 * i + 1][2] = mapSlotToKey(GameState.cupRecords[i]);
                }
                break;
            }
            case 16: {
                activeScreen = new ScrollList(12, sprites[13], 10304, 3, -1);
                for (int i = 0; i < 4; i++) {
                    activeScreen.cells[2 * i + 1][2] = mapEffectToKey(GameState.leagueRecords[i]);
                }
                break;
            }
            case 17: {
                activeScreen = new ScrollList(11, sprites[11], 0, 15, 14);
                break;
            }
            case 18: {
                activeScreen = new ScrollList(110, sprites[6], 1024, -1, 14);
                break;
            }
            case 19: {
                activeScreen = new ScrollList(5, sprites[5], 0, -1, 14);
                break;
            }
            case 26: {
                overlayImage = SpriteSheet.createImage(GameResources.getBytes(267));
                activeScreen = new ScrollList(getActionSprite(), sprites[10], 7232, -1, 3);
                activeScreen.cells[overlayImage == null ? 3 : 0][1] = 89;
                activeScreen.cells[overlayImage == null ? 6 : 9][1] = 125 + GameState.activeTeams[0];
                break;
            }
            case 27: {
                activeScreen = new WrappedText(115, GameResources.getBytes(280), 0, 15, -1);
                break;
            }
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34: {
                // States 28 to 34 map in order to the ids in spriteIds and to text resources 273
                // to 279.
                int idx = nextState - 28;
                int[] spriteIds = {118, 119, 121, 122, 123, 120, 124};
                activeScreen = new WrappedText(spriteIds[idx], GameResources.getBytes(idx + 273), 0, 15, -1);
                break;
            }
            case 100: {
                // Hands over to scene 1 and forces the loading screen to paint at once through
                // serviceRepaints; with no screen left, state becomes -1.
                Scene.requestScene(1, resumeFlag);
                GameCanvas.showingLoading = true;
                GameResources.canvas.repaint();
                GameResources.canvas.serviceRepaints();
                resumeFlag = 0;
                activeScreen = null;
                break;
            }
            case 200: {
                Scene.release();
                activeScreen = null;
                break;
            }
        }

        // Whenever no screen is active state becomes -1, which makes paintTiles drop its tile and
        // lets show run.
        if (activeScreen != null) {
            state = nextState;
        } else {
            state = -1;
        }
    }

    /**
     * The cup ends when every opponent has been beaten (step reaches squadSize) or the last match
     * was lost; a draw keeps it open.
     */
    public final boolean isCupOver() {
        if (GameState.step == GameState.squadSize) return true;
        if (GameState.scores[0] >= GameState.scores[1]) return false;
        return true;
    }

    /**
     * Values 0 to 7 pick a text id; anything else, including a negative record meaning none, gives
     * 108.
     */
    public final int mapEffectToKey(int val) {
        int[] keys = {89, 100, 101, 102, 103, 104, 105, 106};
        if (val < 0 || val > 7) return 108;
        return keys[val];
    }

    /**
     * Loads the three lookup arrays read by shuffleOrder and prepareBattle and loaded around
     * LeagueTable.simulateMatch; clearSessionData releases them.
     */
    public static final void loadResources() {
        GameState.cachedBytes = GameResources.getBytes(286);
        GameState.rankOf = GameResources.getBytes(287);
        GameState.cubeData = GameResources.getByteCubes(288);
    }

    /**
     * Only stores the key; tick acts on it later.
     */
    public final void handleInput(int key) {
        pendingKey = key;
    }

    /**
     * Draws the splash, then, for an active screen, the background, the screen body, a header bar
     * with the centred title and a footer with left and right labels. Font 10 is captured first
     * and passed along; the body uses font 15 except on help texts 27 to 34 and sequence 2's
     * results screen. Bars are dark green (0x008000) with a white edge line, each one line high
     * plus two pixels.
     */
    public final void paint(Graphics g) {
        if (splashImage != null) {
            GameCanvas.setClipToScreen(g);
            g.setColor(0);
            GameCanvas.fillBackground(g);
            g.drawImage(splashImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (activeScreen != null) {
            paintTiles(g);
            GameCanvas.setClipToScreen(g);
            GameResources.selectFont(10);
            BitmapFont capFont = GameResources.getCurrentFont();

            if ((state < 28 || state > 34) && state != 27 && (state != 8 || GameState.seqIndex != 2)) {
                GameResources.selectFont(15);
            }

            Level.setLastPosition(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            activeScreen.paint(g, GameResources.getCurrentFont(), capFont);

            GameResources.selectFont(15);

            g.setColor(32768);
            int headerHeight = 1 + GameResources.getCurrentFont().lineHeight + 1;
            g.fillRect(0, 0, GameCanvas.screenWidth, headerHeight);
            g.setColor(16777215);
            g.drawLine(0, headerHeight, GameCanvas.screenWidth, headerHeight);

            String title = GameState.nameOf(activeScreen.menuId);
            GameResources.getCurrentFont().draw(g, GameCanvas.screenWidth / 2 - GameResources.getCurrentFont().measure(title) / 2, 1, title);

            GameResources.selectFont(10);

            g.setColor(32768);
            int footerHeight = 1 + GameResources.getCurrentFont().lineHeight + 1;
            g.fillRect(0, GameCanvas.screenHeight - footerHeight, GameCanvas.screenWidth, footerHeight);
            g.setColor(16777215);
            g.drawLine(0, GameCanvas.screenHeight - footerHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - footerHeight);

            if (activeScreen.actionId >= 0) {
                GameResources.getCurrentFont().draw(g, 1, GameCanvas.screenHeight - GameResources.getCurrentFont().lineHeight - 1,
                        GameState.nameOf(activeScreen.actionId));
            }
            if (activeScreen.defaultId >= 0) {
                String rightLabel = GameState.nameOf(activeScreen.defaultId);
                GameResources.getCurrentFont().draw(g,
                        GameCanvas.screenWidth - GameResources.getCurrentFont().measure(rightLabel) - 2,
                        GameCanvas.screenHeight - GameResources.getCurrentFont().lineHeight - 1, rightLabel);
            }
        }
    }

    /**
     * Saves a running sequence to the "SSSt" store so the resume prompt can offer it at the next
     * start; does nothing when no sequence is active.
     */
    public final void pause() {
        // From the quit dialog the game saved is the one it interrupted.
        if (state == 19) {
            GameState.seqIndex = savedIndex;
            GameState.seqPos = savedCount;
        }
        if (GameState.seqIndex == -1) {
            return;
        }
        // The screen shown came from the entry before seqPos; the resumed game shows it again.
        GameState.seqPos--;
        PngStore.beginRecord(2700);
        GameState.saveMatch(true);
        PngStore.saveStore("SSSt");
        PngStore.discardRecord();
    }

    /**
     * Advances the splash sequence while no screen is shown, counting retryCounter down from 15 on
     * each call. When loadAttempts is 3, the count holds at 2 until debug mode or inputReceived
     * resumes sound and ends that splash. At 0 the next splash is shown, or once loadAttempts
     * reaches 4, the resume prompt if the store loads, else the menu.
     */
    public final void show() {
        if (state == -1 && retryCounter > 0) {
            if (loadAttempts == 3 && retryCounter == 2) {
                if (GameResources.isDebugMode() || GameResources.inputReceived) {
                    GameResources.resumeSound();
                    retryCounter = 0;
                }
            } else {
                retryCounter--;
            }
            if (retryCounter == 0) {
                loadAttempts++;
                if (loadAttempts >= 4) {
                    if (PngStore.loadStore("SSSt")) {
                        transition(18);
                    } else {
                        transition(0);
                    }
                } else {
                    transition(-1);
                }
            }
        }
    }
}
