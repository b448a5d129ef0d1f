/*
 * Shows a single full-screen GameView inside a FrameLayout, loads the native game library, keeps
 * the system bars hidden, and forwards pause, resume and back events to the view.
 */
package com.ixvolia.pushover;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class MainActivity extends Activity {

    static {
        // Runs when the class loads, before GameView's constructor calls GameCore.initialize, so
        // the native methods are bound by then.
        System.loadLibrary("gamecorelib");
    }

    // Game view
    private GameView gameView;


    // Lifecycle handlers ///

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the view
        FrameLayout frame = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frame.setLayoutParams(lp);
        gameView = new GameView(this);
        frame.addView(gameView);

        setContentView(frame, lp);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && gameView != null) {
            // Immersive sticky mode hides the status and navigation bars; the flags are reapplied
            // each time the window regains focus.
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            gameView.setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        gameView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        gameView.onResume();
    }

    @Override
    public void onBackPressed() {
        // The default back handling, which finishes the activity, runs only when the game returns
        // true.
        if(gameView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
