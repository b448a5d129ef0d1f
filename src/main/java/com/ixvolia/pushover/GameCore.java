/*
 * Declares the entry points into the native game library; GameView calls initialize once in its
 * constructor, then feeds input and loop ticks through the other methods.
 */
package com.ixvolia.pushover;

import android.content.SharedPreferences;
import android.content.res.AssetManager;

public class GameCore {

    public static native void initialize(AssetManager assetManager,
                                         GameRenderer renderer,
                                         SharedPreferences preferences,
                                         SoundManager sound);
    public static native void click(int x, int y);
    public static native void swipe(int dx, int dy);
    public static native boolean backPressed();
    public static native void updateAndRender(boolean reset_deltatime);
}
