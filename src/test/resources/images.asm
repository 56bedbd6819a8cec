# Images job: IMAGE and VARIANT are node indexes. A sprite over the screen draws the image in the
# eight orientations at (10 + 10 o, 10), once more at alpha 0 at (10, 30), and the palette variant
# at (10, 50), then turned by orientation 1 at (40, 60) under a clip of (42, 60, 1, 10).
# Statics: s0 width, s1 height, s2 the image, s3 the variant.
.record 1
1 w:0 w:2
  10  48 4  1 6                      # block 1, main: r1-r4 handles, r5-r10 ints
  10  48 4  1 6                      # block 2, paint(sprite, script, area)
5 w:0 1
  0 w:0 1 0 0  4 1 0 1 0 48 0 48 0  3  0 =main w:1 0  1 =paint w:2 3 1 2 3  2 =init w:1 0  0 0
8 w:0 w:0
90 w:0 w:0 1 0
91
.record 0
  0
.method main
  80 1 12 7  0 10   85 9 1 1 2   85 8 1   # post init: resources load once the loop runs
  102 5 i:0   102 6 i:176   102 7 i:208
  80 1 7 2  5 5 6 7
  86 1 2  1 2
  81 3 2 1   85 9 3 1 1
  85 8 3  2 2 1
  86 1 5
  10
.method init
  102 5 i:IMAGE   86 2 5 5   86 2 2 5 3   79 4 3 48 5   65 1 2 4
  81 6 4 1   65 1 0 6   81 6 4 2   65 1 1 6
  102 5 i:VARIANT   86 2 5 5   86 2 2 5 3   79 4 3 48 5   65 1 3 4
  10
.method paint
  102 5 i:0xFFFFFF   85 11 2 5
  102 5 i:0   102 6 i:176   102 7 i:208   85 7 2  5 5 6 7
  64 4 1 2
  102 5 i:10   102 6 i:10   102 7 i:-1   102 8 i:0   102 9 i:8   102 10 i:10
loop:
  85 12 2  4 5 6 7 8                 # drawImage(image, x, 10, alpha 255, orientation)
  14 5 5 10   19 8
  32 3 8 9   44 @loop 3
  102 5 i:10   102 6 i:30   102 7 i:0   102 8 i:0
  85 12 2  4 5 6 7 8                 # alpha 0: nothing
  64 4 1 3   102 6 i:50   102 7 i:-1
  85 12 2  4 5 6 7 8                 # the palette variant
  64 4 1 2   102 5 i:42   102 6 i:60   102 7 i:1   102 8 i:10
  85 4 2  5 6 7 8                    # clipRect(42, 60, 1, 10)
  102 5 i:40   102 7 i:-1   102 8 i:1
  85 12 2  4 5 6 7 8                 # turned, half outside the clip
  10
