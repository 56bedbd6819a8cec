package unnamed;

/**
 * One entry of the type table loaded by opcode 8: element kind (1 int, 2 boolean, 3 char, 4 byte,
 * 5 short, 16 class, 48 native, 64 array), the class index or native tag, and the dimensions.
 */
public final class TypeInfo
{
	public byte kind;
	public byte ref;
	/**
	 * The number of array dimensions over the element kind.
	 */
	public byte dims;
}
