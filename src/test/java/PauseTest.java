/*
 * Runs a game in a second JVM through this class's main, then checks in this JVM what that run
 * left behind and how the pause menu behaves. The child starts a story, skips to level 32, sets
 * the score to 2345 and leaves through Exit and Yes, and its exit code is kept in firstRun. The
 * tests then run in name order on the one game started here: Continue resumes the saved game, the
 * pause menu is walked, the canvas is hidden and shown again, Main menu and Continue are used, and
 * the skip key loads the next level. Each test relies on the screen the previous one leaves, and
 * the saved record is deleted after the class.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pause menu, hiding the canvas, Continue (also after a restart) and the level-skip keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    /** Pause menu -> Exit -> Yes in a second JVM: the game in progress is written on exit. */
    public static void main(String[] args) throws Exception {
        // Stays 1 unless every step below completes, so the parent sees 0 only after a full run.
        int code = 1;
        try {
            Game.start();
            Game.newStory();
            Game.startPlay();
            // The saved level is 32, which a_continueResumesTheGameSavedOnExit waits for.
            Game.skip(32);
            Game.startPlay();
            // Set directly so the next run can check that exactly this score came back.
            RMCanvas.playerScore = 2345;
            Game.press(Game.RIGHT_SOFT, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, 53);
            Game.display().keyPressed(Game.LEFT_SOFT);    // Yes: the MIDlet may be gone before the release
            // The thread is fetched once, right after the key, so the wait below never needs the
            // MIDlet again.
            final Thread t = RMCanvas.getMidlet().canvas.gameThread;
            // saveSettings runs before notifyDestroyed, which the emulator may not return from
            Game.await("saved on exit", () -> !t.isAlive() || Arrays.toString(t.getStackTrace()).contains("notifyDestroyed"));
            code = 0;
        } catch (Throwable e) {
            // Writes to the process's standard output, which the parent redirects into the log
            // file.
            e.printStackTrace(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        } finally {
            // halt ends the JVM without running shutdown hooks, so the child ends with this code
            // even while the game thread is still inside notifyDestroyed.
            Runtime.getRuntime().halt(code);
        }
    }

    /**
     * Exit code of the child run, or -1 when it did not end within 120 s; the first test checks
     * it.
     */
    static int firstRun;

    @BeforeClass
    public static void playAndExitInAnotherRun() throws Exception {
        // Same java executable, class path and user.home as this JVM, so the child writes the
        // record store that this run then reads; its output goes to a log under target.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
                "-Duser.home=" + System.getProperty("user.home"), "PauseTest")
                .redirectErrorStream(true).redirectOutput(new File("target/PauseTest-first-run.log")).start();
        // exitValue is read only when waitFor reports that the child ended.
        firstRun = p.waitFor(120, TimeUnit.SECONDS) ? p.exitValue() : -1;
        // Ends a child that timed out; it has no effect on one that already exited.
        p.destroyForcibly();
        // Started only after the child ended, so start-up loads what the child saved.
        Game.start();
    }

    @AfterClass
    public static void dropSavedGame() throws Exception {
        // Removes the saved game so later test classes start without one.
        RecordStore.deleteRecordStore("Rikki");
    }

    @Test
    public void a_continueResumesTheGameSavedOnExit() throws Exception {
        assertEquals("exit code of the first run", 0, firstRun);
        // the saved game enables Continue and puts the cursor on it
        assertEquals(1, RMCanvas.flags[0]);
        assertEquals(0, RMCanvas.selectedEntry);
        assertEquals(10, RMCanvas.playerLives);
        Game.press(53);
        // Continue leads to the intro of level 32, the level the child saved.
        Game.awaitIntro(32);
        assertEquals(3, RMCanvas.continuesLeft);
        assertEquals(2345, RMCanvas.playerScore);
        // Leaves the game in play, which b_rightSoftKeyPausesAndTheMenuLeadsBack starts from.
        Game.startPlay();
    }

    @Test
    public void b_rightSoftKeyPausesAndTheMenuLeadsBack() throws Exception {
        // While playing, the right soft key opens screen 5; each step is pinned by the screen and
        // the selected entry, and the sequence ends back on screen 2.
        Game.press(Game.RIGHT_SOFT);
        assertEquals(5, Game.screen());
        assertEquals(15, RMCanvas.selectedEntry);
        Game.press(53);                                   // Resume
        assertEquals(2, Game.screen());
        Game.press(Game.RIGHT_SOFT, Game.DOWN, 53);       // Options
        assertEquals(9, RMCanvas.selectedEntry);
        Game.press(Game.RIGHT_SOFT);                      // back to Options
        assertEquals(16, RMCanvas.selectedEntry);
        Game.press(Game.DOWN, 53, 53);                    // Help, first page
        assertEquals(6, Game.screen());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(5, Game.screen());
        Game.press(Game.RIGHT_SOFT, Game.RIGHT_SOFT);     // Help, then resume
        assertEquals(2, Game.screen());
        Game.press(Game.RIGHT_SOFT, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, 53);  // Exit
        assertEquals(8, Game.screen());
        Game.press(Game.RIGHT_SOFT);                      // No
        assertEquals(5, Game.screen());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, Game.screen());
    }

    @Test
    public void c_hidingTheCanvasPauses() throws Exception {
        Display d = Display.getDisplay(RMCanvas.getMidlet());
        // Showing another Displayable hides the game's canvas.
        d.setCurrent(new Form(""));
        Game.awaitScreen(5);
        d.setCurrent(RMCanvas.getMidlet().canvas);
        Game.await("canvas shown", () -> RMCanvas.getMidlet().canvas.isShown());
        // Gives the game time after the canvas returns; the check shows it stays on screen 5 until
        // a key is pressed.
        Thread.sleep(300);
        assertEquals(5, Game.screen());
        Game.press(53);
        assertEquals(2, Game.screen());
    }

    @Test
    public void d_mainMenuKeepsTheGameForContinue() throws Exception {
        // Remembered so the test can check that Continue returns to this level.
        int level = RMCanvas.stageNumber;
        // Differs from the 2345 of the child run, so the check shows that the score of this game
        // is the one continued.
        RMCanvas.playerScore = 4321;
        // One DOWN fewer than the path to Exit in b_rightSoftKeyPausesAndTheMenuLeadsBack.
        Game.press(Game.RIGHT_SOFT, Game.DOWN, Game.DOWN, Game.DOWN, 53);  // Main menu
        assertEquals(4, Game.screen());
        assertEquals(1, RMCanvas.flags[0]);
        assertEquals(0, RMCanvas.selectedEntry);
        Game.press(53);                                                   // Continue
        Game.awaitIntro(level);
        assertEquals(4321, RMCanvas.playerScore);
        assertEquals(10, RMCanvas.playerLives);
        Game.startPlay();
    }

    @Test
    public void e_skipKeysLoadTheNextLevel() throws Exception {
        int level = RMCanvas.stageNumber;
        // Goes to the next level from the current one and starts it.
        Game.skip(level + 1);
        Game.startPlay();
    }
}
