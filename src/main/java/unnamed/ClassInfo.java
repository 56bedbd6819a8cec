package unnamed;

/**
 * One entry of the class table loaded by opcode 5: its id, parent and code array, the static fields
 * and methods, and the instance field kinds and virtual methods, inherited ones included.
 */
public final class ClassInfo {
    byte id;
    short codeIndex;
    byte parent;
    short extraLength;
    byte[] extra;
    short staticCount;
    public byte[] staticKinds;
    byte[] staticExtra;
    public int[] staticValues;
    short staticMethodCount;
    public MethodInfo[] staticMethods;
    short fieldCount;
    public byte[] fieldKinds;
    byte[] fieldExtra;
    short methodCount;
    MethodInfo[] methods;
}
