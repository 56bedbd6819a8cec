/*
 * Abstract image part with a width and height, built as command type 5, that subclasses draw by
 * sub-rectangle with alpha and orientation.
 */
package unnamed;

public abstract class Drawable extends Command
{
	public short width;
	public short height;

	protected Drawable()
	{
		super((byte)5);
	}
	abstract void drawPart(int x, int y, int w, int h, byte alpha, byte orientation);
}
