/*
 * Runs the program twice on file-backed record stores, after wiping the emulator's per-user folder
 * so the first run finds nothing saved. The first run checks the defaults written to sws_settings.
 * It then changes the sound and language through key presses, sets the player name and a high
 * score cell directly, and exits. The second run checks that each of these changes was read back
 * at start.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The first run writes defaults to sws_settings; Exit saves; the next start reads them. */
public class SavingTest {

    @Test
    public void exitSavesAndTheNextStartReadsBack() throws Throwable {
        // Without this wipe a store left by an earlier run would be opened and the default checks
        // would fail.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        Boot.run(SavingTest.class, "firstRun", "--rms", "file");
        Boot.run(SavingTest.class, "nextRun", "--rms", "file");
    }

    /**
     * Removes the contents before the folder itself, since File.delete fails on a non-empty
     * directory; listFiles returns null for a plain file or a missing path, which ends the
     * recursion.
     */
    static void delete(File file) {
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        file.delete();
    }

    public static void firstRun() throws Exception {
        Boot.shown();
        RecordStore store = RecordStore.openRecordStore("sws_settings", false);
        assertEquals("settings and name, then the tables", 2, store.getNumRecords());
        // Record 1 holds ten ints, each 1 by default, followed by the player name as UTF.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        for (int i = 0; i < 10; i++) {
            assertEquals("defaults", 1, saved.readInt());
        }
        assertEquals("SONYA", saved.readUTF());
        store.closeRecordStore();

        // Options, Sound off, then Language: English, back to the main page, and Exit
        Thread loop = SWS.canvas.gameThread;
        Boot.keys(Boot.DOWN, Boot.DOWN, Boot.FIRE, Boot.RIGHT, Boot.UP, Boot.FIRE, Boot.FIRE, Boot.BACK);
        // These two values are set directly, so Exit must save them for nextRun to find.
        GameScreen2.playerName = new StringBuffer("NEW");
        ((int[][]) Boot.get(GameScreen2.class, "records_points"))[3][0] = 777;
        Boot.keys(Boot.DOWN, Boot.DOWN, Boot.FIRE);
        // Waits for the loop thread, taken before the keys, to finish after Exit before this run
        // returns.
        loop.join();
    }

    public static void nextRun() throws Exception {
        // The index stays negative until the splash shows a loading text, so this polls every 5
        // ms.
        while (SWS.canvas.loadingTextIndex < 0) {
            Thread.sleep(5);
        }
        // English was saved, so the index is 0, where StartTest sees 1 with nothing saved.
        assertEquals("the loading text in the saved language", 0, SWS.canvas.loadingTextIndex);
        Boot.menu();
        assertEquals(0, GameScreen2.settings[0]);
        assertEquals(2, GameScreen2.settings[2]);
        assertEquals("the English main page", 0, Boot.num(GameScreen2.class, "menu_page"));
        assertEquals("NEW", GameScreen2.playerName.toString());
        assertEquals(777, ((int[][]) Boot.get(GameScreen2.class, "records_points"))[3][0]);
    }
}
