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
        Game.newStory();
        toLevel(33);
    }

    static int x() throws Exception {
        return RMCanvas.posX[0];
    }

    static int y() throws Exception {
        return RMCanvas.posY[0];
    }

    static void toLevel(final int level) throws Exception {
        while (Game.getInt("stageNumber") != level) {
            Game.skip(Game.getInt("stageNumber") + 1);
        }
        Game.leaveIntro();   // the level's hint opens
    }

    static void awaitStanding(final int y) throws Exception {
        Game.await("hero standing at y=" + y, () -> y() == y && Game.getInt("jumpState") == 0
                && RMCanvas.holeMode == 0);
    }

    /** Presses a jump key for the given time and returns the highest point until the landing. */
    static int jump(int key, long ms) throws Exception {
        Game.display().keyPressed(key);
        Game.await("take-off", () -> y() < 288, 3000);
        long release = System.currentTimeMillis() + ms, end = release + 5000;
        int top = y();
        boolean held = true;
        while (held || y() != 288 || Game.getInt("jumpState") != 0) {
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
        assertTrue(RMCanvas.messageId > 0);   // the hint is open, so nothing ticks
        int s = RMCanvas.posX.length - 1;   // a free slot, with the hero's half height
        RMCanvas.actorHalfHeights[s] = RMCanvas.actorHalfHeights[0];
        assertEquals(8, RMCanvas.actorHalfHeights[s]);
        // foot tile (row from y + 8); columns off the map are solid, rows above open, below solid
        assertTrue(test("isOnGround", s, 100, 232));
        assertEquals(false, test("isOnGround", s, 100, 224));
        assertEquals(false, test("isOnGround", s, 88, 232));
        assertTrue(test("isOnGround", s, 100, 288));
        assertEquals(false, test("isOnGround", s, 100, 280));
        assertTrue(test("isOnGround", s, -8, 0));
        assertTrue(test("isOnGround", s, 320, 0));
        assertEquals(false, test("isOnGround", s, 100, -24));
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
        assertEquals(false, test("hitsWallRight", s, 88, 232));
        assertEquals(false, test("hitsWallRight", s, 100, 288));
        assertTrue(test("hitsWallRight", s, 312, 100));
        assertEquals(false, test("hitsWallRight", s, 100, -8));
        assertEquals(false, test("hitsWallLeft", s, 167, 232));
        assertEquals(false, test("hitsWallLeft", s, 108, 288));
        assertTrue(test("hitsWallLeft", s, 0, 100));
    }

    /** Walks in 8-px steps (a press may give two) until the hero stands at x. */
    static void walkTo(int x) throws Exception {
        for (int i = 0; i < 30 && x() != x; i++) {
            Game.press(x() < x ? 54 : 52);
        }
        awaitStanding(288);
    }

    /**
     * A full jump beside the ledge, then the walk key while the hero falls with his centre level with
     * it (row 30): up 8 px and one step onto the ledge, where he lands. Tried again if the key came late.
     */
    static void stepUp(int from, int key) throws Exception {
        for (int i = 0; i < 3 && y() != 232; i++) {
            walkTo(from);
            Game.display().keyPressed(50);
            Game.await("falling beside the ledge", () -> Game.getInt("jumpState") == 2 && y() >= 240, 3000);
            if (y() < 248) {
                Game.display().keyPressed(key);
            }
            Game.display().keyReleased(50);
            Game.display().keyReleased(key);
            Game.await("landing", () -> (y() == 232 || y() == 288) && Game.getInt("jumpState") == 0, 3000);
        }
    }

    @Test
    public void b_j7_walksAndStepsUpOntoTheLedge() throws Exception {
        Game.press(53);   // close the hint
        awaitStanding(288);
        int x = x();
        Game.press(54, 54, 54);
        assertTrue(x() > x);
        x = x();
        Game.press(52, 52);   // the first press turns the hero round
        assertTrue(x() < x);
        stepUp(92, 54);   // from the left of the ledge (x 96..159, row 30)
        awaitStanding(232);   // standing on it, not only lifted 8 px
        assertEquals(100, x());
        while (x() < 160) {
            Game.press(54);   // along the ledge and off its right end
        }
        stepUp(164, 52);   // from the right
        awaitStanding(232);
        assertEquals(156, x());
        Thread.sleep(500);
        assertEquals(232, y());
    }

    @Test
    public void c_j8_jumpsUpAndSidewaysAndALongFallLeavesTheHeroDizzy() throws Exception {
        while (x() > 60) {
            Game.press(52);   // off the ledge and away from it
        }
        awaitStanding(288);
        int x = x();
        int tap = jump(50, 40);
        int full = jump(50, 800);   // held, the jump runs all six steps
        assertTrue("tap " + tap + ", held " + full, full < tap && tap < 260);
        assertEquals(x, x());
        assertTrue(jump(51, 40) < 260);
        assertTrue(x() > x);
        x = x();
        assertTrue(jump(49, 40) < 260);
        assertTrue(x() < x);
        assertEquals(0, Game.getInt("busyTimer"));   // short falls leave no stars

        toLevel(34);
        Game.press(53);
        awaitStanding(288);
        while (x() < 148) {
            Game.press(54);   // into the lift (cols 18..22)
        }
        Game.await("lifted to the top", () -> y() < 60);
        while (x() < 180) {
            Game.press(54);   // out of it, at the top of the map
        }
        Game.await("landing", () -> y() == 288 && Game.getInt("jumpState") == 0);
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
