/*
 * Holds the game's shared state on a full-screen MIDP canvas, together with fixed lookup tables,
 * two six-slot ranked tables of values and names, a random helper and key handling. The
 * constructor stores the MIDlet and loads a background image. initTables must run before anything
 * reads the tables, because they stay null until it assigns them. startGameThread starts
 * RMCanvas$2 with this canvas. Key events record the last key code in apValue and keyHeld, and
 * keyPressed also builds a digit sequence in message that sets pauseRequested when it matches.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Almost all state is static, so every instance shares it; only message, busy, gameThread and
 * levelIdTable belong to one instance.
 */
public final class RMCanvas extends Canvas {
    public static boolean hardModeOn = false;
    public static boolean pauseRequested = false;
    /**
     * Built up one digit at a time by keyPressed and compared against a fixed sequence there.
     */
    public String message = "";
    public static boolean exitRequested = false;
    public static boolean running = false;
    public static int level;
    private static long frameTicks;
    public static int frameCount;
    private static int loadPercent = 0;
    private boolean busy = false;
    public static int[] nextIndex;
    public static int[] downLinks;
    public static int[] itemCounts;
    public static int[] altLinks;
    public static int[] pieceType;
    public static int[] flags;
    public static int[] pieceOffset;
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int cursorPos = 0;
    private static int menuOffsetY = 0;
    private static int blinkTimer = 0;
    private static int flashCountdown = 0;
    public static int lives = 0;
    public static int scrollOffset;
    public static int cameraOffsetY2;
    public static int[] animOffsetX;
    public static int[] animOffsetY;
    public static int[] animFrameOrder;
    public static int[] frameIndexA;
    public static int currentLevel;
    public static int[] fallDelays;
    public static int[] anchorX;
    public static int[] anchorY;
    public static int[] altPrizeIds;
    public static String[] labels;
    public static String[] altPrizeNames;
    public static int pageIndex;
    public static int fadeStep;
    public static int selection;
    public static boolean bonusMode;
    public static Image[] sprites;
    /**
     * Seeded from the clock, so the sequence differs between runs.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    public static int blockCount3;
    public static int blockSize;
    private static int blockCount2;
    public static int frameStep;
    public static int levelIndex;
    public static boolean isGameOver;
    private static boolean isLevelComplete;
    public static int busyTimer;
    public static int levelIndex2;
    private static Image backgroundImage;
    private static int airTime;
    private static int animTimer;
    private static boolean speedBoost;
    public static int posX;
    public static int posY;
    public static int[] digitWidths;
    public static int[] digitOffsets;
    public static int[] stepSizes;
    private static int facing;
    public static boolean airborne;
    private static boolean falling;
    private static byte anchorMode;
    private static int[] bubbleHeights;
    private static boolean dirty;
    private static int invincibleTimer;
    private static int frozenTimer;
    private static int MODE_WALK = 1;
    private static int modeRun = 2;
    private static byte animFrame;
    private static int hitX;
    private static int hitMinY;
    private static int hitMaxY;
    private static boolean isBoosting;
    private static int speedBoost2;
    private static byte aiMode;
    public static byte lastDirection;
    public static byte moveDirection;
    public static int cameraX2;
    public static int cameraY2;
    public static int cooldown;
    public static int collisionState;
    private static int hitTimer;
    private static int hitCount;
    private static int flashTimer;
    private static int flashCount;
    private static boolean highlighted;
    private static int[] blockX;
    private static int[] blockY;
    private static byte[] blockTypes;
    private static int blockCount;
    private static int bulletCount;
    public static int[] posXArr;
    public static int[] posYArr;
    public static int[] actorSpeeds;
    public static int[] health;
    private static boolean bumped;
    private static int combo;
    private static int comboTimer;
    private static int ladderRight;
    private static int ladderTop;
    private static int coins;
    private static boolean bossActive;
    private static int bossHealth;
    private static int[] bossPath;
    public static int ejectX;
    public static int ejectY;
    private static int[][] curveTables;
    private static int[][] rotationOffsets;
    public static byte attackCooldown;
    private static int footRightX;
    private static int footRightY;
    private static int hitFrame;
    private static int footLeftX;
    private static int footLeftY;
    private static int hitFrame2;
    private static int airTime2;
    private static int[] bufferX;
    private static int[] bonusTable;
    private static byte difficultyLevel;
    public static int[] actorXs;
    public static int[] actorTypes;
    public static int[] actorHealth;
    public static byte[] actorAnimFrames;
    public static byte actorCount;
    public static int bonus;
    private static int apValue;
    private static boolean keyHeld;
    public static int cameraOffsetX;
    private static int cameraOffsetY;
    private static int[] damageTable;
    private static byte[] frameMapLeft;
    private static byte[] flameFrames;
    private static byte[] frameMapFallLeft;
    private static byte[] flameFramesB;
    private static byte[] flameOffsetX;
    private static byte[] cosTable;
    private static byte[] arcTable;
    private static byte[] circleTable;
    private static byte[] sparkFrames;
    private static int fallOffset;
    private static byte[] bounceTable;
    private static byte[] swingTable;
    private static byte[] easeTable;
    private static short jumpStep;
    private static byte attackPhase;
    private static int knockbackX;
    private static int cameraMinX;
    private static int cameraMaxX;
    private static int fadeSpeed;
    public static int frameCounter;
    private static short[] obstacleX;
    private static short[] obstacleY;
    private static short[] obstacleType;
    public static Image[][] levelImages;
    public static Image[][][] animImages;
    public static Image[][] animFrames;
    private static byte[][] animFrameCounts;
    public static int currentTheme;
    private static boolean running2;
    public static boolean[][] collision;
    public static byte gameMode;
    public static short mapPixelWidth;
    public static short mapPixelHeight;
    public static byte mapHeight;
    public static byte tileWidth;
    public static byte tileHeight;
    public static int screenHeight = 320;
    public RMCanvas$2 gameThread;
    private static GameMIDlet midlet;
    public static int stateTimer;
    public static int[][] paletteTable;
    public static int[] enabledTable;
    /**
     * Per-instance table, filled by initTables rather than at declaration.
     */
    private byte[] levelIdTable;

    // Counts the entries of the cycle through nextIndex that starts at start.
    private static int countCycle(int start) {
        int count = 1;
        int[] next = nextIndex;
        int index = start;
        int nextValue;
        // Follows nextIndex until it comes back to start, so start must lie on a cycle. For
        // example, nextIndex[21] is 20 and nextIndex[20] is 20, so start 21 never returns. With
        // the table from initTables, start 0 visits 1, 2, 3, 4 and 5 before reaching 0 again, so
        // the method returns 6.
        for (; (nextValue = next[index]) != start; next = nextIndex, index = nextValue) {
            count++;
        }
        return count;
    }

    /**
     * Resets the text-entry state held in GameUtils and assigns every lookup table. The order
     * matters in one place: countCycle reads nextIndex, so nextIndex must be assigned before
     * cursorPos is computed.
     */
    public final void initTables() {
        GameUtils.cursorBlink = 0;
        GameUtils.typedText = "";
        GameUtils.cursorChar = "_";
        GameUtils.lastKey = 0;
        GameUtils.repeatCount = 0;
        // 50 to 57 are the MIDP key codes for keypad keys 2 to 9. They pair by index with
        // keyLetters, the usual phone keypad letter groups, so key code 50 maps to "ABC".
        GameUtils.keyCodes = new int[]{50, 51, 52, 53, 54, 55, 56, 57};
        GameUtils.keyLetters = new String[]{"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
        GameUtils.menuLabels = null;
        GameUtils.letterSet = "012345";

        levelIdTable = new byte[]{0, 0, 1, 2, 3, 4, 4};
        enabledTable = new int[]{1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 1};
        paletteTable = new int[][]{{134, 130, 154}, {154, 130, 156}, {130, 134, 152}, {152, 154, 156}, {130, 134, 152}};
        posXArr = null;
        // nextIndex splits entries 0 to 19 into cycles: 0 to 5, 6 to 8, 9 to 11, 12 to 14 and 15
        // to 19. For those entries downLinks walks each cycle backwards, so nextIndex[0] is 1 and
        // downLinks[1] is 0. Entries 25 and 26 point at each other in both tables.
        nextIndex = new int[]{1, 2, 3, 4, 5, 0, 7, 8, 6, 10, 11, 9, 13, 14, 12, 16, 17, 18, 19, 15, 20, 20, 20, 20, 20, 26, 25};
        downLinks = new int[]{5, 0, 1, 2, 3, 4, 8, 6, 7, 11, 9, 10, 14, 12, 13, 19, 15, 16, 17, 18, 24, 20, 21, 22, 23, 26, 25};
        // Like altLinks, pieceType, flags and pieceOffset, this table has 27 entries indexed in
        // parallel with nextIndex.
        itemCounts = new int[]{-1, 6, 9, 12, -1, -1, -1, 20, 25, -1, -1, -1, -1, -1, -1, -1, 9, 12, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        altLinks = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16, 16, 17, 17, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        pieceType = new int[]{0, 1, 2, 3, 4, 5, 1, 1, 1, 2, 2, 2, 3, 3, 3, 0, 0, 0, 0, 0, 7, 7, 7, 7, 7, 8, 8};
        flags = new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        pieceOffset = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 6, 6, 6};
        animOffsetX = new int[]{-7, -14, -15};
        animOffsetY = new int[]{-15, -10, -7};
        animFrameOrder = new int[]{2, 1, 2, 3, 2, 3, 2, 1};
        // Evaluates to 6, the length of the cycle containing entry 0.
        cursorPos = countCycle(0);
        frameIndexA = new int[]{59, 60, 61, 62, 63, 66, -1, -1, -1, 67, 68, -1, -1, -1, -1, -1, -1, -1, -1, 69, -1, -1, -1, -1, 70, -1, -1, -1, -1, 71, 59, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 74, 57, -1, -1, -1, -1, -1, -1};
        // Entry 42 is replaced after the literal is built. frameIndexA, fallDelays and anchorX
        // each have 57 entries indexed in parallel.
        frameIndexA[42] = 73;
        fallDelays = new int[]{15, 25, 35, 45, 50, 50, 50, 50, 50, 50, 15, 25, 35, 45, 50, 50, 50, 50, 50, 50, 15, 25, 35, 45, 50, 50, 50, 50, 50, 50, 15, 25, 35, 45, 50, 50, 50, 50, 50, 50, 15, 25, 35, 45, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
        anchorX = new int[]{90, 90, 90, 90, 80, 70, 60, 60, 60, 60, 90, 90, 90, 90, 80, 70, 60, 60, 60, 60, 90, 90, 90, 90, 80, 70, 60, 60, 60, 60, 90, 90, 90, 90, 80, 70, 60, 60, 60, 60, 90, 90, 90, 90, 80, 70, 60, 60, 60, 60, 200, 200, 200, 200, 200, 200, 200};
        // The four six-slot ranking arrays start as zeros and nulls. Because entries only rank
        // when strictly greater, a value must be above 0 to enter an empty table.
        anchorY = new int[6];
        altPrizeIds = new int[6];
        labels = new String[6];
        altPrizeNames = new String[6];
        digitWidths = new int[]{3, 2, 1, 2};
        digitOffsets = new int[]{-4, -1, -6, -1};
        stepSizes = new int[]{4, 4, 4, 3, 2, 2, 2, 3};
        int[] tmpA = {-7, -4, -6};
        int[] tmpB = {16, 13, 13, 16};
        int[] tmpC = {0, 2, 3, -2};

        // Motion curve tables
        curveTables = new int[][]{
            {0, 0, 0, 1, 1, 2, 2, 3, 3, 3, 4, 4, 5, 5, 6, 6, 6, 7, 7, 8},
            {-4, -4, -5, -5, -5, -5, -6, -6, -6, -6, -7, -7, -7, -8, -8, -8, -8, -9, -9, -9},
            {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 3},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0},
            {2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 6, 6},
            {0, -1, -1, -1, -1, -2, -2, -2, -2, -3, -3, -3, -3, -4, -4, -4, -4, -5, -5, -5},
            {2, 2, 3, 4, 5, 6, 7, 8, 9, 9, 10, 11, 12, 13, 14, 15, 16, 16, 17, 18},
            {1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5},
            {-3, -2, -1, -1, 0, 0, 1, 2, 2, 3, 4, 5, 5, 6, 7, 8, 9, 9, 10, 11},
            {4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0}
        };

        rotationOffsets = new int[][]{
            {-2, -2, -3, -3, -4, -4, -5, -5, -6, -6, -7, -8, -8, -9, -9, -10, -10, -11, -11, -12},
            {0, 0, -2, -4, -6, -7, -9, -11, -13, -15, -16, -18, -20, -22, -24, -25, -27, -29, -31, -32},
            {1, 0, -2, -4, -6, -8, -10, -12, -14, -16, -17, -19, -21, -23, -25, -27, -29, -31, -33, -34},
            {-3, -3, -3, -4, -4, -4, -5, -5, -5, -6, -6, -6, -7, -7, -7, -8, -8, -8, -9, -9},
            {1, 0, -2, -5, -7, -9, -12, -14, -16, -18, -21, -23, -25, -27, -30, -32, -34, -37, -39, -41},
            {-4, -7, -9, -12, -15, -17, -20, -23, -25, -28, -31, -33, -36, -39, -42, -44, -47, -50, -52, -55},
            {-3, -4, -6, -8, -10, -12, -14, -15, -17, -19, -21, -23, -25, -26, -28, -30, -32, -34, -35, -37},
            {-4, -5, -6, -7, -9, -10, -11, -13, -14, -15, -16, -18, -19, -20, -21, -23, -24, -25, -26, -28},
            {-1, -3, -6, -9, -12, -15, -18, -21, -23, -26, -29, -32, -35, -38, -40, -43, -46, -49, -52, -55},
            {-1, -2, -4, -5, -7, -8, -10, -11, -13, -15, -16, -18, -19, -21, -22, -24, -25, -27, -28, -30}
        };

        damageTable = new int[]{16, 12, 7, 7, 7, 2};

        frameMapLeft = new byte[]{2, 1, 2, 0, 3, 4, 4, 5, 17, 19};
        flameFrames = new byte[]{8, 7, 8, 6, 9, 10, 10, 11, 18, 20};
        frameMapFallLeft = new byte[]{25, 24, 24, 25, 9, 10, 10, 11, 18, 20};
        flameFramesB = new byte[]{27, 26, 26, 27, 9, 10, 10, 11, 18, 20};
        flameOffsetX = new byte[]{-20, -18, -15, -12, -8, -4, 1, 6, 9, 13, 16, 18, 20, 21, 20, 19, 17, 14, 11, 7, 4, 0, -4, -8, -11, -14, -16, -19};

        cosTable = new byte[]{1, 3, 4, 5, 5, 6, 6, 6, 5, 5, 4, 3, 2, 1, -1, -2, -3, -4, -4, -5, -5, -5, -5, -4, -4, -3, -3, -1};
        arcTable = new byte[]{-2, -5, -8, -11, -13, -15, -15, -16, -15, -15, -13, -11, -8, -5, -2, 3, 8, 11, 14, 17, 19, 21, 21, 22, 21, 21, 19, 17, 14, 11, 8, 3};
        circleTable = new byte[]{-15, -14, -12, -10, -7, -4, -1, 3, 7, 10, 13, 16, 18, 20, 21, 22, 21, 20, 18, 16, 13, 10, 7, 3, -1, -4, -7, -10, -12, -14, -15, -16};
        sparkFrames = new byte[]{0, 2, 1, 0, 0, 2, 1, 0, 1};
        bounceTable = new byte[]{-1, -8, -13, -17, -18, -17, -13, -8, 0, 7, 12, 16, 17, 16, 12, 7};
        swingTable = new byte[]{2, -5, -10, -17, -18, -17, -16, -11, -3, 4, 12, 16, 17, 19, 15, 10};
        easeTable = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0};

        // Only the outer arrays of five are created here; the inner arrays stay null until
        // assigned elsewhere.
        levelImages = new Image[5][];
        animImages = new Image[5][][];
        animFrameCounts = new byte[5][];

    }

    /**
     * Returns true when value is strictly greater than any of the six stored values, read from
     * altPrizeIds when alt is set and from anchorY otherwise. insertRankEntry keeps each table in
     * descending order, so this amounts to beating the last slot. Equal values do not qualify.
     */
    private static boolean isAboveRank(int value, boolean alt) {
        for (int i = 0; i < 6; i++) {
            if (alt && value > altPrizeIds[i]) {
                return true;
            }

            if (!alt && value > anchorY[i]) {
                return true;
            }
        }
        return false;
    }

    private static void insertRankEntry(int value, boolean alt, String name) {
        int index;
        // Stops at the first slot whose stored value is smaller than value. Existing equal values
        // keep their place and the new entry goes after them. Both tables are bounded by
        // anchorY.length, which relies on all four arrays having six slots.
        for (index = 0; index < anchorY.length && (!alt || value <= altPrizeIds[index]) && (alt || value <= anchorY[index]); index++) {
            ;
        }
        // Moves every entry from index onward down one slot, overwriting the last one, and moves
        // the matching name with it. Example: anchorY {50,40,30,0,0,0} with value 35 stops at
        // index 2 and becomes {50,40,35,30,0,0}.
        for (int i = anchorY.length - 1; i > index; i--) {
            String[] target;
            int slot;
            String[] source;
            if (alt) {
                altPrizeIds[i] = altPrizeIds[i - 1];
                target = altPrizeNames;
                slot = i;
                source = altPrizeNames;
            } else {
                anchorY[i] = anchorY[i - 1];
                target = labels;
                slot = i;
                source = labels;
            }
            target[slot] = source[i - 1];
        }
        String[] names;
        // Writes value and name into the freed slot. If no slot was smaller, index is 6 and this
        // write falls outside the arrays, so callers must first get true from isAboveRank.
        if (alt) {
            altPrizeIds[index] = value;
            names = altPrizeNames;
        } else {
            anchorY[index] = value;
            names = labels;
        }
        names[index] = name;
    }

    public RMCanvas(GameMIDlet midlet) {
        // Puts the canvas into MIDP full-screen mode so it can use the whole display.
        setFullScreenMode(true);
        // -1 is set before any theme is loaded, so any later theme value compares as different
        // from the current one.
        currentTheme = -1;
        RMCanvas.midlet = midlet;
        anchorMode = 3;
        try {
            // If loading the resource fails, the exception is swallowed and backgroundImage stays
            // null.
            backgroundImage = Image.createImage("/l");
        } catch (Exception ex) {
        }
    }

    public static int nextRandom(int bound) {
        // Folds a negative draw into its magnitude before taking the remainder, so the result lies
        // in 0 to bound-1. For example, -17 with bound 5 becomes 17, giving 2. A bound of 0 makes
        // % throw ArithmeticException.
        int nextInt = random.nextInt();
        if (nextInt < 0) {
            nextInt = ~nextInt + 1;
        }
        return nextInt % bound;
    }

    public final void startGameThread() {
        // The second argument is passed as null.
        gameThread = new RMCanvas$2(this, null);
        // The flag is set before start() so it is already true when the new thread begins.
        running2 = true;
        gameThread.start();
    }

    public final void keyPressed(int keyCode) {
        // keyHeld and apValue record the latest key code. keyRepeated reads keyHeld to decide
        // whether a repeat event replaces apValue.
        keyHeld = true;
        apValue = keyCode;
        // Every press clears a pending pause, so a pause lasts only until the next key.
        if (pauseRequested) {
            pauseRequested = false;
        }
        // Keys 1, 3, 4, 6 and 7 build up the key sequence; any other key clears it.
        RMCanvas canvas;
        String text;
        // 49, 51, 52, 54 and 55 are the MIDP codes for keypad keys 1, 3, 4, 6 and 7.
        if (keyCode == 49) {
            StringBuffer buffer = new StringBuffer();
            canvas = this;
            text = buffer.append(message).append("1").toString();
        } else if (keyCode == 51) {
            StringBuffer buffer = new StringBuffer();
            canvas = this;
            text = buffer.append(message).append("3").toString();
        } else if (keyCode == 52) {
            StringBuffer buffer = new StringBuffer();
            canvas = this;
            text = buffer.append(message).append("4").toString();
        } else if (keyCode == 54) {
            StringBuffer buffer = new StringBuffer();
            canvas = this;
            text = buffer.append(message).append("6").toString();
        } else if (keyCode == 55) {
            StringBuffer buffer = new StringBuffer();
            canvas = this;
            text = buffer.append(message).append("7").toString();
        } else {
            canvas = this;
            text = "";
        }
        canvas.message = text;
        if (message.equals("1334467")) {
            pauseRequested = !pauseRequested;
            message = "";
            if (!bonusMode) {
                exitRequested = true;
            }
        }
    }

    public final void keyRepeated(int keyCode) {
        // A repeat event records its key only when no press is marked as held, which happens after
        // keyReleased clears keyHeld. An ongoing press keeps the key code stored by keyPressed.
        if (!keyHeld) {
            keyHeld = true;
            apValue = keyCode;
        }
    }

    public final void keyReleased(int keyCode) {
        // Clears the held flag so the next press or repeat event can record its key code.
        keyHeld = false;
    }
}
