/*
 * Runs one ski-jump attempt frame by frame: tick drives updateState, which moves the jumper and
 * world through the phases and handles the chord queue, while render draws the scene from the same
 * fields. keyPressed passes digit keys to selectChoice, which matches them against chordTable and
 * puts each finished chord in the queue. updateState then plays that chord's frameSequences entry
 * on the jumper and records perfectCounts and hitTimes. At touchdown, computeScore turns those
 * counts into six judge digits and a total. World position, tile offsets and tileIndex are shared
 * between updateState and drawTiles, and resetGame must run before the first frame; the
 * constructor and FIRE on the score screen both call it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One run of the game: the jumper climbs a ramp of tiles, flies off it, the player types digit
 * chords while it falls, then six judge digits and a total are shown. phase runs 7 (intro box), 0
 * to 5 in flight, then 6 (score).
 */
public class GameScreen extends BaseScreen
{
    /**
     * Ramp layout, read left to right; each entry is a skiTiles frame and an index into the width,
     * height and advance tables. Two adjacent 2s count as a single step for height and position.
     */
    private static int[] tileKinds = {0, 0, 0, 1, 2, 2, 3, 4};
    /**
     * Read once from the frame widths when the class initializes, so Resources.skiTiles has to be
     * loaded before GameScreen is first used.
     */
    private static int[] tileWidths = {Resources.skiTiles.getFrameWidth(0, 0), Resources.skiTiles.getFrameWidth(0, 1), Resources.skiTiles.getFrameWidth(0, 2), Resources.skiTiles.getFrameWidth(0, 3), Resources.skiTiles.getFrameWidth(0, 4)};
    
    /**
     * How far drawY and tileOffsetY move after a tile of each kind; kind 0 drops by its own width.
     */
    private static int[] tileHeights = {tileWidths[0], 20, -20, -1, -3};
    /**
     * World-y change across a tile of each kind in pixels, shifted into 8-bit fixed point for
     * tilePos and for the slope interpolation in phase 1.
     */
    private static int[] tileAdvance = {tileWidths[0], 23, 0, -23, -3};
    
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    
    /**
     * Vertical offset of each background piece row; index matches itemKind.
     */
    public static final int[] rowYs = {76, 76, 57};
    /**
     * Widths of items 0, 2 and 4, one per itemKind; they set item spacing in shuffleItems and the
     * point where moveItems respawns an item off the left edge.
     */
    public static final int[] rowWidths = {Resources.skiItems.getFrameWidth(0, 0), Resources.skiItems.getFrameWidth(0, 2), Resources.skiItems.getFrameWidth(0, 4)};
    /**
     * Horizontal step between digits in the chord panel.
     */
    private static final int digitWidth = smallFont.stringWidth("8");
    
    /**
     * First tile still on screen; drawTiles starts drawing here, and updateState advances it when
     * tileOffsetX passes that tile's width.
     */
    private int tileIndex;
    
    /**
     * worldX and worldY are fixed point with 8 fractional bits.
     */
    private int worldX;
    
    private int worldY;
    
    private int lastWorldX;
    private int lastWorldY;
    
    /**
     * Screen position of tile tileIndex; drawTiles lays the remaining tiles out from here.
     */
    private int tileOffsetX;
    
    private int tileOffsetY;
    
    /**
     * Counts phase 2 frames and then keeps counting through phases 3 and 4, where it is the clock
     * stored in hitTimes.
     */
    private int stateTimer;
    
    /**
     * World y of each tile's left edge in fixed point; tiles before the start index stay 0.
     */
    private int[] tilePos;
    
    /**
     * Horizontal speed in fixed point, added to worldX each frame; fallSpeed is the vertical
     * counterpart used once the jumper leaves the ramp.
     */
    private int velocity;
    private int fallSpeed;
    
    /**
     * FIRE moves 7 to 0, reaching x=46 moves 0 to 1, leaving the ramp moves 1 to 2, five frames
     * move 2 to 3, the pinned ground moves 3 to 4, touchdown moves 4 to 5, stopping moves 5 to 6,
     * and FIRE on 6 resets or leaves.
     */
    private byte phase;
    
    /**
     * Scroll offsets of the two ground strips, wrapped by their image widths so tiling from them
     * covers the screen.
     */
    private int edgeScrollX;
    private int groundScrollX;
    
    private int screenY;
    
    private int jumperX;
    private int jumperY;
    
    /**
     * jumperY when phase 4 began; the on-screen fall is measured from here.
     */
    private int landY;
    private int jumperFrame;
    private int skisFrame;
    
    /**
     * jumpAccum is the fixed-point distance covered in phase 0; fallAccum sums fallSpeed in phase
     * 4 and is shifted by 11 to screen pixels.
     */
    private int jumpAccum;
    private int fallAccum;
    
    /**
     * Jumper frames for phase 5, one per frame, with the last one held; which array is used is
     * chosen at touchdown.
     */
    private static final int[] goodLanding = {2, 2, 2, 2, 2, 2, 11};
    private static final int[] badLanding = {12, 12, 13, 13, 14, 14, 15};
    /**
     * computeScore and the touchdown sound compare this reference by identity against goodLanding
     * and badLanding.
     */
    private int[] landingFrames;
    private int landingIndex;
    
    /**
     * Drawn over the scene and scrolled with the world only when GameScreen2.snowEnabled is set.
     */
    public Scroller scroller;
    
    public Graphics graphics;
    
    /**
     * resetGame increments this, so the first attempt is round 1; reaching 3 sets ended when the
     * jumper stops.
     */
    public int round;
    
    /**
     * Loop and position fields used as scratch by drawTiles, render and drawScore.
     */
    private int loopIdx;
    private int drawX;
    private int drawY;
    /**
     * Static horizontal offset of the sky and backdrop; it moves by itemScroll[0] each render.
     */
    public static int bgX;
    private int itemIdx;
    
    public void tick()
    {
        // Only the simulation steps here; drawing happens separately in render.
        updateState();
    }
    
    public GameScreen(GameCanvas canvas)
    {
        super(canvas);
        
        frameDelay = 70;
        
        scroller = new Scroller(10, 8, 0, 0, 132, 176);
        
        // Starts at 0 because resetGame raises it to 1 straight away.
        round = 0;
        
        resetGame();
    }
    
    /**
     * Restores everything for a new attempt: world and tile state, jumper pose, chord panel and
     * queue, item layout and all scoring tallies, then counts the round.
     */
    private final void resetGame()
    {
        lastWorldY = 0;
        lastWorldX = 0;
        
        tileIndex = 0;
        
        worldX = 0;
        worldY = 0;
        
        tileOffsetY = 0;
        tileOffsetX = 0;
        fallSpeed = 0;
        velocity = 0;
        worldYDelta  = 0;
        worldXDelta = 0;
        
        tilePos = new int[tileKinds.length];
        
        // 46 is the jumper's fixed screen x; tile positions start from the tile under that column.
        int startIndex = 46 / Resources.skiTiles.getFrameWidth(0, 0);
        // The shift binds after the subtraction, so this is (startIndex * width - 46) << 8; with a
        // 20-px tile, startIndex is 2 and the value is (40 - 46) << 8 = -1536.
        tilePos[startIndex] = startIndex * Resources.skiTiles.getFrameWidth(0, 0) - 46 << 8;
        
        // Each tile starts where the previous one ended, using the previous kind's advance; the
        // second tile of a 2-2 pair gets no step, the same rule drawTiles and updateState use for
        // heights.
        for (int idx = startIndex + 1; idx < tileKinds.length; idx++)
        {
            tilePos[idx] = tilePos[idx - 1];
            
            if (tileKinds[idx - 1] != 2 || tileKinds[idx] != 2)
            {
                tilePos[idx] += tileAdvance[tileKinds[idx - 1]] << 8;
            }
        }
        
        // Start pose; the phase 0 formulas use the same -3 and -9 bases.
        jumperY = -9;
        jumperX = -3;
        
        jumpAccum = 0;
        fallAccum = 0;
        
        skisFrame = 0;
        jumperFrame = 0;
        
        phase = 7;
        edgeScrollX = 0;
        groundScrollX = 0;
        bgX = 0;
        
        // -1 in both means no chord is being typed and none is flashing as failed.
        activeChoice = -1;
        lastChoice = -1;
        showPanel = 0;
        flashTimer = 0;
        frameStep = 0;
        buildChoices();
        // Frames allowed between chord digits; selectChoice restores this after each key.
        pressTimeout = 10;
        // Equal head and tail means the chord queue is empty.
        queueTail = 0;
        queueHead = 0;
        shuffleItems();
        
        for (int idx = 0; idx < completed.length; idx++)
        {
            completed[idx] = false;
        }
        
        for (int idx = 0; idx < 5; idx++)
        {
            perfectCounts[idx] = 0;
        }
        
        for (int idx = 0; idx < hitTimes.length; idx++)
        {
            hitTimes[idx] = 0;
        }
        
        hitCount = 0;
        missCount = 0;
        
        round++;
    }
    
    /**
     * Lays tiles from tileIndex at tileOffsetX and tileOffsetY, stepping x by width and y by
     * tileHeights, and stops once a tile passes the 132x176 screen or the tiles run out.
     */
    private final void drawTiles()
    {
        loopIdx = tileIndex;
        drawX = tileOffsetX;
        drawY = tileOffsetY;
        
        if (loopIdx < tileKinds.length)
        {
            do
            {
                Resources.skiTiles.drawFrame(graphics, drawX, drawY, 0, tileKinds[loopIdx]);
                
                drawX += tileWidths[(tileKinds[loopIdx])];
                
                // The index check comes first so loopIdx + 1 is only read when it is inside the
                // array.
                if (loopIdx >= tileKinds.length - 1 || ((tileKinds[loopIdx + 1] != 2) || (tileKinds[loopIdx] != 2)))
                {
                    drawY += tileHeights[tileKinds[loopIdx]];
                }
                
                loopIdx++;
            }
            while (drawX < 132 && drawY < 176 && loopIdx < tileKinds.length);
        }
    }
    
    /**
     * Draws back to front each frame: sky, backdrop, three item rows, ground and edge strips, ramp
     * tiles, jumper and skis, then the chord panel, score, intro box, level banner and snow.
     */
    public final void render()
    {
        // Taken fresh each frame; drawTiles, drawChoices and drawScore all draw through this
        // field.
        graphics = canvas.getGraphics();
        
        if ((GameScreen2.snowEnabled))
        {
            scroller.scroll((worldY >> 10) - (lastWorldY >> 2));
            scroller.scrollVertical((worldX >> 9) - (lastWorldX >> 9));
        }
        
        // Sky and hills move by the slowest item step for a parallax effect.
        bgX -= itemScroll[0];
        // worldY >> 11 is the world's pixel y divided by 8, so with worldY at 80 px the sky sits
        // 10 px higher.
        graphics.drawImage(Resources.skiSky, bgX, -(worldY >> 11), Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(Resources.skiBackdrop, bgX, -(worldY >> 11) + 82, Graphics.LEFT | Graphics.TOP);
        
        // A second backdrop copy fills the gap when the first no longer reaches the right edge at
        // x=132.
        if (bgX + Resources.skiBackdrop.getWidth() < 132)
        {
            graphics.drawImage(Resources.skiBackdrop, bgX + Resources.skiBackdrop.getWidth(), -(worldY >> 11) + 82, Graphics.LEFT | Graphics.TOP);
        }
        
        // When the sky is pushed down past y=0, the strip above it is filled with a flat sky
        // colour.
        if (-(worldY >> 11) > 0)
        {
            graphics.setColor(108, 155, 221);
            graphics.fillRect(0, 0, 132, -(worldY >> 11) + 1);
        }
        
        itemIdx = 0;
        
        // Three passes draw the item kinds in order 0, 1, 2, so later kinds overlap earlier ones.
        while (itemIdx < 12)
        {
            if (itemKind[itemIdx] == 0)
            {
                // Items stand on their row, measured from the backdrop top at 82 and raised by 16.
                Resources.skiItems.drawFrame(graphics, itemX[itemIdx], -(worldY >> 11) + 82 + rowYs[0] - 16, 0, 0);
            }
            
            itemIdx++;
        }
        
        itemIdx = 0;
        
        while (itemIdx < 12)
        {
            if (itemKind[itemIdx] == 1)
            {
                Resources.skiItems.drawFrame(graphics, itemX[itemIdx], -(worldY >> 11) + 82 + rowYs[1] - 16, 0, 2);
            }
            
            itemIdx++;
        }
        
        itemIdx = 0;
        
        while (itemIdx < 12)
        {
            if (itemKind[itemIdx] == 2)
            {
                Resources.skiItems.drawFrame(graphics, itemX[itemIdx], -(worldY >> 11) + 82 + rowYs[2] - 16, 0, 4);
            }
            
            itemIdx++;
        }
        
        int groundX = groundScrollX;
        
        // Same vertical scale as the sky, so the ground and backdrop move together.
        screenY = -(worldY >> 11) + 164;
        
        if (screenY < 176)
        {
            // Tiles the 85-pixel ground strip across the width; groundScrollX wraps within 85 in
            // updateState.
            while (groundX < 132)
            {
                graphics.drawImage(Resources.skiGround, groundX, screenY, Graphics.LEFT | Graphics.TOP);
                groundX += 85;
            }
        }
        
        int edgeX = edgeScrollX;
        // The edge strip sits directly below the ground strip.
        screenY += Resources.skiGround.getHeight();
        
        if (screenY < 176)
        {
            while (edgeX < 132)
            {
                graphics.drawImage(Resources.skiGroundEdge, edgeX, screenY, Graphics.LEFT | Graphics.TOP);
                edgeX += 56;
            }
        }
        
        drawTiles();
        
        Resources.skiJumper.drawFrame(graphics, jumperX, jumperY, 0, jumperFrame);
        
        // Skis are overlaid only for jumper frames 0 to 2.
        if (jumperFrame <= 2)
        {
            Resources.skiSkis.drawFrame(graphics, jumperX, jumperY, 0, skisFrame);
        }
        
        // showPanel is 1 before take-off, which greys the digits, and 2 during flight; 0 hides the
        // panel.
        if (showPanel > 0)
        {
            drawChoices();
        }
        
        if (phase == 6)
        {
            drawScore();
        }
        
        int boxX;
        
        if (phase == 7)
        {
            graphics.setColor(255, 255, 255);
            graphics.setFont(GameScreen2.largeFont);
            // The box is 144/128 of the wider of the two text lines, so 80 px of text gives a 90
            // px box.
            boxWidth = GameScreen2.largeFont.stringWidth(GameScreen2.uiTexts[14][GameScreen2.settings[0]]) * 144 / 128;
            
            if (GameScreen2.largeFont.stringWidth(GameScreen2.uiTexts[14][GameScreen2.settings[0] + 2]) > boxWidth)
            {
                boxWidth = GameScreen2.largeFont.stringWidth(GameScreen2.uiTexts[14][GameScreen2.settings[0] + 2]) * 144 / 128;
            }
            
            int textX;
            
            boxX = (132 - boxWidth) / 2;
            // Centres a three-line block around y=88.
            screenY = 88 - 3 * GameScreen2.largeFont.getHeight() / 2;
            
            // Free play leaves out the round line, so the box is two lines high and starts one
            // line lower.
            if (!(GameScreen2.isFreePlay()))
            {
                graphics.fillRect(boxX, screenY - 5, boxWidth, GameScreen2.largeFont.getHeight() * 3 + 10);
                graphics.setColor(25, 87, 171);
                graphics.drawRect(boxX, screenY - 5, boxWidth, GameScreen2.largeFont.getHeight() * 3 + 10);
            }
            else
            {
                screenY += GameScreen2.largeFont.getHeight();
                graphics.fillRect(boxX, screenY - 5, boxWidth, GameScreen2.largeFont.getHeight() * 2 + 10);
                graphics.setColor(25, 87, 171);
                graphics.drawRect(boxX, screenY - 5, boxWidth, GameScreen2.largeFont.getHeight() * 2 + 10);
                screenY -= GameScreen2.largeFont.getHeight();
            }
            
            if (!(GameScreen2.isFreePlay()))
            {
                textX = (132 - GameScreen2.largeFont.stringWidth("" + this.round + ". " + GameScreen2.uiTexts[11][GameScreen2.settings[0]])) / 2;
                graphics.drawString("" + this.round + ". " + GameScreen2.uiTexts[11][GameScreen2.settings[0]], textX, screenY, Graphics.LEFT | Graphics.TOP);
            }
            
            textX = (132 - GameScreen2.largeFont.stringWidth(GameScreen2.uiTexts[14][GameScreen2.settings[0]])) / 2;
            screenY += GameScreen2.largeFont.getHeight();
            graphics.drawString(GameScreen2.uiTexts[14][GameScreen2.settings[0]], textX, screenY, Graphics.LEFT | Graphics.TOP);
            textX = (132 - GameScreen2.largeFont.stringWidth(GameScreen2.uiTexts[14][GameScreen2.settings[0] + 2])) / 2;
            screenY += GameScreen2.largeFont.getHeight();
            graphics.drawString(GameScreen2.uiTexts[14][GameScreen2.settings[0] + 2], textX, screenY, Graphics.LEFT | Graphics.TOP);
        }
        
        if (phase == 6)
        {
            GameScreen2.drawLevelBanner(graphics);
        }
        
        if ((GameScreen2.snowEnabled))
        {
            scroller.render(graphics);
        }
    }
    
    /**
     * The phase blocks run in sequence within one call, so a change made earlier takes effect in
     * later blocks the same frame. For example, leaving the ramp in phase 1 runs the flight block
     * at once, while phase 5, checked before phase 4, first runs on the frame after touchdown.
     */
    private final void updateState()
    {
        // worldX and worldY are fixed point (<<8); lastWorldX and lastWorldY hold last frame's
        // values, so each phase turns the change into whole-pixel deltas.
        lastWorldX = worldX;
        lastWorldY = worldY >> 8;
        
        //прилежение вверх
        if (phase == 0 || phase == 1)
        {
            //повышаем скорость
            velocity += 126;
            
            //ограничение
            if (velocity > 2525)
            {
                // From 0, twenty steps of 126 give 2520 and the 21st is clipped, about 9.9 px per
                // frame.
                velocity = 2525;
            }
        }
        
        //прилежение вверх и начаная часть
        if (phase == 0)
        {
            //accum v/256
            jumpAccum += velocity;
            //предел прыжка - начальная часть
            jumperX = -3 + (jumpAccum >> 8);
            
            // Once the jumper reaches the fixed column x=46, it stops moving right and the world
            // starts scrolling instead.
            if (jumperX > 46 - Resources.skiJumper.getFirstFrameWidth() / 2)//прекращение прыжка
            {
                phase = 1;
                jumperX = 46 - Resources.skiJumper.getFirstFrameWidth() / 2;
                
                // worldX keeps only the distance beyond the part spent moving the jumper on
                // screen; for example, 50 px travelled with 43 px used on screen leaves 7 px of
                // world scroll.
                worldX = jumpAccum;
                
                //частичная коррекция
                jumpAccum = jumperX - -3 << 8;
                worldX -= jumpAccum;
                
                worldXDelta = (worldX >> 8) - lastWorldX;
            }
            
            // x and y change by the same amount, so the jumper slides down at 45 degrees until it
            // reaches the column.
            jumperY = -9 + (jumpAccum >> 8);
        }
        
        if (phase == 1)
        {
            worldX += velocity;
            
            worldXDelta = (worldX >> 8) - (lastWorldX >> 8);
            
            int advanced = 0;
            tileOffsetX -= worldXDelta;
            
            // An if rather than a loop, so at most one tile is dropped per frame; this relies on
            // the capped speed of about 9.9 px per frame.
            if (-tileOffsetX >= tileWidths[(tileKinds[tileIndex])])
            {
                tileOffsetX += tileWidths[(tileKinds[tileIndex])];
                advanced = 1;
            }
            
            int scanTile = tileIndex;
            
            if (advanced != 0)
            {
                scanTile++;
            }
            
            int spanOffset = tileOffsetX;
            
            // Finds the tile under x=46; running past the last tile means the jumper has left the
            // ramp.
            while (scanTile < tileKinds.length && spanOffset + tileWidths[tileKinds[scanTile]] < 46)
            {
                spanOffset += tileWidths[tileKinds[scanTile]];
                scanTile++;
            }
            
            if (scanTile < tileKinds.length)
            {
                int kind = tileKinds[scanTile];
                // Interpolates along the tile under x=46: 10 px into a 40-px-wide kind 1 tile adds
                // 10 * 23 * 256 / 40 = 1472, which is 5.75 px.
                worldY = tilePos[scanTile] + (46 - spanOffset) * tileAdvance[kind] * 256 / tileWidths[kind];
                worldYDelta = (worldY >> 8) - lastWorldY;
                tileOffsetY -= worldYDelta;
                
                // Kind 4 has no skis frame, so the previous one stays.
                if (kind <= 3)
                {
                    skisFrame = kind;
                }
                
                // Kinds 0 to 2 give jumper frame 0 and kinds 3 to 4 give frame 1.
                jumperFrame = kind / 3;
            }
            else
            {
                // Vertical speed starts as minus the ramp speed, and gravity adds 157 per frame;
                // from 2525 it turns positive on the 17th frame.
                phase = 2;
                stateTimer = 0;
                fallSpeed = -velocity;
            }
            
            if (advanced != 0)
            {
                // Same pair rule as drawTiles, so tileOffsetY follows the drawn tiles; tileIndex
                // is raised only after this so the old tile's height is used.
                if ((tileIndex >= tileKinds.length - 1 || (tileKinds[tileIndex + 1] != 2 || tileKinds[tileIndex] != 2)))
                {
                    
                    tileOffsetY += tileHeights[tileKinds[tileIndex]];
                }
            }
            
            if (advanced != 0)
            {
                tileIndex++;
            }
        }
        
        // Phases 2 and 3 are the free flight: drag of 8 and gravity of 157 per frame, with tiles
        // scrolling off like in phase 1.
        if (phase > 1 && phase < 4)
        {
            velocity -= 8;
            worldX += velocity;
            
            worldXDelta = (worldX >> 8) - (lastWorldX >> 8);
            
            fallSpeed += 157;
            worldY += fallSpeed;
            
            worldYDelta = (worldY >> 8) - lastWorldY;
            
            tileOffsetX -= worldXDelta;
            tileOffsetY -= worldYDelta;
            
            // tileIndex can reach the end of the tiles once all of them have scrolled away, hence
            // the bound check.
            if (tileIndex < tileKinds.length && -tileOffsetX >= tileWidths[tileKinds[tileIndex]])
            {
                tileOffsetX += tileWidths[tileKinds[tileIndex]];
                
                if ((tileIndex >= tileKinds.length - 1 || (tileKinds[tileIndex + 1] != 2 || tileKinds[tileIndex] != 2)))
                {
                    tileOffsetY += tileHeights[tileKinds[tileIndex]];
                }
                
                tileIndex++;
            }
        }
        
        // Five frames after leaving the ramp, the jumper takes its flight pose and the panel
        // becomes live.
        if (phase == 2)
        {
            stateTimer++;
            
            if (stateTimer > 4)
            {
                jumperFrame = 2;
                skisFrame = 3;
                phase = 3;
                showPanel = 2;
                stateTimer = 0;
            }
        }
        
        if (phase == 3 || phase == 4)
        {
            stateTimer++;
            
            // pressTimeout counts down from 10 only while a chord is being typed.
            if (activeChoice >= 0 && pressTimeout > 0)
            {
                pressTimeout--;
            }
            
            // A chord left unfinished when the timeout runs out flashes red for 10 frames.
            if (activeChoice >= 0 && pressTimeout == 0 && pressCount < chordTable[activeChoice][0])
            {
                flashTimer = 10;
                lastChoice = activeChoice;
                activeChoice = -1;
            }
            
            // On the flash's last frame both markers are cleared, so keys work again once
            // flashTimer reaches 0.
            if (flashTimer == 1)
            {
                lastChoice = -1;
                activeChoice = -1;
            }
            
            if (flashTimer > 0)
            {
                flashTimer--;
            }
            
            // Plays one frame of the chord at the queue head per update; frameStep is shared, so
            // chords animate one after another.
            if (queueHead != queueTail)
            {
                jumperFrame = frameSequences[queue[queueHead]][frameStep];
                frameStep++;
                
                if (frameStep == frameSequences[queue[queueHead]].length)
                {
                    frameStep = 0;
                    // Clearing completed lets that chord be typed again after its animation; each
                    // finished play adds to perfectCounts.
                    completed[queue[queueHead]] = false;
                    perfectCounts[queue[queueHead]]++;
                    // hitTimes has 10 slots; a chord can finish again once its frames have played,
                    // so hits past the tenth are scored but their times are not kept.
                    if (hitCount < hitTimes.length)
                    {
                        hitTimes[hitCount++] = stateTimer;
                    }
                    
                    // Circular queue of 6 slots; a chord is queued only when not completed, and
                    // completed clears only when it leaves, so at most 5 entries wait and the
                    // queue never wraps onto itself.
                    queueHead++;
                    
                    if (queueHead > queue.length - 1)
                    {
                        queueHead = 0;
                    }
                }
            }
        }
        
        // Phase 5 slows by 126 per frame, so from 2525 the slide stops after 21 frames.
        if (phase == 5)
        {
            velocity -= 126;
            
            if (velocity < 0)
            {
                velocity = 0;
            }
            
            worldX += velocity;
            
            worldXDelta = (worldX >> 8) - (lastWorldX >> 8);
            
            jumperFrame = landingFrames[landingIndex];
            
            landingIndex++;
            
            if (landingIndex > landingFrames.length - 1)
            {
                landingIndex = landingFrames.length - 1;
            }
            
            if (velocity == 0)
            {
                worldYDelta = 0;
                worldXDelta = 0;
                // ended becomes true only when the third round stops.
                ended = round == 3;
                
                phase = 6;
            }
        }
        
        // The world y is pinned now, so the fall is drawn by moving the jumper on screen at the
        // same 1/8 scale.
        if (phase == 4)
        {
            velocity -= 8;
            worldX += velocity;
            
            worldXDelta = (worldX >> 8) - (lastWorldX >> 8);
            
            fallSpeed += 157;
            fallAccum += fallSpeed;
            jumperY = landY + (fallAccum >> 11);
            
            // 111 is the landing line on screen.
            if (jumperY >= 111)
            {
                jumperY = 111;
                phase = 5;
                skisFrame = 2;
                
                // Landing on jumper frame 2 picks the good landing frames; any other frame picks
                // badLanding, which scores zero.
                if (jumperFrame == 2)
                {
                    landingFrames = goodLanding;
                }
                else
                {
                    landingFrames = badLanding;
                }
                
                computeScore();
                
                // Sound 0 plays for a bad landing or a zero score; otherwise sound 1.
                if (landingFrames != goodLanding || totalScore == 0)
                {
                    GameScreen2.playSound(0);
                }
                else
                {
                    GameScreen2.playSound(1);
                }
                
                landingIndex = 0;
                showPanel = 0;
            }
        }
        
        if (phase == 3)
        {
            // Once the ground strip's bottom would rise above the screen edge, worldY is pinned
            // there and the jumper falls on screen in phase 4.
            if (-(worldY >> 11) + 164 + Resources.skiGroundEdge.getHeight()
                    + Resources.skiGround.getHeight() < 176)
            {
                // The shift binds last: with strip heights of 10 and 12, 164 + 22 - 176 = 10, so
                // worldY = 10 << 11 and the strip's bottom sits exactly at y=176.
                worldY = 164 + Resources.skiGroundEdge.getHeight()
                        + Resources.skiGround.getHeight() - 176 << 11;
                
                phase = 4;
                landY = jumperY;
            }
        }
        
        if (phase != 7 && phase != 6)
        {
            edgeScrollX -= worldXDelta;
            
            // Each wrap adds one image width, keeping the offset near the range -56 to 0 so the
            // loop in render starts at or left of the edge.
            if (-edgeScrollX > 56)
            {
                edgeScrollX += 56;
            }
            
            groundScrollX -= worldXDelta;
            
            if (-groundScrollX > 85)
            {
                groundScrollX += 85;
            }
            
            // Item scroll speeds are 1, 1/4 and 1/8 of the world speed; kind 0 is the slowest.
            itemScroll[2] = (worldX >> 8) - (lastWorldX >> 8);
            
            itemScroll[1] = (worldX >> 10) - (lastWorldX >> 10);
            
            itemScroll[0] = (worldX >> 11) - (lastWorldX >> 11);
            moveItems();
        }
    }
    
    /**
     * Shuffles shuffleBuf in place with 100 random swaps of two positions each; a swap may pick
     * the same position twice.
     */
    private void shuffleDigits()
    {
        // About 2^31/10, so nextInt() >>> 1, which is never negative, divided by it gives 0 to 9
        // for shuffleBuf.
        int divisor = 214748365;
        
        for (int pass = 0; pass < 100; pass++)
        {
            int first = (SWS.random.nextInt() >>> 1) / divisor;
            int second = (SWS.random.nextInt() >>> 1) / divisor;
            
            int tmp = shuffleBuf[first];
            shuffleBuf[first] = shuffleBuf[second];
            shuffleBuf[second] = tmp;
        }
    }
    
    /**
     * Picks five distinct leading digits from the first shuffle, then builds each chord from a
     * fresh shuffle with its pick moved to the front. Digits within a chord are distinct, and the
     * leading digits differ between chords, so selectChoice can find a chord by its first digit.
     * Lengths are 3, 4, 4, 5, 5.
     */
    private final void buildChoices()
    {
        int[] picks = new int[5];
        
        for (int idx = 0; idx < 10; idx++)
        {
            shuffleBuf[idx] = idx;
        }
        
        shuffleDigits();
        
        for (int idx = 0; idx < picks.length; idx++)
        {
            picks[idx] = shuffleBuf[idx];
        }
        
        int choice = 0;
        
        while (choice < 5)
        {
            shuffleDigits();
            
            int pos;
            // Always stops before 10, because shuffleBuf holds each digit 0 to 9 once.
            for (pos = 0; pos < 10 && shuffleBuf[pos] != picks[choice]; pos++)
            {
            }
            
            int tmp = shuffleBuf[0];
            shuffleBuf[0] = shuffleBuf[pos];
            shuffleBuf[pos] = tmp;
            
            int len;
            if (choice < 1)
            {
                len = 3;
            }
            else if (choice < 3)
            {
                len = 4;
            }
            else
            {
                len = 5;
            }
            
            // Row layout is the length, then the digits; 6 slots fit the longest chord of 5.
            chordTable[choice][0] = len;
            
            for (int k2 = 0; k2 < len; k2++)
            {
                chordTable[choice][k2 + 1] = shuffleBuf[k2];
            }
            
            choice++;
        }
    }
    
    /**
     * Draws one row per chord, 14 px apart from y=8 and starting at x=97. The last matching colour
     * rule wins, so completed green overrides the red flash, which overrides typed-so-far green,
     * which overrides the grey or blue base.
     */
    private final void drawChoices()
    {
        int y = 8;
        graphics.drawImage(Resources.skiChordPanel, 82, 5, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(smallFont);
        int choiceIdx = 0;
        
        while (choiceIdx < chordLengths.length)
        {
            int x = 82;
            x += 15;
            int n = 1;
            
            while (n <= chordTable[choiceIdx][0])
            {
                if (showPanel == 1)
                {
                    graphics.setColor(87, 87, 87);
                }
                else
                {
                    graphics.setColor(8, 64, 140);
                }
                
                if (activeChoice == choiceIdx && pressCount >= n)
                {
                    graphics.setColor(23, 141, 0);
                }
                
                if (lastChoice == choiceIdx)
                {
                    graphics.setColor(162, 1, 1);
                }
                
                if (completed[choiceIdx])
                {
                    graphics.setColor(23, 141, 0);
                }
                
                graphics.drawString("" + chordTable[choiceIdx][n], x, y, Graphics.LEFT | Graphics.TOP);
                n++;
                x += digitWidth;
            }
            
            choiceIdx++;
            y += 14;
        }
    }
    
    /**
     * The first digit starts the uncompleted chord whose first digit matches; each later digit
     * must be the next one in that chord. For chord 3,4,7,1, pressing 4 starts it with pressCount
     * 1, 7 makes 2 and 1 makes 3, which equals the length and queues it. A wrong digit or a spent
     * timeout counts a miss and flashes the row.
     */
    private final void selectChoice(int digit)
    {
        if (activeChoice < 0)
        {
            searchIdx = 0;
            
            while (searchIdx < chordTable.length && chordTable[searchIdx][1] != digit)
            {
                searchIdx++;
            }
            
            if (searchIdx < chordTable.length && !completed[searchIdx])
            {
                activeChoice = searchIdx;
                pressCount = 1;
            }
        }
        else
        {
            pressCount++;
            
            // pressCount reaches at most the chord length before activeChoice is cleared, so the
            // index stays within the row.
            if (chordTable[activeChoice][pressCount] != digit || pressTimeout <= 0)
            {
                lastChoice = activeChoice;
                activeChoice = -1;
                missCount++;
                flashTimer = 10;
            }
            else if (pressCount == chordTable[activeChoice][0])
            {
                queue[queueTail] = activeChoice;
                queueTail++;
                completed[activeChoice] = true;
                
                if (queueTail > queue.length - 1)
                {
                    queueTail = 0;
                }
                
                activeChoice = -1;
            }
        }
        
        // Reset after every digit, including one that started no chord.
        pressTimeout = 10;
    }
    /**
     * Gives each of the 12 items a random kind 0 to 2 and places it a random 0 to 3 widths beyond
     * the previous item of the same kind, spreading each row out to the right.
     */
    private void shuffleItems()
    {
        int[] counts = {0, 0, 0};
        
        for (int i = 0; i < 12; i++)
        {
            itemKind[i] = (SWS.random.nextInt() >>> 1) / 715827883;
            itemX[i] = counts[itemKind[i]] + Math.abs(SWS.random.nextInt()) % (3 * rowWidths[itemKind[i]]);
            counts[itemKind[i]] = itemX[i];
        }
    }
    
    /**
     * Moves each item by its kind's scroll for this frame and respawns it once it is fully off the
     * left edge.
     */
    private void moveItems()
    {
        for (int i = 0; i < 12; i++)
        {
            itemX[i] -= itemScroll[itemKind[i]];
            
            if (itemX[i] < -rowWidths[itemKind[i]])
            {
                respawnItem(i);
            }
        }
    }
    
    private void respawnItem(int i)
    {
        // The respawned item may change row and enters at the right edge, x=132.
        itemKind[i] = (SWS.random.nextInt() >>> 1) / 715827883;
        itemX[i] = 132;
    }
    
    /**
     * Adds a bonus for each chord play, halved for each repeat of the same chord; chord 0 played
     * three times gives 200 + 100 + 50. It then subtracts the time spread of the plays and 50 per
     * miss, and clamps the base to 0 to 1000. Six judges each score (base plus noise) / 100,
     * capped at 10. Digits of 8, 8, 9, 8, 8, 9 give 5000 / 6 = 833 in totalScore.
     */
    private final void computeScore()
    {
        int[] bonus = {200, 300, 300, 400, 400};
        int total = 0;
        
        for (int kind = 0; kind < perfectCounts.length; kind++)
        {
            for (int shift = 0; shift < perfectCounts[kind]; shift++)
            {
                total += bonus[kind] >> shift;
            }
        }
        
        // The differences telescope, so this subtracts last hit time minus first, in frames.
        for (int idx = 1; idx < hitCount; idx++)
        {
            total -= hitTimes[idx] - hitTimes[idx - 1];
        }
        
        int base = total - missCount * 50;
        
        if (base > 1000)
        {
            base = 1000;
        }
        
        if (base < 0)
        {
            base = 0;
        }
        
        totalScore = 0;
        
        for (int slot = 0; slot < 6; slot++)
        {
            // Java's remainder keeps the sign, so the noise is -99 to 99; a base of 750 gives 6, 7
            // or 8.
            int value = (base + SWS.random.nextInt() % 100) / 100;
            
            if (value > 10)
            {
                value = 10;
            }
            
            if (value < 0)
            {
                value = 0;
            }
            
            digitScores[slot] = value;
            
            if (value % 100 > 50 && digitScores[slot] < 10)
            {
                digitScores[slot]++;
            }
            
            // A bad landing or a zero base zeroes every judge.
            if (landingFrames == badLanding || base == 0)
            {
                digitScores[slot] = 0;
            }
            
            totalScore += digitScores[slot] * 100;
        }
        
        // totalScore is in hundredths, shown as X.YZ by drawScore.
        totalScore /= 6;
        
        // bestScore is kept across rounds and returned by getResult.
        if (bestScore < totalScore)
        {
            bestScore = totalScore;
        }
    }
    
    private final void drawScore()
    {
        graphics.setFont(bigFont);
        // Centres six boxes with five 5-px gaps between them.
        drawX = (132 - digitBoxW * 6 - 25) / 2;
        drawY = 176 - boxH - Resources.digits.getFirstFrameHeight() - 10;
        digitIndex = 0;
        
        while (digitIndex < 6)
        {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(drawX, drawY, digitBoxW, boxH);
            graphics.setColor(0, 0, 0);
            graphics.drawRect(drawX, drawY, digitBoxW, boxH);
            
            // Single digits are inset to look centred; a 10 is drawn from the box's left edge.
            if (digitScores[digitIndex] < 10)
            {
                graphics.drawString("" + digitScores[digitIndex], drawX + digitInset, drawY + 5, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                graphics.drawString("" + digitScores[digitIndex], drawX, drawY + 5, Graphics.LEFT | Graphics.TOP);
            }
            
            Resources.digits.drawFrame(graphics, drawX + (digitBoxW - Resources.digits.getFirstFrameWidth()) / 2, drawY + boxH + 5, 0, digitIndex);
            digitIndex++;
            drawX += digitBoxW + 5;
        }
        
        drawX = (132 - totalBoxW) / 2;
        drawY = 10;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(drawX, drawY, totalBoxW, smallFont.getHeight() + bigFont.getHeight() + 4);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(drawX, drawY, totalBoxW, smallFont.getHeight() + bigFont.getHeight() + 4);
        graphics.setFont(smallFont);
        graphics.drawString("TOTAL:", drawX + (totalBoxW - smallFont.stringWidth("TOTAL:")) / 2, drawY + 2, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(bigFont);
        // Formats hundredths as X.YZ with two decimals: 833 becomes 8.33 and 5 becomes 0.05.
        String totalText = "" + (totalScore / 100) + "." + (totalScore % 100 / 10) + (totalScore % 100 % 10);
        graphics.drawString(totalText, drawX + (totalBoxW - bigFont.stringWidth(totalText)) / 2, drawY + smallFont.getHeight() + 2, Graphics.LEFT | Graphics.TOP);
    }
    
    public final void keyPressed(int key)
    {
        if (key == -4)
        {
            clearState();
            SWS.menu.endLevel(false);
        }
        
        // The digit keys count only while the panel is live and no failure flash is showing.
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9 && flashTimer == 0 && (phase == 3 || phase == 4))
        {
            selectChoice(key - Canvas.KEY_NUM0);
        }
        
        gameAction = canvas.getGameAction(key);
        
        // FIRE starts the run from the intro box, showing the panel greyed. On the score screen it
        // leaves after the third round unless in free play, and otherwise starts another attempt.
        if (gameAction == Canvas.FIRE)
        {
            switch (phase)
            {
                case 6:
                    if (ended && !(GameScreen2.isFreePlay()))
                    {
                        clearState();
                        SWS.menu.endLevel(false);
                    }
                    else
                    {
                        resetGame();
                    }
                    break;
                    
                case 7:
                    phase = 0;
                    showPanel = 1;
                    break;
            }
        }
    }
    
    public int[][] chordTable = new int[5][6];        //per chord: its length, then its digits
    public int[] chordLengths = {2, 1, 1, 1, 1};    //one entry per chord
    /**
     * Being hidden ends the level with true, while the -4 key and the final FIRE pass false.
     */
    public void onHideNotify()
    {
        clearState();
        SWS.menu.endLevel(true);
    }
    
    public void clearState()
    {
    }
    
    public void release()
    {
    }
    
    public int getResult()
    {
        return bestScore;
    }
    
    private int[] itemX = new int[12];
    private int[] itemKind = new int[12];
    /**
     * Per-kind pixel step for the current frame, set at the end of updateState and read by
     * moveItems and by render for bgX.
     */
    private int[] itemScroll = {0, 0, 0};
    /**
     * Finished plays of each chord, indexed like chordTable; hitTimes holds the stateTimer of each
     * play in order.
     */
    private int[] perfectCounts = new int[5];
    private int[] hitTimes = new int[10];
    private int hitCount;
    private int[] digitScores = new int[6];
    private int totalScore;
    private int missCount;
    private int bestScore = 0;
    
    private final Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Two digit widths, so a judge score of 10 fits.
     */
    private final int digitBoxW = bigFont.stringWidth("8") * 2;
    private final int boxH = bigFont.getHeight() * 3 / 2;
    private final int digitInset = bigFont.stringWidth("8") / 2 + 2;
    private final int totalBoxW = bigFont.stringWidth("TTOTAL:") + 4;
    
    private int gameAction;
    
    /**
     * Jumper frames played for each chord, indexed like chordTable. Each ends on frame 2, the
     * frame that picks goodLanding at touchdown, so landing in the middle of a sequence gives the
     * bad landing.
     */
    public int[][] frameSequences =
    {
        {3, 3, 4, 4, 4, 3, 3, 2},
        {9, 9, 10, 10, 11, 11, 2},
        {11, 11, 10, 10, 9, 9, 2},
        {5, 5, 6, 6, 7, 7, 8, 8, 2, 2},
        {8, 8, 7, 7, 6, 6, 5, 5, 2, 2}
    };
    public int lastChoice;
    public int activeChoice;
    public int showPanel;
    public int flashTimer;
    public int[] queue = new int[6];
    public int queueHead = 0;
    public int queueTail = 0;
    /**
     * One flag per chord row; true from queueing until its animation finishes.
     */
    public boolean[] completed = new boolean[chordLengths.length];
    public int pressCount;
    public int pressTimeout;
    public int frameStep;
    private int[] shuffleBuf = new int[10];
    public int searchIdx;
    public int digitIndex;
    
    private int worldXDelta;
    private int worldYDelta;
    private static int boxWidth;
}
