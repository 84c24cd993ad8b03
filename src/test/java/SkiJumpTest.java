/*
 * Plays three jumps of event 3, stepping frames until the phase field reaches 3, when chords are
 * typed, and then 6, when the jump has been scored. Jump one types a single chord. Jump two fails
 * one chord on a wrong digit and lets another time out. Jump three types five chords. Each total
 * must equal the mean of the six judges' digits times 100, and the level's result must be the best
 * of the three totals.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Three ski jumps, the digit chords typed in flight, six judges, the best jump counts. */
public class SkiJumpTest {

    @Test
    public void threeJumpsBestCounts() throws Throwable {
        Boot.run(SkiJumpTest.class, "jumps");
    }

    public static void jumps() throws Exception {
        GameScreen2 menu = Boot.menu();
        GameScreen scene = (GameScreen) Boot.start(3);
        int[] totals = new int[3];
        for (int jump = 0; jump < 3; jump++) {
            assertEquals(jump + 1, scene.round);
            assertFalse("the level is over only after the third jump", scene.ended);
            Boot.keys(Boot.FIRE);
            // Frames are stepped one at a time until phase 3; chords are typed only after that.
            while (Boot.num(scene, "phase") != 3) {
                Boot.frame();
            }
            if (jump == 1) {
                // a wrong second digit fails the chord
                int[] chord = scene.chordTable[0];
                // Key code 48 is '0', so 48 + d types digit d; (chord[2] + 1) % 10 always differs
                // from the second digit, so 9 becomes 0.
                Boot.keys(48 + chord[1], 48 + (chord[2] + 1) % 10);
                assertEquals(1, Boot.num(scene, "missCount"));
                // the first chord, started and then left alone, times out and flashes red
                Boot.frames(10);
                Boot.keys(48 + chord[1]);
                Boot.frames(10);
                assertEquals(-1, scene.activeChoice);
                assertEquals(0, scene.lastChoice);
            } else if (jump == 2) {
                for (int c = 0; c < 5; c++) {
                    type(scene.chordTable[c]);
                    Boot.frames(10);
                }
            } else {
                type(scene.chordTable[0]);
            }
            while (Boot.num(scene, "phase") != 6) {
                Boot.frame();
            }
            totals[jump] = Boot.num(scene, "totalScore");
            int[] judges = (int[]) Boot.get(scene, "digitScores");
            int sum = 0;
            // Each digit is scaled by 100 and the sum is divided by six in integer arithmetic; for
            // example digits 5, 5, 5, 5, 5, 6 give 3100 / 6 = 516.
            for (int judge : judges) {
                sum += judge * 100;
            }
            assertEquals("six judges", sum / 6, totals[jump]);
            // FIRE starts the next jump; after the third jump it is not pressed, because the level
            // has ended.
            if (jump < 2) {
                Boot.keys(Boot.FIRE);
            }
        }
        assertTrue(scene.ended);
        assertEquals("a failed chord alone scores nothing", 0, totals[1]);
        assertTrue("five chords beat one", totals[2] > totals[0] && totals[0] > 0);
        assertEquals("the best jump counts", totals[2], scene.getResult());

        Boot.recorded(3, totals[2]);
        assertTrue(menu.highScoreRank <= 10);
    }

    /**
     * chord[0] holds the digit count and chord[1] to chord[count] hold the digits, each typed as
     * its key code.
     */
    static void type(int[] chord) {
        for (int i = 1; i <= chord[0]; i++) {
            Boot.keys(48 + chord[i]);
        }
    }
}
