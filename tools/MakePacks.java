/*
 * Builds packs as runs of length-prefixed blocks in the shared pack buffer. block appends one
 * entry, image and images turn flat-coloured PNGs into blocks, and save writes the buffer to a
 * file under DIR and starts an empty one. main writes each pack's blocks in read order and then
 * calls save, so every block lands in the pack saved next. The /sz pack is a single block of menu
 * pages, actions, tags, help and UI texts, written through a DataOutputStream.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the seven resource packs the game reads from its jar root (/k /h /b /s /t /c /sz) into
 * src/main/resources. Every image is a blank placeholder of one flat colour, the music a silent
 * MIDI file and each effect a silent AMR clip. Run from the project folder:
 * java tools/MakePacks.java
 */
public class MakePacks {

    /**
     * A relative path, so it resolves against the folder the tool is run from.
     */
    static final String DIR = "src/main/resources/";

    /** A pack is a row of blocks, each its 16-bit length, low byte first, then its bytes. */
    static ByteArrayOutputStream pack;

    /**
     * Lengths must stay below 65536, because write keeps only the low eight bits of data.length >>
     * 8; for example 1000 is written as the bytes 232, 3.
     */
    static void block(byte[] data) {
        pack.write(data.length & 255);
        pack.write(data.length >> 8);
        pack.write(data, 0, data.length);
    }

    /**
     * Every pixel gets rgb and the PNG is encoded in memory; TYPE_INT_RGB has no alpha, so the top
     * byte of rgb has no effect.
     */
    static void image(int width, int height, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        block(png.toByteArray());
    }

    static void images(int count, int width, int height, int rgb) throws IOException {
        for (int i = 0; i < count; i++) {
            image(width, height, rgb);
        }
    }

    /**
     * Replacing pack after writing makes the next block calls start a new pack.
     */
    static void save(String name) throws IOException {
        FileOutputStream out = new FileOutputStream(DIR + name);
        pack.writeTo(out);
        out.close();
        pack = new ByteArrayOutputStream();
    }

    /** One track of no notes: 384 ticks at 96 a quarter and 120 bpm wait two seconds, then end. */
    static byte[] silentMidi() {
        // The header gives length 6, format 0, one track and 96 ticks per quarter. The track is 5
        // bytes: the delta 0x83 0x00, read as a variable-length number, is 3 × 128 = 384, followed
        // by the end-of-track meta event FF 2F 00.
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte) 0x83, 0, (byte) 0xFF, 0x2F, 0};
    }

    /** The AMR header, then NO_DATA frames (frame type 15). */
    static byte[] silentAmr() {
        // #!AMR and a newline form the narrow-band AMR magic; 0x7C is 0 1111 1 00, which gives
        // frame type 15 with the quality bit set, and each such frame has no payload, so eight
        // frames take eight bytes.
        return new byte[] {'#', '!', 'A', 'M', 'R', '\n', 0x7C, 0x7C, 0x7C, 0x7C, 0x7C, 0x7C, 0x7C, 0x7C};
    }

    static final int WHITE = 0xF4F8FC, SKY = 0xB4D2F0, BLUE = 0x2860B0, GREY = 0x808890, DARK = 0x303840;

    public static void main(String[] args) throws IOException {
        // pack must exist before the first block call writes to it.
        pack = new ByteArrayOutputStream();

        // /k: intro, common art, and the blocks the events share
        block(silentMidi());
        image(132, 176, BLUE);                      // logo
        image(132, 176, WHITE);                     // splash
        image(30, 8, DARK);                         // snowboard bar frame
        image(132, 22, GREY);                       // bottom panel
        // Six sizes, each 2 wider and 3 taller than the last, from 5×8 up to 15×23.
        for (int i = 0; i < 6; i++) {
            image(5 + 2 * i, 8 + 3 * i, DARK);      // roadside items by size
        }
        image(85, 12, GREY);
        image(56, 46, WHITE);
        images(10, 4, 6, DARK);                     // digits
        images(10, 10, 8, BLUE);                    // player icons
        image(340, 82, WHITE);                      // hills
        image(340, 82, SKY);                        // sky
        image(110, 24, BLUE);                       // title
        image(9, 10, BLUE);                         // scroll arrows, 2 rows
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // 129 entries for i from 0 to 128, falling linearly from 900 to 0; i = 64 gives 900 -
        // 57600 / 128 = 450.
        for (int i = 0; i <= 128; i++) {
            data.writeInt(900 - 900 * i / 128);     // blend table
        }
        // The whole table is one block of 129 × 4 = 516 bytes.
        block(bytes.toByteArray());
        // reset empties bytes while data still wraps it, so the trig table starts at length zero.
        bytes.reset();
        // One sine and cosine pair per degree, scaled by 256 and rounded; 30 degrees gives 128 and
        // 222, and the block is 360 × 8 = 2880 bytes.
        for (int i = 0; i < 360; i++) {
            data.writeInt((int) Math.round(256 * Math.sin(Math.toRadians(i))));
            data.writeInt((int) Math.round(256 * Math.cos(Math.toRadians(i))));
        }
        block(bytes.toByteArray());
        // Everything written since pack was created goes into k.
        save("k");

        // /h: sound effects
        for (int i = 0; i < 4; i++) {
            // Each of the four clips is its own block.
            block(silentAmr());
        }
        save("h");

        // /b: biathlon
        image(26, 10, DARK);
        image(26, 10, GREY);
        image(17, 50, GREY);
        image(76, 20, WHITE);
        image(10, 10, DARK);
        image(56, 6, BLUE);
        image(56, 6, BLUE);
        images(8, 24, 40, BLUE);
        images(4, 12, 60, GREY);
        save("b");

        // /s: snowboard
        images(15, 20, 24, BLUE);
        // Two rows of seven, each image 2 wider and 5 taller than the last, from 3×10 to 15×40.
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < 7; i++) {
                image(3 + 2 * i, 10 + 5 * i, DARK);
            }
        }
        image(20, 10, GREY);
        save("s");

        // /t: ski jump
        images(5, 16, 16, GREY);
        images(16, 16, 16, BLUE);
        images(5, 16, 16, DARK);
        image(48, 72, WHITE);
        save("t");

        // /c: curling
        image(110, 50, WHITE);
        images(3, 19, 50, SKY);
        image(100, 84, SKY);
        images(4, 24, 16, DARK);
        images(4, 20, 30, BLUE);
        images(24, 9, 9, 0xE0C040);
        images(24, 9, 9, 0xD03030);
        image(114, 8, GREY);
        image(8, 40, BLUE);
        image(40, 16, BLUE);
        image(22, 39, WHITE);
        image(132, 35, GREY);
        image(80, 10, DARK);
        save("c");

        // /sz: menus and texts, in the order GameScreen2.loadData reads them
        bytes.reset();
        // Pages are indexed as language × 10 plus page, with English at 0 to 7 and Czech at 10 to
        // 17; slots 8 and 9 hold empty pages, so the count is always 18.
        String[][][] pages = new String[18][][];
        for (int i = 0; i < 18; i++) {
            pages[i] = new String[0][];
        }
        pages[0] = rows("Play", "High scores", "Options", "Help", "Exit");
        // A row with several strings is a choice row: the label, the options, then a last string
        // naming the settings slot it changes. The tests bear this out with slot 2 for sound, 3
        // for snow and 6 for music.
        pages[1] = new String[][] {{"Career"}, {"Event: ", "Biathlon", "Snowboard", "Ski jump", "Curling", "5"},
            {"Start event"}, {"Free play"}};
        pages[2] = rows("Biathlon", "Snowboard", "Ski jump", "Curling");
        pages[3] = new String[][] {{"Sound ", "on", "off", "2"}, {"Snow ", "on", "random", "off", "3"},
            {"Music ", "on", "off", "6"}, {"Name "}, {"Icon ", "II0", "II1", "II2", "II3", "II4", "II5", "II6",
            "II7", "II8", "II9", "7"}, {"Language"}};
        pages[4] = rows("Career", "Biathlon", "Snowboard", "Ski jump", "Curling");
        pages[5] = rows("Controls", "Biathlon", "Snowboard", "Ski jump", "Curling", "About");
        pages[6] = rows("Continue", "Quit event");
        pages[7] = rows("English", "\u010ce\u0161tina");
        pages[10] = rows("Hr\u00e1t", "Rekordy", "Nastaven\u00ed", "N\u00e1pov\u011bda", "Konec");
        pages[11] = new String[][] {{"Kari\u00e9ra"}, {"Z\u00e1vod: ", "Biatlon", "Snowboard", "Skoky", "Curling", "5"},
            {"Start z\u00e1vodu"}, {"Voln\u00e1 hra"}};
        pages[12] = rows("Biatlon", "Snowboard", "Skoky", "Curling");
        pages[13] = new String[][] {{"Zvuk ", "zap", "vyp", "2"}, {"Sn\u00edh ", "zap", "n\u00e1hodn\u011b", "vyp", "3"},
            {"Hudba ", "zap", "vyp", "6"}, {"Jm\u00e9no "}, {"Ikona ", "II0", "II1", "II2", "II3", "II4", "II5", "II6",
            "II7", "II8", "II9", "7"}, {"Jazyk"}};
        pages[14] = rows("Kari\u00e9ra", "Biatlon", "Snowboard", "Skoky", "Curling");
        pages[15] = rows("Ovl\u00e1d\u00e1n\u00ed", "Biatlon", "Snowboard", "Skoky", "Curling", "O h\u0159e");
        pages[16] = rows("Pokra\u010dovat", "Ukon\u010dit z\u00e1vod");
        pages[17] = rows("English", "\u010ce\u0161tina");
        // The layout is the page count, then for each page its row count and each row as a
        // count-prefixed list of UTF strings.
        data.writeByte(pages.length);
        for (String[][] page : pages) {
            data.writeByte(page.length);
            for (String[] row : page) {
                table(data, row);
            }
        }

        // actions per page % 10 and row: (setting, value) pairs
        byte[][][] actions = {
            {{}, {}, {}, {}, {}},
            {{1, 0}, {}, {1, 1}, {1, 2}},
            {{}, {}, {}, {}},
            {{}, {}, {}, {}, {}, {}},
            {{}, {}, {}, {}, {}},
            {{}, {}, {}, {}, {}, {}},
            {{}, {}},
            {{0, 0}, {0, 1}}};
        // Written as the page count, then each page's row count, then each row's byte length and
        // bytes. Only pages 1 and 7 carry pairs; English on page 7 stores 0 in setting 0, which
        // SavingTest reads back.
        data.writeByte(actions.length);
        for (byte[][] page : actions) {
            data.writeByte(page.length);
            for (byte[] row : page) {
                data.writeByte(row.length);
                data.write(row);
            }
        }

        // tags per page % 10 and row
        tables(data, new String[][] {
            {"M1", "M4", "M3", "M5", "E"},
            {"S", "", "S", "M2"},
            {"S1", "S2", "S3", "S4"},
            {"", "", "", "W", "", "M7"},
            {"H0", "H1", "H2", "H3", "H4"},
            {"T0", "T1", "T2", "T3", "T4", "T5"},
            {"C", "G"},
            {"L0", "L1"}});

        // help: six sections a language, in the order of the help page
        tables(data, new String[][] {
            {"2 and 8 move up and", "down, 4 and 6 left", "and right, 5 fires", "and selects.",
                "The left soft key", "selects, the right", "one goes back.", "In an event the right",
                "soft key pauses it."},
            {"Press 5 when the", "moving marker meets", "the fixed one: the", "nearer, the stronger",
                "the push.", "Two shooting stages", "of five shots: 5", "stops the sight going",
                "down, 5 again going", "across. A miss adds", "1/25 of the course.", "The faster, the better."},
            {"Press 5 to start.", "Steer with 4 and 6", "through the 48 gates.", "A missed gate adds",
                "5 penalty points", "to your time."},
            {"Press 5 to start.", "In the air type the", "digit chords shown", "on the right, in",
                "order. Six judges", "score the jump.", "Three jumps, the", "best one counts."},
            {"4 and 6 aim, 5 sets", "the power, 5 the", "curl. Then 5 puts", "the sweeper down,",
                "4 and 6 move it and", "5 sweeps. Stones", "nearest the house", "score. 0 shows the",
                "score board."},
            {"SWS: four winter", "events.", "Art and sounds are", "blank placeholders."},
            {"2 a 8 nahoru a dol\u016f,", "4 a 6 vlevo a vpravo,", "5 st\u0159\u00edl\u00ed a vyb\u00edr\u00e1.",
                "Lev\u00e1 kl\u00e1vesa vyb\u00edr\u00e1,", "prav\u00e1 jde zp\u011bt.", "V z\u00e1vod\u011b prav\u00e1",
                "kl\u00e1vesa d\u00e1 pauzu."},
            {"Stiskni 5, kdy\u017e se", "zna\u010dky potkaj\u00ed:", "\u010d\u00edm bl\u00ed\u017e, t\u00edm",
                "siln\u011bj\u0161\u00ed odraz.", "Dv\u011b st\u0159elby po p\u011bti", "ran\u00e1ch: 5 zastav\u00ed",
                "m\u00ed\u0159en\u00ed dol\u016f, 5 znovu", "do strany. Chyba", "p\u0159id\u00e1 1/25 trati.",
                "\u010c\u00edm rychleji, t\u00edm l\u00e9pe."},
            {"Stiskni 5 pro start.", "\u0158\u00edzen\u00ed 4 a 6 mezi", "48 branami. Minut\u00e1", "br\u00e1na p\u0159id\u00e1",
                "5 trestn\u00fdch bod\u016f."},
            {"Stiskni 5 pro start.", "Ve vzduchu pi\u0161", "\u010d\u00edseln\u00e9 kombinace", "vpravo, v po\u0159ad\u00ed.",
                "\u0160est rozhod\u010d\u00edch", "hodnot\u00ed skok. T\u0159i", "skoky, plat\u00ed nejlep\u0161\u00ed."},
            {"4 a 6 m\u00ed\u0159\u00ed, 5 s\u00edla,", "5 rotace. Pak 5", "postav\u00ed zameta\u010de,",
                "4 a 6 s n\u00edm h\u00fdbou,", "5 zam\u00e9t\u00e1. Boduj\u00ed", "kameny nejbl\u00ed\u017e",
                "st\u0159edu. 0 uk\u00e1\u017ee", "sk\u00f3re."},
            {"SWS: \u010dty\u0159i zimn\u00ed", "z\u00e1vody.", "Grafika a zvuky jsou", "pr\u00e1zdn\u00e9 z\u00e1stupky."}});

        // UI texts: [English, Czech]; the banners [line 1 en, line 1 cs, line 2 en, line 2 cs]
        tables(data, new String[][] {
            {"Back", "Zp\u011bt"}, {"Start", "Start"}, {"Select", "Vybrat"}, {"Change", "Zm\u011bnit"},
            {"Loading", "Nahr\u00e1v\u00e1m"}, {"OK", "OK"}, {"Delete", "Smazat"}, {"Menu", "Menu"},
            {"place", "m\u00edsto"}, {"Next event", "Dal\u0161\u00ed z\u00e1vod"}, {"", ""},
            {"round", "kolo"}, {"Finished!", "Konec!", "Press 5", "Stiskni 5"},
            {"Press 5", "Stiskni 5", "to restart", "znovu"}, {"Press 5", "Stiskni 5", "to start", "pro start"}});
        // All of /sz becomes this one block, so its byte count must stay below 65536.
        data.flush();
        block(bytes.toByteArray());
        save("sz");
    }

    /**
     * Wraps each label as a one-string row, the form a plain menu entry takes.
     */
    static String[][] rows(String... labels) {
        String[][] rows = new String[labels.length][];
        for (int i = 0; i < labels.length; i++) {
            rows[i] = new String[] {labels[i]};
        }
        return rows;
    }

    /**
     * A count byte comes first, so a row holds at most 255 strings; writeUTF adds its own two-byte
     * length and encodes accented Czech letters in more than one byte.
     */
    static void table(DataOutputStream data, String[] row) throws IOException {
        data.writeByte(row.length);
        for (String text : row) {
            data.writeUTF(text);
        }
    }

    /**
     * A count byte, then each row in turn as table writes it.
     */
    static void tables(DataOutputStream data, String[][] table) throws IOException {
        data.writeByte(table.length);
        for (String[] row : table) {
            table(data, row);
        }
    }
}
