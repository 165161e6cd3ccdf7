import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet in MicroEmulator without a window, as the README's host does, and
 * presses keys on its canvas through the emulator's display. The MIDlet's classes are loaded by the
 * system class loader, so a test reads the game's static state directly.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet and waits for the main menu. */
    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320",
                "--appclassloader", "system", "GameMIDlet"});
        await("main menu", new Condition() {
            public boolean holds() {
                return RMCanvas.getMidlet() != null && RMCanvas.getScreen() == 4;
            }
        });
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** One press and release; the game takes one key per 100 ms frame and then clears it. */
    static void press(int key) throws Exception {
        DisplayAccess d = display();      // the MIDlet may be gone before the release
        d.keyPressed(key);
        Thread.sleep(40);
        d.keyReleased(key);
        long end = System.currentTimeMillis() + 1000;
        while (getInt("pressedKey") != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(150);
    }

    static void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
    }

    /** Holds a key down for the given time. */
    static void hold(int key, long ms) throws InterruptedException {
        DisplayAccess d = display();
        d.keyPressed(key);
        Thread.sleep(ms);
        d.keyReleased(key);
        Thread.sleep(150);
    }

    static int screen() {
        return RMCanvas.getScreen();
    }

    static void await(String what, Condition c) throws Exception {
        await(what, c, 20000);
    }

    static void await(String what, Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The level-skip cheat, 0 first: a 1, 3, 4, 6 or 7 typed before would spoil the sequence. */
    static final int[] SKIP = {48, 49, 51, 51, 52, 52, 54, 55};

    /**
     * Waits for the intro (screen 1) of a level. The level number changes just before the loading
     * starts, so the intro is checked twice.
     */
    static void awaitIntro(final int level) throws Exception {
        Condition intro = () -> RMCanvas.stageNumber == level && screen() == 1;
        await("intro of level " + level, intro);
        Thread.sleep(100);
        await("intro of level " + level, intro);
    }

    /** Presses 0 on the intro until play (screen 2) starts: a key pressed during the loading is dropped. */
    static void leaveIntro() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (screen() != 2) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for screen 2");
            }
            press(48);
            await("key taken", () -> screen() == 2 || getInt("pressedKey") == 0);
        }
    }

    /** Leaves the intro, closes the level's hints with 0 (a key play ignores) and waits for the fade-in. */
    static void startPlay() throws Exception {
        leaveIntro();
        await("hints closed and fade-in over", () -> {
            if (RMCanvas.messageId > 0) {
                press(48);
            }
            return RMCanvas.messageId <= 0 && RMCanvas.holeMode == 0 && RMCanvas.busyTimer == 0;
        });
    }

    /**
     * From the main menu with the cursor on Play and no saved game: Play, Story, the opening
     * cut-scene, skipped with the right soft key, up to the intro of level 31.
     */
    static void newStory() throws Exception {
        press(53, 53);
        awaitIntro(55);
        leaveIntro();
        await("cut-scene", () -> RMCanvas.phase != 0);
        press(RIGHT_SOFT);
        awaitIntro(31);
    }

    /** Types the level-skip cheat and waits for the intro of the given level. */
    static void skip(int level) throws Exception {
        press(SKIP);
        awaitIntro(level);
    }

    static void awaitScreen(final int mode) throws Exception {
        await("screen " + mode, new Condition() {
            public boolean holds() {
                return screen() == mode;
            }
        });
    }

    /** A private static field of RMCanvas. */
    static Object get(String name) throws Exception {
        Field f = RMCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) throws Exception {
        Field f = RMCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Calls a private static method of RMCanvas. */
    static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = RMCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }
}
