import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** Menus, options, help and exit, pressed from the main and the pause menu. The last test exits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static final int K2 = 50, K4 = 52, K5 = 53, K6 = 54, K8 = 56;

    @BeforeClass
    public static void start() throws Exception {
        clearSavedRecord();
        Game.start();
    }

    /** Exiting saves the game; later test classes must start without it. */
    @AfterClass
    public static void clearSavedRecord() {
        new File(System.getProperty("user.home"), ".microemulator/suite-null/Rikki.rs").delete();
    }

    static void assertMenu(int screen, int first, int cursor) {
        assertEquals("screen", screen, Game.screen());
        assertEquals("first entry", first, RMCanvas.menuStart);
        assertEquals("cursor", cursor, RMCanvas.selectedEntry);
    }

    /** The track whose player is started, or -1. */
    static int playingTrack() throws Exception {
        Field f = GameUtils.class.getDeclaredField("musicPlayers");
        f.setAccessible(true);
        Player[] players = (Player[]) f.get(null);
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && players[i].getState() == Player.STARTED) {
                return i;
            }
        }
        return -1;
    }

    /** Whether GameMIDlet.startVibra reaches the device's vibrator. */
    static boolean vibrates() throws Exception {
        Field f = DeviceFactory.class.getDeclaredField("device");
        f.setAccessible(true);
        final Device real = (Device) f.get(null);
        final int[] calls = {0};
        f.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("vibrate")) {
                            calls[0]++;
                        }
                        return m.invoke(real, args);
                    }
                }));
        try {
            RMCanvas.getMidlet().startVibra(200);
        } finally {
            f.set(null, real);
        }
        return calls[0] > 0;
    }

    static void putScore(int score, boolean bonus, String name) throws Exception {
        Game.call("saveRecord", new Class<?>[] {int.class, boolean.class, String.class}, score, bonus, name);
    }

    /** From the main menu (no game in progress): Play, Story, skip the cut-scene, close the hints, pause. */
    static void toPauseMenu() throws Exception {
        Game.newStory();
        Game.startPlay();
        Game.press(Game.RIGHT_SOFT);
        assertMenu(5, 15, 15);
    }

    // J2: 2/8 and up/down move and skip the disabled Continue; 5, centre and left soft open a
    // submenu; right soft goes back.
    @Test
    public void a_navigatesTheMainMenu() throws Exception {
        assertMenu(4, 0, 1);
        Game.press(K2);
        assertMenu(4, 0, 5);
        Game.press(K8);
        assertMenu(4, 0, 1);
        Game.press(Game.DOWN);
        assertMenu(4, 0, 2);
        Game.press(Game.UP, Game.UP);
        assertMenu(4, 0, 5);
        Game.press(Game.DOWN, K5);
        assertMenu(4, 6, 6);
        assertEquals(3, RMCanvas.menuSize);
        Game.press(Game.RIGHT_SOFT);
        assertMenu(4, 0, 1);
        Game.press(K8, Game.FIRE);
        assertMenu(4, 9, 9);
        Game.press(Game.RIGHT_SOFT, K8, Game.LEFT_SOFT);
        assertMenu(4, 12, 12);
        Game.press(Game.RIGHT_SOFT, K2, K2);
        assertMenu(4, 0, 1);
    }

    // J22: Options, Music: the label switches and the menu track stops and starts again.
    @Test
    public void b_togglesMusic() throws Exception {
        Game.press(K8, K5);
        assertMenu(4, 9, 9);
        assertEquals(BitmapFont.strings[76][0], GameUtils.menuSuffix(9));
        assertEquals(7, playingTrack());
        Game.press(K5);
        assertFalse(GameUtils.musicEnabled);
        assertEquals(BitmapFont.strings[77][0], GameUtils.menuSuffix(9));
        assertEquals(-1, playingTrack());
        Game.press(K6);
        assertTrue(GameUtils.musicEnabled);
        assertEquals(BitmapFont.strings[76][0], GameUtils.menuSuffix(9));
        assertEquals(7, playingTrack());
    }

    // J23: Options, Vibration: the label switches and startVibra vibrates only while it is on.
    @Test
    public void c_togglesVibration() throws Exception {
        assertTrue(vibrates());
        Game.press(K8, K5);
        assertMenu(4, 9, 10);
        assertFalse(GameUtils.vibrationEnabled);
        assertEquals(BitmapFont.strings[77][0], GameUtils.menuSuffix(10));
        assertFalse(vibrates());
        Game.press(K4);
        assertTrue(GameUtils.vibrationEnabled);
        assertEquals(BitmapFont.strings[76][0], GameUtils.menuSuffix(10));
        assertTrue(vibrates());
    }

    // J24: Options, Reset scores: No keeps both tables, Yes empties both.
    @Test
    public void d_resetsScores() throws Exception {
        putScore(500, false, "AB");
        putScore(300, true, "CD");
        Game.press(K8, K5);
        assertEquals(9, Game.screen());
        Game.press(Game.RIGHT_SOFT);
        assertMenu(4, 9, 11);
        assertEquals(500, RMCanvas.highScores[0]);
        assertEquals(300, RMCanvas.bonusHighScores[0]);
        Game.press(K5, Game.LEFT_SOFT);
        assertMenu(4, 9, 11);
        String empty = BitmapFont.strings[42][0];
        assertArrayEquals(new int[6], RMCanvas.highScores);
        assertArrayEquals(new int[6], RMCanvas.bonusHighScores);
        assertArrayEquals(new String[] {empty, empty, empty, empty, empty, empty}, RMCanvas.highScoreNames);
        assertArrayEquals(new String[] {empty, empty, empty, empty, empty, empty}, RMCanvas.bonusHighScoreNames);
        Game.press(Game.RIGHT_SOFT);
        assertMenu(4, 0, 2);
    }

    // J25: Help's three pages and About open, scroll down and up, and close.
    @Test
    public void e_readsHelpAndAbout() throws Exception {
        Game.press(K8, K5);
        assertMenu(4, 12, 12);
        int[] closeKeys = {Game.RIGHT_SOFT, Game.FIRE, K5, Game.RIGHT_SOFT};
        for (int page = 0; page < 4; page++) {
            if (page == 3) {
                Game.press(Game.RIGHT_SOFT, K8); // back to Help, down to About
            }
            Game.press(K5);
            assertEquals("page " + page + " " + RMCanvas.menuStart + "/" + RMCanvas.selectedEntry, 7, Game.screen());
            assertSame(BitmapFont.strings[page == 3 ? 27 : 28 + page], GameUtils.menuItems);
            Game.press(K8, K8, K8, Game.DOWN, Game.DOWN);
            assertTrue(GameUtils.scrollIndex > 0);
            Game.press(K2, K2, K2, K2, K2, Game.UP, Game.UP, Game.UP, Game.UP, Game.UP);
            assertEquals(0, GameUtils.scrollIndex);
            assertEquals(0, GameUtils.scrollOffset);
            Game.press(closeKeys[page]);
            assertMenu(4, page == 3 ? 0 : 12, page == 3 ? 4 : 12 + page);
            Game.press(K8);
        }
        Game.press(Game.DOWN);
        assertMenu(4, 0, 1);
    }

    // The link tables walk each menu both ways, and the cursor skips disabled entries both ways.
    @Test
    public void f_linkTablesSkipDisabledEntriesBothWays() throws Exception {
        int[] entries = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 25, 26};
        for (int i = 0; i < entries.length; i++) {
            int e = entries[i];
            assertEquals("entry " + e, e, RMCanvas.prevIndex[RMCanvas.nextIndex[e]]);
        }
        Game.press(K8, K5); // Options
        RMCanvas.flags[10] = 0;
        try {
            Game.press(K8);
            assertMenu(4, 9, 11);
            Game.press(K2);
            assertMenu(4, 9, 9);
            Game.press(Game.UP);
            assertMenu(4, 9, 11);
            Game.press(Game.DOWN);
            assertMenu(4, 9, 9);
        } finally {
            RMCanvas.flags[10] = 1;
        }
        // the bonus game's Start row pins the cursor, even while locked
        Game.press(Game.RIGHT_SOFT, K2, K5, K8, K5);
        assertMenu(4, 20, 20);
        Game.press(K8, K2, K5);
        assertMenu(4, 20, 20);
        Game.press(Game.RIGHT_SOFT);
        assertMenu(4, 6, 7);
        Game.press(Game.RIGHT_SOFT);
        assertMenu(4, 0, 1);
    }

    // The back key per menu: main top level to Exit, a main submenu to its parent, the pause
    // menu's submenus to Options/Help, and the pause menu's top level back to play.
    @Test
    public void g_backKeyPerMenu() throws Exception {
        Game.press(Game.RIGHT_SOFT);
        assertMenu(4, 0, 5);
        Game.press(K8, K5, K8, K8, K5); // Play, High scores
        assertMenu(4, 25, 25);
        Game.press(K8, Game.RIGHT_SOFT);
        assertMenu(4, 6, 8);
        Game.press(Game.RIGHT_SOFT);
        assertMenu(4, 0, 1);
        toPauseMenu();
        for (int entry = 15; entry <= 19; entry++) {
            for (int k = 15; k < entry; k++) {
                Game.press(K8);
            }
            assertMenu(5, 15, entry);
            Game.press(Game.RIGHT_SOFT);
            assertEquals(2, Game.screen());
            Game.press(Game.RIGHT_SOFT);
            assertMenu(5, 15, 15);
        }
        Game.press(K8, K5, K8, K8);
        assertMenu(5, 9, 11);
        Game.press(Game.RIGHT_SOFT);
        assertMenu(5, 15, 16);
        Game.press(K8, K5, K8);
        assertMenu(5, 12, 13);
        Game.press(Game.RIGHT_SOFT);
        assertMenu(5, 15, 17);
        Game.press(Game.RIGHT_SOFT, Game.RIGHT_SOFT);
    }

    // Music in the pause menu restarts the game's track; each dialog's No returns to the menu
    // that opened it and Yes of Reset scores empties the tables there too.
    @Test
    public void h_pauseMenuOptionsAndDialogs() throws Exception {
        assertMenu(5, 15, 15);
        Game.press(K8, K5, K5);
        assertEquals(-1, playingTrack());
        Game.press(K5);
        assertEquals(1, playingTrack());
        putScore(500, false, "AB");
        Game.press(K8, K8, K5);
        assertEquals(8, Game.screen());
        Game.press(Game.RIGHT_SOFT);
        assertMenu(5, 9, 11);
        assertEquals(500, RMCanvas.highScores[0]);
        Game.press(K5, Game.LEFT_SOFT);
        assertMenu(5, 9, 11);
        assertEquals(0, RMCanvas.highScores[0]);
        Game.press(Game.RIGHT_SOFT, K8, K8, K8, K5);
        assertEquals(8, Game.screen());
        Game.press(Game.RIGHT_SOFT);
        assertMenu(5, 15, 19);
        assertTrue(RMCanvas.isRunning());
        // Main menu: the game stays in progress, so Continue is enabled and holds the cursor
        Game.press(K2, K5);
        assertMenu(4, 0, 0);
        assertEquals(1, RMCanvas.flags[0]);
        Game.press(K2, K5);
        assertEquals(9, Game.screen());
        Game.press(Game.RIGHT_SOFT);
        assertMenu(4, 0, 5);
        assertTrue(RMCanvas.isRunning());
    }

    // J26: Exit, No returns to the menu; Yes ends the game loop, and destroyApp saves the
    // settings, the tables and the game in progress.
    @Test
    public void z_exitsAndSaves() throws Exception {
        putScore(700, true, "EXIT");
        Game.press(K2, K2, K2, K5, K8, K4); // Options, Vibration off
        assertFalse(GameUtils.vibrationEnabled);
        Game.press(Game.RIGHT_SOFT, Game.RIGHT_SOFT);
        assertMenu(4, 0, 5);
        Game.press(K5);
        assertEquals(9, Game.screen());
        Game.press(Game.RIGHT_SOFT);
        assertMenu(4, 0, 5);
        GameMIDlet midlet = RMCanvas.getMidlet();
        Game.press(K5, Game.LEFT_SOFT);
        Game.await("game loop ended", () -> !midlet.canvas.gameThread.isAlive());
        assertFalse(midlet == MIDletBridge.getCurrentMIDlet());
        // read the saved record back through the game's own loader
        GameUtils.vibrationEnabled = true;
        Game.call("initLabels", new Class<?>[0]);
        RMCanvas.posX = null;
        RMCanvas.playerLives = 0;
        RMCanvas.stageNumber = 0;
        GameUtils.loadSettings();
        assertFalse(GameUtils.vibrationEnabled);
        assertEquals(700, RMCanvas.bonusHighScores[0]);
        assertEquals("EXIT", RMCanvas.bonusHighScoreNames[0]);
        assertNotNull(RMCanvas.posX);
        assertEquals(10, RMCanvas.playerLives);
        assertEquals(31, RMCanvas.stageNumber);
    }
}
