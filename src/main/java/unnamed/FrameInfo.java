package unnamed;

/**
 * Per-frame pixel data, mask and timing with no behaviour.
 */
public final class FrameInfo {
    public byte[] pixelData;
    public byte[] maskData;
    public int length;
    public short delay;
    public byte type, align;
}
