/*
 * Runs a mark-and-sweep heap with three separate pools: int arrays, Command handles and other
 * objects. Each pool pairs a data array with a TypeSlot array, and every slot sits on one of two
 * chains threaded through TypeSlot.next: a free chain and a chain of allocated entries. Index 0 is
 * never handed out, so 0 serves as the null reference and as the end of every chain. Allocation
 * pops the free chain and may first call collectGarbage or grow the pool. A collection marks from
 * the owner's class statics, frames, locals and the static pending list, then sweeps every
 * unmarked entry back onto its free chain.
 */
package unnamed;

public final class RefPool {
    /**
     * Static, so it is shared by every pool. It holds each handle passed to addHandle until
     * clearPending runs, and collectGarbage passes each one to Interpreter.releaseObject.
     */
    public static Command[] pending;
    /**
     * Node i describes slot i of intArrays: its type tag, mark (-1 means reached in the current
     * collection), chain link and handle. refNodes and objNodes describe refs and objs in the same
     * way.
     */
    public TypeSlot[] intNodes;
    public TypeSlot[] refNodes;
    public TypeSlot[] objNodes;
    int[][] intArrays;
    Command[] refs;
    Object[] objs;
    private static int pendingCount;
    private Engine owner;
    private short state;
    /**
     * Set by every allocation and cleared by collectGarbage, which returns at once when no
     * allocation has happened since the last collection.
     */
    private boolean dirty;
    /**
     * Only element 0 is used. It heads the chain of allocated int arrays, and 0 means the chain is
     * empty.
     */
    private int[] intHeads;
    private int intCapacity;
    /**
     * Head of the free chain. The chain runs into a null node at capacity-1, which signals that
     * the pool is exhausted.
     */
    private int intFree;
    private int[] refHeads;
    private int refCapacity;
    private int refFree;
    private int[] objHeads;
    private int objCapacity;
    private int objFree;

    /**
     * Nulls each entry from the top down, so the released Commands are no longer held here or
     * visited by later collections.
     */
    static void clearPending() {
        while (pendingCount > 0) {
            pending[--pendingCount] = null;
        }
    }

    RefPool(Engine interp) {
        // Because pending is static, building a second pool discards anything an earlier pool had
        // queued.
        pending = new Command[64];
        pendingCount = 0;
        this.owner = interp;
        this.state = 0;
        this.dirty = false;
        this.intCapacity = 64;
        this.intFree = 1;
        this.intNodes = new TypeSlot[this.intCapacity];
        // Builds nodes 1..62 for a capacity of 64. Each one links to the next, and node 62 links
        // to 63, which stays null. Nodes 0 and 63 stay null, so 62 slots are usable before the
        // first collection or growth.
        for (int i = this.intCapacity - 2; i > 0; i--) {
            this.intNodes[i] = new TypeSlot();
            this.intNodes[i].next = i + 1;
        }
        this.intArrays = new int[this.intCapacity][];
        this.intHeads = new int[32];
        this.refCapacity = 64;
        this.refFree = 1;
        this.refNodes = new TypeSlot[this.refCapacity];
        for (int i = this.refCapacity - 2; i > 0; i--) {
            this.refNodes[i] = new TypeSlot();
            this.refNodes[i].next = i + 1;
        }
        this.refs = new Command[this.refCapacity];
        this.refHeads = new int[32];
        this.objCapacity = 64;
        this.objFree = 1;
        this.objNodes = new TypeSlot[this.objCapacity];
        for (int i = this.objCapacity - 2; i > 0; i--) {
            this.objNodes[i] = new TypeSlot();
            this.objNodes[i].next = i + 1;
        }
        this.objs = new Object[this.objCapacity];
        this.objHeads = new int[32];
    }

    public final int allocIntArray(byte typeTag, int size) {
        this.dirty = true;
        // The free head has reached the null end node. A collection may refill the chain; only if
        // it does not does the pool grow.
        if (this.intNodes[this.intFree] == null) {
            collectGarbage();
            if (this.intNodes[this.intFree] == null) {
                // For example, at capacity 64 the new array has 128 entries. Old entries 0..62 are
                // copied, new nodes 63..126 are created with 126 linking to 127, node 127 stays
                // null as the new end, and the free head becomes 63.
                int newCap = this.intCapacity + 64;
                TypeSlot[] nodes = new TypeSlot[newCap];
                // Copies only capacity-1 entries, because the last old slot never had a node and
                // so never held data.
                System.arraycopy(this.intNodes, 0, nodes, 0, this.intCapacity - 1);
                for (int i = this.intCapacity - 1; i < newCap - 1; i++) {
                    nodes[i] = new TypeSlot();
                    nodes[i].next = i + 1;
                }
                this.intNodes = nodes;
                int[][] arrs = new int[newCap][];
                System.arraycopy(this.intArrays, 0, arrs, 0, this.intCapacity - 1);
                this.intArrays = arrs;
                // The owner keeps its own reference to the data array, so it must be repointed
                // whenever the array is replaced.
                this.owner.heapIntArrays = this.intArrays;
                this.intFree = this.intCapacity - 1;
                this.intCapacity = newCap;
            }
        }
        // Pops the slot off the free chain and pushes it onto the front of the allocated chain.
        // The caller keeps the returned index as the reference.
        int idx = this.intFree;
        this.intFree = this.intNodes[this.intFree].next;
        this.intArrays[idx] = new int[size];
        this.intNodes[idx].type = typeTag;
        this.intNodes[idx].marked = 0;
        this.intNodes[idx].next = this.intHeads[0];
        this.intNodes[idx].handle = null;
        this.intHeads[0] = idx;
        return idx;
    }

    public final void markIntArray(int idx) {
        // Index 0 is the null reference. A mark of -1 stops the recursion on entries already
        // reached, so cycles end.
        if (idx == 0 || this.intNodes[idx].marked == -1) {
            return;
        }
        this.intNodes[idx].marked = -1;
        // A non-null handle also marks that handle's entry in refNodes, found through its
        // entityId.
        if (this.intNodes[idx].handle != null) {
            this.refNodes[this.intNodes[idx].handle.entityId].marked = -1;
        }
        // The type tag stored at allocation selects the ClassInfo whose fieldKinds say which array
        // slots hold references.
        ClassInfo cls = this.owner.classes[this.intNodes[idx].type];
        // Scans array slots fieldCount..1, reading the kind of slot i from fieldKinds[i-1]. Slot 0
        // is not scanned. Kind 16 names an int-array index, 64 an object index, and 48 a handle
        // index.
        for (int i = cls.fieldCount; i != 0; i--) {
            if (this.intArrays[idx][i] != 0) {
                if (cls.fieldKinds[i - 1] == 16) {
                    markIntArray(this.intArrays[idx][i]);
                } else if (cls.fieldKinds[i - 1] == 64) {
                    markObject(this.intArrays[idx][i]);
                } else if (cls.fieldKinds[i - 1] == 48) {
                    Interpreter.releaseObject(this.refs[this.intArrays[idx][i]]);
                }
            }
        }
    }

    public final int addObject(byte typeTag, Object obj) {
        // A null object maps to index 0 without taking a slot, which keeps the invariant that
        // every allocated slot holds non-null data.
        if (obj == null) {
            return 0;
        }
        this.dirty = true;
        if (this.objNodes[this.objFree] == null) {
            collectGarbage();
            if (this.objNodes[this.objFree] == null) {
                int newCap = this.objCapacity + 64;
                TypeSlot[] nodes = new TypeSlot[newCap];
                System.arraycopy(this.objNodes, 0, nodes, 0, this.objCapacity - 1);
                for (int i = this.objCapacity - 1; i < newCap - 1; i++) {
                    nodes[i] = new TypeSlot();
                    nodes[i].next = i + 1;
                }
                this.objNodes = nodes;
                Object[] arrs = new Object[newCap];
                System.arraycopy(this.objs, 0, arrs, 0, this.objCapacity - 1);
                this.objs = arrs;
                this.owner.heapArrayRefs = this.objs;
                this.objFree = this.objCapacity - 1;
                this.objCapacity = newCap;
            }
        }
        int idx = this.objFree;
        this.objFree = this.objNodes[this.objFree].next;
        this.objs[idx] = obj;
        this.objNodes[idx].type = typeTag;
        this.objNodes[idx].marked = 0;
        this.objNodes[idx].next = this.objHeads[0];
        this.objNodes[idx].handle = null;
        this.objHeads[0] = idx;
        return idx;
    }

    public final void markObject(int idx) {
        if (idx == 0 || this.objNodes[idx].marked == -1) {
            return;
        }
        this.objNodes[idx].marked = -1;
        if (this.objNodes[idx].handle != null) {
            this.refNodes[this.objNodes[idx].handle.entityId].marked = -1;
        }
        TypeInfo type = this.owner.types[this.objNodes[idx].type];
        // The element type decides what each int in the array refers to. With more than one
        // dimension the elements are object indices, kind 16 gives int-array indices and kind 48
        // gives handle indices. Any other type has no references to scan.
        if (type.dims > 1) {
            int[] arr = (int[]) this.objs[idx];
            for (int i = arr.length - 1; i >= 0; i--) {
                markObject(arr[i]);
            }
        } else if (type.kind == 16) {
            int[] arr = (int[]) this.objs[idx];
            for (int i = arr.length - 1; i >= 0; i--) {
                markIntArray(arr[i]);
            }
        } else if (type.kind == 48) {
            int[] arr = (int[]) this.objs[idx];
            for (int i = arr.length - 1; i >= 0; i--) {
                Interpreter.releaseObject(this.refs[arr[i]]);
            }
        }
    }

    public final int addHandle(byte typeTag, Command handle) {
        if (handle == null) {
            return 0;
        }
        this.dirty = true;
        if (this.refNodes[this.refFree] == null) {
            collectGarbage();
            if (this.refNodes[this.refFree] == null) {
                int newCap = this.refCapacity + 64;
                TypeSlot[] nodes = new TypeSlot[newCap];
                System.arraycopy(this.refNodes, 0, nodes, 0, this.refCapacity - 1);
                for (int i = this.refCapacity - 1; i < newCap - 1; i++) {
                    nodes[i] = new TypeSlot();
                    nodes[i].next = i + 1;
                }
                this.refNodes = nodes;
                Command[] arrs = new Command[newCap];
                System.arraycopy(this.refs, 0, arrs, 0, this.refCapacity - 1);
                this.refs = arrs;
                this.owner.heapObjects = this.refs;
                this.refFree = this.refCapacity - 1;
                this.refCapacity = newCap;
            }
        }
        int idx = this.refFree;
        this.refFree = this.refNodes[this.refFree].next;
        this.refs[idx] = handle;
        this.refNodes[idx].type = typeTag;
        this.refNodes[idx].marked = 0;
        this.refNodes[idx].next = this.refHeads[0];
        this.refNodes[idx].handle = null;
        this.refHeads[0] = idx;
        // Besides taking a refs slot, the handle is queued on the static pending list.
        Command work = handle;
        // The list grows by 64 only when it is full. For example, the 65th handle moves 64 entries
        // into an array of 128.
        if (pendingCount == pending.length) {
            Command[] tmp = new Command[pendingCount + 64];
            System.arraycopy(pending, 0, tmp, 0, pendingCount);
            pending = tmp;
        }
        pending[pendingCount++] = work;
        return idx;
    }

    public final void collectGarbage() {
        // An allocation that exhausts a pool sets dirty first, so a collection triggered from an
        // allocation always runs.
        if (!this.dirty) {
            return;
        }
        // mark everything reachable from the class tables
        ClassInfo[] tables = this.owner.classes;
        // The condition i != 0 leaves entry 0 of the class table unscanned.
        for (int i = tables.length - 1; i != 0; i--) {
            for (int j = tables[i].staticCount - 1; j >= 0; j--) {
                byte kind = tables[i].staticKinds[j];
                int ref = tables[i].staticValues[j];
                if (kind == 16) {
                    markIntArray(ref);
                } else if (kind == 48) {
                    Interpreter.releaseObject(this.refs[ref]);
                } else if (kind == 64) {
                    markObject(ref);
                }
            }
        }
        // mark everything reachable from the active frames
        for (int i = this.owner.frameDepth - 1; i >= 0; i--) {
            byte[] kinds = this.owner.frames[i].localKinds;
            int[] vals = this.owner.frames[i].localValues;
            if (kinds != null && vals != null) {
                for (int j = 0; j < kinds.length; j++) {
                    if (kinds[j] == 16) {
                        markIntArray(vals[j]);
                    } else if (kinds[j] == 64) {
                        markObject(vals[j]);
                    } else if (kinds[j] == 48) {
                        Interpreter.releaseObject(this.refs[vals[j]]);
                    }
                }
            }
        }
        // The owner's own locals are scanned as roots in the same way as frame locals.
        for (int i = 0; i < this.owner.localKinds.length; i++) {
            if (this.owner.localKinds[i] == 16) {
                markIntArray(this.owner.localValues[i]);
            } else if (this.owner.localKinds[i] == 64) {
                markObject(this.owner.localValues[i]);
            } else if (this.owner.localKinds[i] == 48) {
                Interpreter.releaseObject(this.refs[this.owner.localValues[i]]);
            }
        }
        for (int i = 0; i < pendingCount; i++) {
            Interpreter.releaseObject(pending[i]);
        }
        // Runs once per collection, after all marking and before any sweep.
        Registry.disposeAll();
        // sweep: entries not marked go back to the free lists, marked ones are kept and reset
        int intUnmarked = 0;
        int refUnmarked = 0;
        int objUnmarked = 0;
        // Only chain 0 is ever used, so this loop body runs once.
        for (int chain = 0; chain <= 0; chain++) {
            int idx = this.intHeads[chain];
            // The walk ends on index 0, because slot 0 of each data array is never assigned and
            // stays null.
            while (this.intArrays[idx] != null) {
                int next = this.intNodes[idx].next;
                if (this.intNodes[idx].marked != -1) {
                    this.intArrays[idx] = null;
                    // Freed slots are pushed onto the front of the free chain, so the most
                    // recently freed index is reused first.
                    this.intNodes[idx].next = this.intFree;
                    this.intFree = idx;
                } else {
                    this.intNodes[idx].marked = 0;
                    // Survivors have their mark cleared and are relinked into a new chain in
                    // reverse order. The chain head is cleared below and replaced once all three
                    // pools are swept.
                    this.intNodes[idx].next = intUnmarked;
                    intUnmarked = idx;
                }
                idx = next;
            }
            this.intHeads[chain] = 0;
            idx = this.refHeads[chain];
            while (this.refs[idx] != null) {
                int next = this.refNodes[idx].next;
                if (this.refNodes[idx].marked != -1) {
                    // Zeroes the dead Command's entityId before its slot is dropped.
                    this.refs[idx].entityId = 0;
                    this.refs[idx] = null;
                    this.refNodes[idx].next = this.refFree;
                    this.refFree = idx;
                } else {
                    this.refNodes[idx].marked = 0;
                    this.refNodes[idx].next = refUnmarked;
                    refUnmarked = idx;
                }
                idx = next;
            }
            this.refHeads[chain] = 0;
            idx = this.objHeads[chain];
            while (this.objs[idx] != null) {
                int next = this.objNodes[idx].next;
                if (this.objNodes[idx].marked != -1) {
                    this.objs[idx] = null;
                    this.objNodes[idx].next = this.objFree;
                    this.objFree = idx;
                } else {
                    this.objNodes[idx].marked = 0;
                    this.objNodes[idx].next = objUnmarked;
                    objUnmarked = idx;
                }
                idx = next;
            }
            this.objHeads[chain] = 0;
        }
        // The rebuilt chains of survivors become the allocated chains, ready for the next
        // collection.
        this.intHeads[0] = intUnmarked;
        this.refHeads[0] = refUnmarked;
        this.objHeads[0] = objUnmarked;
        this.state = 0;
        this.dirty = false;
    }
}
