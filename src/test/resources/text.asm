# Text job: PLAIN, KERNED and SYSTEM are font nodes. init measures with them (s0-s9); paint draws
# "AB?" with the plain font at (10, 10), "AB" kerned at (10, 30) and with the system font at (10, 50).
.record 1
1 w:0 w:2
  12  48 6  1 6                      # block 1: r1-r6 handles, r7-r12 ints
  12  48 6  1 6                      # block 2, paint(sprite, script, area)
5 w:0 1
  0 w:0 1 0 0
  15  1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0  48 0 48 0 48 0 48 0 48 0   # s0-s9 ints, s10-s12 fonts, s13-s14 texts
  3  0 =main w:1 0  1 =paint w:2 3 1 2 3  2 =init w:1 0
  0 0
8 w:0 w:0
100 w:18
  48 8 0 3 0 65 0 66 0 63 48 8 0 2 0 65 0 66
90 w:0 w:0 1 0
91
.record 0
  0
.method main
  80 1 12 7  0 10   85 9 1 1 2   85 8 1
  102 7 i:0   102 8 i:176   102 9 i:208
  80 1 7 2  7 7 8 9
  86 1 2  1 2
  81 3 2 1   85 9 3 1 1
  85 8 3  2 2 1
  86 1 5
  10
.method init
  102 7 i:PLAIN    86 2 5 7   86 2 2 7 1   79 2 1 48 4   65 1 10 2
  102 7 i:KERNED   86 2 5 7   86 2 2 7 1   79 3 1 48 4   65 1 11 3
  102 7 i:SYSTEM   86 2 5 7   86 2 2 7 1   79 4 1 48 4   65 1 12 4
  103 0 w:0 5   65 1 13 5            # "AB?"
  103 0 w:10 6   65 1 14 6    # "AB"
  85 1 2 5 8    65 1 0 8             # plain width of "AB?"
  102 9 i:65   85 2 2 9 8   65 1 1 8 # plain width of 'A'
  85 1 3 5 8    65 1 2 8             # kerned width of "AB?"
  81 8 2 1   65 1 3 8   81 8 2 2   65 1 4 8   81 8 2 3   65 1 5 8
  81 8 4 1   65 1 6 8   81 8 4 2   65 1 7 8   81 8 4 3   65 1 8 8
  85 1 4 5 8    65 1 9 8             # system width of "AB?"
  10
.method paint
  102 7 i:0xFFFFFF   85 11 2 7
  102 7 i:0   102 8 i:176   102 9 i:208   85 7 2  7 7 8 9
  64 4 1 10   64 5 1 13   102 7 i:10   102 8 i:10
  85 2 2  5 4 7 8
  64 4 1 11   64 5 1 14   102 8 i:30
  85 2 2  5 4 7 8
  64 4 1 12   102 8 i:50
  85 2 2  5 4 7 8
  10
