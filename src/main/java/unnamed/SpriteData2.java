package unnamed;

/**
 * Plain field holder for sprite data; it has no behaviour of its own.
 */
public final class SpriteData2 {
    byte kind;
    short originX;
    byte flags;
    short originY;
    byte[] pixels;
    short width;
    public byte[] paletteIndex;
    byte[] alphaData;
    public int[] offsets;
    short height;
    public FrameInfo[] frames;
    short count;
    public byte[] tileData;
    byte[] extraData;
    short checksum;
    FrameInfo[] children;
}
