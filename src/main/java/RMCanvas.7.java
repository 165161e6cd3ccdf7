/*
 * Loads a level's tile and enemy graphics from packed resource streams and resets the per-level
 * game state, all held in static fields shared by every method. loadLevel drives the sequence:
 * resetGame clears the player and timers, loadTiles runs only when the tile set changes, and then
 * it builds the collision grid and the enemy arrays and spawns enemies. loadEnemyImages must run
 * after the spawns, because it decodes only the images that the spawned enemy types need. Scenery
 * and level objects are set up after that, and the level message is shown last.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class RMCanvas extends Canvas {

	public String statusText = "";
	public static int frameCounter;
	/**
	 * Percentage shown while enemy images decode, running from 10 up to just under 100.
	 */
	private static int loadingProgress = 0;
	public static int[] highScores;
	public static int[] bestTimes;
	public static int cameraX;
	public static int cameraY;
	public static int[] levelUnlocked;
	public static int[] levelMessageIds;
	public static int levelMessageId;
	public static int[] levelResults;
	public static int comboCount;
	public static int lives;
	public static boolean demoMode;
	public static int bonusCounter;
	public static boolean paused;
	private static boolean levelDone;
	public static int jumpTimer;
	private static int fallTimer;
	private static int hitTimer;
	private static boolean jumping;
	public static int scrollSpeed;
	public static int bonusTimer;
	private static int playerSpeed;
	public static boolean gameOver;
	private static boolean bossActive;
	private static int[] randomDelays;
	private static boolean firstFrame;
	private static int startDelay;
	private static int deathTimer;
	/**
	 * Copied into playerSpeed on every reset.
	 */
	private static int defaultSpeed = 2;
	private static byte playerState;
	private static int grabbedEnemy;
	private static boolean shieldActive;
	private static int shieldTimer;
	private static byte animFrame;
	public static byte playerDir;
	public static byte playerAction;
	public static int health;
	public static int damage;
	private static int targetIndex;
	private static boolean bonusActive;
	private static int sceneryOffset;
	public static int[] enemyX;
	public static int[] enemyY;
	public static int[] enemyState;
	public static int[] enemyDir;
	private static boolean exitOpen;
	private static int lastKey;
	private static int touchX;
	private static int touchY;
	private static int touchTime;
	private static int[] pendingEvents;
	public static byte timerSeconds;
	private static int ammo;
	private static int maxAmmo;
	private static int itemIndex;
	private static int[] collectedItems;
	private static int[] usedItems;
	private static byte selectedItem;
	public static int[] enemyFrame;
	public static int[] enemyType;
	public static int[] enemyTimer;
	public static byte[] enemyFlags;
	public static byte enemyCount;
	public static int maxEnemies;
	private static int shakeTimer;
	private static boolean shaking;
	private static int bossIndex;
	private static short distance;
	private static byte weather;
	private static int minDelay;
	private static int maxDelay;
	private static int sceneryCount;
	private static short[] sceneryX;
	private static short[] sceneryY;
	private static short[] sceneryKind;
	public static Image[][] backgrounds;
	public static Image[][][] animatedTiles;
	public static Image[][] enemyImages;
	/**
	 * Frame count per animated tile group, indexed by tile set and then by group; zero marks an
	 * empty group.
	 */
	private static byte[][] animFrameCounts;
	/**
	 * Tile set whose images are in backgrounds; loadLevel treats -1 as nothing loaded.
	 */
	public static int loadedTileSet;
	/**
	 * Indexed by row and then by column; true marks a solid tile.
	 */
	public static boolean[][] collision;
	public static byte mapWidth;
	public static short mapPixelWidth;
	public static short mapPixelHeight;
	public static byte mapHeight;
	public static byte tileWidth;
	public static byte tileHeight;
	private static GameMIDlet midlet;
	public static int[] enemyVariants;
	/**
	 * Indexed by level number minus 51.
	 */
	private byte[] levelTileSets;

	/**
	 * Stream layout: two ints whose sum is the entry count, then for each entry a frame count, and
	 * for each frame a byte length followed by that many bytes. Bytes of entries that are not
	 * needed are still read so the stream stays aligned.
	 */
	private static void loadEnemyImages() {
		DataInputStream dataInputStream = new DataInputStream(
				midlet.getClass().getResourceAsStream("/enemy.pck"));
		enemyImages = null;
		try {
			int n;
			int n2;
			int i = dataInputStream.readInt();
			int i2 = dataInputStream.readInt();
			enemyImages = new Image[i + i2][];
			System.gc();
			int n3 = 0;
			while (n3 < i + i2) {
				boolean bl = false;
				// With 50 entries, entry 25 gives 10 + 90*25/50 = 55, which is a multiple of 5, so
				// the screen is repainted.
				loadingProgress = 10 + 90 * n3 / (i + i2);
				if (loadingProgress % 5 == 0) {
					midlet.canvas.repaint();
					midlet.canvas.serviceRepaints();
				}
				// only keep images of enemies used in this level (and their companions)
				for (int i4 = 0; i4 < enemyCount; ++i4) {
					// Entry n3 stands for enemy type n3 + 128; for example, entry 3 (type 131) is
					// kept when any spawned enemy has type 130 or 131. When enemyCount is 0 this
					// loop never runs, so even entries at type 199 and above stay unloaded.
					if (enemyType[i4] == n3 + 128
							|| n3 + 128 >= 199
							|| n3 + 128 >= 190 && n3 + 128 < 197
							|| n3 + 128 == 134 && enemyType[i4] == 164
							|| n3 + 128 == 135 && enemyType[i4] == 164
							|| n3 + 128 == 156 && enemyType[i4] == 157
							|| n3 + 128 == 157 && enemyType[i4] == 156
							|| n3 + 128 == 154 && enemyType[i4] == 155
							|| n3 + 128 == 155 && enemyType[i4] == 154
							|| n3 + 128 == 152 && enemyType[i4] == 153
							|| n3 + 128 == 153 && enemyType[i4] == 152
							|| n3 + 128 == 144 && enemyType[i4] == 145
							|| n3 + 128 == 145 && enemyType[i4] == 144
							|| n3 + 128 == 130 && enemyType[i4] == 131
							|| n3 + 128 == 131 && enemyType[i4] == 130
							|| n3 + 128 == 174 && enemyType[i4] == 175
							|| n3 + 128 == 175 && enemyType[i4] == 174
							|| n3 + 128 == 153 && enemyType[i4] == 174
							|| n3 + 128 == 152 && enemyType[i4] == 174
							|| n3 + 128 == 155 && enemyType[i4] == 174
							|| n3 + 128 == 154 && enemyType[i4] == 174
							|| n3 + 128 == 134 && enemyType[i4] == 135
							|| n3 + 128 == 135 && enemyType[i4] == 134) {
						bl = true;
					}
				}
				// A zero frame count marks an entry with no stored data.
				n = dataInputStream.readInt();
				if (n != 0) {
					enemyImages[n3] = bl ? new Image[n] : null;
					n2 = 0;
					while (n2 < n) {
						int i3 = dataInputStream.readInt();
						byte[] arrby = bl ? new byte[i3] : null;
						int n4 = 0;
						while (n4 < i3) {
							if (bl) {
								arrby[n4] = dataInputStream.readByte();
							} else {
								dataInputStream.readByte();
							}
							n4++;
						}
						if (bl) {
							// For the first 36 entries, when the pair's variant flag is 1, frame 1
							// takes the image decoded into frame 0, and frame 0 is replaced by a
							// grayscale copy of it.
							if (n3 < 36 && n2 == 1 && enemyVariants[n3 / 2] == 1) {
								enemyImages[n3][n2] = enemyImages[n3][n2 - 1];
								enemyImages[n3][n2 - 1] = GameUtils
										.toGrayscale(enemyImages[n3][n2 - 1]);
							} else if (i3 > 0) {
								try {
									enemyImages[n3][n2] = Image.createImage(arrby, 0, i3);
								} catch (Exception ex) {
									// A frame that fails to decode stays null and loading carries
									// on.
									System.out.println("ERRRRRRRROOOOOOOORRRRRRR "
											+ ex
											+ " "
											+ enemyImages[n3][n2]);
								}
							}
						}
						++n2;
					}
				} else {
					enemyImages[n3] = null;
					// odd entries without data are mirrored copies of the previous one
					if (n3 < 36 && bl && n3 % 2 == 1) {
						// Builds the mirror from the previous entry's frames, so that entry must
						// already be filled in.
						enemyImages[n3] = new Image[enemyImages[n3 - 1].length];
						n2 = 0;
						while (n2 < enemyImages[n3 - 1].length) {
							if (enemyImages[n3 - 1][n2] != null) {
								enemyImages[n3][n2] = GameUtils
										.flipHorizontal(enemyImages[n3 - 1][n2]);
							}
							++n2;
						}
					}
				}
				++n3;
			}
			// Any read failure ends loading early and leaves the entries not yet reached null.
			dataInputStream.close();
			return;
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * tileSet only picks the slot in backgrounds, animatedTiles and animFrameCounts; the stream
	 * read is always the same. With skipImages the bytes are still consumed but no images are
	 * created.
	 */
	private static void loadTiles(int tileSet, boolean skipImages) {
		DataInputStream dataInputStream = new DataInputStream(
				midlet.getClass().getResourceAsStream("/lev0.pck"));
		try {
			// Both counts come from the header, although the animated groups are read only after
			// all backgrounds.
			int n = dataInputStream.readInt();
			int n2 = dataInputStream.readInt();
			backgrounds[tileSet] = new Image[n];
			int n3 = 0;
			while (n3 < n) {
				int n4;
				if ((n4 = dataInputStream.readInt()) != 0) {
					byte[] arrby = new byte[n4];
					int n5 = 0;
					while (n5 < n4) {
						arrby[n5] = dataInputStream.readByte();
						++n5;
					}
					backgrounds[tileSet][n3] = skipImages ? null : Image
							.createImage(arrby, 0, n4);
				} else {
					backgrounds[tileSet][n3] = null;
					// Empty odd slots below 10 become mirrors of the slot before them, so each
					// left-facing tile can be stored once.
					if (n3 < 10 && n3 % 2 == 1 && !skipImages) {
						backgrounds[tileSet][n3] = GameUtils
								.flipHorizontal(backgrounds[tileSet][n3 - 1]);
					}
				}
				++n3;
			}
			animatedTiles[tileSet] = new Image[n2][];
			animFrameCounts[tileSet] = new byte[n2];
			int n7 = 0;
			while (n7 < n2) {
				int n4;
				if ((n4 = dataInputStream.readInt()) != 0) {
					animFrameCounts[tileSet][n7] = (byte) n4;
					// Group 0 records 3 frames whatever count is stored, while all of its stored
					// frames are still decoded.
					if (n7 == 0) {
						animFrameCounts[tileSet][n7] = 3;
					}
					animatedTiles[tileSet][n7] = new Image[n4];
					int n8 = 0;
					while (n8 < n4) {
						int n9;
						byte[] arrby = new byte[n9 = dataInputStream.readInt()];
						int n10 = 0;
						while (n10 < n9) {
							arrby[n10] = dataInputStream.readByte();
							++n10;
						}
						animatedTiles[tileSet][n7][n8] = Image.createImage(arrby, 0,
								n9);
						++n8;
					}
				} else {
					animatedTiles[tileSet][n7] = null;
					animFrameCounts[tileSet][n7] = 0;
				}
				++n7;
			}
			dataInputStream.close();
			return;
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Sets every per-run counter to its starting value; demo chooses demoMode. loadLevel calls
	 * this first and then overrides some values.
	 */
	private static void resetGame(boolean demo) {
		frameCounter = 0;
		cameraY = 0;
		shaking = false;
		shakeTimer = 0;
		distance = 0;
		weather = 0;
		minDelay = 2;
		maxDelay = 4;
		selectedItem = -1;
		// The count is cleared here only before any enemy arrays exist; loadLevel clears it
		// unconditionally.
		if (enemyX == null) {
			enemyCount = 0;
		}
		playerSpeed = defaultSpeed;
		grabbedEnemy = -1;
		playerState = 0;
		animFrame = 0;
		exitOpen = false;
		gameOver = false;
		bossActive = false;
		deathTimer = 0;
		bossIndex = -1;
		ammo = 4;
		maxAmmo = 4;
		paused = false;
		hitTimer = 0;
		bonusTimer = 0;
		pendingEvents = null;
		bonusCounter = 0;
		lastKey = -1;
		comboCount = 0;
		demoMode = demo;
		lives = 3;
		playerDir = 1;
		playerAction = 0;
		damage = 0;
		health = 4;
		jumping = false;
		scrollSpeed = 0;
		jumpTimer = 0;
		fallTimer = 0;
		timerSeconds = 20;
		collectedItems = new int[] { 0, 0, 0 };
		usedItems = new int[] { 0, 0, 0 };
		itemIndex = 0;
		levelDone = false;
		firstFrame = true;
		startDelay = 40;
		touchX = -1;
		touchY = -1;
		touchTime = 0;
		targetIndex = -1;
		bonusActive = false;
		// Eight delays, one each from nextRandom(60).
		randomDelays = new int[8];
		shieldActive = false;
		shieldTimer = 0;
		for (int i = 0; i < 8; i++) {
			randomDelays[i] = nextRandom(60);
		}
	}

	/**
	 * l counts from 51, as levelTileSets is indexed by l - 51.
	 */
	private final void loadLevel(byte l) {
		resetGame(false);
		enemyCount = 0;
		cameraX = 0;
		// Overrides the 40 frames set by resetGame.
		startDelay = 10;
		tileWidth = 8;
		tileHeight = 8;
		mapWidth = 40;
		mapHeight = 38;
		// 40 columns of 8 pixels give 320, and 38 rows give 304.
		mapPixelWidth = (short) (mapWidth * tileWidth);
		mapPixelHeight = (short) (mapHeight * tileHeight);
		GameUtils.tileSet = levelTileSets[l - 51];
		GameUtils.tileSet = 2;
		// Tiles are reloaded only when the set changes; the old backgrounds are released first so
		// both sets are never held at once.
		if (GameUtils.tileSet != loadedTileSet) {
			if (loadedTileSet != -1) {
				backgrounds[loadedTileSet] = null;
			}
			loadTiles(GameUtils.tileSet, false);
			loadedTileSet = GameUtils.tileSet;
		}
		GameUtils.initBackground();
		cameraY = -76;
		System.gc();
		// Every cell starts open, and only the bottom row is then made solid.
		collision = new boolean[mapHeight][mapWidth];
		for (int i = 0; i < mapHeight; i++) {
			for (int j = 0; j < mapWidth; j++) {
				collision[i][j] = false;
			}
		}
		// solid ground row at the bottom of the map
		for (int i = 0; i < mapWidth; i++) {
			collision[mapHeight - 1][i] = true;
		}
		// Level 54 has room for 8 enemies; every other level has room for 6.
		maxEnemies = l == 54 ? 8 : 6;
		System.gc();
		enemyX = new int[maxEnemies];
		enemyY = new int[maxEnemies];
		enemyType = new int[maxEnemies];
		enemyState = new int[maxEnemies];
		enemyFrame = new int[maxEnemies];
		enemyTimer = new int[maxEnemies];
		enemyDir = new int[maxEnemies];
		enemyFlags = new byte[maxEnemies];
		// Timers start at zero so that spawned enemies begin with no pending countdown.
		for (int i = 0; i < maxEnemies; i++) {
			enemyTimer[i] = 0;
		}
		// Every level spawns type 0 at (9, 200); the second enemy depends on the level.
		spawnEnemy(9, 200, 0);
		if (l == 57) {
			spawnEnemy(280, 258, 178);
		} else {
			spawnEnemy(370, 275, 174);
		}
		short columns;
		short count;
		// 40/4 + 1 = 11 columns plus ((38 - 4)/7 + 2)*2 = 12 gives 23 scenery slots.
		sceneryCount = count = (short) ((columns = (short) (mapWidth / 4 + 1))
				+ (short) (((mapHeight - 4) / 7 + 2) * 2));
		System.gc();
		sceneryX = new short[count];
		sceneryY = new short[count];
		sceneryKind = new short[count];
		GameUtils.initScenery(sceneryX, sceneryY, sceneryKind, count);
		sceneryOffset = 0;
		// Comes after the spawns because the image filter reads enemyType.
		loadEnemyImages();
		initLevelObjects();
		levelMessageId = levelMessageIds[l - 1];
		// A message id of zero or less shows no menu.
		if (levelMessageId > 0) {
			GameUtils.setMenu(BitmapFont.strings[levelMessageId], null);
		}
	}

}
