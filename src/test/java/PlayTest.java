import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Combat, items, level features and getting hurt, played through the story's generated levels 31 to 41
 * with the game's key codes. The methods run in order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static final int FIRE = 53, DOWN = 56;

    @BeforeClass
    public static void startStory() throws Exception {
        // no saved game in progress, so the menu cursor starts on Play
        new File(System.getProperty("user.home"), ".microemulator/suite-null/Rikki.rs").delete();
        Game.start();
        Game.newStory();                    // Play, Story, the opening cut-scene skipped
        play(31);
    }

    /** Waits for the level's intro, starts it with a key and closes its messages. */
    static void play(final int level) throws Exception {
        Game.awaitIntro(level);
        Game.startPlay();
        // keys count once the hero has come down to the floor
        Game.await("on the floor", () -> RMCanvas.posY[0] >= 288);
    }

    /** The level-skip cheat ends the level; the next one is played. */
    static void skipTo(int level) throws Exception {
        while (Game.getInt("stageNumber") < level) {
            int next = Game.getInt("stageNumber") + 1;
            Game.press(Game.SKIP);
            play(next);
        }
    }

    /** Walks in 8-pixel steps until the hero is within 4 px of x. */
    static void walkTo(int x) throws Exception {
        for (int i = 0; i < 60 && Math.abs(RMCanvas.posX[0] - x) > 4; i++) {
            Game.press(RMCanvas.posX[0] < x ? Game.RIGHT : Game.LEFT);
        }
        assertTrue("hero at " + RMCanvas.posX[0] + ", not " + x, Math.abs(RMCanvas.posX[0] - x) <= 4);
    }

    static int lives() throws Exception {
        return Game.getInt("playerLives");
    }

    /** Waits up to 8 s; a time-out lists the actors (type state x,y hp). */
    static void await(String what, Game.Condition c) throws Exception {
        try {
            Game.await(what, c, 8000);
        } catch (AssertionError e) {
            StringBuilder b = new StringBuilder(what).append(" on level ").append(Game.getInt("stageNumber"));
            for (int i = 0; i < RMCanvas.actorCount; i++) {
                b.append(" [").append(RMCanvas.actorTypes[i]).append(' ').append(RMCanvas.actorStates[i])
                        .append(' ').append(RMCanvas.posX[i]).append(',').append(RMCanvas.posY[i])
                        .append(' ').append(RMCanvas.health[i]).append(']');
            }
            throw new AssertionError(b.toString());
        }
    }

    @Test
    public void j09_swingStunsAnEnemyThatIsThenCarriedAndThrownIntoAScoreItem() throws Exception {
        assertEquals(128, RMCanvas.actorTypes[1]);
        while (RMCanvas.posX[0] < 92) {
            Game.press(Game.RIGHT);                    // up to the enemy standing at 128, facing it
        }
        Game.press(FIRE);
        await("stunned", () -> RMCanvas.actorStates[1] == 8);
        assertEquals(0, RMCanvas.health[1]);
        for (int i = 0; i < 4 && RMCanvas.actorStates[1] != 10; i++) {
            Game.press(Game.RIGHT);                    // walk into it
        }
        assertEquals("carried", 10, RMCanvas.actorStates[1]);
        assertEquals(RMCanvas.posY[0] - 5, RMCanvas.posY[1]);
        Game.press(FIRE);
        await("score item", () -> RMCanvas.actorTypes[1] == 199);
        int value = RMCanvas.health[1];
        assertTrue("value " + value, value >= 100 && value <= 250 && value % 50 == 0);
    }

    @Test
    public void j10_scoreItemsAndPowerUpsAreCollected() throws Exception {
        final int value = RMCanvas.health[1];
        for (int i = 0; i < 40 && Game.getInt("playerScore") == 0; i++) {
            int dx = RMCanvas.posX[1] - RMCanvas.posX[0];
            if (Math.abs(dx) > 6) {
                Game.press(dx > 0 ? Game.RIGHT : Game.LEFT);
            } else {
                Thread.sleep(100);
            }
        }
        assertEquals("score", value, Game.getInt("playerScore"));
        play(32);                                      // no enemy left: the level ends by itself
        int[] kinds = {203, 201, 202, 200, 204};
        for (int k = 0; k < kinds.length; k++) {
            int lives = lives();
            Class<?> i5 = int.class;                   // the game's own spawn, 20 px ahead
            byte slot = (Byte) Game.call("spawnSprite", new Class<?>[] {i5, i5, i5, i5, i5},
                    RMCanvas.posX[0] + 20, RMCanvas.posY[0], kinds[k], 16, 16);
            RMCanvas.actorTimers[slot] = 80;
            Game.set("pickupOnField", true);
            Game.set("spawnTimer", 0);
            for (int i = 0; i < 4 && RMCanvas.actorStates[slot] != 0; i++) {
                Game.press(Game.RIGHT);
            }
            assertEquals("picked up " + kinds[k], 0, RMCanvas.actorStates[slot]);
            assertEquals(false, Game.get("pickupOnField"));
            switch (kinds[k]) {
                case 203: assertEquals(lives + 1, lives()); break;
                case 201: assertEquals(6, Game.getInt("longReachCharges")); break;
                case 202: assertEquals(6, Game.getInt("shotsLeft")); break;
                case 200: assertTrue(Game.getInt("invincibleTimer") > 40); break;
                default:
                    assertTrue(Game.getInt("flashTimer") > 0);
                    assertEquals("frozen enemy", 8, RMCanvas.actorStates[1]);
            }
        }
    }

    @Test
    public void j11_aHoleCarriesTheHeroToTheNextAndADeadEndDropsItBackDizzy() throws Exception {
        walkTo(52);                                    // hole at column 6; its partner is at column 33
        Game.press(DOWN);
        await("out of the far hole",
                () -> Game.getInt("teleportState") == 0 && RMCanvas.posX[0] == 33 * 8 + 3);
        skipTo(33);
        walkTo(164);                                   // the dead-end hole at column 20
        Game.press(DOWN);
        await("back out", () -> Game.getInt("teleportState") == 0);
        assertEquals(163, RMCanvas.posX[0]);
        assertTrue("dizzy", Game.getInt("busyTimer") > 0);
        assertEquals(7, ((Number) Game.get("animFrame")).intValue());
    }

    @Test
    public void j12_liftsWindSlipperyFloorsAndSlowZonesActOnTheHero() throws Exception {
        skipTo(34);
        walkTo(156);                                   // the lift column spans x 144..176
        await("lifted", () -> RMCanvas.posY[0] < 200);
        skipTo(35);
        await("blown right", () -> RMCanvas.posX[0] > 40);
        skipTo(36);
        await("blown left", () -> RMCanvas.posX[0] < 24);
        skipTo(37);                                    // slippery: the hero slides on after the keys
        Game.press(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT);
        final int x = RMCanvas.posX[0];
        await("sliding", () -> RMCanvas.posX[0] > x + 4);
        skipTo(41);                                    // slow zone from x 64 to 256
        walkTo(76);
        assertEquals(true, Game.get("inSlowZone"));
        int before = RMCanvas.posX[0];
        Game.hold(Game.RIGHT, 600);
        int moved = RMCanvas.posX[0] - before;
        assertTrue("moved " + moved + " in 3-px steps", moved > 0 && moved % 3 == 0);
    }

    @Test
    public void j13_touchingAnEnemyCostsALifeAndKnocksTheHeroDownUntilAKey() throws Exception {
        await("start-up invincibility over", () -> !(Boolean) Game.get("invincible"));
        int lives = lives();
        for (int i = 0; i < 30 && lives() == lives; i++) {
            Game.hold(Game.RIGHT, 300);                // toward the enemy standing at 168
        }
        assertEquals(lives - 1, lives());
        assertEquals(true, RMCanvas.playerHurt);
        await("lying on the ground", () -> Game.getInt("frozenTimer") == 0);
        Thread.sleep(500);
        assertEquals("still down", true, RMCanvas.playerHurt);
        Game.press(FIRE);
        assertEquals(false, RMCanvas.playerHurt);
        assertEquals(true, Game.get("invincible"));
        assertEquals(lives - 1, lives());
    }
}
