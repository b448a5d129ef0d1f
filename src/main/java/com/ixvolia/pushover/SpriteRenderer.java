/*
 * Draws packed sprite lists by forwarding each record to a SpriteAtlas, chosen by its index in the
 * order the atlases were added.
 */
package com.ixvolia.pushover;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Vector;

public class SpriteRenderer {

    // Android context
    private final Context context;

    // Sprite atlases
    private final Vector<SpriteAtlas> atlases;


    // Constructor ///

    SpriteRenderer(Context context) {
        this.context = context;
        atlases = new Vector<>();
    }


    // Public interface ///

    public SpriteAtlas addAtlas(SpriteAtlas atlas) {
        atlases.add(atlas);
        return atlas;
    }

    public void drawSprite(Canvas canvas, int atlas_id, int offX, int offY,
                           int x, int y) {
        atlases.get(atlas_id).drawSprite(canvas, offX, offY, x, y, 1.0f);
    }

    public void drawSprites(Canvas canvas, int[] sprites) {
        // Each record is four ints: atlas index, packed tile offset, x, y; the array length is
        // expected to be a multiple of four.
        for(int i = 0; i < sprites.length; i += 4) {
            int id = sprites[i];
            int off_xy = sprites[i+1];
            // The tile column is the low 12 bits and the row starts at bit 16: 0x00020005 gives
            // column 5, row 2.
            int offX = (off_xy & 0xfff);
            int offY = (off_xy >> 16);
            int x = sprites[i + 2];
            int y = sprites[i + 3];

            drawSprite(canvas, id, offX, offY, x, y);
        }
    }

}
