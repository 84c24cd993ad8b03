/*
 * Keeps a fixed set of snow flakes in a rectangle, starting with one in each cell of a rows by
 * columns grid; positions are held as pixels shifted left by 8. recycle lets each flake fall at
 * its own speed and puts any that leave back just above the top. scroll does the same while
 * shifting every flake left, and refills the strip that the shift uncovers. scrollVertical shifts
 * the flakes vertically and refills by bands of cells, and render paints each flake as a 2x2 white
 * square. All randomness comes from SWS.random.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* A snow particle effect falling across a rectangular area */
public final class Scroller {

    private int tickCounter = 0;

    /**
     * The 2x2 white dot image is rebuilt by each constructor call.
     */
    private static Image dotSourceImage = Image.createImage(2, 2);
    private static Image dotImage;

    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    /**
     * Area end coordinates, which step compares with <=.
     */
    private int rightEdge;
    private int bottomEdge;

    private int rows;
    private int columns;
    /**
     * Truncated cell sizes: MenuScene's 132 by 151 area with 8 columns and 9 rows gives 16 by 16.
     */
    private int cellHeight;
    private int cellWidth;

    private int fallSpeed;
    private int swayAmount;

    /**
     * Per-flake state in parallel arrays, filled row by row in scatter; x and y are in 1/256
     * pixel.
     */
    private int[] particleX;    private int[] particleY;
    private int[] particleSpeed; private int[] particleSway;

    /**
     * Pixel position from the last step call, reused by its bounds test.
     */
    private int curX;
    private int curY;
    private int scrollCells;
    private int scrollLeft;
    private int rowCounter;
    private int colCounter;

    public Scroller(int rows, int columns, int x, int y, int width, int height) {
        this.rows = rows;
        this.columns = columns;
        this.areaX = x;
        this.areaY = y;
        this.areaWidth = width;
        this.areaHeight = height;
        rightEdge = this.areaX + this.areaWidth;
        bottomEdge = this.areaY + this.areaHeight;
        cellHeight = this.areaHeight / this.rows;
        cellWidth = this.areaWidth / this.columns;

        Graphics gfx = dotSourceImage.getGraphics();
        gfx.setColor(255, 255, 255);
        gfx.fillRect(0, 0, 2, 2);
        dotImage = Image.createImage(dotSourceImage);

        particleX = new int[this.columns * this.rows];
        particleY = new int[this.columns * this.rows];
        particleSpeed = new int[this.columns * this.rows];
        particleSway = new int[this.columns * this.rows];

        scatter();
    }

    public void scatter() {
        int index = 0;
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < columns; ++c) {
                // The shift binds after the additions, so the whole pixel position becomes fixed
                // point; each flake lands at a random spot inside its own cell.
                int px = areaX + c * cellWidth + Math.abs(SWS.random.nextInt()) % cellWidth  << 8;
                int py = areaY + r * cellHeight + Math.abs(SWS.random.nextInt()) % cellHeight << 8;
                randomizeSpeed();
                particleX[index] = px;
                particleY[index] = py;
                particleSpeed[index] = fallSpeed;
                particleSway[index] = swayAmount;
                index++;
            }
        }
    }

    private void randomizeSpeed() {
        // fallSpeed in 525..1049 is about 2.05 to 4.1 pixels per step; swayAmount is in 0..127.
        fallSpeed = 525 + Math.abs(SWS.random.nextInt()) % 525;
        swayAmount = Math.abs(SWS.random.nextInt()) % 128;
    }

    public void render(Graphics g) {
        g.setColor(255, 255, 255);
        for (int i = 0; i < particleX.length; ++i) {
                // >> 8 drops the fraction to give the pixel corner.
                g.fillRect(particleX[i] >> 8, particleY[i] >> 8, 2, 2);
        }
    }

    // Advance particles downward with speed, straight down and with a specified scroll amount.
    private boolean step(int index, int scrollDist) {
        particleY[index] = particleY[index] + particleSpeed[index];
        particleX[index] = particleX[index] - (scrollDist << 8);
        curX = particleX[index] >> 8;
        curY = particleY[index] >> 8;
        // A flake counts as inside when it is not below bottomEdge and its 2-pixel width overlaps
        // the area horizontally; leaving through the top is not tested.
        return curY <= bottomEdge && curX + 2 >= areaX && curX <= rightEdge;
    }

    public void recycle() {
        for (int i = 0; i < particleX.length; ++i) {
            if (!step(i, 0)) {
                // The flake restarts 2 pixels above the top at a random x, with a fresh speed.
                particleY[i] = areaY - 2 << 8;
                particleX[i] = areaX + Math.abs(SWS.random.nextInt()) % areaWidth << 8;
                randomizeSpeed();
                particleSpeed[i] = fallSpeed;
                particleSway[i] = swayAmount;
            }
        }
    }

    // Accepts a signed pixel scroll distance. Particles displaced outside the area 
    // respawn within the autoscrolled strip . The strip is the part of the area 
    // that fell outside the bounds after autoscrolling.

    public void scroll(int distance) {

        if (distance > 0) {
            // For a positive shift the uncovered strip is the last distance pixels on the right;
            // otherwise scrollLeft is the area's left edge.
            scrollLeft = rightEdge - distance;
        } else {
            scrollLeft = areaX;
        }

        // Rounded to the nearest cell: 10 pixels with 16-pixel cells gives 0 with remainder 10,
        // which is at least 8, so 1.
        scrollCells = distance / this.cellWidth;  // number of whole cells scrolled

        if (distance % this.cellWidth >= this.cellWidth / 2) {
            scrollCells++;
        }

        colCounter = 0;
        rowCounter = 0;

        for (int i = 0; i < particleX.length; ++i) {

            if (!step(i, distance)) {
                int px = particleX[i] >> 8;

                // A flake still inside horizontally has fallen out of the bottom; it restarts
                // above the top only where the shift left no gap, for example at x 0..128 for a
                // 3-pixel shift over 132.
                if (px + 2 >= areaX && px <= rightEdge) {
                    particleY[i] = areaY - 2 << 8;
                    if (distance > 0) {
                        particleX[i] = areaX + Math.abs(SWS.random.nextInt()) % (areaWidth - distance) << 8;
                    } else {
                        particleX[i] = areaX - distance + Math.abs(SWS.random.nextInt()) % (areaWidth + distance) << 8;
                    }
                    randomizeSpeed();
                    particleSpeed[i] = fallSpeed;
                    particleSway[i] = swayAmount;
                } else {
                    // Flakes pushed out sideways refill the uncovered strip cell by cell, going
                    // down one column of rows cells before moving to the next column.
                    particleX[i] = scrollLeft + (colCounter * cellWidth + Math.abs(SWS.random.nextInt()) % cellWidth) << 8;
                    particleY[i] = areaY + rowCounter * cellHeight + Math.abs(SWS.random.nextInt()) % cellHeight << 8;

                    randomizeSpeed();
                    particleSpeed[i] = fallSpeed;
                    particleSway[i] = swayAmount;

                    rowCounter++;

                    if (rowCounter == rows) {
                        rowCounter = 0;
                        colCounter++;
                    }
                }
            }
        }
    }

    /**
     * unitsUp is added to each y in pixels; flakes that leave are refilled one band of cells at a
     * time, with the first columns flakes in the band at respawnMinY and the rest in bands one
     * cellHeight lower each.
     */
    public void scrollVertical(int unitsUp) {
        int respawnMinY = 0;
        int respawnRangeY = 0;

        if (unitsUp >= 0) {
            // Upward or zero shifts respawn starting from the area's top.
            respawnMinY = areaY;
        
        } else {
            // A negative shift uncovers a strip of -unitsUp pixels at the bottom.
            respawnMinY = areaY + areaHeight + unitsUp;
        }

        int col = 0;
        for (int i = 0; i < particleY.length; ++i) {
            particleY[i] = particleY[i] + (unitsUp << 8);
            // A flake whose 2-pixel height still overlaps the area vertically is kept.
            if ((particleY[i] >> 8) + 2 >= areaY && particleY[i] >> 8 <= bottomEdge) {
                continue;
            }
            if (col == columns) {
                respawnRangeY = respawnRangeY + cellHeight;
                col = 0;
            }
            particleX[i] = areaX + col * cellWidth + Math.abs(SWS.random.nextInt()) % cellWidth << 8;
            particleY[i] = respawnMinY + respawnRangeY + Math.abs(SWS.random.nextInt()) % cellHeight << 8;
            randomizeSpeed();
            particleSpeed[i] = fallSpeed;
            particleSway[i] = swayAmount;
            col++;
        }
    }
}
