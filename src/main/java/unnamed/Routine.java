/*
 * A Command of type code 12 that holds an ordered list of (id, handler) pairs in the parallel
 * arrays ids and handlers, of which the first count are in use, plus one type code per argument in
 * code. Methods that take operands read them from Interpreter.state.currentCode by advancing the
 * shared Interpreter.pc, so they must be called exactly when the interpreter reaches their
 * instruction. append, removeMatching, removeByRef and removeCommon edit the list, while spawn and
 * spawnStore capture argument values from locals into a copy made by copyWith. dispatch calls one
 * handler per execution and rewinds pc so the same instruction repeats until every handler has
 * run.
 */
package unnamed;

public final class Routine extends Command {

   public byte state;
   public byte kind;
   private byte[] code;
   public int[] args;
   public int[] ids;
   public int argCount;
   public MethodInfo[] handlers;
   public byte count;
   public byte index;
   public int level;

   /**
    * Marks each held id's int array; for captured arguments, type code 16 marks an int array and
    * 48 releases a heap object, while other codes need nothing.
    */
   protected final void release() {
      for(int i = this.count - 1; i >= 0; --i) {
         Interpreter.state.heap.markIntArray(this.ids[i]);
      }

      if(this.args != null) {
         for(int i = this.argCount - 1; i >= 0; --i) {
            if(this.code[i] == 16) {
               Interpreter.state.heap.markIntArray(this.args[i]);
            } else if(this.code[i] == 48) {
               Interpreter.releaseObject(Interpreter.state.heapObjects[this.args[i]]);
            }
         }
      }
   }

   /**
    * Starts with room for two handlers; grow and append enlarge the arrays as needed.
    */
   private void init() {
      this.state = 0;
      this.handlers = new MethodInfo[2];
      this.ids = new int[2];
   }

   /**
    * Reads its layout from the bytecode: an unsigned argument count, one type code byte per
    * argument, then the kind byte.
    */
   public Routine() {
      super((byte)12);
      this.init();
      this.argCount = Interpreter.state.currentCode[++Interpreter.pc] & 255;
      this.code = new byte[this.argCount];

      for(int i = 0; i < this.argCount; ++i) {
         this.code[i] = Interpreter.state.currentCode[++Interpreter.pc];
      }

      this.kind = Interpreter.state.currentCode[++Interpreter.pc];
   }

   public Routine(byte[] args, byte kind) {
      super((byte)12);
      this.init();
      this.argCount = args.length;
      this.code = args;
      this.kind = kind;
   }

   /**
    * Capacity becomes handlers.length + size, and only the first count entries are carried over.
    */
   public void grow(int size) {
      int[] id = new int[this.handlers.length + size];
      MethodInfo[] newHandlers = new MethodInfo[this.handlers.length + size];

      for(int i = this.count - 1; i >= 0; --i) {
         id[i] = this.ids[i];
         newHandlers[i] = this.handlers[i];
      }

      this.ids = id;
      this.handlers = newHandlers;
   }

   /**
    * Looks up the handler through the type of the heap node for the slot's id, then removes the
    * highest-index entry whose id and handler both match; later entries shift down one and the
    * freed handler slot is nulled.
    */
   public final void removeMatching() {
      // Consumes two operand bytes; the first is an unsigned slot index translated through
      // localValues.
      int slotId = Interpreter.state.localValues[Interpreter.state.currentCode[++Interpreter.pc] & 255];
      byte s = Interpreter.state.currentCode[++Interpreter.pc];
      MethodInfo slot = Interpreter.state.findMethod(Interpreter.state.heap.intNodes[slotId].type, s);

      int next;
      for(next = this.count - 1; next >= 0; --next) {
         if(slotId == this.ids[next] && slot == this.handlers[next]) {
            break;
         }
      }

      if(next >= 0) {
         for(int i = next + 1; i < this.count; ++i) {
            this.ids[i - 1] = this.ids[i];
            this.handlers[i - 1] = this.handlers[i];
         }

         --this.count;
         this.handlers[this.count] = null;
      }

   }

   public final void removeByRef() {
      // Two unsigned operand bytes identify the handler; unlike removeMatching, only the handler
      // has to match, not the id.
      int next = Interpreter.state.currentCode[++Interpreter.pc] & 255;
      int s = Interpreter.state.currentCode[++Interpreter.pc] & 255;
      MethodInfo slot = Interpreter.state.getMethod(next, s);

      for(next = this.count - 1; next >= 0 && slot != this.handlers[next]; --next) {
         ;
      }

      if(next >= 0) {
         for(int i = next + 1; i < this.count; ++i) {
            this.ids[i - 1] = this.ids[i];
            this.handlers[i - 1] = this.handlers[i];
         }

         --this.count;
         this.handlers[this.count] = null;
      }

   }

   public final void append() {
      Routine other = (Routine)Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.state.currentCode[++Interpreter.pc] & 255]];
      // Grows by the shortfall plus one; e.g. capacity 2, count 2, other.count 3 gives grow(4) and
      // capacity 6.
      if(other.count + this.count > this.handlers.length) {
         this.grow(other.count + this.count - this.handlers.length + 1);
      }

      for(int i = 0; i < other.count; ++i) {
         this.handlers[this.count + i] = other.handlers[i];
         this.ids[this.count + i] = other.ids[i];
      }

      this.count = (byte)(this.count + other.count);
   }

   /**
    * Removes a multiset difference: each entry of the other routine cancels at most one equal
    * (handler, id) entry here, so duplicates present once in the other remain once here.
    */
   public final void removeCommon() {
      Routine other = (Routine)Interpreter.state.heapObjects[Interpreter.state.localValues[Interpreter.state.currentCode[++Interpreter.pc] & 255]];
      boolean[] temp = new boolean[this.count];

      for(int i = this.count - 1; i >= 0; --i) {
         temp[i] = false;
      }

      // mark one unmarked local entry for each entry of the other routine
      for(int i = other.count - 1; i >= 0; --i) {
         for(int k = this.count - 1; k >= 0; --k) {
            if(!temp[k] && other.handlers[i] == this.handlers[k] && other.ids[i] == this.ids[k]) {
               temp[k] = true;
               break;
            }
         }
      }

      int removed = 0;

      // Every entry is copied down before its mark is checked, so a marked entry is overwritten by
      // the next one. Example [A,B,C] with B marked: A stays at 0, B goes to 1, removed becomes 1,
      // C overwrites 1, count becomes 2, giving [A,C].
      for(int i = 0; i < this.count; ++i) {
         this.ids[i - removed] = this.ids[i];
         this.handlers[i - removed] = this.handlers[i];
         if(temp[i]) {
            ++removed;
         }
      }

      this.count = (byte)(this.count - removed);
   }

   /**
    * Each operand byte is a local slot whose value becomes one argument; the captured copy is
    * queued through Registry.enqueueEvent rather than run here.
    */
   public final void spawn() {
      this.args = new int[this.argCount];

      for(int i = 0; i < this.argCount; ++i) {
         this.args[i] = Interpreter.state.localValues[Interpreter.state.currentCode[++Interpreter.pc] & 255];
      }

      Registry.enqueueEvent(this.copyWith(this.args));
   }

   public final void spawnStore() {
      this.args = new int[this.argCount];

      for(int i = 0; i < this.argCount; ++i) {
         this.args[i] = Interpreter.state.localValues[Interpreter.state.currentCode[++Interpreter.pc] & 255];
      }

      // Instructions of kind other than 10 carry one extra byte here, which keeps the result slot
      // read at pc+3 in place.
      if(this.kind != 10) {
         ++Interpreter.pc;
      }

      Command copy = this.copyWith(this.args);
      int slot = Interpreter.state.currentCode[Interpreter.pc + 3] & 255;
      Interpreter.state.localValues[slot] = copy.entityId;
   }

   public final void dispatch() {
      if(this.index < this.count) {
         MethodInfo handler = this.handlers[this.index];
         int id = this.ids[this.index];
         // The frame has the handler's localKinds length; paramSlots maps each argument to its
         // frame position, and a nonzero id fills position 0.
         int[] frame = new int[handler.localKinds.length];
         int i;
         // Both branches fill the parameters the same way; only a nonzero id is also written to
         // position 0.
         if(id != 0) {
            frame[0] = id;

            for(i = handler.paramSlots.length - 1; i >= 0; --i) {
               frame[handler.paramSlots[i]] = this.args[i];
            }
         } else {
            for(i = handler.paramSlots.length - 1; i >= 0; --i) {
               frame[handler.paramSlots[i]] = this.args[i];
            }
         }

         ++this.index;
         // pc is rewound to the start of this instruction (4 bytes back, 3 for kind 10) so it
         // runs again for the next handler.
         if(this.kind != 10) {
            Interpreter.state.pc = Interpreter.pc - 4;
         } else {
            Interpreter.state.pc = Interpreter.pc - 3;
         }

         // state.pc is set before the frame is pushed and Interpreter.pc is reloaded from state.pc
         // afterwards, so execution continues wherever state.pc points once the push has happened.
         Interpreter.state.pushFrame(frame, handler);
         Interpreter.pc = Interpreter.state.pc;
      }

   }

   /**
    * The copy shares the code type array but gets its own handler and id arrays and starts
    * dispatching from index 0.
    */
   public final Routine copyWith(int[] args) {
      Routine routine = new Routine(this.code, this.kind);
      this.copyInto(routine, args);
      return routine;
   }

   public final void copyInto(Routine copy, int[] entries) {
      copy.state = this.state;
      copy.args = entries;
      copy.count = this.count;
      copy.index = 0;
      // Arrays are sized exactly to count, so any later append on the copy has to grow them.
      copy.handlers = new MethodInfo[this.count];
      copy.ids = new int[this.count];

      for(int i = this.count - 1; i >= 0; --i) {
         copy.handlers[i] = this.handlers[i];
         copy.ids[i] = this.ids[i];
      }

   }
}
