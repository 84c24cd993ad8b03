/*
 * Runs one curling match against a computer player as a state machine driven by tick, the key
 * handlers and render. Each throw goes through state 0 (placing the stone sideways), 1 (power
 * rising to 20), 2 (spin from -10 to 10), 3 (thrower and stone sliding up), 4 (stones travelling
 * while the user or AI pans and sweeps) and 6 (a short pause), and state 5 ends the match.
 * nextThrow files the finished stone into shots, drops stones out of play, rescores the round
 * through MoveChooser.getScore, and either sets up the next stone, asking MoveChooser for the AI's
 * pivot, power and spin, or calls nextRound after 12 throws. Positions along the track are world y
 * values that reach the screen as horizon minus y, and scroll raises horizon as play moves up the
 * ice. The score board and minimap are off-screen images that slide in and out a few pixels per
 * tick.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MatchScreen extends BaseScreen {
    // thrower sprite offsets relative to the stone, per throw stage
    private final int[] offsetX = new int[]{13, 15, 15, 15};
    private final int[] offsetY = new int[]{18, 14, 20, -3};
    /**
     * Ticks left in state 6 before nextThrow runs; both the fault path and the end of stone travel
     * set it to 25.
     */
    public int delay;
    /**
     * Set when the stone passes world y 285 during the slide; render then hides the sweeper in
     * state 6.
     */
    public boolean faulted;
    /**
     * Thrower frame during state 3, derived from stageTicks and capped at 3; it also indexes
     * offsetX and offsetY.
     */
    public int stage;
    public int stageTicks = 0;
    public int stateTimer = 0;
    /**
     * AI targets copied from the planner in nextThrow; updateAi steps or waits until the stone x,
     * power and angle equal them.
     */
    private int startX;
    private int targetPower;
    private int targetAngle;
    /**
     * Subtracted from the 285 line when updateAi decides in state 3 that the stone is close enough
     * to hand over to sweeping.
     */
    public static int heightOffset = 0;
    /**
     * Inclusive upper index into MoveChooser.stones for updateAiSweeper.
     */
    public static int lastIndex;
    /**
     * AI sweeping mode: 0 follows the stone without sweeping, 1 follows and sweeps, 3 sweeps from
     * the left side, 5 sweeps from the right side.
     */
    private byte aiMode = 0;
    /**
     * Sweep strokes left in the current AI mode; each new target or end-of-track choice resets it
     * to 3.
     */
    private int moveCount;
    private int diffX;
    private int aimX;
    /**
     * Index of the next MoveChooser.stones entry still ahead of the moving stone.
     */
    private int pathIndex;
    private int distance;
    private int sideOffset;
    /**
     * Strokes the AI made from each side; when the stone reaches y 863 they are compared to pick
     * the side used less.
     */
    private int leftCount = 0;
    private int rightCount = 0;
    /**
     * Makes the end-of-track side choice in updateAiSweeper happen once.
     */
    private boolean reachedEnd = false;
    /**
     * 39 px tall overview image; minimapY -39 hides it above the screen and 0 shows it fully.
     */
    private static Image minimap;
    private static Graphics minimapGraphics;
    private static int minimapY;
    private byte minimapDir;
    /**
     * 132 x 35 board; scoreY 176 puts it just below the screen and 141 shows all 35 rows.
     */
    private static Image scoreImage;
    private static Graphics scoreGraphics;
    private static int scoreY;
    /**
     * Points per round, one slot per round index; with 7 slots a tie after maxRounds can be played
     * on until round reaches 7.
     */
    private static int[] redScores = new int[7];
    private static int[] yellowScores = new int[7];
    private static int redTotal;
    private static int yellowTotal;
    /**
     * Static round index; set to -1 before nextRound so the first increment gives round 0.
     */
    private static byte round = 0;
    private byte scoreDir;
    private byte scoreDelay;
    private int tileHeight;
    private int groundOffset;
    private static Graphics canvasGraphics;
    /**
     * The word arrays are read with an index from settings[0], where any non-zero setting becomes
     * 1.
     */
    private static String[] outWords = new String[]{"Out", "Mimo", "Out", "Kint"};
    private static String[] faultWords = new String[]{"Fault", "Chyba", "Fehler", "Hiba"};
    private static String[] redNames = new String[]{"Red ", "\u010dERVEN\u00e1 ", "Rot ", "Piros "};
    private static String[] yellowNames = new String[]{"Yellow ", "\u017elut\u00e1 ", "Gelb ", "S\u00e1rga "};
    private static String[] restartWords = new String[]{"Restart", "za\u010d\u00edt", "Neuem anzufangen", "\u00dajrakezd\u00e9s"};
    /**
     * Screen y of the lowest ice tile; render stacks further tiles upward from it.
     */
    private int iceY;
    private int sidePhase;
    private int sideY;
    private int scrollDelta = 0;
    /**
     * Screen y of world y 0; a world y maps to screen y horizon - y, so 176 puts world 0 on the
     * bottom edge.
     */
    public static int horizon = 176;
    /**
     * Five scenery items in world y: 0 and 1 are houses, 2 is the end board, 3 and 4 are line bars
     * at 285 and 863 drawn without images.
     */
    public int[] spriteX;
    public int[] spriteY;
    public int[] spriteTopY;
    public Image[] spriteImages;
    private int spriteCount;
    private Stone currentStone;
    public byte state = 0;
    private boolean aiTurn;
    private int throwerX;
    private int throwerY;
    private int throwerFrame;
    /**
     * Stones at rest in play this round; a round has 12 throws, so 16 slots are enough.
     */
    private Stone[] shots = new Stone[16];
    private int shotCount = 0;
    public int sweeperX;
    public int sweeperY;
    /**
     * The sweeper frame drawn is frameIndex (0 or 1) plus direction (0 or 2), giving frames 0 to
     * 3.
     */
    public int frameIndex = 0;
    public int direction;
    public int frameCounter;
    /**
     * Ticks between direction flips; -1 is never reached by frameCounter, which stops the
     * flipping.
     */
    public int frameLimit;
    private int sweeperHeight;
    private int sweeperWidth;
    public boolean sweeping = false;
    private int sweepTicks = 0;
    public int sweeperCenterX;
    /**
     * Team the AI throws; nextThrow credits a positive getScore for team 0 to red, so team 0 is
     * red and 1 yellow.
     */
    private byte aiTeam = 0;
    private byte aiShotCount = 0;
    private MoveChooser planner;
    public static int throwCount = 0;
    private final int maxRounds;
    /**
     * 30 shows the round message and counts down in tick; 100 marks the end-of-match message,
     * which tick never counts down so it stays.
     */
    public int messageTimer = 0;
    public String[] messageLines;
    public int drawY;
    private byte startingTeam;
    /**
     * Cleared when horizon reaches the end board so the view stops scrolling; resetThrow sets it
     * again.
     */
    private static boolean canScroll = true;
    private int moveInput = 0;
    private int panInput = 0;
    /**
     * anyActive is true while the current stone or any shot moves; shotActive holds the result of
     * the previous tick's scan of shots.
     */
    private boolean anyActive = false;
    private boolean shotActive = false;
    /**
     * Ticks to wait after everything stops before the throw ends; resetThrow restores 30.
     */
    private int idleTicks = 30;
    /**
     * World y and step of the stone furthest up the track among those moving, used to scroll the
     * view after it.
     */
    private int leadY;
    private int leadStep;
    /**
     * Word labels drawn at world positions; up to 16 per throw, cleared by resetThrow.
     */
    private String[] hintTexts = new String[16];
    private int[] hintX = new int[16];
    private int[] hintY = new int[16];
    private int hintCount = 0;
    private Font font;
    /**
     * Rises by 1 for each AI stone removed as out of play and falls by 1 for each other stone;
     * getResult weighs it by 60.
     */
    private int scoreDelta = 0;
    /**
     * Power runs 0 to 20 and angle -10 to 10; both are filled in by the bar methods at the end of
     * the class.
     */
    private int power;
    private int powerBarX;
    private int powerBarY;
    private ImageGrid powerBar;
    private int powerBarHeight;
    private int powerBarWidth;
    private ImageGrid angleBar;
    private int angleBarHeight;
    private int angleBarWidth;
    private int angleBarX;
    private int angleBarY;
    private int angle = 0;

    public void tick() {
        // The AI acts before the state step, so in states 1 and 2 it checks the bar value left by
        // the previous tick.
        if (aiTurn) {
            updateAi();
        }
        switch (state) {
            case 0:
                // Holding the timer at 0 means the power bar starts its two-tick cadence fresh
                // when state 1 begins.
                stateTimer = 0;
                if (moveInput != 0) {
                    moveStone(moveInput);
                }
                break;
            case 1:
                // Power rises by 1 every second tick, so an untouched bar reaches 20 after 40
                // ticks and the kick is made at full power.
                stateTimer++;
                if (stateTimer == 2) {
                    increasePower();
                    stateTimer = 0;
                }
                if (power >= 20) {
                    currentStone.setKickSpeed(power);
                    showAngleBar(currentStone.startX, currentStone.startY);
                    state = 2;
                    stateTimer = 0;
                }
                break;
            case 2:
                stateTimer++;
                if (stateTimer == 2) {
                    increaseAngle();
                    stateTimer = 0;
                }
                // An untouched spin bar reaches 10 after 40 ticks and the throw is released with
                // spin 10.
                if (angle == 10) {
                    currentStone.setSpinLevel(angle);
                    currentStone.tallyPosition(0);
                    currentStone.startMoving();
                    state = 3;
                    stateTimer = 0;
                }
                break;
            case 3:
                // stageTicks is incremented first, so ticks 1-2 give frame 0, 3-5 frame 1, 6-8
                // frame 2 and 9 on frame 3.
                stageTicks++;
                stage = stageTicks / 3;
                if (stage > 3) {
                    stage = 3;
                }
                updateThrow(stage);
                break;
            case 4:
                // Panning is allowed only while the sweeper's edges, 6 px in from its left and 7
                // px in from its right, stay between x 5 and 110.
                if (panInput < 0 && sweeperX + 6 >= 5 || panInput > 0 && sweeperX + sweeperWidth - 7 <= 110) {
                    sweeperX += panInput;
                    sweeperCenterX += panInput;
                }
                frameCounter++;
                if (frameCounter == frameLimit) {
                    direction = 2 - direction;
                    frameCounter = 0;
                    // Faster stones flip the sweeper more often: a speed of 10566 gives 12 - 6 = 6
                    // ticks, and a speed that yields 12 is turned into -1 so flipping stops.
                    frameLimit = 12 - (int) currentStone.getSpeed() * 6 / 10566;
                    if (frameLimit == 12) {
                        frameLimit = -1;
                    }
                }
                updateStones();
                break;
            case 6:
                // Counts down from 25 and starts the next throw when it reaches exactly 0.
                delay--;
                if (delay == 0) {
                    nextThrow();
                }
                break;
            default:
                break;
        }
        // Slides the minimap 3 px per tick; going from -39 to 0 takes 13 ticks, and both ends are
        // clamped.
        minimapY += minimapDir * 3;
        if (minimapDir == 1 && minimapY >= 0) {
            minimapDir = 0;
            minimapY = 0;
        }
        if (minimapDir == -1 && minimapY <= -39) {
            minimapDir = 0;
            minimapY = -39;
        }
        // The board rises 3 px per tick to 141, is clamped there, waits 35 ticks, then sinks back
        // to 176.
        scoreY += scoreDir * 3;
        if (scoreDir == -1 && scoreY <= 141) {
            scoreY = 141;
            scoreDir = 0;
            scoreDelay = 35;
        }
        if (scoreDir == 1 && scoreY >= 176) {
            scoreY = 176;
            scoreDir = 0;
        }
        // scoreDelay counts only while the board is parked above the bottom edge.
        if (scoreDir == 0 && scoreY < 176) {
            scoreDelay--;
            if (scoreDelay == 0) {
                scoreDir = 1;
            }
        }
        // Values of 100 and above are left alone, which keeps the end-of-match message on screen.
        if (messageTimer > 0 && messageTimer < 100) {
            messageTimer--;
        }
    }

    /**
     * Drives a throw for the AI by mimicking the user's inputs, state by state, with targets set
     * in nextThrow.
     */
    private final void updateAi() {
        switch (state) {
            case 0:
                // Steps 1 px per tick toward startX; nextThrow clamps startX so that moveStone
                // accepts every step on the way.
                if (currentStone.getPosX() != startX) {
                    if (currentStone.getPosX() < startX) {
                        moveStone(1);
                        break;
                    }
                    moveStone(-1);
                    break;
                }
                showPowerBar(currentStone.startX, currentStone.startY);
                state = 1;
                break;
            case 1:
                // Waits until the rising bar equals the planned value; tick's own release at 20 or
                // 10 still applies if that comes first.
                if (power == targetPower) {
                    currentStone.setKickSpeed(targetPower);
                    System.gc();
                    showAngleBar(currentStone.startX, currentStone.startY);
                    state = 2;
                }
                break;
            case 2:
                if (angle == targetAngle) {
                    currentStone.setSpinLevel(targetAngle);
                    System.gc();
                    currentStone.tallyPosition(0);
                    currentStone.startMoving();
                    state = 3;
                }
                break;
            case 3:
                // Hands over to sweeping when the stone reaches the 285 line, or would pass it on
                // its next step, so the fault check in updateThrow is not reached.
                if (currentStone.getPosY() < 285 - heightOffset && currentStone.getPosY() + currentStone.getStepY() < 285) {
                    break;
                }
                placeSweeper(true);
                state = 4;
                pathIndex = 0;
                moveCount = 3;
                aiMode = 0;
                break;
            case 4:
                updateAiSweeper();
                break;
            default:
                break;
        }
    }

    // returns false once the sweeper stands just right of the stone
    private boolean moveSweeperRight() {
        // diffX is sweeperCenterX minus aimX, so 4 to 9 means the sweeper centre is 4 to 9 px
        // right of the aim point; each call moves 2 px.
        if (diffX >= 4 && diffX <= 9) {
            return false;
        }
        if (diffX < 4 && sweeperX + sweeperWidth - 7 <= 110) {
            sweeperCenterX += 2;
            sweeperX += 2;
        } else {
            sweeperCenterX -= 2;
            sweeperX -= 2;
        }
        return true;
    }

    // returns false once the sweeper stands just left of the stone
    private boolean moveSweeperLeft() {
        // Mirror of moveSweeperRight: the target window is 4 to 9 px left of the aim point.
        if (diffX <= -4 && diffX >= -9) {
            return false;
        }
        if (diffX > -4 && sweeperX + 6 >= 5) {
            sweeperCenterX -= 2;
            sweeperX -= 2;
        } else {
            sweeperCenterX += 2;
            sweeperX += 2;
        }
        return true;
    }

    /**
     * The AI sweeping policy. stones[0..lastIndex] come from the planner. Index 0 is read as
     * the first target, so it is assumed to be ordered from nearest to farthest along the track.
     */
    private void updateAiSweeper() {
        if (pathIndex <= lastIndex) {
            distance = MoveChooser.stones[pathIndex].getPosY() - currentStone.getPosY();
            // Skips targets already behind the stone (negative distance), giving each new target a
            // fresh budget of 3 strokes.
            while (distance < 0 && pathIndex <= lastIndex) {
                pathIndex++;
                moveCount = 3;
                if (pathIndex <= lastIndex) {
                    distance = MoveChooser.stones[pathIndex].getPosY() - currentStone.getPosY();
                }
            }
            // A target less than 90 px ahead and within 18 px sideways picks the side: stone x 50
            // and target x 40 give sideOffset 10 and mode 5, sweeping from the right.
            if (pathIndex <= lastIndex && distance < 90) {
                sideOffset = currentStone.getPosX() - MoveChooser.stones[pathIndex].getPosX();
                if (sideOffset <= 18 && sideOffset >= 0) {
                    aiMode = 5;
                }
                if (sideOffset >= -18 && sideOffset < 0) {
                    aiMode = 3;
                }
            }
        } else if (currentStone.getPosY() >= 863 && !reachedEnd) {
            if (leftCount == rightCount) {
                aiMode = 1;
                moveCount = 3;
            } else if (leftCount < rightCount) {
                aiMode = 3;
                moveCount = 3;
            } else if (leftCount > rightCount) {
                aiMode = 5;
                moveCount = 3;
            }
            reachedEnd = true;
        }
        // The stone spans 9 px from getPosX, so adding 4 aims near its middle.
        aimX = currentStone.getPosX() + 4;
        diffX = sweeperCenterX - aimX;
        switch (aiMode) {
            case 0:
                // Follows the stone 2 px per tick, settling within 3 px, without sweeping.
                if (Math.abs(diffX) > 3) {
                    if (sweeperCenterX > aimX) {
                        if (sweeperX + 6 >= 5) {
                            sweeperCenterX -= 2;
                            sweeperX -= 2;
                        }
                        break;
                    }
                    if (sweeperX + sweeperWidth - 7 <= 110) {
                        sweeperCenterX += 2;
                        sweeperX += 2;
                    }
                }
                break;
            case 1:
                // Moves left by 3 px but right by only 2 px; once aligned it sweeps while strokes
                // remain, and this mode does not fall back to 0.
                if (Math.abs(diffX) > 3) {
                    if (sweeperCenterX > aimX) {
                        if (sweeperX + 6 >= 5) {
                            sweeperCenterX -= 3;
                            sweeperX -= 3;
                        }
                        break;
                    }
                    if (sweeperX + sweeperWidth - 7 <= 110) {
                        sweeperCenterX += 2;
                        sweeperX += 2;
                    }
                    break;
                }
                if (moveCount > 0 && !sweeping) {
                    startSweeping();
                    moveCount--;
                }
                break;
            case 3:
                // Sweeps only after reaching the side window and after the previous 8-tick stroke
                // ended; with strokes used up the mode returns to following.
                if (!moveSweeperLeft() && !sweeping && moveCount > 0) {
                    startSweeping();
                    moveCount--;
                    leftCount++;
                }
                if (moveCount == 0) {
                    aiMode = 0;
                }
                break;
            case 5:
                if (!moveSweeperRight() && !sweeping && moveCount > 0) {
                    startSweeping();
                    moveCount--;
                    rightCount++;
                }
                if (moveCount == 0) {
                    aiMode = 0;
                }
                break;
            default:
                break;
        }
    }

    private final void createMinimap() {
        // The image is as wide as the minimap artwork and starts hidden above the screen.
        minimap = Image.createImage(Resources.curlingMinimap.getWidth(), 39);
        minimapY = -39;
    }

    /**
     * Redraws the artwork and one 2 x 2 dot per resting shot: a stone at (53, 963) lands at column
     * (53 - 3) / 5 = 10 and row 39 - 100 / 5 = 19.
     */
    public void drawMinimap() {
        minimapGraphics = minimap.getGraphics();
        minimapGraphics.drawImage(Resources.curlingMinimap, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < shotCount; i++) {
            // Color 1 is drawn in yellow, any other color in red.
            if (shots[i].getColor() == 1) {
                minimapGraphics.setColor(238, 191, 76);
            } else {
                minimapGraphics.setColor(232, 63, 63);
            }
            minimapGraphics.fillRect((shots[i].getPosX() - 3) / 5, 39 - (shots[i].getPosY() - 863) / 5, 2, 2);
        }
    }

    private final void createScoreBoard() {
        // Created once here; drawScoreBoard repaints it after every throw.
        scoreImage = Image.createImage(132, 35);
        scoreY = 176;
        scoreDir = 0;
    }

    /**
     * Repaints every played round and recomputes both totals, which nextRound and getResult read
     * afterwards.
     */
    private final void drawScoreBoard() {
        yellowTotal = 0;
        redTotal = 0;
        scoreGraphics = scoreImage.getGraphics();
        scoreGraphics.drawImage(Resources.curlingScoreBoard, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i <= round; i++) {
            // Round i sits in the column at x 31 + 17 * i, red on row 17 and yellow on row 33.
            Resources.curlingDigits.drawCell(scoreGraphics, 31 + i * 17, 17, 0, redScores[i]);
            Resources.curlingDigits.drawCell(scoreGraphics, 31 + i * 17, 33, 0, yellowScores[i]);
            redTotal += redScores[i];
            yellowTotal += yellowScores[i];
        }
        // The totals stand at the right end of the 132 px board.
        Resources.curlingDigits.drawCell(scoreGraphics, 110, 17, 0, redTotal / 10);
        Resources.curlingDigits.drawCell(scoreGraphics, 121, 17, 0, redTotal % 10);
        Resources.curlingDigits.drawCell(scoreGraphics, 110, 33, 0, yellowTotal / 10);
        Resources.curlingDigits.drawCell(scoreGraphics, 121, 33, 0, yellowTotal % 10);
    }

    /**
     * Sizes come from the bar, ice and sweeper art, so the resources must be loaded before
     * construction.
     */
    public MatchScreen(GameCanvas gameCanvas, int rounds) {
        super(gameCanvas);
        // Inherited frame pacing value for this screen.
        frameDelay = 70;
        // Each bar grid holds two cells: cell 1 is drawn whole as the empty bar, cell 0 through a
        // clip as the fill.
        powerBar = new ImageGrid(Resources.curlingPowerBar, 2, 1);
        powerBarHeight = powerBar.getCellHeight();
        powerBarWidth = powerBar.getCellWidth();
        angleBar = new ImageGrid(Resources.curlingAngleBar, 2, 1);
        angleBarHeight = angleBar.getCellHeight();
        angleBarWidth = angleBar.getCellWidth();
        maxRounds = rounds;
        System.gc();
        tileHeight = Resources.curlingIce.getHeight();
        // Vertical offset used for the side strips, 50 px less than the ice tile height.
        groundOffset = Resources.curlingIce.getHeight() - 50;
        spriteCount = 5;
        spriteX = new int[spriteCount];
        spriteY = new int[spriteCount];
        spriteTopY = new int[spriteCount];
        spriteImages = new Image[spriteCount];
        spriteX[0] = 3;
        spriteY[0] = 169;
        spriteImages[0] = Resources.curlingHouse;
        spriteX[1] = 3;
        spriteY[1] = 1071;
        spriteImages[1] = Resources.curlingHouse;
        spriteX[2] = -2;
        spriteY[2] = 1148 + Resources.curlingEndBoard.getHeight();
        spriteImages[2] = Resources.curlingEndBoard;
        spriteX[3] = 3;
        spriteY[3] = 285;
        spriteImages[3] = null;
        spriteX[4] = 3;
        spriteY[4] = 863;
        spriteImages[4] = null;
        // Image items store their top edge as y minus image height; the 3 px line bars use y - 3.
        for (int i = 0; i <= 2; i++) {
            spriteTopY[i] = spriteY[i] - spriteImages[i].getHeight();
        }
        for (int i = 3; i <= 4; i++) {
            spriteTopY[i] = spriteY[i] - 3;
        }
        // Both off-screen images must exist before nextRound, whose nextThrow draws the score
        // board and whose resetThrow draws the minimap.
        createScoreBoard();
        createMinimap();
        throwCount = 0;
        sweeperHeight = Resources.curlingSweeper.getFirstFrameHeight();
        sweeperWidth = Resources.curlingSweeper.getFirstFrameWidth();
        // nextRound raises this to 0 and sets up the first throw, so the screen is ready to tick
        // right after construction.
        round = -1;
        nextRound();
    }

    /**
     * Drops image, planner and stone references; the static images are recreated only by a new
     * MatchScreen, so render must not run after this.
     */
    public final void release() {
        minimapGraphics = null;
        minimap = null;
        System.gc();
        scoreGraphics = null;
        scoreImage = null;
        System.gc();
        powerBar.releaseImage();
        angleBar.releaseImage();
        powerBar = null;
        angleBar = null;
        System.gc();
        for (int i = 0; i <= 4; i++) {
            spriteImages[i] = null;
            System.gc();
        }
        planner = null;
        System.gc();
        for (int i = 0; i < 16; i++) {
            shots[i] = null;
            System.gc();
        }
        shots = null;
        System.gc();
        canvasGraphics = null;
        System.gc();
    }

    /**
     * Resets per-throw view state and counts the throw; nextThrow must create currentStone first
     * because moveStone reads it.
     */
    private final void resetThrow() {
        canScroll = true;
        scrollDelta = 0;
        hintCount = 0;
        throwCount++;
        idleTicks = 30;
        direction = 2;
        frameCounter = 0;
        frameLimit = 1;
        throwerFrame = 0;
        // A zero move just places the thrower beside the stone with frame 0 offsets.
        moveStone(0);
        // Refreshes the dots with the latest shots, and minimapDir 1 then slides the image into
        // view.
        drawMinimap();
        stageTicks = 0;
        minimapDir = 1;
        // Puts the lowest tile flush with the bottom edge, matching horizon 176.
        iceY = 176 - tileHeight;
        horizon = 176;
        sideY = 126 + groundOffset;
        sidePhase = 0;
    }

    public final void render() {
        // Paints back to front: margins, ice, sides, scenery, stones, thrower, sweeper, bars,
        // minimap, board, hints and message.
        canvasGraphics = canvas.getGraphics();
        canvasGraphics.setColor(0, 128, 255);
        canvasGraphics.fillRect(0, 0, 3, 176);
        // Fills the blue margin to the right of the ice up to the 132 px screen width.
        canvasGraphics.fillRect(3 + Resources.curlingIce.getWidth(), 0, 129 - Resources.curlingIce.getWidth(), 176);
        canvasGraphics.setColor(255, 255, 255);
        drawY = iceY;
        // Ice tiles are stacked upward from iceY until the top of the screen is covered; scroll
        // keeps iceY in the range 176 - tileHeight to 175.
        while (drawY + tileHeight > 0) {
            canvasGraphics.drawImage(Resources.curlingIce, 3, drawY, Graphics.TOP | Graphics.LEFT);
            drawY -= tileHeight;
        }
        int offset = 0;
        drawY = sideY;
        while (drawY + 50 >= 0) {
            // The side images cycle through 3 variants. sidePhase advances each time a 50 px
            // strip wraps, so the pattern moves with the scrolling.
            canvasGraphics.drawImage(Resources.curlingSides[(sidePhase + offset) % 3], 113, drawY, Graphics.TOP | Graphics.LEFT);
            drawY -= 50;
            offset++;
        }
        for (int i = 0; i <= 2; i++) {
            // Scenery moves with horizon, so it scrolls together with the stones.
            canvasGraphics.drawImage(spriteImages[i], spriteX[i], horizon - spriteY[i], Graphics.TOP | Graphics.LEFT);
        }
        canvasGraphics.setColor(17, 22, 211);
        for (int i = 3; i <= 4; i++) {
            // Both line bars are 109 px wide and 3 px tall, starting at x 3.
            canvasGraphics.fillRect(3, horizon - spriteY[i], 109, 3);
        }
        currentStone.paint(canvasGraphics);
        for (int i = 0; i < shotCount; i++) {
            shots[i].paint(canvasGraphics);
        }
        // The thrower is skipped once updateStones has pushed it below the screen.
        if (throwerY < 176) {
            Resources.curlingThrower.drawFrame(canvasGraphics, throwerX, throwerY, 0, throwerFrame);
        }
        // Precedence makes this state 5, state 4, or state 6 with faulted false; a throw that
        // ends in a fault hides the sweeper.
        if (state == 5 || state == 4 || state == 6 && !faulted) {
            drawSweeper();
        }
        if (state == 1) {
            drawPowerBar();
        }
        if (state == 2) {
            drawAngleBar();
        }
        // Skipped while fully hidden at -39.
        if (minimapY > -39) {
            canvasGraphics.drawImage(minimap, 46, minimapY, Graphics.TOP | Graphics.LEFT);
        }
        if (scoreY <= 176) {
            canvasGraphics.drawImage(scoreImage, 0, scoreY, Graphics.TOP | Graphics.LEFT);
        }
        drawHints();
        if (messageTimer > 0) {
            drawMessage(88, 255, 0, 0);
        }
    }

    /**
     * Raises horizon by delta so world content moves down the screen; the ice and side strips
     * shift by the same amount to stay in step.
     */
    private final void scroll(int delta) {
        scrollDelta = delta;
        horizon += scrollDelta;
        // Stops at the end board: with horizon 3 px short of the limit and a delta of 8, the delta
        // is cut to 3 and scrolling is switched off.
        if (horizon > spriteY[2]) {
            canScroll = false;
            scrollDelta -= horizon - spriteY[2];
            horizon = spriteY[2];
        }
        iceY += scrollDelta;
        // Wraps back by one tile only once, so a delta must stay below tileHeight.
        if (iceY >= 176) {
            iceY -= tileHeight;
        }
        sideY += scrollDelta;
        if (sideY >= 176) {
            sideY -= 50;
            sidePhase++;
            sidePhase %= 3;
        }
        // Once the view reaches the 863 line the minimap slides away.
        if (horizon >= 863) {
            minimapDir = -1;
        }
    }

    private final void nextRound() {
        // Clears the previous round's stones before the round index moves on.
        for (int i = 0; i < shotCount; i++) {
            shots[i] = null;
        }
        shotCount = 0;
        round++;
        // The match ends only after maxRounds rounds and only if the totals differ; a tie plays
        // extra rounds while the per-round arrays have a slot for them.
        if (round >= maxRounds && (redTotal != yellowTotal || round == redScores.length)) {
            // Uses the totals from the last drawScoreBoard, which runs after every throw.
            int language = GameScreen2.settings[0];
            if (language != 0) {
                language = 1;
            }
            String teamName;
            if (redTotal > yellowTotal) {
                teamName = redNames[language];
            } else {
                teamName = yellowNames[language];
            }
            String[][] lines = {{"Game Over", teamName + " Won !!!", "Continue",
                    "(Press 5)"},
                    {"Konec hry", teamName + " vyhr\u00e1la", "d\u00e1le",
                    "(stiskni 5)"},
                    {"Spiel beendet", teamName + "gewinnt!", "Weitergehen",
                    "(Dr\u00fcck 5)"},
                    {"J\u00e1t\u00e9k v\u00e9ge", teamName + "nyert!",
                    "Folytat\u00e1s", "(Nyomj 5-t)"}};
            // In free play the third line offers a restart, which keyPressed carries out on FIRE.
            if (GameScreen2.isFreePlay()) {
                lines[language][2] = restartWords[language];
            }
            // 100 keeps the message on screen, and state 5 has no tick step, so play freezes until
            // FIRE.
            messageTimer = 100;
            messageLines = lines[language];
            ended = true;
            if (GameScreen2.isHighScore() && !GameScreen2.isFreePlay()) {
                GameScreen2.playSound(1);
            }
            state = 5;
        } else {
            if (round > 0) {
                // The team with more points last round starts the next; on a tie the starting team
                // stays the same.
                if (redScores[round - 1] == yellowScores[round - 1]) {
                    startingTeam = startingTeam;
                } else if (redScores[round - 1] > yellowScores[round - 1]) {
                    startingTeam = 0;
                } else {
                    startingTeam = 1;
                }
            } else if (SWS.random.nextInt() < 0) {
                startingTeam = 0;
            } else {
                startingTeam = 1;
            }
            // Starting from throw 0 makes nextThrow give the first stone to startingTeam.
            throwCount = 0;
            aiShotCount = 0;
            nextThrow();
        }
    }

    public final void drawSweeper() {
        // startY is the stone's screen y, so the sweeper stands 4 px above the stone.
        sweeperY = currentStone.startY - sweeperHeight - 4;
        Resources.curlingSweeper.drawFrame(canvas.getGraphics(), sweeperX, sweeperY, 0, frameIndex + direction);
    }

    public final void startSweeping() {
        // A stroke lasts 8 ticks; setting this while a stroke runs has no further effect.
        sweeping = true;
    }

    public final void updateSweeping() {
        if (sweeping) {
            sweepTicks++;
            // frameIndex follows ticks 1 to 7 as 0, 1, 1, 0, 0, 1, 1, and the eighth tick ends the
            // stroke.
            frameIndex = sweepTicks / 2 % 2;
            if (sweepTicks == 8) {
                frameIndex = 0;
                sweepTicks = 0;
                sweeping = false;
            }
        }
    }

    /**
     * Moves the stone sideways only if both the thrower sprite (its left edge at offsetX[throwerFrame])
     * and the stone, which spans 9 px to the right, stay inside the ice from x 3 to x 112.
     * Otherwise the move is ignored, and a dx of 0 just re-places the thrower.
     */
    public final void moveStone(int dx) {
        // The thrower follows at the offsets for the current frame.
        if (currentStone.startX - offsetX[throwerFrame] + dx >= 3 && currentStone.startX + dx + 9 <= 112) {
            currentStone.startX += dx;
            currentStone.setPosX(currentStone.startX);
            throwerX = currentStone.startX - offsetX[throwerFrame];
            throwerY = currentStone.startY - offsetY[throwerFrame];
        }
    }

    public final void keyPressed(int keyCode) {
        int gameAction = canvas.getGameAction(keyCode);
        // right soft key leaves the match
        if (keyCode == -4) {
            stop();
            SWS.menu.endLevel(false);
        }
        // key 0 shows the score board
        if (keyCode == Canvas.KEY_NUM0) {
            scoreDir = -1;
        }
        // The game actions are ignored while the AI is throwing.
        if (!aiTurn) {
            // LEFT and RIGHT set a held input that tick applies every tick until keyReleased
            // clears it: 1 px stone moves in state 0, 2 px pans in state 4.
            switch (gameAction) {
                case Canvas.LEFT:
                    switch (state) {
                        case 0:
                            moveInput = -1;
                            break;
                        case 4:
                            panInput = -2;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.RIGHT:
                    switch (state) {
                        case 0:
                            moveInput = 1;
                            break;
                        case 4:
                            panInput = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.FIRE:
                    switch (state) {
                        case 0:
                            showPowerBar(currentStone.startX, currentStone.startY);
                            state = 1;
                            break;
                        case 1:
                            showAngleBar(currentStone.startX, currentStone.startY);
                            state = 2;
                            // power is kept by showAngleBar, so the value shown when FIRE was
                            // pressed is the one passed on.
                            currentStone.setKickSpeed(power);
                            System.gc();
                            break;
                        case 2:
                            currentStone.setSpinLevel(angle);
                            currentStone.tallyPosition(0);
                            currentStone.startMoving();
                            state = 3;
                            break;
                        case 3:
                            // Pressing FIRE during the slide ends it and starts sweeping; without
                            // it the stone passes y 285 and faults.
                            placeSweeper(false);
                            break;
                        case 4:
                            startSweeping();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // Checked outside the aiTurn guard so the end message can always be dismissed.
        if (gameAction == Canvas.FIRE && ended) {
            if (!GameScreen2.isFreePlay()) {
                stop();
                SWS.menu.endLevel(false);
            } else {
                // Restarting goes through nextRound from -1, so the new match begins at round 0
                // with a new starter.
                round = -1;
                nextRound();
                ended = false;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        int gameAction = canvas.getGameAction(keyCode);
        // Releasing either direction clears both inputs.
        if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
            panInput = 0;
            moveInput = 0;
        }
    }

    /**
     * Moves the thrower and stone up by the stone's step: on screen until the thrower reaches row
     * 117, after that by scrolling the view.
     */
    public final void updateThrow(int newFrame) {
        int step = currentStone.getStepY();
        if (throwerY > 117) {
            throwerY -= step;
        } else {
            scroll(step);
        }
        throwerFrame = newFrame;
        // The stone keeps the fixed offset from the thrower for the new frame, and its world y is
        // recomputed from horizon.
        currentStone.startY = throwerY + offsetY[newFrame];
        currentStone.setPosY(horizon - currentStone.startY);
        if (currentStone.getPosY() > 285) {
            int language = GameScreen2.settings[0];
            if (language != 0) {
                language = 1;
            }
            addHint(faultWords[language], currentStone.getPosX(), currentStone.getPosY());
            // Marked out of play so nextThrow drops it instead of filing it into shots.
            currentStone.outOfPlay = true;
            delay = 25;
            state = 6;
            faulted = true;
        }
    }

    public final void placeSweeper(boolean keepState) {
        // Syncs the stone's world y before sweeping starts.
        currentStone.setPosY(horizon - currentStone.startY);
        // Centres the sweeper on the stone's middle, then moves it just inside the ice if one of
        // its inner edges would fall outside x 3 to 112.
        sweeperX = currentStone.startX + 4 - sweeperWidth / 2;
        if (sweeperX + 6 < 3) {
            sweeperX = -3;
        } else if (sweeperX + sweeperWidth - 7 > 112) {
            sweeperX = 118 - sweeperWidth;
        }
        sweeperCenterX = sweeperX + sweeperWidth / 2;
        // The AI passes true because updateAi sets the state itself.
        if (!keepState) {
            state = 4;
        }
    }

    /**
     * One state 4 step: advances the current stone and any moving shots, resolves collisions,
     * follows the leading stone and ends the throw once all is still.
     */
    public final void updateStones() {
        boolean moving = currentStone.isMoving();
        anyActive = shotActive || moving;
        // After everything stops, 30 idle ticks pass before the 25-tick pause of state 6.
        if (!anyActive && idleTicks <= 0) {
            if (!anyActive) {
                delay = 25;
                state = 6;
                faulted = false;
            }
        } else {
            if (!anyActive) {
                idleTicks--;
            }
            if (moving) {
                // Passes the sweeper's centre x while a stroke runs and 0 otherwise.
                if (sweeping) {
                    currentStone.tallyPosition(sweeperCenterX);
                } else {
                    currentStone.tallyPosition(0);
                }
                currentStone.step();
                int language = GameScreen2.settings[0];
                if (language != 0) {
                    language = 1;
                }
                if (currentStone.isOutOfBounds()) {
                    addHint(outWords[language], currentStone.getPosX(), currentStone.getPosY());
                }
            }
            leadY = currentStone.getPosY();
            leadStep = currentStone.getStepY();
            shotActive = false;
            for (int i = 0; i < shotCount; i++) {
                // Collisions of the current stone are checked only while it is still in play; one
                // that puts it out of play labels it as a fault.
                if (!currentStone.outOfPlay) {
                    currentStone.collideWith(shots[i]);
                    int language = GameScreen2.settings[0];
                    if (language != 0) {
                        language = 1;
                    }
                    if (currentStone.outOfPlay) {
                        addHint(faultWords[language], currentStone.getPosX(), currentStone.getPosY());
                    }
                }
                if (shots[i].isMoving()) {
                    shotActive = true;
                    shots[i].step();
                    if (shots[i].isOutOfBounds()) {
                        int language = GameScreen2.settings[0];
                        if (language != 0) {
                            language = 1;
                        }
                        addHint(outWords[language], shots[i].getPosX(), shots[i].getPosY());
                    } else {
                        // Each moving shot is tested against every other shot, skipping itself.
                        for (int j = 0; j < shotCount; j++) {
                            if (i != j) {
                                shots[i].collideWith(shots[j]);
                            }
                        }
                        if (shots[i].getPosY() > leadY) {
                            leadY = shots[i].getPosY();
                            leadStep = shots[i].getStepY();
                        }
                    }
                }
            }
            // Scrolls while the leading stone is above screen row 117: horizon 400 and lead y 300
            // give row 100, so the view moves by the lead's step and the thrower moves down with
            // it.
            if (canScroll && 117 - (horizon - leadY) > 0) {
                scroll(leadStep);
                throwerY += leadStep;
            }
            // Sweep strokes advance only while something is moving.
            if (anyActive) {
                updateSweeping();
            }
        }
    }

    private final void drawMessage(int y, int red, int green, int blue) {
        canvasGraphics = canvas.getGraphics();
        canvasGraphics.setColor(red, green, blue);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        canvasGraphics.setFont(font);
        for (int i = 0; i < messageLines.length; i++) {
            // Lines are centred at x 57, one font height apart, starting at y.
            canvasGraphics.drawString(messageLines[i], 57, y + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Shown for 30 ticks on the first throw of each round; the displayed round number counts from
     * 1.
     */
    private final void showRoundMessage() {
        int language = GameScreen2.settings[0];
        if (language != 0) {
            language = 1;
        }
        String teamName;
        if (startingTeam == 0) {
            teamName = redNames[language];
        } else {
            teamName = yellowNames[language];
        }
        String[][] lines = {{"Round No. " + (round + 1),
                teamName + "Starts !!!"},
                {"Kolo \u010d. " + (round + 1),
                teamName + "za\u010d\u00edn\u00e1"},
                {"Runde Nr. " + (round + 1),
                teamName + "startet!"},
                {"K\u00f6r sz\u00e1ma: " + (round + 1),
                teamName + "kezd!"}};
        messageTimer = 30;
        messageLines = lines[language];
    }

    private final void nextThrow() {
        byte nextTeam;
        if (throwCount == 0) {
            nextTeam = this.startingTeam;
        } else {
            // Teams alternate by the color of the stone just thrown; on throw 0 currentStone is
            // not read.
            nextTeam = currentStone.getColor() == 1 ? (byte) 0 : (byte) 1;
            if (currentStone.getColor() == aiTeam) {}
            if (!currentStone.outOfPlay) {
                shots[shotCount++] = currentStone;
            }
        }
        // Scans backward so removeShot's shifting does not skip the stone after a removed one.
        for (int i = shotCount - 1; i >= 0; i--) {
            if (shots[i].outOfPlay) {
                if (shots[i].stoneType == aiTeam) {
                    scoreDelta++;
                } else {
                    scoreDelta--;
                }
                removeShot(i);
            }
        }
        for (int i = 0; i < shotCount; i++) {
            shots[i].collidedStone = null;
        }
        // The signed score is counted from the AI team's side and rewritten into this round's
        // slots after every throw; a score of 0 leaves both slots at 0.
        int score = MoveChooser.getScore(shots, shotCount, aiTeam, -1, true);
        System.out.println("getsc. OK");
        redScores[round] = 0;
        yellowScores[round] = 0;
        if (aiTeam == 0) {
            if (score > 0) {
                redScores[round] = score;
            } else {
                yellowScores[round] = -score;
            }
        } else if (score < 0) {
            redScores[round] = -score;
        } else {
            yellowScores[round] = score;
        }
        drawScoreBoard();
        sweeping = false;
        // Each resetThrow counts a throw, so after the twelfth stone this check fails and the
        // round ends.
        if (throwCount < 12) {
            aiTurn = nextTeam == aiTeam;
            if (nextTeam == aiTeam) {
                System.out.println("cpulo elott. OK");
                // Planning runs before the new stone is made, so the planner sees only the resting
                // shots.
                planAiShot();
                System.out.println("cpulo utan. OK");
                // The stone starts at screen (53, 150), which is world y 176 - 150 = 26.
                currentStone = new Stone(nextTeam, 53, 150);
                currentStone.setPosX(currentStone.startX);
                currentStone.setPosY(176 - currentStone.startY);
                moveStone(0);
                resetThrow();
                if (throwCount == 1) {
                    showRoundMessage();
                }
                state = 0;
                startX = planner.getPivot();
                targetPower = planner.getSteps();
                targetAngle = planner.getAngle();
                // Clamps the pivot to what moveStone accepts: x 16 to 103, so a pivot of 10
                // becomes 16.
                if (startX - offsetX[0] < 3) {
                    startX = 3 + offsetX[0];
                }
                if (startX + 9 > 112) {
                    startX = 103;
                }
            } else {
                currentStone = new Stone(nextTeam, 53, 150);
                currentStone.setPosX(currentStone.startX);
                currentStone.setPosY(176 - currentStone.startY);
                shotActive = false;
                resetThrow();
                if (throwCount == 1) {
                    showRoundMessage();
                }
                state = 0;
            }
        } else {
            nextRound();
        }
    }

    private void removeShot(int index) {
        // Shifts later shots down one slot, keeping their order, and clears the freed last slot.
        for (int i = index + 1; i < shotCount; i++) {
            shots[i - 1] = shots[i];
        }
        shots[shotCount - 1] = null;
        shotCount--;
    }

    public void planAiShot() {
        // Counts AI throws in this round; nextRound resets it, and the last argument is true when
        // the other team started the round.
        aiShotCount++;
        planner = new MoveChooser(aiTeam, shots, shotCount, aiShotCount, startingTeam != aiTeam);
        System.out.println("new ok. OK");
        planner.chooseMove();
        System.out.println("analize. OK");
    }

    private final void addHint(String text, int x, int y) {
        hintTexts[hintCount] = text;
        // The +4 centres the label on the 9 px stone.
        hintX[hintCount] = x + 4;
        hintY[hintCount] = y;
        hintCount++;
    }

    private final void drawHints() {
        if (hintCount > 0) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            canvasGraphics.setFont(font);
            canvasGraphics.setColor(255, 0, 0);
            for (int i = 0; i < hintCount; i++) {
                // Labels use world y, so they scroll with the ice; text is centred on x and boxed
                // by a rectangle of the font's height.
                canvasGraphics.drawString(hintTexts[i], hintX[i] - font.stringWidth(hintTexts[i]) / 2, horizon - hintY[i] + 2, Graphics.BOTTOM | Graphics.LEFT);
                canvasGraphics.drawRect(hintX[i] - font.stringWidth(hintTexts[i]) / 2 - 2, horizon - hintY[i] - font.getHeight(),
                        font.stringWidth(hintTexts[i]) + 4, font.getHeight());
            }
        }
    }

    public void onHideNotify() {
        stop();
        SWS.menu.endLevel(true);
    }

    public void stop() {}

    public void resume() {}

    /**
     * Scores the user's side: the total margin times 220 plus scoreDelta times 60, clamped to
     * 0..1000; a 3-1 win with scoreDelta 1 gives 440 + 60 = 500.
     */
    public int getResult() {
        int score;
        if (aiTeam == 0) {
            score = (yellowTotal - redTotal) * 220 + scoreDelta * 60;
        } else {
            score = (redTotal - yellowTotal) * 220 + scoreDelta * 60;
        }
        if (score < 0) {
            score = 0;
        } else if (score > 1000) {
            score = 1000;
        }
        return score;
    }

    public void showPowerBar(int x, int y) {
        // Centres the bar over the stone and places it 10 px above; power restarts at 0.
        powerBarX = x - powerBarWidth / 2 + Resources.curlingYellow.getFirstFrameWidth() / 2;
        powerBarY = y - powerBarHeight - 10;
        power = 0;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void drawPowerBar() {
        Graphics graphics = canvas.getGraphics();
        powerBar.drawCell(graphics, powerBarX, powerBarY, 1, 0);
        // fill the bar from the bottom up according to the power
        graphics.setClip(powerBarX, powerBarY + powerBarHeight - power * powerBarHeight / 20, powerBarWidth, power * powerBarHeight / 20);
        powerBar.drawCellAt(graphics, powerBarX, powerBarY, 0, 0);
        // Restores the full 132 x 176 clip for later drawing.
        graphics.setClip(0, 0, 132, 176);
    }

    public void increasePower() {
        // Caps power at 20, the value at which tick releases the kick.
        if (power < 20) {
            setPower(power + 1);
        }
    }

    public void showAngleBar(int x, int y) {
        angleBarX = x - angleBarWidth / 2 + Resources.curlingYellow.getFirstFrameWidth() / 2;
        angleBarY = y - angleBarHeight - 10;
        // The spin bar starts at the far left, -10.
        angle = -10;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void drawAngleBar() {
        Graphics graphics = canvas.getGraphics();
        angleBar.drawCell(graphics, angleBarX, angleBarY, 1, 0);
        // fill the bar from its centre towards the current angle
        if (angle >= 0) {
            // With a 40 px bar an angle of 5 clips 10 px to the right of the centre, and -5 the
            // same width to its left.
            graphics.setClip(angleBarX + angleBarWidth / 2, angleBarY, angle * angleBarWidth / 20, angleBarHeight);
        } else {
            graphics.setClip(angleBarX + angleBarWidth / 2 + angle * angleBarWidth / 20, angleBarY, -angle * angleBarWidth / 20, angleBarHeight);
        }
        angleBar.drawCellAt(graphics, angleBarX, angleBarY, 0, 0);
        graphics.setClip(0, 0, 132, 176);
    }

    public void increaseAngle() {
        // Caps the angle at 10, so a full sweep from -10 takes 20 steps.
        if (angle < 10) {
            setAngle(angle + 1);
        }
    }
}
