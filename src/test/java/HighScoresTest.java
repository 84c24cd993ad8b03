/*
 * Walks the five high-score tables from the menu and checks insertRecord and isHighScore directly,
 * all inside the running MIDlet. tables opens each page, scrolls down twelve times and up once,
 * and reads the first row shown. insert calls the private insertRecord on table 1 by reflection.
 * It then installs a play screen whose result the test sets, to probe the tie with the tenth
 * entry.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The five tables show and scroll; the rank order rests on insertRecord. */
public class HighScoresTest {

    @Test
    public void tablesShowAndScroll() throws Throwable {
        Boot.run(HighScoresTest.class, "tables");
    }

    @Test
    public void insertRecordKeepsRankOrder() throws Throwable {
        Boot.run(HighScoresTest.class, "insert");
    }

    public static void tables() throws Exception {
        GameScreen2 menu = Boot.menu();
        Boot.keys(Boot.DOWN, Boot.FIRE);
        assertEquals(14, Boot.num(GameScreen2.class, "menu_page"));
        for (int table = 0; table < 5; table++) {
            Boot.keys(Boot.FIRE);
            assertEquals(6, GameScreen2.gameState);
            assertEquals(table, Boot.num(menu, "record_page"));
            int rows = Boot.num(GameScreen2.class, "record_lines");
            // Twelve presses are more than the table can scroll, so firstRecordRow rests at 10 -
            // rows, the last start that still shows the tenth row.
            for (int i = 0; i < 12; i++) {
                Boot.keys(Boot.DOWN);
                Boot.frame();
            }
            assertEquals("scrolls until the tenth row shows", 10 - rows, Boot.num(menu, "firstRecordRow"));
            Boot.keys(Boot.UP);
            assertEquals(9 - rows, Boot.num(menu, "firstRecordRow"));
            // BACK leaves the table and DOWN moves to the next table's row, which the next loop's
            // FIRE opens.
            Boot.keys(Boot.BACK, Boot.DOWN);
            assertEquals(0, GameScreen2.gameState);
        }
        int[][] points = (int[][]) Boot.get(GameScreen2.class, "records_points");
        assertEquals("the first run's career table", 2000, points[0][0]);
        assertEquals(185, points[4][9]);
    }

    public static void insert() throws Exception {
        GameScreen2 menu = Boot.menu();
        java.lang.reflect.Method insert = GameScreen2.class.getDeclaredMethod("insertRecord",
                int.class, String.class, int.class, int.class);
        insert.setAccessible(true);
        int[][] points = (int[][]) Boot.get(GameScreen2.class, "records_points");
        String[][] names = (String[][]) Boot.get(GameScreen2.class, "records_names");
        // table 1 holds 500, 465, ... 185
        assertEquals(3, insert.invoke(menu, 1, "TIE", 0, 430));
        assertEquals("a tie goes above the entry it ties", "TIE", names[1][2]);
        assertEquals(430, points[1][3]);
        assertEquals("the last entry falls off", 220, points[1][9]);
        // 900 takes rank 1, which pushes 220 off the end and leaves 255 as the tenth entry.
        assertEquals(1, insert.invoke(menu, 1, "TOP", 3, 900));
        assertEquals(900, points[1][0]);
        assertEquals(500, points[1][1]);
        assertEquals("a result below the table does not enter", 11, insert.invoke(menu, 1, "LOW", 0, 100));
        assertEquals(255, points[1][9]);

        final int[] result = {255};
        // An anonymous BaseScreen whose getResult returns result[0], so isHighScore can be tried
        // at 255 and then 254 against table 1.
        GameScreen2.play_screen = new BaseScreen(SWS.canvas) {
            public int getResult() {
                return result[0];
            }
        };
        GameScreen2.level = 1;
        assertEquals("a tie with the tenth is a high score", true, GameScreen2.isHighScore());
        result[0] = 254;
        assertEquals(false, GameScreen2.isHighScore());
    }
}
