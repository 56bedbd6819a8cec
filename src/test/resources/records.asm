# Saved records job. Keys: '1' saves the bytes 1 2 3 in the store "save" (s1 write result, s2
# has "save"); '2' (after a restart) finds and reads it back (s3 length, s4 last byte) and checks
# has/add/remove/find (s5-s8); '3' stores and searches big-endian numbers (s9, s10), copies between
# arrays (s11), looks up /cfg constant 6 (s12) and writes and reads muted and looping (s13, s14).
# s0 is the last key handled.
.record 1
1 w:0 w:2
  6   48 3  1 3                      # block 1, main
  13  48 1  1 2  48 4  64 2  1 4     # block 2, key(sprite, key, repeated): r4-r7 handles, r8-r9 arrays, r10-r13 ints
5 w:0 1
  0 w:0 1 0 0  15  1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0  2  0 =main w:1 0  1 =key w:2 3 1 2 3  0 0
8 w:0 w:2  4 0 1  1 0 1              # types: 1 byte[], 2 int[]
100 w:67
  48 8 0 4 0 115 0 97 0 118 0 101 48 8 0 7 0 110 0 111 0 116 0 104 0 105 0 110 0 103 48 8 0 5 0 111 0 116 0 104 0 101 0 114 64 1 0 3 1 2 3 64 2 0 3 0 0 0 5 0 0 0 6 0 0 0 7
90 w:0 w:0 1 0
91
.record 0
  0
.include keyed.asm
.method key
  103 0 w:0 4   103 0 w:12 5   103 0 w:30 6
  102 10 i:49   34 11 2 10   45 @not1 11
  80 7 15 2 4                        # r7 = the record of "save"
  103 0 w:44 8
  85 3 7 8 12   65 1 1 12            # write
  86 9 4 4 12   65 1 2 12            # has "save"
not1:
  102 10 i:50   34 11 2 10   45 @not2 11
  86 9 1 4 7                         # r7 = find "save"
  85 1 7 8   56 12 8   65 1 3 12     # read: length
  102 13 i:2   52 12 8 13   65 1 4 12
  86 9 4 5 12   65 1 5 12            # has "nothing"
  86 9 3 6   86 9 4 6 12   65 1 6 12 # add "other", has
  86 9 2 6   86 9 4 6 12   65 1 7 12 # remove "other", has
  86 9 1 5 7   38 12 7   65 1 8 12   # find "nothing": 0
not2:
  102 10 i:51   34 11 2 10   45 @not3 11
  102 12 i:6   51 8 1 12             # r8 = new byte[6]
  102 12 i:0x12345678   102 13 i:4   102 11 i:0
  86 9 5 12 13 8 11                  # store 4 bytes at 0
  86 9 8 8 11 13 12   65 1 9 12      # search 4 bytes at 0
  102 12 i:-2   102 13 i:2   102 11 i:4
  86 9 5 12 13 8 11                  # store 2 bytes at 4
  86 9 8 8 11 13 12   65 1 10 12     # search them: sign-extended
  103 0 w:51 9           # r9 = int[] 5 6 7
  102 12 i:3   51 8 2 12             # r8 = new int[3]
  78 6 9   78 7 8                    # boxes of both
  102 11 i:0   102 12 i:1   102 13 i:2
  86 9 6 6 11 7 12 13                # place(src 0, dst 1, 2)
  52 12 8 13   65 1 11 12            # dst[2]
  102 12 i:6   86 9 7 12 12   65 1 12 12
  102 12 i:1   84 9 5 12   83 12 9 5   65 1 13 12
  84 9 9 12   83 12 9 9   65 1 14 12
not3:
  65 1 0 2
  10
