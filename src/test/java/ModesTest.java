/*
 * Plays the two game modes through the menu, ending each event at once with finish instead of
 * playing it. career starts career mode, runs events 1 to 4 in order, checks the running total on
 * each result screen and then finds the total in table 0. freePlay picks the first event from the
 * event list, ends it, and checks that it restarts and leaves table 1 unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Career plays the four events in order into table 0; free play restarts and records nothing. */
public class ModesTest {

    @Test
    public void careerPlaysAllFourEvents() throws Throwable {
        Boot.run(ModesTest.class, "career");
    }

    @Test
    public void freePlayRestartsAndRecordsNothing() throws Throwable {
        Boot.run(ModesTest.class, "freePlay");
    }

    /** Ends the event's run the way the event does (its ended flag), then presses its end key. */
    static int finish(BaseScreen scene) throws Exception {
        scene.ended = true;
        if (scene instanceof GameScreen) {
            // For GameScreen its private byte phase is also set to 6; the cast to byte matches the
            // field's type for Field.set.
            Boot.set(scene, "phase", (byte) 6);
        }
        // The result is read before the end key, which moves on from the event.
        int result = scene.getResult();
        Boot.keys(Boot.FIRE);
        return result;
    }

    public static void career() throws Exception {
        GameScreen2 menu = Boot.menu();
        // Play, then FIRE on the first mode row, which leaves settings[1] at 0 for career.
        Boot.keys(Boot.FIRE, Boot.FIRE);
        assertEquals(0, GameScreen2.settings[1]);
        assertEquals("the result screen names the first event", 5, GameScreen2.gameState);
        // The screen class expected for each event, indexed by event - 1.
        Class<?>[] events = {MenuScene.class, OptionsScene.class, GameScreen.class, MatchScreen.class};
        int total = 0;
        for (int event = 1; event <= 4; event++) {
            assertEquals(event, GameScreen2.level);
            Boot.keys(Boot.FIRE);
            Boot.load();
            assertSame(events[event - 1], SWS.canvas.currentScreen.getClass());
            total += finish(SWS.canvas.currentScreen);
            Boot.load();
            assertEquals(5, GameScreen2.gameState);
            assertEquals("results add up", total, menu.score);
        }
        int rank = menu.highScoreRank;
        assertTrue(rank <= 10);
        // rank counts from 1, so the total sits at index rank - 1.
        assertEquals("the total goes into the career table", total,
                ((int[][]) Boot.get(GameScreen2.class, "records_points"))[0][rank - 1]);
        Boot.keys(Boot.FIRE);
        assertEquals(0, GameScreen2.gameState);
        assertEquals(10, Boot.num(GameScreen2.class, "menu_page"));
    }

    public static void freePlay() throws Exception {
        Boot.menu();
        int[][] points = (int[][]) Boot.get(GameScreen2.class, "records_points");
        int[] before = points[1].clone();
        // Play, UP wraps to the last mode row, which sets settings[1] to 2, and FIRE opens the
        // event list.
        Boot.keys(Boot.FIRE, Boot.UP, Boot.FIRE);
        assertEquals(2, GameScreen2.settings[1]);
        assertEquals("the event list", 12, Boot.num(GameScreen2.class, "menu_page"));
        Boot.keys(Boot.FIRE);
        Boot.load();
        MenuScene scene = (MenuScene) SWS.canvas.currentScreen;
        // Thirty frames run before the event is forced to end.
        Boot.frames(30);
        finish(scene);
        assertSame("the event starts again", scene, SWS.canvas.currentScreen);
        assertFalse(scene.ended);
        assertEquals(3, GameScreen2.gameState);
        assertArrayEquals(before, points[1]);
    }
}
