package unnamed;

/**
 * A method loaded by opcode 5: its local kinds, the local slot of each parameter, its entry offset
 * in code array codeIndex, its class and its selector.
 */
public final class MethodInfo {
    public byte[] localKinds;
    public byte[] paramSlots;
    public int codeOffset;
    public short codeIndex;
    public byte classId, selector;
}
