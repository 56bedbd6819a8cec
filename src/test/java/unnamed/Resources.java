package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the packed resources a game ships: /res (a header chunk and one chunk per group of nodes
 * of a type), /data0 with the payloads, and /cfg with the constants the loader needs.
 */
final class Resources {
    private final List<byte[]> chunks = new ArrayList<>();
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    /**
     * Node slots 1 to 12 hold the type groups, so nodes start at 13.
     */
    private int next = 13;

    /**
     * Adds a group of nodes of one type with the given flags (1 payloads inline, else in /data0;
     * 4 one size for all; 8 references, refs[i] for node i, negative for weak ones, 16 with a
     * count). Returns the first node's index.
     */
    int group(int type, int flags, int[][] refs, byte[]... payloads) {
        int first = next;
        // Each group takes one index more than it has nodes. A first group of four covers 13 to
        // 16, and the next starts at 18.
        next += payloads.length + 1;
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        c.write(type);
        c.write(flags);
        // With flag 4 the shared size comes from payload 0, so every payload must have that
        // length.
        if ((flags & 4) != 0) {
            le(c, payloads[0].length, 2);
        }
        if ((flags & 1) == 0) {
            // The group's offset into /data0: the size of all earlier groups' payloads written
            // there so far.
            le(c, data.size(), 3);
        }
        le(c, first, 2);
        le(c, payloads.length, 2);
        for (int i = 0; i < payloads.length; i++) {
            if ((flags & 8) != 0) {
                if ((flags & 16) != 0) {
                    // Flag 16 prefixes each list with its length in one byte, so a list holds at
                    // most 255 references.
                    c.write(refs[i].length);
                }
                for (int r : refs[i]) {
                    // Written as 16-bit values, so a weak reference -w comes out in two's
                    // complement.
                    le(c, r, 2);
                }
            }
            if ((flags & 4) == 0) {
                le(c, payloads[i].length, 2);
            }
            if ((flags & 1) != 0) {
                c.write(payloads[i], 0, payloads[i].length);
            } else {
                data.write(payloads[i], 0, payloads[i].length);
            }
        }
        chunks.add(c.toByteArray());
        return first;
    }

    /**
     * Little-endian, low byte first. write keeps only the low 8 bits of each shift, so 0x1234 in 2
     * bytes gives 0x34, 0x12.
     */
    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    /**
     * A type byte, a 3-byte length, then the payload.
     */
    private static void chunk(ByteArrayOutputStream out, int type, byte[] payload) {
        out.write(type);
        le(out, payload.length, 3);
        out.write(payload, 0, payload.length);
    }

    /**
     * The game files: name, bytes pairs for Emulator.start, with /cfg entries [0] (the node table
     * size) and the given extra int entries (index, value pairs).
     */
    Object[] files(int... cfg) {
        // Index chunks are read into the data buffer, so it is at least as large as each of them.
        for (byte[] c : chunks) {
            while (data.size() < c.length) {
                data.write(0);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(0);
        // The header records next, the first node index past the last group.
        le(header, next, 2);
        header.write(1);
        le(header, 0, 3);
        le(header, data.size(), 3);
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        chunk(res, 1, header.toByteArray());
        for (byte[] c : chunks) {
            chunk(res, 2, c);
        }
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        // One byte of entry count: entry 0 plus one for each index, value pair.
        entries.write(1 + cfg.length / 2);
        entries.write(0);
        entries.write(2);
        // Entry 0, of type 2, holds 65536 in 4 bytes.
        le(entries, 1 << 16, 4);
        for (int i = 0; i < cfg.length; i += 2) {
            entries.write(cfg[i]);
            entries.write(2);
            le(entries, cfg[i + 1], 4);
        }
        ByteArrayOutputStream cfgFile = new ByteArrayOutputStream();
        // The file opens with the entries' byte count in 2 bytes.
        le(cfgFile, entries.size(), 2);
        cfgFile.write(entries.toByteArray(), 0, entries.size());
        return new Object[] {"res", res.toByteArray(), "data0", data.toByteArray(), "cfg", cfgFile.toByteArray()};
    }
}
