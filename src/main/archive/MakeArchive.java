import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the game data archives /assets/archive.dat (entries 0-51) and /assets/archive2.dat
 * (entries 256-321) from the text files beside this one, in the format that
 * GameResources.readArchive reads: u16 count, count x u16 (unused, 0), then per entry a u8 type
 * tag (1 byte, 2 short, 4 int, 3 string), a u8 number of dims, one s16 per dim and the data
 * row-major (strings as writeUTF). Entries of dim count 0 are null.
 *
 * Usage: java MakeArchive.java <inputDir> <outputDir>
 */
public class MakeArchive {

    static final int BYTE = 1, SHORT = 2, STRING = 3, INT = 4;

    /** One archive entry: either numbers (tag 1, 2 or 4) or strings (tag 3). */
    record Entry(int tag, int[] dims, int[] values, String[] strings) {
    }

    static final Map<Integer, Entry> entries = new TreeMap<>();
    static Path dir;

    public static void main(String[] args) throws IOException {
        dir = Path.of(args[0]);
        readEntries("tables.txt");
        readEntries("menus.txt");
        readEntries("help.txt");
        readTexts("texts.txt");
        readTeams("teams.txt");
        readFont("font.txt");
        addFormulaTables();
        addArt();
        addSounds();

        Path out = Path.of(args[1], "assets");
        Files.createDirectories(out);
        Files.write(out.resolve("archive.dat"), archive(0, 52));
        Files.write(out.resolve("archive2.dat"), archive(256, 66));
    }

    // ---- archive writing ----

    static byte[] archive(int first, int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeChar(count);
        for (int i = 0; i < count; i++) {
            out.writeChar(0);
        }
        for (int i = first; i < first + count; i++) {
            Entry e = entries.get(i);
            if (e == null) {
                // Entries 4, 6 and 7, which the game never reads.
                out.writeByte(BYTE);
                out.writeByte(0);
                continue;
            }
            out.writeByte(e.tag);
            out.writeByte(e.dims.length);
            for (int d : e.dims) {
                out.writeShort(d);
            }
            if (e.tag == STRING) {
                for (String s : e.strings) {
                    out.writeUTF(s);
                }
            } else {
                for (int v : e.values) {
                    if (e.tag == BYTE) {
                        out.writeByte(v);
                    } else if (e.tag == SHORT) {
                        out.writeShort(v);
                    } else {
                        out.writeInt(v);
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    static void put(int index, int tag, int[] dims, int[] values) {
        entries.put(index, new Entry(tag, dims, values, null));
    }

    static void putBytes(int index, byte[] data) {
        int[] values = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = data[i];
        }
        put(index, BYTE, new int[] { data.length }, values);
    }

    static void putStrings(int index, String[] strings) {
        entries.put(index, new Entry(STRING, new int[] { strings.length }, null, strings));
    }

    // ---- text sources ----

    static List<String> lines(String file) throws IOException {
        return Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8);
    }

    static String uncomment(String line) {
        int hash = line.indexOf('#');
        return (hash < 0 ? line : line.substring(0, hash)).trim();
    }

    /** Reads "entry <index> <type> <dims...>" blocks (tables.txt, menus.txt, help.txt). */
    static void readEntries(String file) throws IOException {
        List<String> lines = lines(file);
        int i = 0;
        while (i < lines.size()) {
            String header = uncomment(lines.get(i++));
            if (!header.startsWith("entry ")) {
                continue;
            }
            List<String> body = new ArrayList<>();
            while (i < lines.size() && !lines.get(i).startsWith("entry ")) {
                body.add(lines.get(i++));
            }
            String[] h = header.split("\\s+");
            int index = Integer.parseInt(h[1]);
            int[] dims = new int[h.length - 3];
            for (int d = 0; d < dims.length; d++) {
                dims[d] = Integer.parseInt(h[3 + d]);
            }
            switch (h[2]) {
                case "text" -> putBytes(index, helpText(body));
                case "string" -> {
                    List<String> strings = new ArrayList<>();
                    for (String line : body) {
                        if (!line.isBlank() && !line.startsWith("#")) {
                            strings.add(line.trim());
                        }
                    }
                    putStrings(index, strings.toArray(new String[0]));
                }
                default -> {
                    int tag = h[2].equals("byte") ? BYTE : h[2].equals("short") ? SHORT : INT;
                    List<Integer> values = new ArrayList<>();
                    for (String line : body) {
                        for (String token : uncomment(line).split("\\s+")) {
                            if (!token.isEmpty()) {
                                values.add(Integer.parseInt(token));
                            }
                        }
                    }
                    put(index, tag, dims, values.stream().mapToInt(Integer::intValue).toArray());
                }
            }
        }
    }

    /** A help page: one paragraph per line, each ending with a line break. */
    static byte[] helpText(List<String> body) {
        StringBuilder text = new StringBuilder();
        for (String line : body) {
            if (!line.isBlank() && !line.startsWith("#")) {
                text.append(line.trim()).append('\n');
            }
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Entry 291: "<id> <text>" lines; ids not listed are empty. */
    static void readTexts(String file) throws IOException {
        String[] texts = new String[225];
        java.util.Arrays.fill(texts, "");
        for (String line : lines(file)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            int id = Integer.parseInt(space < 0 ? line.trim() : line.substring(0, space));
            texts[id] = space < 0 ? "" : line.substring(space + 1).strip();
        }
        putStrings(291, texts);
    }

    // ---- teams: entries 283, 284, 286, 287 and 288 ----

    static final int TEAMS = 50;
    /** Role (0 keeper, 1 defender, 2 midfielder, 3 forward) of the players in slots 0..15. */
    static final int[] ROLES = { 0, 1, 1, 2, 2, 1, 1, 2, 2, 3, 3, 0, 1, 2, 2, 3 };

    static void readTeams(String file) throws IOException {
        int[] tier = new int[TEAMS], formation = new int[TEAMS];
        int[] home = new int[16 * TEAMS], away = new int[16 * TEAMS], squads = new int[TEAMS * 16 * 4];
        for (String line : lines(file)) {
            String[] f = uncomment(line).split("\\s+");
            if (f[0].isEmpty()) {
                continue;
            }
            int t = Integer.parseInt(f[0]);
            tier[t] = Integer.parseInt(f[1]);
            formation[t] = Integer.parseInt(f[2]);
            kit(home, t, Integer.parseInt(f[3], 16), Integer.parseInt(f[4], 16));
            kit(away, t, Integer.parseInt(f[5], 16), Integer.parseInt(f[6], 16));
            for (int s = 0; s < 16; s++) {
                // slot code, shirt number, role, level (= tier; bit 6 would flag the player)
                int[] player = { s, s + 1, ROLES[s], tier[t] };
                System.arraycopy(player, 0, squads, (t * 16 + s) * 4, 4);
            }
        }
        put(283, SHORT, new int[] { 16 * TEAMS }, home);
        put(284, SHORT, new int[] { 16 * TEAMS }, away);
        put(286, BYTE, new int[] { TEAMS }, formation);
        put(287, BYTE, new int[] { TEAMS }, tier);
        put(288, BYTE, new int[] { TEAMS, 16, 4 }, squads);
    }

    /**
     * The 16 palette colours (0xRGB) of the player sheet for one team: 0 transparent, 1 shirt,
     * 2 shirt shade, 3 shorts, 4 socks, 5 skin, 6 hair, 7 black, 8 white, 9-15 grey.
     */
    static void kit(int[] palette, int team, int shirt, int shorts) {
        int shade = (shirt >> 8) * 2 / 3 << 8 | (shirt >> 4 & 15) * 2 / 3 << 4 | (shirt & 15) * 2 / 3;
        int[] colours = { 0x000, shirt, shade, shorts, shirt, 0xFCA, 0x420, 0x000, 0xFFF,
                0x888, 0x888, 0x888, 0x888, 0x888, 0x888, 0x888 };
        System.arraycopy(colours, 0, palette, 16 * team, 16);
    }

    // ---- font: entries 268-271 ----

    static boolean[][][] glyphs = new boolean[88][7][5];

    static void readFont(String file) throws IOException {
        List<String> lines = lines(file);
        String accents = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("accents ")) {
                accents = line.substring(8).trim();
            } else if (line.matches("[0-9A-F]{2}( .*)?")) {
                int g = Integer.parseInt(line.substring(0, 2), 16) - 0x20;
                for (int y = 0; y < 7; y++) {
                    String row = lines.get(++i);
                    for (int x = 0; x < 5; x++) {
                        glyphs[g][y][x] = row.charAt(x) == '#';
                    }
                }
            }
        }
        for (int k = 0; k < 24; k++) {
            glyphs[64 + k] = glyphs[accents.charAt(k) - 0x20];
        }

        // Layout: fixed width, line height, glyph count, then x, y, width per glyph, then the
        // atlas PNG with glyph g in a 6x10 cell at (6 * (g % 16), 10 * (g / 16)).
        ByteArrayOutputStream font = new ByteArrayOutputStream();
        font.write(5);
        font.write(10);
        font.write(88);
        for (int g = 0; g < 88; g++) {
            font.write(6 * (g % 16));
            font.write(10 * (g / 16));
            font.write(5);
        }
        font.write(png(96, 60, new int[] { 0x000000, 0xFFFFFF }, true, (x, y) -> {
            int g = x / 6 + 16 * (y / 10), gx = x % 6, gy = y % 10 - 1;
            return g < 88 && gx < 5 && gy >= 0 && gy < 7 && glyphs[g][gy][gx] ? 1 : 0;
        }));
        for (int index = 268; index <= 271; index++) {
            putBytes(index, font.toByteArray());
        }
    }

    // ---- tables made by formulas ----

    static void addFormulaTables() {
        // 0: arctangent of r/255 for r = 0..255, in 256ths of a turn (0..32)
        int[] atan = new int[256];
        for (int r = 0; r < 256; r++) {
            atan[r] = (int) Math.round(Math.atan(r / 255.0) * 128 / Math.PI);
        }
        put(0, BYTE, new int[] { 256 }, atan);

        // 1: quarter sine wave, 256 * sin(i / 256 of a turn) for i = 0..64
        int[] sine = new int[65];
        for (int i = 0; i <= 64; i++) {
            sine[i] = (int) Math.round(256 * Math.sin(i * Math.PI / 128));
        }
        put(1, SHORT, new int[] { 65 }, sine);

        // 46-49: league fixtures for 2, 4, 6, 8 teams; one row per round of (home, away) slot
        // pairs. Circle method: slot 0 (the player) stays in column 0, the others rotate, so every
        // pair meets once in the n-1 rounds.
        for (int n = 2; n <= 8; n += 2) {
            int m = n - 1, k = 0;
            int[] rounds = new int[m * n];
            for (int r = 0; r < m; r++) {
                int c = m - r;
                rounds[k++] = 0;
                rounds[k++] = c;
                for (int j = 1; j < n / 2; j++) {
                    rounds[k++] = (c + j - 1) % m + 1;
                    rounds[k++] = (c - j - 1 + m) % m + 1;
                }
            }
            put(46 + n / 2 - 1, BYTE, new int[] { m, n }, rounds);
        }

        // 51: attribute table [row][level 0..7]. Speeds are in 1/256 world units per tick,
        // reaches are squared distances (world units squared * 256). A dribbler stays below 768,
        // the speed a touch gives the ball, or he outruns it and leaves it behind.
        int[] table = new int[12 * 8];
        for (int level = 0; level < 8; level++) {
            int[] column = {
                    896 + 64 * level, // 0 chase speed, player side
                    512 + 32 * level, // 1 dribble speed, player side
                    level + 1, // 2 reaction level, player side
                    (10 + level) * (10 + level) * 256, // 3 keeper catch reach
                    level + 1, // 4 reaction level, computer side
                    896 + 64 * level, // 5 chase speed, computer side
                    512 + 64 * level, // 6 keeper speed, computer side
                    512 + 64 * level, // 7 keeper speed, player side
                    512 + 32 * level, // 8 dribble speed, computer side
                    (16 + 2 * level) * (16 + 2 * level) * 256, // 9 slide tackle reach
                    (30 + 2 * level) * (30 + 2 * level) * 256, // 10 keeper dive reach
                    (12 + level) * (12 + level) * 256 }; // 11 header reach
            for (int row = 0; row < 12; row++) {
                table[row * 8 + level] = column[row];
            }
        }
        put(51, INT, new int[] { 12, 8 }, table);
    }

    // ---- placeholder art and its sprite frame tables ----

    static void addArt() throws IOException {
        // 256: player sheet, one 8x12 figure (skin head, shirt, shorts, socks) with a 16-colour
        // palette that the game replaces by each team's kit (283/284). Start with team 0's kit.
        int[] palette = new int[16];
        for (int i = 0; i < 16; i++) {
            int c = entries.get(283).values[i];
            palette[i] = (c >> 8) * 17 << 16 | (c >> 4 & 15) * 17 << 8 | (c & 15) * 17;
        }
        putBytes(256, png(8, 12, palette, true,
                (x, y) -> y < 3 ? (x >= 2 && x < 6 ? 5 : 0) : y < 8 ? 1 : y < 11 ? 3 : 4));
        // 257: 74 player frames (run, tackle, ground, jumps, throw-in), all the same figure.
        int[] players = new int[1 + 6 * 74];
        players[0] = 74;
        for (int f = 0; f < 74; f++) {
            frame(players, f, 0, 0, 8, 12, 4, 11);
        }
        put(257, SHORT, new int[] { players.length }, players);

        // 258: object sheet: a black 8x12 figure (keepers, referee, shadow) and white 3x3 ball.
        putBytes(258, png(11, 12, new int[] { 0x000000, 0xFFFFFF }, false, (x, y) -> x >= 8 && y < 3 ? 1 : 0));
        // 259: 64 object frames; people by default, then the ball, shadow, markers and spots.
        int[] objects = new int[1 + 6 * 64];
        objects[0] = 64;
        for (int f = 0; f < 64; f++) {
            frame(objects, f, 0, 0, 8, 12, 4, 11);
        }
        frame(objects, 32, 8, 0, 3, 3, 1, 1); // ball
        frame(objects, 33, 0, 0, 3, 2, 1, 0); // ball shadow
        frame(objects, 34, 8, 0, 3, 3, 1, 1); // marker over a player (blinks with 35)
        frame(objects, 35, 8, 0, 3, 3, 1, 1);
        frame(objects, 54, 8, 0, 2, 2, 1, 1); // centre spot
        frame(objects, 55, 8, 0, 2, 2, 1, 1); // penalty spots
        put(259, SHORT, new int[] { objects.length }, objects);

        // 260/261: goals, a white 76x6 bar: 0 top goal, 2 bottom goal; 1 and 3 draw nothing.
        putBytes(260, png(76, 6, new int[] { 0xFFFFFF }, false, (x, y) -> 0));
        int[] goals = new int[1 + 6 * 4];
        goals[0] = 4;
        frame(goals, 0, 0, 0, 76, 6, 38, 6);
        frame(goals, 2, 0, 0, 76, 6, 38, 0);
        put(261, SHORT, new int[] { goals.length }, goals);

        // 262-264: splash screens, 265: title screen (waits for a key), 267: trophy.
        byte[] blank = png(1, 1, new int[] { 0x000000 }, false, (x, y) -> 0);
        putBytes(262, blank);
        putBytes(263, blank);
        putBytes(264, blank);
        String title = "PRESS A KEY";
        putBytes(265, png(6 * title.length() + 1, 9, new int[] { 0x000000, 0xFFFFFF }, false, (x, y) -> {
            int g = title.charAt((x - 1) / 6 % title.length()) - 0x20, gx = (x - 1) % 6, gy = y - 1;
            return x > 0 && gx < 5 && gy >= 0 && gy < 7 && glyphs[g][gy][gx] ? 1 : 0;
        }));
        // 266: grass tile (square, a power of two).
        putBytes(266, png(16, 16, new int[] { 0x228B22 }, false, (x, y) -> 0));
        putBytes(267, blank);
        // 272: marker on the line-up screen's mini pitch.
        putBytes(272, png(5, 5, new int[] { 0xFFFF00 }, false, (x, y) -> 0));
    }

    /** Frame f: source x, y, width, height in the sheet, anchor x, y. */
    static void frame(int[] table, int f, int... geometry) {
        System.arraycopy(geometry, 0, table, 1 + 6 * f, 6);
    }

    /** An 8-bit indexed PNG; clear0 makes colour 0 transparent. */
    static byte[] png(int width, int height, int[] palette, boolean clear0, IntBinaryOperator pixel) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < width; x++) {
                    z.write(pixel.applyAsInt(x, y));
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] { 8, 3, 0, 0, 0 }); // depth 8, indexed colour, no interlace
        byte[] plte = new byte[3 * palette.length];
        for (int i = 0; i < palette.length; i++) {
            plte[3 * i] = (byte) (palette[i] >> 16);
            plte[3 * i + 1] = (byte) (palette[i] >> 8);
            plte[3 * i + 2] = (byte) palette[i];
        }

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "PLTE", plte);
        if (clear0) {
            chunk(out, "tRNS", new byte[] { 0 });
        }
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- sounds ----

    static void addSounds() {
        // 292-306: a MIDI file (format 0, 96 ticks per beat) playing middle C for one beat.
        byte[] midi = HexFormat.of().parseHex("4D546864" + "00000006" + "0000" + "0001" + "0060"
                + "4D54726B" + "0000000C" + "00903C64" + "60803C00" + "00FF2F00");
        // 307-321: a Nokia Smart Messaging ringing tone: 160 bpm, one 1/8 note E.
        byte[] tone = HexFormat.of().parseHex("024A3A40040005205580" + "00");
        for (int i = 0; i < 15; i++) {
            putBytes(292 + i, midi);
            putBytes(307 + i, tone);
        }
    }
}
