/*
 * Runs per-actor game state for a canvas game, held in parallel static arrays indexed by actor
 * slot, with slot 0 the player. Tile tests turn an actor's pixel position into a column and row of
 * the boolean collision grid. Movement and attack routines read those tests and change positions,
 * state codes, health and animation frames. Level setup fixes the map at 64 by 38 tiles of 8
 * pixels and loads stages between two forced repaints. Nearly all state is static and shared, so
 * the arrays and midlet must be set up before any of these methods run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class RMCanvas extends Canvas {
    public static boolean hardModeOn = false;
    public static boolean pauseRequested = false;
    public String message = "";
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
    public static int[] flags;
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int cursorPos = 0;
    public static int lives = 0;
    public static int[] animOffsetY;
    public static int[] animFrameOrder;
    public static int[] frameIndexA;
    public static int[] fallDelays;
    public static int[] anchorY;
    public static int[] altPrizeIds;
    public static String[] labels;
    public static String[] altPrizeNames;
    public static int blockSize;
    public static int blockCount2;
    private static int frameStep;
    public static int levelIndex;
    public static int levelIndex2;
    private static int animTimer;
    private static boolean bulletTime;
    private static int facing;
    public static boolean airborne;
    private static byte anchorMode;
    private static int MODE_WALK = 1;
    private static int MODE_RUN = 2;
    private static byte animFrame;
    private static int hitX;
    private static int hitMinY;
    private static int hitMaxY;
    private static boolean boosting;
    private static int speedBoost;
    private static byte aiMode;
    public static int collisionState;
    public static int[] posX;
    public static int[] posY;
    public static int[] health;
    private static boolean bumped;
    private static int airTime2;
    private static byte difficultyLevel;
    public static int[] actorXs;
    public static int[] actorTypes;
    public static int[] actorHealth;
    public static byte[] actorAnimFrames;
    public static byte actorCount;
    public static int bonus;
    private static byte attackPhase;
    private static int knockbackX;
    private static int cameraMaxX;
    /**
     * Indexed as [row][column]. The tile tests read true as solid.
     */
    public static boolean[][] collision;
    public static byte gameMode;
    public static short mapPixelWidth;
    public static short mapPixelHeight;
    public static byte mapHeight;
    public static byte tileWidth;
    public static byte tileHeight;
    private static GameMIDlet midlet;

    /**
     * Draws in two passes so that actors with state code 10 paint over every other actor. The
     * first pass runs from the highest slot down to slot 0 and skips code 10. The second pass
     * starts at slot 1, so a player in slot 0 with code 10 is not drawn by this method.
     */
    private void drawSprites(Graphics graphics) {
        for(int i = actorCount - 1; i >= 0; --i) {
            if (actorHealth[i] != 10) {
                drawSprite(graphics, i);
            }
        }

        for(int j = 1; j < actorCount; ++j) {
            if (actorHealth[j] == 10) {
                drawSprite(graphics, j);
            }
        }
    }

    /**
     * Code 0 frees the slot, since the update loops skip actors with code 0. The slot index is
     * also recorded in difficultyLevel, cut to a byte.
     */
    public static final void resetSprite(int i) {
        actorHealth[i] = 0;
        difficultyLevel = (byte)i;
    }

    /**
     * Ends bullet time, adds 5 to bonus and starts a 1000 vibration. It then spawns 16 by 16
     * debris 8 pixels below the actor until spawnSprite returns -1, so it fills every free slot.
     * The state code cycles through 13 to 16 by slot, so slot 6 gets 15.
     */
    private static void explodeAt(int i) {
        bulletTime = false;
        bonus += 5;
        int k = 0;

        for(midlet.startVibra(1000); -1 != (k = spawnSprite(posX[i], posY[i] + 8, 191, 16, 16)); actorAnimFrames[k] = (byte)(nextRandom(5) + 55)) {
            actorTypes[k] = 199;
            health[k] = 250;
            actorXs[k] = 8;
            actorHealth[k] = 13 + k % 4;
        }

    }

    /**
     * Tests the tile under the actor's foot: the column comes from posX and the row from posY plus
     * actorXs. With posX 20, posY 30 and actorXs 8, that is column 2, row 4. Columns off the map
     * count as solid, rows above the map as open, and rows below it as solid.
     */
    private static boolean isBlockedRight(int i) {
        int k = posX[i] / tileWidth;
        if (gameMode - 1 < k || k < 0) {
            return true;
        }
        // Integer division truncates toward zero, so positions from -1 to -7 still map to row 0.
        // Only a sum of -8 or less gives a negative row.
        int j = (posY[i] + actorXs[i]) / tileHeight;
        if (j < 0) {
            return false;
        }
        if (mapHeight - 1 < j) {
            return true;
        }
        return collision[j][k];
    }

    /**
     * Uses the same bounds rules as the foot test, but takes the row from posY alone, without the
     * actorXs offset.
     */
    private static boolean isBlockedUp(int i) {
        int k;
        return (gameMode - 1 < (k = posX[i] / tileWidth) || k < 0)
               ? true
               : (((k = posY[i] / tileHeight) < 0)
                  ? false
                  : ((mapHeight - 1 < k) ? true : collision[k][posX[i] / tileWidth]));
    }

    /**
     * A player column off the map counts as solid. While airborne with collisionState 0 and
     * blockSize above 0, any row above the last map row returns false. At or past the last row it
     * returns true and first may nudge the player 8 pixels up and 8 pixels toward the map centre.
     * With 64 columns, column 40 (at least 32) is pushed left.
     */
    private static boolean handlePlayerCollision() {
        int var0 = posX[0] / tileWidth;
        if (var0 <= gameMode - 1 && var0 >= 0) {
            int var1 = (posY[0] + actorXs[0]) / tileHeight;
            if (airborne && collisionState == 0 && blockSize > 0) {
                if (var1 < mapHeight - 1) {
                    return false;
                } else {
                    if (var0 >= gameMode >> 1 && var0 < gameMode && collision[var1 - 2][var0]) {
                        posX[0] -= 8;
                        posY[0] -= 8;
                    }

                    if (var0 < gameMode >> 1 && var0 > 0 && collision[var1 - 2][var0]) {
                        posX[0] += 8;
                        posY[0] -= 8;
                    }

                    return true;
                }
            } else if (var1 < 0) {
                return false;
            } else {
                return mapHeight - 1 < var1 ? true : collision[var1][var0];
            }
        } else {
            return true;
        }
    }

    /**
     * Samples the tile 8 pixels left of posX at posY's row. An off-map column counts as solid and
     * an off-map row as open.
     */
    private static boolean canMoveLeft(int i) {
        int k = (posX[i] - 8) / tileWidth;
        if (gameMode - 1 < k || k < 0) {
            return true;
        }
        int j = posY[i] / tileHeight;
        if (j < 0 || mapHeight - 1 < j) {
            return false;
        } else {
            return collision[j][k];
        }
    }

    /**
     * Returns true for an off-map column, or when both the foot tile 8 pixels to the left and the
     * tile above it are solid. A foot row below 1 returns false, which also keeps the row k-1 from
     * going negative. moveLeft moves only when this is false, so the test acts as a two-tile wall
     * check.
     */
    private static boolean isGroundedLeft(int i) {
        int k;
        return (gameMode - 1 < (k = (posX[i] - 8) / tileWidth) || k < 0) ? true : (((k = (posY[i] + actorXs[i]) / tileHeight) < 1) ? false : (collision[k][(posX[i] - 8) / tileWidth] && collision[k - 1][(posX[i] - 8) / tileWidth]));
    }

    private static boolean canMoveRight(int i) {
        int k = (posX[i] + 8) / tileWidth;
        if (gameMode - 1 < k || k < 0) {
            return true;
        }
        int j = posY[i] / tileHeight;
        if (j < 0 || mapHeight - 1 < j) {
            return false;
        } else {
            return collision[j][k];
        }
    }

    private static boolean isGroundedRight(int i) {
        int k;
        return (gameMode - 1 < (k = (posX[i] + 8) / tileWidth) || k < 0) ? true : (((k = (posY[i] + actorXs[i]) / tileHeight) < 1) ? false : (collision[k][(posX[i] + 8) / tileWidth] && collision[k - 1][(posX[i] + 8) / tileWidth]));
    }

    /**
     * An equal value also passes the test, so flags[20] is re-recorded from hardModeOn even when
     * lives does not grow.
     */
    public static final void updateMaxLevel(int i) {
        if (i >= lives) {
            lives = i;
            flags[20] = hardModeOn ? 1 : 0;
        }
    }

    /**
     * Hits reach 40 pixels to the left, or 100 while airTime2 is positive, and then music track 1
     * plays. Otherwise track 2 plays if animTimer is positive or bumped is set, else track 0. A
     * target must lie horizontally between posX[0]-k and posX[0]+16 and vertically between
     * posY[0]-30 and posY[0]+12. With the player at x 100 and reach 40, that means x from 61 to
     * 115. A hit takes one health and sets code 8. Frame 50 marks a target at 0 health or below,
     * frame 2 a target that survived.
     */
    private static void updateAttackA() {
        int k = 40;
        int j = 0;
        if (airTime2 > 0) {
            k = 100;
            j = 1;
        } else {
            j = animTimer > 0 || bumped ? 2 : 0;
        }
        GameUtils.playMusic(j);
        // A type 205 sprite with code 12 is spawned only while aiMode is 0. Setting aiMode stops a
        // repeat spawn until something clears it. hitX and the band of actorXs plus 10 around posY
        // record where the strike began.
        if (animTimer > 0 && aiMode == 0) {
            int l = spawnSprite(posX[0], posY[0], 205, 16, 16);
            if (l != -1) {
                actorHealth[l] = 12;
                aiMode = (byte)MODE_WALK;
                hitX = posX[0];
                hitMinY = posY[0] - actorXs[0] - 10;
                hitMaxY = posY[0] + actorXs[0] + 10;
            }
        }
        for (int i1 = 1; i1 < actorCount; i1++) {
            if (actorHealth[i1] != 0) {
                if (actorHealth[i1] == 10) {
                    actorHealth[i1] = 12;
                    if (aiMode == 0) {
                        aiMode = (byte)MODE_WALK;
                        hitX = posX[0];
                        hitMinY = posY[0] - actorXs[0] - 10;
                        hitMaxY = posY[0] + actorXs[0] + 10;
                        animFrame = 3;
                    }
                } else if (!bumped && actorTypes[i1] < 190 && posX[i1] > posX[0] - k && posX[i1] < posX[0] + 16 && posY[i1] > posY[0] - 30 && posY[i1] < posY[0] + 12 && health[i1] < 100 && actorHealth[i1] != 12 && actorHealth[i1] != 35 && actorHealth[i1] != 40 && actorHealth[i1] != 41 && actorHealth[i1] != 11) {
                    if (bulletTime) {
                        health[i1]--;
                        actorHealth[i1] = 8;
                    } else {
                        health[i1]--;
                        actorHealth[i1] = 8;
                    }
                    if (health[i1] < 1) {
                        actorAnimFrames[i1] = 50;
                    } else {
                        actorAnimFrames[i1] = 2;
                    }
                }
            }
        }

    }

    /**
     * Mirrors updateAttackA toward the right: the range runs from posX[0]-16 to posX[0]+k, and the
     * spawned code is 11 with MODE_RUN. While airTime2 is positive it plays track 0. Targets are
     * hit only when levelIndex2 is below 51.
     */
    private static void updateAttackB() {
        int k = 40;
        int j = 0;
        if (airTime2 > 0) {
            k = 100;
            j = 0;
        } else {
            j = animTimer > 0 || bumped ? 2 : 0;
        }
        GameUtils.playMusic(j);
        if (animTimer > 0 && aiMode == 0) {
            int l = spawnSprite(posX[0], posY[0], 205, 16, 16);
            if (l != -1) {
                actorHealth[l] = 11;
                aiMode = (byte)MODE_RUN;
                hitX = posX[0];
                hitMinY = posY[0] - actorXs[0] - 10;
                hitMaxY = posY[0] + actorXs[0] + 10;
            }
        }
        for (int i1 = 1; i1 < actorCount; i1++) {
            if (actorHealth[i1] != 0) {
                if (actorHealth[i1] == 10) {
                    actorHealth[i1] = 11;
                    if (aiMode == 0) {
                        aiMode = (byte)MODE_RUN;
                        hitX = posX[0];
                        hitMinY = posY[0] - actorXs[0] - 10;
                        hitMaxY = posY[0] + actorXs[0] + 10;
                        animFrame = 3;
                    }
                } else if (!bumped && actorTypes[i1] < 190 && posX[i1] > posX[0] - 16 && posX[i1] < posX[0] + k && posY[i1] > posY[0] - 30 && posY[i1] < posY[0] + 12 && health[i1] < 100 && levelIndex2 < 51 && actorHealth[i1] != 40 && actorHealth[i1] != 35 && actorHealth[i1] != 41 && actorHealth[i1] != 12 && actorHealth[i1] != 11) {
                    if (bulletTime) {
                        health[i1]--;
                        actorHealth[i1] = 8;
                    } else {
                        health[i1]--;
                        actorHealth[i1] = 8;
                    }
                    if (health[i1] < 1) {
                        actorAnimFrames[i1] = 50;
                    } else {
                        actorAnimFrames[i1] = 2;
                    }
                }
            }
        }

    }

    /**
     * anchorMode is 0 during loading and 1 afterward. Each change is followed by repaint plus
     * serviceRepaints, so the canvas paints that state before the method goes on. When flag1 is
     * true, the counters are kept. Otherwise they are reset, with blockCount2 set to 3 only when
     * flag is false.
     */
    private void loadLevel(int i, boolean flag, boolean flag1) {
        loadPercent = 0;
        levelIndex2 = i;
        anchorMode = 0;
        ((Canvas) midlet.canvas).repaint();
        ((Canvas) midlet.canvas).serviceRepaints();
        if (!flag1) {
            frameCount = 0;
            blockCount2 = 0;
            if (!flag) {
                blockCount2 = 3;
            }
            levelIndex = 0;
            frameStep = 0;
            blockSize = 10;
        }
        // Levels above 50 go through nextRandom with the number cut to a byte. Lower levels call
        // loadStage with a zero-based index, so level 1 loads stage 0.
        if (i > 50) {
            nextRandom((byte)i);
        } else {
            loadStage((byte)(i - 1), flag);
        }
        anchorMode = 1;
        ((Canvas) midlet.canvas).repaint();
        ((Canvas) midlet.canvas).serviceRepaints();
    }

    /**
     * Fills six parallel slots with zero ids and the shared default string from
     * BitmapFont.strings[42][0].
     */
    private static final void initLabels() {
        anchorY = new int[6];
        altPrizeIds = new int[6];
        labels = new String[6];
        altPrizeNames = new String[6];
        for (int i = 0; i < anchorY.length; i++) {
            anchorY[i] = 0;
            altPrizeIds[i] = 0;
            labels[i] = BitmapFont.strings[42][0];
            altPrizeNames[i] = BitmapFont.strings[42][0];
        }

    }

    /**
     * cursorPos is computed from cameraX before cameraY can change. flags[0] is 1 only when
     * blockSize is positive.
     */
    public static final void initLevel() {
        GameUtils.stopMusic();
        GameUtils.playMusic(7);
        anchorMode = 4;
        cameraY = cameraX = 0;
        cursorPos = countCycle(cameraX);
        flags[0] = blockSize > 0 ? 1 : 0;
        // When entry 0 is off, the loop follows the nextIndex chain until it reaches an entry
        // whose flag is 1. That entry must be reachable for the loop to end.
        if (flags[cameraY] == 0) {
            do {
                cameraY = nextIndex[cameraY];
            } while(flags[cameraY] != 1);
        }

        GameUtils.backgroundType = 2;
        gameMode = (byte)64;
        mapHeight = (byte)38;
        tileWidth = (byte)8;
        tileHeight = (byte)8;
        // At 8 pixels per tile, 38 rows and 64 columns give a map of 304 by 512 pixels.
        mapPixelHeight = (short)(mapHeight * 8);
        mapPixelWidth = (short)(gameMode * 8);
        GameUtils.initBackground();
    }

    /**
     * facing is set even when attackPhase 2 blocks the move. Only an open path moves the player.
     * The speed is clamped to at most -3, so 0 becomes -3 while -5 stays -5. knockbackX keeps that
     * step, and boosting doubles it into speedBoost. stepJump runs whenever attackPhase is not 2.
     */
    private final void moveLeft() {
        facing = MODE_WALK;
        if (attackPhase == 2) {
            return;
        }
        if (!isGroundedLeft(0)) {
            if (cameraMaxX > -3) {
                cameraMaxX = -3;
            }
            posX[0] += cameraMaxX;
            knockbackX = cameraMaxX;
            if (boosting) {
                speedBoost = knockbackX * 2;
            }
        }
        stepJump();
    }

    /**
     * Mirrors moveLeft for the right side: the speed is raised to at least 3, and facing takes
     * MODE_RUN.
     */
    private final void moveRight() {
        facing = MODE_RUN;
        if (attackPhase == 2) {
            return;
        }
        if (!isGroundedRight(0)) {
            if (cameraMaxX < 3) {
                cameraMaxX = 3;
            }
            posX[0] += cameraMaxX;
            knockbackX = cameraMaxX;
            if (boosting) {
                speedBoost = knockbackX * 2;
            }
        }
        stepJump();
    }
    
}
