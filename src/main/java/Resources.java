import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class Resources implements Runnable {
  public static int stage;
  public static int tick;
  
  public static int phase;
  
  public static byte[] buffer;
  
  public static Image backdrop;
  public static Image shadow;
  
  public static Image glow;
  public static SpriteSheet canvas;
  public static SpriteSheet drawer;
  public static ImageGrid spriteSheet;
  public static Player midiPlayer;
  public static int loadedPixels = 0;
  
  public static ByteArrayInputStream dataStream;
  public static Image splashImage;
  public static Image logoImage;
  
  public static int[] intTable = new int[129];
  public static short[] pointsX = new short[360];
  public static short[] pointsY = new short[360];

  public static int maxSize = 804;
    
  public static Player[] sounds = new Player[4];
  public static Player currentSound = null;
  
  public static Image curlingTrack;
  public static Image curlingStone;
  public static Image curlingBroom;
  public static Image curlingIcon1;
  public static Image curlingIcon2;
  public static Image curlingIcon3;
  public static Image curlingIcon4;
  public static ImageGrid curlingSheet;
  
  public static SpriteSheet curlingSpriteA;  
  public static SpriteSheet curlingSpriteB;

  public static SpriteSheet curlingSpriteC;
  public static SpriteSheet curlingSpriteD;
  
  public static Image[] curlingFrames; 
    
  public static ImageGrid biathlonSheetA;
  public static ImageGrid biathlonSheetB;
  public static Image biathlonBackdrop;

  public static Image biathlonRifle;
  public static Image biathlonTarget;
  public static Image biathlonSkier;
  public static Image biathlonFrameA;
  
  public static Image biathlonFrameB;
  public static Image biathlonFrameC;
  public static Image biathlonFrameD;
  public static Image biathlonFrameF;
  public static Image biathlonFrameE;
  
  public static SpriteSheet biathlonSpriteA;
  public static SpriteSheet biathlonSpriteB;  
  public static SpriteSheet biathlonSpriteC;
  
  public static Image snowboardBackdrop;
  public static Image snowboardShadow;
  public static Image snowboardRider;
  public static Image snowboardTrack;
  public static Image snowboardFrame;
  
  public static SpriteSheet snowboardSpriteA;
  public static SpriteSheet snowboardSpriteB;
  public static SpriteSheet snowboardSpriteC;
  
  public static Image skiBackdrop;
  public static Image skiShadow;
  
  public static SpriteSheet skiSpriteA;
  public static SpriteSheet skiSpriteB;
  public static SpriteSheet skiSpriteC;
  public static SpriteSheet skiSpriteD;
  
  public static Image skiFrameA;
  public static Image skiFrameB;

  public static Image skiFrameC;

  /**
   * Six digits, most significant first, kept by addScore and drawn by drawScore.
   */
  public static int[] scoreDigits = {0,0,0,0,0,0};
  /**
   * Screen x of each digit, in the same order as scoreDigits.
   */
  private static final int[] digitXPositions = {101,105,111,115,121,125};
  public static int roundBonus = 3;
  public static int pointsPerHit = 3;
  /**
   * Scratch for addScore, reset at its start.
   */
  private static int carry;
  
  /**
   * Runs the work of the current phase on this thread; setStage must come first so phase and stage
   * agree.
   */
  public void run()
  {
    switch (phase) {
      case 1:
        loadBiathlon();
        break;
        
      case 2:
        loadSnowboard();
        break;
      case 3:
        loadTrickSkiing();
        break;
      case 4:
        loadCurling();
        break;
    }
   // Phases 5 to 8 unload what phases 1 to 4 loaded, so phase 6 releases the snowboard assets of
   // phase 2.
   if (phase > 4)
     unloadStage(phase-4);
  }
 
  /**
   * Reads the saved setting, then streams "/k" in order: block 0 is the MIDI music, block 1 the
   * logo, block 2 the splash.
   */
  public static void loadIntro() {
   int savedValue = 1;
      try {
        
        //LOAD SETTINGS FROM RMS
        RecordStore rs = null;
        try
        {
              // The store is opened without creating it, so a first run fails here and falls back
              // to 1 like any other error.
              rs = RecordStore.openRecordStore("sws_settings", false);
              // The setting is read from record #1
              byte[] bRec  = rs.getRecord(1);
              ByteArrayInputStream bais = new ByteArrayInputStream(bRec);
	      DataInputStream dis = new DataInputStream(bais);
              savedValue = dis.readInt();
              rs.closeRecordStore();
              rs = null;
              dis = null;
              bais = null;
              bRec = null;
              System.gc();
        }
        catch (Exception e)
        {
              //LOAD STANDARD SETTINGS
              savedValue = 1;
        }              
        
        SpriteSheet.openResource("/k");
        Resources.buffer = SpriteSheet.readBlock();
        dataStream = new ByteArrayInputStream(Resources.buffer, 0, Resources.buffer.length);
        Resources.midiPlayer = Manager.createPlayer(dataStream, "audio/midi");
        Resources.buffer = null;
        dataStream = null;
        System.gc();
        Resources.buffer = SpriteSheet.readBlock();
        Resources.logoImage = loadImage(Resources.buffer, 0, Resources.buffer.length);
        Resources.buffer = null;
      } catch (Exception e) {
        e.printStackTrace();
      } 
      SWS.canvas.backgroundImage = logoImage;
      SWS.canvas.repaint();
      SWS.canvas.serviceRepaints();
      try {
        // Keeps the logo on screen for two seconds before the splash replaces it.
        Thread.sleep(2000L);
      } catch (Exception e) {}
      buffer = SpriteSheet.readBlock();
      splashImage = loadImage(buffer, 0, buffer.length);
      buffer = null;
      SpriteSheet.closeResource();
      SWS.canvas.backgroundImage = splashImage;
      //PASS THE SETTING LOADED FROM THE RECORDSTORE
      SWS.canvas.loadingTextIndex = savedValue;
      SWS.canvas.repaint();
      SWS.canvas.serviceRepaints();
      logoImage = null;
      System.gc();
      loadCommonAssets();
      // The canvas still holds the splash through backgroundImage, so clearing this field does not
      // take it off screen.
      splashImage = null;
      System.gc();
  }
  
  /**
   * Adds width*height to loadedPixels, e.g. 176 by 208 adds 36608. A failed decode throws before
   * the count changes.
   */
  public static Image loadImage(byte[] data, int offset, int length) {
    Image img = null;
    img = Image.createImage(data, offset, length);
    Resources.loadedPixels += img.getWidth() * img.getHeight();
    return img;
  }
  
  /**
   * Loads the assets shared by every event from "/k" after skipping 13 blocks: backdrop, shadow,
   * glow, a 2 by 1 grid, then two numeric tables. Errors are only printed, so later fields may
   * stay null.
   */
  public static void loadCommonAssets()
  {
    try {
        SpriteSheet.openResource("/k");
        SpriteSheet.skipBlocks(13);
        Resources.drawer = new SpriteSheet(1, 10);
        Resources.canvas = new SpriteSheet(1, 10);
        Resources.buffer = SpriteSheet.readBlock();
        Resources.backdrop = loadImage(Resources.buffer, 0, Resources.buffer.length);
        Resources.buffer = null;
        Resources.buffer = SpriteSheet.readBlock();
        Resources.shadow = loadImage(Resources.buffer, 0, Resources.buffer.length);
        Resources.buffer = SpriteSheet.readBlock();
        Resources.glow = loadImage(Resources.buffer, 0, Resources.buffer.length);
        Resources.buffer = null;
        System.gc();
        Resources.buffer = SpriteSheet.readBlock();
        Resources.spriteSheet = new ImageGrid(loadImage(Resources.buffer, 0, Resources.buffer.length), 2, 1);
        Resources.buffer = null;
        System.gc();
        Resources.buffer = SpriteSheet.readBlock();
        dataStream = new ByteArrayInputStream(Resources.buffer);
        DataInputStream dis = new DataInputStream(dataStream);
        // 129 big-endian ints, indices 0 to 128, fill intTable exactly; a shorter block throws
        // EOFException and aborts the rest of the method.
        for (int i = 0; i <= 128; i++) {
            Resources.intTable[i] = dis.readInt();
        }
        dis.close();
        dataStream.close();
        Resources.buffer = null;
        System.gc();
        Resources.buffer = SpriteSheet.readBlock();
        dataStream = new ByteArrayInputStream(Resources.buffer);
        DataInputStream dis2 = new DataInputStream(dataStream);
        // 360 pairs of 4-byte ints, 2880 bytes, each narrowed to short; values outside -32768 to
        // 32767 wrap.
        for (int i = 0; i < 360; i++) {
            Resources.pointsX[i] = (short)dis2.readInt();
            Resources.pointsY[i] = (short)dis2.readInt();
        }
        dis2.close();
        dataStream.close();
        dis2 = null;
        Resources.buffer = null;    
        System.gc();
        SpriteSheet.closeResource();
    } catch (Exception e) {
        e.printStackTrace();
        System.out.println("Hiba a kozos dologok betoltesenel !!!");
    }
  }
  
  /**
   * Each count must equal the number of waitTick() calls the matching method makes, e.g. 18 for
   * loadBiathlon and 17 for unloadStage(1), so tick/stage reaches 1 exactly when it ends. Adding
   * or dropping a waitTick() there means changing the number here. A phase with no case keeps the
   * previous stage.
   */
  public static void setStage(int newStage) {
    // The byte cast keeps the low 8 bits; phases 1 to 8 pass unchanged.
    phase = (byte)newStage;
    tick = 0;
    //EXPECTED NUMBER OF waitTick() CALLS FOR THE PHASE
    switch (phase) {
    case 1:
        stage = 18;
        break;
    case 2:
        stage = 8;
        break;
    case 3:
        stage = 9;
        break;
    case 4:
        stage = 18;
        break;
    case 5:
        stage = 17;
        break;
    case 6:
        stage = 8;
        break;
    case 7:
        stage = 9;
        break;
    case 8:
        stage = 16;
        break;
    }
  }
  
  /**
   * One progress step: counts a tick and sleeps 10 ms so other threads get time. Being
   * synchronized, calls from different threads do not lose each other's increments.
   */
  public static synchronized void waitTick() {
    System.gc();
    tick++;
    try {
     Thread.sleep(10L);
    } catch (Exception e) {}
  }
  
  /**
   * Reads the next block of the open resource as an AMR clip into sounds[index] and prefetches it.
   * In "/h" the slot equals the block position: loadBiathlon skips block 2 so block 3 lands in
   * slot 3. On failure the slot may stay null or unprefetched, and the error shows on the debug
   * overlay with an "SP: " prefix.
   */
  private static void loadPlayer(int index) {
    try {
      buffer = SpriteSheet.readBlock();
      ByteArrayInputStream playerStream = new ByteArrayInputStream(buffer, 0, buffer.length);
      // This local shadows the static dataStream, which this method leaves untouched.
      ByteArrayInputStream dataStream = playerStream;
      sounds[index] = Manager.createPlayer(playerStream, "audio/amr");
      sounds[index].prefetch();
      buffer = null;
      dataStream = null;
      System.gc();
    } catch (Exception e) {
      GameCanvas.debugText = "SP: " + e.toString();
      GameCanvas.showDebug = true;
      e.printStackTrace();
    }
  }
  
  /**
   * Loads the curling set: clips from "/h" blocks 0 to 2, then images from "/c". Its 18 waitTick()
   * calls are what setStage(4) counts on.
   */
  public static void loadCurling() {
        try {
            SpriteSheet.openResource("/h");
            loadPlayer(0);
            waitTick();
            loadPlayer(1);
            waitTick();
            loadPlayer(2);
            waitTick();
            SpriteSheet.closeResource();
            SpriteSheet.openResource("/c");
            buffer = SpriteSheet.readBlock();
            curlingTrack = loadImage(buffer, 0, buffer.length);
            curlingFrames = new Image[3];
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingFrames[0] = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingFrames[1] = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingFrames[2] = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingStone = loadImage(buffer, 0, buffer.length);
            waitTick();
            curlingSpriteA = new SpriteSheet(1, 4);
            waitTick();
            curlingSpriteB = new SpriteSheet(1, 4);
            waitTick();
            curlingSpriteC = new SpriteSheet(1, 24);
            waitTick();
            curlingSpriteD = new SpriteSheet(1, 24);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingBroom = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingIcon1 = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingIcon2 = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingIcon3 = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingIcon4 = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingSheet = new ImageGrid(loadImage(buffer, 0, buffer.length),1,10);
            SpriteSheet.closeResource();
            waitTick();
        } catch (Exception e) {
            System.out.println("Hiba a CURLINGKEPEK betoltesenel");
            System.out.println(e.toString());
            GameCanvas.debugText = e.toString();
            GameCanvas.showDebug = true;
        }
    }

  /**
   * The parameter shadows the static phase and takes 1 to 4. Every field released here must have
   * been set by the matching load. A null one throws, the rest of that case is skipped, and tick
   * is forced to stage.
   */
  public static void unloadStage(int phase) {
    try {
      switch (phase) {
      case 1:
        snowboardTrack = null;
        System.gc();
        biathlonSkier = null;
        System.gc();
        waitTick();
        biathlonSpriteC.dispose();
        biathlonSpriteC = null;
        System.gc();
        waitTick();
        biathlonRifle = null;
        System.gc();
        waitTick();
        biathlonTarget = null;
        System.gc();
        waitTick();
        biathlonFrameA = null;
        System.gc();
        waitTick();
        biathlonFrameB = null;
        System.gc();
        waitTick();
        biathlonFrameD = null;
        System.gc();
        waitTick();
        biathlonFrameC = null;
        System.gc();
        waitTick();
        biathlonFrameF = null;
        System.gc();
        waitTick();
        biathlonFrameE = null;
        System.gc();
        waitTick();
        biathlonSheetA.releaseImage();
        biathlonSheetA = null;
        System.gc();
        waitTick();
        biathlonSheetB.releaseImage();
        biathlonSheetB = null;
        System.gc();
        waitTick();
        biathlonSpriteA.dispose();
        biathlonSpriteA = null;
        System.gc();
        waitTick();
        biathlonSpriteB.dispose();
        biathlonSpriteB = null;
        System.gc();
        waitTick();
        // Cleared before the players are closed so currentSound cannot point at a closed player.
        currentSound = null;
        sounds[1].deallocate();
        sounds[1].close();
        sounds[1] = null;
        System.gc();
        waitTick();
        sounds[0].deallocate();
        sounds[0].close();
        sounds[0] = null;
        System.gc();
        waitTick();
        sounds[3].deallocate();
        sounds[3].close();
        sounds[3] = null;
        System.gc();
        waitTick();
        break;
      case 2:
        snowboardTrack = null;
        System.gc();
        waitTick();
        snowboardRider = null;
        System.gc();
        waitTick();
        snowboardSpriteA.dispose();
        snowboardSpriteA = null;
        System.gc();
        waitTick();
        snowboardSpriteC.dispose();
        snowboardSpriteC = null;
        System.gc();
        waitTick();
        snowboardSpriteB.dispose();
        snowboardSpriteB = null;
        System.gc();
        waitTick();
        snowboardFrame = null;
        System.gc();
        waitTick();
        currentSound = null;
        sounds[1].deallocate();
        sounds[1].close();
        sounds[1] = null;
        System.gc();
        waitTick();
        sounds[0].deallocate();
        sounds[0].close();
        sounds[0] = null;
        System.gc();
        waitTick();
        break;
      case 3:
        skiSpriteB.dispose();
        skiSpriteB = null;
        System.gc();
        waitTick();
        skiFrameB = null;
        System.gc();
        waitTick();
        skiFrameA = null;
        System.gc();
        waitTick();
        skiSpriteA.dispose();
        skiSpriteA = null;
        System.gc();
        waitTick();
        skiSpriteD.dispose();
        skiSpriteD = null;
        System.gc();
        waitTick();
        skiSpriteC.dispose();
        skiSpriteC = null;
        System.gc();
        waitTick();
        skiFrameC = null;
        System.gc();
        waitTick();
        currentSound = null;
        sounds[1].deallocate();
        sounds[1].close();
        sounds[1] = null;
        System.gc();
        waitTick();
        sounds[0].deallocate();
        sounds[0].close();
        sounds[0] = null;
        System.gc();
        waitTick();
        break;
      case 4:
        curlingTrack = null;
        System.gc();
        waitTick();
        curlingFrames[2] = null;
        curlingFrames[1] = null;
        curlingFrames[0] = null;
        curlingFrames = null;
        System.gc();
        waitTick();
        curlingStone = null;
        System.gc();
        waitTick();
        curlingSpriteA.dispose();
        curlingSpriteA = null;
        System.gc();
        waitTick();
        curlingSpriteB.dispose();
        curlingSpriteB = null;
        System.gc();
        waitTick();
        curlingSpriteC.dispose();
        curlingSpriteC = null;
        System.gc();
        waitTick();
        curlingSpriteD.dispose();
        curlingSpriteD = null;
        System.gc();
        waitTick();
        curlingBroom = null;
        System.gc();
        waitTick();
        curlingIcon1 = null;
        System.gc();
        waitTick();
        curlingIcon2 = null;
        System.gc();
        waitTick();
        curlingIcon3 = null;
        System.gc();
        waitTick();
        curlingIcon4 = null;
        System.gc();
        waitTick();
        curlingSheet.releaseImage();
        curlingSheet = null;
        System.gc();
        waitTick();
        currentSound = null;
        sounds[1].deallocate();
        sounds[1].close();
        sounds[1] = null;
        System.gc();
        waitTick();
        sounds[0].deallocate();
        sounds[0].close();
        sounds[0] = null;
        System.gc();
        waitTick();
        sounds[2].deallocate();
        sounds[2].close();
        sounds[2] = null;
        System.gc();
        waitTick();
        break;
      }
    } catch (Exception e) {
      GameCanvas.debugText = e.toString();
      GameCanvas.showDebug = true;
      // Marks the phase as finished, since the failed case stopped short of its expected tick
      // count.
      tick = stage;
    }
  }
  
  /**
   * Loads biathlon: clips 0, 1 and 3 from "/h", then images from "/k" and "/b". Its 18 waitTick()
   * calls match setStage(1); on error later fields stay null and the overlay shows it.
   */
  public static final void loadBiathlon() {
    try {
      SpriteSheet.openResource("/h");
      loadPlayer(0);
      waitTick();
      loadPlayer(1);
      waitTick();
      SpriteSheet.skipBlocks(1);
      loadPlayer(3);
      waitTick();
      SpriteSheet.closeResource();
      SpriteSheet.openResource("/k");
      // The skip counts in the loaders select different blocks of the same "/k" file, so a change
      // to its layout means updating all of them and loadCommonAssets.
      SpriteSheet.skipBlocks(4);
      buffer = SpriteSheet.readBlock();
      biathlonSkier = loadImage(buffer, 0, buffer.length);
      waitTick();
      biathlonSpriteC = new SpriteSheet(1, 6);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonRifle = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonTarget = loadImage(buffer, 0, buffer.length);
      waitTick();
      SpriteSheet.closeResource();
      SpriteSheet.openResource("/b");
      // Aliases the shared backdrop rather than loading a copy, and unloadStage never clears it.
      biathlonBackdrop = backdrop;
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonFrameA = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonFrameB = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonFrameC = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonFrameD = loadImage(buffer, 0, buffer.length);
      waitTick();
      // Mutable copy of biathlonFrameD: an image made with createImage(width, height) can be drawn
      // on, unlike one decoded from bytes. Anchor 20 is TOP | LEFT.
      biathlonFrameF = Image.createImage(biathlonFrameD.getWidth(), biathlonFrameD.getHeight());
      biathlonFrameF.getGraphics().drawImage(biathlonFrameD, 0, 0, 20);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonFrameE = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonSheetA = new ImageGrid(loadImage(buffer, 0, buffer.length), 1, 2);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonSheetB = new ImageGrid(loadImage(buffer, 0, buffer.length), 1, 2);
      waitTick();
      biathlonSpriteA = new SpriteSheet(1, 8);
      waitTick();
      biathlonSpriteB = new SpriteSheet(1, 4);
      SpriteSheet.closeResource();
      waitTick();
    } catch (Exception e) {
      System.out.println("Hiba a BIATHLON kepek betoltesenel");
      GameCanvas.debugText = e.toString();
      GameCanvas.showDebug = true;
    }
  }
  
  /**
   * Makes the 8 waitTick() calls setStage(2) expects. Errors are only printed, leaving later
   * fields null and the tick count short.
   */
  public static final void loadSnowboard() {
    try {
      SpriteSheet.openResource("/h");
      loadPlayer(0);
      waitTick();
      loadPlayer(1);
      waitTick();
      SpriteSheet.closeResource();
      SpriteSheet.openResource("/k");
      SpriteSheet.skipBlocks(3);
      buffer = SpriteSheet.readBlock();
      snowboardTrack = loadImage(buffer, 0, buffer.length);
      buffer = null;
      waitTick();
      buffer = SpriteSheet.readBlock();
      snowboardRider = loadImage(buffer, 0, buffer.length);
      buffer = null;
      waitTick();
      snowboardSpriteA = new SpriteSheet(1, 6);
      waitTick();
      SpriteSheet.closeResource();
      // Shared images from loadCommonAssets, not copies; unloadStage leaves them in place.
      snowboardBackdrop = backdrop;
      snowboardShadow = shadow;
      SpriteSheet.openResource("/s");
      snowboardSpriteC = new SpriteSheet(1, 15);
      waitTick();
      snowboardSpriteB = new SpriteSheet(2, 7);
      waitTick();
      buffer = SpriteSheet.readBlock();
      snowboardFrame = loadImage(buffer, 0, buffer.length);
      buffer = null;
      System.gc();
      SpriteSheet.closeResource();
      waitTick();
    } catch (Exception e) {
      System.out.println("Hiba a snowboard kepek betoltesenel !!!");
    }
  }
  
  /**
   * Makes the 9 waitTick() calls setStage(3) expects; on error only a message is printed.
   */
  public static final void loadTrickSkiing() {
    try {
      SpriteSheet.openResource("/h");
      loadPlayer(0);
      waitTick();
      loadPlayer(1);
      waitTick();
      SpriteSheet.closeResource();
      SpriteSheet.openResource("/k");
      SpriteSheet.skipBlocks(5);
      skiSpriteB = new SpriteSheet(1, 6);
      waitTick();
      buffer = SpriteSheet.readBlock();
      skiFrameB = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      skiFrameA = loadImage(buffer, 0, buffer.length);
      waitTick();
      SpriteSheet.closeResource();
      skiBackdrop = backdrop;
      skiShadow = shadow;
      SpriteSheet.openResource("/t");
      skiSpriteA = new SpriteSheet(1, 5);
      waitTick();
      skiSpriteD = new SpriteSheet(1, 16);
      waitTick();
      skiSpriteC = new SpriteSheet(1, 5);
      waitTick();
      buffer = SpriteSheet.readBlock();
      skiFrameC = loadImage(buffer, 0, buffer.length);
      SpriteSheet.closeResource();
      waitTick();
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Hiba a Trick-Ski-Jumping kepek betoltesenel !!!");
    }
  }
  
  /**
   * Clears all six digits and sets the amounts each addScore call adds.
   */
  public static void resetScore(int bonus, int hitScore) {
      System.out.println("OKB1");
      for (int i = 0 ; i < scoreDigits.length; i++)
          scoreDigits[i] = 0;
      System.out.println("OKB2");
      roundBonus = bonus;
      pointsPerHit = hitScore;
  }
  
  /**
   * Adds pointsPerHit to digit 5 and roundBonus to digit 4, carrying leftwards. Digit 2 wraps at
   * 6, so digits 2 and 3 count 0 to 59 before carrying, and digit 0 never wraps. Each wrap
   * subtracts only once, so digits stay in range only while pointsPerHit is at most 10 and
   * roundBonus at most 9. Example with digits 0,0,0,5,9,8 and both amounts 3: 8+3=11 gives 1 carry
   * 1, 9+3+1=13 gives 3 carry 1, 5+1=6, result 0,0,0,6,3,1.
   */
  public static void addScore() {
      carry = 0;
      scoreDigits[5] += pointsPerHit;
      if (scoreDigits[5] >= 10) {
          carry = 1;
          scoreDigits[5] -= 10;
      }
      scoreDigits[4] += roundBonus+carry;
      if (scoreDigits[4] >= 10)
      {
         carry = 1;
         scoreDigits[4] -= 10;
      }
      else carry = 0;
      scoreDigits[3] += carry;
      if (scoreDigits[3] >= 10)
      {
         carry = 1;
         scoreDigits[3] -= 10;
      }
      else carry = 0;
      scoreDigits[2] += carry;
      if (scoreDigits[2] >= 6)
      {
         carry = 1;
         scoreDigits[2] -= 6;
      }
      else carry = 0;
      scoreDigits[1] += carry;
      if (scoreDigits[1] >= 10)
      {
         carry = 1;
         scoreDigits[1] -= 10;
      }
      else carry = 0;
      scoreDigits[0] += carry;
  }
  
  /**
   * Draws each digit as a frame of drawer at its fixed x and y 169, using the digit value as the
   * frame index.
   */
  public static final void drawScore(Graphics g) {
      for (int i = 0; i < scoreDigits.length; i++)
      {
            drawer.drawFrame(g,digitXPositions[i],169,0,scoreDigits[i]);
      }
  
  }
}
