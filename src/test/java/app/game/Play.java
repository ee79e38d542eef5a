package app.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * What a test does to the running game: keys through the host's display, waits, and reads of the
 * fields the game keeps to itself.
 */
final class Play {
    static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5', LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** The host's arrow keys, which the name entry tells apart from the digits. */
    static final int ARROW_LEFT = -3, ARROW_RIGHT = -4;

    private Play() {
    }

    /** Waits until the host runs a game MIDlet other than the given one. */
    static MIDlet waitForMidlet(MIDlet old) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet != old && midlet.getClass().getName().equals("app.game.SpacyMidlet")
                    && Display.getDisplay(midlet).getCurrent() != null) {
                return midlet;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Starts the suite again, as the player does after leaving it: a new class loader, the same record store. */
    static ClassLoader relaunch() throws Exception {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        Method instance = Common.class.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        ((Common) instance.invoke(null)).initMIDlet(true);
        return InEmulator.share(waitForMidlet(old).getClass().getClassLoader());
    }

    static SceneCanvas canvas() {
        return (SceneCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** The current scene, of whichever run of the suite is current. */
    static Object scene() {
        return get(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent(), "scene");
    }

    /** Waits up to ten seconds for a scene of the given class name. */
    static Object await(String sceneClass) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Object scene = scene();
            if (scene != null && scene.getClass().getName().equals(sceneClass)) {
                return scene;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + sceneClass + ", the scene is " + scene());
    }

    static <T> T await(Class<T> sceneClass) throws InterruptedException {
        return sceneClass.cast(await(sceneClass.getName()));
    }

    /** From the first run's Options screen, Back to the main menu. */
    static MainMenu toMenu() throws InterruptedException {
        await(OptionsScreen.class);
        press(DOWN, DOWN, FIRE);
        return await(MainMenu.class);
    }

    /** From the first run's start, plays with the given character until the board runs. */
    static BoardScreen startGame(int character) throws InterruptedException {
        return play(toMenu(), character);
    }

    /** From the main menu, plays with the given character until the board runs. */
    static BoardScreen play(MainMenu menu, int character) throws InterruptedException {
        while (menu.cursor != 0) {
            press(UP);
        }
        press(FIRE);
        await(ChooseScreen.class);
        for (int i = 0; i < character; i++) {
            press(LEFT);
        }
        press(FIRE);
        BoardScreen board = await(BoardScreen.class);
        waitUntilRunning(board);
        return board;
    }

    /** Waits out the 3-2-1 count, then holds off new rows and rockets so that only the test moves pieces. */
    static void waitUntilRunning(final BoardScreen board) throws InterruptedException {
        for (int i = 0; i < 200 && !BoardScreen.isRunning(board); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        between(new Runnable() {
            public void run() {
                BoardScreen.setRowTimer(board, 1000000);
                BoardScreen.setEnemyTimer(board, 1000000);
            }
        });
    }

    /** Presses and releases each key in turn, held for about two frames as a thumb does. */
    static void press(int... keys) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < keys.length; i++) {
            display.keyPressed(keys[i]);
            Thread.sleep(150);
            display.keyReleased(keys[i]);
            Thread.sleep(200);
        }
    }

    /** Runs the work on the host's event thread, between two frames, and waits for it. */
    static void between(final Runnable work) throws InterruptedException {
        final boolean[] done = { false };
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    try {
                        work.run();
                    } finally {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                done.wait();
            }
        }
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        for (Class type = owner instanceof Class ? (Class) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError("no field " + name);
    }
}
