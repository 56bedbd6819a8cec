/*
 * Static drawing helpers over a MIDP Graphics held in the shared graphics field, with a running
 * origin (originX, originY) that translate moves and most drawing offsets by. reset must run
 * before drawSprite or runScript, since both write into the shared Insets scratch rectangles that
 * release later drops along with graphics. drawSprite draws a rotated or mirrored image region
 * through Nokia DirectGraphics, clipped to the region's footprint at the origin. runScript
 * interprets a short[] command stream of lines, rectangles, sprites, text, colors and clips, where
 * nested frames push and pop an origin shift and a clip rectangle stored inside the stream itself.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Painter {

   public static final byte[][] orientations = new byte[][]{{(byte)0, (byte)1, (byte)2, (byte)3, (byte)4, (byte)5, (byte)6, (byte)7}, {(byte)1, (byte)2, (byte)3, (byte)0, (byte)7, (byte)4, (byte)5, (byte)6}, {(byte)2, (byte)3, (byte)0, (byte)1, (byte)6, (byte)7, (byte)4, (byte)5}, {(byte)3, (byte)0, (byte)1, (byte)2, (byte)5, (byte)6, (byte)7, (byte)4}, {(byte)4, (byte)5, (byte)6, (byte)7, (byte)0, (byte)1, (byte)2, (byte)3}, {(byte)5, (byte)6, (byte)7, (byte)4, (byte)3, (byte)0, (byte)1, (byte)2}, {(byte)6, (byte)7, (byte)4, (byte)5, (byte)2, (byte)3, (byte)0, (byte)1}, {(byte)7, (byte)4, (byte)5, (byte)6, (byte)1, (byte)2, (byte)3, (byte)0}};
   /**
    * Indexed by the orientation number and passed as the manipulation argument of
    * DirectGraphics.drawImage in drawSprite.
    */
   private static short[] rotationAngles = new short[]{(short)0, (short)270, (short)180, (short)90, (short)8192, (short)8282, (short)8372, (short)8462};
   /**
    * Clip rectangle of the innermost open script frame, relative to the origin.
    */
   static Insets currentMatrix;
   /**
    * Clip actually applied, which is the frame clip combined with the latest clip command.
    */
   static Insets matrixB;
   /**
    * Saves the Graphics clip during a rotated drawSprite so it can be put back afterwards.
    */
   static Insets clipRect;
   static Insets tmpRect;
   public static Graphics graphics;
   protected static int originX;
   protected static int originY;
   private static Font font;
   public static int fontHeight;


   public static void reset() {
      currentMatrix = new Insets(0, 0, 0, 0);
      matrixB = new Insets(0, 0, 0, 0);
      clipRect = new Insets(0, 0, 0, 0);
      tmpRect = new Insets(0, 0, 0, 0);
      originY = 0;
      originX = 0;
   }

   public static void setClip(int x, int y, int width, int height) {
      graphics.setClip(x, y, width, height);
   }

   /**
    * Orientation 0 draws the region directly at (left, top) with the top-left anchor (20). For
    * other orientations the whole image is drawn transformed, shifted by (dx, dy) so the chosen
    * region lands at the origin, and a clip keeps only that region visible. Example, orientation 2
    * on a 100x80 image, region x=10, y=5, 20x10: dx=100-30=70, dy=80-15=65, so the image is drawn
    * at originX-70, originY-65.
    */
   public static void drawSprite(PngImage pngImage, int x, int y, int width, int height, int orientation, int left, int top) {
      if(orientation == 0) {
         graphics.drawRegion(pngImage.image, x, y, width, height, 0, left, top, 20);
      } else {
         int dx = 0;
         int dy = 0;
         switch(orientation) {
         case 1:
            dx = pngImage.height - (y + height);
            dy = x;
            break;
         case 2:
            dx = pngImage.width - (x + width);
            dy = pngImage.height - (y + height);
            break;
         case 3:
            dx = y;
            dy = pngImage.width - (x + width);
            break;
         case 4:
            dx = pngImage.width - (x + width);
            dy = y;
            break;
         case 5:
            dx = pngImage.height - (y + height);
            dy = pngImage.width - (x + width);
            break;
         case 6:
            dx = x;
            dy = pngImage.height - (y + height);
            break;
         case 7:
            dx = y;
            dy = x;
         }

         // Odd orientations turn the region a quarter turn, so its footprint on screen is height
         // by width; the three XORs swap the two values without a temporary.
         if((orientation & 1) != 0) {
            width ^= height;
            height ^= width;
            width ^= height;
         }

         // clipRect narrows the current clip, so the old clip is saved here and restored after
         // drawing; otherwise later drawing would stay clipped to this sprite.
         clipRect.set(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
         graphics.clipRect(originX, originY, width, height);
         DirectUtils.getDirectGraphics(graphics).drawImage(pngImage.image, originX - dx, originY - dy, 20, (int)rotationAngles[orientation]);
         graphics.setClip(clipRect.left, clipRect.top, clipRect.width, clipRect.height);
      }
   }

   public static void translate(int x, int y) {
      originX += x;
      originY += y;
   }

   public static void fillRectColor(int x, int y, int width, int height, int color) {
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
   }

   /**
    * Rewrites rect in place as it appears after applying the orientation inside a parent of size
    * parentWidth x parentHeight. Example, orientation 2 with rect (10,20,30,40) in a 100x200
    * parent: x=100-(10+30)=60, y=200-(20+40)=140, size stays 30x40. Odd orientations also swap
    * width and height.
    */
   protected static void applyOrientation(Insets rect, int parentWidth, int parentHeight, byte orientation) {
      int x = 0;
      int y = 0;
      switch(orientation) {
      case 0:
         x = rect.left;
         y = rect.top;
         break;
      case 1:
         x = rect.top;
         y = parentHeight - (rect.left + rect.width);
         break;
      case 2:
         x = parentWidth - (rect.left + rect.width);
         y = parentHeight - (rect.top + rect.height);
         break;
      case 3:
         x = parentWidth - (rect.top + rect.height);
         y = rect.left;
         break;
      case 4:
         x = parentWidth - (rect.left + rect.width);
         y = rect.top;
         break;
      case 5:
         x = parentWidth - (rect.top + rect.height);
         y = parentHeight - (rect.left + rect.width);
         break;
      case 6:
         x = rect.left;
         y = parentHeight - (rect.top + rect.height);
         break;
      case 7:
         x = rect.top;
         y = rect.left;
      }

      if((orientation & 1) != 0) {
         rect.set(x, y, rect.height, rect.width);
      } else {
         rect.set(x, y, rect.width, rect.height);
      }
   }

   /**
    * Each command is an opcode followed by its operands, and pos is advanced past every operand it
    * reads, so operand counts must match exactly or the rest of the stream is misread. offset is
    * moved by each frame's shift and restored on pop, so it must be expressed relative to the
    * current origin. Any exception, including the one for an unknown opcode, ends the script and
    * is only printed.
    */
   public static void runScript(Script script, Insets offset) {
      int x = 0;
      int y = 0;

      try {
         short[] data = script.data;
         Object[] objects = script.objects;
         int pos = -1;
         int last = script.length - 1;

         while(pos < last) {
            ++pos;
            switch(data[pos]) {
            case 0: {
               // Operands are the object index, dx, dy, transform and one more byte-sized value;
               // the origin shift is undone after drawing so later commands are unaffected.
               Drawable sprite = (Drawable)objects[data[++pos]];
               short dx = data[++pos];
               short dy = data[++pos];
               translate(dx, dy);
               short width = sprite.width;
               short height = sprite.height;
               byte transform = (byte)data[++pos];
               sprite.drawPart(0, 0, width, height, transform, (byte)data[++pos]);
               translate(-dx, -dy);
               break;
            }
            case 1:
               graphics.drawLine(originX + data[++pos], originY + data[++pos], originX + data[++pos], originY + data[++pos]);
               break;
            case 2:
               graphics.drawRect(originX + data[++pos], originY + data[++pos], data[++pos], data[++pos]);
               break;
            case 3:
               graphics.fillRect(originX + data[++pos], originY + data[++pos], data[++pos], data[++pos]);
               break;
            case 4: {
               // Operands are the actor index, the text font index and the text position.
               Actor item = (Actor)objects[data[++pos]];
               TextFont renderer = (TextFont)objects[data[++pos]];
               short px = data[++pos];
               renderer.drawText(item, px, data[++pos]);
               break;
            }
            case 5:
               // remember where the clip command of the current frame starts
               data[script.framePos + 7] = (short)pos;
               matrixB.set(data[++pos], data[++pos], data[++pos], data[++pos]);
               Insets.intersect(matrixB, matrixB, currentMatrix);
               setClip(originX + matrixB.left, originY + matrixB.top, matrixB.width, matrixB.height);
               break;
            case 6: {
               // remember where the color command of the current frame starts
               data[script.framePos + 8] = (short)pos;
               // The 32-bit color is split over two shorts; masking with 0xffff stops sign
               // extension, so 0x00FF and (short)0x8000 give 0x00FF8000 rather than a value with
               // all high bits set.
               int high = (data[++pos] & 0xffff) << 16;
               graphics.setColor(high | data[++pos] & 0xffff);
               break;
            }
            case 7: {
               // push a frame
               ++pos;
               script.framePos = pos;
               short dx = data[++pos];
               short dy = data[++pos];
               translate(dx, dy);
               offset.translate(-dx, -dy);
               currentMatrix.set(data[++pos], data[++pos], data[++pos], data[++pos]);
               Insets.intersect(currentMatrix, currentMatrix, offset);
               matrixB.copyFrom(currentMatrix);
               setClip(originX + matrixB.left, originY + matrixB.top, matrixB.width, matrixB.height);
               graphics.setColor(0);
               data[++pos] = -1;
               data[++pos] = -1;
               break;
            }
            case 8: {
               // pop a frame and restore its clip and color
               short dx = data[script.framePos + 1];
               short dy = data[script.framePos + 2];
               translate(-dx, -dy);
               offset.translate(dx, dy);
               script.framePos = data[script.framePos];
               currentMatrix.set(data[script.framePos + 3], data[script.framePos + 4], data[script.framePos + 5], data[script.framePos + 6]);
               Insets.intersect(currentMatrix, currentMatrix, offset);
               int clipPos;
               if((clipPos = data[script.framePos + 7]) == -1) {
                  matrixB.copyFrom(currentMatrix);
               } else {
                  matrixB.set(data[++clipPos], data[++clipPos], data[++clipPos], data[++clipPos]);
                  Insets.intersect(matrixB, matrixB, currentMatrix);
               }

               setClip(originX + matrixB.left, originY + matrixB.top, matrixB.width, matrixB.height);
               int colorPos;
               if((colorPos = data[script.framePos + 8]) == -1) {
                  graphics.setColor(0);
                  break;
               }

               int high = (data[++colorPos] & 0xffff) << 16;
               graphics.setColor(high | data[++colorPos] & 0xffff);
               break;
            }
            default:
               throw new Exception("unknown flush method!");
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Drops the scratch rectangles and the Graphics reference; reset must run again before the next
    * drawing that uses them.
    */
   public static void release() {
      currentMatrix = null;
      matrixB = null;
      clipRect = null;
      tmpRect = null;
      graphics = null;
   }

   public static void drawText(String str, int x, int y, int anchor) {
      graphics.setFont(font);
      graphics.drawString(str, x, y, anchor);
   }

   public static int stringWidth(String str) {
      return font.stringWidth(str);
   }

   static {
      font = Font.getDefaultFont();
      fontHeight = font.getHeight();
   }
}
