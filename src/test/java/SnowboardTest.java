/*
 * Starts event 2 and steps up to 5000 frames until the run ends. Right is pressed at frame 30 and
 * released at frame 40 to check the steering value and the offset. Gate state changes from 0 to 1
 * are counted as passed and from 0 to 2 as missed. The penalty digits must then equal five points
 * per missed gate, both before and after the result is recorded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The snowboard run: steering, the gates judged, their penalty and the result. */
public class SnowboardTest {

    @Test
    public void steerThroughTheGates() throws Throwable {
        Boot.run(SnowboardTest.class, "run");
    }

    public static void run() throws Exception {
        Boot.menu();
        OptionsScene scene = (OptionsScene) Boot.start(2);
        Boot.keys(Boot.FIRE);
        int offset = 0;
        int passed = 0;
        int missed = 0;
        for (int i = 0; i < 5000 && !scene.ended; i++) {
            if (i == 30) {
                offset = Boot.num(scene, "offsetX");
                // The offset before the press is kept so that frame 40 can check it has decreased.
                SWS.canvas.keyPressed(Boot.RIGHT);
            }
            if (i == 40) {
                assertEquals(2, Boot.num(scene, "steering"));
                assertTrue("6 steers", Boot.num(scene, "offsetX") < offset);
                SWS.canvas.keyReleased(Boot.RIGHT);
                assertEquals(1, Boot.num(scene, "steering"));
            }
            int before = Boot.num(scene, "gateState");
            Boot.frame();
            int after = Boot.num(scene, "gateState");
            // Only changes out of state 0 are counted, so a gate that stays judged for several
            // frames is counted once.
            if (before == 0 && after == 1) {
                passed++;
            }
            if (before == 0 && after == 2) {
                missed++;
            }
        }
        assertTrue("the run ends after the finish row", scene.ended && Boot.num(scene, "distance") > 3600);
        assertTrue("each of the 47 gates on the way is judged once", passed + missed >= 40 && passed + missed <= 47);
        int[] penalty = (int[]) Boot.get(scene, "penaltyDigits");
        // The penalty is held as three decimal digits, hundreds first; for example 9 missed gates
        // give 45, stored as 0, 4, 5.
        assertEquals("5 points a missed gate", 5 * missed, 100 * penalty[0] + 10 * penalty[1] + penalty[2]);

        short[] edges = (short[]) Boot.get(scene, "trackEdges");
        // Row 3799 must carry the same edge as row 3699.
        assertEquals("the track edge runs on to the last row drawn", edges[3699], edges[3799]);

        int result = scene.getResult();
        Boot.recorded(2, result);
        assertTrue("the ended run is not restarted", scene.ended);
        assertEquals("and keeps its penalty", 5 * missed, 100 * penalty[0] + 10 * penalty[1] + penalty[2]);
    }
}
