/*
 * Runs a side-scrolling race in which FIRE presses near a fixed marker speed the skier up and
 * presses far from it slow it down, with two five-shot aiming stages along the way. Each tick adds
 * speed to distance, and the change in distance scrolls every layer at its own parallax rate;
 * render then draws the screen from those fields. At one third and two thirds of the course the
 * state moves into a countdown, after which a timer task sweeps the aim lines and onTap locks them
 * in two presses and scores the shot. Misses become extra distance that must be covered before the
 * distance meter moves again, and after the full course the skier coasts to a stop and getResult
 * reads the clock. The static sweep fields are written by the timer task and reset by onTap under
 * the task's lock.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/* A side-scrolling race scene with periodic target shooting stages. */
public class MenuScene extends BaseScreen {
    
    /**
     * Backdrop x offset, moved by distance >> 14 and wrapped by 340 so the two drawn copies tile.
     */
    private int bgScrollX = 0;
    /**
     * Skier sprite frame, taken from upSteps, downSteps or beatPattern during animations and set
     * to 0 when coasting without a press.
     */
    private int skierFrame = 0;

    /**
     * Start x of the repeating ground-edge tiles (every 56 pixels) and ground tiles (every 85
     * pixels); moveLanes keeps each in (-tile width, 0].
     */
    private int groundEdgeX = 0;
    private int groundX = 0;
    /**
     * x of the two posts, scrolled at distance >> 13.
     */
    private int[] postX = new int[] { 0, 0 };

    /**
     * Banner x positions, scrolled with the near layer; render draws each only inside its visible
     * range.
     */
    private int startBannerX;
    private int finishBannerX;
    /**
     * Seven scenery items; itemKind picks the row (0, 1 or 2), which sets the sprite frame, the y
     * from rowYs and the scroll speed from deltas.
     */
    private int[] itemX = new int[7];

    private int[] itemKind = new int[7];
    /**
     * Scroll amounts for this tick by item kind: 0 moves at 1/16, 1 at 1/8 and 2 at 1/4 of the
     * near layer.
     */
    private int[] deltas = new int[] { 0, 0, 0 };
    /**
     * Colour of the highlight disc on the pressed lane marker, set by computeLaneColor; arcBlue
     * stays 0.
     */
    private int arcRed = 207;
    private int arcGreen = 0;
    private int arcBlue = 0;
    /**
     * Three lane markers used in turn: currentLane is judged against the fixed marker at x 53, and
     * nextLane sits laneSpacing beyond it.
     */
    private int[] laneX = new int[3];
    private int currentLane = 1;
    private int nextLane = 2;
    /**
     * Lane drawn with the highlight disc, or -1 for none; highlightTimer counts lane changes until
     * it is cleared.
     */
    private int highlightLane = -1;
    private int highlightTimer = 0;
  
    private ProgressBar speedMeter;
    private ProgressBar distanceMeter;
    private ProgressBar penaltyMeter;
 
    /**
     * Strength of the last press, set in startMove from the marker distance; decelAmount is zero
     * or negative.
     */
    private long accelAmount;
    private long decelAmount;
    /**
     * Distance units per tick; 2218 is the floor and the low end of speedMeter, 13312 the value
     * acceleration approaches.
     */
    private long speed = 2218L;
    /**
     * Course position in 1024ths of a pixel; the full course is 11406857 plus any penalty
     * distance.
     */
    private int distance = 0;
    /**
     * Last floored positions at four scales (>> 10, >> 14, >> 13, >> 12); differencing floors each
     * tick carries fractions forward, so no layer drifts.
     */
    private int prevUnit = 0;
    private int unitDelta;
    private int sixteenthPos = 0;
    private int prevBigUnit = 0;
    private int bigUnitDelta;
    private int eighthPos = 0;
    private int prevHalfUnit = 0;
    private int halfUnitDelta = 0;
    private int prevQuarterUnit = 0;
    private int quarterUnitDelta = 0;
    /**
     * Position in the current animation table, shared by the accelerate, decelerate, countdown and
     * summary animations.
     */
    private int sequenceIndex;
    /**
     * Gap between successive lane markers: 13312 * 10 * 5 >> 10 is 650, and 650 / 4 is 162 pixels.
     */
    private int laneSpacing = (13312 * upSteps.length * 5 >> 10) / 4;
    /**
     * Set by the first FIRE press and cleared once the course is complete; the clock ticks only
     * while it is set.
     */
    private boolean started;
    private boolean soundPlayed;
    private int tickCounter;
    /**
     * 0 coast, 1 accelerate, 2 decelerate, 3 finish coast, 4 countdown, 5 aiming, 6 summary, 7
     * ended, 10 aiming pause; tick hands any value of 4 or more to updateCountdown.
     */
    private int state = 0;
    /**
     * Shooting stages reached so far, 0 to 2; penalties[stage - 1] belongs to the current stage.
     */
    private int stage = 0;
    /**
     * 0 while the horizontal line sweeps vertically, 1 after the first press while the vertical
     * line sweeps, 2 only briefly while the second press is scored.
     */
    private byte tapStep = 0;
    /**
     * The horizontal aim line is drawn from (cursorX, cursorY) and the vertical one from (startX,
     * startY).
     */
    private int cursorX;
    private int startX;
    private int cursorY;
    private int startY;
    private int shot = 0;
    /**
     * Extra distance owed for stage 1 and stage 2, misses * 11406857 / 25 each.
     */
    private int[] penalties = { 0, 0 };
    /**
     * Set at the end of a stage with misses and cleared once the owed distance has been covered.
     */
    private boolean penaltyPending = false;
    private Scroller snowEffect;
    private Graphics graphics;

    private static final int STATE_DECEL = 2;
    private static final int STATE_FINISH = 3;
    private static final int STATE_TAP_COUNT = 4;
    private static final int STATE_TAP_PAUSE = 10;
    private static final int STATE_SUMMARY_PAUSE = 6;
    
    /**
     * Screen y of each item kind.
     */
    public static final int[] rowYs = new int[] { 76, 76, 57 };
    /**
     * Sprite width of each item kind, used to space items in shuffleItems and to tell when one has
     * left on the left.
     */
    public static final int[] rowWidths = { Resources.biathlonItems.getFrameWidth(0, 0),
                                            Resources.biathlonItems.getFrameWidth(0, 2),
                                            Resources.biathlonItems.getFrameWidth(0, 4) };
    /**
     * Skier frame sequences: upSteps after a good press, downSteps after a poor one, beatPattern
     * for the countdown forward and the summary backward. upSteps.length also scales accelTable
     * and laneSpacing.
     */
    public static final int[] upSteps = new int[] { 1, 1, 2, 2, 3, 3, 4, 4, 0, 0 };
    public static final int[] downSteps = new int[] { 1, 1, 3, 3, 3, 3, 3, 3, 3, 3 };
    public static final int[] beatPattern = new int[] { 0, 0, 0, 0, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7 };
    
    /**
     * Set by the constructor: [0] is a decay of -138 per tick, [1] full acceleration 677, [2] full
     * deceleration -677.
     */
    private static final long[] accelTable = new long[3];
    private int laneDistance;

    /**
     * Static so the anonymous timer task and the static accessors share them; sweepY bounces over
     * 0..11 and sweepX over 0..13 by sweepStep.
     */
    private static int sweepX;
    private static int sweepY;
    private static int sweepStep;
    private TimerTask tapTask;
    private boolean hitSuccess = false;
    private int misses;
    /**
     * Stays set through pause while a stage's aiming is underway, so resume knows to rebuild the
     * task.
     */
    private boolean taskRunning = false;
    public Graphics targetGraphics;

    /**
     * Before the first press, and outside the finish coast, only the snow moves; during the race
     * moveLanes advances everything, and states 4 and above run the shooting sequence while the
     * snow keeps falling.
     */
    public void tick() {
        if (state < 4) {
            if (!started && state != STATE_FINISH) {
                if (GameScreen2.snowEnabled) {
                    snowEffect.recycle();
                }
            } else {
                moveLanes();
            }
        } else {
            if (GameScreen2.snowEnabled) {
                snowEffect.recycle();
            }
            updateCountdown();
        }

        if (started) {
            Resources.tickClock();
        }
    }

    public MenuScene(GameCanvas canvas) {
        super(canvas);
        frameDelay = 70;
        int n = upSteps.length;
    
        // With ten upSteps, -11094 / 80 truncates to -138 and 13559 / 20 to 677.
        accelTable[0] = -11094 / (8 * n);
        accelTable[1] = 13559 / (2 * n);
        accelTable[2] = -accelTable[1];

        // speedMeter spans the speed range 2218..13312; the penalty meter's top of 2281371 is the
        // penalty for five misses.
        speedMeter = new ProgressBar(Resources.biathlonMeter, 100, 159, 2218, 13312);
        distanceMeter = new ProgressBar(Resources.biathlonDistanceMeter, 41, 159, 0, 11406857);
        penaltyMeter = new ProgressBar(Resources.biathlonMeter, 41, 168, 0, 2281371);
        // Snow over a 132 by 151 area split into 9 rows and 8 columns, one flake per cell.
        snowEffect = new Scroller(9, 8, 0, 0, 132, 151);

        // reset needs the meters built above, since it sets their values.
        reset();
    }

    /**
     * Hiding the screen stops the aiming timer and leaves the level.
     */
    public void onHideNotify() {
        pause();
        SWS.menu.endLevel(true);
    }

    public void resume() {

        if (started) {

        }

        // When pause cancelled the task in mid-stage, an identical one is rebuilt; it resumes from
        // the stored static sweep offsets and from tapStep.
        if (taskRunning) {

            tapTask = new TimerTask() {

                public synchronized void run() {

                    switch (tapStep) {
                    case 0:
                        cursorX = 30 + shot * 14;
                        cursorY = 39 + sweepY;
                        sweepY += sweepStep;

                        if (sweepY == 0 || sweepY == 11) {
                            sweepStep = -sweepStep;
                        }
                        
                        break;
                    case 1:
                        startX = 30 + shot * 14 + sweepX;
                        startY = 39;
                        sweepX += sweepStep;

                        if (sweepX == 0 || sweepX == 13) {
                            sweepStep = -sweepStep;
                        }
                    default:    
                    }
                }
            };

            // First run after 50 ms, then every 41 ms.
            SWS.timer.scheduleAtFixedRate(tapTask, 50, 41);
        }
    }

    public final void release() {
        // After this, render and reset would throw on the cleared meters and snow effect.
        targetGraphics = null;
        System.gc();
        snowEffect = null;
        System.gc();
        penaltyMeter = null;
        distanceMeter = null;
        speedMeter = null;
        System.gc();
    }

    /**
     * Also restarts a free-play race from the ended state.
     */
    private void reset() {
        soundPlayed = false;
        ended = false;
        bgScrollX = 0;

        skierFrame = 0;

        groundEdgeX = 0;
        groundX = 0;
        
        currentLane = 1;
        nextLane = 2;
        highlightLane = -1;
        highlightTimer = 0;
        speed = 2218L;
        distance = 0;
        prevUnit = 0;
        sixteenthPos = 0;
        prevBigUnit = 0;
        eighthPos = 0;
        prevHalfUnit = 0;
        halfUnitDelta = 0;
        prevQuarterUnit = 0;
        quarterUnitDelta = 0;
        laneSpacing = upSteps.length * 13312 * 5 / 1024 / 4;
        
        stage = 0;
        tapStep = 0;
        shot = 0;
        penalties[0] = penalties[1] = 0;
        penaltyPending = false;
        // Lane 1 starts on the marker at 53, so the first press from rest gets full acceleration;
        // lane 2 starts at 53 + 162 + 13 = 228.
        laneX[0] = -26;
        laneX[1] = 53;
        laneX[2] = 53 + laneSpacing + 13;
        postX[0] = 521;
        postX[1] = 985;
        // Placed so that half the banner width lies left of the skier sprite's right edge, which
        // is x 33 plus its width.
        startBannerX = 33 + Resources.biathlonSkier.getFirstFrameWidth() 
                    - Resources.biathlonBanner.getFirstFrameWidth() / 2;
        finishBannerX = 11205;
        moving = false;
        speedMeter.setValue(2218);            
        distanceMeter.setValue(0);
        penaltyMeter.setValue(0);
        // The clock is zeroed here and again on the first press.
        Resources.resetClock(0, 7);
        shuffleItems();
        state = 0;
        started = false;
    }
    
    /**
     * Maps marker distance to a colour: 0 gives (65, 153), 13 gives (255, 210), 26 and beyond give
     * (207, 0). For example, 20 becomes 7, so red is 255 - 672 / 26 = 230 and green is 210 - 2940
     * / 26 = 97.
     */
    private void computeLaneColor() {
        laneDistance = Math.abs(laneX[currentLane] - 53);

        if (laneDistance <= 13) {
            arcRed = 65 + 2 * (laneDistance * 190) / 26;
            arcGreen = 153 + 2 * (laneDistance * 57) / 26;
        
        }  else if (laneDistance <= 26) {
            laneDistance -= 13;
            arcRed = 255 + 2 * (laneDistance * -48) / 26;
            arcGreen = 210 + 2 * (laneDistance * -210) / 26;

        } else {
            arcRed = 207;
            arcGreen = 0;
        }
    }

    public final void render() {
        graphics = canvas.getGraphics();
        graphics.drawImage(Resources.biathlonPanel, 0, 154, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(Resources.biathlonBackdrop, bgScrollX, 16, Graphics.TOP | Graphics.LEFT);
        
        // The backdrop repeats every 340 pixels; a second copy is drawn when that position still
        // falls inside the 132-pixel view.
        if (bgScrollX + 170 * 2 < 132) {
            graphics.drawImage(Resources.biathlonBackdrop, bgScrollX + 170 * 2, 16, Graphics.TOP | Graphics.LEFT);
        } 

        graphics.setColor(207, 223, 245);
        graphics.fillRect(0, 0, 132, 16);
        
        // Items are drawn kind by kind, so the slowest row sits behind the posts and the fastest
        // row in front of them.
        for (int i = 0; i < 7; ++i) {
            
            if (itemKind[i] == 0) {
                Resources.biathlonItems.drawFrame(graphics, itemX[i], rowYs[0], 0, 0);
            }
        }

        for (int i = 0; i < 7; ++i) {

            if (itemKind[i] == 1) {
                Resources.biathlonItems.drawFrame(graphics, itemX[i], rowYs[1], 0, 2);
            }
        }

        for (int i = 0; i < 2; ++i) {

            if (postX[i] < 132 && postX[i] > - Resources.biathlonPost.getWidth()) {
                graphics.drawImage(Resources.biathlonPost, postX[i], 66, Graphics.TOP | Graphics.LEFT);
            }
        }

        for (int i = 0; i < 7; ++i) {

            if (itemKind[i] == 2) {
                Resources.biathlonItems.drawFrame(graphics, itemX[i], rowYs[2], 0, 4);
            }
        }

        for (int x = groundEdgeX; x < 132; x += 56) {
            graphics.drawImage(Resources.biathlonGroundEdge, x, 108, Graphics.TOP | Graphics.LEFT);
        }

        for (int x = groundX; x < 132; x += 85) {
            graphics.drawImage(Resources.biathlonGround, x, 98, Graphics.TOP | Graphics.LEFT);
        }

        // Each banner is drawn in two frames, one before the skier and one after, so the skier
        // appears between them.
        if (startBannerX >= -2) {
            Resources.biathlonBanner.drawFrame(graphics, startBannerX, 49, 0, 0);
        } 

        if (finishBannerX <= 132 && finishBannerX >= -2) {
            Resources.biathlonBanner.drawFrame(graphics, finishBannerX, 49, 0, 2);
        }

        Resources.biathlonSkier.drawFrame(graphics, 33, 72, 0, skierFrame);

        // The lane markers and the fixed marker at 53 are hidden in the shooting states.
        if (state < 4) {
            for (int i = 0; i < laneX.length; ++i) {

                if (laneX[i] > -26 && laneX[i] < 132) {
                    graphics.drawImage(Resources.biathlonLaneMarker, laneX[i], 136, Graphics.TOP | Graphics.LEFT);

                    if (i == highlightLane) {
                        graphics.setColor(arcRed, arcGreen, arcBlue);
                        graphics.fillArc(laneX[i] + 1, 137, 
                                         24, 
                                         Resources.biathlonLaneMarker.getHeight() - 2, 0, 360);
                    }
                }
            }

            graphics.drawImage(Resources.biathlonMarker, 53, 136, Graphics.TOP | Graphics.LEFT);
        }

        if (startBannerX >= -2) {
            Resources.biathlonBanner.drawFrame(graphics, startBannerX, 49, 0, 1);
        } 

        if (finishBannerX <= 132 && finishBannerX >= -2) {
            Resources.biathlonBanner.drawFrame(graphics, finishBannerX + 10, 49, 0, 3);
        }

        Resources.drawClock(graphics);
        speedMeter.paint(graphics);
        distanceMeter.paint(graphics);
        penaltyMeter.paint(graphics);

        // The target overlay shows while aiming and in the aiming pause; the cursor lines show
        // only while aiming, and the vertical one only after the first press.
        if (state == 5 || state == STATE_TAP_PAUSE) {
            graphics.drawImage(Resources.biathlonShotTargets, 28, 35, Graphics.TOP | Graphics.LEFT);

            if (tapStep <= 1 && state == 5) {
                graphics.setColor(255, 0, 0);
                graphics.drawLine(cursorX, cursorY, cursorX + 14, cursorY);   
                
                if (tapStep == 1) {
                    graphics.drawLine(startX, startY, startX, startY + 12);
                }
            }
        }

        // The level banner shows before the first movement and after the race has ended.
        if (ended || distance == 0) {
            GameScreen2.drawLevelBanner(graphics);
        }

        if (GameScreen2.snowEnabled) {
            snowEffect.render(graphics);
        }
    }

    // distance in 1024ths
    private final void moveLanes() {
        
        // After a press the skier plays upSteps or downSteps, one frame per tick; when the table
        // runs out, the state drops back to 0.
        if (state == 1 || state == STATE_DECEL) {

            if (state == 1 && sequenceIndex < upSteps.length) {
                skierFrame = upSteps[sequenceIndex];
                sequenceIndex++;
            
            } else if (state == STATE_DECEL && sequenceIndex < downSteps.length) {
                skierFrame = downSteps[sequenceIndex];
                sequenceIndex++;
            
            } else {
                sequenceIndex = 0;
                state = 0;
            }
        }

        if (state < 4) {

            switch (state) {
            case 0:

                if (!moving) {
                    skierFrame = 0;
                } 
                
                // State 0 coasts, taking 138 off each tick down to the 2218 floor.
                speed = speed + accelTable[state];
                break;
            case 1:
                // Closes a share of the gap to 13312: from 2218 with accelAmount 677, it adds 677
                // * 11094 / 11094 = 677, giving 2895.
                speed = speed + accelAmount * (13312L - speed) / 11094L;
                break;
            case STATE_DECEL:
                // decelAmount is negative, built from accelTable[2], so speed shrinks toward
                // 2218 in proportion to the excess.
                speed = speed + decelAmount * (speed - 2218L) / 11094L;
                break;
            case STATE_FINISH:
                if (!moving) {
                    skierFrame = 0;
                }

                speed = speed + accelTable[0];
                break;
            default:
            }

            // Outside STATE_FINISH the speed never drops below 2218. In STATE_FINISH the decay of
            // 138 per tick continues to 0, which ends the run in state 7 with the banner shown.
            if (speed < 2218) {

                if (state != STATE_FINISH) {
                    speed = 2218;
                } else {

                    if (speed < 0) {
                        speed = 0;

                        if (GameScreen2.isHighScore() && !GameScreen2.isFreePlay() 
                        && state != 7 && !soundPlayed) {
                            GameScreen2.playSound(1);
                            soundPlayed = true;
                        }
                        
                        state = 7;
                        ended = true;
                    }

                }
            }
            
            distance += speed;

            sixteenthPos = distance >> 4;
            eighthPos = distance >> 3;

            // Shooting stages begin at one third and two thirds of the 11406857 course, which are
            // 3802285 and 7604571. distance is then snapped to the exact stage mark. For stage 2
            // the first penalty is added back, because the second threshold is measured past
            // penalties[0].
            if (distance >= 3802285 && stage == 0 || distance - penalties[0] >= 7604571 && stage == 1) {
                stage++;
                distance = stage * 11406857 / 3;
                
                if (stage == 2) {
                    distance += penalties[0];
                }
                
                // State 4 hands tick to updateCountdown, which plays the countdown from
                // sequenceIndex 0.
                state = 4;
                speed = 2218;
                sequenceIndex = 0;    
            }
            
            // Each delta is the change in a floored position: at speed 2218 the near layer moves 2
            // or 3 pixels a tick, about 2.17 on average.
            unitDelta = (distance >> 10) - prevUnit;
            bigUnitDelta = (distance >> 14) - prevBigUnit;
            halfUnitDelta = (distance >> 13) - prevHalfUnit;
            quarterUnitDelta = (distance >> 12) - prevQuarterUnit;
            prevUnit = distance >> 10;
            prevBigUnit = distance >> 14;
            prevHalfUnit = distance >> 13;
            prevQuarterUnit = distance >> 12;
            groundEdgeX -= unitDelta;

            // The ground edge tiles every 56 pixels; the wrap keeps groundEdgeX above -56 as long as
            // one tick moves less than 56 pixels.
            if (-groundEdgeX >= 56) {
                groundEdgeX += 56;
            }
      
            groundX -= unitDelta;

            if (-groundX >= 85) {
                groundX += 85;
            }
            
            // The backdrop moves at 1/16 of the near layer and wraps every 340 pixels.
            bgScrollX -= bigUnitDelta;

            if (-bgScrollX >= 170 * 2) {
                bgScrollX += 170 * 2;
            }
    
            if (GameScreen2.snowEnabled) {
                snowEffect.scroll(unitDelta); 
            }

            // Posts move at 1/8 of the near layer; the second post holds still while the first
            // stage's penalty is covered.
            postX[0] -= halfUnitDelta;

            if (!penaltyPending || stage != 1) {
                postX[1] -= halfUnitDelta; 
            }
            
            startBannerX -= unitDelta;

            // The finish banner holds while any penalty is covered, so it follows distance without
            // penalties.
            if (!penaltyPending) {
                finishBannerX -= unitDelta;
            }

            deltas[0] = bigUnitDelta;
            deltas[1] = halfUnitDelta;
            deltas[2] = quarterUnitDelta;
            
            moveItems();
            
            for (int i = 0; i < laneX.length; ++i) {
                laneX[i] -= unitDelta;
            }

            // A lane 26 pixels left of the marker is passed: the next lane becomes current, the
            // third lane is moved laneSpacing beyond it, and clearing moving lets the next press
            // count.
            if (laneX[currentLane] < 27) {
                moving = false;
                currentLane = nextLane;
                nextLane++;
                nextLane %= 3;
                laneX[nextLane] = laneX[currentLane] + laneSpacing;
                // The highlight lasts two or three lane changes, as startMove sets.
                highlightTimer--;

                if (highlightTimer <= 0) {
                    highlightTimer = 0;
                    highlightLane = -1;
                }
            }

            speedMeter.setValue((int) speed);

            // While a penalty is pending, the distance meter holds and penaltyMeter shows the
            // penalty distance still to cover; reaching that distance clears penaltyPending.
            if (!penaltyPending) {
                distanceMeter.setValue(distance - penalties[0] - penalties[1]);

            } else {
                // Distance covered past the stage mark; for stage 2 the mark is moved by the first
                // penalty, as in the stage check above.
                int distInStage = distance - stage * 11406857 / 3;
                
                if (stage == 2) {
                    distInStage -= penalties[0];
                }
                
                if (distInStage >= penalties[stage - 1]) {
                    distInStage = penalties[stage - 1];
                    penaltyPending = false;
                }
                
                penaltyMeter.setValue(penalties[stage - 1] - distInStage);
            }

            // Full course reached: later ticks coast down in STATE_FINISH.
            if (state != STATE_FINISH && 
                distance - penalties[0] - penalties[1] >= 11406857) {
                started = false;
                state = STATE_FINISH;
            }

        }
    }

    /**
     * States 4, 6 and 10 each advance one step per tick here; other states do nothing.
     */
    private final void updateCountdown() {

        switch (state) {
        case STATE_TAP_COUNT:

            // Plays the 16 beatPattern frames, one per tick, before aiming begins.
            if (sequenceIndex < beatPattern.length) {
                skierFrame = beatPattern[sequenceIndex];
                sequenceIndex++;
                break;
                
            } else {
                sequenceIndex = beatPattern.length;
            }

            // Sets both lines for the first target at x 30, y 39 and resets the sweep before the
            // task starts.
            shot = 0;
            misses = 0;
            cursorX = 30 + shot * 14;
            startX = cursorX;
            startY = cursorY = 39;
            tapStep = 0;

            // On the timer thread, each run moves one line by one pixel: in tapStep 0 the
            // horizontal line moves over y 39..50, in tapStep 1 the vertical line moves over 14
            // columns.
            tapTask = new TimerTask() {
                public synchronized void run() {
                    switch (tapStep) {
                    case 0:
                        cursorX = 30 + shot * 14;
                        cursorY = 39 + sweepY;
                        sweepY += sweepStep;
                        
                        // Reversing at either end makes the offset bounce 0, 1, ..., 11, 10, ...,
                        // 0, 1.
                        if (sweepY == 0 || sweepY == 11) {
                            sweepStep = -sweepStep;
                        }
                        break;
                    case 1:
                        startX = 30 + shot * 14 + sweepX;
                        startY = 39;
                        sweepX += sweepStep;
                        
                        if (sweepX == 0 || sweepX == 13) {
                            sweepStep = -sweepStep;
                        }
                        
                    default:    
                    }
                }
            };

            sweepY = sweepX = 0;
            sweepStep = 1;
            taskRunning = true;
            SWS.timer.scheduleAtFixedRate(tapTask, 50, 41);
            state = 5;
            break;

        case STATE_SUMMARY_PAUSE:
            // Counts sequenceIndex down, playing beatPattern backward, then plays sound 0 if a
            // penalty is owed or sound 1 for a clean stage, and returns to coasting.
            sequenceIndex--;

            if (sequenceIndex >= 0) {
                skierFrame = beatPattern[sequenceIndex];
                
            } else {

                if (penaltyPending) {
                    GameScreen2.playSound(0);
                
                } else {
                    GameScreen2.playSound(1);
                }

                state = 0;
                sequenceIndex = 0;
            }
            break;

        case STATE_TAP_PAUSE:
            // Returns to aiming once tickCounter reaches 0.
            tickCounter--;

            if (tickCounter == 0) {
                state = 5;
            }
            break;

        default:
        }
    }
    
    /**
     * The first press locks the vertical sweep and starts the horizontal one; the second press
     * scores the shot.
     */
    private final void onTap() {
        tapStep++;

        if (tapStep == 2) {
            // With startX = 30 + shot * 14 + sweepX and cursorY = 39 + sweepY, dx is 7 - sweepX
            // and dy is 6 - sweepY. For example, sweepX 9 and sweepY 5 give 16 + 4 = 20, a hit;
            // sweepX 12 gives dx -5 and at least 100, a miss.
            int xDelta = 30 + shot * 14 + 7 - startX;
            int yDelta = 39 + 6 - cursorY;
            // A hit means 4(dx² + dy²) ≤ 81, that is, within 4.5 pixels of the target centre (30 +
            // shot * 14 + 7, 45). dx comes from the horizontal sweep and dy from the vertical
            // one.
            hitSuccess =  4 * xDelta * xDelta + 4 * yDelta * yDelta <= 81;
            
            // Each miss adds 1/25 of the course as penalty and draws a 2x2 mark into the target
            // image, whose screen origin is (28, 35).
            if (!hitSuccess) {
                misses++;
                // The penalty meter shows the running total for this stage's misses.
                penaltyMeter.setValue(misses * 11406857 / 25);
                targetGraphics = Resources.biathlonShotTargets.getGraphics();
                targetGraphics.setColor(28, 28, 28);
                targetGraphics.fillRect(startX - 28, cursorY - 35, 2, 2);
            
            } else {
                targetGraphics = Resources.biathlonShotTargets.getGraphics();
                // A hit pastes biathlonHitMark over this shot's target; the targets are 14 pixels
                // apart.
                targetGraphics.drawImage(Resources.biathlonHitMark, 4 + shot * 14, 0, Graphics.TOP | Graphics.LEFT);
            }

            // Painted at once, so the mark is on screen before the sound plays.
            canvas.repaint();
            canvas.serviceRepaints();
            GameScreen2.playSound(3);

            shot++;
            cursorX = 30 + shot * 14;

            startX = cursorX;
            startY = cursorY = 39;
            tapStep = 0;

            // After five shots, for example, two misses record 2 * 11406857 / 25 = 912548 of
            // distance owed for this stage.
            if (shot == 5) {
                penaltyPending = misses > 0;
                tapTask.cancel(); 
                taskRunning = false;
                if (penaltyPending) {
                    penalties[stage - 1] = misses * 11406857 / 25;
                }
                state = STATE_SUMMARY_PAUSE;
                // Redraws the target image from biathlonTargets, clearing the marks for the next
                // stage; sequenceIndex is still 16 from the countdown, which the summary counts
                // down.
                Resources.biathlonShotTargets.getGraphics().drawImage(Resources.biathlonTargets, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The sweep counters restart from 0, moving forward, after every press; the task's lock
        // keeps a sweep step from running in between.
        synchronized (tapTask) {
            sweepX = sweepY = 0;
            sweepStep = 1;
        }
    }

    /**
     * Judges a press by how far the current lane marker is from x 53; only one press per lane
     * counts, because moving is cleared only on a lane change.
     */
    private final void startMove() {

        if (state == 0 && !moving) {

            // The first press starts the race clock.
            if (!started) {
                startClock();
                started = true;
            }

            laneDistance = Math.abs(53 - laneX[currentLane]);

            if (laneDistance < 13) {
                // Closer is stronger: a distance of 0 gives 2 * (677 * 13) / 26 = 677, and 6 gives
                // 9478 / 26 = 364.
                accelAmount = 2 * (accelTable[1] * (13 - laneDistance)) / 26;
                state = 1;
                highlightTimer = 2;
                highlightLane = currentLane;
                computeLaneColor();
                
            } else {
                state = 2;

                if (laneDistance <= 26) {
                    // A distance of 20 gives 2 * (-677 * 7) / 26 = -364 after truncation toward
                    // zero; exactly 13 gives 0, neither speeding up nor slowing down.
                    decelAmount = 2 * (accelTable[2] * (laneDistance - 13)) / 26;
                    highlightTimer = 2;
                
                } else {
                    // Beyond 26 the full -677 applies, and the highlight lasts three lane changes.
                    decelAmount = accelTable[2];
                    highlightTimer = 3;
                }

                highlightLane = currentLane;
                computeLaneColor();
            }

            moving = true;
        }
    }

    public final void keyPressed(int keyCode) {

        int action = canvas.getGameAction(keyCode);

        // Key code -4 pauses and leaves the level, and the game action is still handled below.
        if (keyCode == -4) {
            pause();
            SWS.menu.endLevel(false);
        }

        switch (action) {

        case Canvas.FIRE:

            if (ended) {

                // On a finished run, FIRE leaves the level, or in free play restarts the race.
                if (!GameScreen2.isFreePlay()) {
                    pause();
                    SWS.menu.endLevel(false);
                   
                } else {
                    // After a free-play reset the state is 0, so the same press goes on to
                    // startMove and starts the new race.
                    reset();
                }
            }

            if (state == 0) {
                startMove();
            }

            // While aiming, FIRE goes to onTap.
            if (state == 5)  {
                onTap();
            }

            break;
        default:
        }
    }

    private final void startClock() {
        Resources.resetClock(0, 7);
    }

    private boolean moving = false;
    
    /**
     * Each kind keeps its own cursor, so items of one kind are laid left to right with gaps under
     * three sprite widths. For example, a width of 10 and draws of 12 and 25 put two kind-0 items
     * at 12 and 37.
     */
    private void shuffleItems() {
        int[] cursors = new int[] { 0, 0, 0 };

        for (int i = 0; i < 7; ++i) {
            itemKind[i] = (SWS.random.nextInt() >>> 1) % 3;
            itemX[i] = cursors[itemKind[i]] + Math.abs(SWS.random.nextInt()) % (3 * rowWidths[itemKind[i]]);
            cursors[itemKind[i]] = itemX[i];
        }
    }

    private void moveItems() {

        for (int i = 0; i < 7; ++i) {
            itemX[i] = itemX[i] - deltas[itemKind[i]];

            // An item is replaced once it lies entirely past the left edge.
            if (itemX[i] < -rowWidths[itemKind[i]]) {
                respawnItem(i);
            }
        }
    }

    private void respawnItem(int i) {
        // The halved random value is in 0..2147483647, so dividing by 715827883 gives kind 0, 1 or
        // 2.
        itemKind[i] = (SWS.random.nextInt() >>> 1) / 715827883;

        // A fast-row item is drawn again as kind 0 or 1 (dividing by 2^30) while either post has x
        // > 0 and x + 17 < 132.
        if (itemKind[i] == 2 && (postX[0] > 0 && postX[0] + 17 < 132 
                              || postX[1] > 0 && postX[1] + 17 < 132)) {
            itemKind[i] = (SWS.random.nextInt() >>> 1) / 1073741824;
        }

        // A middle-row item becomes kind 0 while a post is between x 115 and 132.
        if (itemKind[i] == 1 && (postX[0] > 115 && postX[0] < 132 
                              || postX[1] > 115 && postX[1] < 132)) {
            itemKind[i] = 0;
        }

        // New items start at x 132, the right bound that render uses for the view.
        itemX[i] = 132; 
    }

    public void pause() {

        // Stops the timer thread writing the sweep fields; taskRunning stays set so that resume
        // can restart it.
        if (taskRunning) {
            tapTask.cancel();
            tapTask = null;
            System.gc();
            
        }
    }

    public int getResult() {
        // Clock digit pairs weighted 6000, 100 and 1 form a total. A total of 12000 maps to 1000
        // and 24000 maps to 0, and the result is clamped to 0 to 1000.
        int n = 1000 - ((10 * Resources.clockDigits[0] + Resources.clockDigits[1]) * 6000
                     + (10 * Resources.clockDigits[2] + Resources.clockDigits[3]) * 100
                     + (10 * Resources.clockDigits[4] + Resources.clockDigits[5]) - 12000) * 1000 / 12000;
        // For example, pairs 02, 30 and 00 total 15000, giving 1000 - 3000 * 1000 / 12000 = 750.
        if (n > 1000) {
            n = 1000;

        } else if (n < 0) {
            n = 0;
        }

        return n;
    }

    /**
     * Static accessors for the sweep state and the per-scene aim fields; each setter returns the
     * value it stored.
     */
    public static int setSweepX(int value) {
        return sweepX = value;
    }

    public static int setSweepY(int value) {
        return sweepY = value;
    }

    public static int setSweepStep(int value) {
        return sweepStep = value;
    }

    public static byte getTapStep(MenuScene scene) {
        return scene.tapStep;
    }

    public static int setCursorX(MenuScene scene, int x) {
        return scene.cursorX = x;
    }

    public static int getShot(MenuScene scene) {
        return scene.shot;
    }

    public static int setCursorY(MenuScene scene, int y) {
        return scene.cursorY = y;
    }

    public static int getSweepY() {
        return sweepY;
    }

    /**
     * Shifts the vertical offset and returns the new value; addSweepX does the same for the
     * horizontal one.
     */
    public static int addSweepY(int value) {
        sweepY += value;
        return sweepY;
    }

    public static int getSweepStep() {
        return sweepStep;
    }

    public static int setStartX(MenuScene scene, int x) {
        return scene.startX = x;
    }

    public static int getSweepX() {
        return sweepX;
    }

    public static int setStartY(MenuScene scene, int y) {
        return scene.startY = y;
    }

    public static int addSweepX(int value) {
        sweepX += value;
        return sweepX;
    }
}
