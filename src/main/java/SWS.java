/*
 * MIDlet entry point: the constructor creates the shared timer, keeps a static reference to
 * itself, creates a 132x176 GameCanvas, shows it and starts its thread. The static random feeds
 * the game's shuffles and scores, and destroyApp cancels the timer.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SWS extends MIDlet
{
    public static Timer timer;
    public static java.util.Random random = new Random();
    public static MIDlet midlet;
    public static GameCanvas canvas;
    
    // returns integer square root of n
    private static long root;
    private static long remainder;
    /**
     * Finds the root two bits at a time, non-restoring: it adds or subtracts by the remainder's
     * sign and sets one root bit per step. isqrt(10) gives 3.
     */
    public static long isqrt (long n)
    {
        int i;
        remainder = 0;
        root = 0;

        for (i = 31; i >= 0; i--)
        {
            if (remainder >= 0)
            {
                remainder = (remainder << 2)|((n >> i+i)&3);
                remainder -= (root << 2)|1;
            }
            else
            {
                remainder = (remainder << 2)|((n >> i+i)&3);
                remainder += (root << 2)|3;
            }
            if (remainder >= 0) root = (root << 1)|1;
            else root = (root << 1)|0;
        }

        return root;
    }
    
    public static GameScreen2 menu;
    
    public SWS()
    {
        timer = new Timer();
        
        midlet = this;        
        
        canvas = new GameCanvas(132, 176); 
        //сделать активным экран
        Display.getDisplay(this).setCurrent(canvas);
        
        canvas.startThread();
        
    }
    public void startApp()
    {
        
    }
    public void pauseApp()
    {
    }
    
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        timer.cancel();
    }
    
}
