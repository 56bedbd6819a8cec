# Music job: TRACK is a raw block node holding a MIDI file. Keys: '1' loads it and plays it looped
# at volume 60, keeping the sound channel (s1) and its track (s2); '2' pauses and resumes; '3'
# stops and asks for the channel again (s3); '4' plays it twice, then pauses and resumes; '5'
# plays the channel's track again, then '6' stops the channel. s0 is the last key handled.
.record 1
1 w:0 w:2
  6   48 3  1 3                      # block 1, main
  10  48 1  1 2  48 2  1 5           # block 2, key(sprite, key, repeated): r4-r5 handles, r6-r10 ints
5 w:0 1
  0 w:0 1 0 0  5  1 0 1 0 1 0 1 0 48 0   # s0-s3 ints, s4 the channel
  2  0 =main w:1 0  1 =key w:2 3 1 2 3  0 0
8 w:0 w:0
90 w:0 w:0 1 0
91
.record 0
  0
.include keyed.asm
.method key
  102 9 i:TRACK
  102 6 i:49   34 7 2 6   45 @not1 7
  86 2 5 9   102 8 i:-1   86 17 1 9 8
  102 8 i:60   86 17 3 8
  86 18 1 4   65 1 1 4   65 1 4 4
  81 8 4 1   65 1 2 8
not1:
  102 6 i:50   34 7 2 6   45 @not2 7
  86 17 4   86 17 5
not2:
  102 6 i:51   34 7 2 6   45 @not3 7
  86 17 2   86 18 1 4   65 1 3 4
not3:
  102 6 i:52   34 7 2 6   45 @not4 7
  102 8 i:2   86 17 1 9 8   86 17 4   86 17 5
not4:
  64 5 1 4
  102 6 i:53   34 7 2 6   45 @not5 7
  85 1 5
not5:
  102 6 i:54   34 7 2 6   45 @not6 7
  85 2 5
not6:
  65 1 0 2
  10
