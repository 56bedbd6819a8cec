# Painting job. Sprite A covers the screen (paintA: blue); sprite B at (20, 20, 40, 40) above it
# (paintB: a frame moved by (10, 10) clipped to 20x20 filled green, then red at its origin after
# the frame is popped). Keys on A: '1' hides B, '2' writes and reads B's fields and removes it,
# '3' loads a resource, which repaints the whole screen through the paint event (full: yellow).
.record 1
1 w:0 w:4
  12  48 6  1 6                      # block 1, main: r1-r6 handles, r7-r12 ints
  8   48 4  1 4                      # block 2, paintA/paintB(sprite, script, area): r4 handle, r5-r8 ints
  6   48 1  1 5                      # block 3, full(script, n)
  10  48 1  1 2  48 3  1 4           # block 4, key(sprite, key, repeated): r4-r6 handles, r7-r10 ints
5 w:0 1
  0 w:0 1 0 0
  10  1 0 1 0 1 0 1 0 1 0 1 0  48 0 48 0 48 0 48 0   # s0-s5 ints, s6 A, s7 B, s8 B's area, s9 the screen
  5  0 =main w:1 0  1 =paintA w:2 3 1 2 3  2 =paintB w:2 3 1 2 3  3 =full w:3 2 1 2  4 =key w:4 3 1 2 3
  0 0
8 w:0 w:0
90 w:0 w:0 1 0
91
.record 0
  0
.method main
  102 7 i:0   102 8 i:176   102 9 i:208   102 10 i:20   102 11 i:40
  80 1 7 2  7 7 8 9                  # r1 = the screen
  80 2 7 2  10 10 11 11              # r2 = (20, 20, 40, 40)
  86 1 2  1 3                        # r3 = A
  86 1 2  2 4                        # r4 = B
  65 1 6 3   65 1 7 4   65 1 8 2   65 1 9 1
  81 5 3 1   85 9 5 1 1              # A's paint event += paintA
  81 5 4 1   85 9 5 1 2              # B's += paintB
  81 5 3 5   85 9 5 1 4              # A's key event += key
  83 6 1 0   85 9 6 1 3              # the paint event += full
  81 5 3 1   85 8 5 3 3 1            # repaint A's whole screen
  81 5 4 1   85 8 5 4 4 2            # and B's area
  86 1 5
  10
.method paintA
  64 5 1 0   19 5   65 1 0 5
  102 5 i:0x0000FF   85 11 2 5
  102 5 i:0   102 6 i:176   102 7 i:208
  85 7 2  5 5 6 7
  10
.method paintB
  64 5 1 1   19 5   65 1 1 5
  102 5 i:0xFF0000   85 11 2 5
  102 5 i:0   102 6 i:20   102 7 i:10
  80 4 7 2  5 5 6 6                  # r4 = (0, 0, 20, 20)
  85 9 2  7 7 4                      # push a frame at (10, 10) clipped to r4
  102 8 i:0x00FF00   85 11 2 8
  102 6 i:40   85 7 2  5 5 6 6       # fill (0, 0, 40, 40) in the frame
  85 5 2                             # pop it: red again
  102 6 i:5   85 7 2  5 5 6 6        # fill (0, 0, 5, 5)
  10
.method full
  64 3 1 2   19 3   65 1 2 3
  102 3 i:0xFFFF00   85 11 1 3
  102 3 i:0   102 4 i:176   102 5 i:208
  85 7 1  3 3 4 5
  10
.method key
  64 4 1 7                           # r4 = B
  102 7 i:49   34 8 2 7   45 @not1 8
  102 9 i:0   82 4 2 9               # B hidden
  81 5 4 1   64 6 1 8   85 8 5  4 4 6   # repaint B's area
not1:
  102 7 i:50   34 8 2 7   45 @not2 8
  102 9 i:5   82 4 3 9   81 10 4 3   65 1 3 10   # frame 5, read back
  102 9 i:7   82 4 4 9   81 10 4 4   65 1 4 10   # z order 7, read back
  86 1 7 4                           # remove B
  81 5 1 1   64 6 1 9   85 8 5  1 1 6   # repaint A
not2:
  102 7 i:51   34 8 2 7   45 @not3 8
  102 9 i:IMAGE   86 2 5 9           # load a resource
not3:
  10
