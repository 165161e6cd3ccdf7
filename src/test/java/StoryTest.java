import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The story from the main menu: new game, opening cut-scene, intros, hints, level ends, ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    static final String[] LONG_HINT = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n"};

    @BeforeClass
    public static void start() throws Exception {
        new File(System.getProperty("user.home"), ".microemulator/suite-null/Rikki.rs").delete();   // no saved game
        Game.start();
        BitmapFont.strings[59] = LONG_HINT;   // level 31's hint, long enough to scroll
    }

    static int lvl() throws Exception {
        return Game.getInt("stageNumber");
    }

    static int x() throws Exception {
        return RMCanvas.posX[0];
    }

    static int y() throws Exception {
        return RMCanvas.posY[0];
    }

    @Test
    public void a_j3_storyStartsANewGameAtTheOpeningCutScene() throws Exception {
        assertEquals(0, RMCanvas.flags[0]);
        Game.press(53, 53);   // Play, Story
        Game.awaitScreen(1);
        assertEquals(55, lvl());
        assertEquals(10, Game.getInt("playerLives"));
        assertEquals(0, Game.getInt("playerScore"));
        assertEquals(3, Game.getInt("continuesLeft"));
        assertFalse(RMCanvas.bonusMode);
    }

    @Test
    public void b_j4_openingCutScenePlaysPagesWith5AndSkipsWithRightSoftKey() throws Exception {
        Game.leaveIntro();
        Game.await("dialog", () -> RMCanvas.phase == 6);
        assertTrue(x() >= 96);   // the hero walked in
        assertSame(BitmapFont.strings[49], GameUtils.menuItems);
        Thread.sleep(500);
        assertEquals(6, RMCanvas.phase);   // the dialog waits for the player
        Game.press(53);
        assertTrue(RMCanvas.phase > 6);
        Game.press(Game.RIGHT_SOFT);
        Game.awaitIntro(31);
    }

    @Test
    public void c_j5_introWaitsForAKey() throws Exception {
        int y = y();
        Thread.sleep(700);
        assertEquals(1, Game.screen());
        assertEquals(y, y());
        Game.leaveIntro();
        assertEquals(2, Game.screen());
    }

    @Test
    public void d_j6_hintScrollsWith8And2AndClosesOnAnotherKey() throws Exception {
        assertEquals(59, RMCanvas.messageId);
        int y = y();
        Game.press(56, 56, 56);
        assertTrue(GameUtils.scrollIndex >= 1);
        Game.press(50, 50, 50, 50, 50, 50, 50, 50);
        assertEquals(0, GameUtils.scrollIndex);
        assertEquals(0, GameUtils.scrollOffset);
        assertEquals(59, RMCanvas.messageId);
        assertEquals(y, y());   // play is frozen while the hint is open
        Game.press(53);
        assertEquals(72, RMCanvas.messageId);   // the second tutorial hint follows once
        Game.press(53);
        assertEquals(-1, RMCanvas.messageId);
        Game.await("hero lands", () -> y() == 288 && Game.getInt("jumpState") == 0);
    }

    @Test
    public void e_j15_clearingTheLevelLoadsTheNextLevelsIntro() throws Exception {
        while (x() < 90) {
            Game.press(54);
        }
        Game.press(53);   // stun the enemy at x=128
        Game.await("stunned", () -> RMCanvas.actorStates[1] == 8);
        while (RMCanvas.actorStates[1] == 8) {
            Game.press(54);   // walk into it: picked up
        }
        Game.press(53);   // throw it: it becomes a score item
        Game.await("stage clear", () -> RMCanvas.stageClearTicks >= 40);
        Game.awaitIntro(32);
        assertEquals(0, RMCanvas.stageClearTicks);
        assertEquals(32, RMCanvas.unlockedLevel);
    }

    @Test
    public void f_levelEndCounterCountsOnlyWhenNoEnemyIsLeft() throws Exception {
        // level 32's intro: the game thread does not tick, so tick() runs here alone
        Class<?>[] none = {};
        Game.call("tick", none);
        assertEquals(0, RMCanvas.stageClearTicks);   // its enemy still stands
        RMCanvas.actorTypes[1] = 199;   // a score item does not count as an enemy
        Game.call("tick", none);
        assertEquals(1, RMCanvas.stageClearTicks);
        RMCanvas.actorStates[1] = 0;
        RMCanvas.stageClearTicks = 40;
        Game.call("tick", none);
        assertEquals(2, RMCanvas.holeMode);   // tick 40: the hero sinks
        assertEquals(41, RMCanvas.stageClearTicks);
        int y = y();
        Game.call("tick", none);
        assertEquals(y, y());   // above 40 the hero's physics stop
        RMCanvas.stageClearTicks = 66;
        Game.call("tick", none);
        assertTrue(RMCanvas.nextStageRequested || lvl() == 33);
        Game.awaitIntro(33);
    }

    @Test
    public void g_j3_newGameAsksFirstWhenAGameIsInProgress() throws Exception {
        Game.leaveIntro();
        assertEquals(62, RMCanvas.messageId);   // level 33's hint opens with the first key
        Game.press(53);
        Game.await("fade-in", () -> RMCanvas.holeMode == 0);   // keys wait for the hero to rise
        Game.press(Game.RIGHT_SOFT);   // pause menu
        assertEquals(5, Game.screen());
        Game.press(56, 56, 56, 53);   // Main menu
        assertEquals(4, Game.screen());
        assertEquals(1, RMCanvas.flags[0]);
        Game.press(56, 53, 53);   // Play, Story
        assertEquals(9, Game.screen());
        assertEquals(4, GameUtils.confirmDialogId);
        Game.press(Game.RIGHT_SOFT);   // No
        assertEquals(4, Game.screen());
        assertEquals(33, lvl());
        Game.press(53);
        assertEquals(9, Game.screen());
        Game.press(Game.LEFT_SOFT);   // Yes
        Game.awaitIntro(55);
        assertEquals(0, Game.getInt("playerScore"));
        assertEquals(3, Game.getInt("continuesLeft"));
    }

    @Test
    public void h_j15_j16_levels31To43FollowInTurnThenTheEndingUnlocksTheBonusGame() throws Exception {
        Game.leaveIntro();
        Game.await("script", () -> RMCanvas.phase > 0);
        Game.press(Game.RIGHT_SOFT);
        Game.awaitIntro(31);
        for (int level = 32; level <= 43; level++) {
            Game.skip(level);
        }
        assertEquals(0, RMCanvas.flags[20]);
        Game.skip(57);
        assertEquals(1, RMCanvas.flags[20]);
        assertTrue(RMCanvas.bonusUnlocked);
        Game.leaveIntro();
        Game.await("ending dialog", () -> RMCanvas.phase == 6, 30000);
        assertSame(BitmapFont.strings[51], GameUtils.menuItems);
        Game.press(53);
        Game.awaitScreen(4);
        assertEquals(1, RMCanvas.flags[20]);
    }
}
