/*
 * Hosts the game on a SurfaceView: the constructor builds the renderer, assets, preferences and
 * sound, hands them to the native GameCore, and prepares a Handler loop that calls
 * GameCore.updateAndRender about every 50 ms. Taps are scaled into the 800x624 game space for
 * GameCore.click and flings go to GameCore.swipe; onPause and onResume stop and restart the loop
 * and the music.
 */
package com.ixvolia.pushover;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int GAME_LOOP_INTERVAL = 50;   // [ms]

    // Game renderer object
    private GameRenderer renderer;

    // Native interface objects
    private AssetManager assetManager;
    private SharedPreferences preferences;
    private SoundManager soundManager;

    // Gesture detector
    private GestureDetector gestureDetector;

    // Game loop objects
    private Handler loopHandler;
    private Runnable loopRunnable;

    // Size of the view
    private int viewWidth;
    private int viewHeight;

    public GameView(Context context) {
        super(context);

        // Order matters: initializeGameCore passes the renderer, assetManager, preferences and
        // soundManager to native code, and the sound manager reads assetManager, so each must be
        // set before it is used.
        initializeRenderer(context);
        initializeAssetManager(context);
        initializePreferences(context);
        initializeSoundManager();
        initializeGameCore();
        initializeGestureDetector(context);
        initializeSurfaceHolder();
        initializeGameLoop();
    }



    // View events ///

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Fixes the surface buffer at game resolution, so drawing is always 800x624 and the system
        // scales the result to the view.
        holder.setFixedSize(GameRenderer.GAME_SCREEN_WIDTH,
                            GameRenderer.GAME_SCREEN_HEIGHT);
    }

    /**
     * Draws one frame at once with reset_deltatime true, unlike the loop, so a new surface shows
     * content without waiting for the next step.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Update and render right away
        GameCore.updateAndRender(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }



    // Control events ///

    // App/view focus events
    public void onPause(){
        // Remove pending loop updates
        loopHandler.removeCallbacksAndMessages(null);
        soundManager.pauseMusic();
    }

    /**
     * Starts the self-reposting loop; because onPause removes every pending post, only one chain
     * of steps runs across pause and resume.
     */
    public void onResume(){
        // Resume loop updates
        loopHandler.postDelayed(loopRunnable, GAME_LOOP_INTERVAL);
        soundManager.resumeMusic();
    }

    // Activity back button event
    public boolean onBackPressed() {
        // True lets MainActivity run the default back handling; false means the game consumed the
        // press.
        return GameCore.backPressed();
    }



    // Initialization helper functions ///

    private void initializeAssetManager(Context context) {
        // Load asset manager
        assetManager = context.getAssets();
    }

    private void initializePreferences(Context context) {
        // Load preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void initializeGameCore() {
        // Initialize game core
        GameCore.initialize(assetManager, renderer, preferences, soundManager);
    }

    private void initializeGestureDetector(Context context) {
        // Gesture detector
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    private void initializeSurfaceHolder() {
        // Set the current class to handle surface events
        getHolder().addCallback(this);
    }

    private void initializeGameLoop() {
        // Initialize update/render loop
        loopHandler = new Handler();
        loopRunnable = new Runnable() {
            @Override
            public void run() {
                long start_ms = System.currentTimeMillis();

                GameCore.updateAndRender(false);

                // The delay is what remains of the 50 ms period: a 20 ms step gives 30, and a 70
                // ms step gives 0, so the next step runs at once; the min caps it at 50 if the
                // clock steps back.
                long offset = Math.max(0, GAME_LOOP_INTERVAL - (System.currentTimeMillis() - start_ms));
                long loop_interval = Math.min(GAME_LOOP_INTERVAL, offset);

                // Restart loop
                loopHandler.postDelayed(loopRunnable, loop_interval);
            }
        };
    }

    private void initializeRenderer(Context context) {
        renderer = new GameRenderer(context, this);
    }

    private void initializeSoundManager() {
        // Create sound manager
        soundManager = new SoundManager(assetManager);
    }



    // Gesture listener class ///

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture at the down event; otherwise the view would not
            // get the rest of the touch and no tap or fling would fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Fling velocities, in pixels per second, are truncated to int but not scaled to game
            // space.
            GameCore.swipe((int)velocityX, (int)velocityY);

            return true;
        }

        /**
         * Scales the tap proportionally: in a 1600x1248 view, a tap at (400, 312) becomes game
         * point (200, 156).
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Convert the touch location to virtual game screen positions
            final int actual_x = (int)((e.getX()/ viewWidth) * GameRenderer.GAME_SCREEN_WIDTH);
            final int actual_y = (int)((e.getY()/ viewHeight) * GameRenderer.GAME_SCREEN_HEIGHT);

            GameCore.click(actual_x, actual_y);

            return true;
        }
    }
}
