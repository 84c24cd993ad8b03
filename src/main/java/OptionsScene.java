/*
 * Runs a downhill slalom on a 132-pixel-wide screen. The constructor generates a 3800-row course
 * of heights, sideways track edges, roadside barriers and 48 gates, and reset() puts the rider
 * back at row 0. tick() advances speed and position through updateMotion() once FIRE has set
 * started, and skips it once ended is set. render() projects the next 85 rows as a pseudo-3D view,
 * judges gates the rider reaches and adds penalties. keyPressed and keyReleased set steering,
 * which both shifts the track sideways and brakes, and getResult() turns the clock digits and
 * penalty count into a 0..1000 rating.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class OptionsScene extends BaseScreen {

    /**
     * Penalty total as three decimal digits, hundreds first; addPenalty() adds to the last and
     * carries left, and drawPenalty() draws one digit frame per entry.
     */
    private int[] penaltyDigits = {
        0, 0, 0
    };
    public ProgressBar speedGauge;
    public ProgressBar distanceGauge;
    public Scroller snowEffect;
    public Graphics graphics;
    /**
     * Course height per row. A larger value acts as downhill: updateMotion() accelerates when
     * heights grow ahead, and render() projects larger values lower on screen.
     */
    private short[] heights;
    /**
     * Left track edge per row in world units. The track is 132 units wide, so the right edge is
     * trackEdges + 132.
     */
    private short[] trackEdges;
    /**
     * Barrier x per row in world units, with 0 meaning no barrier on that row.
     */
    private short[] barriers;
    /**
     * Frame sizes of the six barrier scale layers, 0 farthest to 5 nearest.
     */
    private short[] barrierHeights;
    private short[] barrierWidths;
    /**
     * Left-post x of each gate. Gate i stands at row i * 75, and its second post sits 28 units to
     * the right.
     */
    private int[] gateOffsets;
    /**
     * Sizes of the seven gate frames: layers 0..5 by distance, plus frame 6, which is drawn for a
     * missed gate.
     */
    private int[] gateHeights;
    private int[] gateWidths;
    /**
     * Rider's screen x, set only in the constructor; the course shifts under the rider instead.
     */
    private int playerX;
    /**
     * Whole rows travelled, taken from fixedDistance >> 8 and capped at 3715.
     */
    private int distance;
    private int skyOffset;
    /**
     * Sideways shift of the course against the rider in world units. Steering and edge contact
     * change it, and render() adds it to every world x.
     */
    private int offsetX;
    private int cameraX;
    private int slope;
    public int yBias;
    public int minTop;
    /**
     * Speed in 1/256 rows per tick: 256 is one row per tick, and 6 << 8 = 1536 is the top that
     * acceleration approaches.
     */
    private int speed;
    /**
     * Distance in 1/256 rows, summed from speed each tick so fractions of a row carry over.
     */
    private int fixedDistance;
    private int action;
    /**
     * 0 left, 1 straight, 2 right; also the column within each lean's three rider frames.
     */
    private int steering;
    private int animFrame;
    private int bgX;
    private int skyY;
    private int farY;
    /**
     * Next gate number to pass; gate n stands at row n * 75.
     */
    private int gateIndex;
    /**
     * 0 not yet judged, 1 passed, 2 missed, for the gate nearest the rider.
     */
    private int gateState;
    private int lastGate;
    private boolean ready;
    private boolean awarded;
    private boolean started;

    public void tick() {
        // Motion waits for FIRE and freezes once ended is set, but the clock check below still
        // runs.
        if (!ended && started) {
            updateMotion();
        }
        // The clock runs only between the start row 50 and the finish row 3600.
        if (inRoad) {
            Resources.tickClock();
        }
    }

    /**
     * Builds the course only here; reset() just rewinds the run, so free-play restarts reuse the
     * same bends, barriers and gates.
     */
    public OptionsScene(GameCanvas canvas) {
        super(canvas);
        frameDelay = 70;
        offsetX = 0;
        // 66 is half the 132-pixel width, so the rider's first frame is centred.
        playerX = 66 - Resources.snowboardRider.getFirstFrameWidth() / 2;
        System.out.println("Eddig jo");

        // Centres the backdrop over the view; render() recomputes this every frame with the
        // sideways shift added.
        bgX = -(Resources.backdrop.getWidth() - 132) / 2;
        skyY = 0;
        farY = skyY - 82;
        System.out.println(bgX+" "+Resources.backdrop.getWidth()+" ");
        System.out.println("OK1");
        barrierHeights = new short[6];
        barrierWidths = new short[6];
        System.out.println("OK2");
        for (int i = 0; i < barrierHeights.length; i++) {
            barrierHeights[i] = (short) Resources.snowboardBarriers.getFrameHeight(0, i);
            barrierWidths[i] = (short) Resources.snowboardBarriers.getFrameWidth(0, i);
        }
        // Barriers are pushed out from the track by up to three widths of the nearest barrier
        // frame.
        barrierRange = 3 * barrierWidths[5];
        gateHeights = new int[7];
        gateWidths = new int[7];
        for (int i = 0; i < 7; i++) {
            gateHeights[i] = Resources.snowboardGates.getFrameHeight(0, i);
            gateWidths[i] = Resources.snowboardGates.getFrameWidth(0, i);
        }
        System.out.println("OK3");
        ready = true;
        heights = new short[3800];
        barriers = new short[3800];
        trackEdges = new short[3800];
        // 48 gates at 75-row spacing cover rows 0..3525, before the finish row 3600.
        gateOffsets = new int[48];
        trackEdges[0] = -66;
        System.out.println("OK4");
        // Needs the frame sizes and arrays set above, since barrier and gate placement read them.
        buildTerrain();
        distance = 0;
        fixedDistance = 0;
        speed = 0;
        speedGauge = new ProgressBar(100, 159, 256, 6 << 8, Resources.snowboardGauge, 0x599DD5);
        distanceGauge = new ProgressBar(41, 159, 50, 3600, Resources.snowboardGauge, 0x599DD5);
        steering = 0;
        snowEffect = new Scroller(9, 8, 0, 0, 132, 143);
        started = false;
        System.out.println("OK5");
        reset();
        System.out.println("OK8");
    }

    /**
     * Rewinds to the start with speed 256, steering straight, zero penalties and gate 1 at row 75
     * next; the course arrays are kept.
     */
    private void reset() {
        awarded = false;
        ended = false;
        started = false;
        fixedDistance = 0;
        distance = 0;
        speed = 256;
        offsetX = 0;
        gateIndex = 1;
        gateState = 0;
        penaltyDigits[0] = 0;
        penaltyDigits[1] = 0;
        penaltyDigits[2] = 0;
        steering = 1;
        System.out.println("OK6");
        Resources.resetClock(0, 7);
        inRoad = false;
        System.out.println("OK7");
        distanceGauge.setValue(50);
        speedGauge.setValue(256);
    }

    private final void buildTerrain() {
        // Together the segments write every row from 1 to 3799. Each begins from the height of the
        // row before its start, so they must run in this order.
        heights[0] = 300;
        rampUp(1, 150, 150);
        rampUp(150, 250, 250);
        rampDown(400, 150, 200);
        rampUp(600, 150, 200);
        rampDown(800, 105, 200);
        rampUp(1000, 400, 300);
        rampDown(1300, 120, 150);
        rampUp(1450, 110, 150);
        rampUp(1600, 50, 200);
        flat(1800, 200);
        rampUp(2000, 50, 400);
        rampUp(2400, 170, 200);
        rampDown(2600, 140, 200);
        rampUp(2800, 150, 200);
        flat(3000, 200);
        rampDown(3200, 120, 200);
        rampUp(3400, 120, 200);
        flat(3600, 200);
        // Rows where a 50-row sideways bend starts; the straight stretches between them copy the
        // edge the last bend left.
        short[] slots = {
            390, 590, 800, 1000, 1350, 1600, 1760, 1920,
            2080, 2240, 2390, 2550, 2710, 2870, 3030, 3190, 3350
        };
        // the random bends are split evenly between the two directions
        int upLeft;
        // With 17 slots and a budget of eight per direction, the first 16 bends always use eight
        // each. The 17th finds both at 0, follows the random sign alone, and takes one count to
        // -1.
        int downLeft = upLeft = slots.length / 2;
        trackEdges[0] = -66;
        // Straight edge from row 1 up to the first bend at row 390.
        flatEdge(1, slots[0]);
        for (int i = 0; i < slots.length; i++) {
            if (SWS.random.nextInt() < 0) {
                if (downLeft > 0) {
                    downLeft--;
                    rampDownEdge(slots[i], 132, 50);
                } else {
                    upLeft--;
                    rampUpEdge(slots[i], 132, 50);
                }
            } else if (upLeft > 0) {
                upLeft--;
                rampUpEdge(slots[i], 132, 50);
            } else {
                downLeft--;
                rampDownEdge(slots[i], 132, 50);
            }
            if (i < slots.length - 1) {
                // Straight run from the end of this bend to the start of the next one.
                flatEdge(slots[i] + 50, slots[i + 1] - slots[i] - 50);
            }
        }
        // The track edge is filled up to row 3799, the last row the renderer reads.
        flatEdge(slots[slots.length - 1] + 50, 3800 - slots[slots.length - 1] - 50);
        // Runs after the edges are final, since barriers are placed relative to them.
        placeBarriers(0, 3800);
        buildGates();
        // Seeds the sky offset and the snow's previous values, so the first frame scrolls the snow
        // by zero (700 - 700).
        skyOffset = 1000 - heights[0];
        lastSky = skyOffset;
        lastOffsetX = offsetX;
    }

    /**
     * Samples Resources.pointsY at step * 180 / length, which gives indices 0..179 for any length.
     * The mapped value (p + 256) * height >> 9 gives height for p = 256 and 0 for p = -256. The
     * row is the previous level + height minus that, so p = 256 keeps the level and p = -256 adds
     * the full height.
     */
    private final void rampUp(int start, int height, int length) {
        short level = heights[start - 1];
        for (int step = 0; step < length; step++) {
            heights[start + step] = (short) (height - ((Resources.pointsY[step * 180 / length] + 256) * height >> 9) + level);
        }
    }

    /**
     * Same sampling as rampUp(), but the row is previous height - height + the mapped value. So p
     * = 256 keeps the previous height, and p = -256 lowers it by height.
     */
    private final void rampDown(int start, int height, int length) {
        int base = heights[start - 1] - height;
        for (int step = 0; step < length; step++) {
            heights[start + step] = (short) (((Resources.pointsY[step * 180 / length] + 256) * height >> 9) + base);
        }
    }

    private final void flat(int start, int length) {
        short level = heights[start - 1];
        for (int i = 0; i < length; i++) {
            heights[i + start] = level;
        }
    }

    /**
     * rampUp() applied to trackEdges. With height 132, one bend moves the edge by up to a full
     * track width over 50 rows.
     */
    private final void rampUpEdge(int start, int height, int length) {
        short level = trackEdges[start - 1];
        for (int step = 0; step < length; step++) {
            trackEdges[start + step] = (short) (height - ((Resources.pointsY[step * 180 / length] + 256) * height >> 9) + level);
        }
    }

    /**
     * rampDown() applied to trackEdges.
     */
    private final void rampDownEdge(int start, int height, int length) {
        int base = trackEdges[start - 1] - height;
        for (int step = 0; step < length; step++) {
            trackEdges[start + step] = (short) (((Resources.pointsY[step * 180 / length] + 256) * height >> 9) + base);
        }
    }

    private final void flatEdge(int start, int length) {
        short level = trackEdges[start - 1];
        for (int i = 0; i < length; i++) {
            trackEdges[i + start] = level;
        }
    }

    private final void placeBarriers(int start, int length) {
        for (int x = start; x < start + length; x++) {
            // |nextInt| <= 2^29 - 1 holds for about one row in four. The barrier goes left of the
            // left edge or right of the right edge, up to barrierRange further out.
            if (Math.abs(SWS.random.nextInt()) <= 536870911) {
                if (SWS.random.nextInt() < 0) {
                    // edgeX is the left edge less half a nearest barrier width. abs(nextInt %
                    // barrierRange) adds a random 0..barrierRange-1 further out.
                    edgeX = trackEdges[x] - barrierWidths[5] / 2;
                    barriers[x] = (short) (edgeX - Math.abs(SWS.random.nextInt() % barrierRange));
                } else {
                    edgeX = 132 + trackEdges[x] + barrierWidths[5] / 2;
                    barriers[x] = (short) (edgeX + Math.abs(SWS.random.nextInt() % barrierRange));
                }
            } else {
                // 0 marks an empty row for render().
                barriers[x] = 0;
            }
        }
    }

    private final void buildGates() {
        // gap is 1.5 nearest gate widths plus 23. Each left post sits half a gate width inside the
        // left edge of its row, plus a random 0..131-gap.
        int gap = 3 * gateWidths[5] / 2 + 23;
        for (int i = 0; i < gateOffsets.length; i++) {
            gateOffsets[i] = trackEdges[i * 75] + gateWidths[5] / 2 + Math.abs(SWS.random.nextInt() % (132 - gap));
        }
    }
    /**
     * Scratch value used only by placeBarriers().
     */
    private int edgeX;

    private final void updateMotion() {
        // Slope is the height gain over the next 10 rows. Positive slopes count double, and a flat
        // stretch still gives 2, so the rider keeps creeping forward.
        slope = (heights[distance + 10] - heights[distance]);
        if (slope > 0) {
            slope <<= 1;
        }
        if (slope == 0) {
            slope = 2;
        }
        // Holding a steering key costs 10, so turning slows the rider.
        if (steering != 1) {
            slope -= 10;
        }
        // Keeps the rider's lane at least 11 units inside each track edge, so trackEdges + offsetX
        // stays within -121..-11. Touching an edge also forces a braking slope.
        if (trackEdges[distance] + offsetX > -11) {
            offsetX -= trackEdges[distance] + offsetX + 11;
            slope = -10;
        }
        if (trackEdges[distance] + offsetX + 132 < 11) {
            offsetX += 11 - (trackEdges[distance] + offsetX + 132);
            slope = -10;
        }
        // Before the finish, speed moves toward 1536 on a positive slope and toward 256 otherwise,
        // each step in proportion to the remaining gap. At speed 256 and slope 20 the gain is 20 *
        // 1280 / 1280 = 20; at speed 1280 it is 20 * 256 / 1280 = 4.
        if (distance < 3600) {
            if (slope > 0) {
                speed += slope * (6 * 256 - speed) / 1280;
            } else {
                speed += slope * (speed - 256) / 1280;
            }
        } else {
            // Past the finish, steering is locked straight and speed drops by 51 a tick until it
            // falls below 0, which ends the run. From 1536 that takes 31 ticks.
            steering = 0;
            speed -= 51;
            if (speed < 0) {
                speed = 0;
                ended = true;
                // awarded limits the sound to once per run; reset() clears it.
                if (GameScreen2.isHighScore() && !GameScreen2.isFreePlay() && !awarded) {
                    GameScreen2.playSound(1);
                    awarded = true;
                }
            }
        }
        speedGauge.setValue(speed);
        distanceGauge.setValue(distance);
        fixedDistance += speed;
        // (fixedDistance >> 8) - distance is the rows gained this tick. Steering right with 3 rows
        // gives 281 * 3 >> 7 = 6, so offsetX drops by 6. Steering left gives -843 >> 7 = -7, since
        // the shift floors, so offsetX grows by 7.
        if (distance < 3600) {
            // steering shifts the track sideways in proportion to the distance covered
            offsetX -= 281 * (steering - 1) * ((fixedDistance >> 8) - distance) >> 7;
        }
        // Updated only now, because the shift above needs the previous value.
        distance = fixedDistance >> 8;
        cameraX = distance - 20;
        if (cameraX < 0) {
            cameraX = 0;
        }
        // Gates stand every 75 rows. gateState is cleared once the current gate is 20 rows
        // behind, so each gate is judged once.
        if (gateIndex * 75 < distance - 20) {
            gateIndex++;
            gateState = 0;
        }
        if (!inRoad && 50 < distance && distance < 3600) {
            inRoad = true;
        }
        if (inRoad && 3600 < distance) {
            inRoad = false;
        }
        // 3715 plus the 84 rows render() looks ahead is 3799, the last index of the course arrays,
        // so the cap keeps those reads in range.
        if (distance >= 3600 + 115) {
            distance = 3600 + 115;
            speed = 0;
            ended = true;
            if (GameScreen2.isHighScore() && !GameScreen2.isFreePlay() && !awarded) {
                GameScreen2.playSound(1);
                awarded = true;
            }
        }
    }
    public int zoom;
    public int scale;
    public int column;
    public int columnY;
    public int trackX;
    public int spriteX;
    public int trackWidth;
    public int segment;
    public int layer;

    public final void render() {
        int base = distance;
        // The background follows height at a sixteenth (skyY) and offsetX at a quarter, giving
        // parallax; the snow uses the same ratios below.
        skyOffset = 1000 - heights[base];
        skyY = skyOffset >> 4;
        farY = skyY - 82;
        bgX = -(Resources.backdrop.getWidth() - 132) / 2 + (offsetX >> 2);
        graphics = GameCanvas.graphics;
        graphics.setColor(255, 255, 255);
        // The sky image sits 82 pixels above the backdrop and is drawn only when skyY > 0 leaves
        // room for it.
        if (skyY > 0) {
            graphics.drawImage(Resources.snowboardSky, bgX, farY, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawImage(Resources.snowboardBackdrop, bgX, skyY, Graphics.TOP | Graphics.LEFT);
        // Extra copies fill the view when the shifted backdrop no longer covers x 0 or x 131,
        // using Resources.backdrop's width as the tile width.
        if (bgX > 0) {
            graphics.drawImage(Resources.snowboardBackdrop, (bgX - Resources.backdrop.getWidth()), skyY, Graphics.TOP | Graphics.LEFT);
            if (skyY > 0) {
                graphics.drawImage(Resources.snowboardSky, (bgX - Resources.backdrop.getWidth()), farY, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (bgX + Resources.backdrop.getWidth() < 132) {
            graphics.drawImage(Resources.snowboardBackdrop, (bgX + Resources.backdrop.getWidth()), skyY, Graphics.TOP | Graphics.LEFT);
            if (skyY > 0) {
                graphics.drawImage(Resources.snowboardSky, (bgX + Resources.backdrop.getWidth()), farY, Graphics.TOP | Graphics.LEFT);
            }
        }
        // yBias makes the current row project to 36 + 118 = 154, the bottom of the track view,
        // when zoom is 256.
        yBias = 118 - heights[base];
        // minTop is the highest screen y reached so far; a farther row shows only above it.
        minTop = 154;
        zoom = 256;
        scale = 256;
        // project the next 85 track rows, near to far
        for (column = base; column < base + 85; column++) {
            // Each row farther out adds 3 to zoom and 10 to scale, which shrinks heights and
            // widths with depth.
            columnY = 36 + (heights[column] + yBias << 8) / zoom;
            columnTops[column - base] = columnY;
            // A visible row gets a strip from its own y down to the previous top. A row hidden
            // behind a nearer rise gets 0 and is not filled.
            if (columnY < minTop) {
                columnHeights[column - base] = minTop - columnY;
                minTop = columnY;
            } else {
                columnHeights[column - base] = 0;
            }
            // Layer falls from 5 at the rider to 0 at row 84, since 5 - 504 / 85 = 0.
            layer = 5 - 6 * (column - base) / 85;
            if (layer < 0) {
                layer = 0;
            }
            if (barriers[column] != 0) {
                // Projects world x as (x + offsetX) * 256 / scale, minus half the sprite width,
                // around the centre 66. The barrier is kept only when it is on screen and its top
                // shows above minTop. It is stored relative to 66, so 0 means nothing to draw.
                spriteX = 66 + ((barriers[column] + offsetX << 9) / scale - barrierWidths[layer] >> 1);
                if (spriteX >= -barrierWidths[layer] && spriteX < 132 + barrierWidths[layer] / 2 && columnY - barrierHeights[layer] < minTop) {
                    barrierX[column - base] = spriteX - 66;
                } else {
                    barrierX[column - base] = 0;
                }
            } else {
                barrierX[column - base] = 0;
            }
            segment = column / 75;
            // Gate rows are multiples of 75 after row 0 that have an offset. The second post is 28
            // world units right of the first, and postX2 holds an absolute x.
            if (segment < gateOffsets.length && column > 0 && column % 75 == 0) {
                spriteX = 66 + ((gateOffsets[segment] + offsetX << 9) / scale - gateWidths[layer] >> 1);
                postX[column - base] = spriteX - 66;
                postX2[column - base] = 66 + ((gateOffsets[segment] + offsetX + 28 << 9) / scale - gateWidths[layer] >> 1);
            } else {
                postX[column - base] = 0;
            }
            zoom += 3;
            scale += 10;
        }
        // 511 and 1106 are 256 plus 85 steps of 3 and of 10; the back-to-front loop steps them
        // down again.
        zoom = 511;
        scale = 1106;
        lastGate = 7;
        // Fills white between y skyY + 82 and the top of the highest visible row.
        if (minTop > skyY + 82) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, skyY + 82, 132, minTop - skyY - 82);
        }
        // Keeps the course above the panel drawn at y 154.
        graphics.setClip(0, 0, 132, 154);
        // draw the rows far to near
        column = 84;
        while (column >= 0) {
            if (columnHeights[column] != 0) {
                // 33792 is 132 * 256, so at scale 256 the track is 132 pixels wide. Snow beside
                // the track and the track itself are filled in separate colours.
                trackX = 66 + (trackEdges[column + base] + offsetX << 8) / scale;
                trackWidth = 33792 / scale;
                graphics.setColor(209, 236, 245);
                graphics.fillRect(0, columnTops[column], trackX, columnHeights[column]);
                graphics.fillRect(trackX + trackWidth, columnTops[column], 132 - trackX - trackWidth, columnHeights[column]);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(trackX, columnTops[column], trackWidth, columnHeights[column]);
            }
            // Row 50 gets the solid start post; row 3600 gets the checkered finish.
            if (column + base == 50) {
                // Hidden rows skip the strip above, so trackX must be recomputed here or it would
                // belong to another row.
                if (columnHeights[column] == 0) {
                    trackX = 66 + (trackEdges[column + base] + offsetX << 8) / scale;
                }
                drawPost(column, trackX, columnTops[column], true);
            }
            if (column + base == 3600) {
                if (columnHeights[column] == 0) {
                    trackX = 66 + (trackEdges[column + base] + offsetX << 8) / scale;
                }
                drawPost(column, trackX, columnTops[column], false);
            }
            layer = 5 - 6 * column / 85;
            if (layer < 0) {
                layer = 0;
            }
            if (barrierX[column] != 0) {
                Resources.snowboardBarriers.drawFrame(graphics, barrierX[column] + 66, columnTops[column] - barrierHeights[layer], 0, layer);
            }
            // A gate within 6 rows of the rider is judged once. It is passed if the rider's frame
            // lies between the left post's left edge and the right post's right edge, measured
            // with the nearest gate width. Otherwise it is missed and costs 5 penalty points.
            if (postX[column] != 0) {
                lastGate = column;
                if (gateState == 0 && column <= 6) {
                    if (postX[column] + 66 <= playerX && playerX + Resources.snowboardRider.getFirstFrameWidth() <= postX2[column] + gateWidths[5]) {
                        gateState = 1;
                    } else {
                        gateState = 2;
                        addPenalty();
                    }
                }
                // A missed gate is drawn with frame 6 while it is that close.
                if (gateState == 2 && column <= 6) {
                    layer = 6;
                }
                Resources.snowboardGates.drawFrame(graphics, postX[column] + 66, columnTops[column] - gateHeights[layer], 0, layer);
                Resources.snowboardGates.drawFrame(graphics, postX2[column], columnTops[column] - gateHeights[layer], 1, layer);
            }
            column--;
            zoom -= 3;
            scale -= 10;
        }
        // Height at the rider minus the height 10 rows ahead, the opposite sign of the raw slope
        // in updateMotion().
        animFrame = heights[base] - heights[base + 10];
        // Lean frame from the drop over 10 rows, clamped to 0..4. Example: a drop of 8 gives 2 +
        // 40/20 = 4. Each lean has three poses chosen by steering.
        animFrame = 2 + animFrame * 5 / 20;
        if (animFrame < 0) {
            animFrame = 0;
        }
        if (animFrame > 4) {
            animFrame = 4;
        }
        // Frames 0..14: lean times three plus steering.
        Resources.snowboardRider.drawFrame(graphics, playerX, 122, 0, animFrame * 3 + steering);
        // Rows behind the rider start at scale 256 and shrink it by 10 each, so they draw wider
        // than rows at the rider; all use layer 5 frames.
        scale = 256;
        zoom = 256;
        layer = 5;
        // rows already passed are drawn over the rider
        for (column = base; column >= 0 && column > base - 20; column--) {
            columnY = 36 + (heights[column] + yBias << 8) / zoom;
            if (barriers[column] != 0) {
                spriteX = 66 + ((barriers[column] + offsetX << 9) / scale - barrierWidths[layer] >> 1);
                Resources.snowboardBarriers.drawFrame(graphics, spriteX, columnY - barrierHeights[layer], 0, layer);
            }
            segment = column / 75;
            // Only a passed gate whose base is at or below y 154 is redrawn, with frame 6 if
            // gateState marks a miss.
            if (column > 0 && column % 75 == 0 && segment < gateOffsets.length && columnY >= 154) {
                if (gateState == 2) {
                    layer = 6;
                }
                spriteX = 66 + ((gateOffsets[segment] + offsetX << 9) / scale - gateWidths[layer] >> 1);
                Resources.snowboardGates.drawFrame(graphics, spriteX, columnY - gateHeights[layer], 0, layer);
                spriteX = 66 + ((gateOffsets[segment] + offsetX + 28 << 9) / scale - gateWidths[layer] >> 1);
                Resources.snowboardGates.drawFrame(graphics, spriteX, columnY - gateHeights[layer], 1, layer);
                layer = 5;
            }
            zoom -= 3;
            scale -= 10;
        }
        // Clip widened to the full 176-pixel height for the panel.
        graphics.setClip(0, 0, 132, 176);
        graphics.drawImage(Resources.snowboardPanel, 0, 154, Graphics.TOP | Graphics.LEFT);
        speedGauge.paintFill(graphics);
        distanceGauge.paintFill(graphics);
        Resources.drawClock(graphics);
        drawPenalty();
        // The banner shows before the first move and after the run ends.
        if (ended || fixedDistance == 0) {
            GameScreen2.drawLevelBanner(graphics);
        }
        if (GameScreen2.snowEnabled) {
            // The snow scrolls by one frame's change in the same values the background follows.
            snowEffect.scrollVertical((skyOffset >> 4) - (lastSky >> 4));
            snowEffect.scroll((lastOffsetX >> 2) - (offsetX >> 2));
            snowEffect.render(graphics);
        }
        // These must be updated every frame, even with the snow off, so the next scroll uses one
        // frame's change.
        lastSky = skyOffset;
        lastOffsetX = offsetX;
    }
    /**
     * Per view row: left post x relative to 66 (0 for no gate) and right post absolute x. postX2
     * is read only where postX is nonzero.
     */
    public int[] postX = new int[85];
    public int[] postX2 = new int[85];

    /**
     * Scales by depth 256 + index * 10, the forward loop's scale at that row. The banner spans the
     * track width 33792 / depth and starts (176 - gate height) * 256 / depth above y. Each side
     * pole is a quarter of a scaled gate width, at least 1 pixel, and runs from the banner top
     * down to y.
     */
    private final void drawPost(int index, int x, int y, boolean solid) {
        int depth = 256 + index * 10;
        int width = 33792 / depth;
        int bandHeight = (gateHeights[5] << 8) / depth;
        int sideWidth = (gateWidths[5] << 6) / depth;
        int topOffset = (176 - gateHeights[5] << 8) / depth;
        if (solid) {
            graphics.setColor(49, 104, 28);
            graphics.fillRect(x, y - topOffset, width, bandHeight);
        } else {
            // checkered finish banner
            for (int band = 0; band < 10; band++) {
                if ((band & 1) == 0) {
                    graphics.setColor(255, 255, 255);
                } else {
                    graphics.setColor(0, 0, 0);
                }
                // Widths are differences of rounded boundaries, so ten columns fill the width
                // exactly: width 132 gives 13, 13, 13, 13, 14, 13, 13, 13, 13, 14.
                graphics.fillRect(x + band * width / 10, y - topOffset, (band + 1) * width / 10 - band * width / 10, bandHeight / 2);
                if ((band & 1) == 0) {
                    graphics.setColor(0, 0, 0);
                } else {
                    graphics.setColor(255, 255, 255);
                }
                graphics.fillRect(x + band * width / 10, y - topOffset + bandHeight / 2, (band + 1) * width / 10 - band * width / 10, bandHeight / 2);
            }
        }
        if (sideWidth < 1) {
            sideWidth = 1;
        }
        graphics.setColor(68, 68, 85);
        graphics.fillRect(x, y - topOffset, sideWidth, topOffset);
        graphics.fillRect(x + width - sideWidth, y - topOffset, sideWidth, topOffset);
    }
    public int carry;
    public int loopIndex;

    /**
     * Adds 5 to the ones digit with decimal carry. For example, 095 becomes 100: ones reach 10,
     * giving 0 and carry 1; tens reach 10, giving 0 and carry 1.
     */
    private final void addPenalty() {
        penaltyDigits[2] += 5;
        if (penaltyDigits[2] >= 10) {
            carry = 1;
            penaltyDigits[2] -= 10;
        } else {
            carry = 0;
        }
        penaltyDigits[1] += carry;
        if (penaltyDigits[1] >= 10) {
            carry = 1;
            penaltyDigits[1] -= 10;
        } else {
            carry = 0;
        }
        penaltyDigits[0] += carry;
    }

    private final void drawPenalty() {
        // Centres the frame on the 12-pixel block of three digits spaced 4 pixels apart at x 49, y
        // 168.
        graphics.drawImage(Resources.snowboardPenaltyFrame, 49 - (Resources.snowboardPenaltyFrame.getWidth() - 12) / 2, 168 - (Resources.snowboardPenaltyFrame.getHeight() - Resources.digits.getFirstFrameHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        for (loopIndex = 0; loopIndex < penaltyDigits.length; loopIndex++) {
            Resources.digits.drawFrame(graphics, 49 + loopIndex * 4, 168, 0, penaltyDigits[loopIndex]);
        }
    }

    public final void keyPressed(int keyCode) {
        // soft key leaves the level
        if (keyCode == -4) {
            stop();
            SWS.menu.endLevel(false);
        }
        // Once FIRE has set started, a later FIRE after the end leaves the level, or in free play
        // restarts the run.
        action = SWS.canvas.getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            if (!started) {
                started = true;
            }
            if (started && ended) {
                if (!GameScreen2.isFreePlay()) {
                    stop();
                    SWS.menu.endLevel(false);
                }
            }
            if (started && ended && GameScreen2.isFreePlay()) {
                // In free play the run restarts. reset() clears started, so it is set again to
                // restart the run without another FIRE press.
                fixedDistance = 1;
                reset();
                started = true;
            }
        }
        // Steering works only before the finish row; keyReleased returns it to 1.
        if (distance < 3600 && started) {
            if (action == Canvas.LEFT) {
                steering = 0;
            }
            if (action == Canvas.RIGHT) {
                steering = 2;
            }
        }
    }

    /**
     * Releasing either direction key straightens the rider, even if the other key is still held.
     */
    public final void keyReleased(int keyCode) {
        action = SWS.canvas.getGameAction(keyCode);
        if ((action == Canvas.LEFT || action == Canvas.RIGHT) && distance < 3600) {
            steering = 1;
        }
    }

    /**
     * Leaving the screen ends the level with true, unlike the exit key's false.
     */
    public void onHideNotify() {
        stop();
        SWS.menu.endLevel(true);
    }
    /**
     * Previous frame's offsetX and skyOffset, kept for the snow scroll amounts.
     */
    private int lastOffsetX;
    private int lastSky;
    /**
     * Set when distance passes 50 and cleared past 3600; tick() runs the clock only while it is
     * set.
     */
    private boolean inRoad;
    /**
     * Per row of the 85-row view, filled near to far and read far to near: screen y, visible strip
     * height, and barrier x relative to 66.
     */
    public int[] columnTops = new int[85];
    public int[] columnHeights = new int[85];
    public int[] barrierX = new int[85];
    /**
     * Three nearest barrier widths, set once in the constructor.
     */
    private final int barrierRange;


    public void stop() {
    }

    public void resume() {
        ready = true;
    }

    // maps the run total to a rating clamped to 0..1000
    public int getResult() {
        // Weights: the first clock pair counts 6000, the second 100, the third 1, and each penalty
        // point 100. The total minus 6000 is scaled so 6000 rates 1000 and 18000 rates 0, and
        // 12000 gives 500. Five penalty points cost 500 * 1000 / 12000 = 41.
        int result = 1000 - (6000 * (Resources.clockDigits[0] * 10 + Resources.clockDigits[1]) + 100 * (Resources.clockDigits[2] * 10 + Resources.clockDigits[3]) +
                (Resources.clockDigits[4] * 10 + Resources.clockDigits[5]) + 100 * (penaltyDigits[0] * 100 + penaltyDigits[1] * 10 + penaltyDigits[2]) - 6000) * 1000 / 12000;
        if (result > 1000) {
            result = 1000;
        } else if (result < 0) {
            result = 0;
        }
        return result;
    }

}
