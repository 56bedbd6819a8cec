# Keys job: sprites A and B (B on top) over the screen, both with key handlers that append their
# number to s0 (keyA also keeps the key code in s1 and the repeat flag in s2, and on '1' repaints
# A in grey). B makes A the active sprite on key '5'. A timer ends the intro after 500 ms.
.record 1
1 w:0 w:4
  10  48 5  1 5                      # block 1, main: r1-r5 handles, r6-r10 ints
  8   48 1  1 4  48 2  1 1           # block 2, keyA/keyB(sprite, key, repeated): r6-r7 handles
  6   48 3  1 3                      # block 3, paint(sprite, script, area) and endIntro(timer)
  0
5 w:0 1
  0 w:0 1 0 0  5 1 0 1 0 1 0 48 0 48 0   # s0-s2 ints, s3 A, s4 the screen
  5  0 =main w:1 0  1 =keyA w:2 3 1 2 3  2 =keyB w:2 3 1 2 3  3 =endIntro w:3 1 1  4 =paint w:3 3 1 2 3
  0 0
8 w:0 w:0
90 w:0 w:0 1 0
91
.record 0
  0
.method main
  102 6 i:0   102 7 i:176   102 8 i:208
  80 1 7 2  6 6 7 8
  86 1 2  1 2   86 1 2  1 3          # r2 = A, r3 = B
  65 1 3 2   65 1 4 1
  81 4 2 5   85 9 4 1 1
  81 4 3 5   85 9 4 1 2
  81 4 2 1   85 9 4 1 4
  102 9 i:500   102 10 i:0
  80 5 11 10  9 10                   # r5 = a 500 ms one-shot timer
  81 4 5 1   85 9 4 1 3   85 2 5     # its event += endIntro; start it
  86 1 5
  10
.method keyA
  64 4 1 0   102 5 i:10   16 4 4 5   19 4   65 1 0 4
  65 1 1 2   65 1 2 3
  102 5 i:49   34 5 2 5   45 @notOne 5
  64 6 1 3   64 7 1 4   81 6 6 1   64 1 1 3
  85 8 6  1 1 7                      # repaint A
notOne:
  10
.method keyB
  64 4 1 0   102 5 i:10   16 4 4 5   102 5 i:2   14 4 4 5   65 1 0 4
  102 5 i:53   34 4 2 5   45 @notFive 4
  64 6 1 3   84 1 5 6                # the active sprite = A
notFive:
  10
.method endIntro
  64 1 1 3   64 2 1 4   81 3 1 1
  85 8 3  1 1 2                      # the first frame
  10
.method paint
  102 4 i:0x404040   85 11 2 4
  102 4 i:0   102 5 i:176   102 6 i:208   85 7 2  4 4 5 6
  10
