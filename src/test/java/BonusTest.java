/*
 * Drives the running game through key presses, in test-name order because each test starts from
 * the screen the previous one left. The bonus Start entry is refused first, then the story is
 * skipped through to its ending to unlock it. Next a bonus level is started and its waves are
 * grown, and finally the last life is lost to reach the bonus score table. Every check reads the
 * game's static state on RMCanvas directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The bonus game: locked until the story is finished, then waves that grow. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BonusTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /** Live enemies (types 128..189) besides the hero. */
    static int enemies() {
        // Slot 0 is the hero, so counting starts at 1. A slot counts only if its state is non-zero
        // and its type lies in 128..189.
        int n = 0;
        for (int i = 1; i < RMCanvas.actorCount; i++) {
            if (RMCanvas.actorStates[i] != 0 && RMCanvas.actorTypes[i] >= 128 && RMCanvas.actorTypes[i] < 190) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void a_startIsLockedBeforeTheStoryIsFinished() throws Exception {
        // 53 is the 5 key, which opens the entry under the cursor.
        Game.press(53, Game.DOWN, 53);                    // Play, Bonus game
        assertEquals(20, RMCanvas.selectedEntry);
        assertEquals(0, RMCanvas.flags[20]);
        // flags[20] of 0 marks Start as locked, so pressing it leaves both the screen and the
        // cursor where they were.
        Game.press(53);                                   // Start: locked
        assertEquals(4, Game.screen());
        assertEquals(20, RMCanvas.selectedEntry);
        // Each right soft press goes up one menu level, ending on the main menu with the cursor on
        // entry 1.
        Game.press(Game.RIGHT_SOFT, Game.RIGHT_SOFT);
        assertEquals(1, RMCanvas.selectedEntry);
    }

    @Test
    public void b_skippingThroughTheStoryUnlocksIt() throws Exception {
        Game.newStory();
        Game.startPlay();
        for (int level = 32; level <= 43; level++) {
            // Each skip waits for the intro of exactly that level, so any level out of order times
            // out.
            Game.skip(level);
        }
        Game.skip(57);                                    // the ending
        assertTrue(RMCanvas.bonusUnlocked);
        // 48 is the 0 key, which leaves the ending's intro.
        Game.press(48);
        Game.await("ending script", () -> RMCanvas.phase != 0);
        Game.press(Game.RIGHT_SOFT);                      // skip the ending
        Game.awaitScreen(4);
        assertEquals(1, RMCanvas.flags[20]);
    }

    @Test
    public void c_startLoadsARandomLevelWithGrowingWaves() throws Exception {
        Game.press(Game.DOWN, 53, Game.DOWN, 53, 53);     // Play, Bonus game, Start
        // Screen 9 is a confirmation dialog, and the left soft key accepts it.
        assertEquals(9, Game.screen());                   // a game is in progress: confirm
        Game.press(Game.LEFT_SOFT);
        Game.await("bonus level", () -> Game.screen() == 1);
        assertTrue(RMCanvas.bonusMode);
        assertTrue(RMCanvas.stageNumber >= 31 && RMCanvas.stageNumber <= 37);
        assertEquals(0, RMCanvas.continuesLeft);
        Game.startPlay();
        assertEquals(3, enemies());
        for (int wave = 4; wave <= 5; wave++) {
            // The in-game menu stops the ticks, so resetSprite can clear every enemy slot without
            // the game moving. The second press resumes play, and a wave one larger spawns.
            Game.press(Game.RIGHT_SOFT);                  // paused while the wave is removed
            for (int i = 1; i < RMCanvas.actorCount; i++) {
                if (RMCanvas.actorTypes[i] >= 128 && RMCanvas.actorTypes[i] < 190) {
                    Game.call("resetSprite", new Class<?>[] {int.class}, i);
                }
            }
            Game.press(Game.RIGHT_SOFT);
            // wave changes in the loop, so the lambda needs this final copy.
            final int n = wave;
            Game.await("wave of " + n, () -> enemies() == n);
            assertEquals(n, RMCanvas.waveSize);
        }
        int level = RMCanvas.stageNumber;
        Game.press(Game.SKIP);                            // no level skip in the bonus game
        // The pause gives the game time to act on the cheat before the level is compared.
        Thread.sleep(500);
        assertEquals(level, RMCanvas.stageNumber);
        assertEquals(2, Game.screen());
    }

    @Test
    public void d_bonusGameOverGoesToTheBonusTable() throws Exception {
        RMCanvas.playerScore = 300;
        ScoreTest.loseLastLife();                         // no continues in the bonus game
        assertEquals(10, Game.screen());
        // 50 is the 2 key. The 300 points go to the bonus table under "A", and the story table's
        // top score stays 0.
        Game.press(50, Game.LEFT_SOFT);
        assertEquals(7, Game.screen());
        assertEquals(BitmapFont.strings[7][0], GameUtils.menuLabels[0]);
        assertEquals(300, RMCanvas.bonusHighScores[0]);
        assertEquals("A", RMCanvas.bonusHighScoreNames[0]);
        assertEquals(0, RMCanvas.highScores[0]);
    }
}
