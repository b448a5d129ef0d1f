package com.ixvolia.pushover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

/**
 * A bitmap of equal-sized tiles addressed by column and row. The crop trims the right and bottom
 * edges of every tile.
 */
class SpriteAtlas {

    // Android context
    private Context context;
    // Size of a single tile in the atlas [pixel]
    private int tileWidth;
    private int tileHeight;
    // Per-tile constant cropping to be applied when drawing [pixel]
    private int cropX;
    private int cropY;

    // Bitmap with the sprite atlas
    private Bitmap bitmap;


    public SpriteAtlas(Context context, int w, int h, int cx, int cy) {
        this.context = context;
        tileWidth = w;
        tileHeight = h;
        cropX = cx;
        cropY = cy;
    }

    public SpriteAtlas(Context context, int w, int h) {
        this(context, w, h, 0, 0);
    }

    public SpriteAtlas loadFromResources(int resID) {
        // Recycle bitmap if it already exists
        if(bitmap != null) {
            // Frees the old pixels, so any earlier reference to that bitmap must no longer be
            // drawn.
            bitmap.recycle();
        }

        // Decode bitmap in memory
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        // RGB_565 has no alpha, so atlas pixels are drawn opaque. inScaled=false keeps the file's
        // pixel size so the tile grid is not stretched by screen density.
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapFactoryOptions.inScaled = false;
        bitmap = BitmapFactory.decodeResource(context.getResources(), resID, bitmapFactoryOptions);

        return this;
    }

    public SpriteAtlas loadFromAssets(String path) {
        // Recycle bitmap if it already exists
        if(bitmap != null) {
            bitmap.recycle();
        }

        // Decode bitmap in memory
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapFactoryOptions.inScaled = false;
        try (InputStream stream = context.getAssets().open(path)) {
            bitmap = BitmapFactory.decodeStream(stream, null, bitmapFactoryOptions);
        }
        catch (IOException e) {
            // A missing theme asset throws out of loading instead of leaving an empty atlas.
            throw(new RuntimeException("Cannot load from assets"));
        }

        return this;
    }

    /**
     * With 40x48 tiles, no crop, offX 2 and offY 1, the source is (80,48)-(120,96). mul scales the
     * size drawn on the canvas.
     */
    public void drawSprite(Canvas canvas, int offX, int offY,
                           int x, int y, float mul) {

        // Select region to be copied from the bitmap
        Rect src = new Rect(tileWidth*offX, tileHeight*offY,
                tileWidth*(offX+1) - cropX, tileHeight*(offY+1) - cropY);

        // Calculate location of sprite on screen
        RectF dst = new RectF(x, y, x + (tileWidth - cropX)*mul,
                y + (tileHeight - cropY)*mul);

        // Draw
        canvas.drawBitmap(bitmap, src, dst, null);
    }


    // Accessors ///

    public int getTileHeight() { return tileHeight; }
    public int getTileWidth() { return tileWidth; }

}
