/*
 * Static store for the settings and match state shared across the game; per-player stats live in
 * [team][slot] arrays of 2 by 16. loadMatch and saveMatch stream the match through PngStore and
 * must visit the fields in the same order and widths. The one exception is that saveMatch first
 * writes a resetGame flag, which the caller reads before calling loadMatch. loadSettings and
 * saveSettings do the same for the small settings record in store "SSSc".
 */
package unnamed;

public final class GameState {

	public static byte replaysOn = 1;

	/**
	 * Zero makes both sound drivers ignore play requests.
	 */
	public static byte soundOn = 1;

	public static byte[] rankOf = null;

	public static byte[] cachedBytes = null;

	public static int seqIndex = -1;

	public static int seqPos = 0;

	public static int selectedTeam = -1;

	public static int[] formationIndex = new int[2];

	public static int[] activeTeams = new int[2];

	public static int[] scores = new int[2];

	public static int teamCount;

	public static int[] playerOrder = new int[8];

	public static byte[] substitutionsLeft = new byte[2];

	public static byte[] tierByPlayer = new byte[2];

	public static int halfLength = 4;

	public static int matchFactor = 2;

	public static int subCount = 3;

	public static String[] teamNames = null;

	/**
	 * Sized [teamCount][6] and present only in seqIndex 2; null otherwise.
	 */
	public static int[][] standings;

	public static int roundCounter;

	public static int turn;

	public static int timer;

	public static int squadSize = 3;

	/**
	 * Cup round being played, from 0 up to squadSize once every round is won.
	 */
	public static int step;

	public static byte[][] dribbling = new byte[2][16];

	public static byte[][] shooting = new byte[2][16];

	public static byte[][] passing = new byte[2][16];

	public static byte[][] tackling = new byte[2][16];

	public static byte[][] form = new byte[2][16];

	public static byte[][] agility = new byte[2][16];

	public static byte[][] speed = new byte[2][16];

	public static byte[][] strength = new byte[2][16];

	public static byte[][] stamina = new byte[2][16];

	public static byte[][] morale = new byte[2][16];

	public static byte[][] fatigue = new byte[2][16];

	public static byte[][][] cubeTable;

	public static byte[][] stepTable = new byte[2][16];

	/**
	 * Per-player aim offset that narrows shots and set-piece kicks; no team data sets it.
	 */
	public static byte[][] offsets = new byte[2][16];

	/**
	 * Palette row count handed to PngStore.setPixels, which does not use it.
	 */
	public static int paletteId;

	public static byte[][] fixtures;

	/**
	 * Four by four bytes, saved and loaded row by row.
	 */
	public static byte[][] matches = new byte[4][4];

	/**
	 * Five booleans, the last one true by default, all persisted with the match.
	 */
	public static boolean[] flags = { false, false, false, false, true };

	/**
	 * Four entries each, -1 by default, persisted interleaved with leagueRecords in the settings record.
	 */
	public static byte[] cupRecords = { -1, -1, -1, -1 };

	public static byte[] leagueRecords = { -1, -1, -1, -1 };

	public static byte[][] formationData = null;

	public static byte[][] playerData = null;

	public static byte[][][] cubeData = null;

	public static boolean dirty = false;

	/**
	 * Kept pairwise distinct by shuffleSkills and persisted in the settings record.
	 */
	public static byte[] skillLevels = { 14, 18, 6, 22, 28, 30, 23, 27 };

	/**
	 * Exclusive upper bound for skillLevels during shuffleSkills; startApp replaces the 50 with
	 * cachedBytes.length.
	 */
	public static int wrapLimit = 50;

	/**
	 * Throws if teamNames is still null.
	 */
	public static final String nameOf(int id) {
		return teamNames[id];
	}

	public static final void loadMatch() {
		dirty = PngStore.readBoolean();

		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				matches[i][j] = PngStore.readByte();

		// seqIndex is read early because the standings branch below depends on it.
		seqIndex = PngStore.readInt();
		seqPos = PngStore.readInt();
		selectedTeam = PngStore.readInt();

		// For each team: its id, score and formation, then the substitutions left.
		for (int i = 0; i < 2; i++) {
			activeTeams[i] = PngStore.readInt();
			scores[i] = PngStore.readInt();
			formationIndex[i] = PngStore.readInt();
			substitutionsLeft[i] = PngStore.readByte();
		}
		teamCount = PngStore.readInt();
		for (int i = 0; i < 8; i++)
			playerOrder[i] = PngStore.readInt();
		halfLength = PngStore.readInt();
		matchFactor = PngStore.readInt();
		subCount = PngStore.readInt();
		roundCounter = PngStore.readInt();
		turn = PngStore.readInt();
		timer = PngStore.readInt();
		if (seqIndex == 2) {
			standings = new int[teamCount][6];
			for (int i = 0; i < teamCount; i++)
				for (int j = 0; j < 6; j++)
					standings[i][j] = PngStore.readInt();
		} else {
			standings = null;
			// Non-league saves still hold teamCount*6 ints, which are read and discarded to keep
			// the stream aligned.
			for (int i = 0; i < teamCount * 6; i++)
				PngStore.readInt();
		}
		squadSize = PngStore.readInt();
		step = PngStore.readInt();
		for (int i = 0; i < 5; i++)
			flags[i] = PngStore.readBoolean();
		for (int i = 0; i < 2; i++) {
			tierByPlayer[i] = PngStore.readByte();
			// Twelve stat bytes per slot, in the same order saveMatch writes them.
			for (int j = 0; j < 16; j++) {
				passing[i][j] = PngStore.readByte();
				shooting[i][j] = PngStore.readByte();
				dribbling[i][j] = PngStore.readByte();
				tackling[i][j] = PngStore.readByte();
				speed[i][j] = PngStore.readByte();
				stamina[i][j] = PngStore.readByte();
				strength[i][j] = PngStore.readByte();
				agility[i][j] = PngStore.readByte();
				morale[i][j] = PngStore.readByte();
				fatigue[i][j] = PngStore.readByte();
				form[i][j] = PngStore.readByte();
				stepTable[i][j] = PngStore.readByte();
			}
		}
	}

	public static final void loadSettings() {
		// A missing store leaves the defaults in place; the record is discarded either way.
		if (PngStore.loadStore("SSSc")) {
			soundOn = PngStore.readByte();
			replaysOn = PngStore.readByte();
			for (int i = 0; i < 4; i++) {
				cupRecords[i] = PngStore.readByte();
				leagueRecords[i] = PngStore.readByte();
			}
			int i = 0;
			for (i = 0; i < 8; i++)
				skillLevels[i] = PngStore.readByte();
		}
		PngStore.discardRecord();
	}

	public static final void saveMatch(boolean resetGame) {
		PngStore.writeBoolean(resetGame);
		PngStore.writeBoolean(dirty);

		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				PngStore.writeByte(matches[i][j]);

		PngStore.writeInt(seqIndex);
		PngStore.writeInt(seqPos);
		PngStore.writeInt(selectedTeam);

		for (int i = 0; i < 2; i++) {
			PngStore.writeInt(activeTeams[i]);
			PngStore.writeInt(scores[i]);
			PngStore.writeInt(formationIndex[i]);
			PngStore.writeByte(substitutionsLeft[i]);
		}
		PngStore.writeInt(teamCount);
		for (int i = 0; i < 8; i++)
			PngStore.writeInt(playerOrder[i]);
		PngStore.writeInt(halfLength);
		PngStore.writeInt(matchFactor);
		PngStore.writeInt(subCount);
		PngStore.writeInt(roundCounter);
		PngStore.writeInt(turn);
		PngStore.writeInt(timer);

		// Writes zeros when standings is null, matching the ints loadMatch skips.
		for (int i = 0; i < teamCount; i++)
			for (int j = 0; j < 6; j++)
				PngStore.writeInt(standings == null ? 0 : standings[i][j]);
		PngStore.writeInt(squadSize);
		PngStore.writeInt(step);
		for (int i = 0; i < 5; i++)
			PngStore.writeBoolean(flags[i]);
		for (int i = 0; i < 2; i++) {
			PngStore.writeByte(tierByPlayer[i]);
			for (int j = 0; j < 16; j++) {
				PngStore.writeByte(passing[i][j]);
				PngStore.writeByte(shooting[i][j]);
				PngStore.writeByte(dribbling[i][j]);
				PngStore.writeByte(tackling[i][j]);
				PngStore.writeByte(speed[i][j]);
				PngStore.writeByte(stamina[i][j]);
				PngStore.writeByte(strength[i][j]);
				PngStore.writeByte(agility[i][j]);
				PngStore.writeByte(morale[i][j]);
				PngStore.writeByte(fatigue[i][j]);
				PngStore.writeByte(form[i][j]);
				PngStore.writeByte(stepTable[i][j]);
			}
		}
	}

	public static final void saveSettings() {
		// Writes 18 bytes in the order loadSettings reads them.
		PngStore.beginRecord(22);
		PngStore.writeByte(soundOn);
		PngStore.writeByte(replaysOn);
		for (int i = 0; i < 4; i++) {
			PngStore.writeByte(cupRecords[i]);
			PngStore.writeByte(leagueRecords[i]);
		}
		for (int i = 0; i < 8; i++)
			PngStore.writeByte(skillLevels[i]);
		PngStore.saveStore("SSSc");
		PngStore.discardRecord();
	}

	private static final void swapBytes(byte[] bytes, int from, int to) {
		byte temp = bytes[from];
		bytes[from] = bytes[to];
		bytes[to] = temp;
	}

	public static final void swapPlayers(int teamIndex, int fromIndex,
			int toIndex) {
		// Exchanges the two slots of one team in each array below; equal indices do nothing.
		if (fromIndex == toIndex) {
			return;
		}
		swapBytes(shooting[teamIndex], fromIndex, toIndex);
		swapBytes(dribbling[teamIndex], fromIndex, toIndex);
		swapBytes(stepTable[teamIndex], fromIndex, toIndex);
		swapBytes(tackling[teamIndex], fromIndex, toIndex);
		swapBytes(speed[teamIndex], fromIndex, toIndex);
		swapBytes(stamina[teamIndex], fromIndex, toIndex);
		swapBytes(strength[teamIndex], fromIndex, toIndex);
		swapBytes(agility[teamIndex], fromIndex, toIndex);
		swapBytes(morale[teamIndex], fromIndex, toIndex);
		swapBytes(fatigue[teamIndex], fromIndex, toIndex);
		swapBytes(form[teamIndex], fromIndex, toIndex);
	}

	/**
	 * On the first equal pair found, raises the later value by one (wrapping to 0 at wrapLimit)
	 * and rescans from the start until all values differ. For example, {14,14,15}: slot 1 becomes
	 * 15, the rescan finds slot 2 equal to it and raises slot 2 to 16, giving {14,15,16}.
	 */
	public static final void shuffleSkills() {
		boolean shuffled;
		do {
			shuffled = true;
			for (int i = 1; i < skillLevels.length; i++) {
				for (int j = 0; j < i; j++) {
					if (skillLevels[i] == skillLevels[j]) {
						skillLevels[i]++;
						if (skillLevels[i] >= wrapLimit) {
							skillLevels[i] = 0;
						}
						shuffled = false;
						break;
					}
				}
				if (!shuffled) {
					break;
				}
			}
		} while (!shuffled);
	}
}
