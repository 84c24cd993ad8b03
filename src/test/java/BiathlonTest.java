/*
 * Drives a whole biathlon race in the MIDlet, with the game's own loop stopped so that each frame
 * is stepped here through Boot. Each pass of the race loop reads private fields by reflection. In
 * state 0 it presses the marker key, and in state 5 it answers with shoot. During state 4 of the
 * second stage it copies the clock digits. Afterwards it checks the single penalty, the distance
 * covered, that the clock moved and then stood still, and that the result enters table 1. shoot
 * runs its two presses on SWS.timer and blocks on a latch until they are done.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** The biathlon race, its two shooting stages, the clock and the scored result. */
public class BiathlonTest {

    /**
     * Course length behind the expected penalty: one miss gives COURSE / 25, which is 456274.
     */
    static final int COURSE = 11406857;

    @Test
    public void raceShootAndScore() throws Throwable {
        // Calls race through the MIDlet's class loader, so SWS and the scenes it touches are the
        // running game's own classes.
        Boot.run(BiathlonTest.class, "race");
    }

    public static void race() throws Exception {
        GameScreen2 menu = Boot.menu();
        MenuScene scene = (MenuScene) Boot.start(1);
        Boot.keys(Boot.FIRE);
        assertEquals("a push on the marker speeds up", 1, Boot.num(scene, "state"));
        Boot.frames(12);
        assertTrue(Boot.num(scene, "speed") > 2218);
        int frames = 0;
        int[] clock = new int[6];
        // The cap of 20000 frames turns a race that never ends into a failed assertion instead of
        // a hang.
        while (!scene.ended && frames++ < 20000) {
            int state = Boot.num(scene, "state");
            int[] laneX = (int[]) Boot.get(scene, "laneX");
            int lane = Boot.num(scene, "currentLane");
            // The marker press goes only to a lane at rest whose x lies within 5 of 53, that is
            // |53 - laneX| below 6.
            if (state == 0 && !((Boolean) Boot.get(scene, "moving")) && Math.abs(53 - laneX[lane]) < 6) {
                Boot.keys(Boot.FIRE);
            }
            int stage = Boot.num(scene, "stage");
            if (state == 5) {
                // the first stage misses its third shot, the second hits all five
                shoot(scene, !(stage == 1 && MenuScene.getShot(scene) == 2));
            }
            // The digits are copied on every frame of state 4 in stage 2, so clock keeps the last
            // time seen there, which the finish time must differ from.
            if (state == 4 && stage == 2) {
                System.arraycopy(Resources.clockDigits, 0, clock, 0, 6);
            }
            Boot.frame();
        }
        assertTrue("the race ends", scene.ended);
        assertEquals(2, Boot.num(scene, "stage"));
        int[] penalties = (int[]) Boot.get(scene, "penalties");
        assertEquals("one miss costs 1/25 of the course", COURSE / 25, penalties[0]);
        assertEquals(0, penalties[1]);
        // The distance must cover the whole course plus the one penalty of COURSE / 25.
        assertTrue(Boot.num(scene, "distance") >= COURSE + COURSE / 25);
        assertFalse("the clock ran", java.util.Arrays.equals(clock, Resources.clockDigits));
        // A copy of the finish time; five more frames must leave the digits exactly as they are.
        int[] finish = Resources.clockDigits.clone();
        Boot.frames(5);
        assertTrue("the clock stops at the finish", java.util.Arrays.equals(finish, Resources.clockDigits));

        int result = scene.getResult();
        assertTrue(result >= 0 && result <= 1000);
        // Presses the end key and checks that the result is the menu's score and sits in table 1.
        Boot.recorded(1, result);
        assertTrue(menu.highScoreRank <= 10);
    }

    /** Two presses on the timer's thread, so the sight does not move between them. */
    static void shoot(final MenuScene scene, final boolean hit) throws InterruptedException {
        // The latch makes shoot block until the task has run, so the next frame already sees both
        // presses.
        final CountDownLatch done = new CountDownLatch(1);
        SWS.timer.schedule(new TimerTask() {
            public void run() {
                Boot.keys(Boot.FIRE);
                if (hit) {
                    // For a hit the sight goes to y 45 and x = 37 + 14 * getShot, for example 37
                    // for shot 0 and 65 for shot 2.
                    MenuScene.setCursorY(scene, 45);
                    MenuScene.setStartX(scene, 37 + 14 * MenuScene.getShot(scene));
                }
                Boot.keys(Boot.FIRE);
                done.countDown();
            }
        }, 0);
        done.await();
    }
}
