# main calls check(), whose cast of a Base to Derived (opcode 66) fails: the crash dump lists the
# frames and the MIDlet ends. OPCODE is replaced by the test.
.record 4
1 w:0 w:2
  2  16 2        # block 1, main: r1-r2 class handles
  1  16 1        # block 2, check: r1
5 w:0 3
  0 w:0 1 0 0  0  2  0 =main w:1 0  1 =check w:2 0  0  0
  2 w:0 2 0 0  0  0  0  1  0 =ctor w:2 0
  3 w:0 3 2 0  0  0  0  0
8 w:0 w:0
90 w:0 w:0 1 0
91
.record 0
  0                    # (a method at offset 0 would be listed as an event invocation)
.method main
  4 1 1
  86 1 5
  10
.method check
  61 1 2 0
  OPCODE
  10
.record 2
.method ctor
  10
