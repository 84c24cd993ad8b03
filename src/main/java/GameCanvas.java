import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{

    public Image backgroundImage = null;
    public BaseScreen currentScreen = null;
    private static int screenWidth; 
    private static int screenHeight; 
    public Thread gameThread; 
    
    //this is used to synchronize game with real time, so weird results dont occur such as some animations completing too fast or too slow
    public long nextFrameTime;
    
    private boolean running = true;
    //we store the graphics object from paint() to make it available everywhere from a simple call
    public static Graphics graphics= null;
    
    
    
   
    public void run() 
    {
        // Loading happens on the game thread; until currentScreen is set, paint only shows the
        // background and loading text.
        Resources.loadIntro();
        
        SWS.menu = new GameScreen2( SWS.canvas );
        currentScreen = SWS.menu;
        
        
        //destroy backgroud immediately to free up some memory
        backgroundImage = null;
        System.gc();
        

        // MAIN GAME LOOP
        while ( gameThread != null ) 
        {
    		try
    		{
    			// The deadline is fixed before tick and paint, so their cost counts toward the
    			// frame: a slow frame shortens the wait instead of adding to it.
    			nextFrameTime = System.currentTimeMillis() + currentScreen.frameDelay;

	    		try
	    		{
	    			//update screen state here ...
	            	currentScreen.tick();
	    		}
	    		catch ( Exception e )
	    		{
	    			// A failing tick is logged and the loop still paints and waits, so one bad
	    			// frame does not stop the game.
	    			System.out.println("Hiba a fut()-ban !!!");
	    			e.printStackTrace();
	    		}
	    		// serviceRepaints blocks until paint has run, so the next tick never overlaps a
	    		// paint of the previous one.
	    		if ( isShown() ) { repaint(); serviceRepaints(); }
    			
    			// Sleeps at least once even when the frame already overran, so other threads
    			// always get some time.
    			do
    			{
    				Thread.sleep( 10 );
    			}
    			while ( System.currentTimeMillis() < nextFrameTime ); 
    		}
    		catch ( Exception e )
    		{
    			e.printStackTrace();
    		}
			
        }
    }
    
    
    
    //the constructor
    public GameCanvas( int paramWidth, int paramHeight )
    {
        /*
         * mit csinál a full screen mode?
         * 
         * full screen modeban nem rendereli ki sem a process bar, sem a sms ikon a képernyőt...
         * 
         * 
         */
    	
    	this.setFullScreenMode( true );
        
        //gets width and height of the screen
        screenWidth = paramWidth; 
        screenHeight = paramHeight;
        
            
        
    }
    
    //starts the game thread
    public void startThread()
    {
        gameThread = new Thread( this );
        gameThread.start();
    }
    
    
    
    //we alter key handling behaviour to fit in various phones' input system
    public int getGameAction( int paramKeyCode )
    {

        //for the sake of consistency, these commands always stay the same on all phones ...
        
    	switch ( paramKeyCode )
    	{
    		case KEY_NUM2 :
    			return UP;
    		
    		case KEY_NUM8 :
    			return DOWN;    		
    			
    		case KEY_NUM4 :
    			return LEFT;  
    			
    		case KEY_NUM6 :
    			return RIGHT;
    			  
    		case KEY_NUM5 :
    			return FIRE;
    			
    		// Key code -4 is mapped to -10000, a value outside the standard game actions, so
    		// screens can tell it apart.
    		case -4 :
    			return -10000;
    	}
    	
    	// Keys without a game action may make the platform throw; they then come back as -1.
    	int action = -1;
    	try
    	{
    		action = super.getGameAction( paramKeyCode );
    	}
    	catch ( Exception e )
    	{
    	}
    	
    	
		return action;
        
    }
 
    
    
    //returns the graphics object that can be passed to draw images and stuff
    public Graphics getGraphics()
    { 
        return graphics;
    }
    
    
    
    //this sets the current screen on the canvas (like, =menu screen= or =game screen =)
    public void setScreen( BaseScreen paramCurrentScreen )
    { currentScreen = paramCurrentScreen; }
    
    
    
    //these methods forward key related events to the current gamescreen
    public void keyPressed(int paramKeyCode)
    { 
        if (currentScreen != null)
        { currentScreen.keyPressed( paramKeyCode ); }
    }

    public void keyReleased(int paramKeyCode)
    {
        if (currentScreen != null)
        { currentScreen.keyReleased( paramKeyCode ); }
    }
    
    
    
    //when game is in background, is interrupted by a call or something, or opened again...
    public void showNotify() 
    {
    	System.out.println( "SHOWNOTIFY" );
        if (currentScreen != null)
        { currentScreen.onShowNotify(); }
    }


    public void hideNotify() 
    {
    	// The screen is told to pause after the platform hook has run.
    	super.hideNotify();
    	
    	System.out.println( "HIDENOTIFY" );
        // Pause
        if (currentScreen != null)
        { currentScreen.onHideNotify(); }
    }
    
    
    
    public final static String[] loadingTexts = new String[] {"LOADING...", "NAHRÁVÁM..."};
    public int loadingTextIndex = -1;
    
    //helper for the debug output
    public static String debugText;
    public static boolean showDebug = false;
    
    
    //PAINT ####################################################################################################
    public synchronized void paint(Graphics g)
    {
    	// Only valid during this paint call; callers of getGraphics outside paint get a stale or
    	// null object.
    	graphics = g;
        
        try
        {
	        if (currentScreen != null)
	        {
	        	//display the current screen
	        	
	        	currentScreen.render();
	            // debugText must be non-null when showDebug is on, or drawString throws and the
	            // exception is only printed.
	            if ( showDebug )
	            {
		        	//this is the debugging output
			        g.setColor( 0, 0, 0 );
			        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
			        g.drawString( debugText, 0, 0, Graphics.TOP|Graphics.LEFT );
	            }
	        }
	        else
	        {
	            //we are here for the first time
	            if ( backgroundImage != null )
	            {
	            	//we draw a plain simple background if tere is no screen yet
	                g.drawImage( backgroundImage, 0, 0, 0 );
	                
	                
	                
	                //this means we are currently loading stuff
	                if ( loadingTextIndex >= 0 )
	                {
		                //draw the loading text
		                g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
		                g.setColor( 40, 95, 178 );
		                // Places the text one font height above the bottom edge, e.g. height 320
		                // and font height 16 give y 304.
		                g.drawString( loadingTexts[ loadingTextIndex ], 5, screenHeight - Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM ).getHeight(), Graphics.TOP|Graphics.LEFT );
	                }
	            }
	        }
	            
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    
    
}
