/*
 * Holds a fixed-size off-screen ARGB_8888 bitmap together with a Canvas that draws into it, so a
 * layer can be drawn once and reused.
 */
package com.ixvolia.pushover;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapCache {

    // Cached sprites canvas
    private Bitmap bitmap;
    private Canvas canvas;


    public BitmapCache(int w, int h) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public Bitmap getBitmap() { return bitmap; }
    public Canvas getCanvas() { return canvas; }

}
