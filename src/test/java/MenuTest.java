/*
 * Drives the main menu by key presses and reads its private page and row through page and row.
 * pages moves across rows, opens Options, changes and wraps an option, goes back, then switches
 * the language and checks that the back stack follows. help opens the biathlon help and scrolls it
 * to the end. name edits the player name with multi-tap keys, deletes with BACK and leaves with
 * the soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rows, sub-pages and back, option rows, the language switch, help and name entry. */
public class MenuTest {

    @Test
    public void rowsPagesOptionsAndLanguage() throws Throwable {
        Boot.run(MenuTest.class, "pages");
    }

    @Test
    public void helpScrolls() throws Throwable {
        Boot.run(MenuTest.class, "help");
    }

    @Test
    public void nameByMultiTap() throws Throwable {
        Boot.run(MenuTest.class, "name");
    }

    static int page() throws Exception {
        return Boot.num(GameScreen2.class, "menu_page");
    }

    static int row() throws Exception {
        return Boot.num(GameScreen2.class, "menu_row");
    }

    public static void pages() throws Exception {
        Boot.menu();
        Boot.keys(Boot.UP);
        // UP from row 0 wraps to row 4, the last row of the main page.
        assertEquals("up from the first row wraps to the last", 4, row());
        Boot.keys(Boot.DOWN, Boot.DOWN, Boot.DOWN);
        // Three DOWNs from row 4 wrap through rows 0 and 1 to row 2.
        assertEquals(2, row());
        Boot.keys(Boot.FIRE);
        assertEquals("Options", 13, page());
        assertEquals(0, row());

        Boot.keys(Boot.RIGHT);
        // RIGHT steps settings[2] to 2, and one more wraps it to 1; LEFT then steps it back to 2.
        assertEquals(2, GameScreen2.settings[2]);
        Boot.keys(Boot.RIGHT);
        assertEquals("past the last option it wraps", 1, GameScreen2.settings[2]);
        Boot.keys(Boot.LEFT);
        assertEquals(2, GameScreen2.settings[2]);
        Boot.keys(Boot.BACK);
        assertEquals("the back key leaves the option as it was", 2, GameScreen2.settings[2]);
        assertEquals("and goes back", 10, page());
        assertEquals(2, row());

        // FIRE on row 2 opens Options, UP wraps to its last row, and FIRE opens the Language page.
        Boot.keys(Boot.FIRE, Boot.UP, Boot.FIRE);
        assertEquals("Language", 17, page());
        Boot.keys(Boot.FIRE);
        assertEquals("English", 0, GameScreen2.settings[0]);
        // After the switch the page numbers change: options is now 3 instead of 13, and the main
        // page 0 instead of 10.
        assertEquals("back on the options page, now in English", 3, page());
        assertEquals(5, row());
        Boot.frame();
        Boot.keys(Boot.BACK);
        assertEquals("the back stack moved to English too", 0, page());
        assertEquals(2, row());
        assertEquals("Options", GameScreen2.menuItems[0][2][0]);
    }

    public static void help() throws Exception {
        Boot.menu();
        Boot.keys(Boot.DOWN, Boot.DOWN, Boot.DOWN, Boot.FIRE, Boot.DOWN, Boot.FIRE);
        assertEquals("the biathlon help", 1, GameScreen2.gameState);
        assertEquals(7, Boot.num(SWS.menu, "help_section"));
        int lines = GameScreen2.helpTexts[7].length;
        int shown = Boot.num(GameScreen2.class, "text_lines");
        assertTrue(lines > shown);
        // One DOWN per line is more than the help can scroll, so firstHelpLine stops at lines -
        // shown.
        for (int i = 0; i < lines; i++) {
            Boot.keys(Boot.DOWN);
            Boot.frame();
        }
        assertEquals("scrolls down to the last line", lines - shown, Boot.num(SWS.menu, "firstHelpLine"));
        Boot.keys(Boot.UP);
        assertEquals(lines - shown - 1, Boot.num(SWS.menu, "firstHelpLine"));
        Boot.keys(Boot.BACK);
        assertEquals(0, GameScreen2.gameState);
        assertEquals(15, page());
    }

    public static void name() throws Exception {
        Boot.menu();
        // From Options, three DOWNs reach the name row, and FIRE starts typing with the default
        // name already in place.
        Boot.keys(Boot.DOWN, Boot.DOWN, Boot.FIRE, Boot.DOWN, Boot.DOWN, Boot.DOWN, Boot.FIRE);
        assertEquals("SONYA", GameScreen2.playerName.toString());
        Boot.keys(Boot.BACK);
        assertEquals("the back key deletes", "SONY", GameScreen2.playerName.toString());
        // Key 50 tapped twice quickly cycles A to B, then key 51 adds D.
        Boot.keys(50, 50, 51);
        assertEquals("a second tap of 2 turns A into B", "SONYBD", GameScreen2.playerName.toString());
        // Fourteen frames pass, so the next 51 starts a new letter instead of cycling D onward.
        Boot.frames(14);
        Boot.keys(51);
        assertEquals("after a pause the same key adds a letter", "SONYBDD", GameScreen2.playerName.toString());
        Boot.frames(14);
        // 57 adds W as the eighth letter; 52 would be a ninth and is dropped.
        Boot.keys(57, 52);
        assertEquals("eight letters at most", "SONYBDDW", GameScreen2.playerName.toString());
        // Ten BACKs are more than the eight letters, and the extra ones leave the name empty.
        for (int i = 0; i < 10; i++) {
            Boot.keys(Boot.BACK);
        }
        assertEquals("", GameScreen2.playerName.toString());
        Boot.keys(Boot.SOFT);
        assertFalse((Boolean) Boot.get(SWS.menu, "inputMode"));
        assertEquals("typing ends on its page", 13, page());
    }
}
