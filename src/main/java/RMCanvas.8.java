/*
 * Loads one level from a packed resource into static arrays for the map, sprites, level objects,
 * collectibles and boss settings. startLoading skips earlier level records in the stream, reads
 * the grid header and collision bitmap, merges the file's objects with a generated layout in x
 * order, then records collectibles and special markers. Nearly all state is static, so every
 * canvas instance and the static wrappers at the end read and write the same fields. Map
 * dimensions are raised to a 30 by 38 cell minimum around the background and layout builders and
 * restored afterwards, and are raised for good once loading finishes.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class RMCanvas extends Canvas{
    public String message = "";
    private static long framePeriodMs;
    /**
     * Written during loading with values 5 to 9 by the collectible loop, and also by
     * setMaxBonusBean.
     */
    private static int loadProgress = 0;
    private boolean isInited = false;
    public static int[] xScreen;
    public static int[] yScreen;
    public static int[] parallaxDepth;
    public static int[] tags;
    public static int horizon = 0;
    public static int lengthLimit = 0;
    public static int laugh;
    public static int[] groundLeft;
    public static int[] groundRight;
    public static int[] levelMessageIds;
    public static int levelMessageId;
    public static int[] groundTop;
    public static int[] levelThemes;
    public static int[] levelLengths;
    public static String[] labels;
    public static String[] texts;
    public static boolean isGameMode;
    public static Image[] spriteImages;
    private static final Random rand = new Random(System.currentTimeMillis());
    private static int maxLevels;
    public static int curLevel;
    private static Image _backgroundImg;
    private static boolean needsExtraSlots;
    public static int selectedItem;
    private static byte heroState;
    private static boolean bossSpeedXLimit;
    public static byte menuState;
    public static int _cameraX;
    public static int _cameraY;
    private static int stoneCount;
    private static int stoneTop;
    private static int longboxCount;
    private static int longboxTop;
    /**
     * stoneX, stoneY and fruitsTypes are parallel arrays with one entry per type 1 or type 2 level
     * record, in pixels.
     */
    private static int[] stoneX;
    private static int[] stoneY;
    private static byte[] fruitsTypes;
    private static int fruitCount;
    /**
     * The sprite arrays are parallel and indexed by slot; slot 0 is the hero, whose position comes
     * from the type 0 level record.
     */
    public static int[] spriteX;
    public static int[] spriteY;
    public static int[] spriteSpeedY;
    public static int[] spriteTimer;
    private static int bossType;
    private static int bossspeedX;
    private static int bossposY;
    private static int bossFloor;
    private static boolean boss2state;
    private static int bossWeaponType;
    private static int[] bossFrame;
    public static int[] spriteFrame;
    public static int[] spriteSpeedX;
    public static int[] spriteState;
    public static byte[] spriteType;
    public static int spriteLen;
    private static int heroJumpStepIndexOffset;
    private static boolean _complete;
    private static int[] heroJumpSpeedStates;
    private static short heroJumpStepIndex;
    private static byte heroIsOnBeans;
    private static int heroJumpMoveCapacity;
    private static int isHallination;
    /**
     * _enemyStartX, _height and _floorPosition hold the merged object list, ordered by x; their
     * length is isHallination.
     */
    private static short[] _enemyStartX;
    private static short[] _height;
    private static short[] _floorPosition;
	 public static Image[][] _backgroundImg1;
	 /**
	  * A value of -1 means no background slot is loaded yet, so there is nothing to release.
	  */
	 public static int _curBackground;
	 private static boolean hidden;
	 public static boolean[][] mask;
	 public static byte mapColumns;
	 public static short MAP_WIDTH;
	 public static short MAP_HEIGHT;
	 public static byte mapRows;
	 public static byte cellWidth;
	 public static byte cellHeight;
	 private static GameMIDlet sg;
	 public static int heroBonusSpellType;

    /**
     * Parses level byte1 and returns true when the main parse completes, or false as soon as any
     * read or setup step throws. When bonus is true, the sprite count is fixed at 12 and placed
     * sprites from the file are skipped.
     */
    private final boolean startLoading(byte byte1, boolean bonus) {
        isInited = false;
        resetGameState(bonus);
        laugh = 0;

        if (byte1 == 29) {
            heroBonusSpellType = 16;
        }
        // A new stream is opened on every call, so records are always counted from the start of
        // the resource.
        DataInputStream datainputstream = new DataInputStream(sg.getClass().getResourceAsStream("/lev.pck"));

        try {
            // skip the records of the levels stored before this one
            int i = byte1 - 30;
            // Each record is an int length followed by that many bytes. Index 30 skips nothing,
            // and indexes below 30 give a negative count, so the loop does not run.
            for (int j = 0; j < i; j++) {
                int len = datainputstream.readInt();
                for (int l = 0; l < len; l++) {
                    datainputstream.readByte();
                }

            }
            // Reads the length of the wanted record and discards it; any exception in this block
            // is swallowed, so parsing continues from wherever the stream stopped.
            datainputstream.readInt();
        } catch (Exception exception11) {
        }

        try {
            // Header shorts are truncated to bytes, so values must fit a byte; for example 40
            // columns of width 8 give MAP_WIDTH 320.
            cellWidth = (byte) datainputstream.readShort();
            cellHeight = (byte) datainputstream.readShort();
            mapColumns = (byte) datainputstream.readShort();
            mapRows = (byte) datainputstream.readShort();
            MAP_WIDTH = (short) (mapColumns * cellWidth);
            MAP_HEIGHT = (short) (mapRows * cellHeight);

            GameUtils.Background_id = (byte) datainputstream.readShort();
            // The real row count is saved so initBackground sees at least 38 rows, that is 304
            // pixels, and is then restored with 8-pixel rows.
            byte i = mapRows;
            if (mapRows < 38) {
                mapRows = 38;
                MAP_HEIGHT = 304;
            }
            GameUtils.initBackground();
            mapRows = i;
            MAP_HEIGHT = (short) (i * 8);
            int i1 = datainputstream.readShort();
            datainputstream.readShort();
            datainputstream.readShort();
            int j3 = datainputstream.readInt();
            // The bitmap buffer holds j3 bits rounded up to whole bytes, for example j3 = 20 gives
            // 3 bytes, while the loop reads i1 bytes into it.
            byte abyte1[] = new byte[j3 / 8 + (j3 % 8 <= 0 ? 0 : 1)];
            for (int k5 = 0; k5 < i1; k5++) {
                abyte1[k5] = datainputstream.readByte();
            }
            mask = GameUtils.decodeBoolMap(abyte1);
            i1 = datainputstream.readInt();
            // The background is reloaded only when its id changes; the old slot is cleared first
            // so its image can be released.
            if (i1 != _curBackground) {
                if (_curBackground != -1) {
                    _backgroundImg1[_curBackground] = null;
                }
                loadScreen(i1, false);
                _curBackground = i1;
            }
            System.gc();
            // Each object is an x, y, type triple of shorts.
            short ai[] = new short[i1 = datainputstream.readInt()];
            short ai1[] = new short[i1];
            short ai2[] = new short[i1];
            isHallination = 0;
            spriteLen = 1;
            needsExtraSlots = false;
            for (int l17 = 0; l17 < i1; l17++) {
                ai[l17] = datainputstream.readShort();
                ai1[l17] = datainputstream.readShort();
                ai2[l17] = datainputstream.readShort();
                // maps smaller than the screen are centred on it
                if (mapRows < 38) {
                    // Rows shift y by a full 8 pixels per missing row but columns shift x by only
                    // 4 per missing column; for example 30 rows add 64 to y, and 26 columns add 16
                    // to x.
                    ai1[l17] += (38 - mapRows) * 8;
                }
                if (mapColumns < 30) {
                    ai[l17] += (30 - mapColumns) * 4;
                }
                if (ai2[l17] == 174) {
                    needsExtraSlots = true;
                }
                // Types below 128 go to the merged object list, types 128 to 195 become sprites,
                // and higher types are counted in neither.
                if (ai2[l17] < 128) {
                    isHallination++;
                } else if (ai2[l17] < 196) {
                    spriteLen++;
                }
            }

            if (bonus) {
                spriteLen = 12;
            }
            // The sprite count grows by half plus 5, for example 7 becomes 7 + 3 + 5 = 15, and a
            // bonus level's 12 becomes 23.
            spriteLen += (spriteLen >> 1) + 5;
            if (needsExtraSlots) {
                spriteLen += 5;
            }
            boolean flag1 = false;
            // The sprite arrays are allocated only once; if they already exist, flag1 marks a
            // reload, and placing file sprites and allocating slot 0 are both skipped.
            if (spriteX != null) {
                flag1 = true;
            } else {
                System.gc();
                spriteX = new int[spriteLen];
                spriteY = new int[spriteLen];
                spriteSpeedX = new int[spriteLen];
                spriteSpeedY = new int[spriteLen];
                spriteFrame = new int[spriteLen];
                spriteState = new int[spriteLen];
                spriteTimer = new int[spriteLen];
                spriteType = new byte[spriteLen];
                for (int i18 = 0; i18 < spriteLen; i18++) {
                    spriteState[i18] = 0;
                }

            }
            if (needsExtraSlots) {
                // The five extra slots stay allocated beyond spriteLen, outside the range counted
                // by spriteLen.
                spriteLen -= 5;
            }
            if (!flag1) {
                // Slot 0 is placed at x 16, with its image height subtracted so that its bottom
                // edge sits at 197.
                allocSprite(16, 197 - spriteImages[0].getHeight(), 0);
            }
            int j17 = mapColumns;
            int i2 = mapRows;
            if (mapColumns < 30) {
                mapColumns = 30;
                MAP_WIDTH = (short) (mapColumns * 8);
            }
            if (mapRows < 38) {
                mapRows = 38;
                MAP_HEIGHT = (short) (mapRows * 8);
            }
            // The layout size comes from the raised dimensions; for 30 columns and 38 rows it is
            // 30/4 + 1 = 8 plus (34/7 + 2) * 2 = 12, giving 20 entries.
            short l18 = (short) (mapColumns / 4 + 1 + ((mapRows - 4) / 7 + 2) * 2);
            isHallination += l18;
            System.gc();
            short ai3[] = new short[l18];
            short ai4[] = new short[l18];
            short ai5[] = new short[l18];
            GameUtils.buildLevelLayout(ai3, ai4, ai5, l18);
            // The raised dimensions were needed only by buildLevelLayout, so the file's own values
            // are restored here.
            mapColumns = (byte) j17;
            MAP_WIDTH = (short) (mapColumns * 8);
            mapRows = (byte) i2;
            MAP_HEIGHT = (short) (mapRows * 8);
            j17 = 0;
            System.gc();
            _enemyStartX = new short[isHallination];
            _height = new short[isHallination];
            _floorPosition = new short[isHallination];
            j3 = 0;
            // Only the first load in game mode fires; otherwise the maximum level becomes byte1 +
            // 1, and every tenth index also records curLevel in maxLevels.
            if (isGameMode && !flag1) {
                fireVolley(false, true);
            } else {
                updateMaxLevel(byte1 + 1);
                if (byte1 % 10 == 0) {
                    maxLevels = curLevel;
                }
            }
            // merge the level objects with the generated layout, ordered by x
            for (int i3 = 0; i3 < i1; i3++) {
                if (ai2[i3] < 128) {
                    // The merge relies on both the file objects and the generated entries being
                    // ascending in x; isHallination already counts both, so j3 stays within the
                    // arrays.
                    while (j17 < l18 && ai3[j17] < ai[i3]) {
                        _enemyStartX[j3] = ai3[j17];
                        _height[j3] = ai4[j17];
                        _floorPosition[j3++] = ai5[j17++];
                    }
                    _enemyStartX[j3] = ai[i3];
                    _height[j3] = ai1[i3];
                    _floorPosition[j3++] = ai2[i3];
                } else if (ai2[i3] < 196 && !bonus && !flag1) {
                    allocSprite(ai[i3], ai1[i3], ai2[i3]);
                }
            }

            // Generated entries lying beyond the last file object are appended in order.
            for (; j17 < l18; j17++) {
                _enemyStartX[j3] = ai3[j17];
                _height[j3] = ai4[j17];
                _floorPosition[j3++] = ai5[j17];
            }

            System.gc();
            // The second record list uses cell coordinates, so the offsets below shift by whole
            // cells instead of pixels.
            int j18 = datainputstream.readInt();
            ai = new short[j18];
            ai1 = new short[j18];
            ai2 = new short[j18];
            fruitCount = 0;
            for (int k18 = 0; k18 < j18; k18++) {
                ai[k18] = datainputstream.readShort();
                ai1[k18] = datainputstream.readShort();
                ai2[k18] = datainputstream.readShort();
                if (mapRows < 38) {
                    ai1[k18] += 38 - mapRows;
                }
                if (mapColumns < 30) {
                    ai[k18] += 30 - mapColumns;
                }
                // Progress stays between 5 and 9 because k18 < j18, for example 5 + 20/10 = 7 for
                // k18 = 4 of 10, so the repaint fires only while progress is still 5.
                loadProgress = 5 + (5 * k18) / j18;
                if (loadProgress % 5 == 0) {
                    sg.canvas.repaint();
                    sg.canvas.serviceRepaints();
                }
                if (ai2[k18] == 0) {
                    // The hero starts centred horizontally in its cell, and the camera is offset 8
                    // pixels left and one cell below the hero.
                    spriteX[0] = ai[k18] * cellWidth + (cellWidth >> 1);
                    spriteY[0] = ai1[k18] * cellHeight;
                    _cameraX = spriteX[0] - 8;
                    _cameraY = spriteY[0] + cellHeight;
                } else if (ai2[k18] == 1 || ai2[k18] == 2) {
                    fruitCount++;
                } else if (ai2[k18] == 3) {
                    // A type 3 record spans from two cells left to two cells right of its column;
                    // bossFloor is at least 304, and six random values below MAP_HEIGHT fill
                    // bossFrame.
                    bossType     = (ai[k18] - 2) * cellWidth;
                    bossspeedX     = (ai[k18] + 2) * cellWidth;
                    bossposY     = 40;
                    bossFloor     = (int) MAP_HEIGHT;
                    if (bossFloor < 304) {
                        bossFloor = 304;
                    }
                    boss2state = true;
                    bossFrame     = new int[6];
                    for (int x = 0; x < 6; x++) {
                        bossFrame[x] = nextRandom(MAP_HEIGHT);
                    }

                } else if (ai2[k18] == 4) {
                    // The first type 4 record seen while stoneCount holds -1 sets stoneCount and
                    // stoneTop; every later one overwrites longboxCount and longboxTop, one cell
                    // down and right.
                    if (stoneCount == -1) {
                        stoneCount = ai[k18] * cellWidth;
                        stoneTop = ai1[k18] * cellHeight;
                        continue;
                    }
                    longboxCount = (ai[k18] + 1) * cellWidth;
                    longboxTop = (ai1[k18] + 1) * cellHeight;
                } else if (ai2[k18] == 5) {
                    bossSpeedXLimit = true;
                } else if (ai2[k18] == 6) {
                    // Type 6 and type 7 records set the same fields, with bossspeedX at least 240
                    // and six random values below MAP_WIDTH; they differ only in the sign of
                    // bossWeaponType.
                    boss2state     = false;
                    bossType     = 1;
                    bossspeedX     = (int) MAP_WIDTH;
                    if (bossspeedX < 240) {
                        bossspeedX = 240;
                    }
                    bossposY     = (ai1[k18] - 2) * cellHeight;
                    bossFloor     = (ai1[k18] + 2) * cellHeight;
                    bossWeaponType = 6;
                    bossFrame     = new int[bossWeaponType];
                    for (int x = 0; x < bossWeaponType; x++) {
                        bossFrame[x] = nextRandom(MAP_WIDTH);
                    }
                } else if (ai2[k18] == 7) {
                    boss2state     = false;
                    bossType     = 1;
                    bossspeedX     = (int) MAP_WIDTH;
                    if (bossspeedX < 240) {
                        bossspeedX = 240;
                    }
                    bossposY     = (ai1[k18] - 2) * cellHeight;
                    bossFloor     = (ai1[k18] + 2) * cellHeight;
                    bossWeaponType = -6;
                    bossFrame     = new int[bossWeaponType * -1];
                    for (int x = 0; x < bossFrame.length; x++) {
                        bossFrame[x] = nextRandom(MAP_WIDTH);
                    }
                }
            }

            System.gc();
            // Entries are filled from the end by counting fruitCount down, so they end up in
            // reverse record order; fruitCount is restored from the array length afterwards.
            stoneX = new int[fruitCount];
            stoneY = new int[fruitCount];
            fruitsTypes = new byte[fruitCount];
            for (int k15 = 0; k15 < j18; k15++) {
                if (ai2[k15] == 1 || ai2[k15] == 2) {
                    fruitCount--;
                    // Cells are turned into pixels by a shift of 3, that is times 8, then half a
                    // cell is added to centre the item; type 1 stores 0 and type 2 stores 1.
                    stoneX[fruitCount] = (ai[k15] << 3) + (cellWidth >> 1);
                    stoneY[fruitCount] = (ai1[k15] << 3) + (cellHeight >> 1);
                    if (ai2[k15] == 1) {
                        fruitsTypes[fruitCount] = 0;
                    } else {
                        fruitsTypes[fruitCount] = 1;
                    }
                }
            }

            fruitCount = stoneX.length;
            // From here on the raised dimensions stay in force for the level.
            if (mapRows < 38) {
                mapRows += 38 - mapRows;
                MAP_HEIGHT = (short) (mapRows * 8);
            }
            if (mapColumns < 30) {
                mapColumns += 30 - mapColumns;
                MAP_WIDTH = (short) (mapColumns * 8);
            }
            // When the sprite arrays are being reused in game mode, previewPattern runs instead of
            // loadEnemySprites, and updateSprites also runs only on a first load.
            if (isGameMode && flag1) {
                previewPattern();
            } else {
                loadEnemySprites();
            }
            if (!flag1) {
                updateSprites();
            }
            levelMessageId = levelMessageIds[byte1];
            // Game mode always shows string 58; otherwise the menu is set only when the level's
            // message id is positive.
            if (isGameMode) {
                GameUtils.setMenu(BitmapFont.strings[58], null);
            } else if (levelMessageId > 0) {
                GameUtils.setMenu(BitmapFont.strings[levelMessageId], null);
            }
            datainputstream.close();
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    /**
     * heroIsOnBeans is 1 while rising and 2 once finished; each call lifts the hero by the current
     * step's speed, so steps 0 to 5 give six lifts, the last of which finishes the rise.
     */
    private static void proceedEndOfBean() {
        if (heroIsOnBeans == (byte) 2) {
            return;
        }
        heroIsOnBeans = (byte) 1;
        spriteY[0] -= heroJumpSpeedStates[heroJumpStepIndex];
        if (heroJumpStepIndex < 5) {
            heroJumpStepIndex++;
            return;
        }
        if (heroIsOnBeans == (byte) 1 && proceedIntersection(0)) {
            // Snaps the hero to a cell boundary when it overlaps terrain, for example y 53 with
            // cellHeight 8 becomes 48.
            spriteY[0] -= spriteY[0] % cellHeight;
        }
        // Resetting the step index and offset lets the next rise start again from the first speed.
        heroJumpStepIndex = (short) 0;
        heroIsOnBeans = (byte) 2;
        heroJumpMoveCapacity = 2;
        heroJumpStepIndexOffset = 0;
    }

    public static GameMIDlet getMidlet() {
        return sg;
    }

    /**
     * Only the labels are reinitialised here.
     */
    public static void resetGame() {
    	initLabels();
    }
    /**
     * loadScreen is static and receives num and flag directly.
     */
    public static void loadScreenFor(RMCanvas _gc,int num, boolean flag){
    	loadScreen( num, flag);
    }
  
    public static Image setBackground(Image _img){
    	return _backgroundImg = _img;
    }

    public static int setSoundCount(int _sound){
    	return heroJumpStepIndexOffset = _sound;
    }
 
    public static boolean setComplete(boolean _complete2){
    	return _complete=_complete2;
    }

    public static boolean isHide(){
    	return hidden;
    }
    /**
     * Writes loadProgress and returns the same value.
     */
    public static int setMaxBonusBean(int _percent){
    	return loadProgress = _percent;
    }
    public static byte setState(byte _state){
    	return heroState=_state;
    }
     
    
   
    public static void loadLevelFor(RMCanvas _gc,byte _index){
    	_gc.startLevel( _index);
    	
    }
 
    /**
     * _gm is passed as startLoading's bonus flag; a false result means the level data could not be
     * parsed.
     */
    public static boolean tryLoadLevel(RMCanvas _gc,byte _index, boolean _gm){
    	return _gc.startLoading( _index,  _gm);
    	
    }

    /**
     * Writes framePeriodMs and returns the value written.
     */
    public static long setHeroAssistedProgressStack(long _num){
    	return 	framePeriodMs = _num;
    }
 
    public static byte getState(){
    	return heroState;
    }

    /**
     * The result comes entirely from countCycle for the same index.
     */
    public static int getBonusBeanOffset(int _index){
    	return countCycle(_index);
    }
    /**
     * Runs one updateFrame on the given canvas.
     */
    public static void flushState(RMCanvas _gc){
    	_gc.updateFrame();
    }
}
