# Resources job: keys drive the loader. '1' loads P (a raw block with a strong reference to C and
# a weak one to W), '2' releases P, '3' loads the list (S0, S1), '4' keeps S0 in s1, selects string
# block 1, loads S0 and keeps it in s2, then releases the list. s0 = the last key handled.
.record 1
1 w:0 w:2
  6   48 3  1 3                      # block 1, main: r1-r3 handles, r4-r6 ints
  10  48 1  1 2  48 2  64 1  1 4     # block 2, key(sprite, key, repeated): r4-r5 handles, r6 list, r7-r10 ints
5 w:0 1
  0 w:0 1 0 0  3  1 0  48 0  48 0  2  0 =main w:1 0  1 =key w:2 3 1 2 3  0 0
8 w:0 w:1  1 0 1                     # type 1: int[]
100 w:12
  64 1 w:2 i:%S0% i:%S1%             # the list
90 w:0 w:0 1 0
91
.record 0
  0
.include keyed.asm
.method key
  102 7 i:49   34 8 2 7   45 @not1 8
  102 9 i:%P%   86 2 5 9
not1:
  102 7 i:50   34 8 2 7   45 @not2 8
  102 9 i:%P%   86 2 4 9
not2:
  103 0 w:0 6
  102 7 i:51   34 8 2 7   45 @not3 8
  86 2 3 6
not3:
  102 7 i:52   34 8 2 7   45 @not4 8
  102 9 i:%S0%   86 2 2 9 4   79 5 4 48 8   65 1 1 5
  102 10 i:1   86 2 1 10
  86 2 5 9   86 2 2 9 4   79 5 4 48 8   65 1 2 5
  86 2 6 6
not4:
  65 1 0 2
  10
