/*
 * Plays a full curling match in the MIDlet, answering the player's states with key presses and
 * checking the computer's launch column, one frame per pass. In state 0 the player aims three
 * steps left and throws. States 1 and 2 fire at power 10 and angle 0, and state 3 puts the sweeper
 * down. At the end the test checks the result state, the throw counts, the unequal totals, three
 * pixels of the score board and the record in table 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A curling match against the computer, from the first throw to the scored result. */
public class CurlingTest {

    @Test
    public void matchAgainstTheComputer() throws Throwable {
        Boot.run(CurlingTest.class, "match");
    }

    public static void match() throws Exception {
        Boot.menu();
        MatchScreen scene = (MatchScreen) Boot.start(4);
        int playerThrows = 0;
        int computerThrows = 0;
        // The cap of 20000 frames turns a stalled match into a failed assertion instead of a hang.
        for (int i = 0; i < 20000 && !scene.ended; i++) {
            Stone stone = (Stone) Boot.get(scene, "currentStone");
            boolean computer = (Boolean) Boot.get(scene, "aiTurn");
            int state = scene.state;
            if (!computer && state == 0) {
                int x = stone.startX;
                // LEFT is held for three frames and moves startX one column a frame, three in all.
                SWS.canvas.keyPressed(Boot.LEFT);
                Boot.frames(3);
                SWS.canvas.keyReleased(Boot.LEFT);
                assertEquals("4 aims", x - 3, stone.startX);
                Boot.keys(Boot.FIRE);
                playerThrows++;
            } else if (!computer && state == 1 && Boot.num(scene, "power") == 10) {
                Boot.keys(Boot.FIRE);
            } else if (!computer && state == 2 && Boot.num(scene, "angle") == 0) {
                Boot.keys(Boot.FIRE);
            } else if (!computer && state == 3) {
                Boot.keys(Boot.FIRE);
                assertEquals("5 puts the sweeper down", 4, scene.state);
            } else if (computer && state == 0 && stone.getPosX() == Boot.num(scene, "startX")) {
                // the computer slides to the planned column, clamped to the ice, then throws
                MoveChooser planner = (MoveChooser) Boot.get(scene, "planner");
                // The planner's pivot is clamped to the range 16 to 103 before it is compared with
                // the stone's x.
                int pivot = Math.min(Math.max(planner.getPivot(), 16), 103);
                assertEquals("launched from the pivot", pivot, stone.getPosX());
                computerThrows++;
            }
            Boot.frame();
        }
        assertTrue("the match ends", scene.ended);
        assertEquals(5, scene.state);
        assertTrue(playerThrows >= 5 && computerThrows >= 5);
        // The totals are private statics of MatchScreen, read by reflection.
        assertNotEquals(Boot.num(MatchScreen.class, "redTotal"), Boot.num(MatchScreen.class, "yellowTotal"));
        // the totals are drawn on the score board, with the digits of the first end's cell
        javax.microedition.lcdui.Image board = (javax.microedition.lcdui.Image) Boot.get(MatchScreen.class, "scoreImage");
        int[] cell = new int[3];
        // getRGB reads one pixel each at (32, 18), (111, 18) and (122, 34) into the three slots,
        // and all three must share one colour.
        board.getRGB(cell, 0, 1, 32, 18, 1, 1);
        board.getRGB(cell, 1, 1, 111, 18, 1, 1);
        board.getRGB(cell, 2, 1, 122, 34, 1, 1);
        assertEquals(cell[0], cell[1]);
        assertEquals(cell[0], cell[2]);

        int result = scene.getResult();
        Boot.recorded(4, result);
    }
}
