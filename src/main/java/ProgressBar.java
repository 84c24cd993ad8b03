import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Horizontal bar drawn either from a two-cell image grid (paint) or from a frame image plus a solid
 * fill rectangle (paintFill); each constructor sets up only the fields its own paint method reads.
 */
public class ProgressBar {
    private ImageGrid background;
    private Image image;
    private int originX, originY;
    private int min, max;
    private int value;
    public int fullWidth;
    public int height;
    public int fillWidth;
    public int red, green, blue;

    public ProgressBar(ImageGrid background, int originX, int originY, int min, int max) {
        this.background = background;
        this.originX = originX;
        this.originY = originY;
        this.min = min;
        this.max = max;
        this.fullWidth = this.background.getCellWidth();
        this.height = this.background.getCellHeight();
        this.value = min;
        this.fillWidth = 0;
    }

    public ProgressBar(int originX, int originY, int min, int max, Image image, int color) {
        this.originX = originX;
        this.originY = originY;
        this.min = min;
        this.max = max;
        this.image = image;
        // The frame leaves one pixel on the left and one row above and below for the border, so
        // the fill fits inside it.
        this.fullWidth = image.getWidth() - 1;
        this.height = image.getHeight() - 2;
        this.value = min;
        this.fillWidth = 0;
        this.red = color >> 16 & 255;
        this.green = color >> 8 & 255;
        this.blue = color & 255;
    }

    public void setValue(int newValue) {
        if (newValue >= this.min && newValue <= this.max) {
            this.value = newValue;
            // Maps value linearly onto pixels: with min 0, max 100, fullWidth 60 and value 25,
            // fillWidth is 15. Values outside [min, max] are ignored, and min equal to max divides
            // by zero.
            this.fillWidth = this.fullWidth * (this.value - this.min) / (this.max - this.min);
        }
    }

    public void paint(Graphics g) {
        this.background.drawCell(g, this.originX, this.originY, 0, 0);
        // Clipping to fillWidth shows only the left part of the full-bar cell drawn next.
        g.setClip(this.originX, this.originY, this.fillWidth, this.height);
        this.background.drawCellAt(g, this.originX, this.originY, 0, 1);
        // Restores the clip to the whole 132x176 screen so later drawing is not cut off.
        g.setClip(0, 0, 132, 176);
    }

    public void paintFill(Graphics g) {
        g.drawImage(this.image, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
        g.setColor(this.red, this.green, this.blue);
        g.fillRect(this.originX + 1, this.originY + 1, this.fillWidth, this.height);
    }
}
