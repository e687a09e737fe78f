/*
 * Runs a round-robin league and draws its table. setupLeague loads a season's teams, shuffles
 * every slot but the first, and resetSchedule clears the standings and loads the fixtures and goal
 * variance bytes. Each simulateMatch call plays one round: it takes the player's score for the
 * first pairing, rolls scores for the others, credits both sides through recordResult, and
 * advances roundCounter until isFinished. paint ranks the teams from the shared GameState
 * standings on every call and records the player's row. release drops the tables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LeagueTable extends Level {

	// Random goal adjustments for simulated matches.
	private static byte[] goalVariance;
	/**
	 * Row of team index 0 in the most recent sort. paint recomputes it and resetSchedule sets it
	 * back to 0.
	 */
	private static int playerRow;

	public LeagueTable(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Standings column 5 holds points, and columns 3 and 4 hold goals for and against.
	 */
	public final void paint(Graphics graphics, BitmapFont fontA, BitmapFont fontB) {

		// Sort teams by points, then goal difference, then goals for, then team ID.

		// Build array of teams.
		int orderedTeams[] = new int[GameState.teamCount];
		for (int t = 0; t < GameState.teamCount; t++) {
			orderedTeams[t] = t;
		}

		boolean needsSort = false;

		// Do bubble-sort.
		do {
			// needsSort stays true only through a pass that makes no swap, so the do-while repeats
			// until one full pass leaves the order unchanged.
			needsSort = true;
			int n = 0;

			while (n < GameState.teamCount - 1) {
				boolean needsSwap = false;
				int i = orderedTeams[n];
				int j = orderedTeams[n + 1];
				// Higher points come first. Ties fall to goal difference, then goals for, then the
				// lower playerOrder value.
				int points1 = GameState.standings[i][5];
				int points2 = GameState.standings[j][5];

				if (points1 < points2) {
					needsSwap = true;
				} else if (points1 == points2) {
					int diff1 = GameState.standings[i][3] - GameState.standings[i][4];
					int diff2 = GameState.standings[j][3] - GameState.standings[j][4];

					if (diff1 < diff2) {
						needsSwap = true;
					} else if (diff1 == diff2) {
						int goalsFor1 = GameState.standings[i][3];
						int goalsFor2 = GameState.standings[j][3];

						if (goalsFor1 < goalsFor2) {
							needsSwap = true;
						} else if (goalsFor1 == goalsFor2) {
							if (GameState.playerOrder[i] > GameState.playerOrder[j]) {
								needsSwap = true;
							}
						}
					}
				}
				if (needsSwap) {
					int temp = orderedTeams[n];
					orderedTeams[n] = orderedTeams[n + 1];
					orderedTeams[n + 1] = temp;
					needsSort = false;
				}
				n++;
			}

		} while (!needsSort); // Sorting done.

		// Remember the player's row in the sorted list.
		for (int row = 0; row < GameState.teamCount; row++) {
			// Team index 0 counts as the player's team, both here and in the highlight below.
			if (orderedTeams[row] == 0) {
				playerRow = row;
				break;
			}
		}

		GameResources.selectFont(10);

		BitmapFont font = GameResources.getCurrentFont();
		int leftX = 0;
		String columns = " P W D L F A  PT";

		// Measured in fixed-width mode, so each header character is one charW wide. middleX is
		// where the numeric block starts, so that the block ends flush at viewWidth.
		font.proportional = false;
		int middleX = Level.viewWidth - font.measure(columns);
		font.proportional = true;

		int numRows = 10;
		int headerY = 58;

		graphics.setColor(0x408040);
		// The background height is fixed at ten font lines, whatever teamCount is.
		graphics.fillRect(leftX, headerY, Level.viewWidth, numRows * font.lineHeight);

		for (int row = 0; row < GameState.teamCount; row++) {
			int team = orderedTeams[row];

			// Highlight player's row
			if (team == 0) {
				graphics.setColor(0x804000);
				graphics.fillRect(leftX + 1, headerY + 20 + row * font.lineHeight, middleX - leftX, font.lineHeight);
			}

			// Rows start 20 px below headerY. The name comes through playerOrder, so it follows
			// the shuffled team ID rather than the slot.
			font.draw(graphics, leftX + 16, headerY + 20 + row * font.lineHeight, GameState.nameOf(175 + GameState.playerOrder[team]));
		}

		graphics.setColor(0x408040);
		graphics.fillRect(middleX - 10, headerY, Level.viewWidth - middleX, numRows * font.lineHeight);

		graphics.setColor(0x206020);

		font.proportional = false;

		int charW = font.measure(" ");

		// Darker two-character bands sit behind the W, L and A headings, at character offsets 2, 6
		// and 10.
		graphics.fillRect(middleX + 2 * charW, headerY + 20, 2 * charW, numRows * font.lineHeight - 20);
		graphics.fillRect(middleX + 6 * charW, headerY + 20, 2 * charW, numRows * font.lineHeight - 20);
		graphics.fillRect(middleX + 10 * charW, headerY + 20, 2 * charW, numRows * font.lineHeight - 20);

		font.draw(graphics, middleX, headerY, columns);

		font.proportional = true;
		graphics.setColor(0xFFFFFF);

		// First table line.
		graphics.drawLine(0, headerY - 1, GameCanvas.screenWidth, headerY - 1);
		// Second table line.
		graphics.drawLine(0, headerY + 15, GameCanvas.screenWidth, headerY + 15);
		// Bottom table line.
		graphics.drawLine(0, headerY + numRows * font.lineHeight, GameCanvas.screenWidth, headerY + numRows * font.lineHeight);
		// Left table line.
		graphics.drawLine(middleX - 5, headerY - 1, middleX - 5, headerY + numRows * font.lineHeight);
		// Right table line.
		graphics.drawLine(Level.viewWidth - 3 * charW, headerY - 1, Level.viewWidth - 3 * charW, headerY + numRows * font.lineHeight);

		font.proportional = true;

		for (int row = 0; row < GameState.teamCount; row++) {
			int team = orderedTeams[row];

			for (int col = 0; col < 7; col++) {
				int column;
                String value;

                // Column 0 (P) shows roundCounter, which is the same for every team. Columns 1 to
                // 6 show standings[team][0..5]: wins, draws, losses, goals for, goals against and
                // points.
                if (col == 0) {
					value = formatNumber(GameState.roundCounter);
				} else {
					value = formatNumber(GameState.standings[team][col - 1]);
				}

				// Each of the first six values is right-aligned in a two-character slot. For
				// example, with charW 6 and middleX 100, the value in column 2 ends at x 136.
				// Points are right-aligned to viewWidth.
				if (col < 6) {
					column = middleX + col * 2 * charW;
					column += 2 * charW - font.measure(value);
				} else {
					column = Level.viewWidth - font.measure(value);
				}

                font.draw(graphics, column, headerY + 20 + row * font.lineHeight, value);
			}
		}

	}

	/**
	 * results needs at least timer rows of four bytes each. Each row receives the two playerOrder
	 * IDs and the two scores.
	 */
	public static final void simulateMatch(int homeGoals, int awayGoals, byte[][] results) {

		// Rounds cycle through teamCount-1 matchdays, so if turn allows more rounds than that, the
		// matchdays repeat.
		int matchday = GameState.roundCounter % (GameState.teamCount - 1);
		int match = 0;

		for (int i = 0; i < GameState.timer; i++) {
			byte homeTeam = GameState.fixtures[matchday][i * 2];
			byte awayTeam = GameState.fixtures[matchday][i * 2 + 1];
			int homeScore;
			int awayScore;

			if (i == 0) {
				// First match is player's match.
				homeScore = homeGoals;
				awayScore = awayGoals;
			} else {
				byte homeRating = GameState.rankOf[GameState.playerOrder[homeTeam]];
				byte awayRating = GameState.rankOf[GameState.playerOrder[awayTeam]];
				int roll = GameResources.randomInt(100);
				int baseGoals;

				// Both sides get the same base goals. If the roll runs 0 to 99, the chances are
				// 50% for 0, 30% for 1, 15% for 2, 4% for 3 and 1% for 4.
				if (roll < 50) {
					baseGoals = 0;
				} else if (roll < 80) {
					baseGoals = 1;
				} else if (roll < 95) {
					baseGoals = 2;
				} else if (roll < 99) {
					baseGoals = 3;
				} else {
					baseGoals = 4;
				}

				// Is the home team rated at least as high as the away team?
				boolean homeStronger = homeRating >= awayRating;

				// Only the stronger side, which is the home side on ties, gains the rating gap
				// plus a variance byte. For example, ratings 5 against 3 with base 1 and variance
				// -1 give 2–1. A negative variance can take a score below zero, and the clamp
				// below catches this.
				if (homeStronger) {
					homeScore = baseGoals + homeRating - awayRating + goalVariance[GameResources.randomInt(50)];
					awayScore = baseGoals;
				} else {
					homeScore = baseGoals;
					awayScore = baseGoals + awayRating - homeRating + goalVariance[GameResources.randomInt(50)];
				}
			}

			if (homeScore < 0) {
				homeScore = 0;
			}
			if (awayScore < 0) {
				awayScore = 0;
			}

			// Add goals to teams' stats.
			recordResult(homeTeam, homeScore, awayScore);
			recordResult(awayTeam, awayScore, homeScore);

			// Save match result.
			results[match][0] = (byte) GameState.playerOrder[homeTeam];
			results[match][1] = (byte) GameState.playerOrder[awayTeam];
			results[match][2] = (byte) homeScore;
			results[match][3] = (byte) awayScore;

			match++;
		}

		// This moves currentTeam on to the next matchday and counts towards isFinished.
		GameState.roundCounter++;
	}

	public static final void setupLeague(int season) {
		// playerData[season] holds the team count, followed by that many team IDs.
		GameState.teamCount = GameState.playerData[season][0];
		GameState.matchFactor = 1;
		// subCount is the number of points recordResult gives for a win.
		GameState.subCount = 3;

		// Load team IDs.
		for (int t = 0; t < GameState.teamCount; t++) {
			GameState.playerOrder[t] = GameState.playerData[season][1 + t];
		}

		shuffleTeams();
		resetSchedule();
	}

	public static final void resetSchedule() {

		GameState.standings = new int[GameState.teamCount][6];
		GameState.roundCounter = 0;
		// turn is the total number of rounds that isFinished waits for. For example, 8 teams with
		// matchFactor 1 give 7 rounds of 4 matches (timer).
		GameState.turn = (GameState.teamCount - 1) * GameState.matchFactor;
		GameState.timer = GameState.teamCount >> 1;

		playerRow = 0;

		loadFixtures();
	}

	public static final void release() {
		GameState.standings = null;
		GameState.fixtures = null;
		goalVariance = null;
	}

	/**
	 * Pads values below 10 with a leading space so they right-align like two-digit numbers. Values
	 * of 100 and above take three characters.
	 */
	private final String formatNumber(int number) {
		String result;

		if (number < 10) {
			result = " " + String.valueOf(number);
		} else {
			result = String.valueOf(number);
		}

		return result;
	}

	public static final int getPlayerRow() {
		return playerRow;
	}

	/**
	 * Returns the team ID on the second side of this matchday's first pairing, which is the
	 * pairing that simulateMatch fills with the player's score.
	 */
	public static final int currentTeam() {
		int matchday = GameState.roundCounter % (GameState.teamCount - 1);

		return GameState.playerOrder[GameState.fixtures[matchday][1]];
	}

	public static final boolean isFinished() {
		boolean finished;
		if (GameState.roundCounter == GameState.turn) {
			finished = true;
		} else {
			finished = false;
		}

		return finished;
	}

	/**
	 * Standings columns are 0 wins, 1 draws, 2 losses, 3 goals for, 4 goals against and 5 points.
	 * A draw gives 1 point, a win gives subCount and a loss gives none.
	 */
	public static final void recordResult(int team, int goalsFor, int goalsAgainst) {

		GameState.standings[team][3] += goalsFor;
		GameState.standings[team][4] += goalsAgainst;

		if (goalsFor == goalsAgainst) {
			GameState.standings[team][1]++;
			GameState.standings[team][5]++;
		} else if (goalsFor > goalsAgainst) {
			GameState.standings[team][0]++;
			GameState.standings[team][5] += GameState.subCount;
		} else {
			GameState.standings[team][2]++;
		}
	}

	public static final void loadFixtures() {
		// The fixture resource is chosen by team count; for example, 8 teams read resource 49.
		// Each row lists team index pairs for one matchday.
		GameState.fixtures = GameResources.getByteRows(46 + (GameState.teamCount >> 1) - 1);
		// 50 bytes, which matches the randomInt(50) index used in simulateMatch.
		goalVariance = GameResources.getBytes(50);
	}

	public static final void shuffleTeams() {
		for (int i = 1; i < GameState.teamCount; i++) {
			// i starts at 1 and the partner index is offset by one, so as long as randomInt is
			// non-negative, slot 0 keeps the player's team while the others are swapped.
			int n1 = GameResources.randomInt(GameState.teamCount - 1) + 1;
			int n2 = GameState.playerOrder[i];
			GameState.playerOrder[i] = GameState.playerOrder[n1];
			GameState.playerOrder[n1] = n2;
		}
	}

}
