import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The hero's controls on the generated levels 33 (ledge at row 30, cols 12..19) and 34 (lift). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MovementTest {
    @BeforeClass
    public static void start() throws Exception {
        new File(System.getProperty("user.home"), ".microemulator/suite-null/Rikki.rs").delete();   // no saved game
        Game.start();
        Game.press(53, 53);   // Play, Story
        leaveIntro();   // the opening cut-scene starts
        Game.await("script", () -> RMCanvas.phase > 0);
        Game.press(Game.RIGHT_SOFT);
        toLevel(33);
    }

    static int x() throws Exception {
        return RMCanvas.posX[0];
    }

    static int y() throws Exception {
        return RMCanvas.posY[0];
    }

    static void toLevel(final int level) throws Exception {
        while (Game.getInt("levelIndex2") != level) {
            final int from = Game.getInt("levelIndex2");
            Game.press(48, 49, 51, 51, 52, 52, 54, 55);   // the level-skip cheat
            Game.await("next level", () -> Game.getInt("levelIndex2") != from && Game.screen() == 1);
        }
        leaveIntro();   // the level's hint opens
    }

    static void leaveIntro() throws Exception {
        Game.awaitScreen(1);
        while (Game.screen() == 1) {
            Game.press(48);
        }
    }

    static void awaitStanding(final int y) throws Exception {
        Game.await("hero standing at y=" + y, () -> y() == y && Game.getInt("attackPhase") == 0
                && RMCanvas.colorIndex == 0);
    }

    /** Presses a jump key for the given time and returns the highest point until the landing. */
    static int jump(int key, long ms) throws Exception {
        Game.display().keyPressed(key);
        Game.await("take-off", () -> y() < 280, 3000);
        long release = System.currentTimeMillis() + ms, end = release + 5000;
        int top = y();
        boolean held = true;
        while (held || y() != 280 || Game.getInt("attackPhase") != 0) {
            assertTrue("landing", System.currentTimeMillis() < end);
            if (held && System.currentTimeMillis() > release) {
                Game.display().keyReleased(key);
                held = false;
            }
            top = Math.min(top, y());
            Thread.sleep(10);
        }
        return top;
    }

    static boolean test(String method, int slot, int x, int y) throws Exception {
        RMCanvas.posX[slot] = x;
        RMCanvas.posY[slot] = y;
        return (Boolean) Game.call(method, new Class<?>[] {int.class}, slot);
    }

    @Test
    public void a_tileCollisionOnLevel33() throws Exception {
        assertTrue(RMCanvas.currentLevel > 0);   // the hint is open, so nothing ticks
        int s = RMCanvas.posX.length - 1;   // a free slot, with the hero's half height
        RMCanvas.actorXs[s] = RMCanvas.actorXs[0];
        assertEquals(16, RMCanvas.actorXs[s]);
        // foot tile (row from y + 16); columns off the map are solid, rows above open, below solid
        assertTrue(test("isOnGround", s, 100, 224));
        assertEquals(false, test("isOnGround", s, 100, 216));
        assertEquals(false, test("isOnGround", s, 88, 224));
        assertTrue(test("isOnGround", s, 100, 280));
        assertEquals(false, test("isOnGround", s, 100, 272));
        assertTrue(test("isOnGround", s, -8, 0));
        assertTrue(test("isOnGround", s, 320, 0));
        assertEquals(false, test("isOnGround", s, 100, -32));
        assertTrue(test("isOnGround", s, 100, 400));
        // own tile
        assertTrue(test("isInsideWall", s, 100, 240));
        assertEquals(false, test("isInsideWall", s, 100, 232));
        assertTrue(test("isInsideWall", s, 100, 296));
        assertTrue(test("isInsideWall", s, 330, 100));
        // the tile 8 px ahead at the centre row; rows off the map are open
        assertTrue(test("isBlockedRight", s, 88, 240));
        assertEquals(false, test("isBlockedRight", s, 80, 240));
        assertEquals(false, test("isBlockedRight", s, 88, 232));
        assertTrue(test("isBlockedRight", s, 312, 0));
        assertEquals(false, test("isBlockedRight", s, 100, 400));
        assertTrue(test("isBlockedLeft", s, 167, 240));
        assertEquals(false, test("isBlockedLeft", s, 168, 240));
        assertTrue(test("isBlockedLeft", s, 0, 0));
        assertEquals(false, test("isBlockedLeft", s, 4, 0));
        // walls need the foot tile and the one above it: the ledge and the floor are one tile thick
        assertEquals(false, test("hitsWallRight", s, 88, 224));
        assertEquals(false, test("hitsWallRight", s, 100, 280));
        assertTrue(test("hitsWallRight", s, 312, 100));
        assertEquals(false, test("hitsWallRight", s, 100, -16));
        assertEquals(false, test("hitsWallLeft", s, 167, 224));
        assertEquals(false, test("hitsWallLeft", s, 108, 280));
        assertTrue(test("hitsWallLeft", s, 0, 100));
    }

    @Test
    public void b_j7_walksAndStepsUpAtTheLedge() throws Exception {
        Game.press(53);   // close the hint
        awaitStanding(280);
        int x = x();
        Game.press(54, 54, 54);
        assertTrue(x() > x);
        x = x();
        Game.press(52, 52);   // the first press turns the hero round
        assertTrue(x() < x);
        for (int i = 0; i < 30 && x() != 92; i++) {
            Game.press(x() < 92 ? 54 : 52);   // beside the ledge, which starts at x=96
        }
        // a short jump beside the ledge, then 6 while the hero's centre is level with it
        Game.display().keyPressed(50);
        Thread.sleep(40);
        Game.display().keyReleased(50);
        Game.await("jump", () -> Game.getInt("pressedKey") == 0 && y() < 250, 3000);
        final int y = y();
        assertEquals(30, y / 8);
        Game.display().keyPressed(54);
        Thread.sleep(40);
        Game.display().keyReleased(54);
        Game.await("step", () -> x() != 92, 3000);
        assertEquals(100, x());
        // stepped up 8 px (a plain step would have fallen on); with a half height of 16 the foot
        // is still below the ledge, so the hero then drops to the floor
        assertTrue("from y " + y + " to " + y(), y() < y);
    }

    @Test
    public void c_j8_jumpsUpAndSidewaysAndALongFallLeavesTheHeroDizzy() throws Exception {
        awaitStanding(280);
        while (x() > 60) {
            Game.press(52);   // away from the ledge
        }
        int x = x();
        int tap = jump(50, 40);
        int full = jump(50, 800);   // held, the jump runs all six steps
        assertTrue("tap " + tap + ", held " + full, full < tap && tap < 250);
        assertEquals(x, x());
        assertTrue(jump(51, 40) < 260);
        assertTrue(x() > x);
        x = x();
        assertTrue(jump(49, 40) < 260);
        assertTrue(x() < x);
        assertEquals(0, Game.getInt("busyTimer"));   // short falls leave no stars

        toLevel(34);
        Game.press(53);
        awaitStanding(280);
        while (x() < 148) {
            Game.press(54);   // into the lift (cols 18..22)
        }
        Game.await("lifted to the top", () -> y() < 60);
        while (x() < 180) {
            Game.press(54);   // out of it, at the top of the map
        }
        Game.await("landing", () -> y() == 280 && Game.getInt("attackPhase") == 0);
        assertTrue(Game.getInt("busyTimer") > 0);
        assertEquals(7, Game.getInt("animFrame"));
        x = x();
        Game.press(54);
        assertEquals(x, x());   // dizzy: keys are ignored
        Game.await("recovery", () -> Game.getInt("busyTimer") == 0);
        Game.press(54);
        assertTrue(x() > x);
    }
}
