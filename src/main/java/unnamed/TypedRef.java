package unnamed;

/**
 * A boxed reference, registered as native kind 0: kind 16 wraps a class instance (intNodes index),
 * 48 a native handle (refNodes index) and 64 an array (objNodes index).
 */
public final class TypedRef extends Command
{
	public byte kind;
	public byte typeIndex;
	public int value;

	public TypedRef(byte kind, byte typeIndex, int value)
	{
		// Native kind 0 matches refFor's type 0 case, where the object is already a box.
		super((byte)0);
		this.kind = kind;
		this.typeIndex = typeIndex;
		this.value = value;
	}

	/**
	 * A box keeps what it wraps alive.
	 */
	protected final void release()
	{
		// Kind 16 marks an int array and 48 releases a native object; anything else is marked as
		// an object.
		if (kind == 16)
			Interpreter.state.heap.markIntArray(value);
		else if (kind == 48)
			Interpreter.releaseObject(Interpreter.state.heapObjects[value]);
		else
			Interpreter.state.heap.markObject(value);
	}

	public static boolean sameRef(TypedRef a, TypedRef b)
	{
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		// typeIndex is ignored: two boxes of one target are equal whatever their type index.
		return a.kind == b.kind && a.value == b.value;
	}

	/**
	 * The box opcode 78 would make for this handle: a box is returned as it is, any other handle
	 * gets its node's cached box, made once.
	 */
	public static TypedRef refFor(byte kind, byte type, Command obj)
	{
		// Type 0 means obj is itself a box.
		if (type == 0)
			return (TypedRef)obj;
		TypeSlot node = Interpreter.state.heap.refNodes[obj.entityId];
		if (node.handle == null)
			node.handle = new TypedRef(kind, type, obj.entityId);
		return node.handle;
	}

	public static Object unwrap(TypedRef r)
	{
		if (r == null)
			return null;
		if (r.kind == 16)
			return Interpreter.state.heapIntArrays[r.value];
		if (r.kind == 48)
			return Interpreter.state.heapObjects[r.value];
		// Every kind other than 16 and 48 reads heapArrayRefs.
		return Interpreter.state.heapArrayRefs[r.value];
	}
}
