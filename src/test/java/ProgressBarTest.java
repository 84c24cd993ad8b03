/*
 * Builds one bar over the range 50 to 3600 on a 30-pixel-wide image and checks its fill width as
 * values are set, including values just outside the range, which must leave the last fill as it
 * was.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The meters of the events: a value in range fills its share, one outside is ignored. */
public class ProgressBarTest {

    @Test
    public void fillFollowsValuesInRange() throws Throwable {
        Boot.run(ProgressBarTest.class, "range");
    }

    public static void range() throws Exception {
        Boot.menu();
        ProgressBar bar = new ProgressBar(41, 159, 50, 3600, Image.createImage(30, 8), 0x599DD5);
        assertEquals(29, bar.fullWidth);
        // 1825 lies halfway along the range, 1775 of the 3550 span, so the expected fill is half
        // of 29 rounded down, 14.
        bar.setValue(1825);
        assertEquals(14, bar.fillWidth);
        bar.setValue(3600);
        assertEquals(29, bar.fillWidth);
        bar.setValue(3601);
        assertEquals("above the range: ignored", 29, bar.fillWidth);
        bar.setValue(49);
        assertEquals("below it too", 29, bar.fillWidth);
        bar.setValue(50);
        assertEquals(0, bar.fillWidth);
    }
}
