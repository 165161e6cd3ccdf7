/*
 * Holds the game's shared state on a full-screen MIDP canvas, together with fixed lookup tables,
 * two six-slot ranked tables of values and names, a random helper and key handling. The
 * constructor stores the MIDlet and loads the splash image. initCanvas must run before anything
 * reads the tables, because they stay null until it assigns them. startLoop starts
 * RMCanvasClosure2 with this canvas. Key events record the last key code in pressedKey and keyHeld, and
 * keyPressed also builds a digit sequence in keySequence that sets pauseRequested when it matches.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
/**
 * Almost all state is static, so every instance shares it; only keySequence, hintShown, gameThread and
 * levelBackgroundTypes belong to one instance.
 */
public final class RMCanvas extends Canvas {
    public static boolean bonusUnlocked = false;
    public static boolean pauseRequested = false;
    /**
     * Built up one digit at a time by keyPressed and compared against a fixed sequence there.
     */
    public String keySequence = "";
    /**
     * Raised by tick whenever stageClearTicks is above 65 and is not 40.
     *
     * Set when key -7 is pressed during a scripted phase sequence on a stageNumber above 0x32 other than
     * 57.
     */
    public static boolean nextStageRequested = false;
    /**
     * While true, the next nonzero key only clears this flag and is discarded. In menu modes 4, 7
     * and 9 it also restarts music track 7.
     */
    public static boolean pausedUntilKey = false;
    /**
     * Set to 12 when lifeScore passes 5000 and an extra life is granted; counts down by one per
     * tick to 0.
     */
    public static int lifeGainTimer;
    private static long frameTime;
    /**
     * Running total of collected item values. Each time it exceeds 5000, 5000 is removed and a
     * life is added. For example, 4900 plus a 250 item gives 5150, which leaves 150 and adds one
     * life.
     */
    public static int lifeScore;
    /**
     * Percentage shown while enemy images decode, running from 10 up to just under 100.
     *
     * Written during loading with values 5 to 9 by the collectible loop, and also by
     * setLoadProgress.
     */
    private static int loadProgress = 0;
    /**
     * Instance flag that allows each one-time message for stageNumber 31 to 36 to be opened only
     * once, because no shown code clears it.
     */
    private boolean hintShown = false;
    /**
     * Links each menu entry to the next one; paint follows these links from menuStart for menuSize
     * entries.
     *
     * Menu link table: from entry selectedEntry, the entry reached by moving down. Moves repeat until
     * they land on an entry whose flags value is 1.
     */
    public static int[] nextIndex;
    /**
     * Menu link table for moving up, followed the same way as nextIndex.
     */
    public static int[] prevIndex;
    /**
     * Submenu target of each menu entry, or -1 when the entry is a leaf action handled by the
     * switch on selectedEntry.
     */
    public static int[] subMenuEntry;
    /**
     * Parent links used by the back key in menu mode 5 while selectedEntry is 14 or less.
     */
    public static int[] altLinks;
    /**
     * Parent entry used by the back key in menu mode 4, paired with parentMenuStart, which holds the
     * first entry of the current submenu.
     */
    public static int[] parentEntry;
    /**
     * Per-entry selectability; only entries equal to 1 can hold the cursor. flags[0] == 1 makes
     * starting a game ask for confirmation first.
     */
    public static int[] flags;
    public static int[] parentMenuStart;
    /**
     * In menu modes, menuStart is the first entry of the submenu shown, selectedEntry the highlighted
     * entry, and menuSize is derived from menuStart by countCycle.
     */
    public static int menuStart = 0;
    public static int selectedEntry = 0;
    public static int menuSize = 0;
    private static int menuOffsetY = 0;
    private static int blinkTimer = 0;
    /**
     * Set to 4 after moving up and to 8 after moving down in a menu.
     */
    private static int flashCountdown = 0;
    public static int unlockedLevel = 0;
    /**
     * Step of a scripted sequence. While nonzero, player keys are discarded and keys are injected
     * in their place.
     */
    public static int phase;
    public static int cameraOverrideX;
    public static int[] animOffsetX;
    public static int[] animOffsetY;
    public static int[] animFrameOrder;
    public static int[] levelMessageIds;
    /**
     * Index into BitmapFont.strings of the scrollable message open in mode 2; only values above 0
     * count as open, and -1 closes it.
     */
    public static int messageId;
    /**
     * Indexed by stageNumber - 1. Each entry is the bound passed to nextRandom when choosing a
     * pick-up type; only results below 50 pick a typed pick-up.
     */
    public static int[] pickupRollBounds;
    /**
     * Indexed by stageNumber - 1. spawnTimer must exceed this many ticks before another pick-up
     * may be placed.
     */
    public static int[] spawnDelays;
    public static int[] highScores;
    public static int[] bonusHighScores;
    public static String[] highScoreNames;
    public static String[] bonusHighScoreNames;
    /**
     * Incremented every tick and reset to 0 only when a pick-up is actually kept on the field.
     */
    public static int spawnTimer;
    public static int loadCounter;
    /**
     * Raised by one, up to a cap of 12, on each bonus-mode tick that finds a single counted actor
     * left.
     */
    public static int waveSize;
    public static boolean bonusMode;
    public static Image[] gameImages;
    /**
     * Seeded from the clock, so the sequence differs between runs.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    public static int playerLives;
    public static int continuesLeft;
    private static int checkpointScore;
    public static int playerScore;
    /**
     * Checked at the start of each tick: 40 starts the music and fade set-up, and anything above
     * 65 requests exit. It is incremented at the end of a tick that finds a single counted actor
     * outside bonus mode.
     */
    public static int stageClearTicks;
    /**
     * True while a spawned pick-up is on the field. It blocks further spawning and is cleared when
     * any pick-up of type 200 to 204 is touched.
     */
    public static boolean pickupOnField;
    private static boolean poweredHit;
    /**
     * Counts down one per tick; when it reaches 0, animFrame returns to 0. Hard landings and
     * type-1 teleports set it to 20 together with animFrame 7.
     */
    public static int busyTimer;
    /**
     * One-based index into the spawn tables. Stages above 50 stop random pick-up spawning and
     * double the reach of states 31, 32, 37 and 38.
     */
    public static int stageNumber;
    private static Image splashImage;
    /**
     * Ticks spent falling at full speed while not hurt; more than 12 on landing triggers the busy
     * pose.
     */
    private static int airTime;
    private static int shotsLeft;
    /**
     * Only read here. It switches the attack branches between the short-stun rules and the throw
     * and stun rules.
     */
    private static boolean bossAlive;
    /**
     * Set to 6 whenever an actor of type 176 is struck; counts down to 0 one per tick.
     */
    public static int bossHitTimer;
    /**
     * Set to 50 by pick-up 204 and counted down each tick. While it is non-zero, stunned enemies
     * the player touches become carried, and thrown enemies that survive a wall hit go back to
     * state 8 instead of 2.
     */
    public static int flashTimer;
    public static int[] animFrames;
    public static int[] bobOffsets;
    public static int[] frameCycle;
    /**
     * Compared with FACING_LEFT to choose which side of the player a carried actor is held on.
     */
    private static int facing;
    public static boolean playerHurt;
    /**
     * Copy of playerHurt taken at the start of each tick, before contact logic can change it.
     */
    private static boolean wasHurt;
    /**
     * Screen selector read by paint: 10, 6/7, 3, 0/1, 2/5/8, 9 and 4/5 each draw a different
     * screen.
     *
     * Screen state dispatched by updateFrame: 1, 2 gameplay, 4 and 5 menus, 6 and 7 pages, 8 and 9
     * dialogs, 10 text entry. Mode 4 pairs with 7 and 9, and mode 5 pairs with 6 and 8, so closing
     * a page or dialog returns to the menu that opened it.
     */
    private static byte screenMode;
    /**
     * Per-particle vertical offsets for the eight particles drawn after the holeMode overlay;
     * drawSprite advances them by 8 on each paint and keeps them within 0..60.
     */
    private static int[] holeSparkY;
    private static boolean invincible;
    /**
     * Set to 50 by pick-up 200. The invincible flag is cleared on the first tick that finds this
     * already at 0.
     */
    private static int invincibleTimer;
    /**
     * Set to 15 when the player is hurt and cleared to 0 whenever the player is supported.
     */
    private static int frozenTimer;
    /**
     * Non-final statics holding 1 and 2. attackDirection equal to FACING_RIGHT strikes actors whose
     * X is greater than hitX; equal to FACING_LEFT it strikes actors whose X is less than hitX.
     *
     * Facing value set by left movement, while FACING_RIGHT is set by right movement. A repeated key in
     * the same direction advances the walk cycle.
     */
    private static int FACING_LEFT = 1;
    /**
     * Compared with facing to choose right-facing frames (rightPoseFrames, anchor 10) over mirrored
     * ones (leftPoseFrames, anchor 6).
     *
     * Copied into facing on every reset.
     */
    private static int FACING_RIGHT = 2;
    /**
     * 0 to 3 is the walk cycle; 4 and above is the attack animation stepped in the no-key branch.
     */
    private static byte animFrame;
    /**
     * Attack box: hitX is the vertical dividing line, and actors must lie strictly between hitMinY
     * and hitMaxY to be struck.
     */
    private static int hitX;
    private static int hitMinY;
    private static int hitMaxY;
    /**
     * While slipperyFloor is set, half of speedBoost is added to the player's X each tick. Integer
     * division truncates toward zero, so 5 gives 2 and -5 gives -2.
     */
    private static boolean slipperyFloor;
    /**
     * Ramps by 2 per key frame up to +14 or -14 while slipperyFloor is set, and decays by 1 toward 0 on frames
     * with no key.
     */
    private static int speedBoost;
    /**
     * 0 means no attack. It is cleared at the end of every tick, and also when a thrown actor
     * reaches a view edge.
     */
    private static byte attackDirection;
    /**
     * Mode 2 lowers riseHeight by 2 per tick down to 0; any other non-zero mode raises it by 4 per
     * tick up to 64. The mode returns to 0 on the tick after the limit is reached.
     */
    public static byte holeMode;
    public static byte riseHeight;
    public static int holeX;
    public static int holeY;
    /**
     * teleportState 2 counts teleportStep down to 0, waits for the fade to finish, then moves the
     * player and sets state 1. Any other non-zero state counts the step up to 4 and then returns
     * to 0.
     */
    public static int teleportStep;
    public static int teleportState;
    /**
     * Rectangle for inSlowZone. The zone is disabled while slowZoneMinX is 0 or less, and the
     * player must be strictly inside it.
     */
    private static int slowZoneMinX;
    private static int slowZoneMinY;
    private static int slowZoneMaxX;
    private static int slowZoneMaxY;
    private static boolean inSlowZone;
    /**
     * Teleport destinations as parallel arrays of X, Y and type. teleportIndex selects the current
     * one and wraps back to 0 at teleportCount.
     *
     * teleportX, teleportY and teleportTypes are parallel arrays with one entry per type 1 or type 2 level
     * record, in pixels.
     */
    private static int[] teleportX;
    private static int[] teleportY;
    private static byte[] teleportTypes;
    private static int teleportCount;
    private static int teleportIndex;
    /**
     * The sprite arrays are parallel and indexed by slot; slot 0 is the hero, whose position comes
     * from the type 0 level record.
     */
    public static int[] posX;
    public static int[] posY;
    public static int[] actorHalfWidths;
    public static int[] health;
    /**
     * Set to true whenever an enemy enters the carried state 10.
     */
    private static boolean carrying;
    /**
     * Slot of the struck enemy nearest the player in X during this tick, or -1 for none. After the
     * actor loop it is turned into a thrown collectible.
     */
    private static int targetIndex;
    /**
     * Rectangle of a lift or push zone, enabled only while zoneMinX is above 0. zoneLifts chooses
     * an upward lift; otherwise the player is pushed sideways by zonePush.
     */
    private static int zoneMinX;
    private static int zoneMaxX;
    private static int zoneMinY;
    private static int zoneMaxY;
    private static boolean zoneLifts;
    private static int zonePush;
    private static int[] zoneParticlePos;
    /**
     * Position of a one-shot effect. effectTimer counts up to 20 and stops, so setting it to 5
     * replays the effect from that point.
     */
    public static int effectX;
    public static int effectY;
    private static int[][] effectOffsetX;
    private static int[][] effectOffsetY;
    public static byte effectTimer;
    /**
     * Positions and frames for two landing marks, placed 2 pixels to each side of the player and 8
     * pixels below after a full-speed landing.
     */
    private static int footRightX;
    private static int footRightY;
    private static int footRightFrame;
    private static int footLeftX;
    private static int footLeftY;
    private static int footLeftFrame;
    private static int longReachCharges;
    /**
     * Three-entry per-tick histories that are shifted one place at the start of each tick, moving
     * index 1 to 2 and index 0 to 1.
     *
     * X positions of up to three run-trail sprites drawn with the type 0 actor; a value of 0 marks an
     * empty slot.
     */
    private static int[] runTrailX;
    private static int[] runTrailY;
    private static byte freedSlot;
    /**
     * Holds each actor's half height. The sizing methods set it and initActorSizes adds it to
     * posY.
     */
    public static int[] actorHalfHeights;
    public static int[] actorTypes;
    public static int[] actorStates;
    /**
     * Per-slot countdown decremented once per tick after the slot's logic. Being a byte, it wraps
     * from -128 to 127 on the decrement.
     */
    public static byte[] actorTimers;
    /**
     * Number of slots scanned by the actor loop and by the freeze and type-167 sweeps.
     */
    public static byte actorCount;
    public static int maxActors;
    /**
     * The single key slot processed each frame. Branches set it to 0 once handled, or to another
     * code to synthesise the next frame's input.
     */
    private static int pressedKey;
    /**
     * When true, many paths keep pressedKey so the same input is applied again next frame, and
     * walkSpeedX is not cleared after a move.
     */
    private static boolean keyHeld;
    /**
     * The checks here treat the view as spanning X from -cameraOffsetX to -cameraOffsetX + 240 and
     * Y from -cameraOffsetY to -cameraOffsetY + screenHeight.
     */
    public static int cameraOffsetX;
    private static int cameraOffsetY;
    /**
     * Indexed by heroJumpStepIndex. The entry is subtracted from the lift amount when jumpState is 1.
     */
    private static int[] heroJumpSpeedStates;
    private static byte[] leftPoseFrames;
    /**
     * Indices into sprites for right-facing poses; slots 0-7 follow animFrame, 8 and 9 are the
     * jump frames, and rightTopFrames is read at animFrame + n.
     */
    private static byte[] rightPoseFrames;
    private static byte[] leftTopFrames;
    private static byte[] rightTopFrames;
    private static byte[] flameOffsetX;
    private static byte[] flameOffsetY;
    private static byte[] sparkOffsetX;
    private static byte[] sparkOffsetY;
    private static byte[] sparkFrames;
    /**
     * -1 means the death rise has not started. Once lives drop below 1, it is set 10 pixels above
     * the player and then rises 4 pixels per tick.
     *
     * Y position used by the out-of-lives drawing; -1 turns that drawing off even when playerLives
     * is below 1.
     */
    private static int deathY;
    private static byte[] boltOffsets;
    private static byte[] swingTable;
    private static byte[] easeTable;
    private static short heroJumpStepIndex;
    /**
     * The player becomes 0 after landing and 2 while airborne. A value of 1 is treated as
     * supported even when the ground check fails.
     */
    private static byte jumpState;
    /**
     * Horizontal push applied on every airborne tick until a wall check stops it or the player
     * lands.
     */
    private static int airDriftX;
    /**
     * Starts at 2 when a fall begins and rises by 1 per tick to a cap of 7. At 7, an extra 7-pixel
     * drop is tried each tick.
     */
    private static int fallSpeed;
    /**
     * Signed horizontal speed added to posX[0] per frame while moving. Its sum with speedBoost/2 is
     * capped at 8 in magnitude.
     */
    private static int walkSpeedX;
    private static int obstacleCount;
    public static int frameCounter;
    /**
     * Parallel obstacle arrays. paint scans them in index order and expects ascending x, with
     * obstacleCount as the number of entries.
     *
     * obstacleX, obstacleY and obstacleType hold the merged object list, ordered by x; their
     * length is obstacleCount.
     */
    private static short[] obstacleX;
    private static short[] obstacleY;
    private static short[] obstacleType;
    public static Image[][] tileImages;
    public static Image[][][] animImages;
    public static Image[][] sprites;
    /**
     * Frame count per animated tile group, indexed by tile set and then by group; zero marks an
     * empty group.
     */
    private static byte[][] animFrameCounts;
    /**
     * Tile set whose images are in tileImages; loadLevel treats -1 as nothing loaded.
     *
     * A value of -1 means no background slot is loaded yet, so there is nothing to release.
     */
    public static int tileSet;
    private static boolean loopRunning;
    /**
     * Indexed as [row][column]. The tile tests read true as solid.
     *
     * Indexed by row and then by column; true marks a solid tile.
     */
    public static boolean[][] collision;
    public static byte mapColumns;
    public static short mapPixelWidth;
    public static short levelHeight;
    public static byte mapRows;
    public static byte tileWidth;
    /**
     * Vertical positions are snapped down to a multiple of this value, so posY % tileHeight must
     * not divide by zero.
     */
    public static byte tileHeight;
    /**
     * Only the height is a field; every width in paint is the literal 240.
     *
     * Height used for both view culling and the full-view clip rectangle restored after the
     * overlays.
     */
    public static int screenHeight = 320;
    public RMCanvasClosure2 gameThread;
    /**
     * Used to start vibration when the player is hurt.
     */
    private static GameMIDlet midlet;
    public static int barLength;
    /**
     * Rows are chosen by stageNumber % 5, so level 7 uses row 2; callers here read entries 0 to 2,
     * so each row needs at least three entries.
     */
    public static int[][] enemyTypeSets;
    public static int[] grayVariantFlags;
    /**
     * Indexed by level number minus 51.
     *
     * Per-instance table, filled by initCanvas rather than at declaration.
     */
    private byte[] levelBackgroundTypes;

    // Counts the entries of the cycle through nextIndex that starts at start.
    private static int countCycle(int start) {
        int count = 1;
        int[] next = nextIndex;
        int index = start;
        int nextValue;
        // Follows nextIndex until it comes back to start, so start must lie on a cycle. For
        // example, nextIndex[21] is 20 and nextIndex[20] is 20, so start 21 never returns. With
        // the table from initCanvas, start 0 visits 1, 2, 3, 4 and 5 before reaching 0 again, so
        // the method returns 6.
        for (; (nextValue = next[index]) != start; next = nextIndex, index = nextValue) {
            count++;
        }
        return count;
    }

    /**
     * Resets the text-entry state held in GameUtils and assigns every lookup table. The order
     * matters in one place: countCycle reads nextIndex, so nextIndex must be assigned before
     * menuSize is computed.
     */
    public final void initCanvas() {
        GameUtils.commitTimer = 0;
        GameUtils.typedText = "";
        GameUtils.pendingChar = "_";
        GameUtils.lastKey = 0;
        GameUtils.repeatCount = 0;
        // The keypad keys 2 to 9 pair by index with keyLetters, the usual phone keypad letter
        // groups, so KEY_NUM2 maps to "ABC".
        GameUtils.keyCodes = new int[]{KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9};
        GameUtils.keyLetters = new String[]{"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
        GameUtils.menuLabels = null;
        GameUtils.letterSet = "012345";

        levelBackgroundTypes = new byte[]{0, 0, 1, 2, 3, 4, 4};
        grayVariantFlags = new int[]{1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 1};
        enemyTypeSets = new int[][]{{134, 130, 154}, {154, 130, 156}, {130, 134, 152}, {152, 154, 156}, {130, 134, 152}};
        posX = null;
        // nextIndex splits entries 0 to 19 into cycles: 0 to 5, 6 to 8, 9 to 11, 12 to 14 and 15
        // to 19. For those entries prevIndex walks each cycle backwards, so nextIndex[0] is 1 and
        // prevIndex[1] is 0. Entries 25 and 26 point at each other in both tables.
        nextIndex = new int[]{1, 2, 3, 4, 5, 0, 7, 8, 6, 10, 11, 9, 13, 14, 12, 16, 17, 18, 19, 15, 20, 20, 20, 20, 20, 26, 25};
        prevIndex = new int[]{5, 0, 1, 2, 3, 4, 8, 6, 7, 11, 9, 10, 14, 12, 13, 19, 15, 16, 17, 18, 24, 20, 21, 22, 23, 26, 25};
        // Like altLinks, parentEntry, flags and parentMenuStart, this table has 27 entries indexed in
        // parallel with nextIndex.
        subMenuEntry = new int[]{-1, 6, 9, 12, -1, -1, -1, 20, 25, -1, -1, -1, -1, -1, -1, -1, 9, 12, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        altLinks = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16, 16, 17, 17, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        parentEntry = new int[]{0, 1, 2, 3, 4, 5, 1, 1, 1, 2, 2, 2, 3, 3, 3, 0, 0, 0, 0, 0, 7, 7, 7, 7, 7, 8, 8};
        flags = new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        parentMenuStart = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 6, 6, 6};
        animOffsetX = new int[]{-7, -14, -15};
        animOffsetY = new int[]{-15, -10, -7};
        animFrameOrder = new int[]{2, 1, 2, 3, 2, 3, 2, 1};
        // Evaluates to 6, the length of the cycle containing entry 0.
        menuSize = countCycle(0);
        levelMessageIds = new int[]{59, 60, 61, 62, 63, 66, -1, -1, -1, 67, 68, -1, -1, -1, -1, -1, -1, -1, -1, 69, -1, -1, -1, -1, 70, -1, -1, -1, -1, 71, 59, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 74, 57, -1, -1, -1, -1, -1, -1};
        // Entry 42 is replaced after the literal is built. levelMessageIds, pickupRollBounds and spawnDelays
        // each have 57 entries indexed in parallel.
        levelMessageIds[42] = 73;
        pickupRollBounds = new int[]{15, 25, 35, 45, 50, 50, 50, 50, 50, 50, 15, 25, 35, 45, 50, 50, 50, 50, 50, 50, 15, 25, 35, 45, 50, 50, 50, 50, 50, 50, 15, 25, 35, 45, 50, 50, 50, 50, 50, 50, 15, 25, 35, 45, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
        spawnDelays = new int[]{90, 90, 90, 90, 80, 70, 60, 60, 60, 60, 90, 90, 90, 90, 80, 70, 60, 60, 60, 60, 90, 90, 90, 90, 80, 70, 60, 60, 60, 60, 90, 90, 90, 90, 80, 70, 60, 60, 60, 60, 90, 90, 90, 90, 80, 70, 60, 60, 60, 60, 200, 200, 200, 200, 200, 200, 200};
        // The four six-slot ranking arrays start as zeros and nulls. Because entries only rank
        // when strictly greater, a value must be above 0 to enter an empty table.
        highScores = new int[6];
        bonusHighScores = new int[6];
        highScoreNames = new String[6];
        bonusHighScoreNames = new String[6];
        animFrames = new int[]{3, 2, 1, 2};
        bobOffsets = new int[]{-4, -1, -6, -1};
        frameCycle = new int[]{4, 4, 4, 3, 2, 2, 2, 3};
        int[] tmpA = {-7, -4, -6};
        int[] tmpB = {16, 13, 13, 16};
        int[] tmpC = {0, 2, 3, -2};

        // Motion curve tables
        effectOffsetX = new int[][]{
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

        effectOffsetY = new int[][]{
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

        heroJumpSpeedStates = new int[]{16, 12, 7, 7, 7, 2};

        leftPoseFrames = new byte[]{2, 1, 2, 0, 3, 4, 4, 5, 17, 19};
        rightPoseFrames = new byte[]{8, 7, 8, 6, 9, 10, 10, 11, 18, 20};
        leftTopFrames = new byte[]{25, 24, 24, 25, 9, 10, 10, 11, 18, 20};
        rightTopFrames = new byte[]{27, 26, 26, 27, 9, 10, 10, 11, 18, 20};
        flameOffsetX = new byte[]{-20, -18, -15, -12, -8, -4, 1, 6, 9, 13, 16, 18, 20, 21, 20, 19, 17, 14, 11, 7, 4, 0, -4, -8, -11, -14, -16, -19};

        flameOffsetY = new byte[]{1, 3, 4, 5, 5, 6, 6, 6, 5, 5, 4, 3, 2, 1, -1, -2, -3, -4, -4, -5, -5, -5, -5, -4, -4, -3, -3, -1};
        sparkOffsetX = new byte[]{-2, -5, -8, -11, -13, -15, -15, -16, -15, -15, -13, -11, -8, -5, -2, 3, 8, 11, 14, 17, 19, 21, 21, 22, 21, 21, 19, 17, 14, 11, 8, 3};
        sparkOffsetY = new byte[]{-15, -14, -12, -10, -7, -4, -1, 3, 7, 10, 13, 16, 18, 20, 21, 22, 21, 20, 18, 16, 13, 10, 7, 3, -1, -4, -7, -10, -12, -14, -15, -16};
        sparkFrames = new byte[]{0, 2, 1, 0, 0, 2, 1, 0, 1};
        boltOffsets = new byte[]{-1, -8, -13, -17, -18, -17, -13, -8, 0, 7, 12, 16, 17, 16, 12, 7};
        swingTable = new byte[]{2, -5, -10, -17, -18, -17, -16, -11, -3, 4, 12, 16, 17, 19, 15, 10};
        easeTable = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0};

        // Only the outer arrays of five are created here; the inner arrays stay null until
        // assigned elsewhere.
        tileImages = new Image[5][];
        animImages = new Image[5][][];
        animFrameCounts = new byte[5][];

    }

    /**
     * Returns true when value is strictly greater than any of the six stored values, read from
     * bonusHighScores when bonus is set and from highScores otherwise. saveRecord keeps each table in
     * descending order, so this amounts to beating the last slot. Equal values do not qualify.
     */
    private static boolean isAboveRank(int value, boolean bonus) {
        for (int i = 0; i < 6; i++) {
            if (bonus && value > bonusHighScores[i]) {
                return true;
            }

            if (!bonus && value > highScores[i]) {
                return true;
            }
        }
        return false;
    }

    private static void saveRecord(int value, boolean bonus, String name) {
        int index;
        // Stops at the first slot whose stored value is smaller than value. Existing equal values
        // keep their place and the new entry goes after them. Both tables are bounded by
        // highScores.length, which relies on all four arrays having six slots.
        for (index = 0; index < highScores.length && (!bonus || value <= bonusHighScores[index]) && (bonus || value <= highScores[index]); index++) {
            ;
        }
        // Moves every entry from index onward down one slot, overwriting the last one, and moves
        // the matching name with it. Example: highScores {50,40,30,0,0,0} with value 35 stops at
        // index 2 and becomes {50,40,35,30,0,0}.
        for (int i = highScores.length - 1; i > index; i--) {
            String[] target;
            int slot;
            String[] source;
            if (bonus) {
                bonusHighScores[i] = bonusHighScores[i - 1];
                target = bonusHighScoreNames;
                slot = i;
                source = bonusHighScoreNames;
            } else {
                highScores[i] = highScores[i - 1];
                target = highScoreNames;
                slot = i;
                source = highScoreNames;
            }
            target[slot] = source[i - 1];
        }
        String[] names;
        // Writes value and name into the freed slot. If no slot was smaller, index is 6 and this
        // write falls outside the arrays, so callers must first get true from isAboveRank.
        if (bonus) {
            bonusHighScores[index] = value;
            names = bonusHighScoreNames;
        } else {
            highScores[index] = value;
            names = highScoreNames;
        }
        names[index] = name;
    }

    public RMCanvas(GameMIDlet midlet) {
        // Puts the canvas into MIDP full-screen mode so it can use the whole display.
        setFullScreenMode(true);
        // -1 is set before any theme is loaded, so any later theme value compares as different
        // from the current one.
        tileSet = -1;
        RMCanvas.midlet = midlet;
        screenMode = 3;
        try {
            // If loading the resource fails, the exception is swallowed and splashImage stays
            // null.
            splashImage = Image.createImage("/l");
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

    public final void startLoop() {
        // The second argument is passed as null.
        gameThread = new RMCanvasClosure2(this);
        // The flag is set before start() so it is already true when the new thread begins.
        loopRunning = true;
        gameThread.start();
    }

    public final void keyPressed(int keyCode) {
        // keyHeld and pressedKey record the latest key code. keyRepeated reads keyHeld to decide
        // whether a repeat event replaces pressedKey.
        keyHeld = true;
        pressedKey = keyCode;
        // Every press clears a pending pause, so a pause lasts only until the next key.
        if (pauseRequested) {
            pauseRequested = false;
        }
        // Keys 1, 3, 4, 6 and 7 build up the key sequence; any other key clears it.
        String text;
        if (keyCode == KEY_NUM1) {
            text = new StringBuffer().append(keySequence).append("1").toString();
        } else if (keyCode == KEY_NUM3) {
            text = new StringBuffer().append(keySequence).append("3").toString();
        } else if (keyCode == KEY_NUM4) {
            text = new StringBuffer().append(keySequence).append("4").toString();
        } else if (keyCode == KEY_NUM6) {
            text = new StringBuffer().append(keySequence).append("6").toString();
        } else if (keyCode == KEY_NUM7) {
            text = new StringBuffer().append(keySequence).append("7").toString();
        } else {
            text = "";
        }
        keySequence = text;
        if (keySequence.equals("1334467")) {
            pauseRequested = !pauseRequested;
            keySequence = "";
            if (!bonusMode) {
                nextStageRequested = true;
            }
        }
    }

    public final void keyRepeated(int keyCode) {
        // A repeat event records its key only when no press is marked as held, which happens after
        // keyReleased clears keyHeld. An ongoing press keeps the key code stored by keyPressed.
        if (!keyHeld) {
            keyHeld = true;
            pressedKey = keyCode;
        }
    }

    public final void keyReleased(int keyCode) {
        // Clears the held flag so the next press or repeat event can record its key code.
        keyHeld = false;
    }

    /*
     * Draws every screen of the game on a fixed 240-pixel-wide MIDP Canvas, picking the screen by the
     * static byte screenMode: soft-key prompts, a scrolling title background, a loading bar, a level
     * intro panel, the in-game scene with a following camera and HUD, and a linked menu list. All
     * state lives in static fields that other classes set, and paint reads them; paint also advances a
     * few animation counters (particle paths, hit frames, blink timers) itself, so their speed follows
     * the repaint rate. The actor helpers keep parallel per-slot arrays, and spawnActor is the entry
     * that allocates a slot and then overrides its size.
     */

	public final void paint(Graphics g) {

		// Prompt screen: a soft-key bar with one label at the left edge and one right-aligned by
		// subtracting its width from 240.
		if (screenMode == 10) {
			GameUtils.drawMenuList(g, 0, false);
			BitmapFont.drawText(BitmapFont.strings[39][0], 0, screenHeight - BitmapFont.fontHeights[0],
					0, 0, g);
			BitmapFont.drawText(BitmapFont.strings[40][0], 240 - BitmapFont.textWidth(BitmapFont.strings[40][0], 0, 0),
					screenHeight - BitmapFont.fontHeights[0], 0, 0, g);
			return;
		}

		// The background scrolls by frameCounter % 128, and the second translate undoes the first.
		// With frameCounter 200 the origin moves by -56 and then back by +56, because Java's %
		// keeps the sign, so -200 % 128 is -72.
		if (screenMode == 7 || screenMode == 6) {
			g.translate(-128 + frameCounter % 128, 0);
			GameUtils.drawBackground(g, -128 + frameCounter % 128, 0);
			g.translate(-frameCounter % 128 + 128, 0);
			GameUtils.drawMenuList(g, 0, false);
			BitmapFont.drawText(BitmapFont.strings[37][0], 240 - BitmapFont.textWidth(BitmapFont.strings[37][0], 0, 0),
					screenHeight - BitmapFont.fontHeights[0], 0, 0, g);
			return;
		}

		if (screenMode == 3) {

			g.setColor(0);
			g.fillRect(0, 0, 240, screenHeight);
			g.drawImage(splashImage, 120, screenHeight / 2, 3);

			// Loading bar. loadCounter + 1 out of 96 sets both the width and the colour. At loadCounter
			// 47 the bar is 100 px wide and its green and blue are 128. At 95 it is the full 200
			// px and pure red, inside the 204x8 outline.
			g.setColor(255, 255 - (255 * (loadCounter + 1)) / 96,
					255 - (255 * (loadCounter + 1)) / 96);
			g.fillRect(20, screenHeight - 20, 200 * (loadCounter + 1) / 96, 5);
			g.setColor(0xffffff);
			g.drawRect(18, screenHeight - 22, 204, 8);
			return;
		}

		if (screenMode == 0 || screenMode == 1) {
			g.setColor(0);
			g.fillRect(0, 0, 240, screenHeight);
			g.setColor(0xffffff);

			GameUtils.drawMenuFrame(g, 120, 160, 0);

			// frameCounter % 4 indexes both flame tables, so each needs at least four entries.
			g.drawImage(gameImages[rightPoseFrames[frameCounter % 4]], 120,
					screenHeight / 2 + 1 - 20, 17);
			g.drawImage(gameImages[rightTopFrames[frameCounter % 4]], 120,
					screenHeight / 2 - 12 - 20, 17);

			String text;
			// The level label appends |(stageNumber - 30) % 14|, so stageNumber 35 shows 5.
			String text2 = new StringBuffer().append(BitmapFont.strings[43][0])
					.append("  ")
					.append(
							String.valueOf(Math.abs((stageNumber - 30) % 14)))
					.toString();
			// Below 51, a multiple of 13 after subtracting 30 swaps in strings[64] instead, for
			// example at 43.
			if (stageNumber < 51 && (stageNumber - 30) % 13 == 0) {
				text2 = BitmapFont.strings[64][0];
			}

			text = stageNumber == 57 ? BitmapFont.strings[39][0] : BitmapFont.strings[20][0];
			// "240 - w >> 1" parses as (240 - w) >> 1 because subtraction binds tighter than
			// shift, which centres the text.
			BitmapFont.drawText(text, 240 - BitmapFont.textWidth(text, 0, 0) >> 1, screenHeight / 2,
					0, 0, g);

			// Levels 51 and 57 get no second line. Other values of 51 or more show strings[52].
			if (stageNumber != 51 && stageNumber != 57) {
				BitmapFont.drawText(stageNumber < 51 ? text2 : BitmapFont.strings[52][0],
						240 - BitmapFont.textWidth(stageNumber < 51 ? text2 : BitmapFont.strings[52][0],
								0, 0) >> 1,
						screenHeight / 2 + 15, 0, 0, g);
			}

			String text1;
			// Mode 1 returns on odd frames before the last line is drawn, so strings[44] flashes.
			// Mode 0 shows loadProgress followed by " %".
			if (screenMode == 1) {
				if (frameCounter % 2 != 0) {
					return;
				}
				text = BitmapFont.strings[44][0];
				text1 = BitmapFont.strings[44][0];
			} else {
				text1 = text = new StringBuffer().append(
						String.valueOf(loadProgress)).append(" %").toString();
			}

			BitmapFont.drawText(text, 240 - BitmapFont.textWidth(text1, 0, 0) >> 1,
					screenHeight / 2 + 30, 0, 0, g);
			return;
		} else {
			int x;
			int firstVisible;
			int type;
			String text;
			int i, j, k;
			int pos;

			if (screenMode == 2 || screenMode == 5 || screenMode == 8) {

				// The player is kept at screen x 120 except near the map edges. With mapPixelWidth
				// 1000: posX 100 gives 0, posX 500 gives -380, and posX 950 is clamped to -760.
				cameraOffsetX = posX[0] > 120 ? ((posX[0] < mapPixelWidth
						- 120) ? (-posX[0] + 120)
						: (-mapPixelWidth + 240)) : 0;

				// A nonzero cameraOverrideX replaces the computed horizontal offset outright.
				if (cameraOverrideX != 0) {
					cameraOffsetX = cameraOverrideX;
				}

				// The view is centred vertically and clamped only at the map bottom. With
				// screenHeight 320 and levelHeight 640, posY 200 gives -40 and posY 600 gives
				// -320.
				cameraOffsetY = ((posY[0] < levelHeight - screenHeight / 2) ? (-posY[0] + screenHeight / 2)
						: (-levelHeight + screenHeight));

				// Drawing now uses world coordinates until the reverse translate after the scene.
				g.translate(cameraOffsetX, cameraOffsetY);
				GameUtils.drawBackground(g, cameraOffsetX, cameraOffsetY);

				if (tileImages != null) {
					// skip the obstacles left of the visible area
					for (i = 0; obstacleX[i] < -cameraOffsetX - 32; i++)
						;
					// The scan above finds the first obstacle no more than 32 px left of the view,
					// which holds only because obstacles are sorted by x.
					firstVisible = i;
					for (i = firstVisible; i < obstacleCount; i++) {

						x = obstacleX[i];
						type = obstacleType[i];

						// With the same sort order, the first obstacle past the right edge ends
						// the loop.
						if (x > 240 - cameraOffsetX)
							break;

						// Vertical cull. The 56 px margin above lets tall obstacles that are
						// anchored at the top still show.
						if (obstacleY[i] > -cameraOffsetY - (32 + 24)
								&& obstacleY[i] < -cameraOffsetY + screenHeight) {

							// types from 64 on are animated
							if (type < 64)
								g.drawImage(tileImages[tileSet][type],
										x, obstacleY[i], 0x00000014);
							else
								g.drawImage(
										animImages[tileSet][type - 64][frameCounter
												% animFrameCounts[tileSet][type - 64]],
										x, obstacleY[i], 0x00000014);

						}
					}

					// Each block draws sprite 52 four pixels lower and sprite 56 bobbing one pixel
					// on alternate frames, both anchored BOTTOM|HCENTER.
					for (i = 0; i < teleportCount; i++) {
						g.drawImage(gameImages[52], teleportX[i], teleportY[i] + 4, 0x00000021);

						g.drawImage(gameImages[56], teleportX[i], teleportY[i] + (frameCounter % 2), 0x00000021);
					}

					// Six particles are drawn while zoneMinX is positive. The sign of zonePush
					// picks their motion: 0 rises 16 px a frame at x zoneMinX + 4i and wraps to
					// the map bottom; positive moves right and wraps to 0; negative moves left and
					// wraps to the map width. Position % 3 picks the frame.
					if (zoneMinX > 0) {
						if (zonePush == 0) {
							for (i = 0; i < 6; i++) {
								g.drawImage(
										animImages[tileSet][0][zoneParticlePos[i] % 3],
										zoneMinX + (i << 2), zoneParticlePos[i], 3);
								zoneParticlePos[i] -= 16;
								if (zoneParticlePos[i] < 0) {
									zoneParticlePos[i] = levelHeight;
								}
							}
						} else if (zonePush > 0) {
							for (i = 0; i < 6; i++) {
								g.drawImage(
										animImages[tileSet][0][zoneParticlePos[i] % 3],
										zoneParticlePos[i], zoneMinY + (i << 2), 3);
								zoneParticlePos[i] += 16;
								if (zoneParticlePos[i] > mapPixelWidth) {
									zoneParticlePos[i] = 0;
								}
							}
						} else if (zonePush < 0) {
							for (i = 0; i < 6; i++) {
								g.drawImage(
										animImages[tileSet][0][zoneParticlePos[i] % 3],
										zoneParticlePos[i], zoneMinY + (i << 2), 3);
								zoneParticlePos[i] -= 16;
								if (zoneParticlePos[i] < 0) {
									zoneParticlePos[i] = mapPixelWidth;
								}
							}
						}
					}

					if (messageId < 0) {
						drawSprites(g);

						// A four-frame effect at footRightX steps 4 px right each paint.
						// poweredHit picks sprite 51 instead of 41 to 44, and the flag is
						// cleared once the count reaches 4.
						if (footRightFrame < 4) {

							if (poweredHit) {

								g.drawImage(
										gameImages[51],
										footRightX - 2 + ((footRightFrame) << 2),
										footRightY, 0x00000024);

							} else {

								g.drawImage(
										gameImages[41 + (footRightFrame)],
										footRightX + ((footRightFrame) << 2),
										footRightY, 0x00000024);

							}

							footRightFrame++;

						} else
							poweredHit = false;

						// The mirror of the right-hand effect: sprites 37 to 40 step 4 px left,
						// anchored BOTTOM|RIGHT.
						if (footLeftFrame < 4) {

							if (poweredHit) {

								g.drawImage(
										gameImages[49 + 1],
										footLeftX + 2 + -((footLeftFrame) << 2),
										footLeftY,
										Graphics.BOTTOM | Graphics.RIGHT);

							} else {

								g.drawImage(
										gameImages[37 + (footLeftFrame)],
										footLeftX + -((footLeftFrame) << 2),
										footLeftY,
										Graphics.BOTTOM | Graphics.RIGHT);

							}

							footLeftFrame++;

						} else
							poweredHit = false;

						// Ten particles follow per-index offset tables by effectTimer, so each
						// table needs 10 rows of at least 20 columns. The sprite is 21, 22 or 23
						// for cooldowns 0–6, 7–13 and 14–19.
						if (effectTimer < 20) {
							for (i = 0; i < 10; i++) {
								g.drawImage(gameImages[21 + effectTimer / 7],
										effectX + effectOffsetX[i][effectTimer],
										effectY + actorHalfHeights[0]
												+ effectOffsetY[i][effectTimer],
										3);
							}
						}
					}
				}

				// Undoes the camera so the HUD below draws in screen coordinates.
				g.translate(-cameraOffsetX, -cameraOffsetY);

				if (stageNumber > 50) {
					if (messageId < 0) {
						BitmapFont.drawText(
								text = BitmapFont.strings[55][0],
								240 - BitmapFont.textWidth(text, 0, 0),
								screenHeight - BitmapFont.fontHeights[0], 0, 0, g);

					}
					// A phase of 6 draws the soft-key bar shifted by -30 with strings[56] at the
					// left.
					if (phase == 6) {
						GameUtils.drawMenuList(g, -30, true);
						BitmapFont.drawText(text = BitmapFont.strings[56][0], 0, screenHeight
								- BitmapFont.fontHeights[0], 0, 0, g);
					}
				}

				if (messageId > 0) {
					GameUtils.drawMenuList(g, 0, false);

					BitmapFont.drawText(BitmapFont.strings[44][0], 120 - (BitmapFont.textWidth(BitmapFont.strings[44][0],
							0, 0) >> 1),
							screenHeight
							- BitmapFont.fontHeights[0], 0, 0, g);

				}

				// The HUD shows sprite 24 with the playerLives count at the top left and playerScore
				// right-aligned at x 235. Its width w is reused to place the bar below it.
				g.drawImage(gameImages[24], 5, 5,
						Graphics.TOP | Graphics.LEFT);
				BitmapFont.drawText(new StringBuffer().append("").append(playerLives).toString(),
						17, 8, 1, 2, g);

				int w = BitmapFont.textWidth(GameUtils.padNumber(playerScore), 1,
						0);
				BitmapFont.drawText(GameUtils.padNumber(playerScore), 235 - w, 8,
						1, 0, g);

				// Icon 2 takes priority over icon 1 when both timers are above 1.
				if (shotsLeft > 1) {
					g.drawImage(GameUtils.letterImages[2], 40, 15, 3);
				} else if (longReachCharges > 1) {
					g.drawImage(GameUtils.letterImages[1], 40, 15, 3);
				}

				if (bossAlive) {
					// Health above 100 is shown less 100, then doubled into pixels. Health 110
					// draws 20 px and health 40 draws 80 px, starting under the number.
					barLength = health[1] > 100 ? (health[1] - 100) : health[1];
					barLength *= 2;

					if (barLength > 0) {
						g.setColor(0xff0000);
						g.fillRect(236 - w, 17, barLength, 3);
						g.setColor(0);
						g.drawRect(236 - w, 17, barLength, 3);
					}
				}

				if (messageId < 0 && stageNumber < 51
						&& screenMode == 2) {
					g.drawImage(gameImages[57], 240 - 2, screenHeight - 2,
							Graphics.BOTTOM | Graphics.RIGHT);
				}

				// The centred strings[75] shows only when lifeGainTimer % 4 is 2 or 3, so it blinks
				// while lifeGainTimer counts down.
				if (lifeGainTimer % 4 > 1)
					BitmapFont.drawText(BitmapFont.strings[75][0],
							(240 - BitmapFont.textWidth(BitmapFont.strings[75][0], 0, 0)) / 2,
							(screenHeight - BitmapFont.fontHeights[0])
									/ 2, 0, 0, g);

			}

			// Mode 8 arrives here after drawing the game scene, so its labels overlay the scene.
			// Mode 9 draws the scrolling background and advances frameCounter itself when running
			// is false.
			if (screenMode == 9 || screenMode == 8) // level winner
			{
				if (screenMode == 9) {
					g.translate(-128 + frameCounter % 128, 0);
					GameUtils.drawBackground(g, -128 + frameCounter % 128, 0);
					g.translate(-frameCounter % 128 + 128, 0);

					if (!pausedUntilKey)
						frameCounter++;
				}
				GameUtils.drawMenuList(g, 0, false);
				String text1 = BitmapFont.strings[32][0];

				text = BitmapFont.strings[33][0];
				BitmapFont.drawText(text1, 0, screenHeight - BitmapFont.fontHeights[0], 0, 0, g);
				BitmapFont.drawText(text, 240 - BitmapFont.textWidth(BitmapFont.strings[33][0], 0, 0),
						screenHeight - BitmapFont.fontHeights[0], 0, 0, g);
			} else if (screenMode == 4 || screenMode == 5) {
				// Centres menuSize rows of 15 px. With screenHeight 320 and 4 entries, the offset
				// is (320 - 60) >> 1 = 130, minus the font offset.
				menuOffsetY = ((screenHeight - menuSize * 15) >> 1)
						- BitmapFont.fontHeights[0];

				if (screenMode == 4) {
					g.translate(-128 + frameCounter % 128, 0);
					GameUtils.drawBackground(g, -128 + frameCounter % 128, 0);
					g.translate(-frameCounter % 128 + 128, 0);
				}

				g.drawImage(GameUtils.panelImages[0], 120, 10, 0x00000011);
				GameUtils.drawMenuFrame(g, menuSize * 15, 160,
						0x00000025);

				BitmapFont.drawText(text = BitmapFont.strings[36][0], 0, screenHeight
						- BitmapFont.fontHeights[0], 0, 0, g);

				// The right soft label appears only when the list does not start at entry 0.
				if (menuStart != 0) {
					BitmapFont.drawText(text = BitmapFont.strings[37][0], 240
							- BitmapFont.textWidth(text, 0, 0), screenHeight
							- BitmapFont.fontHeights[0], 0, 0, g);
				}

				// Walks the linked list from menuStart. The entry equal to selectedEntry gets the cursor.
				pos = menuStart;

				for (i = 0; i < menuSize; i++) {
					if (selectedEntry == pos) // cursor
					{
						// A running flash counts down and holds blinkTimer at 0. Reaching 4 ends
						// it, so 7 goes 6, 5, 4 and then 0. Idle frames count blinkTimer up.
						if (flashCountdown > 0) {
							flashCountdown--;
							blinkTimer = 0;
							if (flashCountdown == 4) {
								flashCountdown = 0;
							}
						} else {
							blinkTimer++;
						}

						// jitter the cursor now and then
						k = 0;
						// For blinkTimer % 40 of 31 to 39, k from nextRandom(3) - 1 shifts the
						// cursor by k horizontally and 2k vertically.
						if (blinkTimer % 40 > 30) {
							k = nextRandom(3) - 1;
						}

						// menu cursors next to the text
						g.drawImage(
								GameUtils.panelImages[1],
								((240 - BitmapFont.textWidth(
										new StringBuffer()
												.append(BitmapFont.strings[pos][0])
												.append(GameUtils.menuSuffix(pos))
												.toString(),
										0, 0)) >> 1)
										- 22 + k,
								15 * (i + 1)
										+ menuOffsetY
										+ 34
										- 13 + k
										* 2,
								0x00000014);

						// The second cursor layer picks its frame from
						// animFrameOrder[flashCountdown] and its offsets from index minus one, so
						// the order values must be 1 or greater.
						g.drawImage(
								GameUtils.panelImages[1 + (animFrameOrder[flashCountdown])],
								((240 - BitmapFont.textWidth(
										new StringBuffer()
												.append(BitmapFont.strings[pos][0])
												.append(GameUtils.menuSuffix(pos))
												.toString(),
										0, 0)) >> 1)
										- 22
										+ animOffsetX[animFrameOrder[flashCountdown] - 1]
										+ k,
								15
										* (i + 1)
										+ menuOffsetY
										+ 34
										- 13
										+ animOffsetY[animFrameOrder[flashCountdown] - 1]
										+ k * 2,
								0x00000014);

					}

					text = null;
					// draw menu text
					BitmapFont.drawText(
							new StringBuffer().append(
									BitmapFont.strings[pos][0]).append(
									GameUtils.menuSuffix(pos)).toString(),
							240
									- BitmapFont.textWidth(
											new StringBuffer()
													.append(BitmapFont.strings[pos][0])
													.append(GameUtils.menuSuffix(pos))
													.toString(),
											0, 0) >> 1,
							15 * (i + 1) + menuOffsetY + 34, 0, 0,
							g);

					// strike through disabled entries
					if (flags[pos] == 0) {
						g.setColor(0xffffff);
						g.setClip(0, 0, 240, screenHeight);
						for (j = 0; j < 6; j++) {

							g.drawLine(
									240
											- BitmapFont.textWidth(
													new StringBuffer()
															.append(BitmapFont.strings[pos][0])
															.append(GameUtils.menuSuffix(pos))
															.toString(),
													0, 0) >> 1,
									15 * (i + 1) + menuOffsetY + 34 + j
											* 2 + 1,
									(240
											- BitmapFont.textWidth(
													new StringBuffer()
															.append(BitmapFont.strings[pos][0])
															.append(GameUtils.menuSuffix(pos))
															.toString(),
													0, 0) >> 1)
											+ BitmapFont.textWidth(
													new StringBuffer()
															.append(BitmapFont.strings[pos][0])
															.append(GameUtils.menuSuffix(pos))
															.toString(),
													0, 0),
									15 * (i + 1) + menuOffsetY + 34 + j
											* 2 + 1);

						}
					}

					// Moves to the linked next entry.
					pos = nextIndex[pos];
				}
			}
		}

	}

	/**
	 * Sizes one actor from the first image of its type (type - 128, so types start at 128). Both
	 * half sizes have a floor of 8, and types 154/155 add 2 after that floor, giving at least 10.
	 * Types 134/135 are fixed at a half height of 10.
	 */
	private static void initSpriteSize(int index) {
		actorHalfWidths[index] = sprites[actorTypes[index] - 128][0].getWidth() >> 1;
		actorHalfHeights[index] = sprites[actorTypes[index] - 128][0].getHeight() >> 1;
		if (actorHalfHeights[index] < 8) {
			actorHalfHeights[index] = 8;
		}
		if (actorTypes[index] == 154 || actorTypes[index] == 155) {
			actorHalfHeights[index] += 2;
		}
		if (actorHalfWidths[index] < 8) {
			actorHalfWidths[index] = 8;
		}
		if (actorTypes[index] == 134 || actorTypes[index] == 135) {
			actorHalfHeights[index] = 10;
		}
	}

	/**
	 * The height comes before the width. Height 30 and width 20 give half height 15 and half width
	 * 10.
	 */
	private static void setActorSize(int index, int height, int width) {
		actorHalfWidths[index] = width >> 1;
		actorHalfHeights[index] = height >> 1;
	}

	// sizes the active actors from their images and moves them to their centres
	private static void initActorSizes() {
		// Starts at slot 1 and sizes only live actors, then shifts them from a top-left to a
		// centre position. With width 24, posX 100 becomes 112. A second call would shift them
		// again. The 134/135 override applies even to dead slots.
		for (int i = 1; i < actorCount; i++) {
			if (actorStates[i] != 0) {
				actorHalfWidths[i] = sprites[actorTypes[i] - 128][0].getWidth() >> 1;
				actorHalfHeights[i] = sprites[actorTypes[i] - 128][0].getHeight() >> 1;
				if (actorHalfHeights[i] < 8) {
					actorHalfHeights[i] = 8;
				}
				if (actorTypes[i] == 154 || actorTypes[i] == 155) {
					actorHalfHeights[i] += 2;
				}
				if (actorHalfWidths[i] < 8) {
					actorHalfWidths[i] = 8;
				}
				posX[i] += actorHalfWidths[i];
				posY[i] += actorHalfHeights[i];
			}
			if (actorTypes[i] == 134 || actorTypes[i] == 135) {
				actorHalfHeights[i] = 10;
			}
		}
	}

	// finds a free actor slot and sets it up; returns -1 if none is left
	private static byte spawnActor(int x, int y, int type) {
		// A freedSlot other than -1 is a reserved slot that is used once and then cleared.
		// Otherwise the first slot with a zero actorStates entry is reused, and a new slot is appended
		// only while actorCount is below maxActors.
		byte slot = -1;
		if (freedSlot == -1) {
			for (byte k = 0; k < actorCount; k++) {
				if (actorStates[k] == 0) {
					slot = k;
					break;
				}
			}
		} else {
			slot = freedSlot;
			freedSlot = -1;
		}
		if (slot == -1 && actorCount < maxActors) {
			slot = actorCount;
			actorCount++;
		}
		if (slot != -1) {
			posX[slot] = x;
			posY[slot] = y;
			actorTypes[slot] = type;
			actorStates[slot] = 1;
			actorTimers[slot] = 0;
			// When type is 0, the sizes are written at index 0, not at the slot, from sprites[0],
			// with 2 added to the half height.
			if (type == 0) {
				actorHalfWidths[type] = gameImages[0].getWidth() / 2;
				actorHalfHeights[type] = gameImages[0].getHeight() / 2 + 2;
			}
			initHealth(type, slot);
		}
		return slot;
	}

	private static void initHealth(int type, int index) {
		int hitPoints;
		// Listed types start with 5 hit points and 164/165/174 with 110; the HUD bar then draws
		// 110 as 20 px. All other types start with 1.
		if (type == 138 || type == 139 || type == 144 || type == 145 || type == 156 || type == 157
				|| type == 162 || type == 163) {
			hitPoints = 5;
		} else if (type == 164 || type == 165 || type == 174) {
			hitPoints = 110;
		} else {
			hitPoints = 1;
		}
		health[index] = hitPoints;
	}

	public static byte spawnSprite(int x, int y, int type, int height, int width) {
		byte slot;
		// Callers must check for -1, which means no slot was free. On success the given dimensions
		// replace any size spawnActor set.
		if (-1 != (slot = spawnActor(x, y, type))) {
			setActorSize(slot, height, width);
		}
		return slot;
	}

    /*
     * Advances the game by one tick. All game state lives in static fields. The tick first handles
     * level-end checks, fade and teleport sequencing, timed pick-up spawning and timer countdowns. It
     * then walks every actor slot, running player physics for type 0 and contact, attack and
     * state-machine logic for every other type. Actors are parallel arrays indexed by slot: posX,
     * posY, health, actorTypes, actorStates, actorTimers and actorHalfWidths. A state of 0 marks a free
     * slot, and slot 0 supplies the player position that every distance test uses. The player's attack
     * arrives through attackDirection and the hitX/hitMinY/hitMaxY box, and tick clears it at
     * the end of the tick. Each actor's byte timer is decremented after its step, so state code treats
     * a negative timer as expired.
     */

    // Advances one frame: level events, player physics, pick-ups, enemy behaviour and spawning.
    public static void tick() {
    	// This branch runs on every tick that stageClearTicks equals 40. The music call, the drift
    	// stop and the fade set-up around the player therefore repeat until it changes.
    	if(stageClearTicks == 40)
    	{
    		GameUtils.playMusic(5);
    		   speedBoost = 0;
    		   holeX = posX[0] - 8;
    		   holeY = posY[0] + tileHeight;
    		   holeMode = 2;
    	}
    	else
    	{
            if (stageClearTicks > 65) {
                nextStageRequested = true;
            }
    	}

        // Counts ticks since a pick-up was last kept, and is compared against the stage's spawn
        // delay below.
        spawnTimer++;

        // Example: starting from alpha 0 in a raising mode, alpha reaches 64 after 16 ticks and
        // the mode clears on the 17th.
        if (holeMode != 0) {
            if (holeMode == 2) {
                if (riseHeight > 0) {
                    riseHeight = (byte) (riseHeight - 2);
                } else {
                    holeMode = 0;
                }
            } else if (riseHeight < 64) {
                riseHeight = (byte) (riseHeight + 4);
            } else {
                holeMode = 0;
            }
        }

        // Both wall checks run before the move, so the drift is skipped entirely, rather than
        // clipped, whenever either side is blocked.
        if (slipperyFloor && !isBlockedLeft(0) && !isBlockedRight(0)) {
            posX[0] += speedBoost / 2;
        }

        // Recomputed every tick from the player's current position. The slowZoneMinX > 0 test is
        // what disables an unset zone.
        inSlowZone = (slowZoneMinX > 0) && ((posX[0] > slowZoneMinX) && (posX[0] < slowZoneMaxX)) && ((posY[0] > slowZoneMinY) && (posY[0] < slowZoneMaxY));

        if (teleportState != 0) {
            if (teleportState != 2) {
                if (teleportStep < 4) {
                    teleportStep++;
                } else {
                    teleportState = 0;
                }
            } else if (teleportStep > 0) {
                teleportStep--;
            } else if (holeMode == 0) {
                // A type-1 destination keeps the same index and freezes the player into the busy
                // pose for 20 ticks. Any other type advances to the next destination.
                if (teleportTypes[teleportIndex] != 1) {
                    teleportIndex++;
                } else {
                    busyTimer = 20;
                    animFrame = 7;
                }

                // Wraps the index so that advancing past the last destination returns to the
                // first.
                if (teleportIndex >= teleportCount) {
                    teleportIndex = 0;
                }

                // The player is placed 1 pixel left of and 4 pixels above the stored destination.
                // The effect is then anchored at that placed position.
                posX[0] = (teleportX[teleportIndex] - 1);
                posY[0] = (teleportY[teleportIndex] - 4);
                // Moving to state 1 makes the following ticks count teleportStep back up to 4
                // before the sequence ends.
                teleportState = 1;
                effectX = posX[0];
                effectY = posY[0];

                // Only destinations of a type other than 1 restart the effect.
                if (teleportTypes[teleportIndex] != 1) {
                    effectTimer = 5;
                }
            }
        }

        // spawnDelays is read before stageNumber < 51 is tested, so stageNumber must be at least 1
        // and inside the table even on stages above 50.
        if (!pickupOnField && spawnTimer > spawnDelays[stageNumber - 1] && stageNumber < 51) {
            int rate = nextRandom(pickupRollBounds[stageNumber - 1]);
            int spawnType = 0;

            // Draws below 15 give type 200, below 25 give 204, below 35 give 201, below 45 give
            // 202 and below 50 give 203. Larger draws leave spawnType at 0.
            if (rate < 15) {
                spawnType = 200;
            } else if (rate < 25) {
                spawnType = 204;
            } else if (rate < 35) {
                spawnType = 201;
            } else if (rate < 45) {
                spawnType = 202;
            } else if (rate < 50) {
                spawnType = 203;
            }

            // The position is measured from the view's top-left corner plus a 16-pixel margin. X
            // uses a draw bounded by 208, and Y uses one bounded by screenHeight - 32.
            int spawnX = ((nextRandom(208) - cameraOffsetX) + 16);
            int spawnY = ((nextRandom(screenHeight - 32) - cameraOffsetY) + 16);
            byte slot;

            // Uses the product of the X and Y gaps rather than a true distance. For example, gaps
            // of 40 and 30 give 1200, which passes, but any spot in the player's row or column
            // gives 0 and is rejected. spawnSprite is only called once this test passes, and -1
            // means no slot was available.
            if (((Math.abs(posX[0] - spawnX) * Math.abs(posY[0] - spawnY)) > 900) && ((slot = spawnSprite(spawnX, spawnY, spawnType, 16, 16)) != -1)) {
                // A pick-up that lands on ground is released again without resetting spawnTimer,
                // so another attempt follows on the next tick. Otherwise it gets an 80-tick timer
                // and blocks further spawns.
                if (!isOnGround(slot)) {
                    actorTimers[slot] = 80;
                    pickupOnField = true;
                    spawnTimer = 0;
                } else {
                    resetSprite(slot);
                }
            }
        }

        // The snapshot must come before the actor loop, because contact there can set playerHurt
        // during this tick.
        wasHurt = playerHurt;
        runTrailX[2] = runTrailX[1];
        runTrailX[1] = runTrailX[0];
        runTrailX[0] = 0;
        runTrailY[2] = runTrailY[1];
        runTrailY[1] = runTrailY[0];

        // Pick-up 200 sets the timer to 50, and the flag lasts until the tick after the timer has
        // run down to 0.
        if (invincibleTimer > 0) {
            invincibleTimer--;
        } else {
            invincible = false;
        }

        if (busyTimer > 0) {
            busyTimer--;

            if (busyTimer == 0) {
                animFrame = 0;
            }
        }

        if (bossHitTimer > 0) {
            bossHitTimer--;
        }

        if (lifeGainTimer > 0) {
            lifeGainTimer--;
        }

        if (flashTimer > 0) {
            flashTimer--;
        }

        // Caps the counter at 20, so an idle effect stays finished until someone resets the timer.
        if (effectTimer < 20) {
            effectTimer++;
        }

        // Counts live slots of any type below 190, including the type-0 slot. The level-advance
        // check after the loop compares this count with 1.
        int activeCount = 0;

        // Free slots, with state 0, skip all logic but still have their timer decremented below.
        for (int idx = 0; idx < actorCount; idx++) {
            if (actorStates[idx] != 0) {
                if (actorTypes[idx] < 190) {
                    activeCount++;
                }

                // Type 0 runs player movement. Every other type goes through contact, attack, zone
                // and state-machine handling.
                switch (actorTypes[idx]) {
                    case 0:
                        // Above stageClearTicks 40 the player's physics are skipped entirely.
                        if (stageClearTicks > 40) {
                            break;
                        }

                        // The player must be strictly inside the zone and not hurt. A lift raises
                        // the player by 14 plus the current fallSpeed, so at fallSpeed 7 that is
                        // 21 pixels. On a platform, the platform offset is subtracted from that.
                        if (zoneMinX > 0 && ((posY[0] > zoneMinY) && (posY[0] < zoneMaxY) && ((posX[0] > zoneMinX) && (posX[0] < zoneMaxX) && !playerHurt))) {
                            if (zoneLifts) {
                                if (jumpState == 1) {
                                    posY[0] -= 14 + fallSpeed - heroJumpSpeedStates[heroJumpStepIndex];
                                } else {
                                    posY[0] -= 14 + fallSpeed;
                                }

                                // Clearing airTime keeps time spent in a lift from counting toward
                                // a hard landing.
                                airTime = 0;
                            } else {
                                // The push is undone completely if it leaves the player blocked on
                                // either side, so zones never press the player into walls.
                                posX[0] += zonePush;

                                if (isBlockedLeft(0) || isBlockedRight(0)) {
                                    posX[0] -= zonePush;
                                }
                            }
                        }

                        // Taken when the player is supported, either by jumpState 1 or by the
                        // ground check.
                        if ((jumpState == 1) || isPlayerOnGround()) {
                            // More than 12 ticks of full-speed fall puts the player into the busy
                            // pose for 20 ticks.
                            if (airTime > 12) {
                                busyTimer = 20;
                                animFrame = 7;
                            }

                            frozenTimer = 0;
                            airTime = 0;

                            // Snaps Y down to the tile grid. For example, with tileHeight 8, a
                            // posY of 101 becomes 96.
                            if (jumpState != 0) {
                                posY[idx] -= posY[idx] % tileHeight;
                            }

                            // Landing from the air, or any supported tick while hurt, returns the
                            // player to state 0. The landing marks are placed only when the fall
                            // was at full speed.
                            if ((jumpState != 1) || playerHurt) {
                                if (fallSpeed == 7 && jumpState != 0) {
                                    footRightX = (posX[0] + 2);
                                    footRightY = (posY[0] + 8);
                                    footLeftX = (posX[0] - 2);
                                    footLeftY = (posY[0] + 8);
                                    footLeftFrame = 0;
                                    footRightFrame = 0;
                                }

                                jumpState = 0;
                            }

                            airDriftX = 0;
                        } else {
                            // The first airborne tick snaps Y to the grid and starts the fall at
                            // speed 2.
                            if (jumpState != 2) {
                                posY[idx] -= posY[idx] % tileHeight;
                                fallSpeed = 2;
                            }

                            posY[idx] += fallSpeed;

                            // At full speed a further 7-pixel drop is tried. It is taken back if
                            // it reaches ground, so the player lands through the normal path on
                            // the next tick.
                            if (fallSpeed == 7 && !isPlayerOnGround()) {
                                posY[idx] += 7;

                                if (!playerHurt) {
                                    airTime++;
                                }

                                if (isPlayerOnGround()) {
                                    posY[idx] -= 7;
                                }
                            }

                            // Speed is raised after it is used: 2, 3, 4, 5, 6, then 7 from the
                            // sixth airborne tick onward.
                            if (fallSpeed < 7) {
                                fallSpeed++;
                            }

                            jumpState = 2;

                            // Knockback moves the player only while the wall check in that
                            // direction is clear. The first wall contact cancels the remaining
                            // knockback.
                            if (airDriftX != 0) {
                                if (airDriftX > 0) {
                                    if (!hitsWallRight(0)) {
                                        posX[idx] += airDriftX;
                                    } else {
                                        airDriftX = 0;
                                    }
                                } else if (!hitsWallLeft(0)) {
                                    posX[idx] += airDriftX;
                                } else {
                                    airDriftX = 0;
                                }
                            }
                        }

                        // If the fall this tick ended on ground, Y is snapped to the grid so the
                        // next tick sees the player standing.
                        if (jumpState == 2 && isOnGround(idx)) {
                            posY[idx] -= posY[idx] % tileHeight;
                        }

                        break;

                    default:
                        // Contact uses squared distance from the player. 225 means within 15
                        // pixels, and actors with more than 100 health use 900, or 30 pixels. For
                        // example, gaps of 10 and 10 give 200, which touches.
                        int dx = posX[0] - posX[idx];
                        int dy = posY[0] - posY[idx];
                        int distSq = dx * dx + dy * dy;
                        int range = 225;

                        if (health[idx] > 100) {
                            range = 900;
                        }

                        if (distSq < range) {
                            // Type 199 is what defeated enemies become. Its health holds its score
                            // value, and state 17 marks it as already scored so a second touch
                            // adds nothing while it floats away.
                            if (actorTypes[idx] == 199) {
                                if (actorStates[idx] != 17) {
                                    playerScore += health[idx];
                                    lifeScore += health[idx];

                                    // Only one life is granted per collection, even if a single
                                    // value carries lifeScore well past 5000.
                                    if (lifeScore > 5000) {
                                        lifeScore -= 5000;
                                        lifeGainTimer = 12;
                                        playerLives = playerLives + 1;
                                    }

                                    GameUtils.playMusic(3);
                                }

                                actorStates[idx] = 17;
                                actorTimers[idx] = 101;
                            }
                            else if (actorTypes[idx] == 200) {
                                resetSprite(idx);
                                GameUtils.playMusic(3);
                                invincible = true;
                                invincibleTimer = 50;
                                pickupOnField = false;
                            } else if (actorTypes[idx] == 201) {
                                resetSprite(idx);
                                GameUtils.playMusic(3);
                                longReachCharges = 6;
                                pickupOnField = false;
                            } else if (actorTypes[idx] == 202) {
                                resetSprite(idx);
                                GameUtils.playMusic(3);
                                shotsLeft = 6;
                                pickupOnField = false;
                            } else if (actorTypes[idx] == 203) {
                                resetSprite(idx);
                                GameUtils.playMusic(3);
                                playerLives = playerLives + 1;
                                pickupOnField = false;
                            } else if (actorTypes[idx] == 204) {
                                resetSprite(idx);
                                GameUtils.playMusic(3);
                                pickupOnField = false;
                                flashTimer = 50;

                                // The freeze removes several kinds of actor: those in state 41
                                // other than types 176, 170 and 171; types 162 and 163 in state
                                // 35; and types 193 to 195 in any state.
                                for (int j = 0; j < actorCount; j++) {
                                    if ((actorStates[j] == 41 && (actorTypes[j] != 176) && (actorTypes[j] != 170) && (actorTypes[j] != 171)) || ((actorTypes[j] == 162 || actorTypes[j] == 163) && actorStates[j] == 35) || actorTypes[j] == 193 || actorTypes[j] == 194 || actorTypes[j] == 195) {
                                        resetSprite(j);
                                    }

                                    // Every other live actor with health below 100, a type below
                                    // 190, a type outside the excluded list and a state other than
                                    // carried is stunned in state 8 for 50 ticks.
                                    if ((actorStates[j] != 0) && ((health[j] < 100) && (actorTypes[j] != 167) && (actorTypes[j] != 170) && (actorTypes[j] != 171) && (actorTypes[j] != 172) && (actorTypes[j] != 173) && (actorTypes[j] != 168) && (actorTypes[j] != 169) && (actorTypes[j] != 176) && (actorTypes[j] != 177))) {

                                        if (actorTypes[j] < 190 && actorStates[j] != 10) {
                                            actorStates[j] = 8;
                                            actorTimers[j] = 50;
                                        }
                                    }
                                }
                            } else if ((actorStates[idx] == 8 || actorStates[idx] == 9)) {
                                if (health[idx] < 1 || flashTimer > 0) {
                                    actorStates[idx] = 10;
                                    carrying = true;
                                }
                            } else if ((!invincible && !playerHurt && (actorStates[idx] != 10) && (actorStates[idx] != 35) && (actorStates[idx] != 40) && (actorStates[idx] != 41) && (actorStates[idx] != 12) && (actorStates[idx] != 11) && (actorStates[idx] != 59))) {
                                jumpState = 2;
                                fallSpeed = 7;
                                playerHurt = true;
                                posY[0] -= 24;
                                animFrame = 7;
                                pressedKey = 0;
                                frozenTimer = 15;
                                playerLives--;

                                if (playerLives > 0) {
                                    GameUtils.playMusic(1);
                                    midlet.startVibra(200);
                                } else {
                                    GameUtils.playMusic(6);
                                    midlet.startVibra(1000);
                                }
                            }
                        }

                        // Only types below 197 can be struck or be moved by a lift zone.
                        if (actorTypes[idx] < 197) {
                            // To be struck, an actor must be outside slot 0, have a type below
                            // 190, be in none of the excluded states, lie right of hitX and lie
                            // strictly inside the vertical band.
                            if ((attackDirection == FACING_RIGHT)) {
                                if ((idx > 0) && ((actorStates[idx] != 12) && (actorStates[idx] != 11) && (actorStates[idx] != 40) && (actorStates[idx] != 35) && (actorStates[idx] != 39) && (actorStates[idx] != 59) && (actorStates[idx] != 41) && (actorStates[idx] != 8) && (actorStates[idx] != 9) && (actorTypes[idx] < 190) && (posX[idx] > hitX) && (((posY[idx] > hitMinY) && (posY[idx] < hitMaxY))))) {
                                    // Actors above 100 health need several hits. Each hit removes
                                    // one point, except on types 168 and 169, and gives a 6-tick
                                    // stun. For example, 103 health takes 3 hits to reach 100.
                                    if (health[idx] > 100) {
                                        if (actorTypes[idx] != 168 && actorTypes[idx] != 169) {
                                            health[idx]--;
                                            actorStates[idx] = 8;
                                            actorTimers[idx] = 6;
                                        }

                                        // At exactly 100 health, the listed types switch to state
                                        // 47 and every type-167 actor is released before the
                                        // explosion.
                                        if (health[idx] == 100) {
                                            if (actorTypes[idx] == 174 || actorTypes[idx] == 175 || actorTypes[idx] == 164 || actorTypes[idx] == 165 || actorTypes[idx] == 166) {
                                                actorStates[idx] = 47;
                                                actorTimers[idx] = 6;
                                            }

                                            for (int k = 0; k < actorCount; k++) {
                                                if (actorTypes[k] == 167) {
                                                    resetSprite(k);
                                                }
                                            }

                                            explodeAt(idx);
                                        }
                                    } else if (health[idx] > 1) {
                                        if (bossAlive) {
                                            if (actorTypes[idx] == 176) {
                                                bossHitTimer = 6;
                                            }

                                            if (actorTypes[idx] != 172 && actorTypes[idx] != 173) {
                                                health[idx]--;
                                                actorStates[idx] = 8;
                                                actorTimers[idx] = 2;
                                            }
                                        } else {
                                            health[idx]--;
                                            actorStates[idx] = 59;
                                            actorTimers[idx] = (byte) Math.abs((posX[0] - posX[idx]) / 32);
                                        }
                                    } else if (bossAlive) {
                                        if (actorTypes[idx] == 176) {
                                            health[idx]--;
                                            bossHitTimer = 6;

                                            if (health[idx] == 0) {
                                                actorStates[idx] = 47;
                                                actorTimers[idx] = 6;
                                                explodeAt(idx);
                                            }
                                        } else if (actorTypes[idx] == 167 || actorTypes[idx] == 170 || actorTypes[idx] == 171 || actorTypes[idx] == 172 || actorTypes[idx] == 177 || actorTypes[idx] == 173) {
                                            // these types are not hurt here
                                        } else {
                                            // Health never goes below 0 here. The actor is stunned
                                            // for 50 ticks and becomes the pending target if it is
                                            // nearer the player in X than the current one.
                                            if (health[idx] > 0) {
                                                health[idx]--;
                                            }

                                            // Keeps the struck actor with the smallest X gap to
                                            // the player. For example, a current target 40 pixels
                                            // away is replaced by a new one 24 pixels away. Equal
                                            // gaps keep the first.
                                            if ((targetIndex == -1 || (Math.abs(posX[targetIndex] - posX[0]) > Math.abs(posX[idx] - posX[0])))) {
                                                targetIndex = idx;
                                            }

                                            actorStates[idx] = 8;
                                            actorTimers[idx] = 50;
                                        }
                                    } else {
                                        // Without bossAlive, every low-health actor loses a
                                        // point, stays at 0 or above, and is stunned and
                                        // considered as the target.
                                        if (health[idx] > 0) {
                                            health[idx]--;
                                        }

                                        if ((targetIndex == -1 || (Math.abs(posX[targetIndex] - posX[0]) > Math.abs(posX[idx] - posX[0])))) {
                                            targetIndex = idx;
                                        }

                                        actorStates[idx] = 8;
                                        actorTimers[idx] = 50;
                                    }
                                }
                            } else if ((attackDirection == FACING_LEFT)) {
                                if ((idx > 0) && ((actorStates[idx] != 12) && (actorStates[idx] != 11) && (actorStates[idx] != 40) && (actorStates[idx] != 35) && (actorStates[idx] != 39) && (actorStates[idx] != 41) && (actorStates[idx] != 59) && (actorStates[idx] != 8) && (actorStates[idx] != 9) && (actorTypes[idx] < 190) && ((posX[idx] < hitX) && (((posY[idx] > hitMinY) && (posY[idx] < hitMaxY)))))) {
                                    if (health[idx] > 100) {
                                        if (actorTypes[idx] != 168 && actorTypes[idx] != 169) {
                                            health[idx]--;
                                            actorStates[idx] = 8;
                                            actorTimers[idx] = 6;
                                        }

                                        if (health[idx] == 100) {
                                            if (actorTypes[idx] == 174 || actorTypes[idx] == 175 || actorTypes[idx] == 164 || actorTypes[idx] == 165 || actorTypes[idx] == 166) {
                                                actorStates[idx] = 47;
                                                actorTimers[idx] = 6;
                                            }

                                            for (int k = 0; k < actorCount; k++) {
                                                if (actorTypes[k] == 167) {
                                                    resetSprite(k);
                                                }

                                            }
                                            explodeAt(idx);
                                        }
                                    } else if (health[idx] > 1) {
                                        if (bossAlive) {
                                            if (actorTypes[idx] == 176) {
                                                bossHitTimer = 6;
                                            }

                                            if (actorTypes[idx] != 172 && actorTypes[idx] != 173) {
                                                health[idx]--;
                                                actorStates[idx] = 8;
                                                actorTimers[idx] = 2;
                                            }
                                        } else {
                                            health[idx]--;
                                            actorStates[idx] = 59;
                                            actorTimers[idx] = (byte) Math.abs((((posX[0] - posX[idx])) / 32));
                                        }
                                    } else if (actorTypes[idx] == 176) {
                                        health[idx]--;
                                        bossHitTimer = 6;

                                        if (health[idx] == 0) {
                                            actorStates[idx] = 47;
                                            actorTimers[idx] = 6;
                                            explodeAt(idx);
                                        }
                                    } else if (bossAlive && (actorTypes[idx] == 167 || actorTypes[idx] == 170 || actorTypes[idx] == 171 || actorTypes[idx] == 177 || actorTypes[idx] == 172 || actorTypes[idx] == 173)) {
                                        // these types are not hurt here
                                    } else {
                                        if (health[idx] > 0) {
                                            health[idx]--;
                                        }

                                        if ((targetIndex == -1 || (Math.abs(posX[targetIndex] - posX[0]) > Math.abs(posX[idx] - posX[0])))) {
                                            targetIndex = idx;
                                        }

                                        actorStates[idx] = 8;
                                        actorTimers[idx] = 50;
                                    }
                                }
                            }

                            // In a lifting zone, actors rise 6 pixels per tick and drift 4 pixels
                            // right once above Y 50. A falling stunned actor switches to state 9,
                            // and a falling actor switches to idle.
                            if (zoneMinX > 0 && ((posY[idx] > zoneMinY) && (posY[idx] < zoneMaxY) && ((posX[idx] > zoneMinX) && (posX[idx] < zoneMaxX)))) {
                                if (zoneLifts) {
                                    posY[idx] -= 6;

                                    if (posY[idx] < 50) {
                                        posX[idx] += 4;
                                    }

                                    if (actorStates[idx] == 8 && !isOnGround(idx)) {
                                        actorStates[idx] = 9;
                                    } else if (actorStates[idx] == 9) {
                                        // State 9 loses one extra timer point here on top of the
                                        // decrement after the loop, so inside a lift its timer
                                        // runs out twice as fast.
                                        actorTimers[idx]--;

                                        if (actorTimers[idx] < 0) {
                                            actorStates[idx] = 2;
                                        }
                                    }

                                    if (actorStates[idx] == 1) {
                                        actorStates[idx] = 2;
                                    }
                                }
                            } else if (actorStates[idx] != 12 && actorStates[idx] != 11 && actorStates[idx] != 10
                                    && actorStates[idx] != 1 && actorStates[idx] != 29 && actorStates[idx] != 30
                                    && actorStates[idx] != 9 && actorStates[idx] != 7 && actorStates[idx] != 47
                                    && actorStates[idx] != 27 && actorStates[idx] != 28 && actorStates[idx] != 44
                                    && actorStates[idx] != 45 && actorStates[idx] != 20 && actorStates[idx] != 21
                                    && actorStates[idx] != 39 && actorStates[idx] != 59 && actorStates[idx] != 48
                                    && actorStates[idx] != 49 && actorStates[idx] != 50 && actorStates[idx] != 51
                                    && actorStates[idx] != 52 && actorStates[idx] != 53 && actorStates[idx] != 33
                                    && actorStates[idx] != 34 && actorStates[idx] != 32 && actorStates[idx] != 38
                                    && actorStates[idx] != 37 && actorStates[idx] != 35 && actorStates[idx] != 31
                                    && actorStates[idx] != 36 && actorStates[idx] != 2 && actorStates[idx] != 22
                                    && actorStates[idx] != 23 && actorStates[idx] != 58 && actorStates[idx] != 25
                                    && actorStates[idx] != 24 && actorStates[idx] != 26 && !isOnGround(idx)) {
                                if (actorStates[idx] == 8) {
                                    actorStates[idx] = 9;
                                } else {
                                    actorStates[idx] = 1;
                                }
                            }
                        }

                        // Horizontal step per tick for walking states. It is 5 by default, 7 for
                        // types 134, 135, 152 and 153, 4 for 138 and 139, 2 for 162, 163 and 168
                        // to 173, and 1 for 166.
                        int step = 5;

                        if ((actorTypes[idx] == 152) || (actorTypes[idx] == 153) || (actorTypes[idx] == 134) || (actorTypes[idx] == 135)) {
                            step = 7;
                        } else if ((actorTypes[idx] == 138) || (actorTypes[idx] == 139)) {
                            step = 4;
                        } else if ((actorTypes[idx] == 162) || (actorTypes[idx] == 163) || (actorTypes[idx] == 168) || (actorTypes[idx] == 169) || (actorTypes[idx] == 170) || (actorTypes[idx] == 171) || (actorTypes[idx] == 172) || (actorTypes[idx] == 173)) {
                            step = 2;
                        } else if (actorTypes[idx] == 166) {
                            step = 1;
                        }

                        switch (actorStates[idx]) {
                            // Falling at 8 pixels per tick. On landing, a stunned actor with time
                            // left returns to state 8, type 167 is released, and anything else
                            // goes idle. initHealth is called when the actor's health is 0
                            // or less.
                            case 1:
                            case 9:
                                posY[idx] += 8;

                                if (isOnGround(idx)) {
                                    if (actorStates[idx] == 9 && actorTimers[idx] > 0) {
                                        actorStates[idx] = 8;
                                    } else if (actorTypes[idx] != 167) {
                                        actorStates[idx] = 2;

                                        if (health[idx] <= 0) {
                                            initHealth(actorTypes[idx], idx);
                                        }
                                    } else {
                                        resetSprite(idx);
                                    }

                                    posY[idx] -= posY[idx] % tileHeight;
                                }
                                break;
                            case 2:
                                // The idle state is handed to EnemyRenderer.updateState.
                                EnemyRenderer.updateState(idx);
                                break;
                            case 42:
                                // The actor switches to state 18 for 10 ticks when it is 4 to 16
                                // pixels to the player's left. The walk below still runs on this
                                // tick.
                                if ((actorStates[idx] != 18) && ((posX[idx] < posX[0] + 16) && (posX[idx] > posX[0] - 4))) {
                                    actorStates[idx] = 18;
                                    actorTimers[idx] = 10;
                                }
                                // falls through to the walk to the left
                            case 3:
                                // After a step left into a wall, the actor tries climbing 8 pixels
                                // up and 8 further left. If that spot is inside a wall too, every
                                // move is undone and the actor goes idle. The climb attempt ends
                                // the tick.
                                posX[idx] -= step;

                                if (isBlockedLeft(idx)) {
                                    posY[idx] -= 8;
                                    posX[idx] -= 8;

                                    if (isInsideWall(idx)) {
                                        posX[idx] += step;
                                        posY[idx] += 8;
                                        posX[idx] += 8;
                                        actorStates[idx] = 2;
                                    }
                                    break;
                                }

                                // With no ground ahead, the actor probes 8 pixels down and 8
                                // further left. If there is still no ground, the step is undone
                                // and it goes idle. Y is restored either way, but the extra 8
                                // pixels of X is kept when the probe finds ground.
                                if (!isOnGround(idx)) {
                                    posY[idx] += 8;
                                    posX[idx] -= 8;

                                    if (!isOnGround(idx)) {
                                        posX[idx] += 8;
                                        posX[idx] += step;
                                        actorStates[idx] = 2;
                                    }

                                    posY[idx] -= 8;
                                }

                                // An expired timer undoes this tick's step and ends the walk.
                                if (actorTimers[idx] < 0) {
                                    posX[idx] += step;
                                    actorStates[idx] = 2;
                                }
                                break;
                            case 43:
                                // Mirror of state 42: the actor switches to state 18 when it is 4
                                // to 16 pixels to the player's right, then walks right on this
                                // tick.
                                if ((actorStates[idx] != 18) && ((posX[idx] < posX[0] + 4) && (posX[idx] > posX[0] - 16))) {
                                    actorStates[idx] = 18;
                                    actorTimers[idx] = 10;
                                }
                                // falls through to the walk to the right
                            case 4:
                                // Mirror of the left walk. Here, though, the timer expiry is
                                // checked only when the step was not blocked.
                                posX[idx] += step;

                                if (isBlockedRight(idx)) {
                                    posY[idx] -= 8;
                                    posX[idx] += 8;

                                    if (isInsideWall(idx)) {
                                        posX[idx] -= step;
                                        posY[idx] += 8;
                                        posX[idx] -= 8;
                                        actorStates[idx] = 2;
                                    }
                                } else {
                                    if (!isOnGround(idx)) {
                                        posY[idx] += 8;
                                        posX[idx] += 8;

                                        if (!isOnGround(idx)) {
                                            posX[idx] -= 8;
                                            posX[idx] -= step;
                                            actorStates[idx] = 2;
                                        }

                                        posY[idx] -= 8;
                                    }

                                    if (actorTimers[idx] < 0) {
                                        posX[idx] -= step;
                                        actorStates[idx] = 2;
                                    }
                                }
                                break;
                            // Moves right while following slopes. With no ground, it first tries 8
                            // pixels down and right, then 8 pixels up and right, undoing each
                            // probe that finds nothing. Being blocked on the right or an expired
                            // timer undoes the step and ends the state.
                            case 5:
                                posX[idx] += step;

                                if (!isOnGround(idx)) {
                                    posY[idx] += 8;
                                    posX[idx] += 8;

                                    if (!isOnGround(idx)) {
                                        posX[idx] -= 8;
                                        posY[idx] -= 8;
                                    }
                                }

                                if (!isOnGround(idx)) {
                                    posY[idx] -= 8;
                                    posX[idx] += 8;

                                    if (!isOnGround(idx)) {
                                        posX[idx] -= 8;
                                        posY[idx] += 8;
                                    }
                                }

                                if (!isBlockedRight(idx) && actorTimers[idx] >= 0) {
                                    break;
                                }

                                posX[idx] -= step;
                                actorStates[idx] = 2;
                                break;
                            // Mirror of state 5, moving left.
                            case 6:
                                posX[idx] -= step;

                                if (!isOnGround(idx)) {
                                    posY[idx] += 8;
                                    posX[idx] -= 8;

                                    if (!isOnGround(idx)) {
                                        posX[idx] += 8;
                                        posY[idx] -= 8;
                                    }
                                }

                                if (!isOnGround(idx)) {
                                    posY[idx] -= 8;
                                    posX[idx] -= 8;

                                    if (!isOnGround(idx)) {
                                        posX[idx] += 8;
                                        posY[idx] += 8;
                                    }
                                }

                                if (!isBlockedLeft(idx) && actorTimers[idx] >= 0) {
                                    break;
                                }

                                posX[idx] += step;
                                actorStates[idx] = 2;
                                break;
                            case 47:
                                // When its timer expires, state 47 drops off screen through state
                                // 39. Before that it hops like state 7.
                                if (actorTimers[idx] < 0) {
                                    actorStates[idx] = 39;
                                    break;
                                }
                                // falls through
                            case 7:

                                // A hop that rises twice the timer each tick, with 3 forced to 1.
                                // A timer of 6 rises 12, 10, 8 and 6 pixels, then 0 pixels, then
                                // falls through state 1.
                                if (actorTimers[idx] < 0) {
                                    actorStates[idx] = 1;
                                } else {
                                    posY[idx] -= (actorTimers[idx] * 2);

                                    if (actorTimers[idx] == 3) {
                                        actorTimers[idx] = 1;
                                    }
                                }
                                break;
                            case 8:
                            case 18:
                            case 40:
                            case 41:
                            case 54:
                            case 55:
                            case 58:

                                // When the stun or pause ends, state 41 (except type 176) and
                                // types 167 and 177 are released while stageNumber is at most 50.
                                // Everything else goes idle, and an actor with no health left gets
                                // initHealth.
                                if (actorTimers[idx] < 0) {
                                    if ((((actorStates[idx] == 41) && (actorTypes[idx] != 176)) || (actorTypes[idx] == 167) || (actorStates[idx] == 167) || (actorTypes[idx] == 177)) && stageNumber <= 50) {
                                        resetSprite(idx);
                                    } else {
                                        actorStates[idx] = 2;

                                        if (health[idx] <= 0) {
                                            initHealth(actorTypes[idx], idx);
                                        }
                                    }
                                }
                                break;
                            case 10:
                                // A carried actor is held 5 pixels to the player's facing side and
                                // 5 pixels above the player, moving with them every tick.
                                if (facing == FACING_LEFT) {
                                    posX[idx] = posX[0] + 5;
                                } else {
                                    posX[idx] = posX[0] - 5;
                                }

                                posY[idx] = (posY[0] - 5);

                                // When the carry ends, type 167 is released. Anything else is
                                // dropped idle and raised 8 pixels at a time out of walls,
                                // stopping at Y 8.
                                if (actorTimers[idx] < 0) {
                                    if (actorTypes[idx] != 167) {
                                        actorStates[idx] = 2;

                                        while ((isInsideWall(idx) && posY[idx] > 8)) {
                                            posY[idx] -= 8;
                                        }

                                        if (health[idx] <= 0) {
                                            initHealth(actorTypes[idx], idx);
                                        }
                                    } else {
                                        resetSprite(idx);
                                    }
                                }
                                break;
                            case 11:

                                // Thrown right at 32 pixels per tick until it passes 15 pixels
                                // inside the view's right edge. Reaching the edge cancels the
                                // attack and the pending target.
                                if (posX[idx] > ((-cameraOffsetX) + 240 - 15)) {
                                    attackDirection = 0;
                                    targetIndex = -1;

                                    // An actor with health left is clamped to the edge, loses a
                                    // point and resumes, stunned if a freeze is running. Type 205
                                    // is released instead.
                                    if (health[idx] > 1) {
                                        posX[idx] = (((-cameraOffsetX) + 240) - 15);
                                        health[idx]--;

                                        if (flashTimer == 0) {
                                            actorStates[idx] = 2;
                                        } else {
                                            actorStates[idx] = 8;
                                        }
                                    } else if (actorTypes[idx] == 205) {
                                        resetSprite(idx);
                                    } else {
                                        // Otherwise the actor becomes a type-199 collectible
                                        // bouncing in state 13. It is worth 100 plus 50 times a
                                        // draw from nextRandom(4), or 1000 for the listed types. A
                                        // draw of 2 gives 200.
                                        if (actorTypes[idx] != 138 && actorTypes[idx] != 139 && actorTypes[idx] != 145 && actorTypes[idx] != 144 && actorTypes[idx] != 151 && actorTypes[idx] != 150 && actorTypes[idx] != 157 && actorTypes[idx] != 156 && actorTypes[idx] != 163 && actorTypes[idx] != 162) {
                                            health[idx] = (100 + nextRandom(4) * 50);
                                        } else {
                                            health[idx] = 1000;
                                        }

                                        posX[idx] = ((-cameraOffsetX) + 240);
                                        actorTypes[idx] = 199;
                                        actorHalfHeights[idx] = 8;
                                        actorStates[idx] = 13;
                                        actorTimers[idx] = (byte) (nextRandom(5) + 55);
                                    }
                                } else {
                                    posX[idx] += 32;
                                }
                                break;
                            case 12:

                                // Mirror of state 11 for a throw to the left, ending as a
                                // collectible in state 14.
                                if (posX[idx] < (-cameraOffsetX) + 15) {
                                    attackDirection = 0;
                                    targetIndex = -1;

                                    if (health[idx] > 1) {
                                        posX[idx] = -cameraOffsetX + 15;
                                        health[idx]--;

                                        if (flashTimer == 0) {
                                            actorStates[idx] = 2;
                                        } else {
                                            actorStates[idx] = 8;
                                        }
                                    } else if (actorTypes[idx] == 205) {
                                        resetSprite(idx);
                                    } else {
                                        if (actorTypes[idx] != 138 && actorTypes[idx] != 139 && actorTypes[idx] != 145 && actorTypes[idx] != 144 && actorTypes[idx] != 151 && actorTypes[idx] != 150 && actorTypes[idx] != 157 && actorTypes[idx] != 156 && actorTypes[idx] != 163 && actorTypes[idx] != 162) {
                                            health[idx] = (100 + nextRandom(4) * 50);
                                        } else {
                                            health[idx] = 1000;
                                        }

                                        posX[idx] = -cameraOffsetX + 15;
                                        actorTypes[idx] = 199;
                                        actorHalfHeights[idx] = 8;
                                        actorStates[idx] = 14;
                                        actorTimers[idx] = (byte) (nextRandom(5) + 55);
                                    }
                                } else {
                                    posX[idx] -= 32;
                                }
                                break;
                            case 13:
                                // States 13 to 16 move diagonally at 16 pixels per tick inside the
                                // view and switch state at its edges. A later edge test overrides
                                // an earlier one in the same tick. Once the timer is below 50 the
                                // collectible falls. For example, a timer of 57 gives 8 bounces.
                                if (actorTimers[idx] < 50) {
                                    actorStates[idx] = 1;
                                }

                                posX[idx] -= 16;
                                posY[idx] -= 16;

                                if (posX[idx] < (-cameraOffsetX) + 16) {
                                    actorStates[idx] = 14;
                                }

                                if (posY[idx] < (-cameraOffsetY) + 16) {
                                    actorStates[idx] = 16;
                                }
                                break;
                            case 14:

                                if (actorTimers[idx] < 50) {
                                    actorStates[idx] = 1;
                                }

                                posX[idx] += 16;
                                posY[idx] -= 16;

                                if (posX[idx] > ((-cameraOffsetX) + 240) - 16) {
                                    actorStates[idx] = 13;
                                }

                                if (posY[idx] < (-cameraOffsetY) + 16) {
                                    actorStates[idx] = 15;
                                }
                                break;
                            case 15:

                                if (actorTimers[idx] < 50) {
                                    actorStates[idx] = 1;
                                }

                                posX[idx] += 16;
                                posY[idx] += 16;

                                if (posX[idx] > ((-cameraOffsetX) + 240) - 16) {
                                    actorStates[idx] = 16;
                                }

                                if (posY[idx] > (-cameraOffsetY) + (screenHeight - 16)) {
                                    actorStates[idx] = 14;
                                }
                                break;
                            case 16:
                                if (actorTimers[idx] < 50) {
                                    actorStates[idx] = 1;
                                }

                                posX[idx] -= 16;
                                posY[idx] += 16;

                                if (posX[idx] < (-cameraOffsetX) + 16) {
                                    actorStates[idx] = 15;
                                }

                                if (posY[idx] > (-cameraOffsetY) + (screenHeight - 16)) {
                                    actorStates[idx] = 13;
                                }
                                break;
                            case 17:
                                // A scored collectible rises 8 pixels per tick and is released
                                // once above the view top.
                                posY[idx] -= 8;

                                if (posY[idx] < (-cameraOffsetY)) {
                                    resetSprite(idx);
                                }

                                break;
                            case 19: {
                                int px;
                                int py;
                                int kind;

                                // Types 130 and 131 fire a type-196 projectile 2 pixels lower;
                                // others fire type 192. Types 130 and 144 aim it left through
                                // state 20, and all others aim it right through state 21.
                                if ((actorTypes[idx] == 130 || actorTypes[idx] == 131)) {
                                    px = posX[idx];
                                    py = posY[idx] + 2;
                                    kind = 196;
                                } else {
                                    px = posX[idx];
                                    py = posY[idx];
                                    kind = 192;
                                }

                                byte hitSlot;

                                if ((hitSlot = spawnSprite(px, py, kind, 15, 7)) != -1) {
                                    if ((actorTypes[idx] == 130 || actorTypes[idx] == 144)) {
                                        actorStates[hitSlot] = 20;
                                    } else {
                                        actorStates[hitSlot] = 21;
                                    }
                                }

                                // The shooter pauses in state 18 for 5 plus a draw ticks even when
                                // no projectile slot was free.
                                actorStates[idx] = 18;
                                actorTimers[idx] = (byte) (5 + nextRandom(5));
                                break;
                            }
                            case 20:

                                // The projectile moves 8 pixels per tick and is released when it
                                // reaches the view's left edge.
                                if (posX[idx] > -cameraOffsetX) {
                                    posX[idx] -= 8;
                                } else {
                                    resetSprite(idx);
                                }

                                break;
                            case 21:

                                // The projectile moves 8 pixels per tick and is released when it
                                // reaches the view's right edge.
                                if (posX[idx] < 240 - cameraOffsetX) {
                                    posX[idx] += 8;
                                } else {
                                    resetSprite(idx);
                                }

                                break;
                            case 22:

                                // States 22 to 25 fly diagonally at 8 pixels per tick inside the
                                // map, with a 15-pixel margin. An expired timer switches to the
                                // drop in state 26, but the move still happens on that tick.
                                if (actorTimers[idx] < 0) {
                                    actorStates[idx] = 26;
                                }

                                posX[idx] -= 8;
                                posY[idx] -= 8;

                                // Bouncing off the left map edge moves the actor to state 23 and
                                // raises its type by one. Turning back left lowers it again, so
                                // the type tracks the flying direction.
                                if (posX[idx] < 15) {
                                    actorStates[idx] = 23;
                                    actorTypes[idx]++;
                                } else if (posY[idx] < 15) {
                                    actorStates[idx] = 24;
                                }

                                break;
                            case 23:

                                if (actorTimers[idx] < 0) {
                                    actorStates[idx] = 26;
                                }

                                posX[idx] += 8;
                                posY[idx] -= 8;

                                if (posX[idx] > (mapPixelWidth - 15)) {
                                    actorStates[idx] = 22;
                                    actorTypes[idx]--;
                                } else if (posY[idx] < 15) {
                                    actorStates[idx] = 25;
                                }

                                break;
                            case 24:

                                if (actorTimers[idx] < 0) {
                                    actorStates[idx] = 26;
                                }

                                posX[idx] -= 8;
                                posY[idx] += 8;

                                if (posX[idx] < 15) {
                                    actorStates[idx] = 25;
                                    actorTypes[idx]++;
                                } else if (posY[idx] > (levelHeight - 15)) {
                                    actorStates[idx] = 22;
                                }

                                break;
                            case 25:

                                if (actorTimers[idx] < 0) {
                                    actorStates[idx] = 26;
                                }

                                posX[idx] += 8;
                                posY[idx] += 8;

                                if (posX[idx] > (mapPixelWidth - 15)) {
                                    actorStates[idx] = 24;
                                    actorTypes[idx]--;
                                } else if (posY[idx] > (levelHeight - 15)) {
                                    actorStates[idx] = 23;
                                }

                                break;
                            // Descends 8 pixels per tick. When it touches ground it backs up those
                            // 8 pixels, snaps to the grid and pauses for 20 plus a draw ticks.
                            case 26:
                                posY[idx] += 8;

                                if (isOnGround(idx)) {
                                    posY[idx] -= 8;
                                    actorStates[idx] = 18;
                                    actorTimers[idx] = (byte) (nextRandom(20) + 20);
                                    posY[idx] -= posY[idx] % tileHeight;
                                }

                                break;
                            case 27:

                                // A sideways hop of 5 pixels per tick, cancelled by walls, rising
                                // twice the timer as in state 7. When the timer expires it falls
                                // sideways in state 29.
                                if (actorTimers[idx] < 0) {
                                    actorStates[idx] = 29;
                                } else {
                                    posX[idx] -= 5;

                                    if ((hitsWallLeft(idx) || actorTimers[idx] < 0)) {
                                        posX[idx] += 5;
                                    }

                                    posY[idx] -= (actorTimers[idx] * 2);

                                    if (actorTimers[idx] == 3) {
                                        actorTimers[idx] = 1;
                                    }
                                }

                                break;
                            case 28:

                                // Mirror of state 27 to the right, ending in state 30.
                                if (actorTimers[idx] < 0) {
                                    actorStates[idx] = 30;
                                } else {
                                    posX[idx] += 5;

                                    if (hitsWallRight(idx) || actorTimers[idx] < 0) {
                                        posX[idx] -= 5;
                                    }

                                    posY[idx] -= (actorTimers[idx] * 2);

                                    if (actorTimers[idx] == 3) {
                                        actorTimers[idx] = 1;
                                    }
                                }

                                break;
                            case 29:
                                // Falls 8 pixels per tick while drifting 5 pixels left, unless a
                                // wall blocks the drift. It snaps to the grid and goes idle on
                                // ground.
                                posX[idx] -= 5;

                                if (hitsWallLeft(idx)) {
                                    posX[idx] += 5;
                                }

                                posY[idx] += 8;

                                if (isOnGround(idx)) {
                                    if (actorStates[idx] == 9) {
                                        actorStates[idx] = 8;
                                    } else {
                                        actorStates[idx] = 2;
                                    }

                                    posY[idx] -= posY[idx] % tileHeight;
                                }

                                break;
                            case 30:
                                // Mirror of state 29 to the right.
                                posX[idx] += 5;

                                if (hitsWallRight(idx)) {
                                    posX[idx] -= 5;
                                }

                                posY[idx] += 8;

                                if (isOnGround(idx)) {
                                    if (actorStates[idx] == 9) {
                                        actorStates[idx] = 8;
                                    } else {
                                        actorStates[idx] = 2;
                                    }

                                    posY[idx] -= posY[idx] % tileHeight;
                                }

                                break;
                            case 37: {
                                byte hitSlot2;

                                // While the player is within 4 pixels horizontally and
                                // nextRandom(6) returns 0, the actor drops a type-191 sprite 8
                                // pixels below itself, which falls in state 39. It then moves like
                                // state 31.
                                if ((((posX[idx] < (posX[0] + 4)) && (posX[idx] > (posX[0] - 4)))) && (nextRandom(6) == 0) && ((hitSlot2 = spawnSprite(posX[idx], posY[idx] + 8, 191, 14, 5)) != -1)) {
                                    actorStates[hitSlot2] = 39;
                                }
                            }
                                // falls through to the move to the right
                            case 31: {
                                // Moves 4 pixels per tick, or 8 after stage 50. It stops when the
                                // timer expires, or past the map's right edge less 15 when phase
                                // is 0. On stopping it goes idle, type 167 gets an 80-tick timer
                                // and a blocked actor steps back.
                                int reach = 4;

                                if (stageNumber > 50) {
                                    reach = 8;
                                }

                                if (((posX[idx] > mapPixelWidth - 15) && (phase == 0)) || (actorTimers[idx] < 0)) {
                                    actorStates[idx] = 2;

                                    if (actorTypes[idx] == 167) {
                                        actorTimers[idx] = 80;
                                    }

                                    if (isBlockedRight(idx)) {
                                        posX[idx] -= reach;
                                    }

                                    break;
                                }

                                posX[idx] += reach;
                                break;
                            }
                            case 38: {
                                byte hitSlot2;

                                // Same drop as state 37, followed by the left move of state 32.
                                if ((((posX[idx] < (posX[0] + 4)) && (posX[idx] > (posX[0] - 4)))) && (nextRandom(6) == 0) && ((hitSlot2 = spawnSprite(posX[idx], posY[idx] + 8, 191, 14, 5)) != -1)) {
                                    actorStates[hitSlot2] = 39;
                                }
                            }
                                // falls through to the move to the left
                            case 32: {
                                // Left counterpart of state 31. It stops at X below 15 or when the
                                // timer expires, with no phase condition.
                                int reach = 4;

                                if (stageNumber > 50) {
                                    reach = 8;
                                }

                                if ((posX[idx] >= 15 && (actorTimers[idx] >= 0))) {
                                    posX[idx] -= reach;
                                } else {
                                    actorStates[idx] = 2;

                                    if (actorTypes[idx] == 167) {
                                        actorTimers[idx] = 80;
                                    }

                                    if (isBlockedLeft(idx)) {
                                        posX[idx] += reach;
                                    }
                                }

                                break;
                            }
                            case 33:

                                // Rises 4 pixels per tick until Y is below 15 or the timer
                                // expires.
                                if (posY[idx] >= 15 && (actorTimers[idx] >= 0)) {
                                    posY[idx] -= 4;
                                } else {
                                    actorStates[idx] = 2;
                                }

                                break;
                            case 34:

                                // Sinks 4 pixels per tick until past the map bottom less 15 or the
                                // timer expires.
                                if (posY[idx] <= levelHeight - 15 && (actorTimers[idx] >= 0)) {
                                    posY[idx] += 4;
                                } else {
                                    actorStates[idx] = 2;
                                }

                                break;
                            case 35:

                                if (actorTimers[idx] < 0) {
                                    resetSprite(idx);
                                }

                                break;
                            case 36:

                                // Chases the player at 6 pixels per tick on each axis. It moves
                                // horizontally only when more than 6 pixels away, switching
                                // between types 148 and 149 to face the direction of travel. When
                                // the player is hurt it goes idle, but it still moves on that
                                // tick.
                                if (playerHurt) {
                                    actorStates[idx] = 2;
                                }

                                if (posX[idx] > posX[0] + 6) {
                                    actorTypes[idx] = 148;
                                    posX[idx] -= 6;
                                } else if (posX[idx] < posX[0] - 6) {
                                    actorTypes[idx] = 149;
                                    posX[idx] += 6;
                                }

                                if (posY[idx] > posY[0]) {
                                    posY[idx] -= 6;
                                } else {
                                    posY[idx] += 6;
                                }

                                break;
                            case 39:

                                // Falls 8 pixels per tick and is released 30 pixels below the view
                                // bottom.
                                if (posY[idx] < (screenHeight - cameraOffsetY) + 30) {
                                    posY[idx] += 8;
                                } else {
                                    resetSprite(idx);
                                }

                                break;
                            case 44:
                                // Dashes 16 pixels per tick while the timer is positive, then goes
                                // idle.
                                if (actorTimers[idx] > 0) {
                                    posX[idx] -= 16;
                                } else {
                                    actorStates[idx] = 2;
                                }

                                break;
                            case 45:

                                if (actorTimers[idx] > 0) {
                                    posX[idx] += 16;
                                } else {
                                    actorStates[idx] = 2;
                                }

                                break;
                            case 46: {
                                // Spawns a type 128 or 134 actor 25 pixels away: to the left
                                // moving left for type 164, to the right moving right otherwise.
                                // The spawner then pauses 6 ticks in state 18. If no slot is free
                                // it goes idle.
                                int spriteType = nextRandom(2) == 0 ? 128 : 134;

                                if ((actorTypes[idx] == 164)) {
                                    byte hitSlot5;

                                    if ((hitSlot5 = spawnSprite((posX[idx] - 25), posY[idx], spriteType, 16, 16)) != -1) {
                                        initSpriteSize(hitSlot5);
                                        actorStates[hitSlot5] = 32;
                                        actorTimers[hitSlot5] = 3;
                                        actorTimers[idx] = 6;
                                        actorStates[idx] = 18;
                                    } else {
                                        actorStates[idx] = 2;
                                    }
                                } else {
                                    byte hitSlot6;

                                    if ((hitSlot6 = spawnSprite((posX[idx] + 25), posY[idx], spriteType, 16, 16)) != -1) {
                                        initSpriteSize(hitSlot6);
                                        actorStates[hitSlot6] = 31;
                                        actorTimers[hitSlot6] = 3;
                                        actorTimers[idx] = 6;
                                        actorStates[idx] = 18;
                                    } else {
                                        actorStates[idx] = 2;
                                    }
                                }

                                break;
                            }
                            case 56: {
                                // On expiry, state 56 switches to a 6-tick pause in state 18.
                                // While still in state 56, a timer of exactly 2 drops a falling
                                // type 152 or 154 actor 29 pixels to the side and 8 pixels above.
                                if (actorTimers[idx] < 0) {
                                    actorTimers[idx] = 6;
                                    actorStates[idx] = 18;
                                }

                                if (actorTimers[idx] == 2) {
                                    int spriteType = nextRandom(2) == 0 ? 152 : 154;

                                    if ((actorTypes[idx] == 174)) {
                                        byte hitSlot5;

                                        if ((hitSlot5 = spawnSprite((posX[idx] - 29), (posY[idx] - 8), spriteType, 14, 16)) != -1) {
                                            initSpriteSize(hitSlot5);
                                            actorStates[hitSlot5] = 1;
                                            actorTimers[hitSlot5] = 3;
                                        }
                                    } else {
                                        byte hitSlot6;

                                        if ((hitSlot6 = spawnSprite((posX[idx] + 29), (posY[idx] - 8), spriteType, 14, 16)) != -1) {
                                            initSpriteSize(hitSlot6);
                                            actorStates[hitSlot6] = 1;
                                            actorTimers[hitSlot6] = 3;
                                        }
                                    }
                                }

                                break;
                            }
                            case 57:
                                // On expiry, the actor leaves an effect at its old spot and
                                // reappears at the player's X. It goes to levelHeight - 24 if
                                // it was above half of screenHeight, and otherwise to Y 40, and
                                // then falls.
                                if (actorTimers[idx] < 0) {
                                    effectTimer = 5;
                                    effectX = posX[idx];
                                    effectY = (posY[idx] + 8);
                                    posX[idx] = posX[0];

                                    if (posY[idx] < screenHeight / 2) {
                                        posY[idx] = levelHeight - 24;
                                    } else {
                                        posY[idx] = 40;
                                    }

                                    actorStates[idx] = 1;
                                }

                                break;
                            case 59:

                                // When the throw delay ends, an actor with at least 100 health
                                // becomes a bouncing collectible. Anything else is stunned for 2
                                // ticks.
                                if (actorTimers[idx] < 1) {
                                    if (health[idx] >= 100) {
                                        actorHalfHeights[idx] = 8;
                                        actorTypes[idx] = 199;
                                        actorStates[idx] = 13;
                                        actorTimers[idx] = (byte) (nextRandom(5) + 55);
                                    } else {
                                        actorStates[idx] = 8;
                                        actorTimers[idx] = 2;
                                    }
                                }

                                break;
                            default:
                                break;
                        }
                }
            }

            // The decrement runs for every scanned slot, free or not, as long as its index is
            // below 199.
            if (idx < 199) {
                actorTimers[idx] = (byte) (actorTimers[idx] - 1);
            }
        }

        // The first tick with no lives left starts the death rise and sets frameCounter to 16. Later
        // ticks raise deathY by 4, which relies on deathY being -1 before the game ends.
        if (playerLives < 1) {
            if (deathY == -1) {
                deathY = posY[0] - 10;
                frameCounter = 16;
            } else {
                deathY -= 4;
            }
        }

        // Clearing the direction means an attack strikes only on the tick it was set.
        attackDirection = 0;

        // The nearest struck enemy gets its collectible value and is sent to state 59 for |dx|/32
        // ticks. For example, a gap of -70 gives 2. It becomes a bouncing collectible when that
        // delay ends.
        if (targetIndex != -1) {
            if ((actorTypes[targetIndex] != 138 && actorTypes[targetIndex] != 139 && actorTypes[targetIndex] != 145 && actorTypes[targetIndex] != 144 && actorTypes[targetIndex] != 151 && actorTypes[targetIndex] != 150 && actorTypes[targetIndex] != 157 && actorTypes[targetIndex] != 156 && actorTypes[targetIndex] != 163 && actorTypes[targetIndex] != 162)) {
                health[targetIndex] = (100 + nextRandom(4) * 50);
            } else {
                health[targetIndex] = 1000;
            }

            actorHalfHeights[targetIndex] = 8;
            actorStates[targetIndex] = 59;
            actorTimers[targetIndex] = (byte) Math.abs((posX[0] - posX[targetIndex]) / 32);
            targetIndex = -1;
        }

        // Runs on every tick that finds exactly one counted actor. In bonus mode it raises
        // waveSize up to 12 and calls spawnWave; otherwise it advances stageClearTicks.
        if (activeCount == 1) {
            if (bonusMode) {
                if (waveSize < 12) {
                    waveSize++;
                }

                spawnWave(true, false);
            } else {
                stageClearTicks = stageClearTicks + 1;
            }
        }
    }

    /*
     * Holds the game's shared state in static parallel arrays indexed by actor slot, and draws those
     * actors on a MIDP Canvas. drawSprite culls each actor against the view, then picks a drawing
     * routine by actorTypes: it hands most enemy types to EnemyRenderer and draws the rest inline from
     * animFrames and sprites. Type 0 is drawn in layers that temporarily translate and clip the
     * Graphics and undo this before returning. Culling and clipping treat (-cameraOffsetX,
     * -cameraOffsetY) as the top-left of a visible area 240 wide and screenHeight tall. spawnWave and
     * loadWaveSprites read enemyTypeSets rows chosen by stageNumber % 5.
     */

    /**
     * Draws seven flame sprites that orbit (x, y - 12), cycling sprites 14, 15 and 16. Each flame
     * starts 4 steps further along a 28-step offset table and moves 2 steps per frame; e.g. i = 1
     * at frameCounter 5 gives (4 + 10) % 28 = 14. flameOffsetX and flameOffsetY therefore need 28
     * entries.
     */
    private static void drawFlames(Graphics g, int x, int y) {
        for (int i = 0; i < 7; ++i) {
            int frame = (i << 2) + (frameCounter << 1);
            frame %= 28;
            g.drawImage(gameImages[14  + (i % 3)], x + flameOffsetX[frame], y - 12 + flameOffsetY[frame], 3);
        }
        return;
    }

    /**
     * Spawns one sprite per lane at a random x from 30 upward and y = 1, coloured from the current
     * palette row. Lane 0 always gets entry 2; other lanes get entry i % 2 when noRandomize is
     * set, else a random pick. A spawnSprite result of -1 is treated as no sprite, and sizing is
     * only applied when sizeFromImage is true.
     */
    private static void spawnWave(boolean sizeFromImage, boolean noRandomize) {
        for (int i = 0; i < waveSize; ++i) {
            int enemyType = (i == 0) ? enemyTypeSets[stageNumber % 5][2] : (noRandomize ? enemyTypeSets[stageNumber % 5][i % 2] : enemyTypeSets[stageNumber % 5][nextRandom(2)]);
            byte slot = spawnSprite(nextRandom(mapPixelWidth - 90) + 30, 1, enemyType, 0, 0);
            if (!sizeFromImage || slot == -1) continue;

            initSpriteSize(slot);
        }
        return;
    }

    /**
     * Loads enemy sprites for the current palette's three entries without changing the live actor
     * list. It copies actorTypes, sets a three-entry list for loadEnemySprites, then restores the
     * count and puts the copy back in place of the original array.
     */
    private void loadWaveSprites() {
        byte savedCount = actorCount;
        int[] savedTypes = new int[actorTypes.length];

        for (int i = 0; i < savedTypes.length; ++i) {
            savedTypes[i] = actorTypes[i];
        }

        actorCount = 3;
        actorTypes = new int[3];
        actorTypes[0] = enemyTypeSets[stageNumber % 5][0];
        actorTypes[1] = enemyTypeSets[stageNumber % 5][1];
        actorTypes[2] = enemyTypeSets[stageNumber % 5][2];
        loadEnemySprites();
        actorTypes = savedTypes;
        actorCount = savedCount;
    }

    /**
     * Draws actor idx in world coordinates, either by delegating to EnemyRenderer or by drawing
     * inline with anchor 3, which centres the image on the point.
     */
    private static void drawSprite(Graphics g, int idx) {
        // Skip inactive or off-screen sprites; damaged ones (state 10) blink every other frame
        if (actorStates[idx] == 0 || posX[idx] <= -cameraOffsetX - 20 || posX[idx] >= -cameraOffsetX + 20 + 240 || posY[idx] <= -cameraOffsetY - 20 || posY[idx] >= -cameraOffsetY + 20 + screenHeight || actorStates[idx] == 10 && actorTimers[idx] < 10 && frameCounter % 2 == 0) {
            return;
        }
        switch (actorTypes[idx]) {
            case 128: 

            case 129: {
                EnemyRenderer.drawBody(g, idx);
                return;
            }
            case 130: 

            case 131: {
                EnemyRenderer.drawSimple(g, idx);
                return;
            }
            case 134:

            case 135: {
                EnemyRenderer.drawHopper(g, idx);
                return;
            }
            case 196: {
                EnemyRenderer.drawPlate(g, idx);
                return;
            }
            case 155:

            case 154: {
                EnemyRenderer.drawAttack(g, idx);
                return;
            }
            // State 17 shows health as text; otherwise health picks a frame.
            case 199: {
                if (actorStates[idx] == 17) {
                    g.setColor(0xFFFFFF);
                    // The translation is undone straight after the text so later draws keep the
                    // caller's origin.
                    g.translate(-cameraOffsetX, -cameraOffsetY);
                    BitmapFont.drawText(health[idx] + "", posX[idx] + cameraOffsetX, posY[idx] + cameraOffsetY, 2, 0, g);
                    g.translate(cameraOffsetX, cameraOffsetY);
                } else {
                    if (frameCounter % 2 == 0 && actorTimers[idx] < 10) break;
                    if (health[idx] == 1000) {
                        g.drawImage(sprites[actorTypes[idx] - 128][4], posX[idx], posY[idx], 3);
                        break;
                    }
                    // Frame index is health / 50 - 2: 100 gives frame 0, 150 gives frame 1
                    // drawn 4 pixels higher, and 200 gives frame 2; the value 1000 uses frame 4
                    // instead.
                    int y = posY[idx];
                    if (health[idx] / 50 - 2 == 1) {
                        y -= 4;
                    }
                    g.drawImage(sprites[actorTypes[idx] - 128][health[idx] / 50 - 2], posX[idx], y, 3);
                }
                break;
            }
            // This type calls resetSprite rather than drawing anything.
            case 193: {
                resetSprite(idx);
                return;
            }


            case 202:

            case 201:

            case 200:

            case 203:

            case 204: {
                if (frameCounter % 2 == 0 && actorTimers[idx] < 10) break;
                // One frame in three shows the letter image for type - 200 (type 202 uses
                // letterImages[2]). Remainders 1 and 2 map to animation frames 0 and 1.
                if (frameCounter % 3 == 0) {
                    g.drawImage(GameUtils.letterImages[actorTypes[idx] - 200], posX[idx], posY[idx], 3);
                    break;
                }
                g.drawImage(sprites[actorTypes[idx] - 128][frameCounter % 3 - 1], posX[idx], posY[idx], 3);
                break;
            }
            case 205: {
                // Frame index is 12 - health, so health 11 draws frame 1 and health 12 draws frame
                // 0. Three trailing sprites sit 16, 32 and 48 pixels to the left at health 11 and
                // to the right otherwise, each bobbing 0-2 pixels.
                g.drawImage(sprites[actorTypes[idx] - 128][1 - actorStates[idx] + 11], posX[idx], posY[idx], 3);
                for (int i = 1; i < 4; ++i) {
                    if (actorStates[idx] == 11) {
                        g.drawImage(gameImages[20 + i], posX[idx] - (i << 4), posY[idx] + (i + frameCounter) % 3, 3);
                        continue;
                    }
                    g.drawImage(gameImages[20 + i], posX[idx] + (i << 4), posY[idx] + (i + frameCounter) % 3, 3);
                }
                break;
            }
            case 156:

            case 157: {
                EnemyRenderer.drawShooter(g, idx);
                return;
            }
            case 174: 

            case 175: {
                EnemyRenderer.drawLargeEnemy(g, idx);
                return;
            }
            case 158: 

            case 159: {
                EnemyRenderer.drawIdle(g, idx);
                return;
            }
            case 190: {
                // Always uses row 28 frame 8, not a row derived from the type.
                g.drawImage(sprites[28][8], posX[idx], posY[idx], 3);
                return;
            }
            case 192: {
                EnemyRenderer.drawMark(g, idx);
                return;
            }
            case 162: 

            case 163: {
                EnemyRenderer.drawWalker(g, idx);
                return;
            }
            case 144: 

            case 145: {
                EnemyRenderer.drawFrame(g, idx);
                return;
            }
            case 152: 

            case 153: {
                EnemyRenderer.drawAnimated(g, idx);
                return;
            }
            case 178: {
                EnemyRenderer.drawBase(g, idx);
                return;
            }
            // The steps below draw in layers: body offsets and clips first, then the pose, then
            // overlays, then undoing the offsets. Every break in this case leaves the switch
            // before the undo steps.
            case 0: {
                if (inSlowZone && jumpState == 0) {
                    g.translate(0, 2);
                }
                if (teleportState != 0) {
                    // Clips the view to end at world x posX[0] + 8 and shifts everything
                    // right by (4 - teleportStep) * 9; e.g. teleportStep 1 shifts by 27. Both
                    // are undone further down.
                    g.setClip(-cameraOffsetX, -cameraOffsetY, posX[0] + 8 + cameraOffsetX, screenHeight);
                    g.translate((4 - teleportStep) * 9, 0);
                }
                if (holeMode != 0) {
                    // While holeMode is set, the pose is forced to frame 0 with no attack.
                    jumpState = 0;
                    animFrame = 0;
                    g.setColor(0);
                    // Draws a black ellipse centred at holeX + 8. Above riseHeight 32 it
                    // narrows; e.g. 40 gives width 28 and height 10. The body is then clipped to
                    // start at holeY - 63 and lifted by 64 - riseHeight, so it appears to come
                    // out of the ellipse as riseHeight rises.
                    if (riseHeight > 32) {
                        g.fillArc(holeX + 8 - ((68 - riseHeight) >> 1), holeY - 4 - 60, 68 - riseHeight, 12 - ((riseHeight - 32) >> 2), 0, 360);
                    } else {
                        g.fillArc(holeX - 10, holeY - 4 - 60, 36, 12, 0, 360);
                    }
                    g.setClip(-cameraOffsetX, holeY - 63, 240, screenHeight);
                    g.translate(0, -64 + riseHeight);
                } else if (invincible) {
                    // Draws six sparks; i = 0 and 4 are skipped. Each spark is 4 steps apart on a
                    // 32-step offset table, so sparkOffsetX and sparkOffsetY need 32 entries.
                    for (int i = 0; i < 8; ++i) {
                        int f = (i << 2) + (frameCounter << 1);
                        f %= 32;
                        if (i % 4 != 0) {
                            g.drawImage(gameImages[21 + sparkFrames[i]], posX[idx] + sparkOffsetX[f] - 3, posY[idx] + sparkOffsetY[f] - 9, 3);
                        }
                    }
                }
                int n = 0;
                // n alternates between 0 and 1 every four frames (frameCounter % 8 of 0-3 gives 0,
                // 4-7 gives 1), but only in animFrame 0 and 7.
                if (animFrame == 0 || animFrame == 7) {
                    n = frameCounter % 8 >> 2;
                }
                for (int i = 0; i < 3; ++i) {
                    if (runTrailX[i] != 0) {
                        // Anchor 33 places each run-trail sprite's bottom centre at its point, bobbing
                        // 0 or 1 pixel.
                        g.drawImage(gameImages[45 + i], runTrailX[i], runTrailY[i] + (i + frameCounter) % 2, 33);

                    }
                }
                // With no lives left, draws three columns of trailing sprites 16, 15 and 14 that
                // lag the boltOffsets sway by 1-3 frames, then sprites 32 to 34 around deathY.
                // The break skips all layers below, including the flames.
                if (playerLives < 1 && deathY != -1) {
                    for (int i = 0; i < 3; ++i) {
                        g.drawImage(gameImages[16 - i], posX[idx] + boltOffsets[(frameCounter - 1 - i) % 16], 20 + deathY + (i << 3), 3);
                        g.drawImage(gameImages[16 - i], posX[idx] + 8 + boltOffsets[(frameCounter - 1 - i) % 16], 10 + deathY + (i << 3), 3);
                        g.drawImage(gameImages[16 - i], posX[idx] - 8 + boltOffsets[(frameCounter - 1 - i) % 16], 10 + deathY + (i << 3), 3);
                    }
                    g.drawImage(gameImages[32], posX[idx], posY[idx], 3);
                    g.drawImage(gameImages[33], posX[idx] + boltOffsets[frameCounter % 16], deathY, 3);
                    g.drawImage(gameImages[34 + easeTable[frameCounter % 16]], posX[idx] + swingTable[frameCounter % 16], deathY + 12, 3);
                    break;
                } else {
                    if (facing == FACING_RIGHT) {
                        // A grounded attack in phase 1 or 2 with animFrame below 4 draws sprite 31
                        // and an upper frame, then breaks. Anchor 10 aligns each image's right
                        // edge and vertical centre with the point.
                        if (!playerHurt && animFrame < 4) {
                            if (jumpState == 1 || jumpState == 2) {
                                g.drawImage(gameImages[31], posX[idx] + actorHalfWidths[0], posY[idx], 10);
                            }
                            if (jumpState == 1) {
                                g.drawImage(gameImages[rightPoseFrames[8]], posX[idx] + actorHalfWidths[0], posY[idx] - 13, 10);
                                break;
                            }
                            if (jumpState == 2) {
                                g.drawImage(gameImages[rightPoseFrames[9]], posX[idx] + actorHalfWidths[0] + 1, posY[idx] - 18, 10);
                                break;
                            }
                        }
                        if (animFrame == 7) {
                            g.drawImage(gameImages[rightPoseFrames[animFrame]], posX[idx] + actorHalfWidths[0] + 6, posY[idx] + 2, 10);
                            g.drawImage(gameImages[28 + n], posX[idx] + actorHalfWidths[0] + 3, posY[idx] - 7, 10);
                        } else if (animFrame > 4) {
                            if (animFrame == 5) {
                                // Sprite 13 is used only when longReachCharges and shotsLeft have both
                                // run out; otherwise sprite 49.
                                if (longReachCharges <= 0 && shotsLeft <= 0) {
                                    g.drawImage(gameImages[13], posX[idx] + 25, posY[idx] - 18, 10);
                                } else {
                                    g.drawImage(gameImages[49], posX[idx] + 25, posY[idx] - 18, 10);
                                }
                            }
                            g.drawImage(gameImages[rightPoseFrames[animFrame]], posX[idx] + actorHalfWidths[0] + 13, posY[idx] + 2, 10);
                            g.drawImage(gameImages[rightPoseFrames[9]], posX[idx] + actorHalfWidths[0], posY[idx] - 14, 10);
                        } else if (animFrame == 4) {
                            g.drawImage(gameImages[rightPoseFrames[animFrame]], posX[idx] + actorHalfWidths[0], posY[idx] - 8, 10);
                            g.drawImage(gameImages[rightPoseFrames[8]], posX[idx] + actorHalfWidths[0] + 1, posY[idx] - 15, 10);
                        } else {
                            g.drawImage(gameImages[rightPoseFrames[animFrame]], posX[idx] + actorHalfWidths[0], posY[idx] + 1, 10);
                            g.drawImage(gameImages[rightTopFrames[animFrame + n]], posX[idx] + actorHalfWidths[0] - 1 + n, posY[idx] - 12, 10);
                        }
                    } else if (!playerHurt && animFrame < 4) {
                        if (jumpState == 1 || jumpState == 2) {
                            g.drawImage(gameImages[30], posX[idx] + actorHalfWidths[0] + 6, posY[idx], 10);
                        }
                        if (jumpState == 1) {
                            g.drawImage(gameImages[leftPoseFrames[8]], posX[idx] + actorHalfWidths[0] + 2, posY[idx] - 13, 10);
                            break;
                        }
                        if (jumpState == 2) {
                            g.drawImage(gameImages[leftPoseFrames[9]], posX[idx] + actorHalfWidths[0] + 2, posY[idx] - 18, 10);
                            break;
                        }
                    }
                    // Also reached after a right-facing pose has been drawn, so this test keeps it
                    // from drawing twice.
                    if (facing != FACING_RIGHT) {
                        if (animFrame == 7) {
                            g.drawImage(gameImages[leftPoseFrames[animFrame]], posX[idx] + actorHalfWidths[0] + 1, posY[idx] + 2, 10);
                            g.drawImage(gameImages[28 + n], posX[idx] + actorHalfWidths[0] + 1, posY[idx] - 7, 10);
                        } else if (animFrame > 4) {
                            if (animFrame == 5) {
                                if (longReachCharges <= 0 && shotsLeft <= 0) {
                                    g.drawImage(gameImages[12], posX[idx] + 30, posY[idx] - 18, 10);
                                } else {
                                    g.drawImage(gameImages[48], posX[idx] + 30, posY[idx] - 18, 10);
                                }
                            }
                            // Anchor 6 aligns the left edge, and x is mirrored with -actorHalfWidths[0]
                            // for the body frame.
                            g.drawImage(gameImages[leftPoseFrames[animFrame]], posX[idx] - actorHalfWidths[0] - 13, posY[idx] + 2, 6);
                            g.drawImage(gameImages[leftPoseFrames[9]], posX[idx] + actorHalfWidths[0], posY[idx] - 14, 10);
                        } else if (animFrame == 4 || animFrame == 6) {
                            g.drawImage(gameImages[leftPoseFrames[animFrame]], posX[idx] - actorHalfWidths[0], posY[idx] - 8, 6);
                            g.drawImage(gameImages[leftPoseFrames[8]], posX[idx] + actorHalfWidths[0] - 1, posY[idx] - 15, 10);
                        } else {
                            g.drawImage(gameImages[leftPoseFrames[animFrame]], posX[idx] - actorHalfWidths[0], posY[idx] + 1, 6);
                            g.drawImage(gameImages[leftTopFrames[animFrame + n]], posX[idx] + actorHalfWidths[0] + 3, posY[idx] - 12, 10);
                        }
                    }
                }
                // Orbiting flames are drawn on top while the hero is hurt or while busyTimer runs.
                if (wasHurt || busyTimer > 0) {
                    drawFlames(g, posX[idx], posY[idx]);
                }
                if (holeMode != 0) {
                    // Undoes the holeMode lift and clip. Then eight particles are drawn 2 pixels
                    // apart, rising by 8 a paint when holeMode is 2 (56 wraps to 4) and
                    // otherwise sinking by 8 and restarting at 60 once below 0.
                    g.translate(0, 64 - riseHeight);
                    g.setClip(-cameraOffsetX, -cameraOffsetY, 240, screenHeight);
                    for (int i = 0; i < 8; ++i) {
                        g.drawImage(gameImages[21 + i % 3], holeX + (i << 1), holeY - holeSparkY[i], 3);
                        if (holeMode == 2) {
                            holeSparkY[i] = (holeSparkY[i] + 8) % 60;
                            continue;
                        }
                        holeSparkY[i] -= 8;
                        if (holeSparkY[i] >= 0) continue;

                        holeSparkY[i] = 60;
                    }
                }
                if (teleportState != 0) {
                    // Reverses the shockwave shift and restores the full view clip.
                    g.translate((-4 + teleportStep) * 9, 0);
                    g.setClip(-cameraOffsetX, -cameraOffsetY, 240, screenHeight);

                }
                // Undoes the 2-pixel drop and draws a marker below the actor; levels above 40 use
                // sprites 58/59 instead of 53/54, chosen by animFrame % 2.
                if (inSlowZone && jumpState == 0 && holeMode == 0) {
                    g.translate(0, -2);
                    if (stageNumber > 40) {
                        g.drawImage(gameImages[58 + animFrame % 2], posX[0], posY[0] + 10, 33);
                    } else {
                        g.drawImage(gameImages[53 + animFrame % 2], posX[0], posY[0] + 10, 33);
                    }
                }
                return;
            }
            default: {
                // Other types draw frame 0 of row type - 128, so types from 128 need a row in
                // animFrames.
                g.drawImage(sprites[actorTypes[idx] - 128][0], posX[idx], posY[idx], 3);
            }
        }
    }

    /*
     * Runs per-actor game state for a canvas game, held in parallel static arrays indexed by actor
     * slot, with slot 0 the player. Tile tests turn an actor's pixel position into a column and row of
     * the boolean collision grid. Movement and attack routines read those tests and change positions,
     * state codes, health and animation frames. Level setup fixes the map at 64 by 38 tiles of 8
     * pixels and loads stages between two forced repaints. Nearly all state is static and shared, so
     * the arrays and midlet must be set up before any of these methods run.
     */

    /**
     * Draws in two passes so that actors with state code 10 paint over every other actor. The
     * first pass runs from the highest slot down to slot 0 and skips code 10. The second pass
     * starts at slot 1, so a player in slot 0 with code 10 is not drawn by this method.
     */
    private void drawSprites(Graphics graphics) {
        for(int i = actorCount - 1; i >= 0; --i) {
            if (actorStates[i] != 10) {
                drawSprite(graphics, i);
            }
        }

        for(int j = 1; j < actorCount; ++j) {
            if (actorStates[j] == 10) {
                drawSprite(graphics, j);
            }
        }
    }

    /**
     * Code 0 frees the slot, since the update loops skip actors with code 0. The slot index is
     * also recorded in freedSlot, cut to a byte.
     */
    public static final void resetSprite(int i) {
        actorStates[i] = 0;
        freedSlot = (byte)i;
    }

    /**
     * Clears bossAlive, adds 5 to maxActors and starts a 1000 ms vibration. It then spawns 16 by 16
     * debris 8 pixels below the actor until spawnSprite returns -1, so it fills every free slot.
     * The state code cycles through 13 to 16 by slot, so slot 6 gets 15.
     */
    private static void explodeAt(int i) {
        bossAlive = false;
        maxActors += 5;
        int k = 0;

        for(midlet.startVibra(1000); -1 != (k = spawnSprite(posX[i], posY[i] + 8, 191, 16, 16)); actorTimers[k] = (byte)(nextRandom(5) + 55)) {
            actorTypes[k] = 199;
            health[k] = 250;
            actorHalfHeights[k] = 8;
            actorStates[k] = 13 + k % 4;
        }

    }

    /**
     * Tests the tile under the actor's foot: the column comes from posX and the row from posY plus
     * actorHalfHeights. With posX 20, posY 30 and actorHalfHeights 8, that is column 2, row 4. Columns off the map
     * count as solid, rows above the map as open, and rows below it as solid.
     */
    private static boolean isOnGround(int i) {
        int column = posX[i] / tileWidth;
        if (mapColumns - 1 < column || column < 0) {
            return true;
        }
        // Integer division truncates toward zero, so positions from -1 to -7 still map to row 0.
        // Only a sum of -8 or less gives a negative row.
        int row = (posY[i] + actorHalfHeights[i]) / tileHeight;
        if (row < 0) {
            return false;
        }
        if (mapRows - 1 < row) {
            return true;
        }
        return collision[row][column];
    }

    /**
     * Uses the same bounds rules as the foot test, but takes the row from posY alone, without the
     * actorHalfHeights offset.
     */
    private static boolean isInsideWall(int i) {
        int k;
        return (mapColumns - 1 < (k = posX[i] / tileWidth) || k < 0)
               ? true
               : (((k = posY[i] / tileHeight) < 0)
                  ? false
                  : ((mapRows - 1 < k) ? true : collision[k][posX[i] / tileWidth]));
    }

    /**
     * A player column off the map counts as solid. While hurt with teleportState 0 and
     * playerLives above 0, any row above the last map row returns false. At or past the last row it
     * returns true and first may nudge the player 8 pixels up and 8 pixels toward the map centre.
     * With 64 columns, column 40 (at least 32) is pushed left.
     */
    private static boolean isPlayerOnGround() {
        int column = posX[0] / tileWidth;
        if (column <= mapColumns - 1 && column >= 0) {
            int row = (posY[0] + actorHalfHeights[0]) / tileHeight;
            if (playerHurt && teleportState == 0 && playerLives > 0) {
                if (row < mapRows - 1) {
                    return false;
                } else {
                    if (column >= mapColumns >> 1 && column < mapColumns && collision[row - 2][column]) {
                        posX[0] -= 8;
                        posY[0] -= 8;
                    }

                    if (column < mapColumns >> 1 && column > 0 && collision[row - 2][column]) {
                        posX[0] += 8;
                        posY[0] -= 8;
                    }

                    return true;
                }
            } else if (row < 0) {
                return false;
            } else {
                return mapRows - 1 < row ? true : collision[row][column];
            }
        } else {
            return true;
        }
    }

    /**
     * Samples the tile 8 pixels left of posX at posY's row. An off-map column counts as solid and
     * an off-map row as open.
     */
    private static boolean isBlockedLeft(int i) {
        int column = (posX[i] - 8) / tileWidth;
        if (mapColumns - 1 < column || column < 0) {
            return true;
        }
        int row = posY[i] / tileHeight;
        if (row < 0 || mapRows - 1 < row) {
            return false;
        } else {
            return collision[row][column];
        }
    }

    /**
     * Returns true for an off-map column, or when both the foot tile 8 pixels to the left and the
     * tile above it are solid. A foot row below 1 or past the last map row returns false, which
     * also keeps the row k-1 from going negative. moveLeft moves only when this is false, so the
     * test acts as a two-tile wall check.
     */
    private static boolean hitsWallLeft(int i) {
        int k;
        return (mapColumns - 1 < (k = (posX[i] - 8) / tileWidth) || k < 0) ? true : (((k = (posY[i] + actorHalfHeights[i]) / tileHeight) < 1 || mapRows - 1 < k) ? false : (collision[k][(posX[i] - 8) / tileWidth] && collision[k - 1][(posX[i] - 8) / tileWidth]));
    }

    private static boolean isBlockedRight(int i) {
        int column = (posX[i] + 8) / tileWidth;
        if (mapColumns - 1 < column || column < 0) {
            return true;
        }
        int row = posY[i] / tileHeight;
        if (row < 0 || mapRows - 1 < row) {
            return false;
        } else {
            return collision[row][column];
        }
    }

    private static boolean hitsWallRight(int i) {
        int k;
        return (mapColumns - 1 < (k = (posX[i] + 8) / tileWidth) || k < 0) ? true : (((k = (posY[i] + actorHalfHeights[i]) / tileHeight) < 1 || mapRows - 1 < k) ? false : (collision[k][(posX[i] + 8) / tileWidth] && collision[k - 1][(posX[i] + 8) / tileWidth]));
    }

    /**
     * An equal value also passes the test, so flags[20] is re-recorded from bonusUnlocked even when
     * unlockedLevel does not grow.
     */
    public static final void updateMaxLevel(int levelNumber) {
        if (levelNumber >= unlockedLevel) {
            unlockedLevel = levelNumber;
            flags[20] = bonusUnlocked ? 1 : 0;
        }
    }

    /**
     * Hits reach 40 pixels to the left, or 100 while longReachCharges is positive, and then music track 1
     * plays. Otherwise track 2 plays if shotsLeft is positive or carrying is set, else track 0. A
     * target must lie horizontally between posX[0]-reach and posX[0]+16 and vertically between
     * posY[0]-30 and posY[0]+12. With the player at x 100 and reach 40, that means x from 61 to
     * 115. A hit takes one health and sets code 8. Frame 50 marks a target at 0 health or below,
     * frame 2 a target that survived.
     */
    private static void attackLeft() {
        int reach = 40;
        int track = 0;
        if (longReachCharges > 0) {
            reach = 100;
            track = 1;
        } else {
            track = shotsLeft > 0 || carrying ? 2 : 0;
        }
        GameUtils.playMusic(track);
        // A type 205 sprite with code 12 is spawned only while attackDirection is 0. Setting attackDirection stops a
        // repeat spawn until something clears it. hitX and the band of actorHalfHeights plus 10 around posY
        // record where the strike began.
        if (shotsLeft > 0 && attackDirection == 0) {
            int slot = spawnSprite(posX[0], posY[0], 205, 16, 16);
            if (slot != -1) {
                actorStates[slot] = 12;
                attackDirection = (byte)FACING_LEFT;
                hitX = posX[0];
                hitMinY = posY[0] - actorHalfHeights[0] - 10;
                hitMaxY = posY[0] + actorHalfHeights[0] + 10;
            }
        }
        for (int idx = 1; idx < actorCount; idx++) {
            if (actorStates[idx] != 0) {
                if (actorStates[idx] == 10) {
                    actorStates[idx] = 12;
                    if (attackDirection == 0) {
                        attackDirection = (byte)FACING_LEFT;
                        hitX = posX[0];
                        hitMinY = posY[0] - actorHalfHeights[0] - 10;
                        hitMaxY = posY[0] + actorHalfHeights[0] + 10;
                        animFrame = 3;
                    }
                } else if (!carrying && actorTypes[idx] < 190 && posX[idx] > posX[0] - reach && posX[idx] < posX[0] + 16 && posY[idx] > posY[0] - 30 && posY[idx] < posY[0] + 12 && health[idx] < 100 && actorStates[idx] != 12 && actorStates[idx] != 35 && actorStates[idx] != 40 && actorStates[idx] != 41 && actorStates[idx] != 11) {
                    if (bossAlive) {
                        health[idx]--;
                        actorStates[idx] = 8;
                    } else {
                        health[idx]--;
                        actorStates[idx] = 8;
                    }
                    if (health[idx] < 1) {
                        actorTimers[idx] = 50;
                    } else {
                        actorTimers[idx] = 2;
                    }
                }
            }
        }

    }

    /**
     * Mirrors attackLeft toward the right: the range runs from posX[0]-16 to posX[0]+reach, and the
     * spawned code is 11 with FACING_RIGHT. While longReachCharges is positive it plays track 0. Targets are
     * hit only when stageNumber is below 51.
     */
    private static void attackRight() {
        int reach = 40;
        int track = 0;
        if (longReachCharges > 0) {
            reach = 100;
            track = 0;
        } else {
            track = shotsLeft > 0 || carrying ? 2 : 0;
        }
        GameUtils.playMusic(track);
        if (shotsLeft > 0 && attackDirection == 0) {
            int slot = spawnSprite(posX[0], posY[0], 205, 16, 16);
            if (slot != -1) {
                actorStates[slot] = 11;
                attackDirection = (byte)FACING_RIGHT;
                hitX = posX[0];
                hitMinY = posY[0] - actorHalfHeights[0] - 10;
                hitMaxY = posY[0] + actorHalfHeights[0] + 10;
            }
        }
        for (int idx = 1; idx < actorCount; idx++) {
            if (actorStates[idx] != 0) {
                if (actorStates[idx] == 10) {
                    actorStates[idx] = 11;
                    if (attackDirection == 0) {
                        attackDirection = (byte)FACING_RIGHT;
                        hitX = posX[0];
                        hitMinY = posY[0] - actorHalfHeights[0] - 10;
                        hitMaxY = posY[0] + actorHalfHeights[0] + 10;
                        animFrame = 3;
                    }
                } else if (!carrying && actorTypes[idx] < 190 && posX[idx] > posX[0] - 16 && posX[idx] < posX[0] + reach && posY[idx] > posY[0] - 30 && posY[idx] < posY[0] + 12 && health[idx] < 100 && stageNumber < 51 && actorStates[idx] != 40 && actorStates[idx] != 35 && actorStates[idx] != 41 && actorStates[idx] != 12 && actorStates[idx] != 11) {
                    if (bossAlive) {
                        health[idx]--;
                        actorStates[idx] = 8;
                    } else {
                        health[idx]--;
                        actorStates[idx] = 8;
                    }
                    if (health[idx] < 1) {
                        actorTimers[idx] = 50;
                    } else {
                        actorTimers[idx] = 2;
                    }
                }
            }
        }

    }

    /**
     * screenMode is 0 during loading and 1 afterward. Each change is followed by repaint plus
     * serviceRepaints, so the canvas paints that state before the method goes on. When keepCounters is
     * true, the counters are kept. Otherwise they are reset, with continuesLeft set to 3 only when
     * bonus is false.
     */
    private void loadLevel(int levelNumber, boolean bonus, boolean keepCounters) {
        loadProgress = 0;
        stageNumber = levelNumber;
        screenMode = 0;
        midlet.canvas.repaint();
        midlet.canvas.serviceRepaints();
        if (!keepCounters) {
            lifeScore = 0;
            continuesLeft = 0;
            if (!bonus) {
                continuesLeft = 3;
            }
            playerScore = 0;
            checkpointScore = 0;
            playerLives = 10;
        }
        // Levels above 50 go to startLevel, the loader of the cut-scene levels. Lower levels call
        // startLoading with a zero-based index, so level 1 loads stage 0.
        if (levelNumber > 50) {
            startLevel((byte)levelNumber);
        } else {
            startLoading((byte)(levelNumber - 1), bonus);
        }
        screenMode = 1;
        midlet.canvas.repaint();
        midlet.canvas.serviceRepaints();
    }

    /**
     * Fills six parallel slots with zero ids and the shared default string from
     * BitmapFont.strings[42][0].
     */
    private static final void initLabels() {
        highScores = new int[6];
        bonusHighScores = new int[6];
        highScoreNames = new String[6];
        bonusHighScoreNames = new String[6];
        for (int i = 0; i < highScores.length; i++) {
            highScores[i] = 0;
            bonusHighScores[i] = 0;
            highScoreNames[i] = BitmapFont.strings[42][0];
            bonusHighScoreNames[i] = BitmapFont.strings[42][0];
        }

    }

    /**
     * menuSize is computed from menuStart before selectedEntry can change. flags[0] is 1 only when
     * playerLives is positive.
     */
    public static final void openMainMenu() {
        GameUtils.stopMusic();
        GameUtils.playMusic(7);
        screenMode = 4;
        selectedEntry = menuStart = 0;
        menuSize = countCycle(menuStart);
        flags[0] = playerLives > 0 ? 1 : 0;
        // When entry 0 is off, the loop follows the nextIndex chain until it reaches an entry
        // whose flag is 1. That entry must be reachable for the loop to end.
        if (flags[selectedEntry] == 0) {
            do {
                selectedEntry = nextIndex[selectedEntry];
            } while(flags[selectedEntry] != 1);
        }

        setScene(2);
        GameUtils.initBackground();
    }

    /**
     * Sets the menu map (64 by 38 tiles) and the background type, which initBackground needs
     * before it runs.
     */
    public static final void setScene(int background) {
        GameUtils.backgroundType = (byte)background;
        mapColumns = 64;
        mapRows = 38;
        tileWidth = 8;
        tileHeight = 8;
        // At 8 pixels per tile, 38 rows and 64 columns give a map of 304 by 512 pixels.
        levelHeight = (short)(mapRows * 8);
        mapPixelWidth = (short)(mapColumns * 8);
    }

    /**
     * facing is set even when jumpState 2 blocks the move. Only an open path moves the player.
     * The speed is clamped to at most -3, so 0 becomes -3 while -5 stays -5. airDriftX keeps that
     * step, and slipperyFloor doubles it into speedBoost. stepJump runs whenever jumpState is not 2.
     */
    private final void moveLeft() {
        facing = FACING_LEFT;
        if (jumpState == 2) {
            return;
        }
        if (!hitsWallLeft(0)) {
            if (walkSpeedX > -3) {
                walkSpeedX = -3;
            }
            posX[0] += walkSpeedX;
            airDriftX = walkSpeedX;
            if (slipperyFloor) {
                speedBoost = airDriftX * 2;
            }
        }
        stepJump();
    }

    /**
     * Mirrors moveLeft for the right side: the speed is raised to at least 3, and facing takes
     * FACING_RIGHT.
     */
    private final void moveRight() {
        facing = FACING_RIGHT;
        if (jumpState == 2) {
            return;
        }
        if (!hitsWallRight(0)) {
            if (walkSpeedX < 3) {
                walkSpeedX = 3;
            }
            posX[0] += walkSpeedX;
            airDriftX = walkSpeedX;
            if (slipperyFloor) {
                speedBoost = airDriftX * 2;
            }
        }
        stepJump();
    }

    /*
     * Handles one buffered key per frame for a game canvas, where a key may move through menus, drive
     * dialogs, edit text, scroll messages or steer the player. updateFrame reads pressedKey and first
     * applies global rewrites: the mode-2 key remap, swallowing the key while running is set, and keys
     * injected by the phase script. It then dispatches on screenMode, which selects text entry,
     * confirm dialog, scrolled page, menu or gameplay. All state lives in shared static fields that
     * GameUtils, loadLevel and the movement helpers also read. A consumed key is reset to 0, but while
     * keyHeld is set many paths leave it in place so it repeats on the next frame.
     */

   /**
    * Called once per frame. Returns early after each mode's handling, so at most one mode consumes
    * the key.
    */
   private final void updateFrame(){
      // In mode 2, -6 becomes KEY_NUM5 so it acts as the action key. Without this, the gameplay switch
      // would treat -6 as opening the menu.
      if (screenMode == 2)
         if (pressedKey==-6)
            pressedKey=KEY_NUM5;
      // The swallowed key also falls through to the checks below, which then see 0.
      if (pausedUntilKey && pressedKey!=0){
         pausedUntilKey=false;
         pressedKey=0;
         if (screenMode == 4 || screenMode == 7 || screenMode== 9 ){
            GameUtils.stopMusic();
            GameUtils.playMusic(7);
         }
      }
      // While a message is open in gameplay, 8 and 2 (or -2 and -1) scroll it, and any other key
      // closes it. Closing it at stageNumber 31 chains once into message 72.
      if (messageId>0 && screenMode == 2){
         if ((pressedKey == KEY_NUM8) || (pressedKey == -2 && messageId>0)){
            GameUtils.scrollDown(true);
            if (!keyHeld) {
               pressedKey = 0;
            }
            return;
         }
         else if ((pressedKey == KEY_NUM2) || (pressedKey == -1 && messageId>0)){
            GameUtils.scrollUp(true);
            if (!keyHeld) {
               pressedKey = 0;
            }
            return;
         }
         else if (pressedKey != 0) {
            messageId = -1;
            if (stageNumber == 31 && !hintShown) {
               messageId = 72;
               hintShown = true;
               GameUtils.setMenu(BitmapFont.strings[messageId], null);
            }
            pressedKey = 0;

            return;
         }
      }

      // Action keys only matter at step 6, where a successful pageDown advances the step. Key -7
      // on a stageNumber above 50 restarts at 57 and exits elsewhere.
      if (phase!=0){
         if (pressedKey == -6 || pressedKey == -5 || pressedKey == KEY_NUM5){
            if (phase==6 && GameUtils.pageDown()) {
               phase++;
               pressedKey=0;
               return;
            }
         }else if (pressedKey== -7 && stageNumber>0x32){
            if (stageNumber == 57) {
               openMainMenu();
               phase=0;
               pressedKey=0;
            }
            else {
               nextStageRequested=true;
            }

            return;
         }
         // The player's key is dropped here, so from this point only injected keys reach the modes
         // below.
         pressedKey=0;

         // Step 3 injects 0x36 (54, right) until posX[0] reaches 0x60, or 0xb0 on level 57. Step
         // 11 always injects it. Setting keyHeld keeps the key alive across frames.
         if ((phase==3 && posX[0]<0x60 && stageNumber!=57) || phase==0xb || (phase==3 && posX[0]<0xb0 && stageNumber==57)){
            pressedKey=KEY_NUM6;
            keyHeld =true;
         }
         else if ((phase==5 || phase==9) && stageNumber!=57)
             pressedKey=KEY_NUM5;
      }

      if (pressedKey != 0) {
         // Name entry: -6 saves the record and opens a seven-row table, while other keys edit the
         // text. BitmapFont.strings[38] is the same table opened as strings[0x26] when entry
         // starts, so its row 2 shows the text live.
         if (screenMode == 10) {
            if (pressedKey == -6) {
               saveRecord(playerScore, bonusMode, GameUtils.getEnteredText());
               openMainMenu();
               if (bonusMode) {
                  // Row 0 is a header from strings[7] and an empty label. Rows 1 to 6 pair
                  // bonusHighScores[0..5], padded by padNumber, with bonusHighScoreNames[0..5], so both
                  // arrays need at least six entries.
                  String[] labels= new String[7];
                  String[] names= new String[7];
                  labels[0] = BitmapFont.strings[7][0];
                  names[0] = "";
                  for (int i = 1; i< labels.length; i++){
                     labels[i] = GameUtils.padNumber(bonusHighScores[i - 1]);
                     names[i] = bonusHighScoreNames[i-1];
                  }
                  screenMode =  screenMode == 4 ? (byte)7 : (byte)6;
                  GameUtils.setMenu(names, labels);
               }
               else  {
                  // Same seven-row layout built from strings[6], highScores and highScoreNames.
                  String[] labels= new String[7];
                  String[] names= new String[7];
                  labels[0] = BitmapFont.strings[6][0];
                  names[0] = "";
                  for (int i = 1; i< labels.length; i++){
                     labels[i] = GameUtils.padNumber(highScores[i - 1]);
                     names[i] = highScoreNames[i-1];
                  }
                  screenMode =  screenMode == 4 ? (byte)7 : (byte)6;
                  GameUtils.setMenu(names, labels);
               }
            } else if (pressedKey == -7 || pressedKey == -8) {
               BitmapFont.strings[38][2] = GameUtils.backspaceText();
            } else {
               BitmapFont.strings[38][2] = GameUtils.typeKey(pressedKey);
            }
            pressedKey = 0;
            return;
         }
         // Confirm dialog; GameUtils.confirmDialogId records which dialog was opened (1 to 5), and the key
         // is read as decline (-7) or accept (-6).
         if (screenMode == 9 || screenMode == 8) {
            switch (pressedKey) {
               case -7:
                  // Declining confirm dialog 3 resets stageNumber to 1 and goes to name entry
                  // if isAboveRank holds, otherwise to openMainMenu. Any other dialog just returns to
                  // its menu.
                  switch (GameUtils.confirmDialogId){
                     case 3:
                        stageNumber = 1;
                        if (isAboveRank(playerScore, bonusMode)) {
                           GameUtils.setMenu(BitmapFont.strings[0x26], null);
                           GameUtils.resetText();
                           screenMode = 10;
                        } else {
                           openMainMenu();
                        }
                        break;
                     default:
                        screenMode = screenMode == 9 ? (byte) 4 : (byte) 5;
                        pressedKey = 0;
                        break;
                  }
                break;
               
               case -6:
                  switch (GameUtils.confirmDialogId){
                     case 1:
                        loopRunning=false;
                        break;
                     // Returns before the keyHeld check, so this path always clears the key.
                     case 2:
                        initLabels();
                        screenMode = screenMode == 9 ? (byte) 4 : (byte) 5;
                        pressedKey = 0;
                        return;
                     // Accepting the retry spends one continuesLeft, resets playerLives and
                     // lifeScore, restores playerScore from checkpointScore and reloads. For example
                     // stageNumber 15 becomes 14, while 14 (14 % 13 == 1) is kept.
                     case 3:
                        posX=null;
                        continuesLeft--;
                        playerLives=10;
                        lifeScore=0;
                        playerScore=checkpointScore;
                        if (stageNumber%13!=1)   
                        stageNumber--;
                       
                        loadLevel(stageNumber, false, true);
                        break;
                     case 4:
                        posX=null;
                        playerLives=10;
                        loadLevel(55,false, false);
                        break;
                     case 5:
                        // A result of 0 is raised to 1 before adding 30, so 0 and 1 both give
                        // level 31, and 5 gives 35.
                        stageNumber = nextRandom(8);
                        if (stageNumber == 0)
                           stageNumber++;
                        stageNumber+=30; 
                        posX=null;
                        playerLives=10;
                        loadLevel(stageNumber, true, false);
                        break;
                  }
                  break;
            }
            if (!keyHeld)
               pressedKey = 0;
            return;
         }
         // Info page: 5, -5 or -7 return to the owning menu, while 8/-2 and 2/-1 scroll the page.
         if (screenMode == 7 || screenMode == 6) {
            switch (pressedKey) {
               case -7:
               case -5:
               case KEY_NUM5:
                  screenMode = screenMode == 7 ? (byte) 4 : (byte) 5;
                  pressedKey = 0;
                  break;
               case -2:
               case KEY_NUM8:
                  GameUtils.scrollDown(false);
                  break;
               case -1:
               case KEY_NUM2:
                  GameUtils.scrollUp(false);
                  break;
            }
            if (!keyHeld)
               pressedKey = 0;
            return;
         }

         if (screenMode == 4 || screenMode == 5) {
            int v;
            // Any key in a menu restarts blinkTimer.
            blinkTimer = 0;
            switch (pressedKey) {
               case -7:
                  // In mode 5, entries above 14 are the top level, so back returns to gameplay.
                  // Lower entries climb through altLinks with menuStart fixed at 15.
                  if (screenMode==5){
                     if (selectedEntry>14)
                        screenMode=2;
                     else{
                        menuStart=15;
                        selectedEntry = altLinks[selectedEntry];
                        menuSize = countCycle(menuStart);
                     }
                  }
                  else {
                     // In mode 4, back from the first entry of a submenu jumps to entry 5 with
                     // menuStart 0, and from any other entry jumps to that submenu's parent.
                     if (menuStart == parentMenuStart[selectedEntry]) {
                        selectedEntry=5;
                        menuStart=0;
                     } else {
                        menuStart = parentMenuStart[selectedEntry];
                        selectedEntry = parentEntry[selectedEntry];
                     }
                     menuSize = countCycle(menuStart);
                  }
                  break;

               case -3:
               case KEY_NUM4:
                  // Left and right both toggle the option: entry 9 flips music and restarts track
                  // 7 in mode 4 or 1 in mode 5, and entry 10 flips vibration.
                  if (selectedEntry == 9) {
                     GameUtils.musicEnabled = !GameUtils.musicEnabled;
                     GameUtils.stopMusic();
                     GameUtils.playMusic(screenMode == 4 ? 7 : 1);
                     pressedKey = 0;
                  } else if (selectedEntry == 10) {
                     GameUtils.vibrationEnabled = !GameUtils.vibrationEnabled;
                  }
                  break;

               case -4:
               case KEY_NUM6:
                  if (selectedEntry == 9) {
                     GameUtils.musicEnabled = !GameUtils.musicEnabled;
                     GameUtils.stopMusic();
                     GameUtils.playMusic(screenMode == 4 ? 7 : 1);
                     pressedKey = 0;
                  } else if (selectedEntry == 10) {
                     GameUtils.vibrationEnabled = !GameUtils.vibrationEnabled;
                  }
                  break;

               case -1:
               case KEY_NUM2:
                  // Entry 0x14 (20) pins the cursor so it cannot move up or down.
                  if (selectedEntry == 0x14)
                     break;

                  // The link tables must reach an entry with flag 1, otherwise this loop never
                  // ends.
                  do {
                     selectedEntry = prevIndex[selectedEntry];
                  }
                  while (flags[selectedEntry] != 1);
                  flashCountdown=4;
                  break;

               case -2:
               case KEY_NUM8:
                  if (selectedEntry == 0x14)
                     break;

                  do {
                     selectedEntry = nextIndex[selectedEntry];
                  }
                  while (flags[selectedEntry] != 1);
                  flashCountdown=8;
                  break;

               case -5:
               case -6:
               case KEY_NUM5:
                  // An entry with a submenu makes that submenu's first entry both cursor and
                  // menuStart. Entering from entry 7 fixes menuSize at 1 instead of using
                  // countCycle.
                  if (subMenuEntry[selectedEntry] != -1) {
                     v = selectedEntry;
                     selectedEntry = subMenuEntry[selectedEntry];
                     menuStart = selectedEntry;
                     if (v == 7)
                        menuSize = 1;
                     else
                        menuSize = countCycle(menuStart);
                     break;
                  }

                  switch (selectedEntry) {
                     case 5:
                     case 19:
                        // Entries 5 and 19 open confirm dialog 0x1f (confirmDialogId 1), whose acceptance
                        // clears active.
                        screenMode = screenMode == 4 ? (byte) 9 : (byte) 8;
                        GameUtils.setMenu(BitmapFont.strings[0x1f], null);
                        GameUtils.confirmDialogId = 1;
                        break;

                     case 11:
                        screenMode = screenMode == 4 ? (byte) 9 : (byte) 8;
                        GameUtils.setMenu(BitmapFont.strings[0x22], null);
                        GameUtils.confirmDialogId = 2;
                        break;

                     // Entries 20 to 24 start a random bonus level from 31 upward. Entry 20 does
                     // nothing while flags[20] is 0, and flags[0] == 1 routes through confirm
                     // dialog 5 first.
                     case 20:
                     case 21:
                     case 22:
                     case 23:
                     case 24:
                        if (selectedEntry==20){
                           if (flags[20]==0) {
                              pressedKey = 0;
                              return;
                           }
                        }
                        if (flags[0] == 1 && selectedEntry != 0){
                           screenMode = screenMode == 4 ? (byte) 9 : (byte) 8;
                           GameUtils.setMenu(BitmapFont.strings[0x29], null);
                           GameUtils.confirmDialogId = 5;
                           break;
                        }
                        bonusMode = true;
                        stageNumber = nextRandom(8);
                        if (stageNumber == 0)
                           stageNumber++;
                        stageNumber+=30;
                        posX=null;
                        playerLives=10;
                        loadLevel(stageNumber, true, false);
                        break;

                     case 9:
                        GameUtils.musicEnabled = !GameUtils.musicEnabled;
                        GameUtils.stopMusic();
                        GameUtils.playMusic(screenMode == 4 ? 7 : 1);
                        pressedKey = 0;
                        break;
                     case 10:
                        GameUtils.vibrationEnabled = !GameUtils.vibrationEnabled;
                        break;

                     // Entry 6 forces level 55 without bonus mode, while entry 0 reloads
                     // stageNumber. Level 55 passes false as the third loadLevel argument and
                     // others pass true. flags[0] == 1 makes entry 6 confirm first through dialog
                     // 4.
                     case 0:
                     case 6:
                        if (flags[0] == 1 && selectedEntry != 0){
                           screenMode = screenMode == 4 ? (byte) 9 : (byte) 8;
                           GameUtils.setMenu(BitmapFont.strings[0x29], null);
                           GameUtils.confirmDialogId = 4;
                           break;
                        }
                        if (selectedEntry==6) {
                           stageNumber = 55;
                           posX = null;
                           playerLives = 10;
                       
                           bonusMode = false;
                        }
                        if (stageNumber == 55)
                           loadLevel(stageNumber, bonusMode, false);
                        else
                           loadLevel(stageNumber, bonusMode, true);
                        break;

                     // Entries 4, 12, 13 and 14 open fixed text pages 0x1b to 0x1e; 25 and 26 open
                     // the score tables.
                     case 4:
                        {
                           screenMode =  screenMode == 4 ? (byte)7 : (byte)6;
                           GameUtils.setMenu(BitmapFont.strings[0x1b], null);
                           break;
                        }
                     case 12:
                        screenMode = screenMode == 4 ? (byte)7 : (byte)6;
                        GameUtils.setMenu(BitmapFont.strings[0x1c], null);
                        break;

                     case 13:
                        screenMode = screenMode == 4 ? (byte)7 : (byte)6;
                        GameUtils.setMenu(BitmapFont.strings[0x1d], null);
                        break;

                     case 14:
                        {
                           screenMode = screenMode == 4 ? (byte)7 : (byte)6;
                           GameUtils.setMenu(BitmapFont.strings[0x1e], null);
                           break;
                        }
                     case 18:
                        openMainMenu();
                        break;

                     case 15:
                        screenMode = 2;
                        break;

                     case 25:
                        {
                           String[] labels= new String[7];
                           String[] names= new String[7];
                           labels[0] = BitmapFont.strings[6][0];
                           names[0] = "";
                           for (int i = 1; i< labels.length; i++){
                              labels[i] = GameUtils.padNumber(highScores[i - 1]);
                              names[i] = highScoreNames[i-1];
                           }
                           screenMode =  screenMode == 4 ? (byte)7 : (byte)6;
                           GameUtils.setMenu(names, labels);
                           break;
                        }
                     case 26:
                        {
                           String[] labels= new String[7];
                           String[] names= new String[7];
                           labels[0] = BitmapFont.strings[7][0];
                           names[0] = "";
                           for (int i = 1; i< labels.length; i++){
                              labels[i] = GameUtils.padNumber(bonusHighScores[i - 1]);
                              names[i] = bonusHighScoreNames[i-1];
                           }
                           screenMode =  screenMode == 4 ? (byte)7 : (byte)6;
                           GameUtils.setMenu(names, labels);
                           break;
                        }
                  }
                  break;
            }
            pressedKey = 0;
            return;
         }

         // Any key in mode 1 enters gameplay mode 2, opens once the message tied to levels 32 to
         // 36, and switches to music track 5.
         if (screenMode == 1) {
            pressedKey=0;
            screenMode = 2;
            if (stageNumber == 32 && !hintShown) {
               messageId = 61;
               hintShown = true;
               GameUtils.setMenu(BitmapFont.strings[messageId], null);
            }else if (stageNumber == 33 && !hintShown) {
               messageId = 62;
               hintShown = true;
               GameUtils.setMenu(BitmapFont.strings[messageId], null);
            } else  if (stageNumber == 34 && !hintShown) {
               messageId = 60;
               hintShown = true;
               GameUtils.setMenu(BitmapFont.strings[messageId], null);
            }else if (stageNumber == 35 && !hintShown) {
               messageId = 66;
               hintShown = true;
               GameUtils.setMenu(BitmapFont.strings[messageId], null);
            }else if (stageNumber == 36 && !hintShown) {
               messageId = 63;
               hintShown = true;
               GameUtils.setMenu(BitmapFont.strings[messageId], null);
            }
            GameUtils.stopMusic();
            GameUtils.playMusic(5);
            return;
         }
         // Input is discarded while busyTimer runs or holeMode is set.
         if (busyTimer > 0 || holeMode != 0) {
            pressedKey = 0;
            return;
         }

         // Returns without clearing, so the key stays pending until teleportState returns to 0.
         if (teleportState != 0)
            return;

         if (holeMode != 0) {
            holeMode = 2;
         
         }

         // While airborne, any key either ends the state, when frozenTimer is 0 and playerLives is
         // above 0, with 40 frames of invincibleTimer, or handles the case where deathY < 0
         // and playerLives is 0.
         if (playerHurt) {
            if (frozenTimer == 0 && playerLives > 0) {
               playerHurt = false;
               wasHurt = false;
               animFrame = 0;
               invincible = true;
               invincibleTimer = 40;
               return;
            }

            if ( deathY < 0  && playerLives == 0) {
               // The strings[35] rows are copied so appending continuesLeft to row 0 leaves the
               // shared table unchanged. Dialog 3 accepting spends one continuesLeft.
               if (continuesLeft > 0) {
                  String strings[] = new String[BitmapFont.strings[35].length];
                  for (int i = 0; i < BitmapFont.strings[35].length; i++) {
                     strings[i] = BitmapFont.strings[35][i].toString();
                  }
                  strings[0] += String.valueOf(continuesLeft);
                  screenMode = 8;
                  GameUtils.setMenu(strings, null);
                  GameUtils.confirmDialogId = 3;
               } else if (isAboveRank(playerScore, bonusMode)) {
                  GameUtils.setMenu(BitmapFont.strings[0x26], null);
                  GameUtils.resetText();
                  screenMode = 10;
               } else {
                  posX = null;
                  openMainMenu();
               }

            }
            pressedKey = 0;
            return;
         }

         // Gameplay keys: -7/-6 open menu mode 5 at entry 15, 53/-5 act, 52/-3 and 54/-4 walk,
         // 56/-2 checks nearby blocks, 50/-1 steps the jump, 49 and 51 call the move helpers.
         switch (pressedKey) {
            case -7:
            case -6:
               screenMode = 5;
               menuStart = 15;
               selectedEntry = 15;
               menuSize = countCycle(menuStart);
               pressedKey = 0;
               break;

            case KEY_NUM5:
            case -5:
               if (jumpState == 1) {
                     // Snaps posY[0] down to a multiple of tileHeight, for example 37 with
                     // tileHeight 16 becomes 32.
                     posY[0] -= (posY[0] % tileHeight);
                     jumpState = 0;
                     break;
               }
               // An attack starts only from a walk frame: it sets frame 4 and spends one shotsLeft,
               // or one longReachCharges if shotsLeft is 0.
               if (animFrame < 4) {
                  animFrame = 4;
                  if (shotsLeft > 0) {
                     shotsLeft--;
                  } else if (longReachCharges > 0) {
                     longReachCharges--;
                  }
               }

               if (carrying) {
                  if (facing == FACING_RIGHT)
                     attackRight();
                  else
                     attackLeft();
                  carrying = false;
               }
               pressedKey = 0;
               break;

            case -3:
            case KEY_NUM4:
               if (jumpState == 1) {
                  moveLeft();
                  break;
               }
               // Repeating a direction advances the walk frame 0 to 3. At full speed (-8) it
               // records a point behind the player. Turning instead resets the frame and records a
               // foot point.
               if (facing == FACING_LEFT && jumpState != 2) {
                  animFrame = (byte) ((animFrame + 1) % 4);
                  if (walkSpeedX == -8 && jumpState != 2) {
                     runTrailX[0] = posX[0] + 12;
                     runTrailY[0] = posY[0] + 9;
                  }
               } else {
                  animFrame = 0;
                  if (jumpState != 2) {
                     footRightX = posX[0] + 2;
                     footRightY = posY[0] + 8;
                     footRightFrame = 0;
                  }
               }


               // Where isBlockedLeft holds, the player steps 8 up and 8 left, undone if
               // isInsideWall. The break skips the speed update.
               if (isBlockedLeft(0)) {
                  posY[0] -= 8;
                  posX[0] -= 8;
                  if (isInsideWall(0)) {
                     posY[0] += 8;
                     posX[0] += 8;
                  }
                  facing = FACING_LEFT;
                  break;
               } else {
                  // Otherwise, left while moving right zeroes the speed. A fresh unboosted left
                  // start jumps straight to -8 and aligns posX[0] to 4 mod 8, for example 21 or 16
                  // both become 20.
                  if (walkSpeedX > 0) {
                     walkSpeedX = 0;
                  } else if (!slipperyFloor && !inSlowZone && facing == FACING_LEFT && walkSpeedX != -8) {
                     walkSpeedX = -8;
                     posX[0] = posX[0] + (4 - (posX[0] % 8));
                  }
                  facing = FACING_LEFT;
                  if (airDriftX != 0)
                     airDriftX = 0;
               }
               posX[0] += walkSpeedX;
               if (slipperyFloor && speedBoost > -14)
                  speedBoost -= 2;
               // inSlowZone fixes the speed at -3. Otherwise the speed accelerates by 1 until
               // speed + speedBoost/2 reaches -8: with speedBoost -6 the speed stops at -5.
               if (inSlowZone) {
                  walkSpeedX = -3;
               } else if (walkSpeedX + speedBoost / 2 > -8) {
                  walkSpeedX--;
               } else {
                  walkSpeedX = -8 - speedBoost / 2;
               }
               break;

            case -4:
            case KEY_NUM6:
               if (jumpState == 1) {
                  moveRight();
                  break;
               }
               // Mirror of the left case, with the recorded point placed 12 to the left.
               if (facing == FACING_RIGHT && jumpState != 2) {
                  animFrame = (byte) ((animFrame + 1) % 4);
                  if (walkSpeedX == 8 && jumpState != 2) {
                     runTrailX[0] = posX[0] - 12;
                     runTrailY[0] = posY[0] + 9;
                  }
               } else {
                  animFrame = 0;
                  if (jumpState != 2) {
                     footLeftX = posX[0] - 2;
                     footLeftY = posY[0] + 8;
                     footLeftFrame = 0;
                  }
               }


               if (isBlockedRight(0)) {
                  posY[0] -= 8;
                  posX[0] += 8;
                  if (isInsideWall(0)) {
                     posY[0] += 8;
                     posX[0] -= 8;
                  }
                  facing = FACING_RIGHT;
                  break;
               } else {
                  if (walkSpeedX < 0) {
                     walkSpeedX = 0;
                  } else if (!slipperyFloor && !inSlowZone && facing == FACING_RIGHT && walkSpeedX != 8) {
                     walkSpeedX = 8;
                     posX[0] = posX[0] + (4 - (posX[0] % 8));
                  }
                  facing = FACING_RIGHT;
                  if (airDriftX != 0)
                     airDriftX = 0;
               }
               posX[0] += walkSpeedX;
               if (slipperyFloor && speedBoost < 14)
                  speedBoost += 2;
               // With speedBoost 6 the speed rises to at most 8 - 3 = 5; at speedBoost 14 it is
               // held at 1.
               if (inSlowZone) {
                  walkSpeedX = 3;
               } else if (walkSpeedX + speedBoost / 2 < 8) {
                  walkSpeedX++;
               } else {
                  walkSpeedX = 8 - speedBoost / 2;
               }
               break;

            case KEY_NUM8:
            case -2:
               // Only below stageClearTicks 28, the player snaps to any teleport pad closer than 10
               // units (distance squared under 100; dx 6, dy 8 gives 100 and misses). Since posX[0]
               // moves to each match, later pads are measured from the new spot, and the last
               // match sets teleportIndex.
               if (stageClearTicks < 28) {
                  for (int j = 0; j < teleportCount; j++) {
                     int dx = posX[0] - teleportX[j];
                     int dy = posY[0] - teleportY[j];
                     int distSq = dx * dx + dy * dy;
                     if (distSq < 100) {
                        teleportState = 2;
                        teleportIndex = j;
                        posX[0] = teleportX[j];
                        if (teleportTypes[teleportIndex] != 1) {
                           effectTimer = 10;
                        }
                        effectX = posX[0];
                        effectY = posY[0];
                        if (slipperyFloor) {
                           speedBoost = 0;
                        }
                     }
                  }
               }

               pressedKey = 0;
               // During jumpState 1 the key becomes KEY_NUM1, so moveLeft runs on a following frame.
               if (jumpState == 1)
                  pressedKey = KEY_NUM1;
               break;

            case -1:
            case KEY_NUM2:
               stepJump();
               if (slipperyFloor)
                  speedBoost = 0;
               break;

            case KEY_NUM1:
               moveLeft();
               break;

            case KEY_NUM3:
               moveRight();
               break;

            default:
               if (jumpState == 1)
                  pressedKey = KEY_NUM1;
               break;
         }

         // Unless keyHeld, jumpState 1 survives only while heroJumpStepIndex is 2 or less, and
         // unboosted speed resets to 0 every frame, so each press moves the player once.
         if (!keyHeld) {
            if (jumpState != 2) {
               if (jumpState == 1 && isOnGround(0)) {
                  posY[0] -= (posY[0] % tileHeight);
               }
               if (!(jumpState == 1 && heroJumpStepIndex <= 2)) {
                  jumpState = 0;
                  heroJumpStepIndex = 0;
               }
            }
            if (!slipperyFloor) {
               walkSpeedX = 0;
            }
            // The key is kept only while jumpState 1 continues with heroJumpStepIndex of 2 or less.
            if (jumpState != 1 || heroJumpStepIndex > 2) {
               pressedKey = 0;
               return;
            }
         }
      } else {
         // With no key, unboosted speed stops and speedBoost decays by 1 toward 0, for example
         // from 3 to 2.
         if (!slipperyFloor) {
            walkSpeedX = 0;
         }
         if (speedBoost > 0)
            speedBoost--;
         if (speedBoost < 0)
            speedBoost++;
         // A walk frame falls back to standing frame 0 when keys are released.
         if (animFrame < 4) {
            animFrame = 0;
            return;
         }
         // frames 4..6 play the attack animation while no key is held
         if (animFrame != 7) {
            // Frame 6 wraps to 0, ending the attack. Hit points are recomputed only on the step
            // into frame 5.
            animFrame = (byte) ((animFrame + 1) % 7);
            if (animFrame == 5) {
               // An attack reaching frame 5 with shotsLeft or longReachCharges remaining raises
               // poweredHit.
               if (longReachCharges > 0 || shotsLeft > 0)
                  poweredHit = true;
               int footX;
               if (facing == FACING_RIGHT) {
                  attackRight();
                  // If the attack helper leaves jumpState at 2, the hit points are not moved
                  // this frame.
                  if (jumpState == 2)
                     return;
                  footRightX = posX[0] + 20;
                  footRightY = posY[0] + 8;
                  footX = posX[0] + 14;
               } else {
                  attackLeft();
                  if (jumpState == 2)
                     return;
                  // Facing left mirrors the offsets by 34: for posX 100 the points are at 86 and
                  // 80 instead of 120 and 114.
                  footRightX = posX[0] + 20 - 34;
                  footRightY = posY[0] + 8;
                  footX = posX[0] + 14 - 34;
               }
               footLeftX = footX;
               footLeftY = posY[0] + 8;
               footRightFrame = 0;
               footLeftFrame = 0;
            }
         }
      }
   }

    /*
     * Loads a level's tile and enemy graphics from packed resource streams and resets the per-level
     * game state, all held in static fields shared by every method. loadLevel drives the sequence:
     * resetGame clears the player and timers, loadTiles runs only when the tile set changes, and then
     * it builds the collision grid and the enemy arrays and spawns enemies. loadEnemySprites must run
     * after the spawns, because it decodes only the images that the spawned enemy types need. Scenery
     * and level objects are set up after that, and the level message is shown last.
     */

	/**
	 * Stream layout: two ints whose sum is the entry count, then for each entry a frame count, and
	 * for each frame a byte length followed by that many bytes. Bytes of entries that are not
	 * needed are still read so the stream stays aligned.
	 */
	private static void loadEnemySprites() {
		DataInputStream dataInputStream = new DataInputStream(
				midlet.getClass().getResourceAsStream("/enemy.pck"));
		sprites = null;
		try {
			int frameCount;
			int frame;
			int i = dataInputStream.readInt();
			int i2 = dataInputStream.readInt();
			sprites = new Image[i + i2][];
			System.gc();
			int entry = 0;
			while (entry < i + i2) {
				boolean needed = false;
				// With 50 entries, entry 25 gives 10 + 90*25/50 = 55, which is a multiple of 5, so
				// the screen is repainted.
				loadProgress = 10 + 90 * entry / (i + i2);
				if (loadProgress % 5 == 0) {
					midlet.canvas.repaint();
					midlet.canvas.serviceRepaints();
				}
				// only keep images of enemies used in this level (and their companions)
				for (int actor = 0; actor < actorCount; ++actor) {
					// Each entry stands for enemy type entry + 128; for example, entry 3 (type 131) is
					// kept when any spawned enemy has type 130 or 131. When actorCount is 0 this
					// loop never runs, so even entries at type 199 and above stay unloaded.
					if (actorTypes[actor] == entry + 128
							|| entry + 128 >= 199
							|| entry + 128 >= 190 && entry + 128 < 197
							|| entry + 128 == 134 && actorTypes[actor] == 164
							|| entry + 128 == 135 && actorTypes[actor] == 164
							|| entry + 128 == 156 && actorTypes[actor] == 157
							|| entry + 128 == 157 && actorTypes[actor] == 156
							|| entry + 128 == 154 && actorTypes[actor] == 155
							|| entry + 128 == 155 && actorTypes[actor] == 154
							|| entry + 128 == 152 && actorTypes[actor] == 153
							|| entry + 128 == 153 && actorTypes[actor] == 152
							|| entry + 128 == 144 && actorTypes[actor] == 145
							|| entry + 128 == 145 && actorTypes[actor] == 144
							|| entry + 128 == 130 && actorTypes[actor] == 131
							|| entry + 128 == 131 && actorTypes[actor] == 130
							|| entry + 128 == 174 && actorTypes[actor] == 175
							|| entry + 128 == 175 && actorTypes[actor] == 174
							|| entry + 128 == 153 && actorTypes[actor] == 174
							|| entry + 128 == 152 && actorTypes[actor] == 174
							|| entry + 128 == 155 && actorTypes[actor] == 174
							|| entry + 128 == 154 && actorTypes[actor] == 174
							|| entry + 128 == 134 && actorTypes[actor] == 135
							|| entry + 128 == 135 && actorTypes[actor] == 134) {
						needed = true;
					}
				}
				// A zero frame count marks an entry with no stored data.
				frameCount = dataInputStream.readInt();
				if (frameCount != 0) {
					sprites[entry] = needed ? new Image[frameCount] : null;
					frame = 0;
					while (frame < frameCount) {
						int size = dataInputStream.readInt();
						byte[] data = needed ? new byte[size] : null;
						int byteIndex = 0;
						while (byteIndex < size) {
							if (needed) {
								data[byteIndex] = dataInputStream.readByte();
							} else {
								dataInputStream.readByte();
							}
							byteIndex++;
						}
						if (needed) {
							// For the first 36 entries, when the pair's variant flag is 1, frame 1
							// takes the image decoded into frame 0, and frame 0 is replaced by a
							// grayscale copy of it.
							if (entry < 36 && frame == 1 && grayVariantFlags[entry / 2] == 1) {
								sprites[entry][frame] = sprites[entry][frame - 1];
								sprites[entry][frame - 1] = GameUtils
										.toGrayscale(sprites[entry][frame - 1]);
							} else if (size > 0) {
								try {
									sprites[entry][frame] = Image.createImage(data, 0, size);
								} catch (Exception ex) {
									// A frame that fails to decode stays null and loading carries
									// on.
									System.out.println("ERRRRRRRROOOOOOOORRRRRRR "
											+ ex
											+ " "
											+ sprites[entry][frame]);
								}
							}
						}
						++frame;
					}
				} else {
					sprites[entry] = null;
					// odd entries without data are mirrored copies of the previous one
					if (entry < 36 && needed && entry % 2 == 1) {
						// Builds the mirror from the previous entry's frames, so that entry must
						// already be filled in.
						sprites[entry] = new Image[sprites[entry - 1].length];
						frame = 0;
						while (frame < sprites[entry - 1].length) {
							if (sprites[entry - 1][frame] != null) {
								sprites[entry][frame] = GameUtils
										.flipHorizontal(sprites[entry - 1][frame]);
							}
							++frame;
						}
					}
				}
				++entry;
			}
			// Any read failure ends loading early and leaves the entries not yet reached null.
			dataInputStream.close();
			return;
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * slot picks the slot in tileImages, animImages and animFrameCounts; the stream
	 * read is always the same. With skipImages the bytes are still consumed but no images are
	 * created.
	 */
	private static void loadTiles(int slot, boolean skipImages) {
		DataInputStream dataInputStream = new DataInputStream(
				midlet.getClass().getResourceAsStream("/lev0.pck"));
		try {
			// Both counts come from the header, although the animated groups are read only after
			// all tiles.
			int tileCount = dataInputStream.readInt();
			int groupCount = dataInputStream.readInt();
			tileImages[slot] = new Image[tileCount];
			int tile = 0;
			while (tile < tileCount) {
				int size;
				if ((size = dataInputStream.readInt()) != 0) {
					byte[] data = new byte[size];
					int byteIndex = 0;
					while (byteIndex < size) {
						data[byteIndex] = dataInputStream.readByte();
						++byteIndex;
					}
					tileImages[slot][tile] = skipImages ? null : Image
							.createImage(data, 0, size);
				} else {
					tileImages[slot][tile] = null;
					// Empty odd slots below 10 become mirrors of the slot before them, so each
					// left-facing tile can be stored once.
					if (tile < 10 && tile % 2 == 1 && !skipImages) {
						tileImages[slot][tile] = GameUtils
								.flipHorizontal(tileImages[slot][tile - 1]);
					}
				}
				++tile;
			}
			animImages[slot] = new Image[groupCount][];
			animFrameCounts[slot] = new byte[groupCount];
			int group = 0;
			while (group < groupCount) {
				int size;
				if ((size = dataInputStream.readInt()) != 0) {
					animFrameCounts[slot][group] = (byte) size;
					// Group 0 records 3 frames whatever count is stored, while all of its stored
					// frames are still decoded.
					if (group == 0) {
						animFrameCounts[slot][group] = 3;
					}
					animImages[slot][group] = new Image[size];
					int frame = 0;
					while (frame < size) {
						int frameSize;
						byte[] data = new byte[frameSize = dataInputStream.readInt()];
						int frameByte = 0;
						while (frameByte < frameSize) {
							data[frameByte] = dataInputStream.readByte();
							++frameByte;
						}
						animImages[slot][group][frame] = Image.createImage(data, 0,
								frameSize);
						++frame;
					}
				} else {
					animImages[slot][group] = null;
					animFrameCounts[slot][group] = 0;
				}
				++group;
			}
			dataInputStream.close();
			return;
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Sets every per-run counter to its starting value; bonus chooses bonusMode. loadLevel calls
	 * this first and then overrides some values.
	 */
	private static void resetGame(boolean bonus) {
		lifeGainTimer = 0;
		cameraOverrideX = 0;
		keyHeld = false;
		pressedKey = 0;
		heroJumpStepIndex = 0;
		jumpState = 0;
		fallSpeed = 2;
		walkSpeedX = 4;
		freedSlot = -1;
		// The count is cleared here only before any enemy arrays exist; loadLevel clears it
		// unconditionally.
		if (posX == null) {
			actorCount = 0;
		}
		facing = FACING_RIGHT;
		hitX = -1;
		animFrame = 0;
		attackDirection = 0;
		carrying = false;
		playerHurt = false;
		wasHurt = false;
		frozenTimer = 0;
		deathY = -1;
		footRightFrame = 4;
		footLeftFrame = 4;
		pickupOnField = false;
		shotsLeft = 0;
		flashTimer = 0;
		zoneParticlePos = null;
		stageClearTicks = 0;
		targetIndex = -1;
		spawnTimer = 0;
		bonusMode = bonus;
		waveSize = 3;
		holeMode = 1;
		riseHeight = 0;
		teleportState = 0;
		teleportStep = 4;
		bossAlive = false;
		bossHitTimer = 0;
		busyTimer = 0;
		airTime = 0;
		effectTimer = 20;
		runTrailX = new int[] { 0, 0, 0 };
		runTrailY = new int[] { 0, 0, 0 };
		longReachCharges = 0;
		poweredHit = false;
		invincible = true;
		invincibleTimer = 40;
		zoneMinX = -1;
		zoneMaxX = -1;
		zoneMinY = 0;
		slowZoneMinX = -1;
		inSlowZone = false;
		// Eight delays, one each from nextRandom(60).
		holeSparkY = new int[8];
		slipperyFloor = false;
		speedBoost = 0;
		for (int i = 0; i < 8; i++) {
			holeSparkY[i] = nextRandom(60);
		}
	}

	/**
	 * levelNumber counts from 51, as levelBackgroundTypes is indexed by levelNumber - 51.
	 */
	private final void startLevel(byte levelNumber) {
		resetGame(false);
		actorCount = 0;
		phase = 0;
		// Overrides the 40 frames set by resetGame.
		invincibleTimer = 10;
		tileWidth = 8;
		tileHeight = 8;
		mapColumns = 40;
		mapRows = 38;
		// 40 columns of 8 pixels give 320, and 38 rows give 304.
		mapPixelWidth = (short) (mapColumns * tileWidth);
		levelHeight = (short) (mapRows * tileHeight);
		GameUtils.backgroundType = levelBackgroundTypes[levelNumber - 51];
		GameUtils.backgroundType = 2;
		// Tiles are reloaded only when the set changes; the old tiles are released first so
		// both sets are never held at once.
		if (GameUtils.backgroundType != tileSet) {
			if (tileSet != -1) {
				tileImages[tileSet] = null;
			}
			loadTiles(GameUtils.backgroundType, false);
			tileSet = GameUtils.backgroundType;
		}
		GameUtils.initBackground();
		cameraOverrideX = -76;
		System.gc();
		// Every cell starts open, and only the bottom row is then made solid.
		collision = new boolean[mapRows][mapColumns];
		for (int i = 0; i < mapRows; i++) {
			for (int j = 0; j < mapColumns; j++) {
				collision[i][j] = false;
			}
		}
		// solid ground row at the bottom of the map
		for (int i = 0; i < mapColumns; i++) {
			collision[mapRows - 1][i] = true;
		}
		// Level 54 has room for 8 enemies; every other level has room for 6.
		maxActors = levelNumber == 54 ? 8 : 6;
		System.gc();
		posX = new int[maxActors];
		posY = new int[maxActors];
		actorTypes = new int[maxActors];
		actorHalfWidths = new int[maxActors];
		actorHalfHeights = new int[maxActors];
		actorStates = new int[maxActors];
		health = new int[maxActors];
		actorTimers = new byte[maxActors];
		// Timers start at zero so that spawned enemies begin with no pending countdown.
		for (int i = 0; i < maxActors; i++) {
			actorStates[i] = 0;
		}
		// Every level spawns type 0 at (9, 200); the second enemy depends on the level.
		spawnActor(9, 200, 0);
		if (levelNumber == 57) {
			spawnActor(280, 258, 178);
		} else {
			spawnActor(370, 275, 174);
		}
		short columns;
		short count;
		// 40/4 + 1 = 11 columns plus ((38 - 4)/7 + 2)*2 = 12 gives 23 scenery slots.
		obstacleCount = count = (short) ((columns = (short) (mapColumns / 4 + 1))
				+ ((mapRows - 4) / 7 + 2) * 2);
		System.gc();
		obstacleX = new short[count];
		obstacleY = new short[count];
		obstacleType = new short[count];
		GameUtils.buildLevelLayout(obstacleX, obstacleY, obstacleType, count);
		teleportCount = 0;
		// Comes after the spawns because the image filter reads enemyType.
		loadEnemySprites();
		initActorSizes();
		messageId = levelMessageIds[levelNumber - 1];
		// A message id of zero or less shows no menu.
		if (messageId > 0) {
			GameUtils.setMenu(BitmapFont.strings[messageId], null);
		}
	}

    /*
     * Loads one level from a packed resource into static arrays for the map, sprites, level objects,
     * collectibles and boss settings. startLoading skips earlier level records in the stream, reads
     * the grid header and collision bitmap, merges the file's objects with a generated layout in x
     * order, then records collectibles and special markers. Nearly all state is static, so every
     * canvas instance and the static wrappers at the end read and write the same fields. Map
     * dimensions are raised to a 30 by 38 cell minimum around the background and layout builders and
     * restored afterwards, and are raised for good once loading finishes.
     */

    /**
     * Parses stage and returns true when the main parse completes, or false as soon as any
     * read or setup step throws. When bonus is true, the sprite count is fixed at 12 and placed
     * sprites from the file are skipped.
     */
    private final boolean startLoading(byte stage, boolean bonus) {
        hintShown = false;
        resetGame(bonus);
        phase = 0;

        if (stage == 29) {
            barLength = 16;
        }
        // A new stream is opened on every call, so records are always counted from the start of
        // the resource.
        DataInputStream datainputstream = new DataInputStream(midlet.getClass().getResourceAsStream("/lev.pck"));

        try {
            // skip the records of the levels stored before this one
            int i = stage - 30;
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
            // columns of width 8 give mapPixelWidth 320.
            tileWidth = (byte) datainputstream.readShort();
            tileHeight = (byte) datainputstream.readShort();
            mapColumns = (byte) datainputstream.readShort();
            mapRows = (byte) datainputstream.readShort();
            mapPixelWidth = (short) (mapColumns * tileWidth);
            levelHeight = (short) (mapRows * tileHeight);

            GameUtils.backgroundType = (byte) datainputstream.readShort();
            // The real row count is saved so initBackground sees at least 38 rows, that is 304
            // pixels, and is then restored with 8-pixel rows.
            byte i = mapRows;
            if (mapRows < 38) {
                mapRows = 38;
                levelHeight = 304;
            }
            GameUtils.initBackground();
            mapRows = i;
            levelHeight = (short) (i * 8);
            int i1 = datainputstream.readShort();
            datainputstream.readShort();
            datainputstream.readShort();
            int j3 = datainputstream.readInt();
            // The bitmap buffer holds j3 bits rounded up to whole bytes, for example j3 = 20 gives
            // 3 bytes, while the loop reads i1 bytes into it.
            byte bitmap[] = new byte[j3 / 8 + (j3 % 8 <= 0 ? 0 : 1)];
            for (int byteIndex = 0; byteIndex < i1; byteIndex++) {
                bitmap[byteIndex] = datainputstream.readByte();
            }
            collision = GameUtils.decodeBoolMap(bitmap);
            i1 = datainputstream.readInt();
            // The background is reloaded only when its id changes; the old slot is cleared first
            // so its image can be released.
            if (i1 != tileSet) {
                if (tileSet != -1) {
                    tileImages[tileSet] = null;
                }
                loadTiles(i1, false);
                tileSet = i1;
            }
            System.gc();
            // Each object is an x, y, type triple of shorts.
            short recordX[] = new short[i1 = datainputstream.readInt()];
            short recordY[] = new short[i1];
            short recordType[] = new short[i1];
            obstacleCount = 0;
            maxActors = 1;
            bossAlive = false;
            for (int obj = 0; obj < i1; obj++) {
                recordX[obj] = datainputstream.readShort();
                recordY[obj] = datainputstream.readShort();
                recordType[obj] = datainputstream.readShort();
                // maps smaller than the screen are centred on it
                if (mapRows < 38) {
                    // Rows shift y by a full 8 pixels per missing row but columns shift x by only
                    // 4 per missing column; for example 30 rows add 64 to y, and 26 columns add 16
                    // to x.
                    recordY[obj] += (38 - mapRows) * 8;
                }
                if (mapColumns < 30) {
                    recordX[obj] += (30 - mapColumns) * 4;
                }
                if (recordType[obj] == 174) {
                    bossAlive = true;
                }
                // Types below 128 go to the merged object list, types 128 to 195 become sprites,
                // and higher types are counted in neither.
                if (recordType[obj] < 128) {
                    obstacleCount++;
                } else if (recordType[obj] < 196) {
                    maxActors++;
                }
            }

            if (bonus) {
                maxActors = 12;
            }
            // The sprite count grows by half plus 5, for example 7 becomes 7 + 3 + 5 = 15, and a
            // bonus level's 12 becomes 23.
            maxActors += (maxActors >> 1) + 5;
            if (bossAlive) {
                maxActors += 5;
            }
            boolean reloading = false;
            // The sprite arrays are allocated only once; if they already exist, reloading marks a
            // reload, and placing file sprites and allocating slot 0 are both skipped.
            if (posX != null) {
                reloading = true;
            } else {
                System.gc();
                posX = new int[maxActors];
                posY = new int[maxActors];
                actorTypes = new int[maxActors];
                actorHalfWidths = new int[maxActors];
                actorHalfHeights = new int[maxActors];
                actorStates = new int[maxActors];
                health = new int[maxActors];
                actorTimers = new byte[maxActors];
                for (int slot = 0; slot < maxActors; slot++) {
                    actorStates[slot] = 0;
                }

            }
            if (bossAlive) {
                // The five extra slots stay allocated beyond maxActors, outside the range counted
                // by maxActors.
                maxActors -= 5;
            }
            if (!reloading) {
                // Slot 0 is placed at x 16, with its image height subtracted so that its bottom
                // edge sits at 197.
                spawnActor(16, 197 - gameImages[0].getHeight(), 0);
            }
            int j17 = mapColumns;
            int savedRows = mapRows;
            if (mapColumns < 30) {
                mapColumns = 30;
                mapPixelWidth = (short) (mapColumns * 8);
            }
            if (mapRows < 38) {
                mapRows = 38;
                levelHeight = (short) (mapRows * 8);
            }
            // The layout size comes from the raised dimensions; for 30 columns and 38 rows it is
            // 30/4 + 1 = 8 plus (34/7 + 2) * 2 = 12, giving 20 entries.
            short layoutCount = (short) (mapColumns / 4 + 1 + ((mapRows - 4) / 7 + 2) * 2);
            obstacleCount += layoutCount;
            System.gc();
            short layoutX[] = new short[layoutCount];
            short layoutY[] = new short[layoutCount];
            short layoutType[] = new short[layoutCount];
            GameUtils.buildLevelLayout(layoutX, layoutY, layoutType, layoutCount);
            // The raised dimensions were needed only by buildLevelLayout, so the file's own values
            // are restored here.
            mapColumns = (byte) j17;
            mapPixelWidth = (short) (mapColumns * 8);
            mapRows = (byte) savedRows;
            levelHeight = (short) (mapRows * 8);
            j17 = 0;
            System.gc();
            obstacleX = new short[obstacleCount];
            obstacleY = new short[obstacleCount];
            obstacleType = new short[obstacleCount];
            j3 = 0;
            // Only the first load in game mode fires; otherwise the maximum level becomes stage +
            // 1, and every tenth index also records playerScore in checkpointScore.
            if (bonusMode && !reloading) {
                spawnWave(false, true);
            } else {
                updateMaxLevel(stage + 1);
                if (stage % 10 == 0) {
                    checkpointScore = playerScore;
                }
            }
            // merge the level objects with the generated layout, ordered by x
            for (int obj = 0; obj < i1; obj++) {
                if (recordType[obj] < 128) {
                    // The merge relies on both the file objects and the generated entries being
                    // ascending in x; obstacleCount already counts both, so j3 stays within the
                    // arrays.
                    while (j17 < layoutCount && layoutX[j17] < recordX[obj]) {
                        obstacleX[j3] = layoutX[j17];
                        obstacleY[j3] = layoutY[j17];
                        obstacleType[j3++] = layoutType[j17++];
                    }
                    obstacleX[j3] = recordX[obj];
                    obstacleY[j3] = recordY[obj];
                    obstacleType[j3++] = recordType[obj];
                } else if (recordType[obj] < 196 && !bonus && !reloading) {
                    spawnActor(recordX[obj], recordY[obj], recordType[obj]);
                }
            }

            // Generated entries lying beyond the last file object are appended in order.
            for (; j17 < layoutCount; j17++) {
                obstacleX[j3] = layoutX[j17];
                obstacleY[j3] = layoutY[j17];
                obstacleType[j3++] = layoutType[j17];
            }

            System.gc();
            // The second record list uses cell coordinates, so the offsets below shift by whole
            // cells instead of pixels.
            int markerCount = datainputstream.readInt();
            recordX = new short[markerCount];
            recordY = new short[markerCount];
            recordType = new short[markerCount];
            teleportCount = 0;
            for (int marker = 0; marker < markerCount; marker++) {
                recordX[marker] = datainputstream.readShort();
                recordY[marker] = datainputstream.readShort();
                recordType[marker] = datainputstream.readShort();
                if (mapRows < 38) {
                    recordY[marker] += 38 - mapRows;
                }
                if (mapColumns < 30) {
                    recordX[marker] += 30 - mapColumns;
                }
                // Progress stays between 5 and 9 because marker < markerCount, for example 5 + 20/10 = 7 for
                // marker = 4 of 10, so the repaint fires only while progress is still 5.
                loadProgress = 5 + (5 * marker) / markerCount;
                if (loadProgress % 5 == 0) {
                    midlet.canvas.repaint();
                    midlet.canvas.serviceRepaints();
                }
                if (recordType[marker] == 0) {
                    // The hero starts centred horizontally in its cell, and the camera is offset 8
                    // pixels left and one cell below the hero.
                    posX[0] = recordX[marker] * tileWidth + (tileWidth >> 1);
                    posY[0] = recordY[marker] * tileHeight;
                    holeX = posX[0] - 8;
                    holeY = posY[0] + tileHeight;
                } else if (recordType[marker] == 1 || recordType[marker] == 2) {
                    teleportCount++;
                } else if (recordType[marker] == 3) {
                    // A type 3 record spans from two cells left to two cells right of its column;
                    // zoneMaxY is at least 304, and six random values below levelHeight fill
                    // zoneParticlePos.
                    zoneMinX     = (recordX[marker] - 2) * tileWidth;
                    zoneMaxX     = (recordX[marker] + 2) * tileWidth;
                    zoneMinY     = 40;
                    zoneMaxY     = levelHeight;
                    if (zoneMaxY < 304) {
                        zoneMaxY = 304;
                    }
                    zoneLifts = true;
                    zoneParticlePos     = new int[6];
                    for (int x = 0; x < 6; x++) {
                        zoneParticlePos[x] = nextRandom(levelHeight);
                    }

                } else if (recordType[marker] == 4) {
                    // The first type 4 record seen while slowZoneMinX holds -1 sets slowZoneMinX and
                    // slowZoneMinY; every later one overwrites slowZoneMaxX and slowZoneMaxY, one cell
                    // down and right.
                    if (slowZoneMinX == -1) {
                        slowZoneMinX = recordX[marker] * tileWidth;
                        slowZoneMinY = recordY[marker] * tileHeight;
                        continue;
                    }
                    slowZoneMaxX = (recordX[marker] + 1) * tileWidth;
                    slowZoneMaxY = (recordY[marker] + 1) * tileHeight;
                } else if (recordType[marker] == 5) {
                    slipperyFloor = true;
                } else if (recordType[marker] == 6) {
                    // Type 6 and type 7 records set the same fields, with zoneMaxX at least 240
                    // and six random values below mapPixelWidth; they differ only in the sign of
                    // zonePush.
                    zoneLifts     = false;
                    zoneMinX     = 1;
                    zoneMaxX     = mapPixelWidth;
                    if (zoneMaxX < 240) {
                        zoneMaxX = 240;
                    }
                    zoneMinY     = (recordY[marker] - 2) * tileHeight;
                    zoneMaxY     = (recordY[marker] + 2) * tileHeight;
                    zonePush = 6;
                    zoneParticlePos     = new int[zonePush];
                    for (int x = 0; x < zonePush; x++) {
                        zoneParticlePos[x] = nextRandom(mapPixelWidth);
                    }
                } else if (recordType[marker] == 7) {
                    zoneLifts     = false;
                    zoneMinX     = 1;
                    zoneMaxX     = mapPixelWidth;
                    if (zoneMaxX < 240) {
                        zoneMaxX = 240;
                    }
                    zoneMinY     = (recordY[marker] - 2) * tileHeight;
                    zoneMaxY     = (recordY[marker] + 2) * tileHeight;
                    zonePush = -6;
                    zoneParticlePos     = new int[zonePush * -1];
                    for (int x = 0; x < zoneParticlePos.length; x++) {
                        zoneParticlePos[x] = nextRandom(mapPixelWidth);
                    }
                }
            }

            System.gc();
            // Entries are filled from the end by counting teleportCount down, so they end up in
            // reverse record order; teleportCount is restored from the array length afterwards.
            teleportX = new int[teleportCount];
            teleportY = new int[teleportCount];
            teleportTypes = new byte[teleportCount];
            for (int marker = 0; marker < markerCount; marker++) {
                if (recordType[marker] == 1 || recordType[marker] == 2) {
                    teleportCount--;
                    // Cells are turned into pixels by a shift of 3, that is times 8, then half a
                    // cell is added to centre the item; type 1 stores 0 and type 2 stores 1.
                    teleportX[teleportCount] = (recordX[marker] << 3) + (tileWidth >> 1);
                    teleportY[teleportCount] = (recordY[marker] << 3) + (tileHeight >> 1);
                    if (recordType[marker] == 1) {
                        teleportTypes[teleportCount] = 0;
                    } else {
                        teleportTypes[teleportCount] = 1;
                    }
                }
            }

            teleportCount = teleportX.length;
            // From here on the raised dimensions stay in force for the level.
            if (mapRows < 38) {
                mapRows += 38 - mapRows;
                levelHeight = (short) (mapRows * 8);
            }
            if (mapColumns < 30) {
                mapColumns += 30 - mapColumns;
                mapPixelWidth = (short) (mapColumns * 8);
            }
            // When the sprite arrays are being reused in game mode, loadWaveSprites runs instead of
            // loadEnemySprites, and initActorSizes also runs only on a first load.
            if (bonusMode && reloading) {
                loadWaveSprites();
            } else {
                loadEnemySprites();
            }
            if (!reloading) {
                initActorSizes();
            }
            messageId = levelMessageIds[stage];
            // Game mode always shows string 58; otherwise the menu is set only when the level's
            // message id is positive.
            if (bonusMode) {
                GameUtils.setMenu(BitmapFont.strings[58], null);
            } else if (messageId > 0) {
                GameUtils.setMenu(BitmapFont.strings[messageId], null);
            }
            datainputstream.close();
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    /**
     * jumpState is 1 while rising and 2 once finished; each call lifts the hero by the current
     * step's speed, so steps 0 to 5 give six lifts, the last of which finishes the rise.
     */
    private static void stepJump() {
        if (jumpState == 2) {
            return;
        }
        jumpState = 1;
        posY[0] -= heroJumpSpeedStates[heroJumpStepIndex];
        if (heroJumpStepIndex < 5) {
            heroJumpStepIndex++;
            return;
        }
        if (jumpState == 1 && isOnGround(0)) {
            // Snaps the hero to a cell boundary when it overlaps terrain, for example y 53 with
            // tileHeight 8 becomes 48.
            posY[0] -= posY[0] % tileHeight;
        }
        // Resetting the step index and offset lets the next rise start again from the first speed.
        heroJumpStepIndex = 0;
        jumpState = 2;
        fallSpeed = 2;
        pressedKey = 0;
    }

    public static GameMIDlet getMidlet() {
        return midlet;
    }

    /**
     * Only the score tables and their labels are reinitialised here.
     */
    public static void resetHighScores() {
    	initLabels();
    }
    /**
     * loadTiles is static and receives slot and skipImages directly.
     */
    public static void loadTilesFor(RMCanvas canvas,int slot, boolean skipImages){
    	loadTiles( slot, skipImages);
    }
  
    public static Image setSplashImage(Image image){
    	return splashImage = image;
    }

    public static int setPressedKey(int keyCode){
    	return pressedKey = keyCode;
    }
 
    public static boolean setKeyHeld(boolean held){
    	return keyHeld=held;
    }

    public static boolean isRunning(){
    	return loopRunning;
    }
    /**
     * Writes loadProgress and returns the same value.
     */
    public static int setLoadProgress(int percent){
    	return loadProgress = percent;
    }
    public static byte setScreen(byte screen){
    	return screenMode=screen;
    }
     
    
   
    public static void startLevelFor(RMCanvas canvas,byte levelNumber){
    	canvas.startLevel( levelNumber);
    	
    }
 
    /**
     * bonus is passed as startLoading's bonus flag; a false result means the level data could not be
     * parsed.
     */
    public static boolean tryLoadLevel(RMCanvas canvas,byte stage, boolean bonus){
    	return canvas.startLoading( stage,  bonus);
    	
    }

    /**
     * Writes frameTime and returns the value written.
     */
    public static long setFrameTime(long timeMs){
    	return 	frameTime = timeMs;
    }
 
    public static byte getScreen(){
    	return screenMode;
    }

    /**
     * The result comes entirely from countCycle for the same index.
     */
    public static int menuEntryCount(int start){
    	return countCycle(start);
    }
    /**
     * Runs one updateFrame on the given canvas.
     */
    public static void updateFrame(RMCanvas canvas){
    	canvas.updateFrame();
    }
}
