/*
 * Drives the options page by key presses and checks each row. The music row, settings[6], stops
 * and restarts playback at once. The sound row, settings[2], decides whether playSound reaches the
 * player at all, seen through the debug text. The snow row, settings[3], leaves an event's flakes
 * still. The second test scrolls a fresh Scroller up by 20 and checks where its flakes come back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The music row acts at once, the sound row gates the effects, the snow row the events' snow. */
public class SoundSettingsTest {

    @Test
    public void musicSoundAndSnowRows() throws Throwable {
        Boot.run(SoundSettingsTest.class, "rows");
    }

    public static void rows() throws Exception {
        Boot.menu();
        // Down, down, fire opens the options page from the main page, and two more downs reach the
        // music row.
        Boot.keys(Boot.DOWN, Boot.DOWN, Boot.FIRE, Boot.DOWN, Boot.DOWN);
        assertTrue(GameScreen2.musicPlaying);
        Boot.keys(Boot.RIGHT);
        assertEquals(2, GameScreen2.settings[6]);
        assertFalse("music off at once", GameScreen2.musicPlaying);
        Boot.keys(Boot.RIGHT);
        assertTrue("and on again", GameScreen2.musicPlaying);

        // the host has no AMR player, so an effect that is let through fails on the debug line
        Boot.keys(Boot.UP, Boot.UP, Boot.RIGHT);
        assertEquals(2, GameScreen2.settings[2]);
        // Cleared first so that a message left by earlier code is not taken for one from this
        // call.
        GameCanvas.debugText = null;
        GameScreen2.playSound(1);
        assertNull("sound off: no effect is started", GameCanvas.debugText);
        Boot.keys(Boot.RIGHT);
        GameScreen2.playSound(1);
        assertTrue("sound on", GameCanvas.debugText.startsWith("SP: "));

        Boot.keys(Boot.DOWN, Boot.RIGHT, Boot.RIGHT);
        // From the default 1, two presses step through 2 to 3.
        assertEquals("snow off", 3, GameScreen2.settings[3]);
        Boot.keys(Boot.BACK, Boot.UP, Boot.UP);
        MenuScene scene = (MenuScene) Boot.start(1);
        assertFalse(GameScreen2.snowEnabled);
        Scroller snow = (Scroller) Boot.get(scene, "snowEffect");
        // Copied because the same array is read again after the frames; comparing it with itself
        // would always match.
        int[] flakes = ((int[]) Boot.get(snow, "particleY")).clone();
        Boot.frames(5);
        assertArrayEquals("no snow in the event", flakes, (int[]) Boot.get(snow, "particleY"));
    }

    @Test
    public void snowFillsTheStripAScrollUncovers() throws Throwable {
        Boot.run(SoundSettingsTest.class, "strip");
    }

    public static void strip() throws Exception {
        Boot.menu();
        // The area is 132 by 143, so after a 20-pixel upward scroll each of the first eight flakes
        // must sit in rows 123 to 142.
        Scroller snow = new Scroller(9, 8, 0, 0, 132, 143);
        snow.scrollVertical(-20);
        int[] flakes = (int[]) Boot.get(snow, "particleY");
        for (int i = 0; i < 8; i++) {
            // Each particleY value is shifted right by 8 to give its pixel row.
            assertTrue("the top row comes back in the 20 pixels uncovered at the bottom", flakes[i] >> 8 >= 123 && flakes[i] >> 8 < 143);
        }
    }
}
