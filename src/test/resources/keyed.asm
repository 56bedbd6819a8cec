# The main of the programs driven by keys: a sprite over the screen whose key event goes to the
# class's static method 1 (key); the first frame ends the intro; then the event loop. Locals of
# block 1: r1-r3 handles, r4-r6 ints.
.method main
  102 4 i:0   102 5 i:176   102 6 i:208
  80 1 7 2  4 4 5 6
  86 1 2  1 2
  81 3 2 5   85 9 3 1 1
  81 3 2 1   85 8 3  2 2 1
  86 1 5
  10
