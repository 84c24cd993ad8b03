/*
 * Runs the front-end screen of the game: a scrolling backdrop with menus built from a binary
 * resource, help pages, a results screen, high-score tables, multi-tap name entry and a progress
 * bar while a level or the menu assets load. loadData fills the static menu and text tables, and
 * init loads the persisted settings and score tables before starting the menu music. tick advances
 * the backdrop and the name cursor, and once a load reaches its maximum it either builds the scene
 * through enterScene or returns to the menu or results. render and keyPressed both switch on
 * gameState, with runAction carrying out the command tag of the chosen menu row. endLevel hands
 * control back from a scene, adds its result and starts the next load. Much of the state is static
 * and shared: the settings array, menu_page and menu_row, level, play_screen and the score tables.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class GameScreen2 extends BaseScreen implements PlayerListener
{
    /**
     * UI strings indexed as [row][language]: code reads uiTexts[row][settings[0]], and the banner
     * rows hold two lines per language.
     */
    public static String[] [] uiTexts;
    public static final Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Number of small-font help lines that fit below a large-font row in a 122-pixel band;
     * computed once when the class loads.
     */
    private static final int text_lines;
    private static final int record_lines;

    static {
        // Example: with a large font 16 pixels high and a small font 12 pixels high this gives
        // (122-16)/12 = 8 help lines.
        text_lines = (122 - largeFont.getHeight())
                / smallFont.getHeight();
        // Two large-font rows for the title and gap, two arrow cells and 2 pixels are taken off
        // first; with a 16-pixel font and 8-pixel arrows, (122-32-16-2)/16 = 4 record rows.
        record_lines = (122 - 2 * largeFont.getHeight() - 2 * Resources.arrows
                .getCellHeight() - 2)
                / largeFont.getHeight();
    }

    /**
     * Indexed [page][row][entry] with page = language*10 + page number. Entry 0 is the row label;
     * on rows with more entries the last entry is the setting index and entries 1 to length-2 are
     * the option texts chosen by that setting's value.
     */
    public static String[] [] [] menuItems;
    /**
     * Indexed by page%10, so every language shares one set; the first character is a runAction
     * command and the rest an optional number.
     */
    public static String[] [] menuTags;
    /**
     * Indexed by page%10 like menuTags; each row holds (setting index, value) pairs that runAction
     * writes before it acts on the tag.
     */
    public static byte[] [] [] menuActions;
    /**
     * Help sections, indexed by 6*language + section number as set in runAction.
     */
    public static String[] [] helpTexts;
    /**
     * Set by onShowNotify; tick restarts the menu music when this is set and no load is running.
     */
    private static boolean needStart=false;
    /**
     * Set by endLevel so the next tick outside loading restarts the menu music.
     */
    private static boolean returnFromScene=false;
    public static boolean sfxEnabled = true;
    public static boolean musicPlaying = false;
    public Graphics graphics;
    /**
     * Backdrop scroll position in fixed point with 10 fractional bits; scrollX>>10 is the pixel
     * offset.
     */
    private int scrollX;
    private int prevScrollX;
    /**
     * Either +1 or -1; tick flips it at each end of the backdrop.
     */
    private int scrollDir;
    /**
     * Drawn over the backdrop and moved by the whole-pixel change of scrollX on each tick.
     */
    private Scroller scroller;
    public static boolean snowEnabled = true;
    /**
     * 0 menu, 1 help, 3 scene, 4 loading, 5 results, 6 record table; 111 is held only while tick
     * waits for the loader.
     */
    public static byte gameState;
    //global settings array.
    public static int[] settings=new int[10];
    /**
     * Row of the first banner line; the second line sits two rows further on.
     */
    public static int labelIndex;
    //labels of the level banner
    public static String[] currentLabels;
    public static int[] labelWidths=new int[2];
    public static int maxLabelWidth;
    public static Font currentFont;
    /**
     * menu_page is language*10 + page number; drawX and drawY are scratch positions shared by the
     * drawing methods.
     */
    private static int menu_page, menu_row, menu_option_value, drawX, drawY;
    private int first_line;
    /**
     * highScoreRank is 1 to 10 for a placed score, 11 when the score missed the table, and 100 to
     * hide the rank line.
     */
    public int icon_index, new_X, currentGroup, selectedRow, highScoreRank;
    public String strHelp;
    /**
     * Five tables of ten entries: table 0 for the full mode-0 run and tables 1 to 4 for single
     * levels in mode 1.
     */
    private static String[] [] records_names=new String[5] [10];
    private static int[] [] records_icons=new int[5] [10];
    private static int[] [] records_points=new int[5] [10];
    /**
     * Index of the first record shown; keyPressed keeps it between 0 and 10 - record_lines.
     */
    private int firstRecordRow;
    public String strResults;
    private int drawCounter, record_page, firstVisibleRow;
    /**
     * Half the height difference between a large-font row and an icon, added to an icon's y so it
     * sits level with the row text.
     */
    private static final int iconOffsetY = (Math.abs(largeFont.getHeight()-Resources.icons.getFirstFrameHeight()) / 2);
    private static Font recordFont;
    private int help_section, firstHelpLine;
    /**
     * Help is left with key code -4 only while this is 0, and runAction sets it to 0 when it opens
     * a help page.
     */
    private byte helpFlag;
    private int helpLine;
    /**
     * Page stack for sub-menus: stackBase holds the page and stackRow the selected row of each
     * parent, up to 10 deep.
     */
    private int[] stackBase=new int[10];
    private int[] stackRow=new int[10];
    private int stackDepth;
    /**
     * The running scene; enterScene creates it and 'G' releases it.
     */
    public static BaseScreen play_screen;
    public int score;
    public static int level;
    /**
     * Runs a Resources load; it is joined before the loaded data is used.
     */
    public Thread loaderThread;
    public static boolean sceneReady = false;
    public static boolean paused=false;
    public int gameAction;
    /**
     * While true, keyPressed sends every key to handleTextKey instead of the menu.
     */
    private boolean inputMode=false;
    public static StringBuffer playerName=new StringBuffer("SONYA");
    /**
     * False while the last letter can still be cycled with the same key; tick sets it true once
     * cursorTimer runs out.
     */
    private boolean cursorVisible=true;
    private int lastKey, letterIndex;
    //keys 2 to 9
    private final String[] letters = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    public int cursorTimer, cursorBlink;
    public boolean cursorOn;

    /**
     * Reads, in order: the menu items (byte page count, byte row count, byte entry count, then UTF
     * strings), the menu actions in the same layout but with bytes, then three string tables in
     * the item layout for tags, help and UI texts. Counts are signed bytes, so a count above 127
     * gives a negative array size and the exception ends loading.
     */
    private static final void loadData() { //menu texts, menu actions and text tables from the "/sz" resource
        try {
            // The whole resource is read as one block and parsed from memory.
            SpriteSheet.openResource("/sz");
            byte[] buffer = SpriteSheet.readBlock();
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(bais);

            byte pages = dis.readByte();
            menuItems = new String[pages][][];
            for (int i = 0; i < pages; ++i) {
                byte num_rows = dis.readByte();
                menuItems[i] = new String[num_rows][];
                for (int j = 0; j < num_rows; ++j) {
                    byte num_options = dis.readByte();
                    menuItems[i][j] = new String[num_options];
                    for (int k = 0; k < num_options; ++k) {
                        menuItems[i][j][k] = dis.readUTF();
                    }
                }
            }

            pages = dis.readByte();
            menuActions = new byte[pages][][];
            for (int i = 0; i < pages; ++i) {
                byte num_actions = dis.readByte();
                menuActions[i] = new byte[num_actions][];
                for (int j = 0; j < num_actions; ++j) {
                    byte num_configs = dis.readByte();
                    menuActions[i][j] = new byte[num_configs];
                    for (int k = 0; k < num_configs; ++k) {
                        menuActions[i][j][k] = dis.readByte();
                    }
                }
            }

            String[][] uiline;
            // The three tables share one layout and are stored by position, so their order in the
            // resource must stay tags, help, UI texts.
            for (int i = 0; i < 3; ++i) {
                pages = dis.readByte();
                byte num_iline = 0;
                uiline = new String[pages][];
                for (int j = 0; j < pages; ++j) {
                    num_iline = dis.readByte();
                    uiline[j] = new String[num_iline];
                    for (int k = 0; k < num_iline; ++k) {
                        uiline[j][k] = dis.readUTF();
                    }
                }

                switch (i) {
                    case 0:
                        menuTags = uiline;
                        break;
                    case 1:
                        helpTexts = uiline;
                        break;
                    case 2:
                        uiTexts = uiline;
                        break;
                }
                uiline = null;
            }


            uiline = null;
            // The parsed block and its streams are no longer referenced, so they can be collected
            // before the resource is closed.
            System.gc();
            SpriteSheet.closeResource();
        } catch (Exception exception) {
        }
    }

    /**
     * Registered on the music player in init; restarting the player at end of media makes the menu
     * music loop.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        System.out.println ("Event: " + event);
        if (event == PlayerListener.END_OF_MEDIA) {
            try {
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts music only when settings[6] is 1, but clears needStart either way so tick does not
     * keep retrying.
     */
    public static void playMenuMusic() { //háttérzene indítása.
        System.out.println("startMenuMusic");
        if (GameScreen2.settings[6]==1) {
            try {
                Resources.midiPlayer.start();
            } catch (Exception ex) {
                System.out.println("Gaz a startmusiccal. :(");
                ex.printStackTrace();
            }
            // musicPlaying is set even if start threw.
            musicPlaying = true;
        }
        needStart = false;
    }

    public static void stopMenuMusic () { //háttérzene leállítása.
        System.out.println("stopMenuMusic");
        try {
        	Resources.midiPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        musicPlaying = false;
    }

    /**
     * A stop failure is shown through the canvas debug text instead of being thrown.
     */
    public static final void stopSound() { //az aktuális hangeffekt leállítása.
        try {
            if (Resources.currentSound != null) {
                Resources.currentSound.stop();
            }
        } catch (Exception ex) {
            GameCanvas.debugText = "SP: " + ex.toString();
            GameCanvas.showDebug = true;
        }
    }

    /**
     * Stops the previous effect first, so only one effect plays at a time; does nothing unless
     * settings[2] is 1.
     */
    public static final void playSound (int index) { //hangeffekt elindítása.
        if (GameScreen2.settings[2] == 1) {
            try {
                stopSound();
                Resources.currentSound = Resources.sounds[index];
                try {
                    Resources.currentSound.start();
                }
                catch (Exception ex) {
                    GameCanvas.debugText = "SP: " + ex.toString();
                    GameCanvas.showDebug = true;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Mode 2 in settings[1] is free play.
     */
    public static boolean isFreePlay() {
        return GameScreen2.settings[1]==2;
    }

    /**
     * Called once per frame. Synchronized on this, like drawProgress, so the two never run at the
     * same time.
     */
    public synchronized void tick() {
        // 901/1024 is about 0.88 pixels per tick.
        scrollX+=scrollDir*901;
        // Clamps so the 132-pixel view stays inside the backdrop; for a 300-pixel backdrop the
        // limit is 168 pixels, scrollX = 168<<10 = 172032.
        if((scrollX>>10)>Resources.backdrop.getWidth()-132) {
            scrollX=(Resources.backdrop.getWidth()-132)<<10;
            scrollDir=-1;
        }
        if(scrollX<0) {
            scrollX=0;
            scrollDir=1;
        }
        // Only whole-pixel changes reach the scroller: going from scrollX 1000 to 1901 moves the
        // pixel offset from 0 to 1, so scroll(1).
        scroller.scroll((scrollX>>10)-(prevScrollX>>10));
        prevScrollX=scrollX;
        if (inputMode) {
            // handleTextKey sets cursorTimer to 13, so a letter stays open for cycling for 13
            // ticks.
            if (cursorTimer > 0) {
                cursorTimer--;
            } else {
                cursorVisible = true;
            }

            // cursorBlink counts 4 down to 0 and then resets, so cursorOn flips every 5 ticks.
            if (cursorBlink > 0) {
                cursorBlink--;
            } else {
                cursorBlink = 4;
                if (cursorOn) {
                    cursorOn = false;
                } else {
                    cursorOn = true;
                }
            }
        }
        // Menu music is stopped while a level loads.
        if (gameState == 4 && Resources.midiPlayer.getState() == Player.STARTED) {
            stopMenuMusic();
        }
        //loading finished
        if(gameState==4 && Resources.progressValue>=Resources.progressMax) {
            canvas.repaint();
            // Phases 1 to 4 are level loads started by startLevel; higher phases are the menu
            // reloads that endLevel and 'G' start with level+4.
            if(Resources.phase<=4) {
                gameState=3;
                enterScene();
            } else {
                // 111 is handled by neither render nor keyPressed, so nothing else acts while the
                // loader thread is joined.
                gameState=111;
                play_screen=null;
                System.gc();
                try {
                    loaderThread.join();
                } catch(Exception exception) {
                }
                loaderThread=null;
                System.gc();
                playMenuMusic();
                // menu_row was set to 1 by endLevel on a finished level; in modes below 2 that leads to
                // the result screen.
                if(settings[1]<2 && menu_row==1) {
                    gameState=5;
                } else {
                    gameState=0;
                }
            }
        }

        // needStart comes from onShowNotify; the restart waits until no load is running, and
        // playMenuMusic clears the flag.
        if (needStart && gameState != 4) {
            System.out.println("NeedStartos inditas !!!");
            stopMenuMusic();
            playMenuMusic();
        }

        if (returnFromScene && gameState != 4) {
            System.out.println("ReturnStartos inditas !!!");
            stopMenuMusic();
            playMenuMusic();
            returnFromScene=false;
        }
    }

    /**
     * Only values 1 and 3 change snowEnabled; value 2 is handled in enterScene, which picks it at
     * random before this call.
     */
    public void applySnowSetting() {
        if (settings[3] == 1) {
            snowEnabled = true;
        }
        else if (settings[3] == 3) {
            snowEnabled = false;
        }
    }

    /**
     * Tables are loaded before init, which reads the saved settings and starts the music; render
     * needs both.
     */
    public GameScreen2(GameCanvas canvas) {
        super(canvas);

        loadData();
        init();
    }

    private void drawText (String theText, int posX, int posY, int anchor) {
        graphics.drawString(theText, posX, posY, anchor);
    }

    private void setColor (int red, int green, int blue) {
        graphics.setColor(red,green,blue);
    }

    private void setFont (Font font) {
        graphics.setFont(font);
    }

    /**
     * Registering this as listener makes playerUpdate loop the music.
     */
    private final void init() {
        Resources.midiPlayer.addPlayerListener (this);
        gameState=0;
        stackDepth=0;
        menu_row=0;
        menu_page=0;
        // Records are loaded before menu_page is set, because the page depends on the saved
        // language in settings[0].
        loadRecords();
        menu_page=settings[0]*10;
        paused = false;

        scroller=new Scroller(10,8,0,0,132,176);

        scrollX=0;
        scrollDir=1;
        prevScrollX=0;

        playMenuMusic();
    }

    /**
     * Each frame redraws the sky and the backdrop at the current scroll offset, fills everything
     * below twice the backdrop height with white, then adds the scroller and the title before the
     * state's own content.
     */
    public final void render() {
        graphics = canvas.getGraphics();

        graphics.drawImage(Resources.skyImage, -(scrollX>>10), 0, 0);
        graphics.drawImage(Resources.backdrop, -(scrollX>>10),
                Resources.backdrop.getHeight(), 0);

        setColor(255, 255, 255);
        graphics.fillRect(0, Resources.backdrop.getHeight()*2, 132, 176-
                Resources.backdrop.getHeight()*2+1);

        scroller.render(graphics);
        graphics.drawImage(Resources.titleImage, (132-
                        Resources.titleImage.getWidth())/2, 23, 0);

        // Other states, such as 3 and 111, get only the background and title.
        switch (gameState) {
            case 0:
                this.drawMenu();
                break;
            case 1:
                this.drawHelp();
                break;
            case 4:
                this.drawProgress();
                break;
            case 5:
                this.drawResult();
                break;
            case 6:
                this.drawRecords();
                break;
        }
    }

    /**
     * Static so a scene can draw the banner on its own Graphics. The box is 140/128 of the longer
     * label wide: a 100-pixel label gives a 109-pixel box at x = (132-109)/2 = 11.
     */
    public static void drawLevelBanner(Graphics graphics) {
        currentFont=largeFont;
        // Row labelIndex holds the first banner line for the language and labelIndex+2 holds the
        // second, so each label table has two lines per language.
        labelIndex = settings[0];

        // Table 12 outside free play, table 13 in free play.
        if (!isFreePlay()) {
            currentLabels = uiTexts[12];
        } else {
            currentLabels = uiTexts[13];
        }

        // A run that is not over yet uses its own label table; level 3 then overrides both choices.
        if (!play_screen.ended) {
            currentLabels = uiTexts[14];
        }

        if (level == 3) {
            currentLabels = uiTexts[12];
        }

        labelWidths[0]=currentFont.stringWidth(currentLabels[(labelIndex)]);
        labelWidths[1]=currentFont.stringWidth(currentLabels[(labelIndex+2)]);

        if(labelWidths[0]>labelWidths[1]) {
            maxLabelWidth=labelWidths[0];
        } else {
            maxLabelWidth=labelWidths[1];
        }

        // With a 16-pixel font, drawY = (176-48)/2 = 64 and the box spans y 59 to 101, two rows
        // plus 5 pixels above and below.
        drawY=(176-3*currentFont.getHeight())/2;
        drawX=(132-(maxLabelWidth*140)/128)/2;

        graphics.setColor(255, 255, 255);
        graphics.fillRect(drawX, drawY-5, maxLabelWidth*140/128, currentFont.getHeight()*2+10);
        graphics.setColor(25,87,171);
        graphics.drawRect(drawX, drawY-5, maxLabelWidth*140/128, currentFont.getHeight()*2+10);

        graphics.setFont(currentFont);

        drawX=(132-labelWidths[0])/2;
        graphics.drawString(currentLabels[(labelIndex)],drawX,drawY,20);
        drawY=drawY+currentFont.getHeight();
        drawX=(132-labelWidths[1])/2;
        graphics.drawString(currentLabels[(labelIndex+2)],drawX,drawY,20);
    }

    /**
     * Draws a 44-pixel bar at x 44 filled in proportion to progress: 3 of 8 steps fills 44*3/8 =
     * 16 pixels; the check avoids dividing by zero before the loader sets a maximum.
     */
    private synchronized void drawProgress() {
        setColor(23,70,141);

        if (Resources.progressMax > 0) {
            graphics.fillRect(44, 89, 44*Resources.progressValue/Resources.progressMax, 10);
        }

        setColor(0,0,0);
        graphics.drawRect(43,89,44,10);
        setColor(40,95,178);

        setFont(largeFont);
        // The loading text is centred at x 65, just above the bar.
        drawText(uiTexts[4][(settings[0])], 65, 88-largeFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    //the last entry of a menu row holds the index of its setting
    private final int getOptionValue(int menuIdx, int idx) {
        int value = -1;

        try {
            value = Integer.parseInt(menuItems[menuIdx][idx][(menuItems[menuIdx][idx].length)-1]);
        } catch (Exception exception) {
        }

        return value;
    }

    /**
     * Each row starts at y 54 plus one large-font height per row. Label, value and name are
     * centred as one piece: drawX starts at 132 minus the label width, the other widths are
     * subtracted and the result halved, so a 60-pixel label with a 30-pixel value starts at x 21.
     */
    private final void drawMenu() {
        setColor(40,95,178);
        setFont(largeFont);
        currentGroup=menu_page;
        selectedRow=menu_row;
        for(first_line=0, drawY=54; first_line<menuItems[(currentGroup)].length; ++first_line, drawY+=
                largeFont.getHeight()) {
            // The selected row gets two nested rectangles for a two-pixel frame.
            if(selectedRow==first_line) {
                setColor(88,147,213);
                graphics.drawRect(0, drawY-2, 131, largeFont.getHeight());
                graphics.drawRect(1, drawY-1, 129, largeFont.getHeight()-2);
                setColor(40,95,178);
            }

            drawX=132-largeFont.stringWidth(menuItems[(currentGroup)][(first_line)][(
                    0)]);

            // Only rows whose last entry parses as a setting index show a value.
            if(menuItems[(currentGroup)][(first_line)].length>1 &&
                    (menu_option_value=getOptionValue(currentGroup, first_line))>=0) {
                //"II" options show an icon instead of text
                if(menuItems[(currentGroup)][(first_line)][(1)].startsWith("II")) {
                    try {
                        icon_index=Integer.parseInt(menuItems[(currentGroup)][(first_line)][(
                                settings[(menu_option_value)])].substring(2));
                    } catch (Exception exception) {
                    }
                } else {
                    icon_index=-1;
                }

                if(icon_index==-1) {
                    drawX-=largeFont.stringWidth(menuItems[(currentGroup)][(first_line)][(
                            settings[(menu_option_value)])]);
                } else {
                    drawX-=Resources.icons.getFirstFrameWidth();
                }
            }

            if(menuTags[(currentGroup%10)][(first_line)].compareTo("W")==0) {
                drawX-=largeFont.stringWidth(playerName.toString());
            }

            drawX>>=1;
            drawText(menuItems[(currentGroup)][(first_line)][(0)], drawX, drawY, Graphics.TOP | Graphics.LEFT);

            if(menuItems[(currentGroup)][(first_line)].length>1) {
                if(icon_index==-1) {
                    drawText(menuItems[(currentGroup)][(first_line)][(settings[(
                            menu_option_value)])], drawX+largeFont.stringWidth(menuItems[(
                            currentGroup)][(first_line)][(0)]), drawY, Graphics.TOP | Graphics.LEFT);
                } else {
                    Resources.icons.drawFrame(graphics, drawX+largeFont.stringWidth(menuItems[(
                            currentGroup)][(first_line)][(0)]), drawY, 0, icon_index);
                }
            }

            if(menuTags[(currentGroup%10)][(first_line)].compareTo("W")==0) {
                new_X=drawX+largeFont.stringWidth(menuItems[(currentGroup)][(first_line)][(0)]);
                drawText(playerName.toString(), new_X, drawY, Graphics.TOP | Graphics.LEFT);
                new_X+=largeFont.stringWidth(playerName.toString());
                // While a letter can still be cycled the underline sits under the last letter,
                // otherwise just after the name.
                if(!cursorVisible) {
                    new_X-=largeFont.stringWidth("A");
                }

                // The underline is 2 pixels high, 5 pixels above the row bottom, and blinks with
                // cursorOn.
                if(inputMode && cursorOn) {
                    setColor(23,70,141);
                    graphics.fillRect(new_X, drawY+largeFont.getHeight()-5, largeFont
                            .stringWidth("A"), 2);
                    setColor(40,95,178);
                }
            }
        }
        // The bottom-left hint depends on the selected row: name rows show text 5 in input mode
        // and 3 otherwise, label-only rows text 2 and option rows text 3.
        setColor(23,70,141);
        if(menuTags[(currentGroup%10)][(selectedRow)].compareTo("W")==0) {
            if(inputMode) {
                drawText(uiTexts[(5)][(settings[0])], 5, 176-largeFont
                        .getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
                drawText(uiTexts[(3)][(settings[0])], 5, 176-largeFont
                        .getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if(menuItems[(currentGroup)][(selectedRow)].length==1) {
                drawText(uiTexts[(2)][(settings[0])], 5, 176-largeFont
                        .getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
                drawText(uiTexts[(3)][(settings[0])], 5, 176-largeFont
                        .getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        // The bottom-right hint is text 6 in input mode, or text 0 when a parent page is on the
        // stack to return to.
        if(inputMode) {
            drawText(uiTexts[(6)][(settings[0])], 132-largeFont
                    .stringWidth(uiTexts[(6)][(settings[0])])-5, 176-
                    largeFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        } else {
            if(stackDepth>0) {
                drawText(uiTexts[(0)][(settings[0])], 132-largeFont
                        .stringWidth(uiTexts[(0)][(settings[0])])-5, 176-
                        largeFont.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the icon and name, then the score, the next level name and the rank line, moving down
     * one row per item.
     */
    private final void drawResult() {
        setColor(40,95,178);
        setFont(largeFont);
        // settings[1] is the game mode: 0 is the level run, 1 scores one level, 2 is free play
        // (see isFreePlay).
        drawY=54+(2*largeFont.getHeight());
        // In mode 0 the block starts two rows higher, at y 54.
        if(settings[1]==0) {
            drawY-=2*largeFont.getHeight();
        }
        drawX=(132-largeFont.stringWidth(playerName.toString())
                -Resources.icons.getFirstFrameWidth()-5)/2;
        // Icon frame settings[7]-1, the same value endLevel stores with a record.
        Resources.icons.drawFrame(graphics, drawX, drawY, 0, settings[7]-1);
        drawX+=Resources.icons.getFirstFrameWidth()+5;
        drawText(playerName.toString(), drawX, drawY, Graphics.TOP | Graphics.LEFT);

        // Mode 0 at level 1, which 'S' sets up before anything is played, shows no score.
        if(settings[1]!=0 || level>1) {
            drawY+=largeFont.getHeight();
            strHelp=""+score;
            drawX=(132-largeFont.stringWidth(strHelp))/2;
            drawText(strHelp, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }

        // In mode 0 before the run ends, the next level's name is taken from row level-1 of the
        // language's page 2; highScoreRank is set to 100 so no rank line shows on these screens.
        if(settings[1]==0 && level<=4) {
            drawY+=3*largeFont.getHeight()/2;
            strHelp=uiTexts[(9)][(settings[0])]+":";
            setColor(23,70,141);
            drawX=(132-largeFont.stringWidth(strHelp))/2;
            drawText(strHelp, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawY+=largeFont.getHeight();
            strHelp=menuItems[(settings[0]*10+2)][(level-1)][(0)];
            drawX=(132-largeFont.stringWidth(strHelp))/2;
            drawText(strHelp, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            setColor(40,95,178);
            highScoreRank=100;
        }

        drawY+=largeFont.getHeight();
        // insertRecord returns 11 for a score that missed the table, so only ranks 1 to 10 are
        // shown.
        if(highScoreRank<=10) {
            drawX=(132-largeFont.stringWidth(""+
                    highScoreRank+". "+uiTexts[(8)][(settings[0])]))/
                    2;
            drawText(""+highScoreRank+". "+
                    uiTexts[(8)][(settings[0])], drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }

        setColor(23,70,141);
        if(settings[1]==0 && level<=4) {
            drawText(uiTexts[(7)][(settings[0])], 132-largeFont.stringWidth(
                    uiTexts[(7)][(settings[0])])-5, 176-largeFont
                    .getHeight(), Graphics.TOP | Graphics.LEFT);
            drawText(uiTexts[(1)][(settings[0])], 5, 176-largeFont
                    .getHeight(), Graphics.TOP | Graphics.LEFT);
        } else {
            drawText(uiTexts[(5)][(settings[0])], 5, 176-largeFont
                    .getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Walks up from rank 9 while that entry's points are at most the score, moving each such entry
     * down one place and dropping the old tenth. With points 500, 465, 430, 395, … and a score of
     * 400, the walk stops at rank 2 (430), the score is stored at index 3 and 4 is returned. A tie
     * goes above the equal entries; a score below the tenth is not stored and 11 is returned.
     */
    private int insertRecord(int level, String playerName, int playerIcon, int playerScore) {
        int rank;
        for(rank=9; rank>=0 && records_points[(level)][(rank)]<=playerScore; --rank) {
            if(rank<9) {
                records_points[(level)][(rank+1)]=records_points[(level)][(rank)];
                records_icons[(level)][(rank+1)]=records_icons[(level)][(rank)];
                records_names[(level)][(rank+1)]=records_names[(level)][(rank)];
            }
        }
        ++rank;
        if (rank < 10) {
            records_points[(level)][(rank)]=playerScore;
            records_icons[(level)][(rank)]=playerIcon;
            records_names[(level)][(rank)]=playerName;
        }
        return rank+1;
    }

    public static boolean isHighScore() {
        // True when the result reaches the table; insertRecord lets a tie with the tenth in.
        return (play_screen.getResult())>=
                (records_points[(level)][(9)]);
    }

    private final void drawRecords() {
        // Records are drawn in the large font.
        recordFont=largeFont;
        setFont(largeFont);
        setColor(23,70,141);
        // The title is the label of the menu row that opened the table, since menu_row still
        // points at it.
        strResults=(menuItems[(menu_page)][(menu_row)][(0)]);
        drawY=54;
        drawX=(132-largeFont.stringWidth(strResults))/2;
        drawText(strResults, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        drawY+=2*largeFont.getHeight();
        setColor(40,95,178);
        setFont(recordFont);
        firstVisibleRow=firstRecordRow;
        drawCounter=firstVisibleRow;

        // Draws at most record_lines rows starting at the row the list is scrolled to; there are
        // always 10 entries.
        while(drawCounter<10 && drawCounter-firstVisibleRow<record_lines) {
            // The numbers are right-aligned at x = 5 plus the width of "8. ".
            drawX=5+recordFont.stringWidth("8. ");
            // The numbers line up on the right at the width of "8. ".
            drawText(""+(drawCounter+1)+".",
                    drawX, drawY, Graphics.TOP | Graphics.RIGHT);
            ++drawX;
            // The icon starts 1 pixel after the number and is shifted down by iconOffsetY.
            Resources.icons.drawFrame(graphics, drawX, drawY+iconOffsetY, 0, records_icons[(
                    record_page)][(drawCounter)]);
            drawX+=Resources.icons.getFirstFrameWidth()+5;
            drawText(records_names[(record_page)][(drawCounter)], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            // Points are right-aligned at x 127.
            drawText(""+records_points[(record_page)][(
                    drawCounter)], 127, drawY, Graphics.TOP | Graphics.RIGHT);
            ++drawCounter;
            drawY+=largeFont.getHeight();
        }

        setFont(largeFont);
        setColor(23,70,141);
        drawText(uiTexts[(0)][(settings[0])], 132-largeFont
                .stringWidth(uiTexts[(0)][(settings[0])])-5, 176-largeFont
                .getHeight(), Graphics.TOP | Graphics.LEFT);
        // The up arrow shows when rows are hidden above, the down arrow when rows are left below
        // after drawing.
        if(firstRecordRow>0) {
            Resources.arrows.drawCell(graphics, (132-Resources.arrows
                    .getCellWidth())/2, 176-2*Resources.arrows.getCellHeight()-2, 0, 0);
        }

        if(drawCounter<10) {
            Resources.arrows.drawCell(graphics, (132-Resources.arrows
                    .getCellWidth())/2, 176-Resources.arrows.getCellHeight()-1, 1, 0);
        }
    }

    /**
     * Shows up to text_lines lines of the current help section from firstHelpLine on; settings[8]
     * at 0 aligns them left at x 2, any other value centres them.
     */
    private final void drawHelp() {
        setColor(40,95,178);
        setFont(smallFont);
        firstVisibleRow=firstHelpLine;
        helpLine=firstVisibleRow;

        for(drawY=54; helpLine-firstVisibleRow<text_lines && helpLine<helpTexts
                [(help_section)].length; ++helpLine, drawY+=smallFont.getHeight()) {
            if(settings[8]==0) {
                drawX=2;
            } else {
                drawX=(132-smallFont.stringWidth(helpTexts[(help_section)][(
                        helpLine)]))/2;
            }

            drawText(helpTexts[(help_section)][(helpLine)], drawX, drawY,
                    20);
        }

        setFont(largeFont);
        setColor(23,70,141);
        drawText(uiTexts[(0)][(settings[0])], 132-largeFont
                .stringWidth(uiTexts[(0)][(settings[0])])-5, 176-largeFont
                .getHeight(), Graphics.TOP | Graphics.LEFT);
        if(firstHelpLine>0) {
            Resources.arrows.drawCell(graphics, (132-Resources.arrows
                    .getCellWidth())/2, 176-2*Resources.arrows.getCellHeight()-2, 0, 0);
        }

        // Same limit keyPressed uses before scrolling down, so the arrow shows exactly when
        // another line can be reached.
        if(firstHelpLine+text_lines<helpTexts[(help_section)].length) {
            Resources.arrows.drawCell(graphics, (132-Resources.arrows
                    .getCellWidth())/2, 176-Resources.arrows.getCellHeight()-1, 1, 0);
        }
    }

    /**
     * The settings pairs are applied before the tag, so a command can rely on the values the row
     * just set.
     */
    private final void runAction() {
        //pairs of (setting index, value)
        for(int i=0; i+1<menuActions[(menu_page%10)][(menu_row)].length; i+=2) {
            settings[(menuActions[(menu_page%10)][(menu_row)][(i)])]=
                    menuActions[(menu_page%10)][(menu_row)][(i+1)];
        }
        String tag=menuTags[(menu_page%10)][(menu_row)];
        // An empty tag only applies the settings pairs.
        if(tag.length()>0) {
            char command = tag.charAt(0);
            int param = 0;
            try {
                // A tag with no number, such as "C", leaves param at 0.
                param = Integer.parseInt(tag.substring(1));
            } catch (Exception exception) {
            }
            switch(command) {
                // Resumes the existing scene rather than creating a new one, so play_screen must
                // still exist.
                case 'C':
                    //Continue the paused game
                    gameState=3;
                    applySnowSetting();
                    stopMenuMusic();
                    play_screen.resume();
                    canvas.setScreen(play_screen);
                    sceneReady = true;
                    break;
                case 'E':
                    //Save and quit
                    saveRecords();
                    // gameThread is cleared before notifyDestroyed so the main loop ends.
                    canvas.gameThread=null;
                    System.gc();
                    SWS.midlet.notifyDestroyed();
                    break;
                case 'G':
                    //Quit the running game and load the menu
                    play_screen.release();
                    play_screen = null;
                    System.gc();
                    Resources.setPhase(level+4);
                    stopMenuMusic();
                    gameState=4;
                    // This thread runs at maximum priority and the loader at minimum, so the
                    // screen keeps ticking ahead of the loader.
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    loaderThread=new Thread(new Resources());
                    loaderThread.setPriority(Thread.MIN_PRIORITY);
                    loaderThread.start();
                    Thread.yield();

                    //back to the parent page
                    menu_page-=6;
                    menu_row=0;
                    stackDepth=0;
                    break;
                case 'H':
                    //View High Score
                    gameState=6;
                    record_page=param;
                    firstRecordRow=0;
                    break;
                case 'L':
                    //Move the page stack to group param and go back
                    for(int i=0; i<stackDepth; ++i) {
                        System.out.println(""+i+": "+stackBase[(i)]);
                        stackBase[(i)] = param*10+stackBase[(i)]%10;
                        System.out.println("uj "+i+": "+stackBase[(i)]);
                    }
                    --stackDepth;
                    menu_page=stackBase[(stackDepth)];
                    menu_row=stackRow[(stackDepth)];
                    break;
                case 'M':
                    //Load sub-menu
                    System.out.println(settings[0]);
                    // The sub-menu page is param within the current language's group; the current
                    // page and row are pushed to return to.
                    int page=param+settings[0]*10;
                    System.out.println(settings[0]+" "+page);
                    stackBase[stackDepth]=menu_page;
                    stackRow[stackDepth]=menu_row;
                    ++stackDepth;
                    menu_page=page;
                    menu_row=0;
                    System.out.println("idx_hc="+stackDepth);
                    break;
                case 'S':
                    //Start New Game
                    score=0;
                    if(settings[1]==2) {
                        startLevel(param);
                    } else if(settings[1]==1) {
                        startLevel(settings[5]);
                    } else {
                        level=1;
                        gameState=5;
                    }
                    break;
                case 'T':
                    //Open Informational Sub-Menu
                    gameState=1;
                    // Six help sections per language.
                    help_section=6*settings[0]+param;
                    firstHelpLine=0;
                    helpFlag=0;
                    break;
                case 'W':
                    //input name
                    inputMode=true;
                    cursorTimer=0;
                    cursorVisible=true;
                    cursorOn=true;
                    cursorBlink=4;
                    break;
            }
        }
    }

    /**
     * With lev from 1 to 4 the load is a level phase, so tick hands over to enterScene when the
     * progress bar fills.
     */
    private final void startLevel(int lev) {
        System.gc();
        Resources.setPhase(lev);
        stopMenuMusic();
        gameState=4;
        level=lev;
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        loaderThread=new Thread(new Resources());
        loaderThread.setPriority(Thread.MIN_PRIORITY);
        loaderThread.start();
    }

    /**
     * Waits for the loader before touching its data, then restores normal priority and builds the
     * scene for levels 1 to 4; any other level leaves play_screen as it was.
     */
    private final void enterScene() {
       gameState=3;
       
       try {
           loaderThread.join();
       }
       catch(Exception ex) {
       } 
       loaderThread = null;
       System.gc();
       Thread.currentThread().setPriority (Thread.NORM_PRIORITY);
       switch (level) {
           case 1:
               play_screen = new MenuScene(canvas);
               break;
           
           case 2:
               play_screen = (new OptionsScene(canvas));
               break;
               
           case 3:
               play_screen = (new GameScreen(canvas));
               break;
               
           case 4:
               play_screen = (new MatchScreen(canvas,1));
               break;
             
       }

       // Snow mode 2 picks at random, true for about half of all values; applySnowSetting then
       // leaves that choice alone.
       if(settings[3]==2) {
           snowEnabled=SWS.random.nextInt()>0;
       }
       
       applySnowSetting();

       canvas.setScreen(play_screen);
       
       // The menu page stack is cleared whenever a scene starts.
       stackDepth=0;
       sceneReady = true;
   } 

    /**
     * In mode 1 the score goes into that level's table. In mode 0 the result adds to a running
     * score, level advances, and only after level 4, when level reaches 5, the total goes into
     * table 0.
     */
    public final void endLevel(boolean endGame) {
        sceneReady = false;
        stopSound();
        // Free play, a run not yet over or quitting goes back to that language's page 6. Otherwise the
        // menu assets are reloaded and the score is recorded.
        if(settings[1]==2 || !play_screen.ended || endGame) {
            menu_page=10*settings[0]+6;
            menu_row=0;
            gameState=0;
        } else {
            Resources.setPhase(level+4);
            // tick reads menu_row 1 after the reload to choose the results screen.
            menu_row=1;
            score+=play_screen.getResult();
            if(settings[1]==1) {
                highScoreRank=insertRecord(level, playerName.toString(), settings[7]-1, score);
            } else if(settings[1]==0) {
                ++level;
                if(level==5) {
                    highScoreRank=insertRecord(0, playerName.toString(), settings[7]-1, score);
                }
            }
            gameState=4;
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            loaderThread=new Thread(new Resources());
            loaderThread.setPriority(Thread.MIN_PRIORITY);
            loaderThread.start();
            Thread.yield();
        }

        // Calling onShowNotify with paused true sets needStart; paused then ends up equal to
        // endGame.
        if (!endGame) {
            paused = true;
            onShowNotify();
        }

        paused=endGame;
        // tick restarts the menu music once no load is running.
        returnFromScene=true;
        canvas.setScreen(this);
    }

    /**
     * Acts only on a paused screen: needStart lets tick restart the music, and paused is cleared.
     */
    public void onShowNotify() {
        if (paused) {
        	System.out.println("---------------------SHOWNOTIFY");
        	System.out.println("Paused :"+paused);
        	needStart=true;
        	System.out.println("need_start: "+needStart);
        	paused=false;
        }
    }

    /**
     * Acts only when not already paused, and cancels any pending music restart.
     */
    public void onHideNotify() {
        if (!paused) {
        	System.out.println("HIDENOTIFY----------------------------");
        	paused=true;
        	System.out.println("Paused :"+paused);
        	needStart=false;
        }
    }

    /**
     * Key code -1 acts like FIRE and -4 goes back; in input mode every key goes to the name editor
     * instead.
     */
    public final void keyPressed(int keyCode) {
        this.gameAction=canvas.getGameAction(keyCode);

        if(!inputMode) {
            switch(gameState) {
                case 0:
                    // On option rows LEFT, FIRE and -1 step the value down and RIGHT steps it up,
                    // wrapping within 1 to length-2. With three options (length 5) the range is 1
                    // to 3, and stepping down from 1 gives 3. FIRE also runs the row's action
                    // below.
                    if(menuItems[(menu_page)][(menu_row)].length>1) {
                        System.out.println(keyCode);
                        System.out.println(gameAction);

                        menu_option_value=getOptionValue(menu_page, menu_row);

                        if((this.gameAction==Canvas.LEFT || this.gameAction==Canvas.FIRE || keyCode==-1) && keyCode!=-4) {
                            settings[(menu_option_value)]--;
                        } else if(this.gameAction==Canvas.RIGHT && keyCode!=-4) {
                            settings[(menu_option_value)]++;
                        }

                        if(settings[(menu_option_value)]<1) {
                            settings[(menu_option_value)]= menuItems[(menu_page)][(menu_row)].length-2;
                        }

                        if(settings[(menu_option_value)]>menuItems[(menu_page)][(menu_row)].length-2) {
                            settings[(menu_option_value)]=1;
                        }

                        if(keyCode!=-4) {
                            if(this.gameAction==Canvas.LEFT || this.gameAction==Canvas.FIRE || keyCode==-1 || this.gameAction==Canvas.RIGHT) {
                                // Row 2 of page 3 in any language is the music option: the new
                                // value of settings[6] starts or stops the music at once.
                                if(menu_page%10==3 && menu_row==2) {
                                    if(settings[(6)]==1) {
                                        playMenuMusic();
                                    } else {
                                        stopMenuMusic();
                                    }
                                }
                            }
                        }
                    }

                    // UP and DOWN wrap around the page's rows.
                    if(this.gameAction==Canvas.DOWN) {
                        ++menu_row;
                        if(menu_row>=menuItems[(menu_page)].length) {
                            menu_row=0;
                        }
                    } else if(this.gameAction==Canvas.UP) {
                        --menu_row;
                        if(menu_row<0) {
                            menu_row=menuItems[(menu_page)].length-1;
                        }
                    } else if(this.gameAction==Canvas.FIRE || keyCode==-1) {
                        this.runAction();
                    } else if(keyCode==-4 && stackDepth>0) {
                        --stackDepth;
                        menu_page=stackBase[(stackDepth)];
                        menu_row=stackRow[(stackDepth)];
                    }
                    break;
                case 1:
                    // -4 leaves help only while helpFlag is 0; scrolling stops when the last line
                    // is on screen.
                    if(keyCode==-4 && helpFlag==0) {
                        gameState = 0;
                    }
                    if(this.gameAction==Canvas.DOWN) {
                        if(firstHelpLine+text_lines<helpTexts[(help_section)].length) {
                            ++firstHelpLine;
                        }
                    } else if(this.gameAction==Canvas.UP && firstHelpLine>0) {
                        --firstHelpLine;
                    }
                    break;
                case 5:
                    if(keyCode==-1 || this.gameAction==Canvas.FIRE) {
                        // Mode 1, or mode 0 after level 4, returns to the language's first page;
                        // otherwise confirming starts the level set in level.
                        if(settings[1]==1 || level==5) {
                            menu_page=settings[0]*10;
                            stackDepth=0;
                            menu_row=0;
                            gameState=0;
                        } else {
                            this.startLevel(this.level);
                        }
                    }

                    // In mode 0 before the run ends, -4 abandons the run and returns to the first
                    // page.
                    if(keyCode==-4 && settings[1]==0 && level<=4) {
                        menu_page=settings[0]*10;
                        stackDepth=0;
                        menu_row=0;
                        gameState=0;
                    }
                    break;
                case 6:
                    if(keyCode==-4) {
                        gameState=0;
                    }
                    if(this.gameAction==Canvas.DOWN) {
                        // The list stops when its last row is on screen: with 4 visible rows
                        // firstRecordRow goes up to 6.
                        if(firstRecordRow+record_lines<10) {
                            ++firstRecordRow;
                        }
                    } else if(this.gameAction==Canvas.UP) {
                        if(firstRecordRow>0) {
                            --firstRecordRow;
                        }
                    }
                    break;
            }
        } else {
            handleTextKey(keyCode);
        }
    }

    //multi-tap name entry
    private final void handleTextKey(int keyCode) {
        // -1 ends input mode, but the rest of this method still runs for the same key.
        if(keyCode==-1) {
            inputMode=false;
        }
        // -4 and -8 delete the last character and end any cycling letter.
        if(keyCode==-4 || keyCode==-8) {
            if(playerName.length()>0) {
                if(!cursorVisible) {
                    cursorVisible=true;
                }
                playerName.deleteCharAt(playerName.length()-1);
            }
        }
        // A new key, or any key once the cursor is visible again, appends the first letter of its
        // group, up to 8 characters. The same key while cycling replaces the last letter: 2 then 2
        // within 13 ticks gives "B", and after the timer runs out 2 appends a new "A".
        if(keyCode>=Canvas.KEY_NUM2 && keyCode<=Canvas.KEY_NUM9) {
            int key=keyCode-Canvas.KEY_NUM2;
            if(cursorVisible || key!=lastKey) {
                lastKey=key;
                letterIndex=0;
                if(playerName.length()<8) {
                    playerName.append(letters[(key)].charAt(letterIndex));
                }
            } else {
                ++letterIndex;
                if(letterIndex>=letters[(lastKey)].length()) {
                    letterIndex=0;
                }
                playerName.setCharAt(playerName.length()-1,letters
                        [(lastKey)].charAt(letterIndex));
            }
            cursorVisible=false;
            cursorTimer=13;
        }
    }

    /**
     * The store and stream fields below are shared scratch space for loadRecords and saveRecords.
     */
    public static RecordStore recordStore;

    public static ByteArrayInputStream readBuffer;

    public static ByteArrayOutputStream writeBuffer;

    public static DataInputStream dataIn;

    public static DataOutputStream dataOut;

    public static byte[] recordBytes = null;

    /**
     * Record 1 holds the ten settings ints and the UTF player name; record 2 holds the five tables
     * of ten entries, each a UTF name, an int icon and an int points value. With fewer than two
     * records, defaults are written in that order, so a new store gets record IDs 1 and 2.
     */
    public static final void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("sws_settings",true);

            if(recordStore.getNumRecords()<2) {
                writeBuffer=new ByteArrayOutputStream();
                dataOut=new DataOutputStream(writeBuffer);
                // The loop body is only the assignment; settings[0]=1 runs once after it.
                for(int i=0;i<settings.length;i++)
                    settings[i] = 1;
                    settings[0]=1;
                // Only writeInt is in the loop; the name, flush and copy run once after all ten
                // ints.
                for(int i=0;i<settings.length;i++)
                    dataOut.writeInt(settings[i]);
                    dataOut.writeUTF(playerName.toString());
                    dataOut.flush();
                    recordBytes = writeBuffer.toByteArray();

                recordStore.addRecord(recordBytes,0,recordBytes.length);

                for(int i=0;i<5;i++) {
                    for(int j=0;j<10;j++) {
                        records_names[i][(j)]="SONYA "+(j+1);
                        records_icons[i][(j)]=(j%6);
                        // Default points fall from 500 to 185 in steps of 35 and icons cycle
                        // through frames 0 to 5.
                        records_points[i][(j)]=500-j*35;
                    }
                }

                // Table 0, the full-run table, gets larger defaults, from 2000 down to 650.
                for(int i=0;i<10;i++)
                    records_points[0][(i)]=2000-i*150;

                writeBuffer=new ByteArrayOutputStream();
                dataOut=new DataOutputStream(writeBuffer);

                for(int i=0;i<5;i++) {
                    for(int j=0;j<10;j++) {
                        dataOut.writeUTF(records_names[i][(j)]);
                        dataOut.writeInt(records_icons[i][(j)]);
                        dataOut.writeInt(records_points[i][(j)]);
                    }
                }
                dataOut.flush();
                recordBytes=writeBuffer.toByteArray();
                recordStore.addRecord(recordBytes,0,recordBytes.length);
            } else {
                recordBytes = recordStore.getRecord(1);
                readBuffer=new ByteArrayInputStream(recordBytes);
                dataIn=new DataInputStream(readBuffer);

                // Only the readInt is in the loop; the name is read once after the ten ints.
                for(int i=0;i<settings.length;i++)
                    settings[i]=dataIn.readInt();
                    playerName = new StringBuffer(dataIn.readUTF());

                recordBytes=recordStore.getRecord(2);
                readBuffer=new ByteArrayInputStream(recordBytes);
                dataIn=new DataInputStream(readBuffer);

                for(int i=0;i<5;i++) {
                    for(int j=0;j<10;j++) {
                        records_names[i][(j)]=dataIn.readUTF();
                        records_icons[i][(j)]=dataIn.readInt();
                        records_points[i][(j)]=dataIn.readInt();
                    }
                }
            }

            // Any exception skips closing and leaves the defaults or partly read values in place.
            recordStore.closeRecordStore();
            //Remove object for safety.
            recordStore = null;
            //Everything loaded, gc can run.
            System.gc();

        } catch(Exception exception) {
        }
    }

    /**
     * Opens the store without creating it and overwrites records 1 and 2 in the same layout
     * loadRecords reads; failures are ignored.
     */
    private final void saveRecords() {
        try {
            recordStore = RecordStore.openRecordStore("sws_settings",false);
            writeBuffer=new ByteArrayOutputStream();
            dataOut=new DataOutputStream(writeBuffer);
            // The loop body is the writeInt alone; the name, flush and copy follow once.
            for(int i=0;i<settings.length;i++)
                dataOut.writeInt(settings[i]);
                dataOut.writeUTF(playerName.toString());
                dataOut.flush();
                recordBytes=writeBuffer.toByteArray();

            recordStore.setRecord(1, recordBytes, 0, recordBytes.length);

            writeBuffer=new ByteArrayOutputStream();
            dataOut=new DataOutputStream(writeBuffer);
            for(int i=0;i<5;i++) {
                for(int j=0;j<10;j++) {
                    dataOut.writeUTF(records_names[i][(j)]);
                    dataOut.writeInt(records_icons[i][(j)]);
                    dataOut.writeInt(records_points[i][(j)]);
                }
            }

            dataOut.flush();
            recordBytes=writeBuffer.toByteArray();

            recordStore.setRecord(2, recordBytes, 0, recordBytes.length);
            recordStore.closeRecordStore();
        } catch(Exception exception) {
        }
    }
}
