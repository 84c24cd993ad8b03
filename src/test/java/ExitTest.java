/*
 * Shows the menu with the game's loop still running and presses UP then FIRE. It then checks,
 * waiting at most five seconds, that the loop thread ended, gameThread was cleared and the MIDlet
 * is gone.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Exit stops the main loop and ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsLoopAndMidlet() throws Throwable {
        Boot.run(ExitTest.class, "exit");
    }

    public static void exit() throws Exception {
        Boot.shown();
        Thread loop = SWS.canvas.gameThread;
        Boot.keys(Boot.UP, Boot.FIRE);
        loop.join(5000);
        assertFalse("the main loop ended", loop.isAlive());
        assertNull(SWS.canvas.gameThread);
        assertNull("the MIDlet is destroyed", org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
