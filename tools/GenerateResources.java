/*
 * GenerateResources: writes BLANK PLACEHOLDER data for the game's resources.
 * Every image is a blank PNG (one flat colour per kind, or transparent), every string is a
 * neutral token (the entry's own number), the levels are plain test maps and the music is a
 * near-silent MIDI file. No art, text or music of the original game is contained here.
 * Formats: see DATA.md (R1..R7). All binary files are big-endian (DataOutputStream).
 *
 * Usage (from the project root, Java 17):  java tools/GenerateResources.java src/main/resources
 *
 * Levels written to lev.pck (record r = level 31+r, 40x38 cells of 8x8, tile set 0):
 *   31 hero start + one standing enemy (128) at x=120 on the floor (kept simple for tests)
 *   32 two linked holes (type 1) on the floor at cols 6 and 33, row 35
 *   33 ledge + dead-end hole (type 2) at col 20, row 35
 *   34 lift/updraft (type 3) at col 20
 *   35 wind band pushing right (type 6) at row 35, 2 enemies
 *   36 wind band pushing left (type 7) at row 35, 2 enemies
 *   37 slippery floor (type 5), 2 enemies
 *   38..40 ledge, 2 enemies (39: second enemy is a shooter, 130)
 *   41 slow zone (type 4: top-left then bottom-right marker), 2 enemies (only valid above level 40)
 *   42, 43 ledge, enemy 128 + shooter 130
 */
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

public class GenerateResources {
    static File outDir;

    /** A blank PNG of w x h: one flat colour (argb), or fully transparent when argb == 0. */
    static byte[] png(int w, int h, int argb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /** int length + PNG bytes. */
    static void record(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    interface Body { void write(DataOutputStream out) throws IOException; }

    static void file(String name, Body body) throws IOException {
        File f = new File(outDir, name);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
            body.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        outDir = new File(args.length > 0 ? args[0] : "src/main/resources");
        outDir.mkdirs();
        file("l", out -> out.write(png(120, 40, 0xFF303030)));
        file("resources.bin", GenerateResources::writeStrings);
        file("img.pck", GenerateResources::writeImagePack);
        file("lev0.pck", GenerateResources::writeTiles);
        file("lev.pck", GenerateResources::writeLevels);
        file("enemy.pck", GenerateResources::writeEnemies);
        for (int i = 0; i < 8; i++) file("s" + i + ".mid", GenerateResources::writeMidi);
    }

    // ---- R2 resources.bin: 3 blank fonts + one section "" of 78 token entries ----
    static void writeStrings(DataOutputStream out) throws IOException {
        int[][] fonts = {{6, 12}, {8, 14}, {6, 10}};   // {glyph width, line height}; font 0 <= 15
        out.writeInt(fonts.length);
        for (int[] f : fonts) record(out, png(f[0], f[1], 0xFFC0C0C0));
        for (int[] f : fonts) {
            out.writeInt(f[1]);          // line height
            out.writeInt(2);             // mapCount + 2 offsets
            out.writeInt(0);
            out.writeInt(f[0]);
            out.writeInt(0);             // mapCount: every char uses the one blank glyph
        }
        out.writeInt(1);                 // one section
        out.writeUTF("");                // named "" (the name the game asks for)
        out.writeInt(78);
        for (int n = 0; n < 78; n++) {
            List<String> rows = new ArrayList<>();
            rows.add(Integer.toString(n));                    // neutral token: the entry number
            int extra = 0;
            if (n == 38) extra = 2;                           // 3 rows (row 2 is replaced live)
            else if (n >= 45 && n <= 51) extra = 1;           // even row count (2)
            else if (n >= 27 && n <= 30) extra = 13;          // pages: more than 12 rows, so they scroll
            else if (n == 35 || n == 41) extra = 1;
            else if ((n >= 58 && n <= 63) || n == 66 || (n >= 71 && n <= 73)) extra = 1;
            for (int k = 1; k <= extra; k++) rows.add(n + "." + k);
            if (n == 30) for (int k = 0; k <= 5; k++) rows.add(Integer.toString(k)); // icon rows
            out.writeInt(0);                                  // type 0: string list
            out.writeInt(rows.size());
            for (String s : rows) out.writeUTF(s);            // plain writeUTF
        }
    }

    // ---- R3 img.pck: 63 length-prefixed blank PNGs (records 0..19 get mirrored by the game) ----
    static void writeImagePack(DataOutputStream out) throws IOException {
        int hero = 0xFF4060C0, head = 0xFFE0B080, fx = 0xFFFFFF80, frame = 0xFF806040,
            icon = 0xFF40C040, logo = 0xFFC04040, cursor = 0xFFFFFFFF, hole = 0xFF202020;
        int[][] recs = {   // {w, h, argb} per record, in file order (DATA.md R3 table)
            // 0-4 bodies: 12 high, so the half height h/2+2 is 8: the foot lands on the 8 px grid and the
            // centre row is the tile above the foot, so the step-up puts the hero onto a one-tile ledge
            {16, 12, hero}, {16, 12, hero}, {16, 12, hero}, {16, 12, hero}, {16, 12, hero},
            {10, 10, head},                                      // 5 head A / HUD lives icon
            {16, 8, fx},                                         // 6 landing dust
            {16, 12, hero},                                      // 7 upper frame
            {16, 24, hero},                                      // 8 dizzy body
            {16, 8, fx},                                         // 9 dizzy overlay
            {8, 8, fx}, {8, 8, fx}, {8, 8, fx}, {8, 8, fx},      // 10-13 foot dust
            {16, 24, hero},                                      // 14 death wobble
            {24, 16, fx}, {24, 16, fx},                          // 15-16 swing effects
            {10, 10, head},                                      // 17 head B
            {16, 24, hero}, {16, 24, hero},                      // 18-19 attack bodies
            {16, 24, 0x80FFFFFF},                                // 20 death ghost
            {8, 8, frame}, {8, 16, frame},                       // 21 corner, 22 side (width < 160)
            {10, 10, icon}, {10, 10, icon}, {10, 10, icon},      // 23-28 pick-up icons
            {10, 10, icon}, {10, 10, icon}, {10, 10, icon},
            {16, 24, hero},                                      // 29 death body
            {8, 8, frame},                                       // 30 frame bottom edge
            {6, 6, fx}, {6, 6, fx}, {6, 6, fx},                  // 31-33 bonus marks
            {6, 6, fx}, {6, 6, fx}, {6, 6, fx},                  // 34-36 stars
            {160, 40, logo},                                     // 37 title logo
            {16, 24, hero},                                      // 38 death wobble
            {12, 12, cursor}, {12, 12, cursor}, {12, 12, cursor}, {12, 12, cursor}, // 39-42 cursor
            {6, 6, fx}, {6, 6, fx}, {6, 6, fx},                  // 43-45 sparks
            {8, 6, cursor}, {8, 6, cursor},                      // 46 down arrow, 47 up arrow
            {16, 8, hole},                                       // 48 hole image
            {12, 12, cursor},                                    // 49 corner hint
            {16, 4, fx}, {16, 4, fx},                            // 50-51 slow-zone marker
        };
        for (int[] r : recs) record(out, png(r[0], r[1], r[2]));
        for (int i = recs.length; i < 63; i++) record(out, png(8, 8, 0));  // 52-62 unused
        if (recs.length != 52) throw new IllegalStateException("expected 52 used records");
    }

    // ---- R4 lev0.pck: 15 static tiles + 1 animated group of 5 frames ----
    static void writeTiles(DataOutputStream out) throws IOException {
        out.writeInt(15);
        out.writeInt(1);
        for (int k = 0; k < 15; k++) {
            int w = 32, h = 8;
            if (k == 0) { w = 16; h = 56; }
            if (k == 2 || k == 14) { w = 32; h = 32; }
            record(out, png(w, h, 0xFF608040));
        }
        int[][] frames = {{4, 4, 0xFFFFFFFF}, {4, 4, 0xFFFFFFFF}, {4, 4, 0xFFFFFFFF},
                          {64, 64, 0xFF203050}, {32, 16, 0xFFE0E0E0}};  // particles x3, bg tile, cloud
        out.writeInt(frames.length);
        for (int[] f : frames) record(out, png(f[0], f[1], f[2]));
    }

    // ---- R5 lev.pck: 13 level records (levels 31..43) ----
    static final int COLS = 40, ROWS = 38;

    static class Level {
        int bg;
        boolean ledge;
        List<int[]> objects = new ArrayList<>();   // {x, y, type} in pixels
        List<int[]> markers = new ArrayList<>();   // {col, row, type} in cells
        Level(int bg, boolean ledge) {
            this.bg = bg;
            this.ledge = ledge;
            if (ledge) { objects.add(new int[]{96, 240, 4}); objects.add(new int[]{128, 240, 4}); }
            markers.add(new int[]{3, 30, 0});      // hero start
        }
        Level enemy(int x, int y, int type) { objects.add(new int[]{x, y, type}); return this; }
        Level marker(int col, int row, int type) { markers.add(new int[]{col, row, type}); return this; }
    }

    static List<Level> levels() {
        List<Level> l = new ArrayList<>();
        // the hero stands at y=288 (floor row 37, half height 8): holes (row 35, centre 284), wind
        // bands (rows 33..36) and the slow zone (down to row 36) reach him there
        l.add(new Level(0, false).enemy(120, 272, 128));                                    // 31
        l.add(new Level(1, false).enemy(240, 272, 128).marker(6, 35, 1).marker(33, 35, 1)); // 32
        l.add(new Level(2, true).enemy(240, 272, 128).marker(20, 35, 2));                   // 33
        l.add(new Level(3, false).enemy(240, 272, 128).marker(20, 0, 3));                   // 34
        l.add(new Level(4, false).enemy(240, 272, 128).enemy(120, 272, 128).marker(0, 35, 6)); // 35
        l.add(new Level(0, false).enemy(240, 272, 128).enemy(120, 272, 128).marker(0, 35, 7)); // 36
        l.add(new Level(1, false).enemy(240, 272, 128).enemy(120, 272, 128).marker(0, 0, 5));  // 37
        l.add(new Level(2, true).enemy(240, 272, 128).enemy(120, 216, 128));                // 38
        l.add(new Level(3, true).enemy(240, 272, 128).enemy(120, 216, 130));                // 39
        l.add(new Level(4, true).enemy(240, 272, 128).enemy(200, 272, 128));                // 40
        l.add(new Level(0, false).enemy(240, 272, 128).enemy(160, 272, 128)
                .marker(8, 26, 4).marker(31, 36, 4));                                        // 41
        l.add(new Level(1, true).enemy(240, 272, 128).enemy(120, 216, 130));                // 42
        l.add(new Level(2, true).enemy(240, 272, 128).enemy(120, 216, 130));                // 43
        return l;
    }

    static void writeLevels(DataOutputStream out) throws IOException {
        for (Level lv : levels()) {
            int bits = COLS * ROWS, bitmapBytes = (bits + 7) / 8;
            byte[] bitmap = new byte[bitmapBytes];
            for (int r = 0; r < ROWS; r++)
                for (int c = 0; c < COLS; c++) {
                    // the floor is the bottom row: a knocked-down hero lands only there
                    boolean solid = r == ROWS - 1 || (lv.ledge && r == 30 && c >= 12 && c <= 19);
                    int k = r * COLS + c;
                    if (solid) bitmap[k >> 3] |= (byte) (1 << (k & 7));   // LSB first, row-major
                }
            // tiles (type < 128) in ascending x; actors keep their order after them
            lv.objects.sort(Comparator.comparingInt((int[] o) -> o[2] >= 128 ? 1 : 0)
                    .thenComparingInt(o -> o[2] >= 128 ? 0 : o[0]));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream b = new DataOutputStream(bos);
            b.writeShort(8); b.writeShort(8);                 // cell width, height
            b.writeShort(COLS); b.writeShort(ROWS);
            b.writeShort(lv.bg);                              // background type 0..4
            b.writeShort(bitmapBytes); b.writeShort(0); b.writeShort(0);
            b.writeInt(bits);
            b.write(bitmap);
            b.writeInt(0);                                    // tile set id
            b.writeInt(lv.objects.size());
            for (int[] o : lv.objects) { b.writeShort(o[0]); b.writeShort(o[1]); b.writeShort(o[2]); }
            b.writeInt(lv.markers.size());
            for (int[] m : lv.markers) { b.writeShort(m[0]); b.writeShort(m[1]); b.writeShort(m[2]); }
            b.flush();
            int len = 32 + bitmapBytes + 6 * lv.objects.size() + 6 * lv.markers.size();
            if (bos.size() != len) throw new IllegalStateException("record length " + bos.size() + " != " + len);
            out.writeInt(len);
            out.write(bos.toByteArray());
        }
    }

    // ---- R6 enemy.pck: 78 entries (types 128..205) x 10 blank 16x16 frames ----
    static void writeEnemies(DataOutputStream out) throws IOException {
        byte[] frame = png(16, 16, 0xFFC08040);
        out.writeInt(78);
        out.writeInt(0);
        for (int e = 0; e < 78; e++) {
            out.writeInt(10);
            for (int f = 0; f < 10; f++) record(out, frame);
        }
    }

    // ---- R7 s0..s7.mid: minimal SMF format 0, one short quiet note ----
    static void writeMidi(DataOutputStream out) throws IOException {
        byte[] track = {0x00, (byte) 0x90, 0x3C, 0x40, 0x60, (byte) 0x80, 0x3C, 0x00,
                        0x00, (byte) 0xFF, 0x2F, 0x00};
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0); out.writeShort(1); out.writeShort(0x60);
        out.writeBytes("MTrk");
        out.writeInt(track.length);
        out.write(track);
    }
}
