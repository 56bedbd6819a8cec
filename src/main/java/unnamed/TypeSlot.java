package unnamed;

/**
 * Per-index node of the three RefPool pools: the free-list or live-chain link, the type tag given
 * at allocation, the collection mark and the cached box of the entry.
 */
public final class TypeSlot
{
	public int next;
	public byte type;
	public byte marked;
	/**
	 * Made once by TypedRef.refFor and reused, so one handle has one box.
	 */
	public TypedRef handle;
}
