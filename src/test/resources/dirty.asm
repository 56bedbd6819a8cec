# Dirty rectangles: one sprite over the screen whose paint handler counts its calls (s0) and keeps
# the area it was asked for (s1-s4: left, top, width, height). Two repaints are posted together.
.record 1
1 w:0 w:2
  12  48 4  1 8                      # block 1, main: r1-r4 handles, r5-r12 ints
  6   48 3  1 3                      # block 2, paint(sprite, script, area)
5 w:0 1
  0 w:0 1 0 0  5 1 0 1 0 1 0 1 0 1 0  2  0 =main w:1 0  1 =paint w:2 3 1 2 3  0 0
8 w:0 w:0
90 w:0 w:0 1 0
91
.record 0
  0
.method main
  102 5 i:0   102 6 i:176   102 7 i:208
  80 1 7 2  5 5 6 7
  86 1 2  1 2                        # r2 = the sprite
  81 3 2 1   85 9 3 1 1
  FIRST                              # r4 = the first dirty rectangle
  85 8 3  2 2 4
  SECOND
  85 8 3  2 2 4
  86 1 5
  10
.method paint
  64 4 1 0   19 4   65 1 0 4
  81 4 3 3   65 1 1 4
  81 4 3 2   65 1 2 4
  81 4 3 1   65 1 3 4
  81 4 3 4   65 1 4 4
  10
