/*
 * Draws enemy actors and chooses their next actions, working only on the shared per-slot arrays in
 * RMCanvas (actorStates, actorTypes, actorTimers, posX, posY) and the global frameCounter and
 * flashTimer. Each draw routine maps a slot's state to a frame index in sprite row actorTypes[i] -
 * 128 and draws it relative to posX and posY, so the routine a slot uses decides which state
 * numbers it understands; in most routines, states they do not list fall back to frame 0.
 * updateState writes a new state, timer and sometimes sprite id into the same arrays, and the draw
 * routines read those on later frames. drawShooter also spawns a shot through RMCanvas.spawnSprite
 * while drawing. updateState compares slots against slot 0's position.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Updates the state of scripted enemies (updateState) and draws the various enemy
 * sprite families. Each draw routine picks a frame from the enemy's sprite row
 * depending on its current type; types 8/10/9/11/12 blink while flashTimer runs.
 */
public final class EnemyRenderer {

    // Types 59/3/4/2 draw an assembled sprite (parts 7, 8, 3 and an animated body);
    // other types draw a single frame: 35 -> 2, 44/45 -> 9, hit types blink between 0 and 1
    public static void drawWalker(Graphics g, int i) {
        int f = 0;
        // In the assembled branch the parts are drawn before the body, so the body paints over
        // them where they overlap.
        if (RMCanvas.actorStates[i] == 59 || RMCanvas.actorStates[i] == 3 || RMCanvas.actorStates[i] == 4 || RMCanvas.actorStates[i] == 2) {
            // Sprite 162 puts part 7 right of posX and parts 8 and 3 far to the left; every other
            // id puts part 8 right of posX and part 7 to the left, so the two layouts are near
            // mirror images.
            if (RMCanvas.actorTypes[i] == 162) {
                // Anchor 36 is BOTTOM|LEFT. Row index actorTypes[i] - 128 means sprite ids start at
                // 128, so sprite 162 uses row 34.
                g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][7], RMCanvas.posX[i] + 7 + RMCanvas.frameCounter % 2, RMCanvas.posY[i] - 9 + RMCanvas.frameCounter % 2, 36);
                g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][8], RMCanvas.posX[i] - 22, RMCanvas.posY[i] - 3, 36);
                g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][3], RMCanvas.posX[i] - 25, RMCanvas.posY[i] - 3 + RMCanvas.frameCounter % 2, 36);
            } else {
                g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][8], RMCanvas.posX[i] + 3, RMCanvas.posY[i] - 2, 36);
                // frameCounter % 2 adds a 0 or 1 pixel shift on alternate frames: here part 7
                // jitters sideways and part 3 vertically.
                g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][7], RMCanvas.posX[i] - 23 + RMCanvas.frameCounter % 2, RMCanvas.posY[i] - 9, 36);
                g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][3], RMCanvas.posX[i] - 11, RMCanvas.posY[i] - 3 + RMCanvas.frameCounter % 2, 36);
            }
            // The body frame is animFrames[frameCounter % 4] + 3, so it repeats every four calls;
            // each animFrames entry plus 3 must be a valid index in the row, or the array access
            // throws.
            int bodyFrame = RMCanvas.animFrames[RMCanvas.frameCounter % 4] + 3;
            // Anchor 33 is BOTTOM|HCENTER. The +8 places the sprite's bottom 8 px below posY[i],
            // and every routine that draws a body uses this offset.
            g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][bodyFrame], RMCanvas.posX[i], RMCanvas.posY[i] + 8, 33);
        } else {
            // The hit states use the blink rule shared by most routines here: with flashTimer at 0
            // the frame is 1; with flashTimer above 0 and the slot's timer above 10 it is steadily
            // 0; once the timer is 10 or less it alternates between 0 and 1 on even and odd
            // frameCounter. For example, flashTimer 3, timer 8 and frameCounter 5 give frame 1.
            if (RMCanvas.actorStates[i] == 35)      f = 2;
            else if (RMCanvas.actorStates[i] == 44 || RMCanvas.actorStates[i] == 45) f = 9;
            else if (RMCanvas.actorStates[i] == 8 || RMCanvas.actorStates[i] == 10 || RMCanvas.actorStates[i] == 9
                  || RMCanvas.actorStates[i] == 11 || RMCanvas.actorStates[i] == 12)
                f = (RMCanvas.flashTimer > 0 && (RMCanvas.actorTimers[i] > 10 || RMCanvas.frameCounter % 2 == 0)) ? 0 : 1;
            else f = 0;
            // The row index actorTypes[i] - 128 needs a sprite id of at least 128; a smaller id
            // gives a negative index.
            g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][f], RMCanvas.posX[i], RMCanvas.posY[i] + 8, 33);
        }
    }

    // Types 3/59/6/4/31/5 alternate frames 2/3; 7/1/32/2 -> frame 2;
    //            8/10/9/11/12 blink between 0 and 1
    public static void drawBody(Graphics g, int i) {
        int f = 0;
        // State 31 appears in both this list and the next; the first match wins, so 31 animates
        // between frames 2 and 3 instead of holding frame 2.
        if (RMCanvas.actorStates[i] == 3 || RMCanvas.actorStates[i] == 59 || RMCanvas.actorStates[i] == 6
                || RMCanvas.actorStates[i] == 4 || RMCanvas.actorStates[i] == 31 || RMCanvas.actorStates[i] == 5)
            f = 2 + RMCanvas.frameCounter % 2;
        else if (RMCanvas.actorStates[i] == 7 || RMCanvas.actorStates[i] == 1 || RMCanvas.actorStates[i] == 32
                || RMCanvas.actorStates[i] == 31 || RMCanvas.actorStates[i] == 2)
            f = 2;
        else if (RMCanvas.actorStates[i] == 8 || RMCanvas.actorStates[i] == 10 || RMCanvas.actorStates[i] == 9
              || RMCanvas.actorStates[i] == 11 || RMCanvas.actorStates[i] == 12)
            f = (RMCanvas.flashTimer > 0 && (RMCanvas.actorTimers[i] > 10 || RMCanvas.frameCounter % 2 == 0)) ? 0 : 1;
        else f = 0;
        g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][f], RMCanvas.posX[i], RMCanvas.posY[i] + 8, 33);
    }

    // Draws frame 1 at a type-dependent vertical offset, then the body frame
    // types 59/3/6/4/31/5 -> frame 3/4, offset -(frameCounter%2); 7/1/29/32/31/30/27/28 -> frame 2, offset -1;
    // type 2 -> frame 3, offset 0; types 8/10/9/11/12 -> blinking frame 0/1, offset 9
    public static void drawHopper(Graphics g, int index) {
        int frame = 0;
        // Frame 1 is drawn first at posY + shadowDy, and the chosen frame is then drawn on top at
        // posY + 8; shadowDy starts at -1 and only the moving, state 2 and hit branches change it.
        int shadowDy = -1;
        if (RMCanvas.actorStates[index] == 59 || RMCanvas.actorStates[index] == 3 || RMCanvas.actorStates[index] == 6
                || RMCanvas.actorStates[index] == 4 || RMCanvas.actorStates[index] == 31 || RMCanvas.actorStates[index] == 5) {
            // Moving states bob together: an even frameCounter gives frame 3 with frame 1 at posY,
            // and an odd one gives frame 4 with frame 1 one pixel higher at posY - 1.
            frame = 3 + RMCanvas.frameCounter % 2;
            shadowDy = -(RMCanvas.frameCounter % 2);
        } else if (RMCanvas.actorStates[index] == 7 || RMCanvas.actorStates[index] == 1 ||
                   RMCanvas.actorStates[index] == 29 || RMCanvas.actorStates[index] == 32 ||
                   RMCanvas.actorStates[index] == 31 || RMCanvas.actorStates[index] == 30 ||
                   RMCanvas.actorStates[index] == 27 || RMCanvas.actorStates[index] == 28) {
            frame = 2;
        } else if (RMCanvas.actorStates[index] == 2) {
            frame = 3;
            shadowDy = 0;
        } else if (RMCanvas.actorStates[index] == 8 || RMCanvas.actorStates[index] == 10 ||
                   RMCanvas.actorStates[index] == 32 || RMCanvas.actorStates[index] == 31 ||
                   RMCanvas.actorStates[index] == 9 || RMCanvas.actorStates[index] == 11 ||
                   RMCanvas.actorStates[index] == 12) {
            // States 31 and 32 are matched by earlier branches, so only 8, 9, 10, 11 and 12 reach
            // this one; both images use a bottom anchor, so frame 1's bottom sits at posY + 9, one
            // pixel below the body's posY + 8 baseline.
            shadowDy = 9;
            frame = (RMCanvas.flashTimer > 0 && (RMCanvas.actorTimers[index] > 10 || RMCanvas.frameCounter % 2 == 0)) ? 0 : 1;
        }
        // A state matching no branch draws frame 0, with frame 1 at posY - 1.
        g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[index] - 128][1], RMCanvas.posX[index], RMCanvas.posY[index] + shadowDy, 33);
        g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[index] - 128][frame], RMCanvas.posX[index], RMCanvas.posY[index] + 8, 33);
    }

    // Draws frame 0 centered at the enemy position
    public static void drawBase(Graphics g, int i) {
        // Anchor 3 is HCENTER|VCENTER, so the image centre sits exactly on posX, posY, with no +8
        // baseline shift as in the anchor 33 routines.
        g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][0], RMCanvas.posX[i], RMCanvas.posY[i], 3);
    }

    // Types 8/10/9/11/12 (blink), 3/59/4 (frames 2/3), 7/1/18/2 (frame 2), 19 (frame 4)
    public static void drawFrame(Graphics g, int i) {
        int fr = 0;
        // The checks run in order: hit blink, then the moving pair 2/3, then hold frame 2, then
        // state 19; any other state, including 0, draws frame 0.
        if (RMCanvas.actorStates[i] == 8 || RMCanvas.actorStates[i] == 10 || RMCanvas.actorStates[i] == 9
                || RMCanvas.actorStates[i] == 11 || RMCanvas.actorStates[i] == 12)
            fr = (RMCanvas.flashTimer > 0 && (RMCanvas.actorTimers[i] > 10 || RMCanvas.frameCounter % 2 == 0)) ? 0 : 1;
        else if (RMCanvas.actorStates[i] == 3 || RMCanvas.actorStates[i] == 59 || RMCanvas.actorStates[i] == 4)
            fr = 2 + RMCanvas.frameCounter % 2;
        else if (RMCanvas.actorStates[i] == 7 || RMCanvas.actorStates[i] == 1 || RMCanvas.actorStates[i] == 18 || RMCanvas.actorStates[i] == 2)
            fr = 2;
        else if (RMCanvas.actorStates[i] == 19)
            fr = 4;
        g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][fr], RMCanvas.posX[i], RMCanvas.posY[i] + 8, 33);
    }

    // Two-armed enemy built from sheets 46 and 47; sprite 174/175 selects the raised arm,
    // type 56 shows the attacking arm pose
    public static void drawLargeEnemy(Graphics g, int i) {
        try {
            // In state 8 nothing is drawn on even frameCounter values, so the enemy blinks by
            // vanishing every other frame; this check ignores flashTimer.
            if (RMCanvas.actorStates[i] == 8 && RMCanvas.frameCounter % 2 == 0) return;
            int cf;
            // For sprite 174 in state 56, the sheet 46 arm frame is 1 while actorTimers[i] is
            // above 0 and 0 once it is 0 or below; anchor 40 (BOTTOM|RIGHT) puts that frame's
            // right edge at posX - 20. updateState enters state 56 with timer 3.
            if (RMCanvas.actorTypes[i] == 174) {
                if (RMCanvas.actorStates[i] == 56) {
                    cf = RMCanvas.actorTimers[i] > 0 ? 1 : 0;
                    g.drawImage(RMCanvas.sprites[46][cf], RMCanvas.posX[i] - 20, RMCanvas.posY[i] - 11 + 8, 40);
                    g.drawImage(RMCanvas.sprites[46][2], RMCanvas.posX[i] - 11, RMCanvas.posY[i] - 12 + 8, 33);
                } else {
                    g.drawImage(RMCanvas.sprites[46][3], RMCanvas.posX[i] - 9, RMCanvas.posY[i] - 13 + 8, 33);
                }
                // Whatever its state, sprite 174 draws the sheet 47 arm in rest frame 3 at posX +
                // 9, so only its left arm changes pose.
                g.drawImage(RMCanvas.sprites[47][3], RMCanvas.posX[i] + 9, RMCanvas.posY[i] - 13 + 8, 33);
            }
            // Sprite 175 mirrors 174: sheet 47 gets the attack frames with anchor 36 (BOTTOM|LEFT)
            // at posX + 20, and sheet 46 holds rest frame 3 on the left. Any other id draws no
            // arms, only the shared body below.
            if (RMCanvas.actorTypes[i] == 175) {
                if (RMCanvas.actorStates[i] == 56) {
                    cf = RMCanvas.actorTimers[i] > 0 ? 1 : 0;
                    g.drawImage(RMCanvas.sprites[47][cf], RMCanvas.posX[i] + 20, RMCanvas.posY[i] - 11 + 8, 36);
                    g.drawImage(RMCanvas.sprites[47][2], RMCanvas.posX[i] + 11, RMCanvas.posY[i] - 12 + 8, 33);
                } else {
                    g.drawImage(RMCanvas.sprites[47][3], RMCanvas.posX[i] + 9, RMCanvas.posY[i] - 13 + 8, 33);
                }
                g.drawImage(RMCanvas.sprites[46][3], RMCanvas.posX[i] - 9, RMCanvas.posY[i] - 13 + 8, 33);
            }
            // The shared body is drawn after the arms: frame 4 on the foot line, then frames 5, 6
            // and 9 centred with anchor 3 and a one-pixel bob. For posY 100 on an odd
            // frameCounter, frame 5 is centred at y 59, frame 6 at y 79 and frame 9 at y 77, with
            // x offsets of +1, 0 and +16.
            g.drawImage(RMCanvas.sprites[46][4], RMCanvas.posX[i], RMCanvas.posY[i] + 8, 33);
            g.drawImage(RMCanvas.sprites[46][5], RMCanvas.posX[i] + 1, RMCanvas.posY[i] - 20 - 30 + 8 + RMCanvas.frameCounter % 2, 3);
            g.drawImage(RMCanvas.sprites[46][6], RMCanvas.posX[i], RMCanvas.posY[i] - 30 + 8 + RMCanvas.frameCounter % 2, 3);
            g.drawImage(RMCanvas.sprites[46][9], RMCanvas.posX[i] + 16, RMCanvas.posY[i] - 30 - 2 + 8 + RMCanvas.frameCounter % 2, 3);
        } catch (NullPointerException e) {
            // A NullPointerException from a null row or image stops drawing at that part; parts
            // already drawn stay on screen, and the exception text is printed and not rethrown.
            System.out.println("" + e);
        }
    }

    // Types 59/3/6/4/5/31 cycle through an 8-step frame table; 7/1/29/30/27/28 -> frame 2;
    // type 2 -> frame 3; types 8/10/9/11/12 blink between 0 and 1
    public static void drawAnimated(Graphics g, int index) {
        int f = 0;
        // frameCycle is indexed by frameCounter % 8, giving an eight-call cycle, and each entry is
        // used directly as the frame index with no offset.
        if (RMCanvas.actorStates[index] == 59 || RMCanvas.actorStates[index] == 3 || RMCanvas.actorStates[index] == 6
                || RMCanvas.actorStates[index] == 4 || RMCanvas.actorStates[index] == 5 || RMCanvas.actorStates[index] == 31)
            f = RMCanvas.frameCycle[RMCanvas.frameCounter % 8];
        else if (RMCanvas.actorStates[index] == 7 || RMCanvas.actorStates[index] == 1 ||
                 RMCanvas.actorStates[index] == 29 || RMCanvas.actorStates[index] == 30 ||
                 RMCanvas.actorStates[index] == 27 || RMCanvas.actorStates[index] == 28)
            f = 2;
        else if (RMCanvas.actorStates[index] == 2)
            f = 3;
        else if (RMCanvas.actorStates[index] == 8 || RMCanvas.actorStates[index] == 10 ||
                 RMCanvas.actorStates[index] == 9 || RMCanvas.actorStates[index] == 11 ||
                 RMCanvas.actorStates[index] == 12)
            f = (RMCanvas.flashTimer > 0 && (RMCanvas.actorTimers[index] > 10 || RMCanvas.frameCounter % 2 == 0)) ? 0 : 1;
        // A state matching no branch draws frame 0.
        g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[index] - 128][f], RMCanvas.posX[index], RMCanvas.posY[index] + 8, 33);
    }

    // Types 59/3/4/31 cycle through the 4-step frame table; 1/7 -> frame 2;
    // type 2 -> frame 3; types 8/10/9/11/12 blink between 0 and 1
    public static void drawIdle(Graphics g, int i) {
        int f = 0;
        // Moving states use animFrames + 1 instead of the + 3 in drawWalker's body, so the same
        // four-step table selects frames two lower in the row.
        if (RMCanvas.actorStates[i] == 59 || RMCanvas.actorStates[i] == 3 || RMCanvas.actorStates[i] == 4
                || RMCanvas.actorStates[i] == 31)
            f = RMCanvas.animFrames[RMCanvas.frameCounter % 4] + 1;
        else if (RMCanvas.actorStates[i] == 1 || RMCanvas.actorStates[i] == 7)
            f = 2;
        else if (RMCanvas.actorStates[i] == 2)
            f = 3;
        else if (RMCanvas.actorStates[i] == 8 || RMCanvas.actorStates[i] == 10 || RMCanvas.actorStates[i] == 9
                || RMCanvas.actorStates[i] == 11 || RMCanvas.actorStates[i] == 12)
            f = (RMCanvas.flashTimer > 0 && (RMCanvas.actorTimers[i] > 10 || RMCanvas.frameCounter % 2 == 0)) ? 0 : 1;
        g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][f], RMCanvas.posX[i], RMCanvas.posY[i] + 8, 33);
    }

    // Moving types draw an extra bobbing part beside the body (side depends on sprite 154)
    // and then frame 1; hit frames 5/6 come from sheet row 26
    public static void drawAttack(Graphics g, int i) {
        int fr = 0;
        // Both moving and holding states take this branch, so all of them animate the side part;
        // states 7 and 1 do not hold a static frame here as they do elsewhere.
        if (RMCanvas.actorStates[i] == 59 || RMCanvas.actorStates[i] == 3 || RMCanvas.actorStates[i] == 6
                || RMCanvas.actorStates[i] == 4 || RMCanvas.actorStates[i] == 5
                || RMCanvas.actorStates[i] == 7 || RMCanvas.actorStates[i] == 1
                || RMCanvas.actorStates[i] == 29 || RMCanvas.actorStates[i] == 30
                || RMCanvas.actorStates[i] == 27 || RMCanvas.actorStates[i] == 28) {
            // The side part's frame (animFrames + 1) and its vertical bob (bobOffsets) are both
            // indexed by frameCounter % 4, so they stay in step.
            fr = RMCanvas.animFrames[RMCanvas.frameCounter % 4] + 1;
            // For sprite 154 the part is anchored BOTTOM|LEFT at posX + 8 and so extends to the
            // right; any other id anchors it BOTTOM|RIGHT at posX - 8, so it extends to the left.
            if (RMCanvas.actorTypes[i] == 154)
                g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][fr], RMCanvas.posX[i] + 8, RMCanvas.posY[i] + RMCanvas.bobOffsets[RMCanvas.frameCounter % 4], 36);
            else
                g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][fr], RMCanvas.posX[i] - 8, RMCanvas.posY[i] + RMCanvas.bobOffsets[RMCanvas.frameCounter % 4], 40);
            // After the side part, fr is reset to 1, so the body drawn below uses frame 1 from the
            // actor's own row.
            fr = 1;
        } else if (RMCanvas.actorStates[i] == 2) {
            fr = 0;
        } else if (RMCanvas.actorStates[i] == 8 || RMCanvas.actorStates[i] == 10 || RMCanvas.actorStates[i] == 9
                || RMCanvas.actorStates[i] == 11 || RMCanvas.actorStates[i] == 12) {
            // Hit states pick 5 or 6 by the same blink rule used elsewhere, with 5 in place of 0
            // and 6 in place of 1.
            fr = (RMCanvas.flashTimer > 0 && (RMCanvas.actorTimers[i] > 10 || RMCanvas.frameCounter % 2 == 0)) ? 5 : 6;
        }
        // Only the hit branch sets fr to 5 or more, so those frames come from row 26 and every
        // other frame comes from actorTypes - 128. The body sits 16 px below posY, twice the +8
        // the other routines use.
        if (fr < 5)
            g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][fr], RMCanvas.posX[i], RMCanvas.posY[i] + 16, 33);
        else
            g.drawImage(RMCanvas.sprites[26][fr], RMCanvas.posX[i], RMCanvas.posY[i] + 16, 33);
    }

    // Type 18 is a shooting pose; when its param reaches 5 a shot is spawned (type 39)
    // at x±15 in the facing direction and the muzzle frame 5 is drawn
    public static void drawShooter(Graphics g, int index) {
        int f = 0;
        // States 59, 42 and 43 animate with animFrames + 1; updateState puts sprites 156 and 157
        // into 42 or 43 depending on which side of slot 0 they are on.
        if (RMCanvas.actorStates[index] == 59 || RMCanvas.actorStates[index] == 42 || RMCanvas.actorStates[index] == 43) {
            f = RMCanvas.animFrames[RMCanvas.frameCounter % 4] + 1;
        } else if (RMCanvas.actorStates[index] == 1 || RMCanvas.actorStates[index] == 2) {
            f = 3;
        } else if (RMCanvas.actorStates[index] == 8 || RMCanvas.actorStates[index] == 10 ||
                   RMCanvas.actorStates[index] == 9 || RMCanvas.actorStates[index] == 11 ||
                   RMCanvas.actorStates[index] == 12) {
            f = (RMCanvas.flashTimer > 0 && (RMCanvas.actorTimers[index] > 10 || RMCanvas.frameCounter % 2 == 0)) ? 0 : 1;
        } else if (RMCanvas.actorStates[index] == 18) {
            int xOff = 0;
            // During state 18 the frame follows the timer: 10 or more draws frame 0 with no shift,
            // 6 to 9 draws frame 6, and below 6 draws frame 7. Sprite 156 shifts the opposite way
            // from other ids; for example, timer 7 on sprite 156 gives frame 6 drawn 3 px left.
            if (RMCanvas.actorTimers[index] < 6) {
                f = 7;
                xOff = (RMCanvas.actorTypes[index] == 156) ? 2 : -2;
            } else if (RMCanvas.actorTimers[index] < 10) {
                f = 6;
                xOff = (RMCanvas.actorTypes[index] == 156) ? -3 : 3;
            }
            g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[index] - 128][f], RMCanvas.posX[index] + xOff, RMCanvas.posY[index] + 8, 33);

            // The shot spawns inside a draw routine. Every call that sees param exactly 5 tries to
            // spawn one, 15 px ahead of the facing side. If spawnSprite returns -1, no shot is typed,
            // but the muzzle frame is still drawn.
            if (RMCanvas.actorTimers[index] == 5) {
                int muzzleDx;
                int slot;
                // Sprite 156 fires to the left: the shot spawns 15 px left and the muzzle frame
                // sits 12 px left. Any other id uses +15 and +12.
                if (RMCanvas.actorTypes[index] == 156) {
                    muzzleDx = -12;
                    slot = RMCanvas.spawnSprite(RMCanvas.posX[index] - 15, RMCanvas.posY[index] + 8, 190, 14, 5);
                    // Only a valid slot is written; -1 would index outside the arrays.
                    if (slot != -1) RMCanvas.actorStates[slot] = 39;
                } else {
                    muzzleDx = 12;
                    slot = RMCanvas.spawnSprite(RMCanvas.posX[index] + 15, RMCanvas.posY[index] + 8, 190, 14, 5);
                    if (slot != -1) RMCanvas.actorStates[slot] = 39;
                }
                // The muzzle is anchored bottom-centre at posY + 2, 6 px above the body's posY + 8
                // baseline.
                g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[index] - 128][5], RMCanvas.posX[index] + muzzleDx, RMCanvas.posY[index] + 2, 33);
            }
            // Returning here keeps the generic draw below from painting a second body over the
            // state 18 frame.
            return;
        }
        // Only states other than 18 reach this draw; states not listed draw frame 0.
        g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[index] - 128][f], RMCanvas.posX[index], RMCanvas.posY[index] + 8, 33);
    }

    // Types 59/18 -> frame 2, 2 -> frame 3, 19 -> frame 4, otherwise blinking frame 0/1
    public static void drawSimple(Graphics g, int i) {
        int cf = 0;
        // There is no frame 0 fallback here: any state other than 59, 18, 2 or 19 goes through the
        // blink rule, so with flashTimer at 0 it shows frame 1.
        if (RMCanvas.actorStates[i] == 59 || RMCanvas.actorStates[i] == 18)   cf = 2;
        else if (RMCanvas.actorStates[i] == 2)    cf = 3;
        else if (RMCanvas.actorStates[i] == 19)   cf = 4;
        else cf = (RMCanvas.flashTimer > 0 && (RMCanvas.actorTimers[i] > 10 || RMCanvas.frameCounter % 2 == 0)) ? 0 : 1;
        g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][cf], RMCanvas.posX[i], RMCanvas.posY[i] + 8, 33);
    }

    /**
     * Only state 20 selects frame 0, and every other state shows frame 1; both are centred on
     * posX, posY with anchor 3 and no +8 shift.
     */
    public static void drawPlate(Graphics g, int i) {
        g.drawImage(RMCanvas.sprites[RMCanvas.actorTypes[i] - 128][RMCanvas.actorStates[i] == 20 ? 0 : 1], RMCanvas.posX[i], RMCanvas.posY[i], 3);
    }

    /**
     * The state selects the sheet row instead of the frame: state 20 uses row 16 and any other
     * state uses row 17, always frame 5, centred 2 px above posY; the slot's own sprite id is not
     * used.
     */
    public static void drawMark(Graphics g, int i) {
        g.drawImage(RMCanvas.sprites[RMCanvas.actorStates[i] == 20 ? 16 : 17][5], RMCanvas.posX[i], RMCanvas.posY[i] - 2, 3);
    }

    // Stages above 50 run a scripted phase sequence: enemy slot 1 drives the phases,
    // other slots follow a fixed pattern. Lower stages pick a new action per sprite family.
    public static final void updateState(int i) {
        // Only the stage number selects the mode: above 50 the sprite id is ignored and slot 1
        // gets special handling.
        if (RMCanvas.stageNumber > 50) {
            // Slot 1 moves the shared RMCanvas.phase at most one step forward per call, except on
            // stage 57's phase 8, which resets it to 0, so the sequence unfolds over successive
            // calls with only the branch for the current phase tested.
            if (i == 1) {
                // Phase 0 waits until messageId goes negative. Stage 57 skips the type 32 pose
                // but still advances the phase.
                if (RMCanvas.phase == 0 && RMCanvas.messageId < 0) {
                    if (RMCanvas.stageNumber != 57) {
                        RMCanvas.actorStates[i] = 32;
                        RMCanvas.actorTimers[i] = 12;
                    }
                    RMCanvas.phase++;
                } else if (RMCanvas.phase == 1) {
                    // Phase 1 runs on the call after phase 0 succeeds and sets state 41 with timer
                    // 14, the same pose that stage 57 uses again in phase 7.
                    RMCanvas.actorStates[i] = 41;
                    RMCanvas.actorTimers[i] = 14;
                    RMCanvas.phase++;
                } else if (RMCanvas.phase == 2) {
                    // cameraOverrideX is set to -30 here; phase 3 replaces it and phase 4 then
                    // walks it down.
                    RMCanvas.cameraOverrideX = -30;
                    RMCanvas.phase++;
                    // Stages 51 and 57 skip the boss setup. On all others, slot 0 is placed at x
                    // 50 and the attack origin is taken from it. holeX/holeY must be set after
                    // posX[0] for that reason.
                    if (RMCanvas.stageNumber != 51 && RMCanvas.stageNumber != 57) {
                        RMCanvas.posX[0] = 50;
                        RMCanvas.holeMode = 1;
                        RMCanvas.riseHeight = 0;
                        RMCanvas.teleportState = 0;
                        RMCanvas.teleportStep = 4;
                        RMCanvas.holeX = RMCanvas.posX[0] - 8;
                        // holeY is tileHeight below slot 0's current posY; posY[0] itself is not
                        // changed.
                        RMCanvas.holeY = RMCanvas.posY[0] + RMCanvas.tileHeight;
                    }
                } else if (RMCanvas.phase == 3) {
                    // cameraOverrideX is cleared at x 182 or more. For stages other than 57, the advance at
                    // x 96 has already replaced cameraOverrideX with cameraOffsetX by then, so the clear only
                    // matters on stage 57.
                    if (RMCanvas.posX[0] >= 182) {
                        RMCanvas.cameraOverrideX = 0;
                    }
                    // On stage 57 both the x 96 and x 176 tests run, but only the second can
                    // advance. With posX[0] at 180 the phase advances and cameraOffsetX is copied;
                    // at 190 the x 182 clear sets 0 first, and the copy then overwrites it in the
                    // same call.
                    if (RMCanvas.posX[0] >= 96 && RMCanvas.stageNumber != 57) {
                        RMCanvas.phase++;
                        RMCanvas.cameraOverrideX = RMCanvas.cameraOffsetX;
                    }
                    if (RMCanvas.posX[0] >= 176 && RMCanvas.stageNumber == 57) {
                        RMCanvas.phase++;
                        RMCanvas.cameraOverrideX = RMCanvas.cameraOffsetX;
                    }
                } else if (RMCanvas.phase == 4) {
                    // cameraOverrideX drops by 4 per call until it is -76 or lower. For example, starting at
                    // -60 takes 5 calls (-64 … -80) before the phase advances.
                    if (RMCanvas.cameraOverrideX > -76) {
                        RMCanvas.cameraOverrideX -= 4;
                    } else {
                        RMCanvas.phase++;
                    }
                } else if (RMCanvas.phase == 5) {
                    // The menu text index is 45 + stageNumber - 51, so stage 51 uses string 45 and
                    // stage 57 uses string 51.
                    RMCanvas.phase++;
                    GameUtils.setMenu(BitmapFont.strings[45 + RMCanvas.stageNumber - 51], null);
                } else if (RMCanvas.phase == 7) {
                    // Phase 6 has no branch, so slot 1 changes nothing until phase reaches 7.
                    // Stage 57 repeats the phase 1 pose, while other stages use state 31 with
                    // timer 10.
                    if (RMCanvas.stageNumber == 57) {
                        RMCanvas.actorStates[i] = 41;
                        RMCanvas.actorTimers[i] = 14;
                    } else {
                        RMCanvas.actorStates[i] = 31;
                        RMCanvas.actorTimers[i] = 10;
                    }
                    RMCanvas.phase++;
                } else if (RMCanvas.phase == 8) {
                    if (RMCanvas.stageNumber == 57) {
                        // On stage 57, phase 8 ends the sequence: the main menu opens and phase
                        // returns to 0, so phases 9 to 11 run only on other stages.
                        RMCanvas.openMainMenu();
                        RMCanvas.phase = 0;
                    } else {
                        RMCanvas.phase++;
                    }
                } else if (RMCanvas.phase == 9) {
                    // Phases 9 and 10 take one call each; phase 9 sets state 31 again with a
                    // shorter timer of 5.
                    RMCanvas.phase++;
                    RMCanvas.actorStates[i] = 31;
                    RMCanvas.actorTimers[i] = 5;
                } else if (RMCanvas.phase == 10) {
                    RMCanvas.phase++;
                } else if (RMCanvas.phase == 11) {
                    // Phase 11 waits until slot 0 passes x 270. Then every slot from 1 to
                    // actorCount - 1 with a nonzero state is reset, actorCount drops to 1 and
                    // stageClearTicks becomes 40; phase stays at 11.
                    if (RMCanvas.posX[0] > 270) {
                        RMCanvas.stageClearTicks = 40;
                        // actorCount changes only after the loop, so the loop bound covers every
                        // slot in use when the clear starts.
                        for (int idx = 1; idx < RMCanvas.actorCount; idx++) {
                            if (RMCanvas.actorStates[idx] != 0) {
                                RMCanvas.resetSprite(idx);
                            }
                        }
                        RMCanvas.actorCount = 1;
                    }
                }
            } else {
                // Other slots follow the phase: before phase 7, each call sets state 7 with a
                // timer of 3 to 10 when nextRandom(8) returns 0 to 7.
                if (RMCanvas.phase < 7) {
                    RMCanvas.actorStates[i] = 7;
                    RMCanvas.actorTimers[i] = (byte) (RMCanvas.nextRandom(8) + 3);
                } else {
                    // From phase 7 on, each call adds one to the sprite id, which moves the slot
                    // to the next sprite row; for example, id 140 becomes 141 on the first call
                    // and 142 on the second.
                    RMCanvas.actorTypes[i]++;
                    RMCanvas.actorStates[i] = 31;
                    RMCanvas.actorTimers[i] = 25;
                }
            }
        } else {
            // Below stage 51 the action is chosen by sprite id. Ids come in pairs, and most cases
            // rewrite the id to one member of its pair, so the id also records a side that the
            // draw routines read; for example, drawShooter fires left for 156.
            switch (RMCanvas.actorTypes[i]) {
                case 130:
                case 131: {
                    // The roll is taken before the id is rewritten; the id becomes 130 when slot 0
                    // is left of this slot and 131 otherwise, including at equal x.
                    int spawnRoll = RMCanvas.nextRandom(15);
                    if (RMCanvas.posX[0] < RMCanvas.posX[i]) {
                        RMCanvas.actorTypes[i] = 130;
                    } else {
                        RMCanvas.actorTypes[i] = 131;
                    }
                    // The bounds assume nextRandom(15) stays within 0..14. Then 11 of 15 rolls
                    // shoot (type 18, param 5..9) and the remaining 4 become type 19.
                    if (spawnRoll < 11) {
                        RMCanvas.actorStates[i] = 18;
                        // The timer 5 + nextRandom(5) is 5 to 9, so it starts at or above the
                        // value 5 at which drawShooter spawns a shot for a slot in state 18.
                        RMCanvas.actorTimers[i] = (byte) (5 + RMCanvas.nextRandom(5));
                    } else if (spawnRoll < 15) {
                        RMCanvas.actorStates[i] = 19;
                    }
                    break;
                }
                case 134:
                case 135: {
                    // Out of 55 rolls, 2 give state 3, 2 give state 4, 3 give state 5, 3 give
                    // state 6, 5 give state 7 with the id kept, 20 give state 27 and 20 give state
                    // 28. For example, roll 12 sets state 7 with timer 7 and leaves the id as it
                    // was.
                    int roll = RMCanvas.nextRandom(55);
                    if (roll < 2) {
                        RMCanvas.actorStates[i] = 3;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(35);
                        RMCanvas.actorTypes[i] = 134;
                    } else if (roll < 4) {
                        RMCanvas.actorStates[i] = 4;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(35);
                        RMCanvas.actorTypes[i] = 135;
                    } else if (roll < 7) {
                        RMCanvas.actorStates[i] = 5;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(35);
                        RMCanvas.actorTypes[i] = 135;
                    } else if (roll < 10) {
                        RMCanvas.actorStates[i] = 6;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(35);
                        RMCanvas.actorTypes[i] = 134;
                    } else if (roll < 15) {
                        RMCanvas.actorStates[i] = 7;
                        RMCanvas.actorTimers[i] = 7;
                    } else if (roll < 35) {
                        RMCanvas.actorStates[i] = 27;
                        RMCanvas.actorTimers[i] = 7;
                        RMCanvas.actorTypes[i] = 134;
                    } else if (roll < 55) {
                        RMCanvas.actorStates[i] = 28;
                        RMCanvas.actorTimers[i] = 7;
                        RMCanvas.actorTypes[i] = 135;
                    }
                    break;
                }
                case 152:
                case 153: {
                    // Here each of the seven outcomes covers 5 of the 35 rolls, and the fixed
                    // timers are 8 instead of 7.
                    int roll = RMCanvas.nextRandom(35);
                    if (roll < 5) {
                        RMCanvas.actorStates[i] = 3;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(35);
                        RMCanvas.actorTypes[i] = 152;
                    } else if (roll < 10) {
                        RMCanvas.actorStates[i] = 4;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(35);
                        RMCanvas.actorTypes[i] = 153;
                    } else if (roll < 15) {
                        RMCanvas.actorStates[i] = 5;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(35);
                        RMCanvas.actorTypes[i] = 153;
                    } else if (roll < 20) {
                        RMCanvas.actorStates[i] = 6;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(35);
                        RMCanvas.actorTypes[i] = 152;
                    } else if (roll < 25) {
                        RMCanvas.actorStates[i] = 7;
                        RMCanvas.actorTimers[i] = 8;
                    } else if (roll < 30) {
                        RMCanvas.actorStates[i] = 27;
                        RMCanvas.actorTimers[i] = 8;
                        RMCanvas.actorTypes[i] = 152;
                    } else if (roll < 35) {
                        RMCanvas.actorStates[i] = 28;
                        RMCanvas.actorTimers[i] = 8;
                        RMCanvas.actorTypes[i] = 153;
                    }
                    break;
                }
                case 154:
                case 155: {
                    // While busyTimer is above 0 or playerHurt is set, the method returns before
                    // changing anything, so the slot keeps its current state and timer.
                    if (RMCanvas.busyTimer > 0 || RMCanvas.playerHurt) return;
                    // When this slot's posY is greater than slot 0's, it takes state 27 or 28 with
                    // timer 8; otherwise it takes 6 or 5 with a random timer. In both cases id 154
                    // is chosen when this slot is right of slot 0, and drawAttack reads that id to
                    // put the side part on the right.
                    if (RMCanvas.posY[i] > RMCanvas.posY[0]) {
                        if (RMCanvas.posX[i] > RMCanvas.posX[0]) {
                            RMCanvas.actorStates[i] = 27;
                            RMCanvas.actorTimers[i] = 8;
                            RMCanvas.actorTypes[i] = 154;
                        } else {
                            RMCanvas.actorStates[i] = 28;
                            RMCanvas.actorTimers[i] = 8;
                            RMCanvas.actorTypes[i] = 155;
                        }
                    } else if (RMCanvas.posX[i] > RMCanvas.posX[0]) {
                        RMCanvas.actorStates[i] = 6;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(35);
                        RMCanvas.actorTypes[i] = 154;
                    } else {
                        RMCanvas.actorStates[i] = 5;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(35);
                        RMCanvas.actorTypes[i] = 155;
                    }
                    break;
                }
                case 156:
                case 157: {
                    if (RMCanvas.busyTimer > 0 || RMCanvas.playerHurt) return;
                    // Id 156 is chosen when slot 0 is to the left, which makes drawShooter fire to
                    // the left; state 42 or 43 animates there with a timer of nextRandom(25).
                    if (RMCanvas.posX[0] < RMCanvas.posX[i]) {
                        RMCanvas.actorStates[i] = 42;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(25);
                        RMCanvas.actorTypes[i] = 156;
                    } else {
                        RMCanvas.actorStates[i] = 43;
                        RMCanvas.actorTimers[i] = (byte) RMCanvas.nextRandom(25);
                        RMCanvas.actorTypes[i] = 157;
                    }
                    break;
                }
                case 174:
                case 175: {
                    // Out of 15 rolls, 5 shoot as id 174, 5 shoot as id 175 and 5 enter state 56
                    // with timer 3, keeping the current id; drawLargeEnemy shows attack arm frame
                    // 1 while that timer is above 0.
                    int roll = RMCanvas.nextRandom(15);
                    if (roll < 5) {
                        RMCanvas.actorStates[i] = 18;
                        RMCanvas.actorTimers[i] = (byte) (5 + RMCanvas.nextRandom(5));
                        RMCanvas.actorTypes[i] = 174;
                    } else if (roll < 10) {
                        RMCanvas.actorStates[i] = 18;
                        RMCanvas.actorTimers[i] = (byte) (5 + RMCanvas.nextRandom(5));
                        RMCanvas.actorTypes[i] = 175;
                    } else if (roll < 15) {
                        RMCanvas.actorStates[i] = 56;
                        RMCanvas.actorTimers[i] = 3;
                    }
                    break;
                }
                case 199:
                    // Id 199 is removed only once its timer is below 0; a timer of exactly 0 keeps
                    // it for another call.
                    if (RMCanvas.actorTimers[i] < 0) {
                        RMCanvas.resetSprite(i);
                    }
                    break;
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                    // Same removal rule as 199, but these ids also release pickupOnField, so another
                    // spawn may follow.
                    if (RMCanvas.actorTimers[i] < 0) {
                        RMCanvas.resetSprite(i);
                        RMCanvas.pickupOnField = false;
                    }
                    break;
                // Any other id leaves the slot unchanged.
                default:
                    break;
            }
        }
    }
}
