/*
 * Drives one game through game over, the continue dialog, name entry and the score screens, and
 * calls the ranking, multi-tap entry and save and load helpers directly. Tests run in name order,
 * and each leaves the screen the next one starts from. loseLastLife is the shared path to a death:
 * it waits until the hero can be hurt, sets the lives to 1, puts a live enemy on the hero, then
 * waits for the death and the ghost to play out. The saved record is deleted after the class.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Game over, continue, name entry, score tables, and the saved game in progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Game.newStory();
        Game.startPlay();
    }

    @AfterClass
    public static void dropSavedGame() throws Exception {
        // Removes the saved game so later test classes start without one.
        RecordStore.deleteRecordStore("Rikki");
    }

    /**
     * Loses the last life, waits for the death to play out and presses a key. Setup: one life
     * left, and the first enemy is put on the hero (quicker than walking into it).
     */
    static void loseLastLife() throws Exception {
        // The condition is polled, so the key is pressed on each poll that finds the hero down;
        // the enemy is placed only once the hero is neither invincible nor hurt.
        Game.await("hurtable hero", () -> {
            if ((Boolean) Game.get("playerHurt")) {
                Game.press(48);                           // get up after an earlier hit
            }
            return !(Boolean) Game.get("invincible") && !(Boolean) Game.get("playerHurt");
        });
        // Slot 0 is the hero; the search takes the first active actor whose type is from 128 to
        // 189, which passes over score items (199) and pick-ups (200 to 204).
        int e = 1;
        while (RMCanvas.actorStates[e] == 0 || RMCanvas.actorTypes[e] < 128 || RMCanvas.actorTypes[e] >= 190) {
            e++;
        }
        // One life left, so this hit is the last.
        RMCanvas.playerLives = 1;
        // standing: an enemy falling or hopping from the hero's height would land a tile down, in
        // the floor (the map's last row), where the wall checks read past the map
        RMCanvas.actorStates[e] = 2;
        RMCanvas.posX[e] = RMCanvas.posX[0];
        RMCanvas.posY[e] = RMCanvas.posY[0];
        // deathY turns non-negative when the death starts and negative again once the ghost has
        // gone.
        Game.await("death", () -> RMCanvas.playerLives == 0 && Game.getInt("deathY") >= 0);
        Game.await("ghost gone", () -> Game.getInt("deathY") < 0, 60000);  // about 7 s of play
        Game.press(48);
    }

    @Test
    public void a_gameOverOffersAContinueThatRestartsWithTenLives() throws Exception {
        // This score is discarded by the continue: the check below finds 0.
        RMCanvas.playerScore = 700;
        loseLastLife();
        // Screen 8 shows confirm dialog 3, whose first item ends with the number of continues
        // left.
        assertEquals(8, Game.screen());
        assertEquals(3, GameUtils.confirmDialogId);
        assertTrue(GameUtils.menuItems[0].endsWith("3"));
        Game.press(Game.LEFT_SOFT);                       // Yes
        Game.awaitIntro(30);                              // level 31 goes back one (31 % 13 != 1)
        // Continuing uses one of the three.
        assertEquals(2, RMCanvas.continuesLeft);
        assertEquals(10, RMCanvas.playerLives);
        assertEquals(0, RMCanvas.playerScore);             // the score level 31 started with
        Game.startPlay();
    }

    @Test
    public void b_declinedContinueWithARankingScoreEntersAName() throws Exception {
        RMCanvas.playerScore = 500;
        loseLastLife();
        Game.press(Game.RIGHT_SOFT);                      // No
        // Declining with a score that ranks opens screen 10 for the name; the typed text is read
        // from BitmapFont.strings[38][2].
        assertEquals(10, Game.screen());
        Game.press(50, 50, 52);                           // B, then G pending
        assertEquals("BG", BitmapFont.strings[38][2]);
        // The right soft key deletes the pending G, then key 56 starts T.
        Game.press(Game.RIGHT_SOFT, 56);                  // delete G, T pending
        assertEquals("BT", BitmapFont.strings[38][2]);
        Game.press(Game.LEFT_SOFT);                       // save
        // Saving shows screen 7 with the new entry first: 500 and BT, the table titled by
        // BitmapFont.strings[6][0].
        assertEquals(7, Game.screen());
        assertEquals(500, RMCanvas.highScores[0]);
        assertEquals("BT", RMCanvas.highScoreNames[0]);
        assertEquals("BT", GameUtils.menuItems[1]);
        assertEquals(BitmapFont.strings[6][0], GameUtils.menuLabels[0]);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(4, Game.screen());
        // Declining the continue leaves no game for Continue.
        assertEquals(0, RMCanvas.flags[0]);               // nothing left to continue
    }

    @Test
    public void c_highScoresShowsTheStoryAndTheBonusTable() throws Exception {
        Game.press(53, Game.DOWN, Game.DOWN, 53);         // Play, High scores
        // Entry 25 is the one that the second 53 opens.
        assertEquals(25, RMCanvas.selectedEntry);
        Game.press(53);
        assertEquals(7, Game.screen());
        assertEquals(BitmapFont.strings[6][0], GameUtils.menuLabels[0]);
        assertEquals("BT", GameUtils.menuItems[1]);
        Game.press(56, 50);                               // scroll keys stay on the table
        assertEquals(7, Game.screen());
        // Back, one entry down and open: the second table, titled by BitmapFont.strings[7][0],
        // whose first row shows 0.
        Game.press(Game.RIGHT_SOFT, Game.DOWN, 53);
        assertEquals(7, Game.screen());
        assertEquals(BitmapFont.strings[7][0], GameUtils.menuLabels[0]);
        assertEquals(GameUtils.padNumber(0), GameUtils.menuLabels[1]);
        Game.press(Game.RIGHT_SOFT, Game.RIGHT_SOFT, Game.RIGHT_SOFT);
        assertEquals(4, Game.screen());
        // Three backs reach the main menu with the cursor on entry 1.
        assertEquals(1, RMCanvas.selectedEntry);
    }

    @Test
    public void d_rankInsertion() throws Exception {
        // Parameter types for the reflective calls; the boolean selects the bonus table.
        Class<?>[] rank = {int.class, boolean.class};
        Class<?>[] save = {int.class, boolean.class, String.class};
        RMCanvas.highScores = new int[] {50, 40, 30, 30, 20, 10};
        RMCanvas.highScoreNames = new String[] {"a", "b", "c", "d", "e", "f"};
        assertEquals(false, Game.call("isAboveRank", rank, 10, false));    // equal to the last: no
        assertEquals(false, Game.call("isAboveRank", rank, 5, false));
        assertEquals(true, Game.call("isAboveRank", rank, 11, false));
        // 30 is placed after both existing 30s at index 4, so 20 moves to index 5 and 10 leaves
        // the table.
        Game.call("saveRecord", save, 30, false, "t");                      // tie: after the 30s
        assertArrayEquals(new int[] {50, 40, 30, 30, 30, 20}, RMCanvas.highScores);
        assertArrayEquals(new String[] {"a", "b", "c", "d", "t", "e"}, RMCanvas.highScoreNames);
        // 60 goes first and every entry moves down one, so the last 20 drops.
        Game.call("saveRecord", save, 60, false, "u");                      // full table: last drops
        assertArrayEquals(new int[] {60, 50, 40, 30, 30, 30}, RMCanvas.highScores);
        assertArrayEquals(new String[] {"u", "a", "b", "c", "d", "t"}, RMCanvas.highScoreNames);
        // The bonus table is separate: 1 ranks above the zeros and goes to index 1, and the main
        // table stays as it was.
        RMCanvas.bonusHighScores = new int[] {9, 0, 0, 0, 0, 0};
        RMCanvas.bonusHighScoreNames = new String[] {"x", "-", "-", "-", "-", "-"};
        assertEquals(true, Game.call("isAboveRank", rank, 1, true));
        Game.call("saveRecord", save, 1, true, "y");
        assertArrayEquals(new int[] {9, 1, 0, 0, 0, 0}, RMCanvas.bonusHighScores);
        assertArrayEquals(new String[] {"x", "y", "-", "-", "-", "-"}, RMCanvas.bonusHighScoreNames);
        assertArrayEquals(new int[] {60, 50, 40, 30, 30, 30}, RMCanvas.highScores);
    }

    @Test
    public void e_multiTapEntry() throws Exception {
        // Clears the text and any pending letter before the key sequence.
        GameUtils.resetText();
        // Each press of 50 steps the pending letter A, B, C; typeKey returns the text including
        // the pending letter.
        GameUtils.typeKey(50);
        GameUtils.typeKey(50);
        assertEquals("C", GameUtils.typeKey(50));
        assertEquals("A", GameUtils.typeKey(50));                           // fourth press wraps
        assertEquals("AP", GameUtils.typeKey(55));                          // other key commits A
        // 55 pressed five times in all steps P, Q, R, S and back to P.
        GameUtils.typeKey(55);
        GameUtils.typeKey(55);
        GameUtils.typeKey(55);
        assertEquals("AP", GameUtils.typeKey(55));                          // PQRS wraps after 4
        assertEquals("AP", GameUtils.typeKey(49));                          // no letters on 1
        // Keys 51 to 57 each start a new letter; only seven letters are kept, and W remains
        // pending.
        for (int k = 51; k <= 57; k++) {
            GameUtils.typeKey(k);
        }
        GameUtils.getTextWithCursor();
        assertEquals("APDGJMP", GameUtils.getEnteredText());               // at most 7 letters
        // backspaceText returns the text with a trailing underscore; the first call drops the
        // pending W, the second the M.
        assertEquals("APDGJMP_", GameUtils.backspaceText());               // drops the pending W
        assertEquals("APDGJM_", GameUtils.backspaceText());
        GameUtils.resetText();
        assertEquals("_", GameUtils.backspaceText());                       // delete on empty text
        GameUtils.typeKey(52);
        // Each getTextWithCursor call counts as a frame; after 16 calls the pending G has been
        // committed.
        for (int i = 0; i < 16; i++) {
            GameUtils.getTextWithCursor();                                  // 15 frames commit G
        }
        assertEquals("G_", GameUtils.getTextWithCursor());
    }

    @Test
    public void f_savedGameRoundTrip() throws Exception {
        // A new story, since b_declinedContinueWithARankingScoreEntersAName left nothing to
        // continue.
        Game.newStory();
        Game.startPlay();
        Game.press(Game.RIGHT_SOFT);                      // paused: the game thread leaves it alone
        RMCanvas.playerScore = 1234;
        RMCanvas.playerLives = 7;
        RMCanvas.continuesLeft = 2;
        RMCanvas.lifeScore = 345;
        RMCanvas.posX[1] = 77;
        RMCanvas.health[1] = 3;
        RMCanvas.bonusUnlocked = true;
        // Writes the game in progress, with the values set above, into the record store.
        GameUtils.saveSettings();
        // Copies, because the fields are replaced or cleared below before loading.
        Object[] saved = {RMCanvas.posX.clone(), RMCanvas.posY.clone(), RMCanvas.actorTypes.clone(),
            RMCanvas.actorHalfWidths.clone(), RMCanvas.actorTimers.clone(), RMCanvas.actorStates.clone(),
            RMCanvas.health.clone(), RMCanvas.actorHalfHeights.clone(), RMCanvas.highScores.clone(), RMCanvas.highScoreNames.clone()};
        int count = RMCanvas.actorCount;
        // Cleared so that every value checked below must come from loadSettings; posX null shows
        // that loading assigns the arrays.
        RMCanvas.posX = null;
        RMCanvas.playerScore = RMCanvas.playerLives = RMCanvas.continuesLeft = RMCanvas.lifeScore = RMCanvas.stageNumber = 0;
        RMCanvas.actorCount = 0;
        RMCanvas.highScores = new int[6];
        RMCanvas.highScoreNames = new String[6];
        RMCanvas.bonusUnlocked = false;
        RMCanvas.flags[20] = 0;
        GameUtils.loadSettings();
        Object[] loaded = {RMCanvas.posX, RMCanvas.posY, RMCanvas.actorTypes, RMCanvas.actorHalfWidths,
            RMCanvas.actorTimers, RMCanvas.actorStates, RMCanvas.health, RMCanvas.actorHalfHeights, RMCanvas.highScores, RMCanvas.highScoreNames};
        // deepEquals compares the arrays element by element, in matching order.
        assertTrue(java.util.Arrays.deepEquals(saved, loaded));
        assertEquals(count, RMCanvas.actorCount);
        assertEquals(1234, RMCanvas.playerScore);
        assertEquals(7, RMCanvas.playerLives);
        assertEquals(2, RMCanvas.continuesLeft);
        assertEquals(345, RMCanvas.lifeScore);
        assertEquals(31, RMCanvas.stageNumber);
        assertFalse(RMCanvas.bonusMode);
        assertTrue(RMCanvas.bonusUnlocked);
        // Reset before resuming, so the values set for the round trip do not carry into the next
        // test.
        RMCanvas.bonusUnlocked = false;
        RMCanvas.flags[20] = 0;
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, Game.screen());
    }

    @Test
    public void g_theLastContinueIsTheLast() throws Exception {
        // One continue left, so the dialog's first item ends with 1.
        RMCanvas.continuesLeft = 1;
        RMCanvas.playerScore = 0;
        loseLastLife();
        assertTrue(GameUtils.menuItems[0].endsWith("1"));
        Game.press(Game.LEFT_SOFT);
        Game.awaitIntro(30);
        // The last continue is used up; the next death with a score of 0 goes straight to the main
        // menu with Continue disabled.
        assertEquals(0, RMCanvas.continuesLeft);
        Game.startPlay();
        loseLastLife();                                   // no continue left, 0 does not rank
        assertEquals(4, Game.screen());
        assertEquals(0, RMCanvas.flags[0]);
    }
}
