/*
 * Checks combat and item rules by writing actors straight into RMCanvas's static arrays, then
 * calling the game's private attack methods and tick through reflection. The class setup opens the
 * in-game menu so the game's own loop stops ticking, and only explicit tick() calls advance the
 * world. Before each test, reset clears every slot except the hero and restores the hero's combat
 * fields. put fills one slot, struck combines put with a single swing, and each test then reads
 * state, health, position or type.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under combat and items, on level 31 held in the in-game menu (no ticks run there): actors
 * are placed by hand and the game's own attack methods and tick run them.
 */
public class CombatRulesTest {
    /**
     * Parameter types for the no-argument private methods called by name.
     */
    static final Class<?>[] NONE = {};

    @BeforeClass
    public static void pauseInLevel31() throws Exception {
        PlayTest.startStory();
        Game.press(Game.RIGHT_SOFT);               // the in-game menu: the game stops ticking
        Game.awaitScreen(5);
    }

    /**
     * Only the hero, at (100, 288) on the floor (where enemies stand too), facing right, not to be
     * hurt; no pick-up spawns.
     */
    @Before
    public void reset() throws Exception {
        // posX.length bounds every slot. Slot 0 is the hero and is kept.
        for (int i = 1; i < RMCanvas.posX.length; i++) {
            RMCanvas.actorStates[i] = 0;
        }
        RMCanvas.actorCount = 1;
        RMCanvas.posX[0] = 100;
        RMCanvas.posY[0] = 288;
        Game.set("facing", 2);
        Game.set("attackDirection", (byte) 0);
        Game.set("carrying", false);
        Game.set("targetIndex", -1);
        Game.set("longReachCharges", 0);
        Game.set("flashTimer", 0);
        Game.set("invincible", true);
        Game.set("invincibleTimer", 100);
        Game.set("pickupOnField", true);
        Game.set("freedSlot", (byte) -1);
        // The invincible flag with a timer of 100 keeps placed enemies from hurting the hero, and
        // a zoneMinX of -1 clears any lift zone a previous test set.
        Game.set("zoneMinX", -1);
    }

    static void put(int i, int type, int x, int y, int state, int hp) {
        RMCanvas.actorTypes[i] = type;
        RMCanvas.posX[i] = x;
        RMCanvas.posY[i] = y;
        RMCanvas.actorStates[i] = state;
        RMCanvas.health[i] = hp;
        RMCanvas.actorHalfHeights[i] = 8;
        // A stunned enemy (state 8) gets the 50-tick stun timer the first test reads back. Any
        // other state starts at 0.
        RMCanvas.actorTimers[i] = (byte) (state == 8 ? 50 : 0);
        // actorCount only grows: after reset it is 1, put(3, ...) makes it 4, and a later put(2,
        // ...) keeps it at 4.
        RMCanvas.actorCount = (byte) Math.max(RMCanvas.actorCount, i + 1);
    }

    static void tick() throws Exception {
        Game.call("tick", NONE);
    }

    /** A swing to the right (or left) at an enemy dx, dy from the hero: is it stunned? */
    static boolean struck(boolean right, int dx, int dy, int hp) throws Exception {
        // The enemy goes in slot 1, placed relative to the hero at (100, 288), in state 2.
        put(1, 128, 100 + dx, 288 + dy, 2, hp);
        Game.call(right ? "attackRight" : "attackLeft", NONE);
        return RMCanvas.actorStates[1] == 8;
    }

    @Test
    public void aSwingReaches40PxInFront16Behind30UpAnd12Down() throws Exception {
        // Each pair sits on a boundary: with the hero facing right, 39 px ahead is hit and 40 is
        // not, and likewise 15/16 behind, 29/30 up and 11/12 down. A left swing mirrors this.
        assertTrue(struck(true, 39, 0, 1));
        assertEquals("stunned at 0 HP for 50 ticks", 0, RMCanvas.health[1]);
        assertEquals(50, RMCanvas.actorTimers[1]);
        assertFalse(struck(true, 40, 0, 1));
        assertTrue(struck(true, -15, 0, 1));
        assertFalse(struck(true, -16, 0, 1));
        assertTrue(struck(true, 0, -29, 1));
        assertFalse(struck(true, 0, -30, 1));
        assertTrue(struck(true, 0, 11, 1));
        assertFalse(struck(true, 0, 12, 1));
        assertTrue(struck(false, -39, 0, 1));
        assertFalse(struck(false, -40, 0, 1));
        assertTrue(struck(false, 15, 0, 1));
        assertFalse(struck(false, 16, 0, 1));
        // An enemy with more than 1 HP loses one and is stunned for only 2 ticks, while 110 HP is
        // treated as a boss and is not stunned.
        assertTrue("a 5-HP enemy", struck(true, 20, 0, 5));
        assertEquals(4, RMCanvas.health[1]);
        assertEquals("a short stun", 2, RMCanvas.actorTimers[1]);
        assertFalse("a boss is not hurt by a swing", struck(true, 20, 0, 110));
        // With long-reach charges the forward reach grows to 100 px, so 99 is hit and 100 is not.
        Game.set("longReachCharges", 6);                   // long reach
        assertTrue(struck(true, 99, 0, 1));
        assertFalse(struck(true, 100, 0, 1));
        assertTrue(struck(false, -99, 0, 1));
    }

    @Test
    public void aStunnedEnemyIsCarriedThenThrownAndWhatItHitsTurnsIntoScoreItems() throws Exception {
        put(1, 138, 110, 288, 8, 1);               // a big enemy, stunned but with a hit point left
        tick();
        assertEquals("not picked up", 8, RMCanvas.actorStates[1]);
        // A stunned enemy is picked up (state 10) only once its health is 0, and it is then held 5
        // px above the hero.
        RMCanvas.health[1] = 0;
        tick();
        assertEquals("carried", 10, RMCanvas.actorStates[1]);
        assertEquals(true, Game.get("carrying"));
        assertEquals(RMCanvas.posY[0] - 5, RMCanvas.posY[1]);
        // Moving the hero to 108 puts the held enemy at 103, 5 px behind the hero's x.
        RMCanvas.posX[0] = 108;
        tick();
        assertEquals("held as the hero walks", 103, RMCanvas.posX[1]);
        put(2, 128, 170, 288, 2, 1);
        put(3, 128, 200, 288, 2, 1);
        // A swing while carrying throws the held enemy (state 11) instead of striking.
        Game.call("attackRight", NONE);          // the swing with an enemy held
        assertEquals("thrown right", 11, RMCanvas.actorStates[1]);
        tick();
        // 103 + 32 = 135 after one tick.
        assertEquals("flies 32 px a tick", 135, RMCanvas.posX[1]);
        // The nearer enemy at 170 becomes a score item worth 100 to 250 in steps of 50. The one at
        // 200 is only stunned at 0 HP.
        assertEquals("the nearest one hit turns into a score item", 59, RMCanvas.actorStates[2]);
        assertTrue(RMCanvas.health[2] >= 100 && RMCanvas.health[2] <= 250 && RMCanvas.health[2] % 50 == 0);
        assertEquals("the other one is stunned", 8, RMCanvas.actorStates[3]);
        assertEquals(0, RMCanvas.health[3]);
        // The loop is capped at 10 ticks and stops once the thrown enemy itself becomes a type-199
        // score item.
        for (int i = 0; i < 10 && RMCanvas.actorTypes[1] != 199; i++) {
            tick();
        }
        assertEquals("at the screen edge", 199, RMCanvas.actorTypes[1]);
        assertEquals("a big enemy is worth 1000", 1000, RMCanvas.health[1]);
        assertEquals(199, RMCanvas.actorTypes[2]);

        // reset is called directly to start a second scene within the same test.
        reset();
        Game.set("flashTimer", 50);                // while frozen, any stunned enemy can be carried
        put(1, 128, 110, 288, 8, 3);
        tick();
        assertEquals(10, RMCanvas.actorStates[1]);
        Game.call("attackRight", NONE);
        // Ticks until the thrown enemy leaves the flying state 11.
        for (int i = 0; i < 10 && RMCanvas.actorStates[1] == 11; i++) {
            tick();
        }
        assertEquals("with hit points left it only loses one", 2, RMCanvas.health[1]);
        assertEquals(128, RMCanvas.actorTypes[1]);
        assertEquals("stunned again while frozen", 8, RMCanvas.actorStates[1]);

        reset();
        // shotsLeft makes a swing spawn a flying type-205 shot in the next free slot, 2.
        Game.set("shotsLeft", 6);                  // the thrown weapon: a swing throws a type-205 shot
        put(1, 128, 200, 288, 2, 1);               // out of the swing's reach
        Game.call("attackRight", NONE);
        assertEquals(205, RMCanvas.actorTypes[2]);
        assertEquals(11, RMCanvas.actorStates[2]);
        tick();
        assertEquals("hit by the shot", 59, RMCanvas.actorStates[1]);
    }

    @Test
    public void scoreItemsAddUpAndEveryPointPast5000GivesALife() throws Exception {
        int lives = Game.getInt("playerLives"), score = Game.getInt("playerScore");
        // Worked through: 4900 + 100 = 5000, which is not past 5000, so no life is given. Adding
        // 150 reaches 5150, which gives one life and leaves 150 in lifeScore.
        Game.set("lifeScore", 4900);
        // A type-199 item at the hero's spot holds its point value in health.
        put(1, 199, 100, 288, 2, 100);
        tick();
        assertEquals(score + 100, Game.getInt("playerScore"));
        assertEquals("5000 is not past 5000", lives, Game.getInt("playerLives"));
        // A second tick must not count the same item again.
        tick();
        assertEquals("counted once", score + 100, Game.getInt("playerScore"));
        put(2, 199, 100, 288, 2, 150);
        tick();
        assertEquals(lives + 1, Game.getInt("playerLives"));
        assertEquals(150, Game.getInt("lifeScore"));
        assertEquals(score + 250, Game.getInt("playerScore"));
        assertEquals("the blinking notice", 12, Game.getInt("lifeGainTimer"));
    }

    @Test
    public void aBossLosesOneHitPointPerThrowShowsABarAndExplodesAt100() throws Exception {
        Game.set("bossAlive", true);              // as on a level with a boss: 5 spare slots
        // Shrinking maxActors by 5 reserves the boss-level spare slots that the explosion's items
        // can use.
        RMCanvas.maxActors = RMCanvas.posX.length - 5;
        put(1, 174, 180, 288, 2, 110);
        // A carried enemy just above and behind the hero, so the swing throws it at the boss in
        // slot 1.
        put(2, 128, 95, 283, 10, 0);
        Game.call("attackRight", NONE);
        tick();
        assertEquals(109, RMCanvas.health[1]);
        assertEquals(8, RMCanvas.actorStates[1]);
        // The bar is awaited rather than read at once.
        Game.await("the bar", () -> RMCanvas.barLength == 18);
        // At 101 HP, one more throw brings the boss to 100, which sets the explosion state 47,
        // clears bossAlive and spawns at least five 250-point items from slot 3 up.
        RMCanvas.health[1] = 101;
        RMCanvas.actorStates[1] = 2;
        put(2, 128, 95, 283, 10, 0);
        Game.call("attackRight", NONE);
        tick();
        assertEquals(47, RMCanvas.actorStates[1]);
        assertEquals(false, Game.get("bossAlive"));
        int items = 0;
        for (int i = 3; i < RMCanvas.actorCount; i++) {
            if (RMCanvas.actorTypes[i] == 199 && RMCanvas.health[i] == 250) {
                items++;
            }
        }
        assertTrue("250-point items: " + items, items >= 5);
    }

    @Test
    public void aLiftZoneRaisesTheEnemiesInsideItWhereverTheHeroIs() throws Exception {
        // The zone covers x 144..176 and y 40..200.
        Game.set("zoneMinX", 144);                 // a lift from x 144 to 176 and y 40 to 200
        Game.set("zoneMaxX", 176);
        Game.set("zoneMinY", 40);
        Game.set("zoneMaxY", 200);
        Game.set("zoneLifts", true);
        // The hero at y 288 is below the lift, and the enemy at y 150 inside it rises to 144 in
        // one tick.
        put(1, 128, 160, 150, 2, 1);               // inside, the hero below the lift
        tick();
        assertEquals("lifted", 144, RMCanvas.posY[1]);
        RMCanvas.posY[0] = 150;                    // the hero level with the lift
        // y 250 is below zoneMaxY 200, so this enemy is outside the zone and stays put.
        put(1, 128, 160, 250, 2, 1);               // below it
        tick();
        assertEquals("not lifted", 250, RMCanvas.posY[1]);
    }

    @Test
    public void aLandingEnemyKeepsItsHitPointsLeftAndOneWithNoneGetsThemBack() throws Exception {
        // A falling (state 1) type-138 enemy lands keeping 3 HP, and one landing with 0 HP gets
        // its full 5 back.
        put(1, 138, 160, 280, 1, 3);               // a 5-HP enemy falling
        tick();
        assertEquals("landed", 2, RMCanvas.actorStates[1]);
        assertEquals(3, RMCanvas.health[1]);
        put(1, 138, 160, 280, 1, 0);
        tick();
        assertEquals(5, RMCanvas.health[1]);
    }

    @Test
    public void anEnemyFallingSidewaysBelowTheLastMapRowDriftsOn() throws Exception {
        // States 29 and 30 drift 5 px left and right respectively, 160 to 155 and 200 to 205. The
        // state-29 enemy lands in the same tick.
        put(1, 128, 160, 300, 29, 1);              // foot row 38 of 0..37
        put(2, 128, 200, 300, 30, 1);
        tick();
        assertEquals(155, RMCanvas.posX[1]);
        assertEquals(205, RMCanvas.posX[2]);
        assertEquals("landed", 2, RMCanvas.actorStates[1]);
    }
}
