# The example game: a yellow square on a dark screen, moved by the arrow keys.
# Assembled into x.bin by unnamed.Assembler (see README); the syntax is described there.

.record 1                       # the entry method: tables, then the choice of main
1 w:0 w:3                       # opcode 1: three local-kind blocks, (kind, run length) pairs after the count
  7   48 3  1 4                 # block 1, main: r1-r3 handles, r4-r7 ints
  9   48 3  1 6                 # block 2, paint(sprite, script, area): r1-r3 handles, r4-r9 ints
  10  48 1  1 7  48 2           # block 3, key(sprite, key, repeated): r1 handle, r2-r8 ints, r9-r10 handles
5 w:0 1                         # opcode 5: one class
  0                             # its methods live in code array 0
  w:0                           # (skipped)
  1 0                           # class index 1, parent 0
  0                             # no extra bytes
  3   1 0  1 0  48 0            # static fields: 0 x, 1 y (ints), 2 the screen rectangle (handle)
  3                             # static methods: selector, entry offset, local block, parameter slots
    0 =main  w:1 0
    1 =paint w:2 3 1 2 3
    2 =key   w:3 3 1 2 3
  0                             # no instance fields
  0                             # no virtual methods
8 w:0 w:0                       # opcode 8: no array types
90 w:0 w:0 1 0                  # opcode 90: entry frame with no locals; main is class 1 method 0
91                              # end of static initialisation; main takes no arguments

.record 0                       # code array 0: the methods of class 1

.method main
  102 4 i:0                     # r4 = 0
  102 5 i:176                   # r5 = 176
  102 6 i:208                   # r6 = 208
  80 1 7 2  4 4 5 6             # r1 = new Insets(0, 0, 176, 208)
  65 1 2 1                      # screen rectangle = r1
  102 7 i:72   65 1 0 7         # x = 72
  102 7 i:88   65 1 1 7         # y = 88
  86 1 2  1 2                   # r2 = Registry.createSprite(r1)
  81 3 2 1                      # r3 = the sprite's paint event (field 1)
  85 9 3  1 1                   # add static handler: class 1 method 1 (paint)
  81 3 2 5                      # r3 = the sprite's key event (field 5)
  85 9 3  1 2                   # add static handler: class 1 method 2 (key)
  81 3 2 1                      # r3 = the paint event
  85 8 3  2 2 1                 # post a copy (sprite, sprite, screen): the first frame, which ends the intro
  86 1 5                        # Registry.runLoop()
  10                            # return

.method paint                   # paint(r1 sprite, r2 script, r3 area)
  102 4 i:0x203040              # r4 = dark blue
  85 11 2  4                    # script.setColor(r4)
  102 5 i:0  102 6 i:176  102 7 i:208
  85 7 2  5 5 6 7               # script.fillRect(0, 0, 176, 208)
  102 4 i:0xFFCC00              # r4 = yellow
  85 11 2  4                    # script.setColor(r4)
  64 5 1 0                      # r5 = x
  64 6 1 1                      # r6 = y
  102 7 i:32                    # r7 = 32
  85 7 2  5 6 7 7               # script.fillRect(x, y, 32, 32)
  10

.method key                     # key(r1 sprite, r2 key code, r3 repeated)
  64 4 1 0                      # r4 = x
  64 5 1 1                      # r5 = y
  102 6 i:8                     # r6 = step
  83 7 10 3                     # r7 = key code of UP
  34 8 2 7                      # r8 = (key == UP)
  45 @notUp 8                   # skip unless r8
  15 5 5 6                      # y -= step
notUp:
  83 7 10 8                     # DOWN
  34 8 2 7
  45 @notDown 8
  14 5 5 6                      # y += step
notDown:
  83 7 10 1                     # LEFT
  34 8 2 7
  45 @notLeft 8
  15 4 4 6                      # x -= step
notLeft:
  83 7 10 9                     # RIGHT
  34 8 2 7
  45 @notRight 8
  14 4 4 6                      # x += step
notRight:
  65 1 0 4                      # x = r4
  65 1 1 5                      # y = r5
  81 9 1 1                      # r9 = the sprite's paint event
  64 10 1 2                     # r10 = screen rectangle
  85 8 9  1 1 10                # post a repaint of the whole screen
  10
