package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the readable form of a game's bytecode into /x.bin records.
 *
 * Lines hold tokens; '#' starts a comment. ".record N" starts the record of code array N (the
 * first record is the entry method). "name:" defines a label at the current offset in its record,
 * ".method name" defines one and makes it the base of the branch offsets that follow. Tokens: a
 * number is one byte, "w:N" two bytes and "i:N" four (big-endian), "=name" the label's offset in
 * its record and "@name" its offset from the current method base, both as two bytes.
 */
public final class Assembler {
    public static byte[] assemble(String source) {
        Map<String, Integer> labels = new HashMap<>();
        // The first pass only collects labels, with out null, so forward references resolve in the
        // second.
        pass(source, labels, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pass(source, labels, out);
        return out.toByteArray();
    }

    private static void pass(String source, Map<String, Integer> labels, ByteArrayOutputStream out) {
        ByteArrayOutputStream record = null;
        int id = -1;
        int offset = 0;
        int base = 0;
        String[] lines = source.split("\n");
        // One extra turn feeds a ".record -1" that flushes the last record; that record is never
        // written.
        for (int n = 0; n <= lines.length; n++) {
            String line = n < lines.length ? lines[n].replaceAll("#.*", "").trim() : ".record -1";
            if (line.isEmpty()) {
                continue;
            }
            String[] tokens = line.split("\\s+");
            if (tokens[0].equals(".record")) {
                if (out != null && record != null) {
                    // Record frame: 'e', the id byte, a two-byte big-endian length, then the
                    // bytes. write(int) keeps only the low 8 bits.
                    out.write('e');
                    out.write(id);
                    out.write(record.size() >> 8);
                    out.write(record.size());
                    out.write(record.toByteArray(), 0, record.size());
                }
                id = Integer.parseInt(tokens[1]);
                record = new ByteArrayOutputStream();
                // Offsets restart at 0 in each record.
                offset = 0;
                continue;
            }
            if (tokens[0].equals(".method")) {
                labels.put(tokens[1], offset);
                base = offset;
                continue;
            }
            for (String t : tokens) {
                if (t.endsWith(":")) {
                    labels.put(t.substring(0, t.length() - 1), offset);
                    continue;
                }
                int size;
                int value;
                if (t.startsWith("w:")) {
                    size = 2;
                    // Long.decode accepts hex and negative numbers; intValue keeps the low 32
                    // bits.
                    value = Long.decode(t.substring(2)).intValue();
                } else if (t.startsWith("i:")) {
                    size = 4;
                    value = Long.decode(t.substring(2)).intValue();
                } else if (t.startsWith("=") || t.startsWith("@")) {
                    size = 2;
                    Integer at = labels.get(t.substring(1));
                    // Unknown labels are allowed in the first pass, since they may be defined
                    // later.
                    if (at == null && out != null) {
                        throw new IllegalArgumentException("line " + (n + 1) + ": no label " + t);
                    }
                    // With a method at 10 and a label at 25, "@x" gives 15 and "=x" gives 25.
                    value = at == null ? 0 : t.startsWith("@") ? at - base : at;
                } else {
                    size = 1;
                    value = Long.decode(t).intValue();
                }
                for (int s = size - 1; s >= 0; s--) {
                    // Big-endian: "w:300" writes 0x01 0x2C.
                    record.write(value >> (8 * s));
                }
                offset += size;
            }
        }
    }

    /**
     * Assembles the file args[0] into args[1]/x.bin.
     */
    public static void main(String[] args) throws Exception {
        byte[] bin = assemble(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        new File(args[1]).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(args[1], "x.bin"))) {
            out.write(bin);
        }
    }
}
