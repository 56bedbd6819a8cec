/*
 * Holder of sprite data arrays, constructed as command type -1.
 */
package unnamed;

final class SpriteData extends Command
{
	byte flags;
	byte[] indices;
	byte[] data;
	short[][] tiles;
	byte[] extra;
	byte[] ids;
	short[] offsets;

	protected SpriteData()
	{
		super((byte)-1);
	}
}
