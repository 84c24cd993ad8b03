/*
 * Follows start-up by polling the canvas. First comes the logo with loading index -1, then a
 * different splash image once the index is set, then the menu. The test then checks the shared art
 * and tables read from the packs, the Czech main page chosen when nothing is saved, and that music
 * is playing. Finally, one frame must move the menu's snow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Logo, splash with the loading text, the common art, then the menu with snow and music. */
public class StartTest {

    @Test
    public void bootsIntoTheMenu() throws Throwable {
        Boot.run(StartTest.class, "boot");
    }

    public static void boot() throws Exception {
        // backgroundImage stays null until the first picture is set; this polls every 5 ms.
        while (SWS.canvas.backgroundImage == null) {
            Thread.sleep(5);
        }
        Image logo = SWS.canvas.backgroundImage;
        assertSame("the logo first", Resources.logoImage, logo);
        assertEquals(-1, SWS.canvas.loadingTextIndex);
        while (SWS.canvas.loadingTextIndex < 0) {
            Thread.sleep(5);
        }
        assertNotSame("then the splash", logo, SWS.canvas.backgroundImage);
        assertEquals("the loading text of the saved language (none yet: Czech)", 1, SWS.canvas.loadingTextIndex);

        GameScreen2 menu = Boot.menu();
        assertTrue(Resources.titleImage != null && Resources.backdrop != null && Resources.skyImage != null);
        // These match what MakePacks writes: 900 is the first blend entry, and 256 is its scale
        // for a unit sine or cosine.
        assertEquals(900, Resources.blendTable[0]);
        assertEquals(256, Resources.pointsY[0]);
        assertEquals(256, Resources.pointsX[90]);
        assertEquals("the Czech main page", 10, Boot.num(GameScreen2.class, "menu_page"));
        assertTrue("music", GameScreen2.musicPlaying);
        Scroller snow = (Scroller) Boot.get(menu, "scroller");
        // Copied so that the snapshot does not change as the frame moves the live array.
        int[] flakes = ((int[]) Boot.get(snow, "particleY")).clone();
        Boot.frame();
        assertFalse("snow falls", Arrays.equals(flakes, (int[]) Boot.get(snow, "particleY")));
    }
}
