# Scene groups job: a sprite over the screen draws a Group of scenes S1 and S2 (node indexes), made
# with the area of the screen; a 50 ms timer repaints it. The children of S1 are kept in s14 before
# any drawing: [0] Q2, [1] P0, [2] W, [3] Q1. s0 is the last key handled.
.record 1
1 w:0 w:4
  10  48 5  1 5                      # block 1, main: r1-r5 handles, r6-r10 ints
  12  48 3  48 3  64 1  1 5          # block 2, key(sprite, key, repeated) and paint: r4-r6 handles, r7 array, r8-r12 ints
  4   48 1  1 3                      # block 3, repaint(timer)
  10  48 5  1 5                      # block 4, init
5 w:0 1
  0 w:0 1 0 0
  18  1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0  48 0 64 0 48 0 48 0 1 0   # s0-s12, s13 group, s14 children, s15 screen, s16 sprite, s17
  5  0 =main w:1 0  1 =key w:2 3 1 2 3  2 =paint w:2 3 1 2 3  3 =repaint w:3 1 1  4 =init w:4 0
  0 0
8 w:0 w:1  48 19 1                   # type 1: Node[]
90 w:0 w:0 1 0
91
.record 0
  0
.method main
  102 6 i:0   102 7 i:176   102 8 i:208
  80 1 7 2  6 6 7 8   65 1 15 1
  86 1 2  1 2   65 1 16 2
  81 3 2 5   85 9 3 1 1
  81 3 2 1   85 9 3 1 2
  80 4 12 7  0 10   85 9 4 1 4   85 8 4   # post init
  85 8 3  2 2 1
  102 9 i:50   102 10 i:1
  80 5 11 10  9 10   81 3 5 1   85 9 3 1 3   85 2 5
  86 1 5
  10
.method init
  102 6 i:S1   86 2 5 6   86 2 2 6 1   79 2 1 48 21
  102 6 i:S2   86 2 5 6   86 2 2 6 1   79 3 1 48 21
  80 4 22 14  2 3   65 1 13 4
  102 6 i:0   102 7 i:176   102 8 i:208
  85 7 4  6 6 7 8                    # setArea(0, 0, 176, 208)
  85 17 4 6   65 1 14 6              # the children
  10
.method repaint
  64 1 1 16   64 2 1 15   81 3 1 1
  85 8 3  1 1 2
  10
.method paint
  102 8 i:0xFFFFFF   85 11 2 8
  102 8 i:0   102 9 i:176   102 10 i:208   85 7 2  8 8 9 10
  64 4 1 13   85 1 4  2 3            # group.draw(script, area)
  10
.method key
  64 4 1 13   64 7 1 14
  102 11 i:1   52 5 7 11             # r5 = P0
  102 11 i:2   52 6 7 11             # r6 = W
  102 8 i:49   34 9 2 8   45 @not1 9
  102 10 i:10   102 11 i:0   85 13 4  10 11      # moveBy(10, 0)
not1:
  102 8 i:50   34 9 2 8   45 @not2 9
  81 10 5 1   65 1 1 10   81 10 5 2   65 1 2 10   81 10 5 3   65 1 3 10   81 10 5 4   65 1 4 10
  85 4 5 10   65 1 5 10   85 2 5 10   65 1 6 10
  102 10 i:0   82 5 3 10             # hide P0
not2:
  102 8 i:51   34 9 2 8   45 @not3 9
  102 10 i:5   102 11 i:0   102 12 i:4
  85 6 4  6 10 11 11 12              # place(W, 5, 0, 0, 4)
not3:
  102 8 i:52   34 9 2 8   45 @not4 9
  81 10 6 4   65 1 7 10
  85 15 4  5 6 10   65 1 8 10        # overlaps(P0, W)
  102 10 i:98   102 11 i:0   85 3 4  10 11 12   65 1 9 12    # findAt(98, 0)
  102 10 i:64   85 8 4  10 11 12   65 1 10 12                 # indexAt(64, 0)
not4:
  102 8 i:53   34 9 2 8   45 @not5 9
  102 11 i:3   52 5 7 11   85 5 4 5   85 5 4 5               # remove Q1, twice
not5:
  102 8 i:54   34 9 2 8   45 @not6 9
  102 11 i:2   85 16 4 11                                    # layer 2
  85 17 4 7   102 11 i:0   52 5 7 11   85 5 4 5   85 5 4 5   # remove its only node, twice
  102 10 i:1   102 11 i:0   102 12 i:-40
  80 5 19 3  10 11 12 11   85 9 4 5                          # add a node at (0, -40, 0)
  102 11 i:1   85 16 4 11                                    # layer 1
not6:
  102 8 i:55   34 9 2 8   45 @not7 9
  102 10 i:0   102 11 i:3   85 10 4  10 11 10                # scroll from 0 to 3 at once
  81 10 4 1   65 1 11 10   81 10 4 2   65 1 12 10
not7:
  102 8 i:56   34 9 2 8   45 @not8 9
  102 10 i:0   102 11 i:7   85 5 5  10 10 11                 # P0 to depth 7
  85 12 4   85 11 4 6                                        # sort; W to the front
  102 11 i:3   85 10 4  11 10 10                             # scroll back from 3 to 0 at once
not8:
  65 1 0 2
  10
