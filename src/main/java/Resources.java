/*
 * Holds the game's shared assets in static fields and loads or frees them per event, in steps that
 * a progress counter tracks. loadIntro reads a saved setting plus the intro music and images,
 * shows them on the canvas, then calls loadCommonAssets for the images and tables that every event
 * uses. run, as a Runnable, sends phases 1 to 4 to an event loader and phases 5 to 8 to
 * unloadStage, and each step of those methods calls waitTick so progressValue climbs toward
 * progressMax. The loaders take data from resources opened through SpriteSheet with readBlock and
 * skipBlocks calls in a fixed order, so that order has to match the resource layout. A six-digit
 * clock is also kept here, advanced by tickClock and drawn by drawClock.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class Resources implements Runnable {
  /**
   * Step counter of the current phase. setPhase zeroes progressValue and sets progressMax, and
   * waitTick adds one per step, so for example 9 of 18 is half done.
   */
  public static int progressMax;
  public static int progressValue;
  
  /**
   * 1 to 4 load an event, 5 to 8 unload event phase minus 4, and run reads it to choose the work.
   */
  public static int phase;
  
  /**
   * Scratch holding the bytes of the block being decoded. Each read overwrites it, and it is
   * nulled after many reads so System.gc can reclaim the bytes before the next block.
   */
  public static byte[] buffer;
  
  /**
   * Shared backdrop and sky from loadCommonAssets. The biathlon, snowboard and trick skiing fields
   * point at these same images instead of decoding their own.
   */
  public static Image backdrop;
  public static Image skyImage;
  
  public static Image titleImage;
  public static SpriteSheet icons;
  public static SpriteSheet digits;
  public static ImageGrid arrows;
  public static Player midiPlayer;
  /**
   * Running total of width times height over every image decoded through loadImage.
   */
  public static int loadedPixels = 0;
  
  /**
   * Shared stream over buffer, used for the intro music and for the two numeric tables in
   * loadCommonAssets.
   */
  public static ByteArrayInputStream dataStream;
  public static Image splashImage;
  public static Image logoImage;
  
  /**
   * Filled from one block in loadCommonAssets, with 129 ints at indices 0 to 128.
   */
  public static int[] blendTable = new int[129];
  /**
   * Together with pointsY, 360 entries filled pairwise from one block in loadCommonAssets.
   */
  public static short[] pointsX = new short[360];
  public static short[] pointsY = new short[360];

  public static int scaledPi = 804;
    
  /**
   * Player slots filled by loadPlayer. Biathlon fills slots 0, 1 and 3, snowboard and trick skiing
   * fill 0 and 1, and curling fills 0, 1 and 2; unloadStage releases the same slots for each
   * event.
   */
  public static Player[] sounds = new Player[4];
  /**
   * Set back to null by every unloadStage case before the players are closed, so it no longer
   * points at a player that is about to be released.
   */
  public static Player currentSound = null;
  
  public static Image curlingIce;
  public static Image curlingHouse;
  public static Image curlingEndBoard;
  public static Image curlingPowerBar;
  public static Image curlingAngleBar;
  public static Image curlingMinimap;
  public static Image curlingScoreBoard;
  public static ImageGrid curlingDigits;
  
  public static SpriteSheet curlingSweeper;  
  public static SpriteSheet curlingThrower;

  public static SpriteSheet curlingYellow;
  public static SpriteSheet curlingRed;
  
  /**
   * Created as a three-element array by loadCurling; unloadStage(4) nulls each element and then
   * the array.
   */
  public static Image[] curlingSides; 
    
  public static ImageGrid biathlonMeter;
  public static ImageGrid biathlonDistanceMeter;
  public static Image biathlonBackdrop;

  public static Image biathlonGround;
  public static Image biathlonGroundEdge;
  public static Image biathlonPanel;
  public static Image biathlonMarker;
  
  public static Image biathlonLaneMarker;
  public static Image biathlonPost;
  public static Image biathlonTargets;
  public static Image biathlonShotTargets;
  public static Image biathlonHitMark;
  
  public static SpriteSheet biathlonSkier;
  public static SpriteSheet biathlonBanner;  
  public static SpriteSheet biathlonItems;
  
  public static Image snowboardBackdrop;
  public static Image snowboardSky;
  public static Image snowboardPanel;
  public static Image snowboardGauge;
  public static Image snowboardPenaltyFrame;
  
  public static SpriteSheet snowboardBarriers;
  public static SpriteSheet snowboardGates;
  public static SpriteSheet snowboardRider;
  
  public static Image skiBackdrop;
  public static Image skiSky;
  
  public static SpriteSheet skiTiles;
  public static SpriteSheet skiItems;
  public static SpriteSheet skiSkis;
  public static SpriteSheet skiJumper;
  
  public static Image skiGroundEdge;
  public static Image skiGround;

  public static Image skiChordPanel;

  /**
   * Six digits, most significant first, kept by tickClock and drawn by drawClock.
   */
  public static int[] clockDigits = {0,0,0,0,0,0};
  /**
   * Screen x of each digit, in the same order as clockDigits.
   */
  private static final int[] digitXPositions = {101,105,111,115,121,125};
  /**
   * Added to digit 4 of the clock by each tickClock call, while hundredthsPerTick goes to digit 5.
   * Both start at 3 and resetClock replaces them.
   */
  public static int tenthsPerTick = 3;
  public static int hundredthsPerTick = 3;
  /**
   * Scratch for tickClock, reset at its start.
   */
  private static int carry;
  
  /**
   * Runs the work of the current phase on this thread; setPhase must come first so phase and
   * progressMax agree.
   */
  public void run()
  {
    // Only values 1 to 4 match a case; any other phase falls through to the unload check below.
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
   // Maps unload phases onto event numbers, e.g. phase 7 calls unloadStage(3) and frees trick
   // skiing. A phase of 0 or below does nothing.
   if (phase > 4)
     unloadStage(phase-4);
  }
 
  /**
   * Runs on the caller's thread and blocks for at least two seconds while the logo is shown. The
   * splash is then left on the canvas while the common assets load.
   */
  public static void loadIntro() {
   // Default setting, kept when the record store cannot be read.
   int savedValue = 1;
      try {
        
        //LOAD SETTINGS FROM RMS
        RecordStore rs = null;
        try
        {
              // Passing false means the store is not created, so a missing store throws and the
              // catch below keeps the default of 1.
              rs = RecordStore.openRecordStore("sws_settings", false);
              // The setting is read from record #1
              byte[] bRec  = rs.getRecord(1);
              ByteArrayInputStream bais = new ByteArrayInputStream(bRec);
	      DataInputStream dis = new DataInputStream(bais);
              // The setting is the first big-endian int in the record's bytes.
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
        
        // The first three blocks of "/k" are read in order here: music, logo and, after the pause,
        // splash. loadCommonAssets reopens "/k" and skips 13 blocks to reach its own data.
        SpriteSheet.openResource("/k");
        Resources.buffer = SpriteSheet.readBlock();
        dataStream = new ByteArrayInputStream(Resources.buffer, 0, Resources.buffer.length);
        // The player is only created here; it is not prefetched or started in this method.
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
      // Calling serviceRepaints after repaint makes the paint finish before the sleep, so the logo
      // is on screen for the whole pause.
      SWS.canvas.repaint();
      SWS.canvas.serviceRepaints();
      try {
        Thread.sleep(2000L);
      } catch (Exception e) {}
      // Reading the splash happens outside the try, so a failure here is not caught by this
      // method.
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
      // Common assets load while the splash is displayed.
      loadCommonAssets();
      // The canvas still holds the splash through backgroundImage, so clearing this field does not
      // take it off screen.
      splashImage = null;
      System.gc();
  }
  
  /**
   * Decodes the bytes and adds the image's area to loadedPixels, e.g. a 176 by 208 image adds
   * 36608.
   */
  public static Image loadImage(byte[] data, int offset, int length) {
    Image img = Image.createImage(data, offset, length);
    Resources.loadedPixels += img.getWidth() * img.getHeight();
    return img;
  }
  
  /**
   * Loads the assets shared by every event from "/k" after skipping 13 blocks: the digits, the
   * icons, backdrop, sky, title, a 2 by 1 grid, then two numeric tables. Errors are only printed, so
   * later fields may stay null.
   */
  public static void loadCommonAssets()
  {
    try {
        SpriteSheet.openResource("/k");
        // Blocks before the common assets are passed over, including the three that loadIntro
        // reads.
        SpriteSheet.skipBlocks(13);
        // Both sheets are created while "/k" is open, between block reads, so their place in this
        // sequence has to be kept.
        Resources.digits = new SpriteSheet(1, 10);
        Resources.icons = new SpriteSheet(1, 10);
        Resources.buffer = SpriteSheet.readBlock();
        Resources.backdrop = loadImage(Resources.buffer, 0, Resources.buffer.length);
        Resources.buffer = null;
        Resources.buffer = SpriteSheet.readBlock();
        Resources.skyImage = loadImage(Resources.buffer, 0, Resources.buffer.length);
        Resources.buffer = SpriteSheet.readBlock();
        Resources.titleImage = loadImage(Resources.buffer, 0, Resources.buffer.length);
        Resources.buffer = null;
        System.gc();
        Resources.buffer = SpriteSheet.readBlock();
        // The arrows image is split into a grid of 2 by 1.
        Resources.arrows = new ImageGrid(loadImage(Resources.buffer, 0, Resources.buffer.length), 2, 1);
        Resources.buffer = null;
        System.gc();
        Resources.buffer = SpriteSheet.readBlock();
        // The block holds the blend table as raw ints, read through a DataInputStream.
        dataStream = new ByteArrayInputStream(Resources.buffer);
        DataInputStream dis = new DataInputStream(dataStream);
        // 129 big-endian ints, indices 0 to 128, fill blendTable exactly; a shorter block throws
        // EOFException and aborts the rest of the method.
        for (int i = 0; i <= 128; i++) {
            Resources.blendTable[i] = dis.readInt();
        }
        dis.close();
        dataStream.close();
        Resources.buffer = null;
        System.gc();
        Resources.buffer = SpriteSheet.readBlock();
        dataStream = new ByteArrayInputStream(Resources.buffer);
        DataInputStream dis2 = new DataInputStream(dataStream);
        for (int i = 0; i < 360; i++) {
            // Each point is stored as two ints, x then y, and the cast keeps the low 16 bits of
            // each. So 360 pairs take 2880 bytes of the block.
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
   * loadBiathlon and 17 for unloadStage(1), so progressValue/progressMax reaches 1 exactly when it
   * ends. Adding or dropping a waitTick() there means changing the number here. A phase with no
   * case keeps the previous progressMax.
   */
  public static void setPhase(int newPhase) {
    phase = newPhase;
    // Each phase starts its progress from zero.
    progressValue = 0;
    //EXPECTED NUMBER OF waitTick() CALLS FOR THE PHASE
    switch (phase) {
    case 1:
        progressMax = 18;
        break;
    case 2:
        progressMax = 8;
        break;
    case 3:
        progressMax = 9;
        break;
    case 4:
        progressMax = 18;
        break;
    case 5:
        progressMax = 17;
        break;
    case 6:
        progressMax = 8;
        break;
    case 7:
        progressMax = 9;
        break;
    case 8:
        progressMax = 16;
        break;
    }
  }
  
  /**
   * Synchronized on the class so concurrent callers update progressValue one at a time. The 10 ms
   * sleep makes each step last at least that long, e.g. 18 steps take at least 180 ms;
   * interruptions are ignored.
   */
  public static synchronized void waitTick() {
    System.gc();
    progressValue++;
    try {
     Thread.sleep(10L);
    } catch (Exception e) {}
  }
  
  /**
   * Turns the next block of the open resource into an AMR player in the given slot. prefetch
   * acquires the player's resources now rather than at first playback. On failure the slot may be
   * null or hold a player that was not prefetched, and the debug overlay shows "SP: " with the
   * exception.
   */
  private static void loadPlayer(int index) {
    try {
      buffer = SpriteSheet.readBlock();
      ByteArrayInputStream playerStream = new ByteArrayInputStream(buffer, 0, buffer.length);
      sounds[index] = Manager.createPlayer(playerStream, "audio/amr");
      sounds[index].prefetch();
      buffer = null;
      System.gc();
    } catch (Exception e) {
      GameCanvas.debugText = "SP: " + e.toString();
      GameCanvas.showDebug = true;
      e.printStackTrace();
    }
  }
  
  /**
   * Loads the curling set: clips from "/h" blocks 0 to 2, then images from "/c". Its 18 waitTick()
   * calls are what setPhase(4) counts on.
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
            // "/h" supplies only the three clips; every image comes from "/c".
            SpriteSheet.closeResource();
            SpriteSheet.openResource("/c");
            buffer = SpriteSheet.readBlock();
            curlingIce = loadImage(buffer, 0, buffer.length);
            // The array has to exist before the three side images are stored into it.
            curlingSides = new Image[3];
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingSides[0] = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingSides[1] = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingSides[2] = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingHouse = loadImage(buffer, 0, buffer.length);
            waitTick();
            // The sprite sheets are created while "/c" is open, between block reads, so their
            // order against the reads has to be kept.
            curlingSweeper = new SpriteSheet(1, 4);
            waitTick();
            curlingThrower = new SpriteSheet(1, 4);
            waitTick();
            curlingYellow = new SpriteSheet(1, 24);
            waitTick();
            curlingRed = new SpriteSheet(1, 24);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingEndBoard = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingPowerBar = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingAngleBar = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingMinimap = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            curlingScoreBoard = loadImage(buffer, 0, buffer.length);
            waitTick();
            buffer = SpriteSheet.readBlock();
            // The digits image is split into a grid of 1 by 10.
            curlingDigits = new ImageGrid(loadImage(buffer, 0, buffer.length),1,10);
            // The resource is closed before the last tick, so a full progress bar means "/c" is
            // already closed.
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
   * level is the event, 1 to 4. Every field released here must have
   * been set by the matching load. A null one throws, the rest of that case is skipped, and
   * progressValue is forced to progressMax.
   */
  public static void unloadStage(int level) {
    try {
      switch (level) {
      case 1:
        // Both the biathlon and snowboard cases clear this field.
        snowboardGauge = null;
        System.gc();
        biathlonPanel = null;
        System.gc();
        waitTick();
        // dispose is called on each SpriteSheet before its field is cleared, and releaseImage on
        // each ImageGrid.
        biathlonItems.dispose();
        biathlonItems = null;
        System.gc();
        waitTick();
        biathlonGround = null;
        System.gc();
        waitTick();
        biathlonGroundEdge = null;
        System.gc();
        waitTick();
        biathlonMarker = null;
        System.gc();
        waitTick();
        biathlonLaneMarker = null;
        System.gc();
        waitTick();
        biathlonTargets = null;
        System.gc();
        waitTick();
        biathlonPost = null;
        System.gc();
        waitTick();
        biathlonShotTargets = null;
        System.gc();
        waitTick();
        biathlonHitMark = null;
        System.gc();
        waitTick();
        // Calling a method on a field that is already null throws here, which ends the case at
        // this step.
        biathlonMeter.releaseImage();
        biathlonMeter = null;
        System.gc();
        waitTick();
        biathlonDistanceMeter.releaseImage();
        biathlonDistanceMeter = null;
        System.gc();
        waitTick();
        biathlonSkier.dispose();
        biathlonSkier = null;
        System.gc();
        waitTick();
        biathlonBanner.dispose();
        biathlonBanner = null;
        System.gc();
        waitTick();
        // Each player is deallocated and then closed before its slot is nulled, in the same order
        // in every case.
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
        // Slot 3 is released only in this case, the only event whose loader fills it.
        sounds[3].deallocate();
        sounds[3].close();
        sounds[3] = null;
        System.gc();
        waitTick();
        break;
      case 2:
        snowboardGauge = null;
        System.gc();
        waitTick();
        snowboardPanel = null;
        System.gc();
        waitTick();
        snowboardBarriers.dispose();
        snowboardBarriers = null;
        System.gc();
        waitTick();
        snowboardRider.dispose();
        snowboardRider = null;
        System.gc();
        waitTick();
        snowboardGates.dispose();
        snowboardGates = null;
        System.gc();
        waitTick();
        snowboardPenaltyFrame = null;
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
        skiItems.dispose();
        skiItems = null;
        System.gc();
        waitTick();
        skiGround = null;
        System.gc();
        waitTick();
        skiGroundEdge = null;
        System.gc();
        waitTick();
        skiTiles.dispose();
        skiTiles = null;
        System.gc();
        waitTick();
        skiJumper.dispose();
        skiJumper = null;
        System.gc();
        waitTick();
        skiSkis.dispose();
        skiSkis = null;
        System.gc();
        waitTick();
        skiChordPanel = null;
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
        curlingIce = null;
        System.gc();
        waitTick();
        // Elements are cleared before the array reference itself.
        curlingSides[2] = null;
        curlingSides[1] = null;
        curlingSides[0] = null;
        curlingSides = null;
        System.gc();
        waitTick();
        curlingHouse = null;
        System.gc();
        waitTick();
        curlingSweeper.dispose();
        curlingSweeper = null;
        System.gc();
        waitTick();
        curlingThrower.dispose();
        curlingThrower = null;
        System.gc();
        waitTick();
        curlingYellow.dispose();
        curlingYellow = null;
        System.gc();
        waitTick();
        curlingRed.dispose();
        curlingRed = null;
        System.gc();
        waitTick();
        curlingEndBoard = null;
        System.gc();
        waitTick();
        curlingPowerBar = null;
        System.gc();
        waitTick();
        curlingAngleBar = null;
        System.gc();
        waitTick();
        curlingMinimap = null;
        System.gc();
        waitTick();
        curlingScoreBoard = null;
        System.gc();
        waitTick();
        curlingDigits.releaseImage();
        curlingDigits = null;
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
        // Slot 2 is released only here, the only event whose loader fills it.
        sounds[2].deallocate();
        sounds[2].close();
        sounds[2] = null;
        System.gc();
        waitTick();
        break;
      }
    } catch (Exception e) {
      // Forcing the counter to full lets the progress display finish even though the unload
      // stopped early.
      GameCanvas.debugText = e.toString();
      GameCanvas.showDebug = true;
      progressValue = progressMax;
    }
  }
  
  /**
   * Loads biathlon: clips 0, 1 and 3 from "/h", then images from "/k" and "/b". Its 18 waitTick()
   * calls match setPhase(1); on error later fields stay null and the overlay shows it.
   */
  public static final void loadBiathlon() {
    try {
      SpriteSheet.openResource("/h");
      loadPlayer(0);
      waitTick();
      loadPlayer(1);
      waitTick();
      // Leaves slot 2 untouched; slot 3 gets the block that follows the skipped one.
      SpriteSheet.skipBlocks(1);
      loadPlayer(3);
      waitTick();
      SpriteSheet.closeResource();
      SpriteSheet.openResource("/k");
      // Moves past earlier blocks of "/k" to reach the biathlon panel.
      SpriteSheet.skipBlocks(4);
      buffer = SpriteSheet.readBlock();
      biathlonPanel = loadImage(buffer, 0, buffer.length);
      waitTick();
      biathlonItems = new SpriteSheet(1, 6);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonGround = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonGroundEdge = loadImage(buffer, 0, buffer.length);
      waitTick();
      SpriteSheet.closeResource();
      SpriteSheet.openResource("/b");
      // Points at the common backdrop, so nothing is decoded, and unloadStage does not clear this
      // field.
      biathlonBackdrop = backdrop;
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonMarker = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonLaneMarker = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonPost = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonTargets = loadImage(buffer, 0, buffer.length);
      waitTick();
      // Mutable copy of biathlonTargets: an image made with createImage(width, height) can be drawn
      // on, unlike one decoded from bytes.
      biathlonShotTargets = Image.createImage(biathlonTargets.getWidth(), biathlonTargets.getHeight());
      // Drawing at 0,0 anchored top left copies the whole target image onto the new mutable one.
      biathlonShotTargets.getGraphics().drawImage(biathlonTargets, 0, 0, Graphics.TOP | Graphics.LEFT);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonHitMark = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      // Both meters are split into grids of 1 by 2.
      biathlonMeter = new ImageGrid(loadImage(buffer, 0, buffer.length), 1, 2);
      waitTick();
      buffer = SpriteSheet.readBlock();
      biathlonDistanceMeter = new ImageGrid(loadImage(buffer, 0, buffer.length), 1, 2);
      waitTick();
      biathlonSkier = new SpriteSheet(1, 8);
      waitTick();
      biathlonBanner = new SpriteSheet(1, 4);
      // The resource is closed before the final tick, as in loadCurling.
      SpriteSheet.closeResource();
      waitTick();
    } catch (Exception e) {
      System.out.println("Hiba a BIATHLON kepek betoltesenel");
      GameCanvas.debugText = e.toString();
      GameCanvas.showDebug = true;
    }
  }
  
  /**
   * Makes the 8 waitTick() calls setPhase(2) expects. Errors are only printed, leaving later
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
      // Moves past earlier blocks of "/k" to reach the gauge image.
      SpriteSheet.skipBlocks(3);
      buffer = SpriteSheet.readBlock();
      snowboardGauge = loadImage(buffer, 0, buffer.length);
      buffer = null;
      waitTick();
      buffer = SpriteSheet.readBlock();
      snowboardPanel = loadImage(buffer, 0, buffer.length);
      buffer = null;
      waitTick();
      snowboardBarriers = new SpriteSheet(1, 6);
      waitTick();
      SpriteSheet.closeResource();
      // Points at the common images, so unloadStage(2) does not clear these fields.
      snowboardBackdrop = backdrop;
      snowboardSky = skyImage;
      SpriteSheet.openResource("/s");
      snowboardRider = new SpriteSheet(1, 15);
      waitTick();
      // Unlike the other sheets, the gates sheet is created with 2 as its first argument and 7 as
      // its second.
      snowboardGates = new SpriteSheet(2, 7);
      waitTick();
      buffer = SpriteSheet.readBlock();
      snowboardPenaltyFrame = loadImage(buffer, 0, buffer.length);
      buffer = null;
      System.gc();
      SpriteSheet.closeResource();
      waitTick();
    } catch (Exception e) {
      System.out.println("Hiba a snowboard kepek betoltesenel !!!");
    }
  }
  
  /**
   * Makes the 9 waitTick() calls setPhase(3) expects; on error only a message is printed.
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
      // Moves past earlier blocks of "/k" before the trick skiing items.
      SpriteSheet.skipBlocks(5);
      skiItems = new SpriteSheet(1, 6);
      waitTick();
      buffer = SpriteSheet.readBlock();
      skiGround = loadImage(buffer, 0, buffer.length);
      waitTick();
      buffer = SpriteSheet.readBlock();
      skiGroundEdge = loadImage(buffer, 0, buffer.length);
      waitTick();
      SpriteSheet.closeResource();
      // Points at the common images, so unloadStage(3) does not clear these fields.
      skiBackdrop = backdrop;
      skiSky = skyImage;
      SpriteSheet.openResource("/t");
      skiTiles = new SpriteSheet(1, 5);
      waitTick();
      skiJumper = new SpriteSheet(1, 16);
      waitTick();
      skiSkis = new SpriteSheet(1, 5);
      waitTick();
      buffer = SpriteSheet.readBlock();
      skiChordPanel = loadImage(buffer, 0, buffer.length);
      SpriteSheet.closeResource();
      waitTick();
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Hiba a Trick-Ski-Jumping kepek betoltesenel !!!");
    }
  }
  
  /**
   * Clears all six digits and sets the amounts each tickClock call adds.
   */
  public static void resetClock(int tenths, int hundredths) {
      System.out.println("OKB1");
      for (int i = 0 ; i < clockDigits.length; i++)
          clockDigits[i] = 0;
      System.out.println("OKB2");
      // The new amounts apply from the next tickClock call.
      tenthsPerTick = tenths;
      hundredthsPerTick = hundredths;
  }
  
  /**
   * Adds hundredthsPerTick to digit 5 and tenthsPerTick to digit 4, carrying leftwards. Digit 2
   * wraps at 6, so digits 2 and 3 count 0 to 59 before carrying, and digit 0 never wraps. Each wrap
   * subtracts only once, so digits stay in range only while hundredthsPerTick is at most 10 and
   * tenthsPerTick at most 9. Example with digits 0,0,0,5,9,8 and both amounts 3: 8+3=11 gives 1
   * carry 1, 9+3+1=13 gives 3 carry 1, 5+1=6, result 0,0,0,6,3,1.
   */
  public static void tickClock() {
      // carry is a static field shared between calls, so it has to be cleared each time before
      // use.
      carry = 0;
      clockDigits[5] += hundredthsPerTick;
      if (clockDigits[5] >= 10) {
          carry = 1;
          clockDigits[5] -= 10;
      }
      // Any carry out of the hundredths digit is added here together with the tenths amount.
      clockDigits[4] += tenthsPerTick+carry;
      if (clockDigits[4] >= 10)
      {
         carry = 1;
         clockDigits[4] -= 10;
      }
      else carry = 0;
      clockDigits[3] += carry;
      if (clockDigits[3] >= 10)
      {
         carry = 1;
         clockDigits[3] -= 10;
      }
      else carry = 0;
      // A carry that runs through, e.g. digits 0 to 3 at 0,0,5,9 plus a carry in, becomes 0,1,0,0,
      // since digit 2 wraps at 6.
      clockDigits[2] += carry;
      if (clockDigits[2] >= 6)
      {
         carry = 1;
         clockDigits[2] -= 6;
      }
      else carry = 0;
      clockDigits[1] += carry;
      if (clockDigits[1] >= 10)
      {
         carry = 1;
         clockDigits[1] -= 10;
      }
      else carry = 0;
      clockDigits[0] += carry;
  }
  
  /**
   * Draws each digit as a frame of digits at its fixed x and y 169, using the digit value as the
   * frame index.
   */
  public static final void drawClock(Graphics g) {
      for (int i = 0; i < clockDigits.length; i++)
      {
            // The x positions come in pairs 4 pixels apart with 6 pixels between pairs, e.g. 101
            // and 105, then 111.
            digits.drawFrame(g,digitXPositions[i],169,0,clockDigits[i]);
      }
  
  }
}
