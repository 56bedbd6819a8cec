/*
 * Bytecode helpers that apply opcodes to scene objects. Each method reads its operand bytes after
 * state.currentCode[pc], advancing the shared static pc, and treats each byte as an index into
 * state.localValues. Object operands are register values looked up in state.heapObjects, and
 * results go to the register named by the last operand. pc and the tmp fields are shared by every
 * call, so state must be set and pc must sit on the opcode before a call.
 */
package unnamed;

public final class Interpreter
{
	public static Engine state;
	public static int pc;
	public static int tmpB;
	public static int tmpC;
	public static int tmpD;
	public static int tmpE;
	public static int tmpF;
	public static int tmpG;
	public static int tmpH;

	/**
	 * Returns the first type entry with this kind and ref and one dimension; when none matches it
	 * returns 0, which is indistinguishable from a match at index 0.
	 */
	public static byte findEntry(byte kind, byte tag, byte kind2)
	{
		for (int i = 0; i < state.types.length; ++i)
			if (kind == state.types[i].kind && tag == state.types[i].ref && 1 == state.types[i].dims)
				return (byte)i;
		return 0;
	}

	/**
	 * Reads a numeric field of a Sprite; references become their id and a null reference or an
	 * unknown field gives 0.
	 */
	public static int getField(Command node, int field)
	{
		switch (field)
		{
		case 1:
			return ((Sprite)node).template == null ? 0:((Sprite)node).template.entityId;
		case 2:
			return ((Sprite)node).visible ? 1:0;
		case 3:
			return (int)((Sprite)node).frameIndex;
		case 4:
			return (int)((Sprite)node).zOrder;
		case 5:
			return ((Sprite)node).target == null ? 0:((Sprite)node).target.entityId;
		default:
            return 0;
		}
	}

	/**
	 * The outer switch tests value. Cases 1, 2 and 4 read one register index and store a Node
	 * property there, and case 5 reads three registers into x, y and depth. Any other value goes
	 * to the inner switch on field.
	 */
	public static void setField(Command node, int field, int value)
	{
		switch (value)
		{
		case 1:
			tmpB = state.currentCode[++pc] & 0xFF;
			state.localValues[tmpB] = (int)((Node)node).getFrame();
			break;
		case 2:
			tmpB = state.currentCode[++pc] & 0xFF;
			Node o = (Node)node;
			// When offsets exist, the reported x includes the first offset.
			state.localValues[tmpB] = (int) (o.offsets == null ? o.x:o.x + o.offsets[0]);
			break;
		case 4:
			tmpB = state.currentCode[++pc] & 0xFF;
			state.localValues[tmpB] = (int)((Node)node).getMaxX();
			break;
		case 5:
			tmpC = (state.currentCode[++pc] & 0xFF);
			tmpD = (state.currentCode[++pc] & 0xFF);
			tmpE = (state.currentCode[++pc] & 0xFF);
			Node n = (Node)node;
			// Register values are truncated to short, so 70000 becomes 4464.
			n.x = (short)state.localValues[tmpC];
			n.y = (short)state.localValues[tmpD];
			n.depth = (short)state.localValues[tmpE];
			break;
        default:
		switch (field)
		{
		// Field 20 matches the command type that Walker passes to its constructor.
		case 20:  
            switch (value)
			{
			// Five registers give a Shape id, a segment index, x, y and direction for setPath; a
			// negative index there picks the segment nearest x.
			case 8:
            tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			tmpE = state.currentCode[++pc] & 0xFF;
			tmpF = state.currentCode[++pc] & 0xFF;
			tmpG = state.currentCode[++pc] & 0xFF;
            ((Walker)node).setPath((Shape)state.heapObjects[state.localValues[tmpC]], state.localValues[tmpD], state.localValues[tmpE], state.localValues[tmpF], state.localValues[tmpG]);
			break;
			case 7:
            tmpC = state.currentCode[++pc] & 0xFF;
			Walker w = (Walker)node;
			int v = state.localValues[tmpC];
			// segmentLength only grows. If it is 10, a register value of 6 leaves 10 and 15 sets
			// 15; animate then scales elapsed time by duration over segmentLength.
			if (v > w.segmentLength)
				w.segmentLength = v;
			break;
            }
		}
		return;
		}
		return;
	}

	/**
	 * Dispatches Group operations by type, and each case reads between zero and five register
	 * bytes.
	 */
	public static void invokeOn(Command node, int type)
	{
		switch (type)
		{
		case 1:
            tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			((Group)node).draw((Script)state.heapObjects[state.localValues[tmpC]], (Insets)state.heapObjects[state.localValues[tmpD]]);
			break;
		case 2:
            ((Group)node).reset();
			break;
		case 3:
            tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			tmpB = state.currentCode[++pc] & 0xFF;
			// findAt's result goes to the register named by the third operand.
			state.localValues[tmpB] = (int)((Group)node).findAt(state.localValues[tmpC], state.localValues[tmpD]);
			break;
		case 4:
            tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			((Group)node).moveTo(state.localValues[tmpC], state.localValues[tmpD]);
			break;
		case 5:
            tmpC = state.currentCode[++pc] & 0xFF;
			((Group)node).remove((Node)state.heapObjects[state.localValues[tmpC]]);
			break;
		case 6:
            tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			tmpE = state.currentCode[++pc] & 0xFF;
			tmpF = state.currentCode[++pc] & 0xFF;
			tmpG = state.currentCode[++pc] & 0xFF;
			((Group)node).place((Node)state.heapObjects[state.localValues[tmpC]], state.localValues[tmpD], state.localValues[tmpE], state.localValues[tmpF], state.localValues[tmpG]);
			break;
		case 7:
            tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			tmpE = state.currentCode[++pc] & 0xFF;
			tmpF = state.currentCode[++pc] & 0xFF;
            ((Group)node).setArea(state.localValues[tmpC], state.localValues[tmpD], state.localValues[tmpE], state.localValues[tmpF]);
			break;
		case 8:
            tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			tmpB = state.currentCode[++pc] & 0xFF;
			state.localValues[tmpB] = (int)((Group)node).indexAt(state.localValues[tmpC], state.localValues[tmpD]);
		default:
            return;
		}
	}

	/**
	 * Further Group operations; types not listed consume no operands and do nothing.
	 */
	public static void invokeArray(Command node, int type)
	{
		switch (type)
		{
		case 9:
			tmpC = state.currentCode[++pc] & 0xFF;
			((Group)node).add((Node)state.heapObjects[state.localValues[tmpC]]);
			break;
		case 10:
			tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			tmpE = state.currentCode[++pc] & 0xFF;
			((Group)node).scroll(state.localValues[tmpC], state.localValues[tmpD], state.localValues[tmpE]);
			break;
		case 11:
			tmpC = state.currentCode[++pc] & 0xFF;
			((Group)node).bringToFront((Node)state.heapObjects[state.localValues[tmpC]]);
			break;
		case 12:
			((Group)node).sort();
			break;
		case 13:
			tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			((Group)node).moveBy(state.localValues[tmpC], state.localValues[tmpD]);
			break;
		case 15:
			tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			tmpB = state.currentCode[++pc] & 0xFF;
			// The register gets 1 if the two nodes overlap and 0 otherwise.
			state.localValues[tmpB] = Group.overlaps((Node)state.heapObjects[state.localValues[tmpC]], (Node)state.heapObjects[state.localValues[tmpD]]) ? 1:0;
			break;
		case 16:
			tmpC = state.currentCode[++pc] & 0xFF;
			((Group)node).setLayer(state.localValues[tmpC]);
			break;
		case 17:
			// Copies the child entity ids into a new heap int array; a null child becomes 0, and a
			// null child list leaves the register 0.
			tmpB = state.currentCode[++pc] & 0xFF;
			Node[] nodesTmp = ((Group)node).getChildren();
			int[] tmpArray = new int[1];
			if (nodesTmp != null)
			{
				// addObject returns the handle that also indexes heapArrayRefs, where the new
				// array is fetched to fill it.
				tmpArray[0] = state.heap.addObject(findEntry((byte)48, (byte)19, (byte)1), new int[nodesTmp.length]);
				int[] array = (int [])state.heapArrayRefs[tmpArray[0]];
				for (int i = 0; i < (array).length; ++i)
				{
					Command tmpNode;
					array[i] = (tmpNode = nodesTmp[i]) == null ? 0:(int)tmpNode.entityId;
				}
			}
			state.localValues[tmpB] = tmpArray[0];
			break;
        }
	}

	/**
	 * Timeline operations. Register times are shifted right by 4 into timeline ticks, so times are
	 * held at 16 times tick resolution.
	 */
	public static void invokeTimeline(Command node, int type)
	{
		switch (type)
		{
		case 1:
            tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			tmpE = state.currentCode[++pc] & 0xFF;
			tmpF = state.currentCode[++pc] & 0xFF;
			((Timeline)node).addKeyframe(state.localValues[tmpC], state.localValues[tmpD], state.localValues[tmpE], state.localValues[tmpF]);
			break;
		case 2:
			tmpC = state.currentCode[++pc] & 0xFF;
			tmpB = state.currentCode[++pc] & 0xFF;
			state.localValues[tmpB] = (int)((Timeline)node).load(state.localValues[tmpC]);
			break;
		// Evaluates the timeline at a time. Before start the register gets 0; at or past the
		// loaded end more is loaded first, and a new Keyframe with the motion state is returned by
		// id.
		case 3:
		{
			tmpC = state.currentCode[++pc] & 0xFF;
			tmpB = state.currentCode[++pc] & 0xFF;
			Timeline timeline = (Timeline)node;
			int time = state.localValues[tmpC] >> 4;
			Command result;
			if (time < timeline.start)
				result = null;
			else
			{
				if (time >= timeline.end)
					timeline.load(time << 4);
				timeline.currentTime = time;
				timeline.currentKeyframe = timeline.findKeyframe(time);
				Keyframe from = timeline.keyframes[timeline.currentKeyframe];
				// dt counts ticks past the keyframe. For example, x 256, vx 512, ax 0 and dt 2
				// give (256 + 1024) >> 8 = 5, with the shift applied to the whole sum because +
				// binds tighter than >>.
				int dt = time - from.time;
				// state after dt ticks of constant acceleration, positions in 8-bit fixed point
				Keyframe at;
				(at = new Keyframe()).x = from.x + from.vx * dt + from.ax * dt * dt / 2 >> 8;
				at.y = from.y + from.vy * dt + from.ay * dt * dt / 2 >> 8;
				at.z = from.z + from.vz * dt + from.az * dt * dt / 2 >> 8;
				at.vx = from.vx + from.ax * dt;
				at.vy = from.vy + from.ay * dt;
				at.vz = from.vz + from.az * dt;
				at.linked = from.linked;
				result = at;
			}
			// The register gets the id of the newly built keyframe.
			state.localValues[tmpB] = result == null ? 0:(int)result.entityId;
			break;
		}
		case 4:
			// The speed is 1 + 9 * v / 100 with integer division, so 0 gives 1, 50 gives 5 and 100
			// gives 10.
			tmpC = state.currentCode[++pc] & 0xFF;
			((Timeline)node).speed = 1 + 9 * state.localValues[tmpC] / 100;
			break;
		// Stores an event of kind 2 as [kind, start, end, three values], reusing the first empty
		// or kind 1 slot and growing the table by 4 when it is full.
		case 6:
		{
			tmpC = state.currentCode[++pc] & 0xFF;
			tmpD = state.currentCode[++pc] & 0xFF;
			tmpE = state.currentCode[++pc] & 0xFF;
			tmpF = state.currentCode[++pc] & 0xFF;
			tmpG = state.currentCode[++pc] & 0xFF;
			Timeline timeline = (Timeline)node;
			int first = state.localValues[tmpC];
			int second = state.localValues[tmpD];
			int third = state.localValues[tmpE];
			int start = state.localValues[tmpF] >> 4;
			int length = state.localValues[tmpG] >> 4;
			// first empty or type 1 event slot, growing the table when none is left
			int slot;
			for (slot = 0; slot < timeline.events.length && timeline.events[slot] != null && timeline.events[slot][0] != 1; slot++) {}
			if (slot == timeline.events.length)
			{
				int[][] grown = new int[timeline.events.length + 4][];
				System.arraycopy(timeline.events, 0, grown, 0, timeline.events.length);
				timeline.events = grown;
			}
			if (timeline.events[slot] == null)
			{
				timeline.events[slot] = new int[9];
				timeline.eventCount++;
			}
			timeline.events[slot][0] = 2;
			timeline.events[slot][1] = start;
			timeline.events[slot][2] = start + length;
			timeline.events[slot][3] = first;
			timeline.events[slot][4] = second;
			timeline.events[slot][5] = third;
			// Pulling end back to start makes a later query at or after start reload through load.
			if (timeline.end > start)
				timeline.end = start;
			break;
		}
		// Returns, times 16, the time of the first unlinked keyframe at or after the keyframe for
		// the given time, wrapping around the keyframe table.
		case 5:
		{
			tmpC = state.currentCode[++pc] & 0xFF;
			tmpB = state.currentCode[++pc] & 0xFF;
			int[] registers = state.localValues;
			int target = tmpB;
			Timeline timeline = (Timeline)node;
			int time = state.localValues[tmpC] >> 4;
			if (time >= timeline.end)
				timeline.load(time << 4);
			// skip linked keyframes, loading further whenever the loaded end is reached
			int k;
			for (k = timeline.findKeyframe(time); timeline.keyframes[k].linked; k = (k + 1) % timeline.keyframes.length)
			{
				// A keyframe that ends exactly at the loaded end triggers loading from that end
				// before the search moves on.
				if (timeline.keyframes[k].time + timeline.keyframes[k].duration == timeline.end)
					timeline.load(timeline.end << 4);
			}
			registers[target] = timeline.keyframes[k].time << 4;
			break;
		}
        }
	}

	/**
	 * Releases a Command at most once. Its ref node, and its handle's node if any, are marked -1
	 * before release runs, so a repeated call returns early. Walker.release calls back here for
	 * its animation.
	 */
	public static void releaseObject(Object obj)
	{
		if (obj == null)
			return;
		short id;
		if (state.heap.refNodes[(id = ((Command)obj).entityId)].marked == -1)
			return;
		state.heap.refNodes[id].marked = -1;
		if (state.heap.refNodes[id].handle != null)
			state.heap.refNodes[state.heap.refNodes[id].handle.entityId].marked = -1;
		((Command)obj).release();
	}

	/**
	 * Tag 8 is followed by a big-endian 16-bit count and that many big-endian UTF-16 chars. For
	 * example, 08 00 01 00 41 gives "A" wrapped in an Actor, whose id goes into dst[index]. Other
	 * tags store 0. var is a local copy, so the caller's position does not move.
	 */
	public static void readString(int[] dst, int index, byte[] bytecode, int var)
	{
		Command tmp = null;
		switch (bytecode[++var])
		{
		case 8:
			char[] tmpChars = new char[(bytecode[++var] & 0xFF) << 8 | bytecode[++var] & 0xFF];
			for (int i = 0; i < tmpChars.length; ++i)
				tmpChars[i] = (char)((bytecode[++var] & 0xFF) << 8 | bytecode[++var] & 0xFF);
			tmp = new Actor(tmpChars);
			break;
        }
		dst[index] = tmp == null ? 0:(int)tmp.entityId;
	}

	/**
	 * Equal types and a target of 0 always match, and 20 also matches 19; every other pair fails.
	 */
	public static boolean isCompatible(byte from, byte to)
	{
		if (from == to || to == 0)
			return true;

		switch (from)
		{
		case 20:
			return to == 19;
		default:
			return false;
		}
	}
}
