/*
 * Loads a table of resource nodes once and then creates or drops the objects behind them on
 * demand, with reference counting. load reads the section stream at resourcePath into nodeTable,
 * which holds a 4-byte slot per node (type byte, then a 24-bit little-endian offset), per-type
 * group records and variable records. It then joins the numbered dataPath files into chunkData.
 * loadNode and loadNodes mark nodes and what they reference, threading pending nodes into a list
 * through links, and resolveNodes frees queued releases and creates objects in list order.
 * releaseNode lowers counts and queues nodes for dropping; load must run first, and clear discards
 * all arrays.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;

public final class SpriteLoader {
    private static String resourcePath;
    private static String dataPath;
    /**
     * Byte length of nodeTable, from Config.constants[0]; it must hold the slot table plus every
     * variable record load writes.
     */
    private static int bufferSize;
    /**
     * Divisor from Config.constants[5]; above 1 it splits the type-2 group into that many equal
     * frames.
     */
    private static int scale;
    /**
     * Nodes per frame of the type-2 group, e.g. 40 type-2 nodes with scale 2 give 20.
     */
    private static int frameStep;
    /**
     * Added to type-2 indices in getObject, markNode and releaseNode.
     */
    private static int frameOffset;
    private static byte[] nodeTable;
    /**
     * Scratch buffer for sections while load parses them, afterwards all data files laid end to
     * end; payloads that are not inline are addressed into it.
     */
    private static byte[] chunkData;
    private static int nodeCount;
    static Object[] objects;
    /**
     * Positive values count strong references; a negative value means the node waits in the
     * release queue and holds minus its predecessor there, or minus nodeCount at the head.
     */
    private static short[] refCounts;
    /**
     * Ends of the release queue, chained through links and terminated by nodeCount; 0 means the
     * queue is empty.
     */
    private static int freeHead, freeTail;
    /**
     * While marking, rootHead is 0, so links[0] heads the load list; lastNode is the list tail,
     * whose links entry is 0 just like that of an unlisted node.
     */
    private static int rootHead, lastNode;
    private static short[] links;
    private static short[] sortKeys;
    private static int chunkCount;
    /**
     * Cumulative end offsets of the data files in chunkData; the entry at chunkCount is the total
     * size.
     */
    private static int[] chunkOffsets;

    static {
        resourcePath = "/res";
        dataPath = "/data";
        scale = 1;
    }

    /**
     * Little-endian: low byte first.
     */
    private static void writeShort(byte[] array, int offset, int value) {
        array[offset++] = (byte) value;
        array[offset] = (byte) (value >> 8);
    }

    /**
     * Little-endian 24-bit value, low byte first.
     */
    private static void writeInt24(byte[] array, int offset, int value) {
        array[offset++] = (byte) value;
        array[offset++] = (byte) (value >> 8);
        array[offset] = (byte) (value >> 16);
    }

    /**
     * Sections are a type byte, a 24-bit little-endian length and a body. Type 1 must come before
     * type 2, because it allocates the per-node arrays and the group records that type 2 fills.
     * Any exception is printed and stops loading at that point.
     */
    public static void load() {
        Integer bufSize;
        if ((bufSize = (Integer) Config.constants[0]) != null)
            bufferSize = bufSize;
        bufSize = (Integer) Config.constants[5];
        if (bufSize != null)
            scale = bufSize;
        freeTail = freeHead = 0;
        InputStream mainResource;
        // A missing main resource returns with no table allocated.
        if ((mainResource = "".getClass().
                getResourceAsStream(resourcePath)) == null)
            return;
        nodeTable = new byte[bufferSize];
        // write position for the variable-length node data behind the slot table
        int dataEnd = 0;
        try {
            int type;
            while ((type = mainResource.read()) != -1) {
                Ticker.repaintIfDue();
                int sz = (mainResource.read() & 0xff) |
                        (mainResource.read() & 0xff) << 8 |
                        (mainResource.read() & 0xff) << 16;
                // The first section's length sizes the scratch buffer; after the header, chunkData
                // is the full data buffer, and later sections are read into it.
                if (chunkData == null)
                    chunkData = new byte[sz];
                int i = 0;
                while ((i += mainResource.read(chunkData, i, sz - i)) < sz) ;
                int pos = 0;
                switch (type) {
                    case 1: {
                        // header: node count, type group slots and data chunk sizes
                        nodeCount = (chunkData[++pos] & 0xff) |
                                chunkData[++pos] << 8;
                        objects = new Object[nodeCount];
                        refCounts = new short[nodeCount];
                        links = new short[nodeCount];
                        sortKeys = new short[nodeCount];
                        // Slots 1 to 12 become type -1 group records, one per node type, each
                        // pointing at 5 reserved bytes after the slot table for flags, first node
                        // and count; with 100 nodes, slot 1 points at 400 and slot 2 at 405.
                        int n = 4;
                        dataEnd = nodeCount << 2;
                        for (i = 0; i < 12; i++) {
                            nodeTable[n] = -1;
                            writeInt24(nodeTable, ++n, dataEnd);
                            n += 3;
                            dataEnd += 5;
                        }
                        chunkCount = chunkData[++pos];
                        chunkOffsets = new int[chunkCount + 1];
                        for (i = 0; i <= chunkCount; i++) {
                            chunkOffsets[i] =
                                    (chunkData[++pos] & 0xff) |
                                            (chunkData[++pos] & 0xff) << 8 |
                                            (chunkData[++pos] & 0xff) << 16;
                        }
                        chunkData = new byte[chunkOffsets[chunkCount]];
                        break;
                    }
                    case 2: {
                        // a group of consecutive nodes of one type
                        byte nodeType = chunkData[0];
                        // The node type doubles as the index of its group slot.
                        int n = getDataOffset(nodeType);
                        // Flag bits: 1 payload copied inline into nodeTable, else addressed in
                        // chunkData; 4 one size for all nodes; 8 reference list present; 16 the
                        // list starts with a count byte, else it holds exactly one reference; 32
                        // the object is just the payload offset as an Integer.
                        byte val = nodeTable[n] = chunkData[++pos];
                        int size = 0;
                        if ((val & 4) != 0)
                            size = (chunkData[++pos] & 0xff) |
                                    (chunkData[++pos] & 0xff) << 8;
                        int offset = 0;
                        if ((val & 1) == 0)
                            offset =
                                    (chunkData[++pos] & 0xff) |
                                            (chunkData[++pos] & 0xff) << 8 |
                                            (chunkData[++pos] & 0xff) << 16;
                        int firstRef =
                                (chunkData[++pos] & 0xff) |
                                        (chunkData[++pos] & 0xff) << 8;
                        writeShort(nodeTable, n + 1, firstRef);
                        int refCount =
                                (chunkData[++pos] & 0xff) |
                                        (chunkData[++pos] & 0xff) << 8;
                        writeShort(nodeTable, n + 3, refCount);
                        if (nodeType == 2 && scale > 1) {
                            frameStep = refCount / scale;
                            frameOffset = 0;
                        }
                        // Each slot gets the chunkData offset itself when the node has neither
                        // inline data nor references; otherwise it gets the start of its record in
                        // the variable area.
                        i = refCount + firstRef;
                        int slot = firstRef << 2;
                        for (int j = firstRef; j < i; j++) {
                            nodeTable[slot] = nodeType;
                            if ((val & 1) == 0 && (val & 8) == 0)
                                writeInt24(nodeTable, ++slot, offset);
                            else
                                writeInt24(nodeTable, ++slot, dataEnd);
                            slot += 3;
                            // Reference record: an optional count byte, then 2-byte signed
                            // little-endian references.
                            if ((val & 8) != 0) {
                                int refs = 1;
                                if ((val & 16) != 0) {
                                    refs = chunkData[++pos] & 0xff;
                                    nodeTable[dataEnd++] = (byte) refs;
                                }
                                for (n = 0; n < refs; n++) {
                                    nodeTable[dataEnd++] = chunkData[++pos];
                                    nodeTable[dataEnd++] = chunkData[++pos];
                                }
                            }
                            if ((val & 4) == 0)
                                size =
                                        (chunkData[++pos] & 0xff) |
                                                (chunkData[++pos] & 0xff) << 8;
                            // Inline payload follows the references directly; otherwise the record
                            // stores a 24-bit chunkData offset, and consecutive payloads lie end
                            // to end.
                            if ((val & 1) != 0) {
                                System.arraycopy(chunkData, pos + 1, nodeTable, dataEnd, size);
                                dataEnd += size;
                                pos += size;
                            } else {
                                if ((val & 8) != 0) {
                                    writeInt24(nodeTable, dataEnd, offset);
                                    dataEnd += 3;
                                }
                                offset += size;
                            }
                        }
                        // Sentinel slot after the group with the end position, so the last node's
                        // size is a difference to the next slot, as getPayloadSize computes; its
                        // record holds an empty reference list (a count byte or two skipped bytes)
                        // plus the end offset.
                        nodeTable[slot] = nodeType;
                        if ((val & 1) == 0 && (val & 8) == 0)
                            writeInt24(nodeTable, ++slot, offset);
                        else {
                            writeInt24(nodeTable, ++slot, dataEnd);
                            if ((val & 8) != 0) {
                                dataEnd += (val & 16) != 0 ? 1 : 2;
                                if ((val & 1) == 0) {
                                    writeInt24(nodeTable, dataEnd, offset);
                                    dataEnd += 3;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // n carries across files, so file i fills chunkData up to chunkOffsets[i+1].
            mainResource.close();
            int n = 0;
            for (int i = 0; i < chunkCount; ) {
                Ticker.repaintIfDue();
                InputStream dataResource = "".getClass().
                        getResourceAsStream(dataPath + i);
                int sz = chunkOffsets[i + 1];
                while ((n += dataResource.read(chunkData, n, sz - n)) < sz) ;
                dataResource.close();
                i++;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return;
    }

    /**
     * Reads bytes 1 to 3 of slot type: a node's record or payload position, or, for slots 1 to 12,
     * the group record.
     */
    private static int getDataOffset(int type) {
        type <<= 2;
        return (nodeTable[++type] & 0xff) |
                (nodeTable[++type] & 0xff) << 8 |
                (nodeTable[++type] & 0xff) << 16;
    }

    /**
     * Flags live in the group record of the node's type, so all nodes of a type share them.
     */
    private static byte getNodeFlags(int idx) {
        return nodeTable[getDataOffset(nodeTable[idx << 2])];
    }

    /**
     * Skips the reference list (1 + 2 per reference with a count byte, else 2 bytes), then, for
     * nodes that are not inline, reads the stored chunkData offset. Example: a count of 2 at
     * record 500 gives 505. The result indexes nodeTable for inline nodes and chunkData otherwise.
     */
    private static int getPayloadOffset(int offset) {
        int flags = getNodeFlags(offset);
        offset = getDataOffset(offset);
        if ((flags & 8) != 0) {
            offset += (flags & 16) != 0 ?
                    ((nodeTable[offset] & 0xff) << 1) + 1 : 2;
            if ((flags & 1) == 0)
                offset = (nodeTable[offset] & 0xff) |
                        (nodeTable[++offset] & 0xff) << 8 |
                        (nodeTable[++offset] & 0xff) << 16;
        }
        return offset;
    }

    /**
     * Size is the distance to the next slot's payload, or to its record start for inline nodes; it
     * relies on the sentinel slot load writes.
     */
    private static int getPayloadSize(int idx) {
        if ((getNodeFlags(idx) & 1) != 0)
            return getDataOffset(idx + 1) - getPayloadOffset(idx);
        return getPayloadOffset(idx + 1) - getPayloadOffset(idx);
    }

    /**
     * Returns reference idx as an absolute value, or 0 without references or when idx reaches the
     * count; without a count byte, idx is ignored. Example: bytes 02 05 00 FB FF and idx 1 read FB
     * FF, which is -5, giving 5.
     */
    private static int getRefIndex(int offset, int idx) {
        int flags = getNodeFlags(offset);
        if ((getNodeFlags(offset) & 8) == 0)
            return 0;
        offset = getDataOffset(offset);
        if ((flags & 16) != 0) {
            if (idx >= (nodeTable[offset] & 0xff)) return 0;
            offset += (idx << 1) + 1;
        }
        if ((idx = nodeTable[offset] & 0xff |
                nodeTable[++offset] << 8) < 0)
            idx = -idx;
        return idx;
    }

    /**
     * For a group slot, the group's first node (record bytes 1 and 2).
     */
    public static int getNodeWidth(int idx) {
        idx = getDataOffset(idx) + 1;
        return (nodeTable[idx] & 0xff) |
                (nodeTable[++idx] & 0xff) << 8;
    }

    /**
     * For a group slot, the group's node count (record bytes 3 and 4).
     */
    private static int getNodeHeight(int idx) {
        idx = getDataOffset(idx) + 3;
        return nodeTable[idx] & 0xFF | nodeTable[idx + 1] << 8;
    }

    /**
     * Marks idx and its references for the next resolveNodes. Positive references are strong and
     * are counted when recurse is set; negative ones are weak, are followed without counting, and
     * only while the referring node has no object. Group (-1) and list (1) nodes just pass marking
     * on to their members with the caller's parent. An unlisted node is inserted into the load
     * list; a listed one, when recurse is set, only has its count and its strong children counted
     * again.
     */
    private static void markNode(int idx, int parent, boolean recurse) {
        if (idx < 0) return;
        byte type;
        // Type 0 is an empty slot.
        if ((type = nodeTable[idx << 2]) == 0) return;
        int child;
        if (type == 2 && frameOffset > 0)
            idx += frameOffset;
        // take the node back out of the release queue
        if (refCounts[idx] < 0) {
            // Because refCounts holds minus the predecessor, unlinking takes constant time; a new
            // tail gets nodeCount as terminator.
            if (idx == freeHead) {
                if (idx == freeTail)
                    freeHead = freeTail = 0;
                else {
                    freeHead = links[idx];
                }
            } else if (idx == freeTail) {
                freeTail = -refCounts[idx];
                links[freeTail] = (short) nodeCount;
            } else {
                links[-refCounts[idx]] = links[idx];
                refCounts[links[idx]] = refCounts[idx];
            }
            links[idx] = refCounts[idx] = 0;
        }
        int flags = getNodeFlags(idx);
        // A links entry of 0 means unlisted, except at the tail, hence the lastNode check.
        if (links[idx] == 0 && idx != lastNode) {
            int itemCount;
            if ((flags & 8) != 0) {
                // links becomes nonzero before the children are visited, so a reference back to
                // this node during the visit does not enter this branch again; the insertion below
                // replaces the value.
                links[idx] = (short) nodeCount;
                itemCount = 1;
                int k = getDataOffset(idx);
                if ((flags & 16) != 0)
                    itemCount = nodeTable[k++] & 0xff;
                for (itemCount = k + (itemCount << 1); k < itemCount; k++) {
                    child = nodeTable[k] & 0xff |
                            nodeTable[++k] << 8;
                    boolean t;
                    if (!(t = child > 0))
                        child = -child;
                    if (type == -1 || type == 1)
                        markNode(child, parent, recurse && t);
                    else if (t)
                        markNode(child, idx, recurse);
                    else if (objects[idx] == null)
                        markNode(child, idx, false);
                }
            }
            if (type == -1) {
                child = getNodeWidth(idx);
                itemCount = child + getNodeHeight(idx);
                for (int k = child; k < itemCount; k++)
                    markNode(k, parent, recurse);
            } else if (type == 1) {
                child = getPayloadOffset(idx);
                itemCount = getDataOffset(idx + 1);
                for (int k = child; k < itemCount; k++)
                    markNode(nodeTable[k] & 0xff |
                            (nodeTable[++k] & 0xff) << 8, parent, recurse);
            } else {
                // Only recursive marking counts; nodes that already have an object are not listed
                // again.
                if (recurse) refCounts[idx]++;
                if (objects[idx] != null) {
                    return;
                }
                // insert into the load list, kept ordered by index
                short prev = sortKeys[idx];
                // Nodes with chunkData payloads keep ascending index order among themselves,
                // stepping over inline nodes; inline nodes go after a run of smaller inline
                // indices. The search starts at sortKeys[idx], which the children have raised, so
                // the node lands after them.
                if ((flags & 1) == 0) {
                    for (; links[prev] != 0; prev = links[prev]) {
                        if ((getNodeFlags(links[prev]) & 1) == 0) {
                            if (idx <= links[prev])
                                break;
                            sortKeys[idx] = links[prev];
                        }
                    }
                } else {
                    while (links[prev] != 0 && idx > links[prev]
                            && (getNodeFlags(links[prev]) & 1) != 0) {
                        prev = links[prev];
                    }
                }
                links[idx] = links[prev];
                if (links[idx] == 0) lastNode = idx;
                // prev 0 means the front, held in links[0] while rootHead is 0.
                if (prev == 0)
                    links[rootHead] = (short) idx;
                else
                    links[prev] = (short) idx;
                if ((flags & 1) == 0 && idx > sortKeys[idx])
                    sortKeys[idx] = (short) idx;
            }
        } else if (recurse) {
            if (type == -1) {
                child = getNodeWidth(idx);
                int l = child + getNodeHeight(idx);
                for (int k = child; k < l; k++)
                    markNode(k, parent, recurse);
            } else if (type == 1) {
                child = getPayloadOffset(idx);
                int l = getDataOffset(idx + 1);
                for (int k = child; k < l; k++)
                    markNode(nodeTable[k] & 0xff |
                            (nodeTable[++k] & 0xff) << 8, parent, recurse);
            } else {
                refCounts[idx]++;
                if ((flags & 8) != 0) {
                    int total = 1;
                    int k = getDataOffset(idx);
                    if ((flags & 16) != 0)
                        total = nodeTable[k++] & 0xff;
                    for (total = k + (total << 1); k < total; k++) {
                        child = nodeTable[k] & 0xff |
                                nodeTable[++k] << 8;
                        if (child > 0) markNode(child, idx, recurse);
                    }
                }
            }
        }
        // Raises a pending parent's sortKeys to the child's, e.g. child 40 makes parent 10 start
        // its list search at 40, so that createObject finds objects it reads already created.
        if (objects[idx] == null && objects[parent] == null && parent != 0)
            if (sortKeys[idx] > sortKeys[parent])
                sortKeys[parent] = sortKeys[idx];
    }

    /**
     * Reuses sortKeys as an owner: a node without a strong count gets the listed node it was
     * reached from, or itself at top level, and a counted node gets 0. Group and list nodes pass
     * the parent through; references of an uncreated top-level node pass that node down.
     */
    private static void collectNode(int type, int parent) {
        byte t;
        if ((t = nodeTable[type << 2]) == 0) return;
        int flags = getNodeFlags(type);
        if ((flags & 8) != 0) {
            int count = 1;
            int k = getDataOffset(type);
            if ((flags & 16) != 0)
                count = nodeTable[k++] & 0xff;
            for (count = k + (count << 1); k < count; k++) {
                int child = nodeTable[k] & 0xff |
                        nodeTable[++k] << 8;
                if (child < 0) child = -child;
                if (t == -1 || t == 1)
                    collectNode(child, parent);
                else if (objects[type] == null && parent == 0)
                    collectNode(child, type);
            }
        }
        if (t == -1) {
            int i;
            flags = (i = getNodeWidth(type)) + getNodeHeight(type);
            for (int k = i; k < flags; k++)
                collectNode(k, parent);
        } else if (t == 1) {
            int i = getPayloadOffset(type);
            int j = getDataOffset(type + 1);
            for (int k = i; k < j; k++)
                collectNode(nodeTable[k] & 0xff |
                        (nodeTable[++k] & 0xff) << 8, parent);
        } else if (refCounts[type] == 0) {
            if (parent == 0)
                sortKeys[type] = (short) type;
            else
                sortKeys[type] = (short) parent;
        } else
            sortKeys[type] = 0;
    }

    /**
     * Selects frame idx of the type-2 group, e.g. frameStep 20 and idx 1 give offset 20.
     */
    public static void setFrameOffset(int idx) {
        frameOffset = idx * frameStep;
    }

    /**
     * Negative indices give null; type-2 indices are shifted by the current frame.
     */
    public static Object getObject(int idx) {
        if (idx < 0)
            return null;
        if (nodeTable[idx << 2] == 2 && frameOffset > 0)
            idx += frameOffset;
        return objects[idx];
    }

    /**
     * Starts an empty load list, marks idx recursively and creates the objects it needs.
     */
    public static void loadNode(int idx) {
        lastNode = rootHead = 0;
        markNode(idx, 0, true);
        resolveNodes();
    }

    public static void loadNodes(int[] indices) {
        lastNode = rootHead = 0;
        int k = 0;
        for (; k < indices.length;)
            markNode(indices[k++], 0, true);
        resolveNodes();
    }

    /**
     * Frees the release queue, turns each uncounted list entry into a drop entry spliced after its
     * owner, then walks the chain, creating objects for positive entries and nulling negative
     * ones. Interpreter.pc is saved first and restored at the end, even after a printed exception,
     * and both queue ends are reset.
     */
    private static void resolveNodes() {
        int idx = Interpreter.pc;
        int current = 0;
        int offset = 0;
        try {
            // The head moves out of links[0], which is then cleared.
            rootHead = links[0];
            links[0] = 0;
            // drop the objects queued for release
            current = freeHead != 0 ? freeHead : nodeCount;
            int ref;
            for (; current != nodeCount;) {
                objects[current] = null;
                ref = links[current];
                links[current] = 0;
                refCounts[current] = 0;
                current = ref;
            }
            Registry.idleGc();
            for (current = rootHead; current != 0;) {
                collectNode(current, 0);
                current = links[current];
            }
            // For each uncounted entry, the loop walks drop entries already chained after its
            // owner (negative links, then sortKeys) and appends -offset, with sortKeys[offset]
            // pointing at what followed. A node that is its own owner links to itself negatively,
            // so it is dropped right after it is created.
            offset = rootHead;
            for (; offset != 0;) {
                if (offset > 0) {
                    if (refCounts[offset] == 0) {
                        ref = sortKeys[offset];
                        for (current = links[ref];
                             current < 0; current = sortKeys[-ref])
                            ref = current;
                        if (ref < 0)
                            sortKeys[-ref] = (short) -offset;
                        else
                            links[ref] = (short) -offset;
                        sortKeys[offset] = (short) current;
                    }
                    offset = links[offset];
                } else
                    offset = sortKeys[-offset];
            }
            // positive entries get created, negative ones get dropped
            ref = rootHead;
            int k;
            int flags;
            // Example: weak child 40 is listed before owner 10; 40 is created, then 10, then
            // links[10] = -40 nulls objects[40], and sortKeys[40] resumes the walk.
            while (ref != 0) {
                if (ref > 0) {
                    flags = getNodeFlags(ref);
                    k = links[ref];
                    // Flag 32 stores only the payload offset as an Integer; other nodes are
                    // decoded from chunkData or, for inline ones, from nodeTable.
                    if ((flags & 1) == 0) {
                        offset = getPayloadOffset(ref);
                        if ((flags & 32) != 0)
                            objects[ref] = new Integer(offset);
                        else
                            objects[ref] = createObject(ref, chunkData, offset);
                    } else {
                        if ((flags & 32) != 0)
                            objects[ref] = new Integer(getPayloadOffset(ref));
                        else
                            objects[ref] = createObject(ref, nodeTable,
                                    getPayloadOffset(ref));
                    }
                    // k holds the next entry before links is cleared.
                    links[ref] = 0;
                } else {
                    k = -ref;
                    objects[k] = null;
                    k = sortKeys[k];
                    sortKeys[-ref] = 0;
                }
                ref = k;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        freeTail = freeHead = 0;
        Interpreter.pc = idx;
    }

    /**
     * Undoes one recursive mark: group and list nodes release their members, other nodes lose one
     * count and release their strong references. A count reaching zero only queues the node, so a
     * mark before the next resolveNodes can take it back; uncounted and empty nodes are ignored.
     */
    public static void releaseNode(int idx) {
        if (idx < 0) return;
        int type = nodeTable[idx << 2];
        if (type == 0) return;
        int start;
        if (type == 2 && frameOffset > 0)
            idx += frameOffset;
        if (type == -1) {
            start = getNodeWidth(idx);
            int k = start + getNodeHeight(idx);
            for (int i = start; i < k; i++)
                releaseNode(i);
            return;
        }
        if (type == 1) {
            start = getPayloadOffset(idx);
            int k = getDataOffset(idx + 1);
            for (int i = start; i < k; i++)
                releaseNode(nodeTable[i] & 0xff |
                        (nodeTable[++i] & 0xff) << 8);
            return;
        }
        if (refCounts[idx] <= 0)
            return;
        refCounts[idx]--;
        // append to the release queue
        if (refCounts[idx] == 0) {
            // In the queue, links holds the next node or nodeCount at the end, and refCounts holds
            // minus the previous node or minus nodeCount at the head.
            if (freeHead == 0) {
                freeHead = freeTail = idx;
                links[idx] = (short) nodeCount;
                refCounts[idx] = (short) -nodeCount;
            } else {
                links[freeTail] = (short) idx;
                links[idx] = (short) nodeCount;
                refCounts[idx] = (short) -freeTail;
                freeTail = idx;
            }
        }
        int flags = getNodeFlags(idx);
        if ((flags & 8) != 0) {
            int b = 1;
            int k = getDataOffset(idx);
            if ((flags & 16) != 0)
                b = nodeTable[k++] & 0xff;
            for (b = k + (b << 1); k < b; k++) {
                int t = nodeTable[k] & 0xff |
                        nodeTable[++k] << 8;
                if (t > 0)
                    releaseNode(t);
            }
        }
    }

    public static void releaseNodes(int[] indices) {
        int k = 0;
        for (; k < indices.length;)
            releaseNode(indices[k++]);
    }

    /**
     * Decodes a payload by node type; a zero-length payload or an unlisted type gives null, and
     * types other than 2 and 8 request a repaint.
     */
    private static Object createObject(int idx, byte[] data, int off) {
        byte type = nodeTable[idx << 2];
        int len = getPayloadSize(idx);
        if (len == 0)
            return null;
        if (type != 2 && type != 8)
            Registry.requestRepaint();
        switch (type) {
            case 2:
                return Actor.decode(data, off, len);
            case 7:
                return MetaDecoder.decode(data, off);
            case 9:
                return RawBlock.slice(data, off, len);
            case 8:
                return Shape.decode(data, off);
            case 5:
                return TextFont.parseGlyphData(data, off);
            case 6: {
                byte[] d;
                Object o = objects[getRefIndex(idx, 0)];
                Object o1 = objects[getRefIndex(idx, 1)];
                int k = off;
                d = data;
                TextFont controller = new TextFont();
                // Byte 0 selects a system font from face, style and size bytes plus a big-endian
                // RGB colour (12 34 56 gives 0x123456); otherwise it builds a bitmap font from the
                // objects of references 0 and 1 with signed height, ascent and spacing bytes.
                if (d[k] == 0) {
                    k++;
                    int face = d[k] & 0xff;
                    k++;
                    int style = d[k] & 0xff;
                    k++;
                    controller.font = Font.getFont(face, style, d[k] & 0xff);
                    k++;
                    face = (d[k] & 0xff) << 16;
                    k++;
                    style = face | (d[k] & 0xff) << 8;
                    k++;
                    controller.color =
                            style | d[k] & 0xff;
                    controller.height = (byte) controller.font.getHeight();
                    controller.ascent = (byte) controller.font.getBaselinePosition();
                    controller.spacing = 0;
                } else {
                    controller.glyphImage = (PngImage) o;
                    controller.glyphData = (Glyphs) o1;
                    k++;
                    controller.height = d[k];
                    k++;
                    controller.ascent = d[k];
                    k++;
                    controller.spacing = d[k];
                }
                controller.descent = (byte) (controller.height - controller.ascent);
                // A provisional 6 is set before charWidth(' ') is called, then replaced by the
                // measured width.
                controller.missingWidth = 6;
                controller.missingWidth = (byte) controller.charWidth(' ');
                return controller;
            }
            case 4: {
                // Reference 0 must already hold the Integer payload offset of a flag-32 node; that
                // node's payload, from nodeTable or chunkData, goes to PngImage.load with this
                // node's data.
                idx = getRefIndex(idx, 0);
                int start = ((Integer) objects[idx]).intValue();
                int k = getPayloadSize(idx);
                byte[] d = (getNodeFlags(idx) & 1) != 0 ?
                        nodeTable : chunkData;
                return PngImage.load(d, start, k, data, off);
            }
            // Big-endian layout: group byte, 16-bit mode, 16-bit frameCount, a count byte and that
            // many 16-bit tile indices, a row count byte and per row a 16-bit length and its
            // values, then the rest up to off+len as sceneData. end is fixed before len is reused
            // as a counter.
            case 11: {
                int k = off;
                byte[] d = data;
                if (Scene.viewport == null)
                    Scene.viewport = new Insets(0, 0, 0, 0);
                int end = off + len;
                Scene sprite = new Scene();
                sprite.group = d[k];
                k++;
                int a = (d[k] & 0xff) << 8;
                k++;
                sprite.mode = a | d[k] & 0xff;
                k++;
                a = (d[k] & 0xff) << 8;
                k++;
                sprite.frameCount = a | d[k] & 0xff;
                k++;
                a = d[k] & 0xff;
                sprite.tileIndices = new short[a];
                for (len = 0; len < a; len++) {
                    sprite.tileIndices[len] = (short) ((d[++k] << 8) | (d[++k] & 0xff));
                }
                k++;
                a = d[k] & 0xff;
                sprite.perspective = new short[a][];
                for (len = 0; len < a; len++) {
                    k++;
                    int c = (d[k] & 0xff) << 8;
                    k++;
                    int b = c | d[k] & 0xff;
                    sprite.perspective[len] = new short[b];
                    for (c = 0; c < b; c++) {
                        sprite.perspective[len][c] = (short) ((d[++k] << 8) | (d[++k] & 0xff));
                    }
                }
                // Requires at least one perspective row.
                sprite.tableLength =
                        (short) (sprite.perspective[0].length - 1);
                k++;
                sprite.sceneData =
                        new byte[end - k];
                System.arraycopy(d, k, sprite.sceneData, 0, end - k);
                sprite.viewRect = new Insets(0, 0, 0, 0);
                return sprite;
            }
        }
        return null;
    }

    /**
     * Only the arrays are dropped; load must run again before any other call.
     */
    public static void clear() {
        nodeTable = chunkData = null;
        objects = null;
        refCounts = null;
        links = sortKeys = null;
        chunkOffsets = null;
    }

}
