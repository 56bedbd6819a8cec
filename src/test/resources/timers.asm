# Timers job: T1 repeats every 100 ms (tick: s0++), T2 fires once after 300 ms (once: s1++), T3
# fires once after 1000 ms (late: s8 = 1). Keys: '1' stops T1 and reads T2's expiry (s2), T1's
# interval (s3) and delay (s4); '2' pauses T3 and reads its elapsed time (s5); '3' reads it again
# (s6) and resumes T3; '4' counts the timers of level 0 (s7), restarts T1 every 50 ms and reads
# its event (s13). s12 is the last key handled.
.record 1
1 w:0 w:3
  8   48 4  1 4                      # block 1, main: r1-r4 handles, r5-r8 ints
  11  48 1  1 2  48 3  64 1  1 4     # block 2, key(sprite, key, repeated): r4-r6 timers, r7 array, r8-r11 ints
  4   48 1  1 3                      # block 3, handlers(timer)
5 w:0 1
  0 w:0 1 0 0  14  1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0  48 0 48 0 48 0  1 0  1 0   # s0-s8, s9-s11 T1-T3, s12, s13
  5  0 =main w:1 0  1 =key w:2 3 1 2 3  2 =tick w:3 1 1  3 =once w:3 1 1  4 =late w:3 1 1
  0 0
8 w:0 w:1  48 11 1                   # type 1: TimerObject[]
90 w:0 w:0 1 0
91
.record 0
  0
.method main
  102 5 i:0   102 6 i:176   102 7 i:208
  80 1 7 2  5 5 6 7
  86 1 2  1 2
  81 3 2 5   85 9 3 1 1
  81 3 2 1   85 8 3  2 2 1
  102 5 i:100   102 6 i:1   102 7 i:0
  80 4 11 10  5 6   65 1 9 4   81 3 4 1   85 9 3 1 2   85 2 4
  80 4 11 11        65 1 10 4  81 3 4 1   85 9 3 1 3
  102 5 i:300   85 3 4 5 7
  102 5 i:1000
  80 4 11 10  5 7   65 1 11 4  81 3 4 1   85 9 3 1 4   85 2 4
  86 1 5
  10
.method key
  64 4 1 9   64 5 1 10   64 6 1 11
  102 8 i:49   34 9 2 8   45 @not1 9
  85 4 4   85 12 5 10   65 1 2 10   85 8 4 10   65 1 3 10   85 13 4 10   65 1 4 10
not1:
  102 8 i:50   34 9 2 8   45 @not2 9
  85 7 6   85 5 6 10   65 1 5 10
not2:
  102 8 i:51   34 9 2 8   45 @not3 9
  85 5 6 10   65 1 6 10   85 9 6
not3:
  102 8 i:52   34 9 2 8   45 @not4 9
  102 10 i:0   86 1 6 10 7   56 10 7   65 1 7 10
  102 10 i:50   85 1 4 10   85 2 4
  81 10 4 1   65 1 13 10
not4:
  65 1 12 2
  10
.method tick
  64 2 1 0   19 2   65 1 0 2   10
.method once
  64 2 1 1   19 2   65 1 1 2   10
.method late
  102 2 i:1   65 1 8 2   10
