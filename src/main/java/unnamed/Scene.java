/*
 * Holds a list of scene nodes sorted by descending depth, decoded from a byte array, and projects
 * their world positions onto the screen through a per-depth perspective table. sceneData must be
 * set before loadScene. perspective, tableLength, viewRect and the static viewport must be set
 * before update. Nodes that follow a path (overlay) also sit in a second list, kept sorted as
 * their depth changes. update advances, animates and scrolls the nodes, recomputes screen bounds
 * for changed ones, then merges both lists by depth into visibleSprites, which draw paints clipped
 * to viewRect.
 */
package unnamed;

public final class Scene extends Command
{
    /**
     * Scratch rectangle shared by update and draw, overwritten for each node, so it carries no
     * value between calls.
     */
    public static Insets viewport;
    
    /**
     * Row 0 is a scale in 1/256 units and row 1 a vertical lift, both indexed by depth minus
     * scrollOffset clamped to 0..tableLength, so each row needs tableLength + 1 entries.
     */
    public short[][] perspective;
    
    public short tableLength;
    
    public byte group;
    
    public int mode;
    
    public int frameCount;
    
    public short[] tileIndices;
    
    public byte[] sceneData;
    
    /**
     * Every node, overlay ones included, ordered by descending depth; only the first spriteCount
     * slots are used.
     */
    Node[] sprites;
    
    short spriteCount;
    
    /**
     * Only overlay nodes, also by descending depth; reorderOverlay keeps this order as they move.
     */
    Node[] overlaySprites;
    
    private short overlayCount;
    
    /**
     * Rebuilt on each update; draw reads only its first visibleCount entries.
     */
    Node[] visibleSprites;
    
    private short visibleCount;
    
    public Insets viewRect;
    
    /**
     * Screen position that world point refX, refY projects to.
     */
    int screenX;
    
    int screenY;
    
    int refX;
    
    int refY;
    
    /**
     * Subtracted from depth before each table lookup; nodes shallower than this are marked not
     * visible.
     */
    int scrollOffset;
    
    /**
     * Makes update reposition every node, not just changed ones; update clears it, along with the
     * three flags below.
     */
    boolean forceRedraw;
    
    boolean layoutDirty;
    
    boolean orderDirty;
    
    /**
     * While set, update passes scrollOffset to each node's scroll.
     */
    boolean scrollDirty;
    
    protected final void release()
    {
        // Passes every slot of the array to Interpreter.releaseObject, not only the first
        // spriteCount.
        if ( sprites != null )
        {
            for ( int i = 0; i < sprites.length; i++ )
                Interpreter.releaseObject( sprites[i] );
        }
    }
    
    public Scene()
    {
        // Registered through Command under type code 21.
        super( (byte)21 );
    }

    // Scene data: sprite count, then per sprite flags, shape id, x, y, depth and optional path points
    protected final void loadScene()
    {
        // Reads use pre-increment, so index starts at -1. The count bytes 0 and 1 are read by
        // fixed position while index is stepped twice to match; for example, bytes 0x01 0x02 give
        // 258 nodes.
        int index = -1;
        
        byte[] sceneData = this.sceneData;
        index++;
        int hi = ( sceneData[0] & 0xff ) << 8;
        byte[] sceneData2 = this.sceneData;
        index++;
        int count = hi | sceneData2[1] & 0xff;
        sprites = new Node[count];
        spriteCount = 0;
        overlaySprites = new Node[8];
        overlayCount = 0;
        
        for ( int slot = 0; slot < count; slot++ )
        {
            byte flags = sceneData[++index];
            // Shape id is unsigned, while x, y and depth keep the sign of their unmasked high
            // byte.
            int shapeId = ( sceneData[++index] & 0xff ) << 8 | sceneData[++index] & 0xff;
            int x = sceneData[++index] << 8 | sceneData[++index] & 0xff;
            int y = sceneData[++index] << 8 | sceneData[++index] & 0xff;
            int depth = sceneData[++index] << 8 | sceneData[++index] & 0xff;

            Node sprite;
            // Flag bit 0 selects a Walker built from the decoded shape; otherwise a Node takes the
            // raw id.
            if ( ( flags & 1 ) == 0 )
                sprite = new Node( shapeId, x, y, depth );
            else sprite = new Walker( Shape.decode( shapeId ), x, y, depth );

            // Flag bit 1 marks a path node, followed by a point count and four 16-bit values per
            // point.
            if ( ( flags & 2 ) != 0 )
            {
                sprite.overlay = true;
                byte pointCount = sceneData[++index];
                int k = 0;

                // Four shorts per entry: entry 0 holds 0 and the node's starting x, y and depth,
                // and each point follows. Two points give 12 shorts, and k is 3 when the loop
                // starts writing at 4.
                sprite.frameData = new short[pointCount + 1 << 2];
                sprite.frameData[0] = 0;
                short[] frames = sprite.frameData;
                k++;
                frames[1] = sprite.x;
                short[] frames2 = sprite.frameData;
                k++;
                frames2[2] = sprite.y;
                short[] frames3 = sprite.frameData;
                k++;
                frames3[3] = sprite.depth;

                for (int j = 0; j < pointCount; ++j)
                {
                    short[] frames4 = sprite.frameData;
                    k++;
                    frames4[k] = (short)( ( sceneData[++index] & 0xff ) << 8 | sceneData[++index] & 0xff );
                    int px = sceneData[++index] << 8 | sceneData[++index] & 0xff;
                    int py = sceneData[++index] << 8 | sceneData[++index] & 0xff;
                    int pz = sceneData[++index] << 8 | sceneData[++index] & 0xff;
                    short[] frames5 = sprite.frameData;
                    k++;
                    frames5[k] = (short)px;
                    short[] frames6 = sprite.frameData;
                    k++;
                    frames6[k] = (short)py;
                    short[] frames7 = sprite.frameData;
                    k++;
                    frames7[k] = (short)pz;
                }
            }
            
            // Records need not arrive in depth order; addSprite sorts each one into place.
            addSprite( sprite );
        }

        // Visible list and scroll and redraw state from any earlier scene are reset.
        visibleSprites = new Node[16];
        visibleCount = 0;
        scrollOffset = 0;
        refY = 0;
        refX = 0;
        scrollDirty = false;
        orderDirty = false;
        layoutDirty = false;
        forceRedraw = false;
    }
    
    public final void addSprite(Node sprite)
    {
        // Grows by 32 slots when full.
        if ( spriteCount == this.sprites.length )
        {
            Node[] oldSprites = this.sprites;
            this.sprites = new Node[spriteCount + 32];
            System.arraycopy( oldSprites, 0, this.sprites, 0, spriteCount );
        }
        
        int pos = spriteCount++;
        // Shifts shallower nodes right, so equal depths keep arrival order; depths [9,5,2] plus a
        // new 5 become [9,5,5,2] with the new node at index 2.
        while ( pos > 0 && ( (Node)this.sprites[pos - 1] ).depth < sprite.depth )
        {
            this.sprites[pos] = this.sprites[--pos];
        }

        this.sprites[pos] = sprite;
        
        if ( sprite.overlay )
        {
            if ( overlayCount == this.overlaySprites.length )
            {
                Node[] oldOverlay = this.overlaySprites;
                this.overlaySprites = new Node[overlayCount + 8];
                System.arraycopy( oldOverlay, 0, this.overlaySprites, 0, overlayCount );
            }
            
            this.overlaySprites[overlayCount++] = sprite;
            // Appended at the end, then moved to its depth slot.
            reorderOverlay( sprite );
        }
    }
    
    public final void removeSprite(Node sprite)
    {
        // Scans backward from the end; a node that is not in the list leaves everything unchanged.
        int i = spriteCount;
        do
            if ( --i < 0 )
                return;
        while ( sprites[i] != sprite );
        
        System.arraycopy( sprites, i + 1, sprites, i, spriteCount - i - 1 );
        sprites[--spriteCount] = null;
        // A path node also leaves the overlay list, or update() would keep drawing it.
        if ( sprite.overlay )
        {
            // A node flagged overlay must be present here, because this scan has no lower bound.
            for ( i = overlayCount - 1; overlaySprites[i] != sprite; i-- ){}
            System.arraycopy( overlaySprites, i + 1, overlaySprites, i, overlayCount - i - 1 );
            overlaySprites[--overlayCount] = null;
        }
    }
    
    /**
     * After one node's depth changes, moves it toward the front past shallower nodes or toward the
     * back past deeper ones; depths [8,6,3] with the middle one changed to 9 become [9,8,3].
     */
    private void reorderOverlay(Node sprite)
    {
        int i;
        for ( i = overlayCount - 1; sprite != overlaySprites[i]; i-- ){}
        while ( i > 0 && ( (Node)overlaySprites[i - 1] ).depth < sprite.depth )
        {
            overlaySprites[i] = overlaySprites[--i];
        }

        while ( i < overlayCount - 1 && ( (Node)overlaySprites[i + 1] ).depth > sprite.depth )
        {
            overlaySprites[i] = overlaySprites[++i];
        }

        overlaySprites[i] = sprite;
    }
    
    public final void draw(Script script)
    {
        script.setClip( viewRect );
        
        for ( int i = 0; i < visibleCount; i++ )
        {
            Node sprite;
            if ( ( sprite = visibleSprites[i] ).visible )
            {
                // Clips the node to the view; if they don't overlap, viewport is left at zero size
                // and draw still runs.
                Insets.intersect(viewport, viewRect, sprite.bounds);
                sprite.draw( script, viewport );
            }
        }
    }
    
    protected final int toScreenX(int x, int depth)
    {
        depth -= scrollOffset;
        if ( depth < 0 )
            depth = 0;
        else if ( depth > tableLength )
            depth = tableLength;
        // Scale is in 1/256 units: a table value of 128 and x - refX of 40 give screenX + 20.
        return screenX + ( perspective[0][depth] * ( x - refX ) >> 8 );
    }
    protected final int toScreenY(int y, int depth)
    {
        depth -= scrollOffset;
        if ( depth < 0 )
            depth = 0;
        else if ( depth > tableLength )
            depth = tableLength;
        // World y grows upward, hence refY - y; the row 1 value lifts the point by a fixed amount
        // per depth.
        return screenY - perspective[1][depth] + ( perspective[0][depth] * ( refY - y ) >> 8 );
    }
    
    protected final int toWorldX(int screenPosX, int depth)
    {
        depth -= scrollOffset;
        if ( depth < 0 )
            depth = 0;
        else if ( depth > tableLength )
            depth = tableLength;
        // Inverse of toScreenX up to rounding, since division truncates toward zero where the
        // shift floors; every row 0 entry must be nonzero.
        return refX + ( screenPosX - screenX << 8 ) / perspective[0][depth];
    }
    protected final int toWorldY(int screenPosY, int depth)
    {
        depth -= scrollOffset;
        if ( depth < 0 )
            depth = 0;
        else if ( depth > tableLength )
            depth = tableLength;
        // Inverse of toScreenY, undoing the lift before removing the scale.
        return refY - ( screenPosY - screenY + perspective[1][depth] << 8 ) / perspective[0][depth];
    }

    public final void update(int time)
    {
        for ( int index = 0; index < spriteCount; index++ )
        {
            Node sprite;
            if ( ( sprite = sprites[index] ).overlay )
            {
                short oldDepth = sprite.depth;
                sprite.dirty |= sprite.advance(time);
                
                // Only overlaySprites is re-sorted; the node's stale place in sprites is skipped
                // by the merge below.
                if ( oldDepth != sprite.depth )
                    reorderOverlay( sprite );
            }
            
            if ( sprite.animated )
                sprite.dirty |= sprite.animate(time);
            
            if ( scrollDirty )
                sprite.dirty |= sprite.scroll(scrollOffset, time);
            
            if ( sprite.dirty || forceRedraw )
            {
                sprite.dirty |= sprite.moveTo(
                        toScreenX( sprite.x, sprite.depth ),
                        toScreenY( sprite.y, sprite.depth )
                );
                
                // viewport keeps the bounds from before refresh. If the node was visible and its
                // refreshed bounds still fit inside that copy, dirty is cleared so the merge keeps
                // its visibility unchanged.
                viewport.copyFrom( sprite.bounds );
                sprite.refresh();

                if ( sprite.visibleNow )
                    if ( sprite.dirty && Insets.contains( sprite.bounds, viewport ) )
                        sprite.dirty = false;
            }
        }
        
        visibleCount = 0;
        
        // Merge plain and overlay sprites by descending depth into the visible list
        int spriteIndex = 0;
        int overlayIndex = 0;
        while ( spriteIndex < spriteCount || overlayIndex < overlayCount )
        {
            Node sprite = null;
            if ( spriteIndex < spriteCount )
            {
                if ( ( sprite = sprites[spriteIndex] ).overlay )
                {
                    spriteIndex++;
                    continue;
                }

                // Only a strictly deeper overlay node goes first, so at equal depth the plain node
                // is taken before it.
                if ( overlayIndex < overlayCount && ( (Node)overlaySprites[overlayIndex] ).depth > sprite.depth )
                    sprite = overlaySprites[overlayIndex++];
                else spriteIndex++;
            }
            else sprite = overlaySprites[overlayIndex++];
            if ( sprite.dirty )
            {
                // Visible when not shallower than scrollOffset and its bounds share positive area
                // with viewRect; intersect also overwrites viewport here.
                if ( sprite.depth >= scrollOffset && Insets.intersect( viewport, sprite.bounds, viewRect ) )
                        sprite.visibleNow = true;
                    else sprite.visibleNow = false;
                
                sprite.dirty = false;
            }
            
            if ( sprite.visibleNow )
            {
                Node visible = sprite;
                Scene self = this;
                // Grows the visible list by 16 slots when full.
                if ( self.visibleCount == self.visibleSprites.length )
                {
                    Node[] oldVisible = self.visibleSprites;
                    self.visibleSprites = new Node[self.visibleCount + 16];
                    System.arraycopy( oldVisible, 0, self.visibleSprites, 0, self.visibleCount );
                }
                self.visibleSprites[self.visibleCount++] = visible;
            }
        }
        
        // All flags clear, so each one must be set again before the next update to take effect.
        forceRedraw = false;
        layoutDirty = false;
        orderDirty = false;
        scrollDirty = false;
    }
}
