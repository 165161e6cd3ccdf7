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
        display().keyPressed(key);
        Thread.sleep(40);
        display().keyReleased(key);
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
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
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
