/*
 * Measures and draws text in one of two ways: through an LCDUI system font when one is set, or
 * from bitmap glyphs cut out of an image. parseGlyphData builds a Glyphs table, and findGlyphIndex
 * looks characters up in it by binary search. With glyph flag 2 set, stringWidth and drawText use
 * left bearings and ink widths; otherwise they use advances. Characters without a glyph count as
 * missingWidth and are drawn as filled boxes.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A font, kind 4: a system font, or bitmap glyphs cut from an image.
 */
public final class TextFont extends Command
{

    public Font font;

    public byte height;

    public byte descent;

    /**
     * Offset from the draw position down to the baseline in drawText; also the height of a
     * missing-glyph box.
     */
    public byte ascent;

    /**
     * Extra pixels added after each character.
     */
    public byte spacing;

    /**
     * Width used for characters with no glyph.
     */
    public byte missingWidth;

    /**
     * Used only on the system-font path.
     */
    public int color;

    public PngImage glyphImage;

    public Glyphs glyphData;

    public TextFont()
    {
        super((byte) 4);
    }

    /**
     * Parses the glyph binary format.
     *
     * Format:
     *   byte  0: flags
     *   bytes 1-2: entryCount (16-bit, little-endian)
     *   Per entry:
     *     1 byte: char code (16-bit LE if flags&1)
     *     1 byte: advance
     *     2 bytes: leftBearing, inkWidth (if flags&2)
     *     1 byte: opCount
     *     opCount*6 bytes: sprite rects
     */
    public static Glyphs parseGlyphData(byte[] data, int cursor)
    {
        Glyphs g = new Glyphs();
        g.flags = data[cursor++];
        // Entry count is 16-bit little-endian, unsigned.
        int count = (data[cursor++] & 0xFF);
        count |= (data[cursor++] & 0xFF) << 8;

        g.chars = new char[count];
        g.advances = new byte[count];
        // Bearing arrays exist only with flag 2, so the kerned paths rely on that flag being set.
        if ((g.flags & 2) != 0)
        {
            g.leftBearings = new byte[count];
            g.inkWidths = new byte[count];
        }
        g.data = new byte[count][];

        for (int ci = 0; ci < count; ci++)
        {
            int ch = (data[cursor++] & 0xFF);
            if ((g.flags & 1) != 0)
            {
                ch |= ((data[cursor++] & 0xFF) << 8);
            }
            g.chars[ci] = (char) ch;
            g.advances[ci] = data[cursor++];
            if ((g.flags & 2) != 0)
            {
                g.leftBearings[ci] = data[cursor++];
                g.inkWidths[ci] = data[cursor++];
            }
            // Unsigned count of 6-byte drawing ops; 2 ops take 12 bytes.
            int opCount = data[cursor++] & 0xFF;
            int dataLen = opCount * 6;
            g.data[ci] = new byte[dataLen];
            System.arraycopy(data, cursor, g.data[ci], 0, dataLen);
            cursor += dataLen;
        }
        return g;
    }

    /**
     * Binary search that needs chars sorted ascending; returns -1 when the character has no glyph.
     */
    private int findGlyphIndex(char ch)
    {
        // U+0153 (œ) → U+009C
        if (ch == 339)
        {
            ch = 156;
        }

        int lo = 0;
        int hi = glyphData.chars.length - 1;
        int mid = (lo + hi) >> 1;

        while (lo <= hi)
        {
            int diff = glyphData.chars[mid];
            if (diff == ch)
            {
                return mid;
            }
            else if (diff < ch)
            {
                lo = mid + 1;
            }
            else if (diff > ch)
            {
                hi = mid - 1;
            }
            mid = (lo + hi) >> 1;
        }
        return -1;
    }

    /**
     * A system font wins; otherwise the glyph's advance, or missingWidth when there is none.
     */
    public final int charWidth(char ch)
    {
        if (font != null)
        {
            return font.charWidth(ch);
        }
        int idx = findGlyphIndex(ch);
        if (idx < 0)
        {
            return (int) missingWidth;
        }
        return (int) glyphData.advances[idx];
    }

    public final int stringWidth(Actor str)
    {
        String s = str.getText();
        if (font != null)
        {
            return font.stringWidth(s);
        }
        int len = s.length();
        if (len == 0)
        {
            return 0;
        }
        // One character uses its plain advance even when the font is kerned.
        if (len == 1)
        {
            return charWidth(s.charAt(0));
        }
        int total = 0;
        // Plain path: the sum of advances plus spacing for each of the len - 1 gaps.
        if ((glyphData.flags & 2) == 0)
        {
            for (int i = 0; i < len; i++)
            {
                int idx = findGlyphIndex(s.charAt(i));
                total += (idx < 0) ? (int) missingWidth
                        : (int) glyphData.advances[idx];
            }
            return total + (int) spacing * (len - 1);
        }
        // kerned path
        int idx = findGlyphIndex(s.charAt(0));
        total += (idx < 0) ? (int) missingWidth
                : (glyphData.leftBearings[idx]
                + glyphData.inkWidths[idx]);
        // len now indexes the last character: the first adds bearing plus ink width, middle ones
        // add ink width, the last adds advance minus bearing, and spacing covers len gaps.
        len--;
        for (int i = 1; i < len; i++)
        {
            idx = findGlyphIndex(s.charAt(i));
            total += (idx < 0) ? (int) missingWidth
                    : (int) glyphData.inkWidths[idx];
        }
        idx = findGlyphIndex(s.charAt(len));
        total += (idx < 0) ? (int) missingWidth
                : (int) glyphData.advances[idx]
                - (int) glyphData.leftBearings[idx];
        return total + (int) spacing * len;
    }

    public final void drawText(Actor str, int x, int y)
    {
        String s = str.getText();
        // Painter's origin is added so text follows its current translation.
        int sx = x + Painter.originX;
        int sy = y + Painter.originY;
        if (font != null)
        {
            Painter.graphics.setColor(color);
            Painter.graphics.setFont(font);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            Painter.graphics.drawString(s, sx, sy, 20);
            return;
        }
        int len = s.length();
        boolean kerned = (glyphData.flags & 2) != 0;
        // Kerned text starts shifted by the first glyph's left bearing.
        if (kerned && len > 0)
        {
            int idx = findGlyphIndex(s.charAt(0));
            sx += (idx < 0) ? (int) (byte) 0
                    : (int) glyphData.leftBearings[idx];
        }
        int baseline = sy + ascent;
        for (int i = 0; i < len; i++)
        {
            int idx = findGlyphIndex(s.charAt(i));
            int drawn;
            if (idx < 0)
            {
                int fg = baseline - ascent;
                Painter.fillRectColor(sx, fg, missingWidth,
                        ascent, 16711680);
                drawn = missingWidth;
            }
            else
            {
                byte[] gd = glyphData.data[idx];
                for (int op = 0; op < gd.length; op += 6)
                {
                    // Each op cuts a region from glyphImage; source x and y are read unsigned, and
                    // the size and offsets from the pen x and baseline are signed.
                    Painter.drawSprite(glyphImage,
                            (int) gd[op] & 0xFF,
                            (int) gd[op + 1] & 0xFF,
                            (int) gd[op + 2],
                            (int) gd[op + 3], 0,
                            sx + (int) gd[op + 4],
                            baseline + (int) gd[op + 5]);
                }
                // The pen moves by ink width when kerned, otherwise by advance, plus spacing.
                drawn = kerned ? (int) glyphData.inkWidths[idx]
                        : (int) glyphData.advances[idx];
            }
            sx += drawn + (int) spacing;
        }
    }
}
