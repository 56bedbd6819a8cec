package unnamed;

/**
 * A caller's state saved by pushFrame: its method, locals and pc.
 */
public final class CallFrame
{
	public MethodInfo method;

	public int pc;
	byte[] localKinds;
	int[] localValues;
}
