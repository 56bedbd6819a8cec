package unnamed;

/**
 * Tile data linked to its FrameInfo owner.
 */
public final class TileInfo
{
	public FrameInfo owner;

	public int count;
	byte[] data;
	int[] indexes;
}
