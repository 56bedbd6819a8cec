# Shapes and walkers job: SCENE is an empty scene that references the shape (id 1). init makes a
# Group over it, fetches the shape (s14), makes walkers B at (-50, 0, 0) (s20) and A at (50, 0, 0)
# (s15) from it and adds them; a 50 ms timer repaints. Keys: '1' asks the shape's tables (s1-s10,
# s21); '2' adds a handler to A's animation event (events in s19), sets A's path segment 1 (once
# and hold) mirrored, reading the direction (s11), and gives B the shape again with segment 0
# (loop); '3' sets A's path nearest x 95 and stretches the segment to 500.
.record 1
1 w:0 w:5
  10  48 5  1 5                      # block 1, main
  12  48 3  48 3  64 1  1 5          # block 2, key and paint: r4-r6 handles, r7 array, r8-r12 ints
  4   48 1  1 3                      # block 3, repaint(timer)
  10  48 5  1 5                      # block 4, init
  3   1 3                            # block 5, animation(type)
5 w:0 1
  0 w:0 1 0 0
  22  1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0  48 0 48 0 48 0 48 0 48 0 48 0 1 0  48 0 1 0
  6  0 =main w:1 0  1 =key w:2 3 1 2 3  2 =paint w:2 3 1 2 3  3 =repaint w:3 1 1  4 =init w:4 0  5 =animation w:5 1 1
  0 0
8 w:0 w:1  1 0 1                     # type 1: int[]
100 w:20
  64 1 w:4 i:0xFFFF0000 i:0xFFFF0000 i:0xFFFF0000 i:0xFFFF0000
90 w:0 w:0 1 0
91
.record 0
  0
.method main
  102 6 i:0   102 7 i:176   102 8 i:208
  80 1 7 2  6 6 7 8   65 1 16 1
  86 1 2  1 2   65 1 17 2
  81 3 2 5   85 9 3 1 1
  81 3 2 1   85 9 3 1 2
  80 4 12 7  0 10   85 9 4 1 4   85 8 4
  85 8 3  2 2 1
  102 9 i:50   102 10 i:1
  80 5 11 10  9 10   81 3 5 1   85 9 3 1 3   85 2 5
  86 1 5
  10
.method init
  102 6 i:SCENE   86 2 5 6   86 2 2 6 1   79 2 1 48 21
  80 4 22 14  2 0   65 1 13 4
  102 6 i:0   102 7 i:176   102 8 i:208
  85 7 4  6 6 7 8
  102 6 i:1   86 3 1 6 3   65 1 14 3 # the shape
  102 6 i:-50   102 7 i:0
  80 5 20 6  3 6 7 7   65 1 20 5    # walker B at (-50, 0, 0)
  85 9 4 5
  102 6 i:50
  80 5 20 6  3 6 7 7   65 1 15 5    # walker A at (50, 0, 0)
  85 9 4 5
  102 6 i:0   85 7 3 6 6 6 1   79 1 1 48 5   65 1 18 1       # a region of frame 0, part 0
  10
.method repaint
  64 1 1 17   64 2 1 16   81 3 1 1
  85 8 3  1 1 2
  10
.method paint
  102 8 i:0xFFFFFF   85 11 2 8
  102 8 i:0   102 9 i:176   102 10 i:208   85 7 2  8 8 9 10
  64 4 1 13   85 1 4  2 3
  64 5 1 18   102 8 i:150   102 9 i:10   102 10 i:-1   102 11 i:0
  85 12 2  5 8 9 10 11               # the region at (150, 10)
  64 5 1 14   102 8 i:1   102 9 i:150   102 10 i:30
  85 9 5  8 9 10 11   85 8 5 2       # frame 1 of the shape at (150, 30)
  10
.method key
  64 4 1 14   64 5 1 15
  102 8 i:49   34 9 2 8   45 @not1 9
  102 10 i:0   102 11 i:2   102 12 i:1
  85 1 4 10 9    65 1 1 9            # frame 0 width
  85 2 4 9       65 1 2 9            # width
  85 3 4 12 11 11 9   65 1 3 9       # pixel (2, 2) of frame 1
  85 3 4 12 10 10 9   65 1 21 9      # pixel (0, 0) of frame 1, from its turned part
  85 4 4 11 9    65 1 4 9            # frame 2 height
  85 5 4 12 9    65 1 5 9            # frame 1 delay
  85 10 4 9      65 1 6 9            # height
  85 11 4 11 9   65 1 7 9            # frame 2 offset
  102 10 i:3   85 12 4 10 9   65 1 8 9   85 12 4 11 9   65 1 9 9   # has frames 3, 2
  103 0 w:0 6   78 6 7   78 6 7      # a box of the pixels
  103 0 w:0 7   78 6 7
  85 6 4  11 11 11 6                 # frame 2 = 2x2 of those pixels
  85 1 4 11 9    65 1 10 9
not1:
  102 8 i:50   34 9 2 8   45 @not2 9
  81 6 5 6   85 9 6 1 5              # the walker's animation event += animation
  102 10 i:1   102 11 i:0   102 12 i:4
  85 8 5  4 10 11 11 12              # setPath(shape, 1, 0, 0, mirrored)
  81 9 5 4   65 1 11 9
  64 6 1 20   85 8 6  4 11 11 11 11  # B: setPath(shape, 0, 0, 0, 0)
not2:
  102 8 i:51   34 9 2 8   45 @not3 9
  102 10 i:-1   102 11 i:95   102 12 i:0
  85 8 5  4 10 11 12 12              # setPath(shape, nearest x 95)
  102 10 i:500   85 7 5 10           # stretch to 500
not3:
  65 1 0 2
  10
.method animation
  64 2 1 19   102 3 i:10   16 2 2 3   14 2 2 1   19 2   65 1 19 2
  10
