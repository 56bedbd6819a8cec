# Heap job: 100 rectangles kept through a static array, 100 int arrays dropped, one rectangle kept
# only by a box in a static field.
.record 1
1 w:0 w:1
  10  64 1  48 1  64 1  1 6  48 1    # block 1, main: r1 array, r2 handle, r3 array, r4-r9 ints, r10 handle
5 w:0 1
  0 w:0 1 0 0
  4  64 1  48 0  1 0  1 0            # statics: 0 the array, 1 the box, 2 a dropped array's index, 3 done
  1  0 =main w:1 0
  0 0
8 w:0 w:2  48 7 1  1 0 1             # types: 1 Insets[], 2 int[]
90 w:0 w:0 1 0
91
.record 0
.method main
  102 4 i:100   102 5 i:0   102 6 i:1   102 9 i:0
  51 1 1 4                           # r1 = new Insets[100]
  65 1 0 1
loop1:
  80 2 7 2  5 9 6 6                  # r2 = new Insets(i, 0, 1, 1)
  54 1 5 2                           # r1[i] = r2
  19 5   32 7 5 4   44 @loop1 7
  102 5 i:0
loop2:
  51 3 2 4                           # r3 = new int[100], dropped at once
  19 5   32 7 5 4   44 @loop2 7
  38 8 3   65 1 2 8                  # static 2 = the last one's index, as a number
  38 3 9
  80 10 7 2  9 9 6 6                 # r10 = new Insets(0, 0, 1, 1)
  78 2 10   65 1 1 2                 # static 1 = its box
  38 10 9   38 2 9
  102 7 i:1   65 1 3 7
  86 1 5
  10
