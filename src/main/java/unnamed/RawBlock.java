/*
 * Command with type byte -1 that wraps its own copy of a byte range; slice copies len bytes from
 * src at off into a new array.
 */
package unnamed;

public final class RawBlock extends Command {
    protected byte[] data;

    protected RawBlock() {
        super((byte) -1);
    }

    public static RawBlock slice(byte[] src, int off, int len) {
        RawBlock b = new RawBlock();
        b.data = new byte[len];
        System.arraycopy(src, off, b.data, 0, len);
        return b;
    }
}
