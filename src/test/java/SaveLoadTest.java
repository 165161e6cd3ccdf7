import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Test;

/** What one run saves on exit, the next run reads back at start-up. */
public class SaveLoadTest {
    static final int K2 = 50, K5 = 53, K8 = 56;

    /** The first run, in a child JVM: vibration off, a game in progress, then Exit and Yes. */
    public static void main(String[] args) throws Exception {
        Game.start();
        Game.press(K8, K5, K8, K5); // Options, Vibration off
        assertFalse(GameUtils.vibrationEnabled);
        Game.press(Game.RIGHT_SOFT, K2);
        MenuTest.toPauseMenu();
        Game.press(K8, K8, K8, K5); // Main menu: the game stays in progress
        Game.press(K2, K5, Game.LEFT_SOFT); // Exit, Yes
        Game.await("game loop ended", () -> !RMCanvas.getMidlet().canvas.gameThread.isAlive());
        System.exit(0);
    }

    @AfterClass
    public static void clearSavedRecord() {
        MenuTest.clearSavedRecord();
    }

    @Test
    public void theNextRunReadsBackWhatExitSaved() throws Exception {
        clearSavedRecord();
        File log = new File("target", "SaveLoadTest-first-run.log");
        Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + System.getProperty("user.home"),
                "-Djava.awt.headless=true", "SaveLoadTest")
                .redirectErrorStream(true).redirectOutput(log).start();
        assertTrue("first run did not end, see " + log, first.waitFor(120, TimeUnit.SECONDS));
        assertEquals("first run failed, see " + log, 0, first.exitValue());

        Game.start();
        assertFalse(GameUtils.vibrationEnabled);
        assertTrue(GameUtils.musicEnabled);
        assertEquals(31, RMCanvas.stageNumber);
        assertEquals(10, RMCanvas.playerLives);
        // the restored game enables Continue, which takes the cursor
        assertEquals(1, RMCanvas.flags[0]);
        assertEquals(0, RMCanvas.selectedEntry);
    }
}
