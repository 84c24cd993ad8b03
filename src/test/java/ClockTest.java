/*
 * Checks the carry of Resources.tickClock across its six digits, with the step set by resetClock.
 * The tens of seconds wrap at six into the minutes, and 0:05.98 moves to 0:06.31 after
 * resetClock(3, 3).
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The race clock of Resources.tickClock: 7 hundredths a frame, carried digit by digit. */
public class ClockTest {

    @Test
    public void carriesAndWrapsTheTensOfSecondsAtSix() {
        Resources.resetClock(0, 7);
        Resources.clockDigits = new int[] {0, 0, 5, 9, 9, 5};
        Resources.tickClock();
        assertArrayEquals("0:59.95 + 0.07 = 1:00.02", new int[] {0, 1, 0, 0, 0, 2}, Resources.clockDigits);
        // A second tick adds 0.07 with no carry, so .02 becomes .09.
        Resources.tickClock();
        assertArrayEquals(new int[] {0, 1, 0, 0, 0, 9}, Resources.clockDigits);
        Resources.resetClock(3, 3);
        Resources.clockDigits = new int[] {0, 0, 0, 5, 9, 8};
        Resources.tickClock();
        assertArrayEquals(new int[] {0, 0, 0, 6, 3, 1}, Resources.clockDigits);
    }
}
