/*
 * Interprets a register-based bytecode in which the same code stream both builds the program's
 * tables and runs it. run fetches one signed opcode byte at a time from currentCode, leaving pc on
 * the last byte consumed, and decodes each opcode's operands inline. Setup opcodes must run before
 * the instructions that need them: local-kind blocks (1) before the class table (5) and the entry
 * header (90), the type table (8) before array work, and a constant pool (100) before constant
 * loads (103). Registers are ints in localValues, typed by localKinds, and object values are
 * handles into RefPool's node and object arrays. Calls save the caller in a CallFrame and returns
 * restore it; native-object opcodes 80, 85 and 86 read their variable operands through
 * Interpreter.pc and write it back, and invokeQueued runs queued Routine handlers through a nested
 * run.
 */
package unnamed;

/**
 * All interpreter state lives in one instance. The constructor stores it in Interpreter.state, and
 * the native opcodes 80, 85 and 86 reach registers, code and pc only through that static
 * reference, so they act on the Engine constructed most recently. Most of the class is run's
 * decoding loop; the private methods after it implement single opcodes or table lookups for it.
 */
public final class Engine {
    /**
     * Class table built by opcode 5 and indexed by a class id byte. Entry 0 is a blank ClassInfo
     * with id 0 that stands for no class: findMethod and isSubclass stop walking when a parent
     * link reaches it. Ids are signed bytes, so the byte-typed lookups reach only entries 0 to
     * 127.
     */
    public ClassInfo[] classes;
    /**
     * Type table built by opcode 8; each entry holds an element kind, a ref (a class id when the
     * kind is 16) and a dimension count. Arrays on the heap record an index into this table as
     * their node type, and the array opcodes and casts read kind and dims from it. Entry 0 is
     * fixed rather than read from the stream.
     */
    public TypeInfo[] types;
    /**
     * Local-kind blocks decoded by opcode 1 and named by index in method records (opcode 5) and in
     * the entry header (opcode 90), so opcode 1 must run before both. A method's block becomes its
     * localKinds, and its length fixes how many registers every activation of that method gets.
     */
    private byte[][] codeBlocks;
    /**
     * The method being executed. Its codeOffset is the base for relative branches, and its
     * codeIndex is the index of its code array.
     */
    private MethodInfo currentMethod;
    /**
     * Code array being executed. Every assignment sets it to methodCode[currentMethodId]: in run,
     * in opcode 43, in pushFrame and in popFrame. The fetch and the operand reads index it through
     * pc, and the native opcodes read it through Interpreter.state.
     */
    public byte[] currentCode;
    /**
     * Kind byte of each register in the current frame. It is the method's block from codeBlocks
     * itself, so all activations of one method share this array. It sets the width of opcode 102's
     * immediate and the narrowing done by opcode 39, and opcodes 58, 67, 78 and 88 use it to
     * decide which heap table a register's handle belongs to.
     */
    public byte[] localKinds;
    /**
     * Register file of the current frame, one int per slot and as long as localKinds. Numbers,
     * booleans as 1 or 0 and heap handles are all stored here, with 0 treated as null by opcodes
     * 66 and 78 and by the checked array store. pushFrame replaces it with the argument array
     * built for the callee.
     */
    public int[] localValues;
    /**
     * Call stack of saved caller states. Entries below frameDepth are live; the others are spare
     * CallFrame objects that pushFrame fills in place and popFrame empties without discarding.
     */
    public CallFrame[] frames;
    /**
     * Number of live saved frames, so 0 while the outermost method runs. Opcode 10 stops run when
     * it returns at depth 0.
     */
    public int frameDepth;
    /**
     * Code arrays indexed by a method's codeIndex. Opcode 5 gives all methods of a class the same
     * codeIndex, so each class's methods share one array, and opcode 91 removes the array it
     * executes in. It is not assigned in this class, so it must be set before run is called.
     */
    public byte[][] methodCode;
    /**
     * Index into methodCode of the array whose opcode 90 header describes the entry method; opcode
     * 90 makes it the entry method's codeIndex and opcode 91 clears that slot.
     */
    public int currentMethodIndex;
    /**
     * Store for everything a handle can refer to. Class instances use intNodes and intArrays,
     * arrays use objNodes and objs, and native objects and TypedRef boxes use refNodes and refs; a
     * register holding a handle is an index into these, and each node's type holds a class id, a
     * types index or a native type number depending on the table.
     */
    public RefPool heap = new RefPool(this);
    /**
     * These three fields are copied from heap during construction; field initializers run in
     * order, so heap already exists here. Note the crossing names: heapArrayRefs is heap.objs,
     * which holds arrays, and heapObjects is heap.refs, which holds native objects and boxes.
     */
    public int[][] heapIntArrays = heap.intArrays;
    public Object[] heapArrayRefs = heap.objs;
    public Object[] heapObjects = heap.refs;
    /**
     * Where the current constant pool lives: the code array that contained opcode 100 and the
     * index of the pool's first byte. Offsets in opcode 103 and string offsets inside pool arrays
     * are added to poolBase.
     */
    private byte[] poolCode;
    private int poolBase;
    /**
     * Entry class and method bytes recorded by opcode 90.
     */
    public int mainClass;
    public int mainMethod;
    /**
     * Index of currentCode in methodCode. Calls and returns set it from a method's codeIndex;
     * opcode 43 sets it from an operand byte.
     */
    public int currentMethodId;
    /**
     * Index of the last byte consumed, not of the next one. Each read pre-increments it, so pc 99
     * means the next read takes byte 100, and code offsets become pc values by subtracting 1.
     * After a return, a negative value marks invokeQueued's placeholder frame.
     */
    public int pc;
    /**
     * Scratch fields for the instruction being decoded, shared by run and the helper methods that
     * implement single opcodes. A nested run started by invokeQueued overwrites them.
     */
    private int opcode;
    private int poolPos;
    private int destSlot;
    private int srcSlot;
    private int indexSlot;
    private int arraySlot;
    private int value;
    private int targetSlot;
    private int lhsSlot;
    private int rhsSlot;
    private int objectRef;
    private byte elementKind;
    private byte subKind;
    private byte refKind;
    private byte typeIndex;

    /**
     * Preallocates 64 frames and publishes this Engine as Interpreter.state. No tables or code are
     * loaded here; the setup opcodes must run before any call, branch or allocation.
     */
    public Engine() {
        frames = new CallFrame[64];
        for (int i = frames.length - 1; i >= 0; i--) {
            frames[i] = new CallFrame();
        }
        // Opcodes 80, 85 and 86 read registers, code and pc through this static field, so they
        // work on this Engine only while it still refers to it.
        Interpreter.state = this;
    }

    /**
     * Executes from the byte after startPc in methodCode[methodId] until a return ends the
     * outermost or placeholder frame, or opcode 91 runs; each of those paths returns true, and
     * errors leave as exceptions. Calls do not recurse into run: pushFrame switches code,
     * registers and pc, and the same loop continues. invokeQueued starts a nested run for each
     * handler it calls.
     */
    public final boolean run(int methodId, int startPc) {
        currentMethodId = methodId;
        pc = startPc;
        currentCode = methodCode[currentMethodId];
        while (true) {
            // The opcode byte is not masked, so code bytes 128 to 255 arrive as negative opcodes
            // and reach the default branch, which treats them as fatal.
            opcode = currentCode[++pc];
            switch (opcode) {
                // Opcode 1 decodes the local-kind blocks: two skipped bytes, a 16-bit block count,
                // then each block as a length byte followed by (kind, run length) byte pairs. For
                // example length 3 with pairs (1, 2) and (48, 1) produces the block {16, 1, 1,
                // 48}, with slot 0 preset as described below.
                case 1: {
                    readShort();
                    int count = readShort();
                    codeBlocks = new byte[count + 1][];
                    // Block 0 is an empty array, so a method record that names block 0 gets no
                    // registers.
                    codeBlocks[0] = new byte[0];
                    for (int i = 1; i <= count; i++) {
                        int remaining = currentCode[++pc] & 0xFF;
                        // A block is one slot longer than its length byte because slot 0 is
                        // reserved and set to kind 16, the kind that opcodes 67 and 78 look up in
                        // intNodes; instance calls place the receiver handle in that slot.
                        codeBlocks[i] = new byte[remaining + 1];
                        codeBlocks[i][0] = 16;
                        int pos = 0;
                        while (pos < remaining) {
                            // fill is a signed kind byte and runLength is unsigned, so one pair
                            // covers up to 255 slots; a pair with run length 0 writes nothing and
                            // the loop reads the next pair.
                            byte fill = currentCode[++pc];
                            int runLength = currentCode[++pc] & 0xFF;
                            int end = pos + runLength;
                            // The run is written backwards from its last slot, filling slots pos+1
                            // to pos+runLength. Runs must add up to exactly the length byte: the
                            // loop keeps reading pairs while they fall short, and a run that goes
                            // past the end throws ArrayIndexOutOfBoundsException.
                            while (end > pos) {
                                codeBlocks[i][end--] = fill;
                            }
                            pos += runLength;
                        }
                    }
                    break;
                }
                case 2: {
                    // Opcode 2 is a virtual call: selector byte, receiver register, then one
                    // register per entry of the callee's paramSlots. The method is looked up from
                    // the receiver's runtime class through heap.intNodes, so a subclass entry with
                    // the same selector replaces the parent's. When no class in the chain has the
                    // selector, findMethod returns null and reading method.localKinds throws
                    // NullPointerException.
                    subKind = currentCode[++pc];
                    objectRef = localValues[currentCode[++pc] & 0xFF];
                    int[] args;
                    MethodInfo method = findMethod(heap.intNodes[objectRef].type, subKind);
                    // The argument array is sized to all of the callee's local slots and becomes
                    // its localValues. Slots not named in paramSlots start at 0.
                    args = new int[method.localKinds.length];
                    // The receiver goes into slot 0 before the parameters are copied, so a
                    // paramSlots entry of 0 would replace it.
                    args[0] = objectRef;
                    // One register operand is read per paramSlots entry and copied into the slot
                    // that entry names. The call instruction ends here, and pushFrame saves pc at
                    // its last operand.
                    for (int paramIndex = 0; paramIndex < method.paramSlots.length; paramIndex++) {
                        args[method.paramSlots[paramIndex]] = localValues[currentCode[++pc] & 0xFF];
                    }
                    pushFrame(args, method);
                    break;
                }
                case 3: {
                    // Opcode 3 is a super call with the same operands as opcode 2. The lookup
                    // starts at the parent of the class that owns the running method
                    // (currentMethod.classId), not at the receiver's class, so entries in the
                    // calling class and in the receiver's class are passed over. The receiver
                    // handle is still passed in slot 0.
                    subKind = currentCode[++pc];
                    objectRef = localValues[currentCode[++pc] & 0xFF];
                    int[] args;
                    MethodInfo method = findMethod(classes[currentMethod.classId].parent, subKind);
                    args = new int[method.localKinds.length];
                    args[0] = objectRef;
                    for (int paramIndex = 0; paramIndex < method.paramSlots.length; paramIndex++) {
                        args[method.paramSlots[paramIndex]] = localValues[currentCode[++pc] & 0xFF];
                    }
                    pushFrame(args, method);
                    break;
                }
                case 4: {
                    // Opcode 4 is a static call: a signed class id byte, a static method index
                    // byte, then the argument registers. An index with no record in staticMethods
                    // yields null, and the call then throws NullPointerException.
                    elementKind = currentCode[++pc];
                    subKind = currentCode[++pc];
                    int[] args;
                    // Static call. The method comes from the class's staticMethods table by index
                    // 0..255, with no inherited search. No receiver is set, so slot 0 stays 0
                    // unless paramSlots names it.
                    MethodInfo method = classes[elementKind].staticMethods[subKind & 0xFF];
                    args = new int[method.localKinds.length];
                    for (int paramIndex = 0; paramIndex < method.paramSlots.length; paramIndex++) {
                        args[method.paramSlots[paramIndex]] = localValues[currentCode[++pc] & 0xFF];
                    }
                    pushFrame(args, method);
                    break;
                }
                case 5: {
                    // Opcode 5 builds the class table from two skipped bytes, a class count byte
                    // and one record per class. Opcode 1 must come first, since every method
                    // record names a block in codeBlocks. Running it again replaces the whole
                    // table, entry 0 included.
                    readShort();
                    int count = currentCode[++pc] & 0xFF;
                    classes = new ClassInfo[count + 1];
                    classes[0] = new ClassInfo();
                    classes[0].id = 0;
                    // Each class record holds, in order: code index byte, two skipped bytes, id,
                    // parent, extra length and bytes, static slot count and pairs, static method
                    // records, own field count and pairs, then instance method records.
                    for (int i = 1; i <= count; i++) {
                        ClassInfo data = new ClassInfo();
                        // This byte becomes the codeIndex of every method of the class. pushFrame
                        // uses codeIndex as the index into methodCode, so all methods of one class
                        // live in the same code array.
                        data.codeIndex = (short) (currentCode[++pc] & 0xFF);
                        readShort();
                        // The id and parent are taken as signed bytes, so values 128 to 255 become
                        // negative and cannot index classes. A parent of 0 means the class has no
                        // superclass.
                        data.id = currentCode[++pc];
                        data.parent = currentCode[++pc];
                        data.extraLength = (short) (currentCode[++pc] & 0xFF);
                        // extraLength bytes are copied verbatim into extra, and pc is moved past
                        // them by hand because System.arraycopy does not advance pc.
                        data.extra = new byte[data.extraLength];
                        System.arraycopy(currentCode, pc + 1, data.extra, 0, data.extraLength);
                        pc += data.extraLength;
                        // The static slot count is an unsigned byte, so a class has at most 255
                        // static slots, and opcodes 64 and 65 must use slot bytes below it.
                        data.staticCount = (short) (currentCode[++pc] & 0xFF);
                        // staticCount pairs of bytes follow. staticValues gets one int per pair,
                        // starts at zero, and is read and written by index through opcodes 64 and
                        // 65.
                        data.staticKinds = new byte[data.staticCount];
                        data.staticExtra = new byte[data.staticCount];
                        data.staticValues = new int[data.staticCount];
                        for (int j = 0; j < data.staticCount; j++) {
                            data.staticKinds[j] = currentCode[++pc];
                            data.staticExtra[j] = currentCode[++pc];
                        }
                        data.staticMethodCount = (short) (currentCode[++pc] & 0xFF);
                        // staticMethods is indexed by the index byte read for each entry, not by
                        // loop position. Entries may arrive in any order and unlisted indexes stay
                        // null. Each index byte must be at most staticMethodCount, the last valid
                        // index.
                        data.staticMethods = new MethodInfo[data.staticMethodCount + 1];
                        for (int frameIndex = 0; frameIndex < data.staticMethodCount; frameIndex++) {
                            // Every static method takes the class's code array and id; classId is
                            // what opcode 3 later uses to find the class whose parent it searches.
                            MethodInfo method = new MethodInfo();
                            method.codeIndex = data.codeIndex;
                            method.classId = data.id;
                            int index = currentCode[++pc] & 0xFF;
                            // codeOffset is the entry offset into the class's code array. pushFrame
                            // starts execution at this byte, and branches add their offsets to it.
                            method.codeOffset = readShort();
                            // Both 16-bit fields are read before the parameter list. blockIndex
                            // must be within the count opcode 1 read, or the lookup below throws
                            // ArrayIndexOutOfBoundsException.
                            int blockIndex = readShort();
                            // localKinds is the method's local-kind block. Its length sets the size
                            // of every argument array built for a call to this method.
                            method.localKinds = codeBlocks[blockIndex];
                            // paramSlots lists the local slot of each parameter in call order. A
                            // call reads one register operand per entry.
                            int paramCount = currentCode[++pc] & 0xFF;
                            method.paramSlots = new byte[paramCount];
                            System.arraycopy(currentCode, pc + 1, method.paramSlots, 0, paramCount);
                            pc += paramCount;
                            data.staticMethods[index] = method;
                        }
                        // The parent class must already be present, because its fieldCount,
                        // fieldKinds and fieldExtra are copied here. A parent defined later in the
                        // stream is still null at this point. classes[0] keeps fieldCount 0, so a
                        // class whose parent is 0 inherits nothing.
                        short baseCount = classes[data.parent].fieldCount;
                        // fieldCount is the inherited count plus this class's own. A parent with 3
                        // and 2 new entries gives 5: entries 0..2 are copied from the parent and
                        // 3..4 are read below. Opcode 61 sizes each instance from fieldCount.
                        data.fieldCount = (short) (baseCount + (currentCode[++pc] & 0xFF));
                        data.fieldKinds = new byte[data.fieldCount];
                        data.fieldExtra = new byte[data.fieldCount];
                        if (baseCount > 0) {
                            System.arraycopy(classes[data.parent].fieldKinds, 0, data.fieldKinds, 0, baseCount);
                            System.arraycopy(classes[data.parent].fieldExtra, 0, data.fieldExtra, 0, baseCount);
                        }
                        // Own fields are appended after the inherited ones as (kind, extra) byte
                        // pairs, so a field index valid in a parent means the same field in every
                        // subclass.
                        for (int sliceIndex = baseCount; sliceIndex < data.fieldCount; sliceIndex++) {
                            data.fieldKinds[sliceIndex] = currentCode[++pc];
                            data.fieldExtra[sliceIndex] = currentCode[++pc];
                        }
                        // methodCount is the number of methods that findMethod searches for this
                        // class. Each entry's first byte is its selector.
                        data.methodCount = (short) (currentCode[++pc] & 0xFF);
                        data.methods = new MethodInfo[data.methodCount];
                        // Each instance method record holds a selector byte, a 16-bit code offset,
                        // a 16-bit block index, a parameter count and that many slot bytes. Static
                        // records use the same layout with an index byte in place of the selector.
                        for (int methodIndex = 0; methodIndex < data.methodCount; methodIndex++) {
                            MethodInfo method = new MethodInfo();
                            method.codeIndex = data.codeIndex;
                            method.classId = data.id;
                            // The selector stays a signed byte and is matched exactly against the
                            // selector bytes of opcodes 2, 3 and 61 and of Routine handler
                            // registration in opcode 85.
                            method.selector = currentCode[++pc];
                            method.codeOffset = readShort();
                            int blockIndex = readShort();
                            method.localKinds = codeBlocks[blockIndex];
                            int paramCount = currentCode[++pc] & 0xFF;
                            method.paramSlots = new byte[paramCount];
                            System.arraycopy(currentCode, pc + 1, method.paramSlots, 0, paramCount);
                            pc += paramCount;
                            data.methods[methodIndex] = method;
                        }
                        // The class is stored under its own id byte, not under i, so ids must
                        // lie in 1..count. A repeated id replaces the earlier entry.
                        classes[data.id] = data;
                    }
                    break;
                }
                case 8: {
                    // Opcode 8 builds the type table: two skipped bytes, a 16-bit count, then
                    // three signed bytes per entry for kind, ref and dims. Heap nodes record type
                    // indexes as bytes, so entries beyond 127 cannot be reached by the array
                    // opcodes. Running it again replaces the table.
                    readShort();
                    int count = readShort();
                    types = new TypeInfo[count + 1];
                    // Entry 0 is built here with kind 8 and ref 0 rather than read from the
                    // stream, so the first entry in the stream becomes index 1.
                    types[0] = new TypeInfo();
                    types[0].kind = 8;
                    types[0].ref = 0;
                    for (int i = 1; i <= count; i++) {
                        TypeInfo type = new TypeInfo();
                        type.kind = currentCode[++pc];
                        type.ref = currentCode[++pc];
                        type.dims = currentCode[++pc];
                        types[i] = type;
                    }
                    break;
                }
                case 102: {
                    // Opcode 102 loads an immediate whose width depends on the destination
                    // register's kind: one signed byte for kinds 2 and 4, two bytes for kinds 3
                    // and 5, four bytes for kind 1. For any other kind no operand is read, so the
                    // byte that follows is decoded as the next opcode.
                    int registerIndex = currentCode[++pc] & 0xFF;
                    switch (localKinds[registerIndex]) {
                        case 2:
                        case 4:
                            localValues[registerIndex] = currentCode[++pc];
                            break;
                        case 3:
                        case 5:
                            // readShort does not sign-extend, so bytes FF FF store 65535 in both
                            // kind 3 and kind 5 registers.
                            localValues[registerIndex] = readShort();
                            break;
                        case 1: {
                            int b1 = currentCode[++pc];
                            int b2 = currentCode[++pc] & 0xFF;
                            int b3 = currentCode[++pc] & 0xFF;
                            int b4 = currentCode[++pc] & 0xFF;
                            // Big-endian with only the top byte signed: bytes 00 01 02 03 give
                            // 66051, and FF FF FF FE give -2.
                            localValues[registerIndex] = (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
                            break;
                        }
                    }
                    break;
                }
                case 103: {
                    // Opcode 103 loads a constant: one byte after the opcode is skipped, then a
                    // 16-bit offset from poolBase and the destination register follow. The pool
                    // must have been set by opcode 100 beforehand. The tag byte at the offset
                    // chooses a string (48) or an array (64); with any other tag the register
                    // keeps its old value.
                    pc++;
                    poolPos = poolBase + readShort();
                    int registerIndex = currentCode[++pc] & 0xFF;
                    switch (poolCode[poolPos]) {
                        case 48:
                            Interpreter.readString(localValues, registerIndex, poolCode, poolPos);
                            break;
                        case 64:
                            // The type byte at poolPos + 1 is passed both as the type index and
                            // as the position that readArrayValues reads the length after.
                            readArrayValues(localValues, registerIndex, poolCode[poolPos + 1], poolPos + 1);
                            break;
                    }
                    break;
                }
                case 62: {
                    // Opcode 62 reads a field of a class instance: destination register, instance
                    // register, and the field index as a literal byte rather than a register.
                    // Element 0 of an instance array holds its class index, as opcode 61 writes
                    // it.
                    int destination = currentCode[++pc] & 0xFF;
                    int arrayRef = currentCode[++pc] & 0xFF;
                    int indexRef = currentCode[++pc] & 0xFF;
                    localValues[destination] = heapIntArrays[localValues[arrayRef]][indexRef];
                    break;
                }
                case 63: {
                    // Opcode 63 writes a field: instance register, literal field index, source
                    // register. The value is stored as it is, with no narrowing for the field's
                    // kind.
                    destSlot = currentCode[++pc] & 0xFF;
                    indexSlot = currentCode[++pc] & 0xFF;
                    srcSlot = currentCode[++pc] & 0xFF;
                    heapIntArrays[localValues[destSlot]][indexSlot] = localValues[srcSlot];
                    break;
                }
                case 42: {
                    int offset = (currentCode[++pc] & 0xFF) << 8 | (currentCode[++pc] & 0xFF);
                    // Branch offsets are relative to the current method's first code byte,
                    // currentMethod.codeOffset, not to this instruction. With codeOffset 100 and
                    // offset 10, pc becomes 109 and the next fetch reads byte 110. The offset is an
                    // unsigned 16-bit value, so a branch reaches only bytes from the method start
                    // up to 65535 bytes in.
                    pc = currentMethod.codeOffset + offset - 1;
                    break;
                }
                case 76: {
                    // Opcodes 76 and 77 compare two handles by the TypedRef boxes they refer to in
                    // heapObjects, using TypedRef.sameRef, and store 1 or 0; 77 gives the opposite
                    // answer. A handle whose heapObjects entry is some other class throws
                    // ClassCastException at the cast.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    TypedRef ref1 = (TypedRef) heapObjects[localValues[lhsSlot]];
                    TypedRef ref2 = (TypedRef) heapObjects[localValues[rhsSlot]];
                    if (TypedRef.sameRef(ref1, ref2)) {
                        localValues[targetSlot] = 1;
                        break;
                    }
                    localValues[targetSlot] = 0;
                    break;
                }
                case 77: {
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    TypedRef ref1 = (TypedRef) heapObjects[localValues[lhsSlot]];
                    TypedRef ref2 = (TypedRef) heapObjects[localValues[rhsSlot]];
                    if (!TypedRef.sameRef(ref1, ref2)) {
                        localValues[targetSlot] = 1;
                        break;
                    }
                    localValues[targetSlot] = 0;
                    break;
                }
                case 43: {
                    // Opcode 43 jumps into another code array: array index byte, then a 16-bit
                    // offset from the start of that array. No frame is pushed and currentMethod
                    // stays the same, so later relative branches still add their offsets to the
                    // old method's codeOffset.
                    currentMethodId = currentCode[++pc] & 0xFF;
                    int offset = (currentCode[++pc] & 0xFF) << 8 | (currentCode[++pc] & 0xFF);
                    pc = offset - 1;
                    currentCode = methodCode[currentMethodId];
                    break;
                }
                case 14: {
                    // Opcode 14 adds two registers: target, left and right register bytes, the
                    // layout shared by the three-operand opcodes below. Overflow wraps as in Java,
                    // so 2147483647 + 1 stores -2147483648.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] + localValues[rhsSlot];
                    break;
                }
                case 40:
                case 41: {
                    // Opcodes 40 and 41 turn a register into a boolean: 40 stores 1 only for zero,
                    // 41 stores 1 for any non-zero value. So 7 becomes 0 under opcode 40 and 1
                    // under opcode 41.
                    destSlot = currentCode[++pc] & 0xFF;
                    value = localValues[currentCode[++pc] & 0xFF];
                    if (opcode == 40) {
                        localValues[destSlot] = value == 0 ? 1 : 0;
                        break;
                    }
                    localValues[destSlot] = value != 0 ? 1 : 0;
                    break;
                }
                case 9: {
                    // Opcode 9 returns a value. It is read from the callee's register before
                    // popFrame brings back the caller's register file.
                    value = localValues[currentCode[++pc] & 0xFF];
                    popFrame();
                    // A negative pc means the restored frame is invokeQueued's placeholder: the
                    // value is dropped and run returns to invokeQueued.
                    if (pc < 0) {
                        return true;
                    }
                    // After popFrame, pc sits on the caller's last call operand, so the byte after
                    // the call names the register that gets the result. Calls to methods that
                    // return with opcode 9 must carry this extra byte; opcode 10 reads nothing, so
                    // calls to methods that return with it must not.
                    localValues[currentCode[++pc] & 0xFF] = value;
                    break;
                }
                case 10:
                    // Opcode 10 returns without a value. At depth 0 the outermost method has ended
                    // and run stops; otherwise the caller resumes right after its last call
                    // operand, or run goes back to invokeQueued if the restored pc is negative.
                    if (frameDepth == 0) {
                        return true;
                    }
                    popFrame();
                    if (pc < 0) {
                        return true;
                    }
                    break;
                case 100: {
                    // Opcode 100 embeds a constant pool in the code stream: a 16-bit size, then
                    // that many pool bytes.
                    int size = readShort();
                    poolCode = currentCode;
                    // poolBase is the first byte of the pool data, and pc jumps past the pool so
                    // it is never decoded as instructions. poolCode keeps this array itself, so
                    // the constants stay reachable after a switch to another method's code, until
                    // the next opcode 100 replaces the pool.
                    poolBase = pc + 1;
                    pc += size;
                    break;
                }
                case 44: {
                    // Opcodes 44 and 45 are conditional branches: a 16-bit offset relative to
                    // currentMethod.codeOffset, then the condition register. Opcode 44 jumps when
                    // the register is non-zero and 45 when it is zero; when not taken, execution
                    // continues after the register byte.
                    int offset = (currentCode[++pc] & 0xFF) << 8 | (currentCode[++pc] & 0xFF);
                    if (localValues[currentCode[++pc] & 0xFF] != 0) {
                        pc = currentMethod.codeOffset + offset - 1;
                    }
                    break;
                }
                case 45: {
                    int offset = (currentCode[++pc] & 0xFF) << 8 | (currentCode[++pc] & 0xFF);
                    if (localValues[currentCode[++pc] & 0xFF] == 0) {
                        pc = currentMethod.codeOffset + offset - 1;
                    }
                    break;
                }
                case 32: {
                    // Opcodes 32 to 37 compare two registers as signed ints and store 1 or 0: 32
                    // is less than, 33 greater than, 34 equal, 35 not equal, 36 at most, 37 at
                    // least. Comparing 5 with 5 stores 1 for 34, 36 and 37 and 0 for the other
                    // three.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] < localValues[rhsSlot] ? 1 : 0;
                    break;
                }
                case 33: {
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] > localValues[rhsSlot] ? 1 : 0;
                    break;
                }
                case 34: {
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] == localValues[rhsSlot] ? 1 : 0;
                    break;
                }
                case 35: {
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] != localValues[rhsSlot] ? 1 : 0;
                    break;
                }
                case 36: {
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] <= localValues[rhsSlot] ? 1 : 0;
                    break;
                }
                case 37: {
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] >= localValues[rhsSlot] ? 1 : 0;
                    break;
                }
                case 15: {
                    // Subtraction wraps like opcode 14: -2147483648 - 1 stores 2147483647.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] - localValues[rhsSlot];
                    break;
                }
                case 16: {
                    // Multiplication keeps the low 32 bits of the product: 65536 * 65536 stores 0.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] * localValues[rhsSlot];
                    break;
                }
                case 17: {
                    // The remainder takes the sign of the left operand, as in Java: -7 % 3 stores
                    // -1. A zero right operand throws ArithmeticException.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] % localValues[rhsSlot];
                    break;
                }
                case 18: {
                    // Division truncates toward zero: -7 / 2 stores -3. A zero divisor throws
                    // ArithmeticException, and -2147483648 / -1 stores -2147483648.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] / localValues[rhsSlot];
                    break;
                }
                case 19:
                    // Opcodes 19 and 20 take a single register byte and add or subtract 1 in
                    // place, wrapping at the int limits: -2147483648 minus 1 gives 2147483647.
                    targetSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot]++;
                    break;
                case 20:
                    targetSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot]--;
                    break;
                case 21: {
                    // Opcode 21 is bitwise AND, and opcode 28 below does exactly the same;
                    // likewise 22 and 29 are both OR. With booleans stored as 1 and 0 these also
                    // serve as logical and and or; on other values they work bit by bit, so 6 & 3
                    // stores 2.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] & localValues[rhsSlot];
                    break;
                }
                case 28: {
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] & localValues[rhsSlot];
                    break;
                }
                case 22: {
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] | localValues[rhsSlot];
                    break;
                }
                case 29: {
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] | localValues[rhsSlot];
                    break;
                }
                case 23: {
                    // Opcode 23 is bitwise XOR: 12 ^ 10 stores 6.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] ^ localValues[rhsSlot];
                    break;
                }
                case 24: {
                    // Opcode 24 is the bitwise complement, with destination then source register:
                    // 0 becomes -1 and 5 becomes -6.
                    destSlot = currentCode[++pc] & 0xFF;
                    srcSlot = currentCode[++pc] & 0xFF;
                    localValues[destSlot] = ~localValues[srcSlot];
                    break;
                }
                case 31: {
                    // Opcode 31 flips only the lowest bit, turning 1 into 0 and 0 into 1; a
                    // register holding 2 would become 3, so it acts as a boolean not only on 0 and
                    // 1, as produced by opcodes 32 to 37, 40 and 41.
                    destSlot = currentCode[++pc] & 0xFF;
                    srcSlot = currentCode[++pc] & 0xFF;
                    localValues[destSlot] = localValues[srcSlot] ^ 1;
                    break;
                }
                case 26: {
                    // Arithmetic right shift keeps the sign: -8 >> 1 stores -4. As in Java only
                    // the low five bits of the shift count are used, so a count of 33 shifts by 1.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] >> localValues[rhsSlot];
                    break;
                }
                case 25: {
                    // Left shift, with the same five-bit shift count: 1 << 31 stores -2147483648.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] << localValues[rhsSlot];
                    break;
                }
                case 27: {
                    // Logical right shift fills with zeros: -8 >>> 28 stores 15.
                    targetSlot = currentCode[++pc] & 0xFF;
                    lhsSlot = currentCode[++pc] & 0xFF;
                    rhsSlot = currentCode[++pc] & 0xFF;
                    localValues[targetSlot] = localValues[lhsSlot] >>> localValues[rhsSlot];
                    break;
                }
                case 38: {
                    // Opcode 38 copies a register, destination first; unlike opcode 39 the value
                    // is not narrowed to the destination's kind.
                    destSlot = currentCode[++pc] & 0xFF;
                    srcSlot = currentCode[++pc] & 0xFF;
                    localValues[destSlot] = localValues[srcSlot];
                    break;
                }
                case 39: {
                    // Opcode 39 converts a value to the destination register's kind: kind 3 keeps
                    // the low 16 bits unsigned, kind 4 the low 8 bits signed, kind 5 the low 16
                    // bits signed, kind 1 the whole value. For example 300 becomes 44 in a kind-4
                    // register and 40000 becomes -25536 in a kind-5 register. Any other
                    // destination kind leaves the register unchanged.
                    destSlot = currentCode[++pc] & 0xFF;
                    value = localValues[currentCode[++pc] & 0xFF];
                    switch (localKinds[destSlot]) {
                        case 3:
                            localValues[destSlot] = (char) value;
                            break;
                        case 4:
                            localValues[destSlot] = (byte) value;
                            break;
                        case 5:
                            localValues[destSlot] = (short) value;
                            break;
                        case 1:
                            localValues[destSlot] = value;
                            break;
                    }
                    break;
                }
                case 52: {
                    // Opcode 52 reads an array element, taking the dimension count from the
                    // array's entry in types: destination, array register, then one index register
                    // per dimension. For a two-dimensional array the operands are dest, array, i,
                    // j, and the value comes from the inner array whose handle is element i of the
                    // outer one.
                    destSlot = currentCode[++pc] & 0xFF;
                    value = localValues[currentCode[++pc] & 0xFF];
                    indexSlot = localValues[currentCode[++pc] & 0xFF];
                    // The dimension count and the final element kind come only from the outer
                    // array's type; the inner arrays reached through its handles are not looked up
                    // in types.
                    typeIndex = heap.objNodes[value].type;
                    TypeInfo type = types[typeIndex];
                    int dimCount = type.dims;
                    while (dimCount > 1) {
                        // Each extra dimension replaces value with the handle stored at the
                        // current index and then reads the next index register, so index registers
                        // are consumed from outermost to innermost.
                        value = ((int[]) heapArrayRefs[value])[indexSlot];
                        indexSlot = localValues[currentCode[++pc] & 0xFF];
                        --dimCount;
                    }
                    // Element kinds 1 to 5 are read from int, boolean (as 1 or 0), char, byte and
                    // short arrays; any other kind is an int[] of handles.
                    switch (type.kind) {
                        case 1:
                            localValues[destSlot] = ((int[]) heapArrayRefs[value])[indexSlot];
                            break;
                        case 2:
                            localValues[destSlot] = ((boolean[]) heapArrayRefs[value])[indexSlot] ? 1 : 0;
                            break;
                        case 3:
                            localValues[destSlot] = ((char[]) heapArrayRefs[value])[indexSlot];
                            break;
                        case 4:
                            localValues[destSlot] = ((byte[]) heapArrayRefs[value])[indexSlot];
                            break;
                        case 5:
                            localValues[destSlot] = ((short[]) heapArrayRefs[value])[indexSlot];
                            break;
                        default:
                            localValues[destSlot] = ((int[]) heapArrayRefs[value])[indexSlot];
                            break;
                    }
                    break;
                }
                case 53: {
                    // Opcode 53 works like opcode 52 but takes the dimension count from a literal
                    // byte placed before the index registers, and reads the final element from an
                    // int[] without consulting types.
                    destSlot = currentCode[++pc] & 0xFF;
                    value = localValues[currentCode[++pc] & 0xFF];
                    int dimCount = currentCode[++pc];
                    indexSlot = localValues[currentCode[++pc] & 0xFF];
                    while (dimCount > 1) {
                        value = ((int[]) heapArrayRefs[value])[indexSlot];
                        indexSlot = localValues[currentCode[++pc] & 0xFF];
                        --dimCount;
                    }
                    localValues[destSlot] = ((int[]) heapArrayRefs[value])[indexSlot];
                    break;
                }
                case 54: {
                    storeArrayElement();
                    break;
                }
                case 55: {
                    // Opcode 55 is the int[] counterpart of opcode 53 for stores: array register,
                    // literal dimension count, the index registers, then the value register. It
                    // makes no type lookup and no store check, unlike the checked store of opcode
                    // 54.
                    arraySlot = localValues[currentCode[++pc] & 0xFF];
                    int dimCount = currentCode[++pc];
                    indexSlot = localValues[currentCode[++pc] & 0xFF];
                    while (dimCount > 1) {
                        arraySlot = ((int[]) heapArrayRefs[arraySlot])[indexSlot];
                        indexSlot = localValues[currentCode[++pc] & 0xFF];
                        --dimCount;
                    }
                    ((int[]) heapArrayRefs[arraySlot])[indexSlot] = localValues[currentCode[++pc] & 0xFF];
                    break;
                }
                case 51: {
                    // Opcode 51 allocates a new array: destination register, type index byte,
                    // length register. A negative length throws NegativeArraySizeException from
                    // the Java allocation.
                    destSlot = currentCode[++pc] & 0xFF;
                    typeIndex = currentCode[++pc];
                    int length = localValues[currentCode[++pc] & 0xFF];
                    TypeInfo type = types[typeIndex];
                    // The mask is non-zero for element kinds of 16 and above, so those arrays,
                    // like every array of two or more dimensions, are int[] arrays of handles
                    // starting at 0. For kind 16, 16 & 0xFFFFFFF0 is 16. A two-dimensional array
                    // gets only its outer int[] here, with every inner handle 0.
                    if (((type.kind & 0xFFFFFFF0) != 0) || type.dims > 1) {
                        localValues[destSlot] = heap.addObject(typeIndex, new int[length]);
                        break;
                    }
                    // Element kinds 0 and 6 to 15 in a one-dimensional type match no case, and the
                    // destination register keeps its old value.
                    switch (type.kind) {
                        case 1:
                            localValues[destSlot] = heap.addObject(typeIndex, new int[length]);
                            break;
                        case 2:
                            localValues[destSlot] = heap.addObject(typeIndex, new boolean[length]);
                            break;
                        case 3:
                            localValues[destSlot] = heap.addObject(typeIndex, new char[length]);
                            break;
                        case 4:
                            localValues[destSlot] = heap.addObject(typeIndex, new byte[length]);
                            break;
                        case 5:
                            localValues[destSlot] = heap.addObject(typeIndex, new short[length]);
                            break;
                    }
                    break;
                }
                case 56: {
                    arrayLength();
                    break;
                }
                case 57: {
                    checkCast();
                    break;
                }
                case 65: {
                    // Opcode 65 writes a static field: signed class id byte, slot byte, source
                    // register. The slot must be below the class's static slot count read by
                    // opcode 5.
                    elementKind = currentCode[++pc];
                    indexSlot = currentCode[++pc] & 0xFF;
                    srcSlot = currentCode[++pc] & 0xFF;
                    classes[elementKind].staticValues[indexSlot] = localValues[srcSlot];
                    break;
                }
                case 64: {
                    // Opcode 64 reads a static field; its destination register comes first, before
                    // the class id and slot, whereas opcode 65 puts the source register last.
                    destSlot = currentCode[++pc] & 0xFF;
                    elementKind = currentCode[++pc];
                    indexSlot = currentCode[++pc] & 0xFF;
                    localValues[destSlot] = classes[elementKind].staticValues[indexSlot];
                    break;
                }
                case 67: {
                    // Opcode 67 tests a value against a type: destination, source register, type
                    // byte. The destination is cleared first, so registers of other kinds and
                    // failed tests leave 0.
                    destSlot = currentCode[++pc] & 0xFF;
                    srcSlot = currentCode[++pc] & 0xFF;
                    value = localValues[srcSlot];
                    typeIndex = currentCode[++pc];
                    localValues[destSlot] = 0;
                    // A kind-48 register matches only when its handle is a TypedRef box (node type
                    // 0) wrapping a kind-16 value whose recorded type equals the byte exactly;
                    // subclasses do not match here, unlike the kind-16 branch.
                    if (localKinds[srcSlot] == 48) {
                        if (heap.refNodes[value].type == 0 &&
                                ((TypedRef) heapObjects[value]).kind == 16 &&
                                ((TypedRef) heapObjects[value]).typeIndex == typeIndex) {
                            localValues[destSlot] = 1;
                        }
                        break;
                    }
                    if (localKinds[srcSlot] == 16) {
                        // For a kind-16 register the instance's class from intNodes is walked up
                        // through its parents, and a type byte of 0 matches any instance.
                        if (isSubclass(heap.intNodes[value].type, typeIndex)) {
                            localValues[destSlot] = 1;
                        }
                        break;
                    }
                    break;
                }
                case 66: {
                    // Opcode 66 casts a class instance: destination, source register, class byte.
                    // 0 passes through as null; otherwise the instance's class must be the target
                    // or descend from it, or ClassCastException is thrown and the destination is
                    // not written.
                    destSlot = currentCode[++pc] & 0xFF;
                    value = localValues[currentCode[++pc] & 0xFF];
                    typeIndex = currentCode[++pc];
                    if (value == 0 || isSubclass(heap.intNodes[value].type, typeIndex)) {
                        localValues[destSlot] = value;
                        break;
                    }
                    throw new ClassCastException();
                }
                case 61: {
                    // Opcode 61 allocates an instance and calls a method on it in one instruction:
                    // destination, class byte, selector byte, then the argument registers. The
                    // instance array has fieldCount + 1 elements, with element 0 holding the class
                    // byte and the fields after it.
                    destSlot = currentCode[++pc] & 0xFF;
                    typeIndex = currentCode[++pc];
                    subKind = currentCode[++pc];
                    objectRef = heap.allocIntArray(typeIndex, classes[typeIndex].fieldCount + 1);
                    // The handle goes into the caller's register before pushFrame saves
                    // localValues, so it is in place when the called method returns; the callee
                    // also receives it as args[0].
                    localValues[destSlot] = objectRef;
                    heapIntArrays[objectRef][0] = typeIndex;
                    int[] args;
                    // Lookup goes through intNodes as in opcode 2, so a selector the class lacks
                    // is taken from its nearest ancestor that has it.
                    MethodInfo method = findMethod(heap.intNodes[objectRef].type, subKind);
                    args = new int[method.localKinds.length];
                    args[0] = objectRef;
                    for (int paramIndex = 0; paramIndex < method.paramSlots.length; paramIndex++) {
                        args[method.paramSlots[paramIndex]] = localValues[currentCode[++pc] & 0xFF];
                    }
                    pushFrame(args, method);
                    break;
                }
                case 58: {
                    instanceOf();
                    break;
                }
                case 78: {
                    // Opcode 78 boxes a register into a TypedRef handle: destination, source
                    // register. The register's kind chooses the node table: 48 uses refNodes, 16
                    // uses intNodes, anything else objNodes. A 0 handle stays 0.
                    destSlot = currentCode[++pc] & 0xFF;
                    srcSlot = currentCode[++pc] & 0xFF;
                    value = localValues[srcSlot];
                    if (value == 0) {
                        localValues[destSlot] = 0;
                        break;
                    }
                    TypeSlot node = null;
                    switch (refKind = localKinds[srcSlot]) {
                        case 48:
                            // A kind-48 value whose node type is 0 is already a box, so its own
                            // entity id is stored and no second box is made.
                            if (heap.refNodes[value].type == 0) {
                                localValues[destSlot] = ((TypedRef) heapObjects[value]).entityId;
                                break;
                            }
                            node = heap.refNodes[value];
                            break;
                        case 16:
                            node = heap.intNodes[value];
                            break;
                        default:
                            node = heap.objNodes[value];
                            break;
                    }
                    if (node != null) {
                        // The box is created once per node and cached in node.handle, so boxing
                        // the same value twice yields the same entity id.
                        if (node.handle == null) {
                            node.handle = new TypedRef(refKind, node.type, value);
                        }
                        localValues[destSlot] = node.handle.entityId;
                    }
                    break;
                }
                case 79: {
                    // Opcode 79 unboxes: destination, box register, expected kind byte, type byte.
                    // A box slot holding null yields 0. On success the destination gets the handle
                    // stored inside the box, objRef.value.
                    destSlot = currentCode[++pc] & 0xFF;
                    srcSlot = currentCode[++pc] & 0xFF;
                    refKind = currentCode[++pc];
                    typeIndex = currentCode[++pc];
                    TypedRef objRef = (TypedRef) heapObjects[localValues[srcSlot]];
                    if (objRef == null) {
                        localValues[destSlot] = 0;
                        break;
                    }
                    // Kind 48 with type 0 accepts any box and keeps the box itself, storing its
                    // entity id instead of the wrapped value.
                    if (refKind == 48 && typeIndex == 0) {
                        localValues[destSlot] = objRef.entityId;
                        break;
                    }
                    // Otherwise the box's kind must equal the expected kind; then kind 16 needs a
                    // subclass, 48 needs Interpreter.isCompatible, and 64 needs this class's
                    // array-type isCompatible. Other kinds pass with no type check.
                    if (refKind != objRef.kind) {
                        throw new ClassCastException();
                    }
                    if (refKind == 16) {
                        if (!isSubclass(objRef.typeIndex, typeIndex)) {
                            throw new ClassCastException();
                        }
                    }
                    else if (refKind == 48) {
                        if (!Interpreter.isCompatible(objRef.typeIndex, typeIndex)) {
                            throw new ClassCastException();
                        }
                    }
                    else if (refKind == 64 && !isCompatible(objRef.typeIndex, typeIndex)) {
                        throw new ClassCastException();
                    }
                    localValues[destSlot] = objRef.value;
                    break;
                }
                case 80: {
                    // Opcode 80 constructs a native object: destination, object kind byte, variant
                    // byte, then the variant's argument registers. Operands after the variant are
                    // read through the static cursor Interpreter.pc, copied from pc here and
                    // written back below, so an unknown kind or variant reads no further bytes and
                    // stores 0.
                    destSlot = currentCode[++pc] & 0xFF;
                    typeIndex = currentCode[++pc];
                    subKind = currentCode[++pc];
                    int kind = typeIndex;
                    int sub = subKind;
                    // The copy is taken after the three fixed operands, and it reflects this
                    // Engine's position while Interpreter.state refers to this Engine, as the
                    // constructor sets it.
                    Interpreter.pc = Interpreter.state.pc;
                    Command obj = null;
                    methodcase:
                    {
                        switch (kind) {
                            case 7: {
                                switch (sub) {
                                    case 2: {
                                        // Four argument registers, read in order, supply the four
                                        // int constructor arguments.
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new Insets(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE], Interpreter.state.localValues[Interpreter.tmpF]);
                                        break methodcase;
                                    }
                                    case 11: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        // This variant builds an Insets from an existing one,
                                        // found through the handle in one register.
                                        obj = new Insets((Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 8: {
                                switch (sub) {
                                    case 3: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new Actor((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        break methodcase;
                                    }
                                    // Variants 10, 11, 20, 15 and 7 each pass one register,
                                    // narrowed to char or byte, turned into a boolean (true when
                                    // non-zero), narrowed to short, or left as int; variants 19
                                    // and 21 pass the char[] or byte[] behind an array handle.
                                    case 10: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new Actor((char) Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                    case 11: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new Actor((byte) Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                    case 20: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new Actor(Interpreter.state.localValues[Interpreter.tmpC] != 0);
                                        break methodcase;
                                    }
                                    case 15: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new Actor((short) Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                    case 7: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new Actor(Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                    case 19: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new Actor((char[]) Interpreter.state.heapArrayRefs[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        break methodcase;
                                    }
                                    case 21: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new Actor((byte[]) Interpreter.state.heapArrayRefs[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 20: {
                                switch (sub) {
                                    case 6: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        // The first register must hold a Shape handle; the next
                                        // three are passed as plain ints.
                                        obj = new Walker(((Shape) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]).copy(), Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE], Interpreter.state.localValues[Interpreter.tmpF]);
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 15: {
                                switch (sub) {
                                    case 2: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new RecordObject((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 13: {
                                switch (sub) {
                                    case 8: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new DateObject(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE]);
                                        break methodcase;
                                    }
                                    case 4: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpG = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpH = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new DateObject(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE], Interpreter.state.localValues[Interpreter.tmpF], Interpreter.state.localValues[Interpreter.tmpG], Interpreter.state.localValues[Interpreter.tmpH]);
                                        break methodcase;
                                    }
                                    // Variants with no arguments read nothing after the variant
                                    // byte, so pc moves only past the three fixed operands.
                                    case 7: {
                                        obj = new DateObject();
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 12: {
                                switch (sub) {
                                    case 7: {
                                        obj = new Routine();
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 22: {
                                switch (sub) {
                                    case 14: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        // Both registers must hold handles to Scene objects; a
                                        // handle to another class throws ClassCastException at the
                                        // cast.
                                        obj = new Group((Scene) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]], (Scene) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpD]]);
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 11: {
                                switch (sub) {
                                    case 10: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        // The second register is passed as a boolean, true for any
                                        // non-zero value.
                                        obj = new TimerObject(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD] != 0);
                                        break methodcase;
                                    }
                                    case 11: {
                                        obj = new TimerObject();
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 14: {
                                switch (sub) {
                                    case 2: {
                                        obj = new RandomObject();
                                        break methodcase;
                                    }
                                    case 4: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new RandomObject(Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 24: {
                                switch (sub) {
                                    case 1: {
                                        obj = new Timeline();
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 19: {
                                switch (sub) {
                                    case 3: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        obj = new Node(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE], Interpreter.state.localValues[Interpreter.tmpF]);
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                        }
                    }
                    // The object is stored by its entityId, the handle other opcodes use to find
                    // it in heapObjects; a null result stores 0.
                    localValues[destSlot] = (obj == null) ? 0 : obj.entityId;
                    // The cursor is copied back so pc skips exactly the operand bytes the chosen
                    // variant consumed.
                    pc = Interpreter.pc;
                    // RefPool.clearPending is called after each of the native opcodes 80, 85 and
                    // 86, once the result is stored.
                    RefPool.clearPending();
                    break;
                }
                case 81: {
                    // Opcode 81 reads a field of a native object: destination, object register,
                    // literal field number. The object's node type in refNodes picks the class; an
                    // unknown type or field number stores 0. Reference-valued fields store the
                    // target's entityId, or 0 when the field is null.
                    destSlot = currentCode[++pc] & 0xFF;
                    value = localValues[currentCode[++pc] & 0xFF];
                    indexSlot = currentCode[++pc] & 0xFF;
                    Command obj = (Command) heapObjects[value];
                    byte type = heap.refNodes[value].type;
                    int field = indexSlot;
                    int result;
                    switch (type) {
                        case 4:
                            switch (field) {
                                case 1: result = ((TextFont) obj).height; break;
                                case 2: result = ((TextFont) obj).ascent; break;
                                case 3: result = ((TextFont) obj).descent; break;
                                default: result = 0; break;
                            }
                            break;
                        case 5:
                            switch (field) {
                                case 1: result = ((Drawable) obj).width; break;
                                case 2: result = ((Drawable) obj).height; break;
                                default: result = 0; break;
                            }
                            break;
                        // Insets field numbers 1 to 4 are width, top, left and height, the same
                        // numbering opcode 82 uses for writes.
                        case 7:
                            switch (field) {
                                case 1: result = ((Insets) obj).width; break;
                                case 2: result = ((Insets) obj).top; break;
                                case 3: result = ((Insets) obj).left; break;
                                case 4: result = ((Insets) obj).height; break;
                                default: result = 0; break;
                            }
                            break;
                        case 10:
                            // Type 10 reads are handed to Interpreter.getField with the same field
                            // number.
                            result = Interpreter.getField(obj, field);
                            break;
                        case 11:
                            switch (field) {
                                case 1: result = ((TimerObject) obj).routine == null ? 0 : ((TimerObject) obj).routine.entityId; break;
                                default: result = 0; break;
                            }
                            break;
                        case 18:
                            switch (field) {
                                case 1: result = ((Audio) obj).track == null ? 0 : ((Audio) obj).track.entityId; break;
                                default: result = 0; break;
                            }
                            break;
                        // Types 19 and 20 share fields 1 to 4, read through the Node cast, so a
                        // type-20 object must also be a Node.
                        case 19:
                        case 20:
                            switch (field) {
                                case 1: result = ((Node) obj).x; break;
                                case 2: result = ((Node) obj).y; break;
                                case 3: result = ((Node) obj).visible ? 1 : 0; break;
                                case 4: result = ((Node) obj).direction; break;
                                default:
                                    // walkers expose two more reference fields
                                    if (type == 20) {
                                        if (field == 5) {
                                            result = ((Walker) obj).blockedBy == null ? 0 : ((Walker) obj).blockedBy.entityId;
                                            break;
                                        }
                                        if (field == 6) {
                                            result = ((Walker) obj).animation == null ? 0 : ((Walker) obj).animation.entityId;
                                            break;
                                        }
                                    }
                                    result = 0;
                                    break;
                            }
                            break;
                        case 22:
                            switch (field) {
                                case 1: result = ((Group) obj).end; break;
                                case 2: result = ((Group) obj).start; break;
                                default: result = 0; break;
                            }
                            break;
                        case 23:
                            switch (field) {
                                case 1: result = ((Keyframe) obj).x; break;
                                case 2: result = ((Keyframe) obj).y; break;
                                // Boolean fields such as this one are stored as 1 or 0.
                                case 3: result = ((Keyframe) obj).linked ? 1 : 0; break;
                                case 4: result = ((Keyframe) obj).z; break;
                                case 5: result = ((Keyframe) obj).vx; break;
                                case 6: result = ((Keyframe) obj).vy; break;
                                case 7: result = ((Keyframe) obj).vz; break;
                                default: result = 0; break;
                            }
                            break;
                        case 24:
                            switch (field) {
                                case 1: result = ((Timeline) obj).count; break;
                                default: result = 0; break;
                            }
                            break;
                        default:
                            result = 0;
                            break;
                    }
                    localValues[destSlot] = result;
                    break;
                }
                case 82: {
                    // Opcode 82 writes a field of a native object: object register, literal field
                    // number, source register. Only the type and field pairs below are handled;
                    // any other pair is ignored without error. Insets fields are cut to 16 bits,
                    // so 70000 is stored as 4464.
                    arraySlot = localValues[currentCode[++pc] & 0xFF];
                    indexSlot = currentCode[++pc] & 0xFF;
                    srcSlot = currentCode[++pc] & 0xFF;
                    Command obj = (Command) heapObjects[arraySlot];
                    TypeSlot refNode = heap.refNodes[arraySlot];
                    int tmpC = indexSlot;
                    int tmpD = localValues[srcSlot];
                    methodcase:
                    {
                        // The type comes from the object's own node in refNodes, so this switch
                        // uses the same type numbers as opcode 81.
                        switch (refNode.type) {
                            case 7: {
                                switch (tmpC) {
                                    case 1: {
                                        int tmpE = tmpD;
                                        ((Insets) obj).width = (short) tmpE;
                                        break methodcase;
                                    }
                                    case 2: {
                                        int tmpE = tmpD;
                                        ((Insets) obj).top = (short) tmpE;
                                        break methodcase;
                                    }
                                    case 3: {
                                        int tmpE = tmpD;
                                        ((Insets) obj).left = (short) tmpE;
                                        break methodcase;
                                    }
                                    case 4: {
                                        int tmpE = tmpD;
                                        ((Insets) obj).height = (short) tmpE;
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 10: {
                                switch (tmpC) {
                                    // Sprite writes accept field numbers 2, 3 and 4; the
                                    // visibility field is set to true for any non-zero value.
                                    case 3: {
                                        int tmpE = tmpD;
                                        ((Sprite) obj).frameIndex = tmpE;
                                        break methodcase;
                                    }
                                    case 4: {
                                        int tmpE = tmpD;
                                        ((Sprite) obj).zOrder = tmpE;
                                        break methodcase;
                                    }
                                    case 2: {
                                        int tmpE = tmpD;
                                        ((Sprite) obj).visible = tmpE != 0;
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 19: {
                                switch (tmpC) {
                                    case 3: {
                                        int tmpE = tmpD;
                                        ((Node) obj).visible = tmpE != 0;
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 20: {
                                switch (tmpC) {
                                    case 3: {
                                        int tmpE = tmpD;
                                        ((Node) obj).visible = tmpE != 0;
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 24: {
                                switch (tmpC) {
                                    case 1: {
                                        int tmpE = tmpD;
                                        ((Timeline) obj).count = tmpE;
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                        }
                    }
                    break;
                }
                case 83: {
                    // Opcode 83 reads a constant or global setting: destination, group byte, index
                    // byte. The destination is cleared first, so an unknown group or index yields
                    // 0.
                    destSlot = currentCode[++pc] & 0xFF;
                    elementKind = currentCode[++pc];
                    indexSlot = currentCode[++pc] & 0xFF;
                    localValues[destSlot] = 0;
                    methodcase:
                    {
                        switch (elementKind) {
                            case 10: {
                                int tmpK = indexSlot;
                                switch (tmpK) {
                                    case 0: localValues[destSlot] = 0xFFFFFFF8; break methodcase;
                                    case 1: localValues[destSlot] = 0xFFFFFFFD; break methodcase;
                                    case 2: localValues[destSlot] = 27; break methodcase;
                                    case 3: localValues[destSlot] = 0xFFFFFFFF; break methodcase;
                                    case 4: localValues[destSlot] = 0xFFFFFFFB; break methodcase;
                                    case 5: localValues[destSlot] = 0xFFFFFFF9; break methodcase;
                                    case 6: localValues[destSlot] = 23; break methodcase;
                                    case 7: localValues[destSlot] = 0xFFFFFFFF; break methodcase;
                                    case 8: localValues[destSlot] = 0xFFFFFFFE; break methodcase;
                                    case 9: localValues[destSlot] = 0xFFFFFFFC; break methodcase;
                                    case 10: localValues[destSlot] = 59; break methodcase;
                                    case 11: localValues[destSlot] = 16711935; break methodcase;
                                    case 12: localValues[destSlot] = 0xFFFFFFFA; break methodcase;
                                }
                                break methodcase;
                            }
                            case 9: {
                                int tmpK = indexSlot;
                                switch (tmpK) {
                                    case 0: localValues[destSlot] = 0; break methodcase;
                                    case 1: localValues[destSlot] = 1; break methodcase;
                                    case 2: localValues[destSlot] = 2; break methodcase;
                                    case 3: localValues[destSlot] = 176; break methodcase;
                                    case 4: localValues[destSlot] = 208; break methodcase;
                                    // Indexes 5 and 9 of group 9 read live flags rather than fixed
                                    // values; opcode 84 writes the same two indexes.
                                    case 5: localValues[destSlot] = Flags.muted ? 1 : 0; break methodcase;
                                    case 6: localValues[destSlot] = 2; break methodcase;
                                    case 7: localValues[destSlot] = 1; break methodcase;
                                    case 8: localValues[destSlot] = 0; break methodcase;
                                    case 9: localValues[destSlot] = Flags.looping ? 1 : 0; break methodcase;
                                }
                                break methodcase;
                            }
                            case 20: {
                                int tmpK = indexSlot;
                                switch (tmpK) {
                                    case 0: localValues[destSlot] = 1; break methodcase;
                                    case 1: localValues[destSlot] = 0; break methodcase;
                                }
                                break methodcase;
                            }
                            case 1: {
                                int tmpK = indexSlot;
                                switch (tmpK) {
                                    // Indexes 0, 3 and 5 of group 1 return entity ids of current
                                    // Registry objects, or 0 while they are null. Index 5 is the
                                    // one opcode 84 can set.
                                    case 0: localValues[destSlot] = (Registry.paintEvent == null) ? 0 : Registry.paintEvent.entityId; break methodcase;
                                    case 1: localValues[destSlot] = 3; break methodcase;
                                    case 2: localValues[destSlot] = 2; break methodcase;
                                    case 3: localValues[destSlot] = (Registry.clearEvent == null) ? 0 : Registry.clearEvent.entityId; break methodcase;
                                    case 4: localValues[destSlot] = 1; break methodcase;
                                    case 5: localValues[destSlot] = (Registry.activeSprite == null) ? 0 : Registry.activeSprite.entityId; break methodcase;
                                }
                                break methodcase;
                            }
                            case 18: {
                                int tmpK = indexSlot;
                                switch (tmpK) {
                                    case 0: localValues[destSlot] = 4; break methodcase;
                                    case 1: localValues[destSlot] = 5; break methodcase;
                                    case 2: localValues[destSlot] = 3; break methodcase;
                                    case 3: localValues[destSlot] = 6; break methodcase;
                                    case 4: localValues[destSlot] = 1; break methodcase;
                                    case 5: localValues[destSlot] = 9; break methodcase;
                                    case 6: localValues[destSlot] = 8; break methodcase;
                                    case 7: localValues[destSlot] = 7; break methodcase;
                                    case 8: localValues[destSlot] = 2; break methodcase;
                                }
                                break methodcase;
                            }
                            case 22: {
                                int tmpK = indexSlot;
                                switch (tmpK) {
                                    case 0: localValues[destSlot] = 1; break methodcase;
                                    case 1: localValues[destSlot] = 2; break methodcase;
                                }
                                break methodcase;
                            }
                        }
                    }
                    break;
                }
                case 84: {
                    // Opcode 84 writes a global setting: group byte, index byte, source register.
                    // Only group 1 index 5 and group 9 indexes 5 and 9 have an effect; other pairs
                    // still consume all three operands and are ignored.
                    elementKind = currentCode[++pc];
                    indexSlot = currentCode[++pc] & 0xFF;
                    srcSlot = currentCode[++pc] & 0xFF;
                    methodcase:
                    {
                        switch (elementKind) {
                            case 1: {
                                int tmpK = indexSlot;
                                int tmpL = localValues[srcSlot];
                                switch (tmpK) {
                                    case 5: {
                                        int tmpM = tmpL;
                                        // The register must hold a Sprite handle; a handle to
                                        // another native type throws ClassCastException.
                                        Registry.activeSprite = (Sprite) Interpreter.state.heapObjects[tmpM];
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 9: {
                                int tmpK = indexSlot;
                                int tmpL = localValues[srcSlot];
                                switch (tmpK) {
                                    case 5: {
                                        int tmpM = tmpL;
                                        // Flags are set to true for any non-zero value, and opcode
                                        // 83 reads them back as 1 or 0.
                                        Flags.muted = tmpM != 0;
                                        break methodcase;
                                    }
                                    case 9: {
                                        int tmpM = tmpL;
                                        Flags.looping = tmpM != 0;
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                        }
                    }
                    break;
                }
                case 85: {
                    invokeObjectOp();
                    break;
                }
                case 86: {
                    // Opcode 86 calls a static platform operation: group byte, operation byte,
                    // then that operation's registers. As in opcode 80 the variable operands are
                    // read through Interpreter.pc. Where an operation returns a value, the
                    // register that receives it (tmpB) is the last operand byte, after the inputs.
                    elementKind = currentCode[++pc];
                    subKind = currentCode[++pc];
                    int kind = elementKind;
                    int sub = subKind;
                    Interpreter.pc = Interpreter.state.pc;
                    methodcase:
                    {
                        switch (kind) {
                            case 2: {
                                switch (sub) {
                                    case 1: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        SpriteLoader.setFrameOffset(Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                    case 4: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        SpriteLoader.releaseNode(Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                    case 2: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Command obj = (Command) SpriteLoader.getObject(Interpreter.state.localValues[Interpreter.tmpC]);
                                        // The object is wrapped in a kind-48 TypedRef box via
                                        // TypedRef.refFor, so the register receives the box's
                                        // entity id rather than the object's own; a null object
                                        // stores 0.
                                        Interpreter.state.localValues[Interpreter.tmpB] = (obj == null) ? 0 : TypedRef.refFor((byte) 48, Interpreter.state.heap.refNodes[obj.entityId].type, obj).entityId;
                                        break methodcase;
                                    }
                                    case 3: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        // Operations 3 and 6 pass the Java int[] behind an array
                                        // handle, so SpriteLoader works on the same array the
                                        // program sees.
                                        SpriteLoader.loadNodes((int[]) Interpreter.state.heapArrayRefs[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        break methodcase;
                                    }
                                    case 6: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        SpriteLoader.releaseNodes((int[]) Interpreter.state.heapArrayRefs[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        break methodcase;
                                    }
                                    case 5: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        SpriteLoader.loadNode(Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 9: {
                                switch (sub) {
                                    case 1: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        // Operations 1 to 4 of group 9 pass the Actor behind a
                                        // handle; operation 1 stores the entity id of the object
                                        // Flags.find returns, or 0.
                                        Command obj = Flags.find((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        Interpreter.state.localValues[Interpreter.tmpB] = obj == null ? 0 : obj.entityId;
                                        break methodcase;
                                    }
                                    case 2: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Flags.remove((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        break methodcase;
                                    }
                                    case 3: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Flags.add((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        break methodcase;
                                    }
                                    case 4: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.state.localValues[Interpreter.tmpB] = Flags.has((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        break methodcase;
                                    }
                                    case 5: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        // The third argument is the byte[] behind an array handle;
                                        // the other three are plain register values.
                                        Flags.store(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], (byte[]) Interpreter.state.heapArrayRefs[Interpreter.state.localValues[Interpreter.tmpE]], Interpreter.state.localValues[Interpreter.tmpF]);
                                        break methodcase;
                                    }
                                    case 6: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpG = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        // Both object arguments come from TypedRef boxes in the
                                        // registers and are passed after TypedRef.unwrap.
                                        Flags.place(TypedRef.unwrap((TypedRef) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]), Interpreter.state.localValues[Interpreter.tmpD], TypedRef.unwrap((TypedRef) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpE]]), Interpreter.state.localValues[Interpreter.tmpF], Interpreter.state.localValues[Interpreter.tmpG]);
                                        break methodcase;
                                    }
                                    case 7: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.state.localValues[Interpreter.tmpB] = Flags.lookup(Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                    case 8: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.state.localValues[Interpreter.tmpB] = Flags.search((byte[]) Interpreter.state.heapArrayRefs[Interpreter.state.localValues[Interpreter.tmpC]], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE]);
                                        break methodcase;
                                    }
                                    case 9: {
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        // Operation 9 takes no input and stores 0 in its
                                        // destination register.
                                        Interpreter.state.localValues[Interpreter.tmpB] = 0;
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 1: {
                                switch (sub) {
                                    case 2: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Command obj = Registry.createSprite((Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        Interpreter.state.localValues[Interpreter.tmpB] = obj.entityId;
                                        break methodcase;
                                    }
                                    case 3: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Registry.setCurrentLevel(Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                    case 1: {
                                        Registry.requestStop();
                                        break methodcase;
                                    }
                                    case 5: {
                                        Registry.runLoop();
                                        break methodcase;
                                    }
                                    case 4: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Registry.removeEventsForScreen(Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                    case 6: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        // A null result from findTimersByType stores 0. Otherwise
                                        // a new int[] of the same length goes on the heap with the
                                        // type index Interpreter.findEntry returns for these three
                                        // bytes, and each element is the timer's entityId, or 0
                                        // for a null entry.
                                        TimerObject[] entries = Registry.findTimersByType(Interpreter.state.localValues[Interpreter.tmpC]);
                                        int resultRef = 0;
                                        if (entries != null) {
                                            resultRef = Interpreter.state.heap.addObject(Interpreter.findEntry((byte) 48, (byte) 11, (byte) 1), new int[entries.length]);
                                            int[] resultArray = (int[]) Interpreter.state.heapArrayRefs[resultRef];
                                            for (int i = 0; i < resultArray.length; ++i) {
                                                resultArray[i] = entries[i] == null ? 0 : entries[i].entityId;
                                            }
                                        }
                                        Interpreter.state.localValues[Interpreter.tmpB] = resultRef;
                                        break methodcase;
                                    }
                                    case 7: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Registry.removeSprite((Sprite) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 17: {
                                switch (sub) {
                                    case 3: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        MidiPlayer.setVolume(Interpreter.state.localValues[Interpreter.tmpC]);
                                        break methodcase;
                                    }
                                    case 1: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        MidiPlayer.play(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD]);
                                        break methodcase;
                                    }
                                    case 2: {
                                        MidiPlayer.stop();
                                        break methodcase;
                                    }
                                    case 4: {
                                        MidiPlayer.pause();
                                        break methodcase;
                                    }
                                    case 5: {
                                        MidiPlayer.resume();
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 18: {
                                switch (sub) {
                                    case 1: {
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Command obj = Audio.active();
                                        Interpreter.state.localValues[Interpreter.tmpB] = (obj == null) ? 0 : obj.entityId;
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 3: {
                                switch (sub) {
                                    case 1: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Command obj = Shape.fetch(Interpreter.state.localValues[Interpreter.tmpC]);
                                        Interpreter.state.localValues[Interpreter.tmpB] = obj.entityId;
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                            case 7: {
                                switch (sub) {
                                    case 2: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        // The results of the two Insets tests are stored as 1 or
                                        // 0.
                                        Interpreter.state.localValues[Interpreter.tmpB] = Insets.overlaps((Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]], (Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpD]]) ? 1 : 0;
                                        break methodcase;
                                    }
                                    case 1: {
                                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                                        Interpreter.state.localValues[Interpreter.tmpB] = Insets.contains((Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]], (Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpD]]) ? 1 : 0;
                                        break methodcase;
                                    }
                                }
                                break methodcase;
                            }
                        }
                    }
                    // The cursor is written back through Interpreter.state, so while that is this
                    // Engine, pc resumes after the operands the operation consumed.
                    Interpreter.state.pc = Interpreter.pc;
                    RefPool.clearPending();
                    break;
                }
                case 87: {
                    // Opcode 87 casts a native reference: destination, source register, type byte.
                    // It passes when the value's node type and the target are compatible in either
                    // direction under Interpreter.isCompatible; otherwise ClassCastException is
                    // thrown and the destination is not written.
                    destSlot = currentCode[++pc] & 0xFF;
                    value = localValues[currentCode[++pc] & 0xFF];
                    typeIndex = currentCode[++pc];
                    byte valueType = heap.refNodes[value].type;
                    if (Interpreter.isCompatible(typeIndex, valueType) || Interpreter.isCompatible(valueType, typeIndex)) {
                        localValues[destSlot] = value;
                        break;
                    }
                    throw new ClassCastException();
                }
                case 88: {
                    // Opcode 88 is the instance test for native references. A TypedRef box matches
                    // only when it wraps kind 48 with exactly this type index; any other kind-48
                    // value matches when its node type is compatible with the target. Registers of
                    // other kinds give 0.
                    destSlot = currentCode[++pc] & 0xFF;
                    srcSlot = currentCode[++pc] & 0xFF;
                    value = localValues[srcSlot];
                    typeIndex = currentCode[++pc];
                    localValues[destSlot] = 0;
                    if (localKinds[srcSlot] == 48) {
                        if (heap.refNodes[value].type == 0) {
                            if (((TypedRef) heapObjects[value]).kind == 48 && ((TypedRef) heapObjects[value]).typeIndex == typeIndex) {
                                localValues[destSlot] = 1;
                            }
                            break;
                        }
                        if (Interpreter.isCompatible(heap.refNodes[value].type, typeIndex)) {
                            localValues[destSlot] = 1;
                        }
                        break;
                    }
                    break;
                }
                case 90: {
                    // Opcode 90 sets up the entry method: two skipped bytes, a 16-bit block index,
                    // then the main class and method bytes. It gives the top level a register file
                    // and a currentMethod, which branches, calls and dumpCrash all read, so it
                    // must come before any of them.
                    readShort();
                    int id = readShort();
                    mainClass = currentCode[++pc] & 0xFF;
                    mainMethod = currentCode[++pc] & 0xFF;
                    localKinds = codeBlocks[id];
                    // All registers of the entry method start at 0.
                    localValues = new int[localKinds.length];
                    currentMethod = new MethodInfo();
                    // codeIndex is the code array index, so frames returning here restore
                    // methodCode[currentMethodIndex]. The classId stays 0.
                    currentMethod.codeIndex = (short) currentMethodIndex;
                    // codeOffset is set to the byte right after this header. It is both the
                    // method's entry point and the base that opcodes 42, 44 and 45 add their
                    // offsets to.
                    currentMethod.codeOffset = pc + 1;
                    currentMethod.localKinds = localKinds;
                    break;
                }
                case 91: {
                    // Opcode 91 ends the run: it drops methodCode's reference to the array at
                    // currentMethodIndex and returns. A frame whose method has that codeIndex can
                    // no longer run afterwards.
                    methodCode[currentMethodIndex] = null;
                    return true;
                }
                default: {
                    // the remaining opcodes inside these groups have no effect
                    if ((opcode > 14 && opcode < 37) || (opcode >= 1 && opcode <= 10)
                            || (opcode >= 40 && opcode <= 58) || (opcode >= 61 && opcode <= 79)) {
                        // A skipped opcode consumes only its own byte, so any operands following
                        // it would be decoded as opcodes. Opcode 7 falls here, while opcodes 11 to
                        // 13, 59 and 60 do not and end in a crash.
                        break;
                    }
                    // Everything else, including the negative values from code bytes of 128 and
                    // above, is fatal: a message, the frame dump from dumpCrash and a
                    // NullPointerException.
                    System.out.println("unknown instruction!");
                    dumpCrash();
                    throw new NullPointerException();
                }
            }
        }
    }

    /**
     * Implements opcode 54, the checked array store: array register, one index register per
     * dimension, then the value register. The dimension count and element kind come from the outer
     * array's entry in types, as in opcode 52.
     */
    private void storeArrayElement() {
        arraySlot = localValues[currentCode[++pc] & 0xFF];
        indexSlot = localValues[currentCode[++pc] & 0xFF];
        typeIndex = heap.objNodes[arraySlot].type;
        TypeInfo type = types[typeIndex];
        int dimCount = type.dims;
        while (dimCount > 1) {
            // Inner arrays are walked as in opcode 52, reading one more index register per extra
            // dimension before the value register.
            arraySlot = ((int[]) heapArrayRefs[arraySlot])[indexSlot];
            indexSlot = localValues[currentCode[++pc] & 0xFF];
            --dimCount;
        }
        value = localValues[currentCode[++pc] & 0xFF];
        switch (type.kind) {
            case 1:
                ((int[]) heapArrayRefs[arraySlot])[indexSlot] = value;
                break;
            // Primitive stores narrow like Java casts: a boolean element becomes true for any
            // non-zero value, and 300 stored into a byte element becomes 44.
            case 2:
                ((boolean[]) heapArrayRefs[arraySlot])[indexSlot] = value != 0;
                break;
            case 3:
                ((char[]) heapArrayRefs[arraySlot])[indexSlot] = (char) value;
                break;
            case 4:
                ((byte[]) heapArrayRefs[arraySlot])[indexSlot] = (byte) value;
                break;
            case 5:
                ((short[]) heapArrayRefs[arraySlot])[indexSlot] = (short) value;
                break;
            default: {
                boolean compatible = false;
                // Reference elements are checked against the element type's ref: class instances
                // by subclass walk, everything else through Interpreter.isCompatible on the native
                // node type. 0 is accepted as null; a failed check throws ClassCastException
                // before anything is stored.
                if (type.kind == 16) {
                    compatible = (value == 0) || isSubclass(heap.intNodes[value].type, type.ref);
                }
                else {
                    compatible = (value == 0) || Interpreter.isCompatible(heap.refNodes[value].type, type.ref);
                }
                if (!compatible) {
                    throw new ClassCastException();
                }
                ((int[]) heapArrayRefs[arraySlot])[indexSlot] = value;
                break;
            }
        }
    }

    /**
     * Implements opcode 57, the array cast: destination, source register, type byte. The array's
     * type and the target must match in dims and element kind, and one must be compatible with the
     * other in either direction; the handle is copied unchanged on success.
     */
    private void checkCast() {
        destSlot = currentCode[++pc] & 0xFF;
        value = localValues[currentCode[++pc] & 0xFF];
        typeIndex = currentCode[++pc];
        // The source is looked up in objNodes, so the register must hold an array handle.
        byte valueType = heap.objNodes[value].type;
        if (isCompatible(typeIndex, valueType) || isCompatible(valueType, typeIndex)) {
            localValues[destSlot] = value;
            return;
        }
        throw new ClassCastException();
    }

    /**
     * Implements opcode 56: destination and array register. Types stored as int[] handles (element
     * kinds 16 and above, or two or more dimensions) report the outer length, so a 3 by 4 array
     * reports 3. A one-dimensional array whose kind is 0 or 6 to 15 throws NullPointerException.
     */
    private void arrayLength() {
        destSlot = currentCode[++pc] & 0xFF;
        value = localValues[currentCode[++pc] & 0xFF];
        typeIndex = heap.objNodes[value].type;
        TypeInfo type = types[typeIndex];
        if (((type.kind & 0xFFFFFFF0) != 0) || type.dims > 1) {
            localValues[destSlot] = ((int[]) heapArrayRefs[value]).length;
            return;
        }
        switch (type.kind) {
            case 1:
                localValues[destSlot] = ((int[]) heapArrayRefs[value]).length;
                break;
            case 2:
                localValues[destSlot] = ((boolean[]) heapArrayRefs[value]).length;
                break;
            case 3:
                localValues[destSlot] = ((char[]) heapArrayRefs[value]).length;
                break;
            case 4:
                localValues[destSlot] = ((byte[]) heapArrayRefs[value]).length;
                break;
            case 5:
                localValues[destSlot] = ((short[]) heapArrayRefs[value]).length;
                break;
            default:
                throw new NullPointerException();
        }
    }

    /**
     * Implements opcode 58, the array instance test: destination, source register, type byte. The
     * destination is cleared first, and registers of kinds other than 48 and 64 yield 0.
     */
    private void instanceOf() {
        destSlot = currentCode[++pc] & 0xFF;
        srcSlot = currentCode[++pc] & 0xFF;
        value = localValues[srcSlot];
        typeIndex = currentCode[++pc];
        localValues[destSlot] = 0;
        // A kind-48 register matches only when it holds a box of an array (kind 64). The boxed
        // type and the target must have the same dims and element kind, as in checkCast. Subclass
        // checks then apply to kind 16 and Interpreter.isCompatible to kind 48, so primitive element
        // kinds never match.
        if (localKinds[srcSlot] == 48) {
            if (heap.refNodes[value].type == 0 &&
                    ((TypedRef) heapObjects[value]).kind == 64) {
                TypeInfo source = types[((TypedRef) heapObjects[value]).typeIndex];
                TypeInfo target = types[typeIndex];
                if (source.dims == target.dims && source.kind == target.kind && (source.kind == 16 && isSubclass(source.ref, target.ref) ||
                        source.kind == 48 && Interpreter.isCompatible(source.ref, target.ref))) {
                    localValues[destSlot] = 1;
                }
            }
            return;
        }
        // A kind-64 register holds an array handle directly, so its type comes from objNodes and
        // is compared with the target by the same rules as the boxed case.
        if (localKinds[srcSlot] == 64) {
            TypeInfo type = types[heap.objNodes[value].type];
            TypeInfo target = types[typeIndex];
            if (type.dims == target.dims && type.kind == target.kind && (type.kind == 16 && isSubclass(type.ref, target.ref) ||
                    type.kind == 48 && Interpreter.isCompatible(type.ref, target.ref))) {
                localValues[destSlot] = 1;
            }
        }
    }

    /**
     * Implements opcode 85, a method call on a native object: operation byte, object register,
     * then that operation's registers read through Interpreter.pc. The object's node type in
     * refNodes selects the class and the operation byte selects the method; an unknown pair reads
     * no more operands. Results go to the register named last (tmpB).
     */
    private void invokeObjectOp() {
        subKind = currentCode[++pc];
        objectRef = localValues[currentCode[++pc] & 0xFF];
        Command obj = (Command) heapObjects[objectRef];
        byte type = heap.refNodes[objectRef].type;
        byte sub = subKind;
        // Interpreter.pc starts after the two fixed operands and is copied back to pc at the end,
        // so the helpers called for types 19, 20, 22 and 24 must read any operands through it as
        // well.
        Interpreter.pc = Interpreter.state.pc;
        switch (type) {
            case 3: {
                switch (sub) {
                    case 1:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Shape) obj).getFrameWidth(Interpreter.state.localValues[Interpreter.tmpC]);
                        break;
                    case 2:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Shape) obj).getWidth();
                        break;
                    case 3:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Shape) obj).getPixel(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE]);
                        break;
                    case 4:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Shape) obj).getFrameHeight(Interpreter.state.localValues[Interpreter.tmpC]);
                        break;
                    case 5:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Shape) obj).getFrameDelay(Interpreter.state.localValues[Interpreter.tmpC]);
                        break;
                    case 6:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Shape) obj).setFrameData(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE],
                                TypedRef.unwrap((TypedRef) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpF]]));
                        break;
                    case 7: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Command region = (Command) ((Shape) obj).createRegion(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE]);
                        // As in opcode 86, a returned region is boxed by TypedRef.refFor and the
                        // box's entity id is stored; null stores 0.
                        Interpreter.state.localValues[Interpreter.tmpB] = region == null ? 0 : TypedRef.refFor((byte) 48, Interpreter.state.heap.refNodes[region.entityId].type, region).entityId;
                        break;
                    }
                    case 8:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Shape) obj).draw((Script) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                        break;
                    case 9:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Shape) obj).setFrame(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE], Interpreter.state.localValues[Interpreter.tmpF]);
                        break;
                    case 10:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Shape) obj).getHeight();
                        break;
                    case 11:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Shape) obj).getFrameOffset(Interpreter.state.localValues[Interpreter.tmpC]);
                        break;
                    case 12:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Shape) obj).hasFrame(Interpreter.state.localValues[Interpreter.tmpC]) ? 1 : 0;
                        break;
                }
                break;
            }
            case 4: {
                switch (sub) {
                    case 1:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((TextFont) obj).stringWidth((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                        break;
                    case 2:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((TextFont) obj).charWidth((char) Interpreter.state.localValues[Interpreter.tmpC]);
                        break;
                }
                break;
            }
            case 6: {
                switch (sub) {
                    case 1: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Script graphics = (Script) obj;
                        Insets rect = (Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]];
                        // Operations 1 and 6 unpack an Insets into left, top, width and height and
                        // call the four-int setClip and clipRect forms that operations 8 and 4
                        // call with registers.
                        graphics.setClip(rect.left, rect.top, rect.width, rect.height);
                        break;
                    }
                    case 2:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Script) obj).drawString((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]], (TextFont) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpD]],
                                Interpreter.state.localValues[Interpreter.tmpE], Interpreter.state.localValues[Interpreter.tmpF]);
                        break;
                    case 3:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Script) obj).clip((Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                        break;
                    case 4:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Script) obj).clipRect(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE], Interpreter.state.localValues[Interpreter.tmpF]);
                        break;
                    case 5:
                        ((Script) obj).restore();
                        break;
                    case 6: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Script graphics = (Script) obj;
                        Insets rect = (Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]];
                        graphics.clipRect(rect.left, rect.top, rect.width, rect.height);
                        break;
                    }
                    case 7:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Script) obj).fillRect(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE], Interpreter.state.localValues[Interpreter.tmpF]);
                        break;
                    case 8:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Script) obj).setClip(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE], Interpreter.state.localValues[Interpreter.tmpF]);
                        break;
                    case 9:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Script) obj).setOrigin(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], (Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpE]]);
                        break;
                    case 10:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Script) obj).drawRect(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE], Interpreter.state.localValues[Interpreter.tmpF]);
                        break;
                    case 11:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Script) obj).setColor(Interpreter.state.localValues[Interpreter.tmpC]);
                        break;
                    case 12:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpG = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Script) obj).drawImage((Drawable) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE],
                                (byte) Interpreter.state.localValues[Interpreter.tmpF], (byte) Interpreter.state.localValues[Interpreter.tmpG]);
                        break;
                }
                break;
            }
            case 7: {
                switch (sub) {
                    case 1:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Insets) obj).centerInY((Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]], Interpreter.state.localValues[Interpreter.tmpD] != 0);
                        break;
                    case 3:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Insets) obj).isEmpty() ? 1 : 0;
                        break;
                    case 4: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Insets rect = (Insets) obj;
                        int newWidth = Interpreter.state.localValues[Interpreter.tmpC];
                        int newHeight = Interpreter.state.localValues[Interpreter.tmpD];
                        // negative sizes leave the current value unchanged
                        if (newWidth >= 0) {
                            rect.width = (short) newWidth;
                        }
                        if (newHeight >= 0) {
                            rect.height = (short) newHeight;
                        }
                        break;
                    }
                    case 5: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Insets rect = (Insets) obj;
                        Insets other = (Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]];
                        // Equality compares all four fields, so two Insets at the same position
                        // but with different sizes give 0.
                        Interpreter.state.localValues[Interpreter.tmpB] = rect.left == other.left && rect.top == other.top
                                && rect.width == other.width && rect.height == other.height ? 1 : 0;
                        break;
                    }
                    case 6: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Insets rect = (Insets) obj;
                        int growWidth = Interpreter.state.localValues[Interpreter.tmpC];
                        int growHeight = Interpreter.state.localValues[Interpreter.tmpD];
                        // The two registers are added to height and width in place; negative
                        // values shrink the rectangle.
                        rect.height += growHeight;
                        rect.width += growWidth;
                        break;
                    }
                    case 7: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Insets rect = (Insets) obj;
                        Insets other = (Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]];
                        boolean flag = Interpreter.state.localValues[Interpreter.tmpD] != 0;
                        // Operation 7 centers on both axes with one flag, the same as running
                        // operation 16 and then operation 1 with the same arguments.
                        rect.centerInX(other, flag);
                        rect.centerInY(other, flag);
                        break;
                    }
                    case 8: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Insets rect = (Insets) obj;
                        int x = Interpreter.state.localValues[Interpreter.tmpC];
                        int y = Interpreter.state.localValues[Interpreter.tmpD];
                        // Containment includes all four edges: with left 10 and width 5, x values
                        // 10 through 15 are inside, six columns in all.
                        Interpreter.state.localValues[Interpreter.tmpB] = x >= rect.left && x <= rect.left + rect.width
                                && y >= rect.top && y <= rect.top + rect.height ? 1 : 0;
                        break;
                    }
                    case 9: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Insets rect = (Insets) obj;
                        int x = Interpreter.state.localValues[Interpreter.tmpC];
                        int y = Interpreter.state.localValues[Interpreter.tmpD];
                        // Operation 9 moves the rectangle without changing its size; the
                        // coordinates are cut to 16 bits.
                        rect.left = (short) x;
                        rect.top = (short) y;
                        break;
                    }
                    case 10: {
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Insets rect = (Insets) obj;
                        // The text form is [left,top,width,height], for example [1,2,30,40], built
                        // as a new Actor whose entity id is stored.
                        Command text = new Actor("[" + rect.left + "," + rect.top + "," + rect.width + "," + rect.height + "]");
                        Interpreter.state.localValues[Interpreter.tmpB] = text.entityId;
                        break;
                    }
                    case 12:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        // Union and intersection write their result back into the receiver, which
                        // is passed as both destination and first operand.
                        Insets.union((Insets) obj, (Insets) obj, (Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                        break;
                    case 13: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Insets rect = (Insets) obj;
                        Insets.intersect(rect, rect, (Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                        break;
                    }
                    case 14:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Insets) obj).translate(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD]);
                        break;
                    case 15:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpE = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpF = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Insets) obj).set(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD], Interpreter.state.localValues[Interpreter.tmpE], Interpreter.state.localValues[Interpreter.tmpF]);
                        break;
                    case 16:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Insets) obj).centerInX((Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]], Interpreter.state.localValues[Interpreter.tmpD] != 0);
                        break;
                    case 17:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Insets) obj).copyFrom((Insets) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                        break;
                }
                break;
            }
            case 8: {
                switch (sub) {
                    case 1: {
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        byte[] bytes = ((Actor) obj).getBytes();
                        // The bytes are placed on the heap as a new array with the type index
                        // Interpreter.findEntry returns for these three bytes, and the array
                        // handle is stored; operation 2 does the same for chars.
                        Interpreter.state.localValues[Interpreter.tmpB] = Interpreter.state.heap.addObject(Interpreter.findEntry((byte) 4, (byte) 0, (byte) 1), bytes);
                        break;
                    }
                    case 2: {
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        char[] chars = ((Actor) obj).toCharArray();
                        Interpreter.state.localValues[Interpreter.tmpB] = Interpreter.state.heap.addObject(Interpreter.findEntry((byte) 3, (byte) 0, (byte) 1), chars);
                        break;
                    }
                    case 4:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Actor) obj).length();
                        break;
                    case 5: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Command part = ((Actor) obj).substring(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD]);
                        Interpreter.state.localValues[Interpreter.tmpB] = part.entityId;
                        break;
                    }
                    case 6: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Command part = ((Actor) obj).substring(Interpreter.state.localValues[Interpreter.tmpC]);
                        Interpreter.state.localValues[Interpreter.tmpB] = part.entityId;
                        break;
                    }
                    case 8:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        // Operation 8 searches from index 0 and operation 12 takes the start index
                        // from a register; operations 13 and 23 do the same for a single character
                        // narrowed to char.
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Actor) obj).indexOf((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]], 0);
                        break;
                    case 9:
                        // Operation 9 changes the receiver in place and stores nothing.
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Actor) obj).append((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]]);
                        break;
                    case 12:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Actor) obj).indexOf((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]], Interpreter.state.localValues[Interpreter.tmpD]);
                        break;
                    case 13:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Actor) obj).indexOf((char) Interpreter.state.localValues[Interpreter.tmpC]);
                        break;
                    case 14: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Command replaced = ((Actor) obj).replace((Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpC]], (Actor) Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.tmpD]]);
                        Interpreter.state.localValues[Interpreter.tmpB] = replaced.entityId;
                        break;
                    }
                    case 16: {
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Command converted = ((Actor) obj).toUpperCase();
                        Interpreter.state.localValues[Interpreter.tmpB] = converted.entityId;
                        break;
                    }
                    case 17:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        // The character is stored as its int code.
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Actor) obj).charAt(Interpreter.state.localValues[Interpreter.tmpC]);
                        break;
                    case 18: {
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Command converted = ((Actor) obj).toLowerCase();
                        Interpreter.state.localValues[Interpreter.tmpB] = converted.entityId;
                        break;
                    }
                    case 22: {
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Command trimmed = ((Actor) obj).trim();
                        Interpreter.state.localValues[Interpreter.tmpB] = trimmed.entityId;
                        break;
                    }
                    case 23:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Actor) obj).indexOf((char) Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD]);
                        break;
                }
                break;
            }
            case 10: {
                switch (sub) {
                    case 1:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((Sprite) obj).currentFrame();
                        break;
                    case 2:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((Sprite) obj).setFrame(Interpreter.state.localValues[Interpreter.tmpC]);
                        break;
                }
                break;
            }
            case 11: {
                switch (sub) {
                    case 1:
                        // Operations 1 to 14 of type 11 call timer methods or read timer fields;
                        // operations 2, 4, 7, 9 and 14 take no operands after the object register.
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((TimerObject) obj).setInterval(Interpreter.state.localValues[Interpreter.tmpC]);
                        break;
                    case 2:
                        ((TimerObject) obj).start();
                        break;
                    case 3:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpD = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        ((TimerObject) obj).schedule(Interpreter.state.localValues[Interpreter.tmpC], Interpreter.state.localValues[Interpreter.tmpD] != 0);
                        break;
                    case 4:
                        ((TimerObject) obj).stop();
                        break;
                    case 5: {
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        TimerObject timer = (TimerObject) obj;
                        // Elapsed time is period minus delay while the timer is stopped, and
                        // Registry.elapsedTime minus lastTime while it runs. With lastTime 1000
                        // and elapsedTime 1750, a running timer reports 750.
                        Interpreter.state.localValues[Interpreter.tmpB] = !timer.active ? timer.period - timer.delay : Registry.elapsedTime - timer.lastTime;
                        break;
                    }
                    case 6: {
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        TimerObject timer = (TimerObject) obj;
                        // Operations 6, 8 and 13 read the timer's repeating flag, period and delay
                        // fields directly, the flag as 1 or 0.
                        Interpreter.state.localValues[Interpreter.tmpB] = timer.repeating ? 1 : 0;
                        break;
                    }
                    case 7:
                        ((TimerObject) obj).pause();
                        break;
                    case 8: {
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        TimerObject timer = (TimerObject) obj;
                        Interpreter.state.localValues[Interpreter.tmpB] = timer.period;
                        break;
                    }
                    case 9:
                        ((TimerObject) obj).resume();
                        break;
                    case 12:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((TimerObject) obj).isExpired() ? 1 : 0;
                        break;
                    case 13: {
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        TimerObject timer = (TimerObject) obj;
                        Interpreter.state.localValues[Interpreter.tmpB] = timer.delay;
                        break;
                    }
                    case 14:
                        ((TimerObject) obj).reset();
                        break;
                }
                break;
            }
            case 12: {
                switch (sub) {
                    // Operations 1, 3, 4, 5, 8, 10 and 11 take no operands after the object
                    // register.
                    case 1:
                        ((Routine) obj).removeMatching();
                        break;
                    case 3:
                        ((Routine) obj).removeByRef();
                        break;
                    case 4:
                        ((Routine) obj).append();
                        break;
                    case 5:
                        ((Routine) obj).removeCommon();
                        break;
                    case 6: {
                        Routine routine = (Routine) obj;
                        // Operation 6 registers an instance handler: a receiver register and a
                        // selector byte. The method is resolved now, through the receiver's class,
                        // and stored next to the receiver so invokeQueued can call it later.
                        int handlerRef = Interpreter.state.localValues[Interpreter.state.currentCode[++Interpreter.pc] & 0xFF];
                        byte methodId = Interpreter.state.currentCode[++Interpreter.pc];
                        MethodInfo handler = Interpreter.state.findMethod(Interpreter.state.heap.intNodes[handlerRef].type, methodId);
                        // ids and handlers are parallel arrays grown through grow(2) when missing
                        // or full; count is the number of filled entries.
                        if (routine.ids == null || routine.ids.length == routine.count) {
                            routine.grow(2);
                        }
                        routine.ids[routine.count] = handlerRef;
                        routine.handlers[routine.count] = handler;
                        routine.count++;
                        break;
                    }
                    case 8:
                        ((Routine) obj).spawn();
                        break;
                    case 9: {
                        Routine routine = (Routine) obj;
                        // Operation 9 registers a static handler by class id and static method
                        // index, resolved immediately through getMethod, the same table opcode 4
                        // uses.
                        int classId = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        int methodId = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        MethodInfo handler = Interpreter.state.getMethod(classId, methodId);
                        if (routine.ids == null || routine.ids.length == routine.count) {
                            routine.grow(2);
                        }
                        routine.ids[routine.count] = 0;
                        routine.handlers[routine.count] = handler;
                        routine.count++;
                        break;
                    }
                    case 10:
                        ((Routine) obj).spawnStore();
                        break;
                    case 11:
                        ((Routine) obj).dispatch();
                        break;
                }
                break;
            }
            case 13: {
                switch (sub) {
                    case 1:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        // Each operation reads one calendar field by its numeric code; operation 1
                        // adds 1 to the value it reads.
                        Interpreter.state.localValues[Interpreter.tmpB] = ((DateObject) obj).calendar.get(2) + 1;
                        break;
                    case 2:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((DateObject) obj).calendar.get(13);
                        break;
                    case 3:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((DateObject) obj).calendar.get(5);
                        break;
                    case 5:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((DateObject) obj).calendar.get(10);
                        break;
                    case 6:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((DateObject) obj).calendar.get(1);
                        break;
                    case 9:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((DateObject) obj).calendar.get(12);
                        break;
                }
                break;
            }
            case 14: {
                switch (sub) {
                    case 1: {
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        RandomObject generator = (RandomObject) obj;
                        int bound = Interpreter.state.localValues[Interpreter.tmpC];
                        // The sign bit is cleared before the remainder, so the result lies in 0 to
                        // bound-1 for a positive bound. A raw value of -5 masks to 2147483643,
                        // which with bound 10 stores 3. A bound of 0 throws ArithmeticException.
                        Interpreter.state.localValues[Interpreter.tmpB] = (generator.random.nextInt() & 0x7fffffff) % bound;
                        break;
                    }
                    case 3:
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.state.localValues[Interpreter.tmpB] = ((RandomObject) obj).random.nextInt();
                        break;
                }
                break;
            }
            case 15: {
                switch (sub) {
                    case 1: {
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        byte[] bytes = ((RecordObject) obj).read();
                        // The record's bytes become a new heap byte array, typed the same way as
                        // operation 1 of type 8.
                        Interpreter.state.localValues[Interpreter.tmpB] = Interpreter.state.heap.addObject(Interpreter.findEntry((byte) 4, (byte) 0, (byte) 1), bytes);
                        break;
                    }
                    case 3:
                        Interpreter.tmpC = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        Interpreter.tmpB = Interpreter.state.currentCode[++Interpreter.pc] & 0xFF;
                        // The success of write is stored as 1 or 0.
                        Interpreter.state.localValues[Interpreter.tmpB] = ((RecordObject) obj).write((byte[]) Interpreter.state.heapArrayRefs[Interpreter.state.localValues[Interpreter.tmpC]]) ? 1 : 0;
                        break;
                }
                break;
            }
            case 18: {
                switch (sub) {
                    case 1:
                        ((Audio) obj).play();
                        break;
                    case 2:
                        ((Audio) obj).stop();
                        break;
                }
                break;
            }
            case 19:
            case 20:
                // Types 19 and 20 are handled entirely by Interpreter.setField with the type and
                // operation byte.
                Interpreter.setField(obj, type, sub);
                break;
            case 22:
                // Operations below 9 go to Interpreter.invokeOn and the rest to
                // Interpreter.invokeArray.
                if (sub < 9) {
                    Interpreter.invokeOn(obj, sub);
                    break;
                }
                Interpreter.invokeArray(obj, sub);
                break;
            case 24:
                Interpreter.invokeTimeline(obj, sub);
                break;
        }
        // The cursor is copied back even when no case matched, in which case pc has moved only
        // past the two fixed operands.
        Interpreter.state.pc = Interpreter.pc;
        RefPool.clearPending();
    }

    /**
     * Resolves a selector for a class, used by opcodes 2, 3 and 61 and by Routine handler
     * registration. The classes on the chain must exist in the table built by opcode 5, and the
     * parent chain must end at 0, or the walk never stops.
     */
    public final MethodInfo findMethod(byte type, byte method) {
        // Searches the class, then each ancestor through parent, until type 0; class 0 itself is
        // never searched. Within one class the entries are scanned from last to first, so a later
        // entry with a repeated selector wins. Returns null when nothing matches.
        while (type != 0) {
            for (int i = classes[type].methodCount - 1; i >= 0; --i) {
                if (classes[type].methods[i].selector == method) {
                    return classes[type].methods[i];
                }
            }
            type = classes[type].parent;
        }
        return null;
    }

    /**
     * Static method lookup by class id and index, the same table opcode 4 uses; an index with no
     * record returns null.
     */
    public final MethodInfo getMethod(int type, int method) {
        return classes[type].staticMethods[method];
    }

    public final void pushFrame(int[] args, MethodInfo method) {
        CallFrame frame;
        // The stack grows by 32 frames when full. All new CallFrame objects are created up front,
        // so later pushes allocate nothing.
        if (this.frameDepth == this.frames.length) {
            CallFrame[] newFrames = new CallFrame[this.frameDepth + 32];
            System.arraycopy(this.frames, 0, newFrames, 0, this.frameDepth);
            for (int i = newFrames.length - 1; i >= this.frameDepth; --i) {
                newFrames[i] = new CallFrame();
            }
            this.frames = newFrames;
        }
        // The caller's state is saved by reference: the same localValues array is restored later,
        // so writes made to it before the call, as in opcode 61, are still there after the return.
        // pc is the caller's last consumed byte, normally its last call operand.
        frame = this.frames[this.frameDepth];
        frame.method = this.currentMethod;
        frame.localKinds = this.localKinds;
        frame.localValues = this.localValues;
        frame.pc = this.pc;
        ++this.frameDepth;
        this.currentMethod = method;
        this.localKinds = method.localKinds;
        this.localValues = args;
        // Setting pc one before the entry byte matches the pre-increment fetch in run. A MethodInfo
        // with codeOffset 0, as made by invokeQueued, gives pc = -1, and run later treats that
        // value as the signal to return.
        this.pc = method.codeOffset - 1;
        // The callee's code array is chosen by its codeIndex, so a call can cross into another code
        // array.
        this.currentMethodId = method.codeIndex;
        this.currentCode = this.methodCode[this.currentMethodId];
    }

    /**
     * Restores the caller saved by pushFrame. Frames do not store a code array, so currentCode is
     * rebuilt from the restored method's codeIndex.
     */
    private void popFrame() {
        --this.frameDepth;
        this.currentMethod = this.frames[this.frameDepth].method;
        this.localKinds = this.frames[this.frameDepth].localKinds;
        this.localValues = this.frames[this.frameDepth].localValues;
        this.pc = this.frames[this.frameDepth].pc;
        this.currentMethodId = this.currentMethod.codeIndex;
        this.currentCode = this.methodCode[this.currentMethodId];
        // Clearing the popped slot lets its locals and method be collected while the CallFrame
        // object is kept for reuse. pc is not cleared.
        this.frames[this.frameDepth].method = null;
        this.frames[this.frameDepth].localKinds = null;
        this.frames[this.frameDepth].localValues = null;
    }

    /**
     * Calls each handler queued in a Routine in order and returns with the caller's state
     * restored. Each handler runs to completion in a nested run before the next one starts.
     */
    public final void invokeQueued(Routine routine) {
        // A placeholder frame with codeOffset 0 and no locals is pushed first. The handler frames
        // pushed below then save pc -1 as their return address, so when a handler returns, run
        // sees pc < 0 and comes back here. The placeholder's codeIndex is 0, so the code array
        // selected while it is current is methodCode[0].
        pushFrame(null, new MethodInfo());
        // Every handler gets a fresh register array sized from its own localKinds, with all slots
        // 0 before the receiver and arguments are placed.
        for (int i = 0; i < routine.count; ++i) {
            MethodInfo method = routine.handlers[i];
            int[] args = new int[method.localKinds.length];
            args[0] = routine.ids[i];
            // Arguments go into the slots named by each handler's paramSlots, so every handler must
            // list at least routine.argCount parameter slots. Slot 0 gets the stored receiver id,
            // which is 0 for handlers added as static methods.
            for (int j = routine.argCount - 1; j >= 0; --j) {
                args[method.paramSlots[j]] = routine.args[j];
            }
            pushFrame(args, method);
            // run receives the code index and pc that pushFrame just installed, so it only
            // reselects the same code array and continues from the handler's entry byte.
            run(currentMethod.codeIndex, pc);
        }
        // This final pop removes the placeholder and restores the frame saved by the first
        // pushFrame, so currentMethod, registers and pc are as they were before the call.
        popFrame();
    }

    /**
     * Tests whether class subtype is supertype or descends from it by following parent links.
     * Supertype 0 matches everything, including 0 itself; otherwise subtype 0 matches nothing.
     * With class 3 whose parent is 2, isSubclass(3, 2) is true and isSubclass(2, 3) is false.
     */
    private boolean isSubclass(byte subtype, byte supertype) {
        if (supertype == 0) {
            return true;
        }
        while (subtype != 0) {
            if (subtype == supertype) {
                return true;
            }
            subtype = classes[subtype].parent;
        }
        return false;
    }

    /**
     * Compares two entries of types, not classes: dims and element kind must be equal, then class
     * element types (kind 16) need a subclass relation between their refs, and all other kinds go
     * to Interpreter.isCompatible on the refs. A one-dimensional type never matches a
     * two-dimensional one.
     */
    private boolean isCompatible(byte sourceType, byte targetType) {
        if (types[sourceType].dims != types[targetType].dims || types[sourceType].kind != types[targetType].kind) {
            return false;
        }
        if (types[sourceType].kind == 16) {
            return isSubclass(types[sourceType].ref, types[targetType].ref);
        }
        return Interpreter.isCompatible(types[sourceType].ref, types[targetType].ref);
    }

    /**
     * Decodes one array constant from poolCode into a new heap array and stores its handle in
     * values[index]. pos is the index just before the 16-bit length, and the return value is the
     * index of the last byte consumed, which lets the recursive calls read nested arrays back to
     * back.
     */
    private int readArrayValues(int[] values, int index, byte typeIdx, int pos) {
        int i = 0;
        int len = (poolCode[++pos] & 0xFF) << 8 | (poolCode[++pos] & 0xFF);
        if (types[typeIdx].dims > 1) {
            values[index] = heap.addObject(typeIdx, new int[len]);
            byte compatType = 0;
            // The element type of a multi-dimensional array is the first types entry, searched
            // from 0, with the same kind and ref and one fewer dimension; the type table must
            // contain such an entry.
            while (compatType < types.length
                    && (types[compatType].kind != types[typeIdx].kind || types[compatType].ref != types[typeIdx].ref || types[compatType].dims != types[typeIdx].dims - 1)) {
                ++compatType;
            }
            // Each inner array follows directly as its own length and data, with no type byte. For
            // a two-dimensional int array, length 00 02, then 00 01 with four value bytes, then 00
            // 00 yields one inner array of one element and one empty inner array.
            while (i < len) {
                pos = readArrayValues((int[]) heapArrayRefs[values[index]], i, compatType, pos);
                ++i;
            }
        }
        else {
            // Element kinds not listed below leave values[index] unchanged and consume no data
            // bytes after the length.
            switch (types[typeIdx].kind) {
                case 1: {
                    int[] arr = new int[len];
                    values[index] = heap.addObject(typeIdx, arr);
                    while (i < len) {
                        // Ints are big-endian: bytes 00 00 01 2C give 300.
                        arr[i] = (poolCode[++pos] & 0xFF) << 24 | (poolCode[++pos] & 0xFF) << 16 | (poolCode[++pos] & 0xFF) << 8 | (poolCode[++pos] & 0xFF);
                        ++i;
                    }
                    break;
                }
                case 2: {
                    boolean[] arr = new boolean[len];
                    values[index] = heap.addObject(typeIdx, arr);
                    while (i < len) {
                        arr[i] = poolCode[++pos] != 0;
                        ++i;
                    }
                    break;
                }
                case 3: {
                    char[] arr = new char[len];
                    values[index] = heap.addObject(typeIdx, arr);
                    while (i < len) {
                        // Chars and shorts take two big-endian bytes each; for shorts the cast
                        // turns FF FF into -1.
                        arr[i] = (char) ((poolCode[++pos] & 0xFF) << 8 | (poolCode[++pos] & 0xFF));
                        ++i;
                    }
                    break;
                }
                case 4: {
                    byte[] arr = new byte[len];
                    values[index] = heap.addObject(typeIdx, arr);
                    // Byte arrays are copied as one block, and pos is moved past them by hand
                    // because System.arraycopy does not advance it.
                    System.arraycopy(poolCode, pos + 1, arr, 0, len);
                    pos += len;
                    break;
                }
                case 5: {
                    short[] arr = new short[len];
                    values[index] = heap.addObject(typeIdx, arr);
                    while (i < len) {
                        arr[i] = (short) ((poolCode[++pos] & 0xFF) << 8 | (poolCode[++pos] & 0xFF));
                        ++i;
                    }
                    break;
                }
                case 48: {
                    int[] arr = new int[len];
                    values[index] = heap.addObject(typeIdx, arr);
                    while (i < len) {
                        // Each string element is a 16-bit offset from poolBase, not inline data.
                        int j = (poolCode[++pos] & 0xFF) << 8 | (poolCode[++pos] & 0xFF);
                        Interpreter.readString(arr, i, poolCode, poolBase + j);
                        ++i;
                    }
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Reads a big-endian unsigned 16-bit operand from currentCode and advances pc by two: bytes 01
     * 2C give 300, and FF FF give 65535, never a negative value.
     */
    private int readShort() {
        return (currentCode[++pc] & 0xFF) << 8 | (currentCode[++pc] & 0xFF);
    }

    /**
     * Prints the current method and pc, then each saved frame from the most recent caller back to
     * the outermost, for the default opcode branch. Each line shows the code array index, the
     * method's entry offset and the pc saved for it.
     */
    public final void dumpCrash() {
        System.out.println("VM Crash:");
        System.out.println("\tmethod: " + currentMethod.codeIndex + " # " + currentMethod.codeOffset + "; ip = " + pc);
        for (int i = frameDepth - 1; i >= 0; --i) {
            // A method with codeOffset 0 is the placeholder frame pushed by invokeQueued.
            if (frames[i].method.codeOffset == 0) {
                System.out.println("\tevent invocation");
            }
            else {
                System.out.println("\tmethod: " + frames[i].method.codeIndex + " # " + frames[i].method.codeOffset + "; ip = " + frames[i].pc);
            }
        }
    }
}
