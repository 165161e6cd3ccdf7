/*
 * Holds the game's shared state in static parallel arrays indexed by actor slot, and draws those
 * actors on a MIDP Canvas. drawSprite culls each actor against the view, then picks a drawing
 * routine by actorTypes: it hands most enemy types to EnemyRenderer and draws the rest inline from
 * animFrames and sprites. Type 0 is drawn in layers that temporarily translate and clip the
 * Graphics and undo this before returning. Culling and clipping treat (-cameraOffsetX,
 * -cameraOffsetY) as the top-left of a visible area 240 wide and screenHeight tall. fireVolley and
 * previewPattern read paletteTable rows chosen by levelIndex2 % 5.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RMCanvas extends Canvas {

    public static boolean pauseRequested = false;
    public static boolean exitRequested = false;
    public static int gameState;
    private boolean initialized = false;
    public static int[] rowData;
    public static int[] columnData;
    public static int tickCount = 0;
    public static int[] tileX;
    public static int[] tileY;
    public static int[] tileType;
    public static int[] tileState;
    public static int[] tileTimer;
    public static int[] tileFrame;
    public static int laneCount;
    public static Image[] sprites;
    public static int playerLives;
    public static int busyTimer;
    public static int levelIndex2;
    private static int attackTimer;
    private static int facing;
    public static boolean airborne;
    private static boolean falling;
    /**
     * Per-particle vertical offsets for the eight particles drawn after the colorIndex overlay;
     * drawSprite advances them by 8 on each paint and keeps them within 0..60.
     */
    private static int[] bonusOffsets;
    private static boolean dirty;
    /**
     * Compared with facing to choose right-facing frames (flameFrames, anchor 10) over mirrored
     * ones (flameFramesFall, anchor 6).
     */
    private static int facingRight = 2;
    private static byte animFrame;
    public static byte colorIndex;
    public static byte alphaLevel;
    public static int cameraX2;
    public static int cameraY2;
    public static int safetyCooldown;
    public static int shockwaveTimer;
    private static boolean highlighted;
    public static int[] collisionX;
    public static int[] collisionY;
    public static int[] actorState;
    public static int[] entityValue;
    private static int airTime2;
    /**
     * X positions of up to three bonus sprites drawn with the type 0 actor; a value of 0 marks an
     * empty slot.
     */
    private static int[] bonusBuffer;
    private static int[] bonusY;
    public static int[] actorTypes;
    public static int[] health;
    public static byte[] entityExtra;
    public static byte actorCount;
    public static int cameraOffsetX;
    private static int cameraOffsetY;
    private static byte[] flameFramesFall;
    /**
     * Indices into sprites for right-facing poses; slots 0-7 follow animFrame, 8 and 9 are the
     * attack upper frames, and flameFramesB is read at animFrame + n.
     */
    private static byte[] flameFrames;
    private static byte[] flameFramesFallB;
    private static byte[] flameFramesB;
    private static byte[] flameOffsetX;
    private static byte[] flameOffsetY;
    private static byte[] sparkOffsetX;
    private static byte[] sparkOffsetY;
    private static byte[] sparkFrames;
    /**
     * Y position used by the out-of-lives drawing; -1 turns that drawing off even when playerLives
     * is below 1.
     */
    private static int fallOffset;
    private static byte[] boltOffsets;
    private static byte[] waveOffsets;
    private static byte[] bodyWobble;
    private static byte attackPhase;
    public static int frameCounter;
    public static Image[][] animFrames;
    public static short levelWidth;
    /**
     * Height used for both view culling and the full-view clip rectangle restored after the
     * overlays.
     */
    public static int screenHeight = 320;
    /**
     * Rows are chosen by levelIndex2 % 5, so level 7 uses row 2; callers here read entries 0 to 2,
     * so each row needs at least three entries.
     */
    public static int[][] paletteTable;

    /**
     * Draws seven flame sprites that orbit (x, y - 12), cycling sprites 14, 15 and 16. Each flame
     * starts 4 steps further along a 28-step offset table and moves 2 steps per frame; e.g. i = 1
     * at frameCounter 5 gives (4 + 10) % 28 = 14. flameOffsetX and flameOffsetY therefore need 28
     * entries.
     */
    private static void drawFlames(Graphics g, int x, int y) {
        for (int i = 0; i < 7; ++i) {
            int frame = (i << 2) + (RMCanvas.frameCounter << 1);
            frame %= 28;
            g.drawImage(RMCanvas.sprites[14  + (i % 3)], x + flameOffsetX[frame], y - 12 + flameOffsetY[frame], 3);
        }
        return;
    }

    /**
     * Spawns one sprite per lane at a random x from 30 upward and y = 1, coloured from the current
     * palette row. Lane 0 always gets entry 2; other lanes get entry i % 2 when noRandomize is
     * set, else a random pick. A spawnSprite result of -1 is treated as no sprite, and sizing is
     * only applied when sit is true.
     */
    private static void fireVolley(boolean sit, boolean noRandomize) {
        for (int i = 0; i < RMCanvas.laneCount; ++i) {
            int color = (i == 0) ? paletteTable[RMCanvas.levelIndex2 % 5][2] : (noRandomize ? paletteTable[RMCanvas.levelIndex2 % 5][i % 2] : paletteTable[RMCanvas.levelIndex2 % 5][nextRandom(2)]);
            byte sidx = RMCanvas.spawnSprite(nextRandom(levelWidth - 90) + 30, 1, color, 0, 0);
            if (!sit || sidx == -1) continue;

            initSpriteSize(sidx);
        }
        return;
    }

    /**
     * Loads enemy sprites for the current palette's three entries without changing the live actor
     * list. It copies actorTypes, sets a three-entry list for loadEnemySprites, then restores the
     * count and puts the copy back in place of the original array.
     */
    private void previewPattern() {
        byte savedCount = RMCanvas.actorCount;
        int[] savedTypes = new int[actorTypes.length];

        for (int i = 0; i < savedTypes.length; ++i) {
            savedTypes[i] = actorTypes[i];
        }

        actorCount = 3;
        actorTypes = new int[3];
        actorTypes[0] = paletteTable[RMCanvas.levelIndex2 % 5][0];
        actorTypes[1] = paletteTable[RMCanvas.levelIndex2 % 5][1];
        actorTypes[2] = paletteTable[RMCanvas.levelIndex2 % 5][2];
        RMCanvas.loadEnemySprites();
        actorTypes = savedTypes;
        actorCount = savedCount;
    }

    /**
     * Draws actor idx in world coordinates, either by delegating to EnemyRenderer or by drawing
     * inline with anchor 3, which centres the image on the point.
     */
    private static void drawSprite(Graphics g, int idx) {
        // Skip inactive or off-screen sprites; damaged ones (state 10) blink every other frame
        if (health[idx] == 0 || collisionX[idx] <= -cameraOffsetX - 20 || collisionX[idx] >= -cameraOffsetX + 20 + 240 || collisionY[idx] <= -cameraOffsetY - 20 || collisionY[idx] >= -cameraOffsetY + 20 + RMCanvas.screenHeight || health[idx] == 10 && entityExtra[idx] < 10 && RMCanvas.frameCounter % 2 == 0) {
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
            // Health 17 shows entityValue as text; otherwise entityValue picks a frame.
            case 199: {
                if (health[idx] == 17) {
                    g.setColor(0xFFFFFF);
                    // The translation is undone straight after the text so later draws keep the
                    // caller's origin.
                    g.translate(-cameraOffsetX, -cameraOffsetY);
                    BitmapFont.drawText(entityValue[idx] + "", (int)(collisionX[idx] + cameraOffsetX), (int)(collisionY[idx] + cameraOffsetY), 2, 0, g);
                    g.translate(cameraOffsetX, cameraOffsetY);
                } else {
                    if (RMCanvas.frameCounter % 2 == 0 && RMCanvas.entityExtra[idx] < 10) break;
                    if (entityValue[idx] == 1000) {
                        g.drawImage(RMCanvas.animFrames[actorTypes[idx] - 128][4], (int)RMCanvas.collisionX[idx], (int)RMCanvas.collisionY[idx], 3);
                        break;
                    }
                    // Frame index is entityValue / 50 - 2: 100 gives frame 0, 150 gives frame 1
                    // drawn 4 pixels higher, and 200 gives frame 2; the value 1000 uses frame 4
                    // instead.
                    int y = (int)RMCanvas.collisionY[idx];
                    if (RMCanvas.entityValue[idx] / 50 - 2 == 1) {
                        y -= 4;
                    }
                    g.drawImage(RMCanvas.animFrames[actorTypes[idx] - 128][RMCanvas.entityValue[idx] / 50 - 2], (int)RMCanvas.collisionX[idx], y, 3);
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
                if (RMCanvas.frameCounter % 2 == 0 && RMCanvas.entityExtra[idx] < 10) break;
                // One frame in three shows the letter image for type - 200 (type 202 uses
                // letterImages[2]). Remainders 1 and 2 map to animation frames 0 and 1.
                if (RMCanvas.frameCounter % 3 == 0) {
                    g.drawImage(GameUtils.letterImages[actorTypes[idx] - 200], (int)RMCanvas.collisionX[idx], (int)RMCanvas.collisionY[idx], 3);
                    break;
                }
                g.drawImage(RMCanvas.animFrames[actorTypes[idx] - 128][RMCanvas.frameCounter % 3 - 1], (int)RMCanvas.collisionX[idx], (int)RMCanvas.collisionY[idx], 3);
                break;
            }
            case 205: {
                // Frame index is 12 - health, so health 11 draws frame 1 and health 12 draws frame
                // 0. Three trailing sprites sit 16, 32 and 48 pixels to the left at health 11 and
                // to the right otherwise, each bobbing 0-2 pixels.
                g.drawImage(RMCanvas.animFrames[actorTypes[idx] - 128][1 - RMCanvas.health[idx] + 11], (int)RMCanvas.collisionX[idx], (int)RMCanvas.collisionY[idx], 3);
                for (int i = 1; i < 4; ++i) {
                    if (RMCanvas.health[idx] == 11) {
                        g.drawImage(RMCanvas.sprites[20 + i], (int)RMCanvas.collisionX[idx] - (i << 4), (int)RMCanvas.collisionY[idx] + (i + RMCanvas.frameCounter) % 3, 3);
                        continue;
                    }
                    g.drawImage(RMCanvas.sprites[20 + i], (int)RMCanvas.collisionX[idx] + (i << 4), (int)RMCanvas.collisionY[idx] + (i + RMCanvas.frameCounter) % 3, 3);
                }
                break;
            }
            case 156:

            case 157: {
                EnemyRenderer.drawSpecial(g, idx);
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
                g.drawImage(animFrames[28][8], (int)collisionX[idx], (int)collisionY[idx], 3);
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
                if (highlighted && attackPhase == 0) {
                    g.translate(0, 2);
                }
                if (shockwaveTimer != 0) {
                    // Clips the view to end at world x collisionX[0] + 8 and shifts everything
                    // right by (4 - safetyCooldown) * 9; e.g. safetyCooldown 1 shifts by 27. Both
                    // are undone further down.
                    g.setClip(-cameraOffsetX, -cameraOffsetY, collisionX[0] + 8 + cameraOffsetX, screenHeight);
                    g.translate((4 - safetyCooldown) * 9, 0);
                }
                if (colorIndex != 0) {
                    // While colorIndex is set, the pose is forced to frame 0 with no attack.
                    attackPhase = 0;
                    animFrame = 0;
                    g.setColor(0);
                    // Draws a black ellipse centred at cameraX2 + 8. Above alphaLevel 32 it
                    // narrows; e.g. 40 gives width 28 and height 10. The body is then clipped to
                    // start at cameraY2 - 63 and lifted by 64 - alphaLevel, so it appears to come
                    // out of the ellipse as alphaLevel rises.
                    if (alphaLevel > 32) {
                        g.fillArc(cameraX2 + 8 - ((68 - alphaLevel) >> 1), cameraY2 - 4 - 60, 68 - alphaLevel, 12 - ((alphaLevel - 32) >> 2), 0, 360);
                    } else {
                        g.fillArc(cameraX2 - 10, cameraY2 - 4 - 60, 36, 12, 0, 360);
                    }
                    g.setClip(-cameraOffsetX, cameraY2 - 63, 240, screenHeight);
                    g.translate(0, -64 + alphaLevel);
                } else if (dirty) {
                    // Draws six sparks; i = 0 and 4 are skipped. Each spark is 4 steps apart on a
                    // 32-step offset table, so sparkOffsetX and sparkOffsetY need 32 entries.
                    for (int i = 0; i < 8; ++i) {
                        int f = (i << 2) + (RMCanvas.frameCounter << 1);
                        f %= 32;
                        if (i % 4 != 0) {
                            g.drawImage(RMCanvas.sprites[21 + sparkFrames[i]], collisionX[idx] + sparkOffsetX[f] - 3, collisionY[idx] + sparkOffsetY[f] - 9, 3);
                        }
                    }
                }
                int n = 0;
                // n alternates between 0 and 1 every four frames (frameCounter % 8 of 0-3 gives 0,
                // 4-7 gives 1), but only in animFrame 0 and 7.
                if (animFrame == 0 || animFrame == 7) {
                    n = RMCanvas.frameCounter % 8 >> 2;
                }
                for (int i = 0; i < 3; ++i) {
                    if (RMCanvas.bonusBuffer[i] != 0) {
                        // Anchor 33 places each bonus sprite's bottom centre at its point, bobbing
                        // 0 or 1 pixel.
                        g.drawImage(RMCanvas.sprites[45 + i], RMCanvas.bonusBuffer[i], RMCanvas.bonusY[i] + (i + RMCanvas.frameCounter) % 2, 33);

                    }
                }
                // With no lives left, draws three columns of trailing sprites 16, 15 and 14 that
                // lag the boltOffsets sway by 1-3 frames, then sprites 32 to 34 around fallOffset.
                // The break skips all layers below, including the flames.
                if (playerLives < 1 && fallOffset != -1) {
                    for (int i = 0; i < 3; ++i) {
                        g.drawImage(RMCanvas.sprites[16 - i], (int)RMCanvas.collisionX[idx] + boltOffsets[(RMCanvas.frameCounter - 1 - i) % 16], 20 + fallOffset + (i << 3), 3);
                        g.drawImage(RMCanvas.sprites[16 - i], (int)RMCanvas.collisionX[idx] + 8 + boltOffsets[(RMCanvas.frameCounter - 1 - i) % 16], 10 + fallOffset + (i << 3), 3);
                        g.drawImage(RMCanvas.sprites[16 - i], (int)RMCanvas.collisionX[idx] - 8 + boltOffsets[(RMCanvas.frameCounter - 1 - i) % 16], 10 + fallOffset + (i << 3), 3);
                    }
                    g.drawImage(RMCanvas.sprites[32], (int)RMCanvas.collisionX[idx], RMCanvas.collisionY[idx], 3);
                    g.drawImage(RMCanvas.sprites[33], RMCanvas.collisionX[idx] + boltOffsets[RMCanvas.frameCounter % 16], fallOffset, 3);
                    g.drawImage(RMCanvas.sprites[34 + bodyWobble[RMCanvas.frameCounter % 16]], RMCanvas.collisionX[idx] + waveOffsets[RMCanvas.frameCounter % 16], fallOffset + 12, 3);
                    break;
                } else {
                    if (facing == facingRight) {
                        // A grounded attack in phase 1 or 2 with animFrame below 4 draws sprite 31
                        // and an upper frame, then breaks. Anchor 10 aligns each image's right
                        // edge and vertical centre with the point.
                        if (!airborne && animFrame < 4) {
                            if (attackPhase == 1 || attackPhase == 2) {
                                g.drawImage(RMCanvas.sprites[31], (int)RMCanvas.collisionX[idx] + RMCanvas.actorState[0], (int)RMCanvas.collisionY[idx], 10);
                            }
                            if (attackPhase == 1) {
                                g.drawImage(RMCanvas.sprites[flameFrames[8]], (int)RMCanvas.collisionX[idx] + RMCanvas.actorState[0], (int)RMCanvas.collisionY[idx] - 13, 10);
                                break;
                            }
                            if (attackPhase == 2) {
                                g.drawImage(RMCanvas.sprites[flameFrames[9]], RMCanvas.collisionX[idx] + RMCanvas.actorState[0] + 1, RMCanvas.collisionY[idx] - 18, 10);
                                break;
                            }
                        }
                        if (animFrame == 7) {
                            g.drawImage(RMCanvas.sprites[flameFrames[animFrame]], (int)RMCanvas.collisionX[idx] + RMCanvas.actorState[0] + 6, (int)RMCanvas.collisionY[idx] + 2, 10);
                            g.drawImage(RMCanvas.sprites[28 + n], (int)RMCanvas.collisionX[idx] + RMCanvas.actorState[0] + 3, (int)RMCanvas.collisionY[idx] - 7, 10);
                        } else if (animFrame > 4) {
                            if (animFrame == 5) {
                                // Sprite 13 is used only when airTime2 and attackTimer have both
                                // run out; otherwise sprite 49.
                                if (airTime2 <= 0 && RMCanvas.attackTimer <= 0) {
                                    g.drawImage(RMCanvas.sprites[13], (int)RMCanvas.collisionX[idx] + 25, (int)RMCanvas.collisionY[idx] - 18, 10);
                                } else {
                                    g.drawImage(RMCanvas.sprites[49], (int)RMCanvas.collisionX[idx] + 25, (int)RMCanvas.collisionY[idx] - 18, 10);
                                }
                            }
                            g.drawImage(RMCanvas.sprites[flameFrames[animFrame]], RMCanvas.collisionX[idx] + RMCanvas.actorState[0] + 13, RMCanvas.collisionY[idx] + 2, 10);
                            g.drawImage(RMCanvas.sprites[flameFrames[9]], (int)RMCanvas.collisionX[idx] + RMCanvas.actorState[0], (int)RMCanvas.collisionY[idx] - 14, 10);
                        } else if (animFrame == 4) {
                            g.drawImage(RMCanvas.sprites[flameFrames[animFrame]], RMCanvas.collisionX[idx] + RMCanvas.actorState[0], RMCanvas.collisionY[idx] - 8, 10);
                            g.drawImage(RMCanvas.sprites[flameFrames[8]], RMCanvas.collisionX[idx] + RMCanvas.actorState[0] + 1, RMCanvas.collisionY[idx] - 15, 10);
                        } else {
                            g.drawImage(RMCanvas.sprites[flameFrames[animFrame]], RMCanvas.collisionX[idx] + RMCanvas.actorState[0], RMCanvas.collisionY[idx] + 1, 10);
                            g.drawImage(RMCanvas.sprites[flameFramesB[animFrame + n]], RMCanvas.collisionX[idx] + RMCanvas.actorState[0] - 1 + n, RMCanvas.collisionY[idx] - 12, 10);
                        }
                    } else if (!airborne && animFrame < 4) {
                        if (attackPhase == 1 || attackPhase == 2) {
                            g.drawImage(RMCanvas.sprites[30], RMCanvas.collisionX[idx] + RMCanvas.actorState[0] + 6, RMCanvas.collisionY[idx], 10);
                        }
                        if (attackPhase == 1) {
                            g.drawImage(RMCanvas.sprites[flameFramesFall[8]], RMCanvas.collisionX[idx] + RMCanvas.actorState[0] + 2, RMCanvas.collisionY[idx] - 13, 10);
                            break;
                        }
                        if (attackPhase == 2) {
                            g.drawImage(RMCanvas.sprites[flameFramesFall[9]], RMCanvas.collisionX[idx] + RMCanvas.actorState[0] + 2, RMCanvas.collisionY[idx] - 18, 10);
                            break;
                        }
                    }
                    // Also reached after a right-facing pose has been drawn, so this test keeps it
                    // from drawing twice.
                    if (facing != facingRight) {
                        if (animFrame == 7) {
                            g.drawImage(RMCanvas.sprites[flameFramesFall[animFrame]], (int)RMCanvas.collisionX[idx] + RMCanvas.actorState[0] + 1, (int)RMCanvas.collisionY[idx] + 2, 10);
                            g.drawImage(RMCanvas.sprites[28 + n], (int)RMCanvas.collisionX[idx] + RMCanvas.actorState[0] + 1, (int)RMCanvas.collisionY[idx] - 7, 10);
                        } else if (animFrame > 4) {
                            if (animFrame == 5) {
                                if (airTime2 <= 0 && RMCanvas.attackTimer <= 0) {
                                    g.drawImage(RMCanvas.sprites[12], (int)RMCanvas.collisionX[idx] + 30, (int)RMCanvas.collisionY[idx] - 18, 10);
                                } else {
                                    g.drawImage(RMCanvas.sprites[48], (int)RMCanvas.collisionX[idx] + 30, (int)RMCanvas.collisionY[idx] - 18, 10);
                                }
                            }
                            // Anchor 6 aligns the left edge, and x is mirrored with -actorState[0]
                            // for the body frame.
                            g.drawImage(RMCanvas.sprites[flameFramesFall[animFrame]], (int)RMCanvas.collisionX[idx] - RMCanvas.actorState[0] - 13, (int)RMCanvas.collisionY[idx] + 2, 6);
                            g.drawImage(RMCanvas.sprites[flameFramesFall[9]], (int)RMCanvas.collisionX[idx] + RMCanvas.actorState[0], (int)RMCanvas.collisionY[idx] - 14, 10);
                        } else if (animFrame == 4 || animFrame == 6) {
                            g.drawImage(RMCanvas.sprites[flameFramesFall[animFrame]], (int)RMCanvas.collisionX[idx] - RMCanvas.actorState[0], (int)RMCanvas.collisionY[idx] - 8, 6);
                            g.drawImage(RMCanvas.sprites[flameFramesFall[8]], (int)RMCanvas.collisionX[idx] + RMCanvas.actorState[0] - 1, (int)RMCanvas.collisionY[idx] - 15, 10);
                        } else {
                            g.drawImage(RMCanvas.sprites[flameFramesFall[animFrame]], (int)RMCanvas.collisionX[idx] - RMCanvas.actorState[0], (int)RMCanvas.collisionY[idx] + 1, 6);
                            g.drawImage(RMCanvas.sprites[flameFramesFallB[animFrame + n]], RMCanvas.collisionX[idx] + RMCanvas.actorState[0] + 3, (int)RMCanvas.collisionY[idx] - 12, 10);
                        }
                    }
                }
                // Orbiting flames are drawn on top while falling or while busyTimer runs.
                if (falling || busyTimer > 0) {
                    drawFlames(g, (int)collisionX[idx], (int)collisionY[idx]);
                }
                if (colorIndex != 0) {
                    // Undoes the colorIndex lift and clip. Then eight particles are drawn 2 pixels
                    // apart, rising by 8 a paint when colorIndex is 2 (56 wraps to 4) and
                    // otherwise sinking by 8 and restarting at 60 once below 0.
                    g.translate(0, 64 - alphaLevel);
                    g.setClip(-cameraOffsetX, -cameraOffsetY, 240, screenHeight);
                    for (int i = 0; i < 8; ++i) {
                        g.drawImage(RMCanvas.sprites[21 + i % 3], cameraX2 + (i << 1), cameraY2 - bonusOffsets[i], 3);
                        if (colorIndex == 2) {
                            bonusOffsets[i] = (bonusOffsets[i] + 8) % 60;
                            continue;
                        }
                        bonusOffsets[i] -= 8;
                        if (bonusOffsets[i] >= 0) continue;

                        bonusOffsets[i] = 60;
                    }
                }
                if (shockwaveTimer != 0) {
                    // Reverses the shockwave shift and restores the full view clip.
                    g.translate((-4 + safetyCooldown) * 9, 0);
                    g.setClip(-cameraOffsetX, -cameraOffsetY, 240, screenHeight);

                }
                // Undoes the 2-pixel drop and draws a marker below the actor; levels above 40 use
                // sprites 58/59 instead of 53/54, chosen by animFrame % 2.
                if (highlighted && attackPhase == 0 && colorIndex == 0) {
                    g.translate(0, -2);
                    if (levelIndex2 > 40) {
                        g.drawImage(RMCanvas.sprites[58 + animFrame % 2], (int)RMCanvas.collisionX[0], (int)RMCanvas.collisionY[0] + 10, 33);
                    } else {
                        g.drawImage(RMCanvas.sprites[53 + animFrame % 2], (int)RMCanvas.collisionX[0], (int)RMCanvas.collisionY[0] + 10, 33);
                    }
                }
                return;
            }
            default: {
                // Other types draw frame 0 of row type - 128, so types from 128 need a row in
                // animFrames.
                g.drawImage(RMCanvas.animFrames[actorTypes[idx] - 128][0], (int)RMCanvas.collisionX[idx], (int)RMCanvas.collisionY[idx], 3);
            }
        }
    }
}
