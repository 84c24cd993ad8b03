/*
 * Starts a biathlon race and pauses it in two ways: hideNotify and the BACK key each bring up the
 * menu's pause page. While paused, the event's distance stays frozen across frames. FIRE on the
 * first row resumes the same screen. DOWN then FIRE quits, which unloads the event and returns to
 * the main page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The back key or a hidden canvas pauses; Continue resumes, Quit returns to the menu. */
public class PauseTest {

    @Test
    public void pauseContinueAndQuit() throws Throwable {
        Boot.run(PauseTest.class, "pause");
    }

    public static void pause() throws Exception {
        GameScreen2 menu = Boot.menu();
        MenuScene scene = (MenuScene) Boot.start(1);
        Boot.keys(Boot.FIRE);
        Boot.frames(20);

        SWS.canvas.hideNotify();
        assertSame("the phone hid the canvas: the pause page", menu, SWS.canvas.currentScreen);
        assertEquals(16, Boot.num(GameScreen2.class, "menu_page"));
        int distance = Boot.num(scene, "distance");
        // Frames tick the current screen, which is now the menu, so the event's distance cannot
        // change.
        Boot.frames(10);
        assertEquals("the event waits", distance, Boot.num(scene, "distance"));
        Boot.keys(Boot.FIRE);
        assertSame("Continue", scene, SWS.canvas.currentScreen);
        Boot.frames(10);
        assertTrue("and runs on from where it was", Boot.num(scene, "distance") > distance);

        Boot.keys(Boot.BACK);
        assertSame("the back key pauses too", menu, SWS.canvas.currentScreen);
        // DOWN selects Quit and FIRE starts the unloading that load then steps through.
        Boot.keys(Boot.DOWN, Boot.FIRE);
        Boot.load();
        assertNull("Quit", GameScreen2.play_screen);
        assertNull(Resources.biathlonSkier);
        assertEquals(10, Boot.num(GameScreen2.class, "menu_page"));
        assertEquals(0, GameScreen2.gameState);
    }
}
