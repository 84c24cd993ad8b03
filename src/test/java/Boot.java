import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a test body inside the real MIDlet: boots SWS in MicroEmulator's Headless mode and calls
 * the body through the MIDlet's class loader, where SWS and the screens are the host's own.
 * A body reaches the menu, ends the game's loop and then steps the frames itself.
 */
public class Boot {

    /**
     * 50 to 56 are the MIDP codes of the number keys 2, 4, 5, 6 and 8.
     */
    public static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, BACK = -4, SOFT = -1;

    public static void run(Class<?> test, String body, String... args) throws Throwable {
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        // The MIDlet class name goes last, after any emulator arguments the caller passes.
        all[args.length] = "SWS";
        Headless.main(all);
        // The test class is loaded again through this loader so its references to SWS and the
        // screens resolve to the running MIDlet's classes, not to copies from the test class path.
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        try {
            loader.loadClass(test.getName()).getMethod(body).invoke(null);
        } catch (InvocationTargetException e) {
            // Rethrow the body's own failure, so JUnit reports the assertion and not the
            // reflection wrapper.
            throw e.getCause();
        }
    }

    /** Waits for the menu to be the current screen, with the game's loop still running. */
    public static void shown() throws InterruptedException {
        // Gives up after about 1000 × 10 ms without failing; a menu that never shows surfaces in
        // the caller's next check.
        for (int i = 0; i < 1000 && (SWS.menu == null || SWS.canvas.currentScreen != SWS.menu); i++) {
            Thread.sleep(10);
        }
    }

    /** Waits for the menu, then ends the game's loop the way Exit does and waits for it. */
    public static GameScreen2 menu() throws InterruptedException {
        shown();
        Thread loop = SWS.canvas.gameThread;
        // The thread is read before the field is cleared. The join makes sure the loop's last
        // frame is over before the test steps frames itself, so frames never run on two threads.
        SWS.canvas.gameThread = null;
        loop.join();
        return SWS.menu;
    }

    /** One frame, with the calls the game's loop makes. */
    public static void frame() {
        SWS.canvas.currentScreen.tick();
        SWS.canvas.repaint();
        // This finishes the paint before returning, so the next read sees the frame fully drawn.
        SWS.canvas.serviceRepaints();
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Presses and releases each key in turn. */
    public static void keys(int... codes) {
        for (int code : codes) {
            // Each key is released at once, so no key stays held into the next frame.
            SWS.canvas.keyPressed(code);
            SWS.canvas.keyReleased(code);
        }
    }

    /** Steps frames while the menu shows the progress bar, as the loader thread works. */
    public static void load() throws InterruptedException {
        // gameState 4 is the progress bar. The short sleep gives the loader thread time between
        // frames, and the loop stops after 2000 steps.
        for (int i = 0; i < 2000 && GameScreen2.gameState == 4; i++) {
            frame();
            Thread.sleep(2);
        }
    }

    /** From the main page: Play, the event row set to the event, Start event; then its screen. */
    public static BaseScreen start(int event) throws InterruptedException {
        keys(FIRE, DOWN);
        // Loops forever if the event row never reaches the given value.
        while (GameScreen2.settings[5] != event) {
            keys(RIGHT);
        }
        keys(DOWN, FIRE);
        load();
        return SWS.canvas.currentScreen;
    }

    /** Ends an event with its end key: the result screen shows and the result enters the table. */
    public static void recorded(int table, int result) throws Exception {
        keys(FIRE);
        load();
        assertEquals("the result screen", 5, GameScreen2.gameState);
        assertEquals(result, SWS.menu.score);
        int rank = SWS.menu.highScoreRank;
        // Rank 11 means the result did not enter. Otherwise ranks count from 1, so the result sits
        // at index rank - 1.
        assertTrue(rank == 11 || result == ((int[][]) get(GameScreen2.class, "records_points"))[table][rank - 1]);
    }

    /** Reads a field the game keeps private; owner is an object or, for a static, its class. */
    public static Object get(Object owner, String name) throws Exception {
        // For a static field the receiver is null.
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    public static int num(Object owner, String name) throws Exception {
        // This works for any boxed number field, byte and long included.
        return ((Number) get(owner, name)).intValue();
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    static Field field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the exact class given, not its superclasses.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
