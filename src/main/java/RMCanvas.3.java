/*
 * Advances the game by one tick. All game state lives in static fields. The tick first handles
 * level-end checks, fade and teleport sequencing, timed pick-up spawning and timer countdowns. It
 * then walks every actor slot, running player physics for type 0 and contact, attack and
 * state-machine logic for every other type. Actors are parallel arrays indexed by slot: posX,
 * posY, health, actorTypes, actorStates, actorTimers and actorWidths. A state of 0 marks a free
 * slot, and slot 0 supplies the player position that every distance test uses. The player's attack
 * arrives through attackDirection and the hitX/hitMinY/hitMaxY box, and updateGame clears it at
 * the end of the tick. Each actor's byte timer is decremented after its step, so state code treats
 * a negative timer as expired.
 */
import javax.microedition.lcdui.Canvas;

public final class RMCanvas extends Canvas {
    public static boolean pauseRequested = false;
    /**
     * Raised by updateGame whenever level is above 65 and level is not 40.
     */
    public static boolean exitRequested = false;
    public static boolean running = false;
    /**
     * Set to 12 when lifeScore passes 5000 and an extra life is granted; counts down by one per
     * tick to 0.
     */
    public static int lifeGainTimer;
    private static long startTime;
    /**
     * Running total of collected item values. Each time it exceeds 5000, 5000 is removed and a
     * life is added. For example, 4900 plus a 250 item gives 5150, which leaves 150 and adds one
     * life.
     */
    public static int lifeScore;
    public static int[] itemCounts;
    public static int[] altLinks;
    public static int[] flags;
    public static int cursorPos = 0;
    public static int bonus2;
    public static int[] animOffsetY;
    /**
     * Indexed by stageNumber - 1. Each entry is the bound passed to nextRandom when choosing a
     * pick-up type; only results below 50 pick a typed pick-up.
     */
    public static int[] spawnRanges;
    /**
     * Indexed by stageNumber - 1. spawnTimer must exceed this many ticks before another pick-up
     * may be placed.
     */
    public static int[] spawnDelays;
    /**
     * Incremented every tick and reset to 0 only when a pick-up is actually kept on the field.
     */
    public static int spawnTimer;
    /**
     * Raised by one, up to a cap of 12, on each bonus-mode tick that finds a single counted actor
     * left.
     */
    public static int laneCount;
    public static boolean bonusMode;
    public static int lives;
    public static int score;
    /**
     * Checked at the start of each tick: 40 starts the music and fade set-up, and anything above
     * 65 requests exit. It is incremented at the end of a tick that finds a single counted actor
     * outside bonus mode.
     */
    public static int level;
    /**
     * True while a spawned pick-up is on the field. It blocks further spawning and is cleared when
     * any pick-up of type 200 to 204 is touched.
     */
    public static boolean powerUpActive;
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
    /**
     * Ticks spent falling at full speed while not hurt; more than 12 on landing triggers the busy
     * pose.
     */
    private static int airTime;
    private static int animTimer;
    /**
     * Only read here. It switches the attack branches between the short-stun rules and the throw
     * and stun rules.
     */
    private static boolean bulletTime;
    /**
     * Set to 6 whenever an actor of type 176 is struck; counts down to 0 one per tick.
     */
    public static int scrollX;
    /**
     * Set to 50 by pick-up 204 and counted down each tick. While it is non-zero, stunned enemies
     * the player touches become carried, and thrown enemies that survive a wall hit go back to
     * state 8 instead of 2.
     */
    public static int freezeTimer;
    /**
     * Compared with MODE_WALK to choose which side of the player a carried actor is held on.
     */
    private static int facing;
    public static boolean playerHurt;
    /**
     * Copy of playerHurt taken at the start of each tick, before contact logic can change it.
     */
    private static boolean wasHurt;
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
     * Non-final statics holding 1 and 2. attackDirection equal to MODE_ATTACK strikes actors whose
     * X is greater than hitX; equal to MODE_WALK it strikes actors whose X is less than hitX.
     */
    private static int MODE_WALK = 1;
    private static int MODE_ATTACK = 2;
    private static byte animFrame;
    /**
     * Attack box: hitX is the vertical dividing line, and actors must lie strictly between hitMinY
     * and hitMaxY to be struck.
     */
    private static int hitX;
    private static int hitMinY;
    private static int hitMaxY;
    /**
     * While boosting is set, half of driftSpeed is added to the player's X each tick. Integer
     * division truncates toward zero, so 5 gives 2 and -5 gives -2.
     */
    private static boolean boosting;
    private static int driftSpeed;
    /**
     * 0 means no attack. It is cleared at the end of every tick, and also when a thrown actor
     * reaches a view edge.
     */
    private static byte attackDirection;
    /**
     * Mode 2 lowers alphaLevel by 2 per tick down to 0; any other non-zero mode raises it by 4 per
     * tick up to 64. The mode returns to 0 on the tick after the limit is reached.
     */
    public static byte fadeMode;
    public static byte alphaLevel;
    public static int fadeCenterX;
    public static int fadeCenterY;
    /**
     * teleportState 2 counts teleportStep down to 0, waits for the fade to finish, then moves the
     * player and sets state 1. Any other non-zero state counts the step up to 4 and then returns
     * to 0.
     */
    public static int teleportStep;
    public static int teleportState;
    /**
     * Rectangle for inTeleportZone. The zone is disabled while teleportMinX is 0 or less, and the
     * player must be strictly inside it.
     */
    private static int teleportMinX;
    private static int teleportMinY;
    private static int teleportMaxX;
    private static int teleportMaxY;
    private static boolean inTeleportZone;
    /**
     * Teleport destinations as parallel arrays of X, Y and type. teleportIndex selects the current
     * one and wraps back to 0 at teleportCount.
     */
    private static int[] teleportX;
    private static int[] teleportY;
    private static byte[] teleportTypes;
    private static int teleportCount;
    private static int teleportIndex;
    public static int[] posX;
    public static int[] posY;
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
    /**
     * Position of a one-shot effect. effectTimer counts up to 20 and stops, so setting it to 5
     * replays the effect from that point.
     */
    public static int effectX;
    public static int effectY;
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
    private static int itemTimer;
    /**
     * Three-entry per-tick histories that are shifted one place at the start of each tick, moving
     * index 1 to 2 and index 0 to 1.
     */
    private static int[] damageTable;
    private static int[] damageCount;
    public static int[] actorWidths;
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
    private static int hurtFrame;
    /**
     * The checks here treat the view as spanning X from -cameraOffsetX to -cameraOffsetX + 240 and
     * Y from -cameraOffsetY to -cameraOffsetY + screenHeight.
     */
    public static int cameraOffsetX;
    private static int cameraOffsetY;
    /**
     * Indexed by platformStep. The entry is subtracted from the lift amount when playerState is 1.
     */
    private static int[] platformOffsets;
    /**
     * -1 means the death rise has not started. Once lives drop below 1, it is set 10 pixels above
     * the player and then rises 4 pixels per tick.
     */
    private static int deathY;
    private static short platformStep;
    /**
     * The player becomes 0 after landing and 2 while airborne. A value of 1 is treated as
     * supported even when the ground check fails.
     */
    private static byte playerState;
    /**
     * Horizontal push applied on every airborne tick until a wall check stops it or the player
     * lands.
     */
    private static int knockbackX;
    /**
     * Starts at 2 when a fall begins and rises by 1 per tick to a cap of 7. At 7, an extra 7-pixel
     * drop is tried each tick.
     */
    private static int fallSpeed;
    public static int deathTimer;
    public static short mapPixelWidth;
    public static short mapPixelHeight;
    /**
     * Vertical positions are snapped down to a multiple of this value, so posY % tileHeight must
     * not divide by zero.
     */
    public static byte tileHeight;
    public static int screenHeight = 320;
    /**
     * Used to start vibration when the player is hurt.
     */
    private static GameMIDlet midlet;

    // Advances one frame: level events, player physics, pick-ups, enemy behaviour and spawning.
    public static void updateGame() {
    	// This branch runs on every tick that level equals 40. The music call, the drift stop and
    	// the fade set-up around the player therefore repeat until level changes.
    	if(level == 40)
    	{
    		GameUtils.playMusic(5);
    		   driftSpeed = 0;
    		   fadeCenterX = posX[0] - 8;
    		   fadeCenterY = posY[0] + tileHeight;
    		   fadeMode = 2;
    	}
    	else
    	{
            if (level > 65) {
                exitRequested = true;
            }
    	}

        // Counts ticks since a pick-up was last kept, and is compared against the stage's spawn
        // delay below.
        spawnTimer++;

        // Example: starting from alpha 0 in a raising mode, alpha reaches 64 after 16 ticks and
        // the mode clears on the 17th.
        if (fadeMode != 0) {
            if (fadeMode == 2) {
                if (alphaLevel > 0) {
                    alphaLevel = (byte) (alphaLevel - 2);
                } else {
                    fadeMode = 0;
                }
            } else if (alphaLevel < 64) {
                alphaLevel = (byte) (alphaLevel + 4);
            } else {
                fadeMode = 0;
            }
        }

        // Both wall checks run before the move, so the drift is skipped entirely, rather than
        // clipped, whenever either side is blocked.
        if (boosting && !isBlockedLeft(0) && !isBlockedRight(0)) {
            posX[0] += driftSpeed / 2;
        }

        // Recomputed every tick from the player's current position. The teleportMinX > 0 test is
        // what disables an unset zone.
        inTeleportZone = (teleportMinX > 0) && ((posX[0] > teleportMinX) && (posX[0] < teleportMaxX)) && ((posY[0] > teleportMinY) && (posY[0] < teleportMaxY));

        if (teleportState != 0) {
            if (teleportState != 2) {
                if (teleportStep < 4) {
                    teleportStep++;
                } else {
                    teleportState = 0;
                }
            } else if (teleportStep > 0) {
                teleportStep--;
            } else if (fadeMode == 0) {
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
        if (!powerUpActive && spawnTimer > spawnDelays[stageNumber - 1] && stageNumber < 51) {
            int rate = nextRandom(spawnRanges[stageNumber - 1]);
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
                    powerUpActive = true;
                    spawnTimer = 0;
                } else {
                    resetSprite(slot);
                }
            }
        }

        // The snapshot must come before the actor loop, because contact there can set playerHurt
        // during this tick.
        wasHurt = playerHurt;
        damageTable[2] = damageTable[1];
        damageTable[1] = damageTable[0];
        damageTable[0] = 0;
        damageCount[2] = damageCount[1];
        damageCount[1] = damageCount[0];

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

        if (scrollX > 0) {
            scrollX--;
        }

        if (lifeGainTimer > 0) {
            lifeGainTimer--;
        }

        if (freezeTimer > 0) {
            freezeTimer--;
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
                        // Above level 40 the player's physics are skipped entirely.
                        if (level > 40) {
                            break;
                        }

                        // The player must be strictly inside the zone and not hurt. A lift raises
                        // the player by 14 plus the current fallSpeed, so at fallSpeed 7 that is
                        // 21 pixels. On a platform, the platform offset is subtracted from that.
                        if (zoneMinX > 0 && ((posY[0] > zoneMinY) && (posY[0] < zoneMaxY) && ((posX[0] > zoneMinX) && (posX[0] < zoneMaxX) && !playerHurt))) {
                            if (zoneLifts) {
                                if (playerState == 1) {
                                    posY[0] -= 14 + fallSpeed - platformOffsets[platformStep];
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

                        // Taken when the player is supported, either by playerState 1 or by the
                        // ground check.
                        if ((playerState == 1) || isPlayerOnGround()) {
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
                            if (playerState != 0) {
                                posY[idx] -= posY[idx] % tileHeight;
                            }

                            // Landing from the air, or any supported tick while hurt, returns the
                            // player to state 0. The landing marks are placed only when the fall
                            // was at full speed.
                            if ((playerState != 1) || playerHurt) {
                                if (fallSpeed == 7 && playerState != 0) {
                                    footRightX = (posX[0] + 2);
                                    footRightY = (posY[0] + 8);
                                    footLeftX = (posX[0] - 2);
                                    footLeftY = (posY[0] + 8);
                                    footLeftFrame = 0;
                                    footRightFrame = 0;
                                }

                                playerState = 0;
                            }

                            knockbackX = 0;
                        } else {
                            // The first airborne tick snaps Y to the grid and starts the fall at
                            // speed 2.
                            if (playerState != 2) {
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

                            playerState = 2;

                            // Knockback moves the player only while the wall check in that
                            // direction is clear. The first wall contact cancels the remaining
                            // knockback.
                            if (knockbackX != 0) {
                                if (knockbackX > 0) {
                                    if (!hitsWallRight(0)) {
                                        posX[idx] += knockbackX;
                                    } else {
                                        knockbackX = 0;
                                    }
                                } else if (!hitsWallLeft(0)) {
                                    posX[idx] += knockbackX;
                                } else {
                                    knockbackX = 0;
                                }
                            }
                        }

                        // If the fall this tick ended on ground, Y is snapped to the grid so the
                        // next tick sees the player standing.
                        if (playerState == 2 && isOnGround(idx)) {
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
                                    score += health[idx];
                                    lifeScore += health[idx];

                                    // Only one life is granted per collection, even if a single
                                    // value carries lifeScore well past 5000.
                                    if (lifeScore > 5000) {
                                        lifeScore -= 5000;
                                        lifeGainTimer = 12;
                                        lives = lives + 1;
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
                                powerUpActive = false;
                            } else if (actorTypes[idx] == 201) {
                                resetSprite(idx);
                                GameUtils.playMusic(3);
                                itemTimer = 6;
                                powerUpActive = false;
                            } else if (actorTypes[idx] == 202) {
                                resetSprite(idx);
                                GameUtils.playMusic(3);
                                animTimer = 6;
                                powerUpActive = false;
                            } else if (actorTypes[idx] == 203) {
                                resetSprite(idx);
                                GameUtils.playMusic(3);
                                lives = lives + 1;
                                powerUpActive = false;
                            } else if (actorTypes[idx] == 204) {
                                resetSprite(idx);
                                GameUtils.playMusic(3);
                                powerUpActive = false;
                                freezeTimer = 50;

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
                                if (health[idx] < 1 || freezeTimer > 0) {
                                    actorStates[idx] = 10;
                                    carrying = true;
                                }
                            } else if ((!invincible && !playerHurt && (actorStates[idx] != 10) && (actorStates[idx] != 35) && (actorStates[idx] != 40) && (actorStates[idx] != 41) && (actorStates[idx] != 12) && (actorStates[idx] != 11) && (actorStates[idx] != 59))) {
                                playerState = 2;
                                fallSpeed = 7;
                                playerHurt = true;
                                posY[0] -= 24;
                                animFrame = 7;
                                hurtFrame = 0;
                                frozenTimer = 15;
                                lives--;

                                if (lives > 0) {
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
                            if ((attackDirection == MODE_ATTACK)) {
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
                                        if (bulletTime) {
                                            if (actorTypes[idx] == 176) {
                                                scrollX = 6;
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
                                    } else if (bulletTime) {
                                        if (actorTypes[idx] == 176) {
                                            health[idx]--;
                                            scrollX = 6;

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
                                        // Without bulletTime, every low-health actor loses a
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
                            } else if ((attackDirection == MODE_WALK)) {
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
                                        if (bulletTime) {
                                            if (actorTypes[idx] == 176) {
                                                scrollX = 6;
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
                                        scrollX = 6;

                                        if (health[idx] == 0) {
                                            actorStates[idx] = 47;
                                            actorTimers[idx] = 6;
                                            explodeAt(idx);
                                        }
                                    } else if (bulletTime && (actorTypes[idx] == 167 || actorTypes[idx] == 170 || actorTypes[idx] == 171 || actorTypes[idx] == 177 || actorTypes[idx] == 172 || actorTypes[idx] == 173)) {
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
                            if (zoneMinX > 0 && ((posY[idx] > zoneMinY) && (posY[0] < zoneMaxY) && ((posX[idx] > zoneMinX) && (posX[idx] < zoneMaxX)))) {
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
                            // goes idle. setSpriteTimer is called when slot 0's health is 0 or
                            // less.
                            case 1:
                            case 9:
                                posY[idx] += 8;

                                if (isOnGround(idx)) {
                                    if (actorStates[idx] == 9 && actorTimers[idx] > 0) {
                                        actorStates[idx] = 8;
                                    } else if (actorTypes[idx] != 167) {
                                        actorStates[idx] = 2;

                                        if (health[0] <= 0) {
                                            setSpriteTimer(actorTypes[idx], idx);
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
                                // setSpriteTimer.
                                if (actorTimers[idx] < 0) {
                                    if ((((actorStates[idx] == 41) && (actorTypes[idx] != 176)) || (actorTypes[idx] == 167) || (actorStates[idx] == 167) || (actorTypes[idx] == 177)) && stageNumber <= 50) {
                                        resetSprite(idx);
                                    } else {
                                        actorStates[idx] = 2;

                                        if (health[idx] <= 0) {
                                            setSpriteTimer(actorTypes[idx], idx);
                                        }
                                    }
                                }
                                break;
                            case 10:
                                // A carried actor is held 5 pixels to the player's facing side and
                                // 5 pixels above the player, moving with them every tick.
                                if (facing == MODE_WALK) {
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
                                            setSpriteTimer(actorTypes[idx], idx);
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

                                        if (freezeTimer == 0) {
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
                                        actorWidths[idx] = 8;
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

                                        if (freezeTimer == 0) {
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
                                        actorWidths[idx] = 8;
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
                                    actorStates[idx] = 14;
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
                                } else if (posY[idx] > (mapPixelHeight - 15)) {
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
                                } else if (posY[idx] > (mapPixelHeight - 15)) {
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
                                // timer expires, or past the map's right edge less 15 when bonus2
                                // is 0. On stopping it goes idle, type 167 gets an 80-tick timer
                                // and a blocked actor steps back.
                                int reach = 4;

                                if (stageNumber > 50) {
                                    reach = 8;
                                }

                                if (((posX[idx] > mapPixelWidth - 15) && (bonus2 == 0)) || (actorTimers[idx] < 0)) {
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
                                // timer expires, with no bonus2 condition.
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
                                if (posY[idx] <= mapPixelHeight - 15 && (actorTimers[idx] >= 0)) {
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
                                // reappears at the player's X. It goes to mapPixelHeight - 24 if
                                // it was above half of screenHeight, and otherwise to Y 40, and
                                // then falls.
                                if (actorTimers[idx] < 0) {
                                    effectTimer = 5;
                                    effectX = posX[idx];
                                    effectY = (posY[idx] + 8);
                                    posX[idx] = posX[0];

                                    if (posY[idx] < screenHeight / 2) {
                                        posY[idx] = mapPixelHeight - 24;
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
                                        actorWidths[idx] = 8;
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

        // The first tick with no lives left starts the death rise and sets deathTimer to 16. Later
        // ticks raise deathY by 4, which relies on deathY being -1 before the game ends.
        if (lives < 1) {
            if (deathY == -1) {
                deathY = posY[0] - 10;
                deathTimer = 16;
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

            actorWidths[targetIndex] = 8;
            actorStates[targetIndex] = 59;
            actorTimers[targetIndex] = (byte) Math.abs((posX[0] - posX[targetIndex]) / 32);
            targetIndex = -1;
        }

        // Runs on every tick that finds exactly one counted actor. In bonus mode it raises
        // laneCount up to 12 and calls fireVolley; otherwise it advances level.
        if (activeCount == 1) {
            if (bonusMode) {
                if (laneCount < 12) {
                    laneCount++;
                }

                fireVolley(true, false);
            } else {
                level = level + 1;
            }
        }
    }
}
