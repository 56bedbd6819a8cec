/*
 * Holds a rectangle as short left, top, width and height, registered through Command under type
 * code 7. Instance methods move, center, overwrite or clip the rectangle in place. The static
 * helpers test overlap and containment, and write an intersection or union into a caller-supplied
 * output rectangle. intersectWith passes itself as both output and first input, which works
 * because intersect reads every input field before writing the one it feeds.
 */
package unnamed;

public final class Insets extends Command
{
    public short left;
    public short top;
    public short width;
    public short height;
    
    public Insets(int left, int top, int width, int height)
    {
        super( (byte)7 );
        this.left = (short)left;
        this.top = (short)top;
        this.width = (short)width;
        this.height = (short)height;
    }
    
    public Insets(Insets other)
    {
        this( other.left, other.top, other.width, other.height );
    }
    
    /**
     * Compound assignment narrows each sum back to short without an explicit cast.
     */
    public final void translate(int dx, int dy)
    {
        if ( dx != 0 )
            left += dx;
        if ( dy != 0 )
            top += dy;
    }
    
    /**
     * Shift binds looser than subtraction, so the offset is half the width difference, floored;
     * e.g. other.left 10, other.width 100, width 40 gives left 10 + 30 = 40, or 30 when atZero
     * makes the position relative to other's origin.
     */
    public final void centerInX(Insets other, boolean atZero)
    {
        left = (short)( ( atZero ? 0 : other.left ) + ( other.width - width >> 1 ) );
    }
    
    public final void centerInY(Insets other, boolean atZero)
    {
        top = (short)( ( atZero ? 0 : other.top ) + ( other.height - height >> 1 ) );
    }
    
    public final void intersectWith(Insets other)
    {
        intersect( this, this, other );
    }
    
    /**
     * A zero or negative size on either axis counts as empty.
     */
    public final boolean isEmpty()
    {
        if ( this.width > 0 && this.height > 0 )
            return false;
        return true;
    }
    
    public final void set(int left, int top, int width, int height)
    {
        this.left = (short)left;
        this.top = (short)top;
        this.width = (short)width;
        this.height = (short)height;
    }
    
    public final void copyFrom(Insets other)
    {
        left = other.left;
        top = other.top;
        width = other.width;
        height = other.height;
    }
    
    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping: a first rectangle
     * with top 0 and height 10 meets a second one with top 10.
     */
    public static boolean overlaps(Insets first, Insets second)
    {
        if ( first.top + first.height >= second.top && first.top <= second.top + second.height )
            if ( first.left + first.width >= second.left && first.left <= second.left + second.width )
                return true;
        return false;
    }
    /**
     * Note the argument order: true when outer encloses inner, with shared edges allowed.
     */
    public static boolean contains(Insets inner, Insets outer)
    {
        if ( outer.left <= inner.left && outer.top <= inner.top )
            if ( outer.left + outer.width >= inner.left + inner.width && outer.top + outer.height >= inner.top + inner.height )
                return true;
        return false;
    }
    
    /**
     * Width is the smallest of the two cross overlaps and both widths, floored at 0. For example,
     * first left 0 width 10 and second left 6 width 10 give overlaps 4 and 16, so the width is 4
     * at left 6. Height is worked out the same way.
     */
    public static boolean intersect(Insets out, Insets first, Insets second)
    {
        int leftOverlap = first.left + first.width - second.left;
        int rightOverlap = second.left + second.width - first.left;
        int minOverlap = leftOverlap < rightOverlap ? leftOverlap : rightOverlap;
        int clampedWidth = minOverlap < first.width ? minOverlap : first.width;
        clampedWidth = clampedWidth < second.width ? clampedWidth : second.width;
        out.width = (short)(clampedWidth > 0 ? clampedWidth : 0);
        
        int topOverlap = first.top + first.height - second.top;
        int bottomOverlap = second.top + second.height - first.top;
        int minHeight = topOverlap < bottomOverlap ? topOverlap : bottomOverlap;
        int clampedHeight = minHeight < first.height ? minHeight : first.height;
        clampedHeight = clampedHeight < second.height ? clampedHeight : second.height;
        out.height = (short)(clampedHeight > 0 ? clampedHeight : 0);
        
        // On a miss both sizes become 0 and out's left and top keep their old values.
        if ( out.width == 0 || out.height == 0 )
        {
            out.height = 0;
            out.width = 0;
            return false;
        }
        
        // The position is written last, so first and second are still unchanged here even when out
        // is one of them.
        out.left = first.left > second.left ? first.left : second.left;
        out.top = first.top > second.top ? first.top : second.top;
        return true;
    }
    
    /**
     * An empty input yields a plain copy of the other input, so its position never stretches the
     * result.
     */
    public static void union(Insets out, Insets first, Insets second)
    {
        if ( first.isEmpty() )
        {
            out.copyFrom( second );
            return;
        }
        else if ( second.isEmpty() )
        {
            out.copyFrom( first );
            return;
        }
        
        int firstRight = first.left + first.width;
        int secondRight = second.left + second.width;
        // Width and height first hold the far right and bottom edges, and lose the near edge
        // below. For example, (0,0,10,10) with (5,5,10,10) gives 15 - 0 = 15 on each axis.
        out.width = (short)( firstRight >= secondRight ? firstRight : secondRight );
        
        int firstBottom = first.top + first.height;
        int secondBottom = second.top + second.height;
        out.height = (short)( firstBottom >= secondBottom ? firstBottom : secondBottom );
        
        out.left = first.left <= second.left ? first.left : second.left;
        out.top = first.top <= second.top ? first.top : second.top;
        
        out.width -= out.left;
        out.height -= out.top;
    }
}
