/*
 * Loads images from a shared resource stream laid out as consecutive blocks, each prefixed by a
 * two-byte low-byte-first length. openResource must run first to set the static stream, then
 * readBlock and skipBlocks advance it, and each SpriteSheet constructor consumes rows times
 * columns blocks, passing each to Resources.loadImage. closeResource ends the sequence and clears
 * the stream, and dispose drops a sheet's frames.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{

	/**
	 * Its current position decides which blocks the next skipBlocks call or new SpriteSheet
	 * consumes.
	 */
	public static InputStream resourceStream;
	
    //the number of rows and columns in the sheet
    private int rows, columns;
    
    //the frames are stored in this array
    public Image[][] frames;
    
    
    
    public static void openResource( String name )
    {
    	try
    	{
    		// Resolved through the String class, since name is a String; if this throws, the trace
    		// is printed and the stream keeps its previous value.
    		resourceStream = name.getClass().getResourceAsStream( name );
    	}
    	catch ( Exception e )
    	{
    		e.printStackTrace();
    	}
    }
    
    
    
    public static void closeResource()
    {
    	try
    	{
    		resourceStream.close();
    	}
    	catch ( Exception e )
    	{
    		e.printStackTrace();
    	}
    	
    	// Cleared even when close fails, so further reading needs a new openResource call.
    	resourceStream = null;
    	
    	System.gc();
    }
    
    
    
    //reads a block prefixed by its 16 bit length (low byte first)
    public static byte[] readBlock()
    {
    	try
    	{
    		int low = resourceStream.read();
    		int high = resourceStream.read();
    		
    		// Example: bytes 0x10 then 0x02 give 2 << 8 plus 16, a length of 528.
    		int length = high << 8;
    		
    		length += low;
    		
    		byte[] block = new byte[ length ];
    		
        	for ( int i = 0; i < length; )
        	{
        		// read may return fewer bytes than requested, so the loop resumes at offset i
        		// until the block is full.
        		i += resourceStream.read( block, i, block.length - i);
        	}
    		
        	return block;
    	}
    	catch ( Exception e )
    	{
    		e.printStackTrace();
    		// The constructor then fails on block.length and leaves that frame null.
    		return null;
    	}
    	
    }
    
    
    
    public static void skipBlocks( int howMany )
    {
    	
    	try
    	{
    		while ( howMany > 0 )
    		{
    			howMany--;
    			
        		int low = resourceStream.read();
        		int high = resourceStream.read();
        		
        		int length = high << 8;
        		
        		length += low;
        		
        		
        		
        		for ( int i = 0; i < length; )
        		{
        			// skip may pass over fewer bytes than asked, so it repeats until the whole
        			// block is passed.
        			i += resourceStream.skip( length - i);
        		}
        	}
    	}
    	catch ( Exception e )
    	{
    		e.printStackTrace();
    	}
    	
    	
    }
    
    
    public static boolean enabled = true;
    
    
    
    public SpriteSheet( int rowsParam, int columnsParam )
    {
    	rows = rowsParam;
    	columns = columnsParam;
    	
        frames = new Image[ rows ][ columns ];
        
        
    	// x walks rows and y columns, so blocks fill frames[0][0], frames[0][1] and onward, and
    	// the stream must hold each row's frames together.
    	for ( int x = 0; x < rows; x++ )
    	{
    		for ( int y = 0; y < columns; y++ )
        	{
				try
				{
	    			byte[] block = readBlock();
	    			frames[ x ][ y ] = Resources.loadImage( block, 0, block.length );
				}
				catch ( Exception e )
				{
					// The failed cell stays null and loading moves on to the next block.
					System.out.println( "Not OK" );
				}	
        	}
    	}
    	
    	
    }
    
    
    
    public void drawFrame( Graphics g, int x, int y, int row, int column )
    { 
        // The top-left anchor puts the frame's upper-left corner at x,y; frames may differ in
        // size, which the per-cell size getters report.
        g.drawImage( frames[ row ][ column ], x, y, Graphics.TOP | Graphics.LEFT );
    }
    
    
    
    public int getFirstFrameWidth() { return frames[ 0 ][ 0 ].getWidth(); }
    
    public int getFirstFrameHeight() { return frames[ 0 ][ 0 ].getHeight(); }
    
    public int getFrameWidth( int row, int column ) { return frames[ row ][ column ].getWidth(); }
    
    public int getFrameHeight( int row, int column ) { return frames[ row ][ column ].getHeight(); }
    
    
    
    //destroy the frames
    public void dispose()
    {
     	for ( int x = 0; x < rows; x++ )
    	{
    		for ( int y = 0; y < columns; y++ )
        	{
    			frames[ x ][ y ] = null;
    			System.gc();
        	}
    	}  
     	
     	//destroy the array. reference is set to null, so it cannot be referenced again
     	frames = null;
     	System.gc();
    }
}
