import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageGrid 
{
	
	//image holding all the cells of the grid
	private Image sheet;
    
    //the number of rows and columns in the sheet (width and height of a frame is calculated automatically from these)
    private int rows, columns;
    
    private int cellWidth, cellHeight;
    
    
    
    public ImageGrid( Image sheetParam, int rowsParam, int columnsParam )
    {
    	sheet = sheetParam;
    	
    	rows = rowsParam;
    	columns = columnsParam;
    	
    	// Integer division drops leftover pixels, so the sheet should be an exact multiple of the
    	// cell size.
    	cellWidth = sheet.getWidth() / columns;
    	cellHeight = sheet.getHeight() / rows;
    }
    
    
    public void drawCell( Graphics g, int x, int y, int row, int column )
    {
    	// The clip keeps only one cell visible while the whole sheet is drawn shifted so that cell
    	// lands at x,y; the caller's clip is put back afterwards.
    	int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
    	g.setClip( x, y, cellWidth, cellHeight );
		g.drawImage( sheet, x - column * cellWidth, y - row * cellHeight, 0 );
		g.setClip( clipX, clipY, clipWidth, clipHeight );
    }
    
    
    //draws the sheet offset to the given cell without clipping
    public void drawCellAt( Graphics g, int x, int y, int row, int column )
    {
    	// Without a clip the neighbouring cells are drawn too, so the caller must set a clip
    	// first.
    	g.drawImage( sheet,x - column * cellWidth, y - row * cellHeight, 0 );
    }
    
    
    public int getCellWidth() { return cellWidth; }
    
    
    public int getCellHeight() { return cellHeight; }
    
    
    
    public void releaseImage()
    {
    	sheet = null;
    	System.gc();
    }
	
}
