/*
 * Checks the loader behind the progress bar. Picking the second event from the menu sets phase 2
 * with eight steps, and frames run until its screen shows. Backing out runs phase 6, which frees
 * the snowboard images and returns to the main page. ticks runs the loader directly for loading
 * phases 1 to 4 and for each unloading phase four higher, expecting the progress to reach its
 * maximum every time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** An event's pack loads behind the progress bar and unloads on the way back. */
public class LoadingTest {

    @Test
    public void eventLoadsAndUnloads() throws Throwable {
        Boot.run(LoadingTest.class, "loadAndUnload");
    }

    @Test
    public void loaderTicksReachTheStageOfEachPhase() throws Throwable {
        Boot.run(LoadingTest.class, "ticks");
    }

    public static void loadAndUnload() throws Exception {
        GameScreen2 menu = Boot.menu();
        // Play, down to the event row, one step right, down to Start event, then fire.
        Boot.keys(Boot.FIRE, Boot.DOWN, Boot.RIGHT, Boot.DOWN, Boot.FIRE);
        assertEquals("the progress bar", 4, GameScreen2.gameState);
        assertEquals(2, Resources.phase);
        assertEquals(8, Resources.progressMax);
        // While the pack loads, the menu stays the current screen.
        assertSame(menu, SWS.canvas.currentScreen);
        Boot.load();
        assertTrue(SWS.canvas.currentScreen instanceof OptionsScene);
        assertNotNull(Resources.snowboardRider);
        assertNotNull(Resources.snowboardPenaltyFrame);

        Boot.keys(Boot.BACK, Boot.DOWN, Boot.FIRE);
        assertEquals(4, GameScreen2.gameState);
        assertEquals("unloading the snowboard", 6, Resources.phase);
        Boot.load();
        assertSame(menu, SWS.canvas.currentScreen);
        assertEquals(0, GameScreen2.gameState);
        assertEquals("the main page", 10, Boot.num(GameScreen2.class, "menu_page"));
        assertNull(GameScreen2.play_screen);
        assertNull(Resources.snowboardRider);
        assertNull(Resources.snowboardPenaltyFrame);
    }

    public static void ticks() throws Exception {
        Boot.menu();
        for (int phase = 1; phase <= 4; phase++) {
            Resources.setPhase(phase);
            // run is called on this thread, so it has finished before the progress is checked.
            new Resources().run();
            assertEquals("loading phase " + phase, Resources.progressMax, Resources.progressValue);
            Resources.setPhase(phase + 4);
            new Resources().run();
            assertEquals("unloading phase " + (phase + 4), Resources.progressMax, Resources.progressValue);
        }
        assertNull(Resources.biathlonSkier);
        assertNull(Resources.skiJumper);
        assertNull(Resources.curlingDigits);
    }
}
