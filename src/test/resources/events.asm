# Events job. E has an instance handler (Listener.onEvent: s0 += x) and a static one (count:
# s1 += x, and x = 100 switches to level 2); G has two static handlers that return 2x and 3x.
.record 3
1 w:0 w:3
  30  48 1  16 1  48 7  1 21         # block 1, main: r1 handle, r2 instance, r3-r9 handles, r10-r30 ints
  4   1 4                            # block 2, handlers: r1 x, r2-r4 ints
  0                                  # block 3: no locals
5 w:0 2
  0 w:0 1 0 0  4 1 0 1 0 1 0 1 0
  4  0 =main w:1 0  1 =count w:2 1 1  2 =twice w:2 1 1  3 =thrice w:2 1 1
  0 0
  2 w:0 2 0 0  0  0  0  2  0 =ctor w:3 0  1 =onEvent w:2 1 1
8 w:0 w:0
90 w:0 w:0 1 0
91
.record 0
.method main
  80 1 12 7  1 1 10                  # r1 = E: one int argument, no result
  61 2 2 0                           # r2 = new Listener()
  85 6 1 2 1                         # E += r2.onEvent
  85 9 1 1 1                         # E += count
  80 3 12 7  1 1 10   85 9 3 1 1     # r3 = F with count
  85 4 1 3                           # E += F: onEvent, count, count
  85 5 1 3                           # E -= F: onEvent, count
  102 10 i:5   102 11 i:7   102 12 i:100   102 13 i:1000   102 14 i:0   102 15 i:2
  85 8 1 10   85 8 1 11              # post E(5) and E(7) at level 0
  86 1 4 14                          # remove the events of level 0
  86 1 3 15   85 8 1 13              # level 2: post E(1000)
  86 1 3 14   85 8 1 12              # level 0: post E(100), which switches to level 2
  85 1 1 2 1                         # E -= r2.onEvent
  85 3 1 1 1                         # E -= count
  102 16 i:10000   85 8 1 16         # post E(10000): no handler left
  80 4 12 7  1 1 1                   # r4 = G: one int argument, an int result
  85 9 4 1 2   85 9 4 1 3            # G += twice, thrice
  102 17 i:7
  85 10 4 17 18  85 11 5             # r18 = G(7) at once, each handler once
  65 1 3 18                          # s3 = the last result
  86 1 5
  10
.method count
  64 2 1 1   14 2 2 1   65 1 1 2     # s1 += x
  102 3 i:100   34 4 1 3   45 @notHundred 4
  102 3 i:2   86 1 3 3               # level 2
notHundred:
  10
.method twice
  64 2 1 2   19 2   65 1 2 2         # s2++
  14 3 1 1   9 3
.method thrice
  64 2 1 2   19 2   65 1 2 2
  102 3 i:3   16 3 1 3   9 3
.record 2
.method ctor
  10
.method onEvent
  64 2 1 0   14 2 2 1   65 1 0 2     # s0 += x
  10
