package com.ixvolia.pushover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in screen, not a real display: Robolectric's SurfaceView holder gives no canvas, so this
 * shadow's holder draws on a bitmap of the size that GameView fixes with setFixedSize and keeps
 * the last frame posted.
 */
@Implements(SurfaceView.class)
public class ShadowGameScreen extends ShadowSurfaceView {

    private final Screen screen = new Screen();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return screen;
    }

    public static class Screen extends FakeSurfaceHolder {

        private Bitmap surface;
        private Bitmap posted;
        private int postCount;

        // The surface appears as on a device: created, then changed to the size that was fixed.
        public void show() {
            for(SurfaceHolder.Callback callback: getCallbacks()) {
                callback.surfaceCreated(this);
            }
            emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        }

        public Bitmap lastFrame() { return posted; }
        public int postCount() { return postCount; }

        @Override
        public void setFixedSize(int width, int height) {
            surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas() {
            return surface == null ? null : new Canvas(surface);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted = surface.copy(Bitmap.Config.ARGB_8888, false);
            postCount++;
        }
    }
}
