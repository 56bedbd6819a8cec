# Dates and random numbers job: s0 this year; 2024-02-29: s1 month, s2 day, s3 year, s4 hour,
# s5 minute, s6 second; 2023-12-31 15:45:30: s7 month, s8 hour (of the half day), s9 minute,
# s10 second; seed 42: s11 a draw below 1000, s12 a full draw; unseeded, 50 draws below 10: s13
# the least, s14 the greatest; s15 done.
.record 1
1 w:0 w:1
  14  48 4  1 10                     # block 1, main: r1-r4 handles, r5-r14 ints
5 w:0 1
  0 w:0 1 0 0  16  1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0
  1  0 =main w:1 0  0 0
8 w:0 w:0
90 w:0 w:0 1 0
91
.record 0
  0
.method main
  80 1 13 7   85 6 1 5   65 1 0 5
  102 5 i:2024   102 6 i:2   102 7 i:29
  80 2 13 8  5 6 7
  85 1 2 8   65 1 1 8
  85 3 2 8   65 1 2 8
  85 6 2 8   65 1 3 8
  85 5 2 8   65 1 4 8
  85 9 2 8   65 1 5 8
  85 2 2 8   65 1 6 8
  102 5 i:2023   102 6 i:12   102 7 i:31   102 8 i:15   102 9 i:45   102 10 i:30
  80 2 13 4  5 6 7 8 9 10
  85 1 2 11   65 1 7 11
  85 5 2 11   65 1 8 11
  85 9 2 11   65 1 9 11
  85 2 2 11   65 1 10 11
  102 5 i:42   80 3 14 4 5
  102 6 i:1000   85 1 3 6 7   65 1 11 7
  85 3 3 7   65 1 12 7
  80 4 14 2
  102 5 i:10   102 6 i:50   102 8 i:99   102 9 i:-1
loop:
  85 1 4 5 7
  32 10 7 8   45 @notLess 10   38 8 7
notLess:
  33 10 7 9   45 @notMore 10   38 9 7
notMore:
  20 6   33 10 6 11   44 @loop 10    # r11 is 0
  65 1 13 8   65 1 14 9
  102 5 i:1   65 1 15 5
  86 1 5
  10
