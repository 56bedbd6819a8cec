package unnamed;

/**
 * A screen layer, kind 10. Its bounds are screen coordinates; its paint handler records into its
 * own Script in sprite-local coordinates, and its key event carries (sprite, key code, repeated).
 */
public final class Sprite extends Command
{
	public Insets bounds;
	public Script script;
	/**
	 * The paint event (state 1) with arguments sprite, script and area; a copy with a dirty area
	 * asks for a repaint.
	 */
	public Routine template;
	/**
	 * The key event (state 2).
	 */
	public Routine target;
	public int transparentColor;
	public int zOrder;
	public boolean visible;
	public boolean keyEnabled;
	public int frameIndex;

	public Sprite(Insets bounds)
	{
		super((byte)10);
		this.bounds = bounds;
		// The script has the sprite's own size, so its commands use sprite-local coordinates.
		script = new Script(bounds.width, bounds.height);
		template = new Routine(new byte[]{48, 48, 48}, (byte)10);
		template.state = 1;
		target = new Routine(new byte[]{48, 1, 1}, (byte)10);
		target.state = 2;
		visible = true;
		keyEnabled = true;
		transparentColor = 0xFF00FF;
	}

	public final int currentFrame()
	{
		return frameIndex;
	}

	public final void setFrame(int frame)
	{
		frameIndex = frame;
	}

	public final void handleKey(int key, boolean repeated)
	{
		// The arguments are the sprite's entity id, the key code, and 1 or 0 for repeated.
		Registry.enqueueEvent(target.copyWith(new int[]{entityId, key, repeated ? 1 : 0}));
	}

	/**
	 * Releases the bounds, the script and both event routines along with the sprite.
	 */
	protected final void release()
	{
		Interpreter.releaseObject(bounds);
		Interpreter.releaseObject(script);
		Interpreter.releaseObject(template);
		Interpreter.releaseObject(target);
	}
}
