# Pause, resume and exit: the system event's handler appends each code to static 0 (s0 * 10 + code).
# STOP is replaced by the test: nothing, or a timer whose handler asks the loop to stop.
.record 1
1 w:0 w:2
  4  48 3  1 1                       # block 1, main: r1-r3 handles, r4 int
  3  1 3                             # block 2, system(code): r1 code, r2-r3 ints
5 w:0 1
  0 w:0 1 0 0  1 1 0  3  0 =main w:1 0  1 =system w:2 1 1  2 =quit w:2 1 1  0 0
8 w:0 w:0
90 w:0 w:0 1 0
91
.record 0
  0
.method main
  83 1 1 3                           # r1 = the system event
  85 9 1 1 1                         # += system
  STOP
  86 1 5
  10
.method quit
  86 1 1                             # Registry.requestStop()
  10
.method system
  64 2 1 0   102 3 i:10   16 2 2 3   14 2 2 1   65 1 0 2
  10
