/*
 * Static hub that loads two resource archives of typed arrays, serves their entries by one
 * combined index, and supplies integer trigonometry, random numbers, fonts and a sound back end.
 * loadArchives must run before loadTables, which takes the angle and sine tables, the four fonts
 * and the team names from fixed entry numbers. sineOf, cosineOf and computeAngle depend on those
 * tables. Sound calls go through whichever driver initSound found and do nothing when none was
 * found.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameResources {
	public static GameCanvas canvas = null;
	public static GameLoop screen = null;
	
	public static Random random = new Random();
	
	public static boolean inputReceived = false;
	public static void markInputReceived(int pKeyCode) {
		inputReceived = true;
	}
	
	/**
	 * Entries 0-255 live here and entries from 256 up live in extendedArchive; both stay null
	 * until loadArchives runs.
	 */
	private static Object[] archive = null;
	private static Object[] extendedArchive = null;
	private static String message = "";
	/**
	 * Incremented once per drawMessage call, which paint makes on every frame that is not the
	 * loading screen.
	 */
	private static int frameCount = 0;
	
	// Loaded from archive entry 0
	private static byte[] angleTable = null;
	
	// Loaded from archive entry 1
	private static short[] sineTable = null;
	
	// Font instances from archive entries 268-271
	private static BitmapFont bigFont = new BitmapFont();
	private static BitmapFont defaultFont = new BitmapFont();
	private static BitmapFont mediumFont = new BitmapFont();
	private static BitmapFont smallFont = new BitmapFont();
	
	private static BitmapFont currentFont = null;
	
	private static SoundDriver soundDriver = null;
	
	private static DataInputStream inputStream = null;
	
	/**
	 * Scratch sizes for the entry readArchive is decoding, one slot per supported dimension.
	 */
	private static int[] dimensions = new int[3];
	
	private GameResources() {
	}
	
	/**
	 * Each typed getter casts the raw entry, so asking for the wrong type throws
	 * ClassCastException, and an entry whose data failed to read comes back null.
	 */
	public static final byte[] getBytes(int pIndex) {
		return (byte[]) getArchiveEntry(pIndex);
	}
	
	public static final byte[][] getByteRows(int pIndex) {
		return (byte[][]) getArchiveEntry(pIndex);
	}
	
	public static final byte[][][] getByteCubes(int pIndex) {
		return (byte[][][]) getArchiveEntry(pIndex);
	}
	
	public static final int[][] getIntGrid(int pIndex) {
		return (int[][]) getArchiveEntry(pIndex);
	}
	
	public static final short[] getShorts(int pIndex) {
		return (short[]) getArchiveEntry(pIndex);
	}
	
	public static final short[][] getShortGrid(int pIndex) {
		return (short[][]) getArchiveEntry(pIndex);
	}
	
	public static final String[] getStrings(int pIndex) {
		return (String[]) getArchiveEntry(pIndex);
	}
	
	/**
	 * Either field is left null if its resource is missing or its header cannot be read.
	 */
	public static final void loadArchives() {
		archive = readArchive("/assets/archive.dat");
		extendedArchive = readArchive("/assets/archive2.dat");
	}
	
	// Angles run 0-255 per full turn; the table holds a quarter wave
	public static final int sineOf(int pAngle) {
		int sign = 1;
		if (pAngle >= 128) {
			sign = -1;
		}
		// Folds the angle into a half turn: 200 gives sign -1 and 72, which is past 64, so it
		// reads sineTable[56] and negates it; the table must therefore cover indices 0 to 64.
		pAngle &= 127;
		
		if (pAngle <= 64) {
			return sign * sineTable[pAngle];
		} else {
			return sign * sineTable[128 - pAngle];
		}
	}
	
	public static final int cosineOf(int pAngle) {
		// Adding a quarter turn (64) and masking to 0-255 turns sine into cosine: cosineOf(0)
		// reads sineTable[64], and cosineOf(224) becomes sineOf(32).
		return sineOf(pAngle + 64 & 255);
	}
	
	public static final int computeAngle(int pDeltaX, int pDeltaY) {
		int absX;
		int absY = absX = 0;
		
		if (pDeltaX < 0) {
			absX = -pDeltaX;
		} else {
			absX = pDeltaX;
		}
		
		if (pDeltaY < 0) {
			absY = -pDeltaY;
		} else {
			absY = pDeltaY;
		}
		
		// The larger axis is always the divisor, so scaledRatio stays within 0-255 and is a valid
		// angleTable index. Bit 0 of quadrant marks a steeper-than-diagonal delta, and bits 1 and
		// 2 mark negative x and y.
		int quadrant = 0;
		int scaledRatio = 0;
		if (absX < absY) {
			scaledRatio = (absX * 255) / absY;
			quadrant = 1;
		} else {
			scaledRatio = (absY * 255) / (absX == 0 ? 1 : absX);
		}
		
		if (pDeltaX < 0) {
			quadrant += 2;
		}
		
		if (pDeltaY < 0) {
			quadrant += 4;
		}
		
		byte baseAngle = angleTable[scaledRatio];
		int result = 0;
		
		switch (quadrant) {
			case 0:
				// Quadrant 0 with zero x occurs only when both deltas are zero; -64 plus the final
				// 64 then returns angle 0.
				if (pDeltaX == 0) {
					result = -64;
				} else {
					result = 0 + baseAngle;
				}
				break;
			case 1:
				result = 64 - baseAngle;
				break;
			case 2:
				result = 128 - baseAngle;
				break;
			case 3:
				result = 64 + baseAngle;
				break;
			case 4:
				result = 256 - baseAngle;
				break;
			case 5:
				result = 192 + baseAngle;
				break;
			case 6:
				result = 128 + baseAngle;
				break;
			case 7:
				result = 192 - baseAngle;
		}
		
		// The quarter-turn offset and the mask bring every case into 0-255: case 4 with a base
		// angle of 0 gives 256 + 64 = 320, which wraps to 64.
		result += 64;
		return result & 255;
	}
	
	public static final boolean isDebugMode() {
		return false;
	}
	
	public static final void pauseSound() {
		if (soundDriver != null) {
			soundDriver.pausePlayback();
		}
	}
	
	// Cost of reaching a point at a squared distance; a higher reaction level rounds more of the
	// distance away, so that a later point on the ball's path wins a tie
	public static final int weightDistance(int pDistanceSquared, int pLevel) {
		// For example, 100 becomes 25 at level 2 and 12 at level 3.
		return pDistanceSquared >> pLevel;
	}
	
	public static final int tileOffset(int pX, int pY) {
		// Multiplies the two coordinates after each is shifted right by 4 (floor division by 16):
		// (40, 20) gives 2 * 1 = 2.
		return (pX >> 4) * (pY >> 4);
	}
	
	public static final void playSound(int pIndex) {
		if (soundDriver != null) {
			soundDriver.playNote(pIndex);
		}
	}
	
	public static final int randomInt(int pLimit) {
		if (pLimit == 0) {
			return 0;
		} else {
			// The unsigned shift clears the sign bit, so the remainder is never negative and falls
			// in 0 to |pLimit| - 1; a zero limit returns 0 instead of dividing by zero.
			int magnitude = (random.nextInt() >>> 1) % pLimit;
			return magnitude;
		}
	}
	
	public static final void drawMessage(Graphics pGfx) {
		// Draws the text over whatever the scene painted, at the left edge and 50 pixels down.
		if (message != "") {
			pGfx.setColor(16711680);
			pGfx.drawString(message, 0, 50, Graphics.TOP | Graphics.LEFT);
		}
		
		++frameCount;
	}
	
	public static final void resumeSound() {
		if (soundDriver != null) {
			soundDriver.resumePlayback();
		}
	}
	
	public static final int addHalf(int pValue) {
		// Scales by 1.5, with the half rounded toward negative infinity: 7 gives 10 and -7 gives
		// -11.
		return pValue + (pValue >> 1);
	}
	
	public static final void initSound() {
		soundDriver = null;
		
		// Class.forName throws when the media Manager class is absent, so the driver class is
		// loaded only where that API exists; any failure leaves soundDriver null, and the Nokia
		// attempt follows.
		try {
			Class.forName("javax.microedition.media.Manager");
			soundDriver = (SoundDriver) Class.forName("driver.Sound").newInstance();
		} catch (Exception ex) {
		}
		
		if (soundDriver == null) {
			try {
				Class.forName("com.nokia.mid.sound.Sound");
				soundDriver = (SoundDriver) Class.forName("driver.NokiaSound").newInstance();
			} catch (Exception ex) {
			}
		}
		
		if (soundDriver != null) {
			// SoundDriver extends Thread, so start runs the driver on its own thread.
			soundDriver.start();
		}
	}
	
	public static final void stopSound() {
		if (soundDriver != null) {
			soundDriver.stopPlayback();
			
			// Polls every millisecond until the driver reports it has stopped, so the caller
			// returns only after playback ends.
			while (soundDriver.isPlaying()) {
				try {
					Thread.sleep(1L);
				} catch (Exception ex) {
				}
			}
		}
		
		// With the driver dropped, later play, pause and resume calls do nothing until initSound
		// runs again.
		soundDriver = null;
	}
	
	private static final Object getArchiveEntry(int pIndex) {
		// Index 268, for example, reads extendedArchive[12]; if that archive array is null, this
		// throws NullPointerException.
		return pIndex < 256 ? archive[pIndex] : extendedArchive[pIndex - 256];
	}
	
	public static final BitmapFont getCurrentFont() {
		return currentFont;
	}
	
	public static final int tileDistanceSquared(int pX, int pY) {
		// Squared length after each coordinate is shifted right by 4: (40, 20) gives 2 * 2 + 1 * 1
		// = 5.
		return (pX >> 4) * (pX >> 4) + (pY >> 4) * (pY >> 4);
	}
	
	/**
	 * Must follow loadArchives; entries 0 and 1 hold the tables that computeAngle and sineOf
	 * index.
	 */
	public static final void loadTables() {
		angleTable = getBytes(0);
		sineTable = getShorts(1);
		
		bigFont.load(getBytes(268));
		defaultFont.load(getBytes(269));
		mediumFont.load(getBytes(270));
		smallFont.load(getBytes(271));
		
		// The small font stays current until selectFont is called.
		currentFont = smallFont;
		GameState.teamNames = getStrings(291);
	}
	
	// Layout: entry count, one skipped char per entry, then per entry a type tag,
	// a dimension count, one short per dimension and the data itself
	private static final Object[] readArchive(String pPath) {
		InputStream pInputStream = GameResources.class.getResourceAsStream(pPath);
		if (pInputStream == null) {
			return null;
		}
		
		inputStream = new DataInputStream(pInputStream);
		if (inputStream == null) {
			return null;
		}
		
		try {
			// readChar returns an unsigned 16-bit value, so an archive can hold up to 65535
			// entries.
			Object[] entries = new Object[inputStream.readChar()];
			
			for (int offset = 0; offset < entries.length; ++offset) {
				// These per-entry chars are read only to step past them.
				inputStream.readChar();
			}
			
			for (int i = 0; i < entries.length; ++i) {
				byte tag = inputStream.readByte();
				// A count of 0 reads no sizes and matches no case below, so that entry stays null
				// and no data bytes are consumed.
				byte dimCount = inputStream.readByte();
				
				for (int dim = 0; dim < dimCount; ++dim) {
					dimensions[dim] = inputStream.readShort();
				}
				
				// Tag 1 means bytes, 2 means shorts, 4 means ints, and any other tag means
				// strings; data is read with the last index varying fastest.
				switch (tag) {
					case 1:
						byte[] byteData;
						switch (dimCount) {
							case 1:
								byteData = new byte[dimensions[0]];
								
								// A read error here leaves this entry null, and the loop goes on
								// to the next entry from the current stream position.
								try {
									inputStream.readFully(byteData, 0, dimensions[0]);
									entries[i] = byteData;
								} catch (IOException ex) {
								}
								break;
							case 2:
								byte[][] byteRows = new byte[dimensions[0]][dimensions[1]];
								
								try {
									for (int x = 0; x < dimensions[0]; ++x) {
										inputStream.readFully(byteRows[x], 0, dimensions[1]);
									}
									
									entries[i] = byteRows;
								} catch (IOException ex) {
								}
								break;
							case 3:
								byte[][][] cubeData = new byte[dimensions[0]][dimensions[1]][dimensions[2]];
								
								try {
									for (int x = 0; x < dimensions[0]; ++x) {
										for (int y = 0; y < dimensions[1]; ++y) {
											inputStream.readFully(cubeData[x][y], 0, dimensions[2]);
										}
									}
									
									entries[i] = cubeData;
								} catch (IOException ex) {
								}
						}
						break;
					case 2:
						short[] shortData;
						switch (dimCount) {
							case 1:
								shortData = new short[dimensions[0]];
								
								try {
									for (int x = 0; x < dimensions[0]; ++x) {
										shortData[x] = inputStream.readShort();
									}
									
									entries[i] = shortData;
								} catch (IOException ex) {
								}
								break;
							case 2:
								short[][] shortGrid = new short[dimensions[0]][dimensions[1]];
								
								try {
									for (int x = 0; x < dimensions[0]; ++x) {
										for (int y = 0; y < dimensions[1]; ++y) {
											shortGrid[x][y] = inputStream.readShort();
										}
									}
									
									entries[i] = shortGrid;
								} catch (IOException ex) {
								}
								break;
							case 3:
								short[][][] shortCube = new short[dimensions[0]][dimensions[1]][dimensions[2]];
								
								try {
									for (int x = 0; x < dimensions[0]; ++x) {
										for (int y = 0; y < dimensions[1]; ++y) {
											for (int z = 0; z < dimensions[2]; ++z) {
												shortCube[x][y][z] = inputStream.readShort();
											}
										}
									}
									
									entries[i] = shortCube;
								} catch (IOException ex) {
								}
						}
						break;
					case 4:
						int[] intData;
						switch (dimCount) {
							case 1:
								intData = new int[dimensions[0]];
								
								try {
									for (int x = 0; x < dimensions[0]; ++x) {
										intData[x] = inputStream.readInt();
									}
									
									entries[i] = intData;
								} catch (IOException ex) {
								}
								break;
							case 2:
								int[][] intGrid = new int[dimensions[0]][dimensions[1]];
								
								try {
									for (int x = 0; x < dimensions[0]; ++x) {
										for (int y = 0; y < dimensions[1]; ++y) {
											intGrid[x][y] = inputStream.readInt();
										}
									}
									
									entries[i] = intGrid;
								} catch (IOException ex) {
								}
								break;
							case 3:
								int[][][] intCube = new int[dimensions[0]][dimensions[1]][dimensions[2]];
								
								try {
									for (int x = 0; x < dimensions[0]; ++x) {
										for (int y = 0; y < dimensions[1]; ++y) {
											for (int z = 0; z < dimensions[2]; ++z) {
												intCube[x][y][z] = inputStream.readInt();
											}
										}
									}
									
									entries[i] = intCube;
								} catch (IOException ex) {
								}
						}
						break;
					default:
						switch (dimCount) {
							case 1:
								String[] stringData = new String[dimensions[0]];
								
								try {
									for (int x = 0; x < dimensions[0]; ++x) {
										// Each readUTF consumes a 2-byte length followed by that
										// many bytes of modified UTF-8.
										stringData[x] = inputStream.readUTF();
									}
									
									entries[i] = stringData;
								} catch (IOException ex) {
								}
								break;
							case 2:
								String[][] stringGrid = new String[dimensions[0]][dimensions[1]];
								
								try {
									for (int x = 0; x < dimensions[0]; ++x) {
										for (int y = 0; y < dimensions[1]; ++y) {
											stringGrid[x][y] = inputStream.readUTF();
										}
									}
									
									entries[i] = stringGrid;
								} catch (IOException ex) {
								}
								break;
							case 3:
								String[][][] stringCube = new String[dimensions[0]][dimensions[1]][dimensions[2]];
								
								try {
									for (int x = 0; x < dimensions[0]; ++x) {
										for (int y = 0; y < dimensions[1]; ++y) {
											for (int z = 0; z < dimensions[2]; ++z) {
												stringCube[x][y][z] = inputStream.readUTF();
											}
										}
									}
									
									entries[i] = stringCube;
								} catch (IOException ex) {
								}
						}
				}
			}
			
			try {
				inputStream.close();
			} catch (IOException ex) {
			}
			
			inputStream = null;
			return entries;
		} catch (IOException readError) {
			// An error while reading the count, a tag or a size drops the whole archive: the
			// stream is closed and null is returned.
			try {
				inputStream.close();
			} catch (IOException ex) {
			}
			
			inputStream = null;
			return null;
		}
	}
	
	public static final void selectFont(int pSize) {
		// Sizes 6, 15 and 20 pick specific fonts; any other value, such as the 10 that
		// GameCanvas.paint passes, selects the default font.
		switch (pSize) {
			case 6:
				currentFont = bigFont;
				break;
			case 15:
				currentFont = mediumFont;
				break;
			case 20:
				currentFont = smallFont;
				break;
			default:
				currentFont = defaultFont;
		}
	}
}
