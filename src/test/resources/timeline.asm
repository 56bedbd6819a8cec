# Timelines job. T passes (0, 0, 0) at tick 0, (100, 50, 10) at 10 and (100, 0, 10) at 20. s0 the
# end loaded past tick 10; a sample at tick 5 into s1-s7 (x, y, linked, z, vx, vy, vz); an event
# window adds 2.0 to y's acceleration over ticks 12 to 15; a sample at 14 (past the loaded end)
# into s8-s11 (y, linked, vy, count); s12 the next unlinked keyframe time from tick 13. T2 goes
# from (0, 0, 0) at 0 to (100, 0, 0) at 100 at speed 10: s13 its x at tick 5. T loaded to 30, s16
# the next unlinked keyframe time from tick 40; a point (200, 0, 10) added at 40, s17 x at tick 30.
# Then T gets a second event window (at tick 30). s14 done.
.record 1
1 w:0 w:1
  14  48 4  1 10                     # block 1, main: r1-r4 handles, r5-r14 ints
5 w:0 1
  0 w:0 1 0 0  18  1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0 1 0  48 0  1 0 1 0
  1  0 =main w:1 0  0 0
8 w:0 w:0
90 w:0 w:0 1 0
91
.record 0
  0
.method main
  80 1 24 1   65 1 15 1              # T
  102 5 i:0   102 6 i:160   102 7 i:320   102 8 i:100   102 9 i:50   102 10 i:10
  85 1 1  5 5 5 5                    # point (0, 0, 0) at 0
  85 1 1  6 8 9 10                   # (100, 50, 10) at 10
  85 1 1  7 8 5 10                   # (100, 0, 10) at 20
  85 2 1 6 11   65 1 0 11            # load to 10
  102 11 i:80   85 3 1 11 2          # r2 = the sample at 5
  81 12 2 1   65 1 1 12   81 12 2 2   65 1 2 12   81 12 2 3   65 1 3 12
  81 12 2 4   65 1 4 12   81 12 2 5   65 1 5 12   81 12 2 6   65 1 6 12   81 12 2 7   65 1 7 12
  102 11 i:512   102 12 i:192   102 13 i:48
  85 6 1  5 11 5 12 13               # event: acceleration (0, 2.0, 0) from 12 for 3
  102 11 i:224   85 3 1 11 2         # the sample at 14
  81 12 2 2   65 1 8 12   81 12 2 3   65 1 9 12   81 12 2 6   65 1 10 12
  81 12 1 1   65 1 11 12             # keyframes loaded
  102 11 i:208   85 5 1 11 12   65 1 12 12
  80 3 24 1                          # T2
  102 6 i:1600   85 1 3  5 5 5 5   85 1 3  6 8 5 5
  102 13 i:100   85 4 3 13           # speed 1 + 9 * 100 / 100
  85 2 3 6 11
  102 11 i:80   85 3 3 11 2   81 12 2 1   65 1 13 12
  102 11 i:480   85 2 1 11 12         # load T to 30
  102 11 i:640   85 5 1 11 12   65 1 16 12
  102 13 i:200   85 1 1  11 13 5 10  # (200, 0, 10) at 40
  102 11 i:480   85 3 1 11 2   81 12 2 1   65 1 17 12
  102 11 i:512   102 12 i:480   102 13 i:32
  85 6 1  5 11 5 12 13               # a second event window, at 30
  102 12 i:1   65 1 14 12
  86 1 5
  10
