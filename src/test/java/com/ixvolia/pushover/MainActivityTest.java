/*
 * Robolectric tests of MainActivity in which each test starts from its own launch through Play,
 * sends taps and flings to the game view, and then checks what came out: pixels of the last posted
 * frame, the latest toast, and the MediaPlayer and SoundPool held by GameView's sound manager.
 * Pixel checks go through near and depend on the scene the game core draws, such as the music
 * button at the top right and the ant in the lower left. Play.runFor advances the main looper, so
 * asserts on a new frame or toast come after it.
 */
package com.ixvolia.pushover;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app does, one test each, through MainActivity as the program joins it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Placeholder colours, as drawn from RGB_565 atlases
    static final int FLOOR = 0x4A637D;
    /**
     * These values carry no alpha byte, which does not matter because near compares only the red,
     * green and blue channels.
     */
    static final int DOMINO = 0xF5F0DC;
    static final int BOX = 0x8D5A2B;
    static final int ANT = 0xD32F2F;
    static final int MUSIC_ON = 0x2E7D32;
    static final int MUSIC_OFF = 0x616161;

    /**
     * Kept so that tests can pause, resume and destroy the activity that launch built.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Reassigned after a relaunch in settingsLastToTheNextLaunch, because frame() reads the screen
     * of whichever activity this field holds.
     */
    private MainActivity activity;

    /**
     * Runs before every test, so each test starts with a launched activity whose surface is
     * already shown and whose first frame is already posted.
     */
    @Before
    public void launch() {
        controller = Play.launch();
        activity = controller.get();
    }

    /**
     * Passes when each of red, green and blue differs by at most 8, which absorbs the rounding of
     * the RGB_565 atlases; for example, 0x4A637D matches a pixel of 0x4C607A because the gaps are
     * 2, 3 and 3.
     */
    static boolean near(int pixel, int rgb) {
        return Math.abs(Color.red(pixel) - Color.red(rgb)) <= 8
                && Math.abs(Color.green(pixel) - Color.green(rgb)) <= 8
                && Math.abs(Color.blue(pixel) - Color.blue(rgb)) <= 8;
    }

    /**
     * Returns the copy made at the last unlockCanvasAndPost, so a change shows up only after a
     * later frame has been posted.
     */
    private Bitmap frame() {
        return Play.screen(activity).lastFrame();
    }

    @Test
    public void launchShowsGameViewFullSizeWithCoreInitialized() {
        SurfaceView view = Play.gameView(activity);
        assertTrue(view instanceof GameView);
        // gameView takes the first child of the content view's first child, so this cast holds
        // only while the game view sits directly inside a single FrameLayout.
        FrameLayout frame = (FrameLayout) view.getParent();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().height);
        assertEquals(((View) frame.getParent()).getWidth(), view.getWidth());
        // The core drew with the theme atlas and a resource atlas, and started the music
        assertTrue(near(frame().getPixel(20, 200), FLOOR));
        assertTrue(near(frame().getPixel(760, 12), MUSIC_ON));
    }

    @Test
    public void loopRendersEvery50msOnlyWhileResumed() {
        ShadowGameScreen.Screen screen = Play.screen(activity);
        // surfaceChanged renders one frame at once
        assertEquals(1, screen.postCount());
        // One post every 50 ms gives ten more in 500 ms, so the count is 1 + 10 = 11.
        Play.runFor(500);
        assertEquals(11, screen.postCount());
        controller.pause();
        Play.runFor(500);
        // No frame is posted while the activity is paused, so the count stays at 11.
        assertEquals(11, screen.postCount());
        controller.resume();
        Play.runFor(500);
        // After resume the 50 ms rhythm comes back: 11 + 10 = 21.
        assertEquals(21, screen.postCount());
    }

    @Test
    public void frameStacksLayersAndTexts() {
        // The sample points come from the core's first frame: dominoes from x 200 at y 372, the
        // box at (600, 384) and the ant at (80, 357), so each point lies inside one sprite.
        Bitmap frame = frame();
        assertTrue(near(frame.getPixel(20, 200), FLOOR));     // bottom: theme tiles
        assertTrue(near(frame.getPixel(250, 400), DOMINO));   // middle: dominos
        assertTrue(near(frame.getPixel(620, 400), BOX));      // middle: box
        assertTrue(near(frame.getPixel(145, 394), ANT));      // top: ant
        assertTrue(near(frame.getPixel(760, 12), MUSIC_ON));  // top: music button
        // Both texts are checked by counting many matching pixels in their bands rather than by
        // glyph shapes: the title is centred white text near y 60, and the status line is
        // right-aligned yellow text near the bottom.
        assertTrue(countNear(frame, 250, 20, 550, 70, Color.WHITE) > 100);     // title
        assertTrue(countNear(frame, 500, 590, 800, 624, Color.YELLOW) > 50);   // status line
    }

    /**
     * Scans the half-open box [left, right) by [top, bottom) and counts the pixels that pass near.
     * A box with right <= left or bottom <= top gives 0, and a box outside the bitmap makes
     * getPixel throw.
     */
    static int countNear(Bitmap bitmap, int left, int top, int right, int bottom, int rgb) {
        int count = 0;
        for(int y = top; y < bottom; y++) {
            for(int x = left; x < right; x++) {
                if(near(bitmap.getPixel(x, y), rgb)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void coreToastIsLong() {
        // In view coordinates (300, 30) lands on the music button, and because music starts on,
        // this tap turns it off.
        Play.tap(activity, 300, 30);
        // Lets anything that was posted to the main looper run before the toast is read.
        Play.runFor(100);
        assertEquals("Music off", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void musicLoopsAtVolumeOnlyWhileEnabledAndFollowsActivity() throws Exception {
        // Read by reflection from GameView's soundManager, so this is the same player the app
        // controls.
        MediaPlayer music = Play.music(activity);
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        // The core loaded the music with 75, which shows up as a left volume of 0.75.
        assertEquals(0.75f, shadowOf(music).getLeftVolume(), 0.001f);
        // While the setting is on, pause stops playback and resume starts it again.
        controller.pause();
        assertFalse(music.isPlaying());
        controller.resume();
        assertTrue(music.isPlaying());
        // Turned off in the game: stays off when the activity resumes
        Play.tap(activity, 300, 30);
        assertFalse(music.isPlaying());
        // A resume does not restart music that the game has turned off.
        controller.pause().resume();
        assertFalse(music.isPlaying());
    }

    @Test
    public void soundEffectsPlayTheCoresIds() throws Exception {
        // (160, 235) misses the music button, so the core plays sound 1. The fling becomes a
        // swipe, which plays sound 2, and the list keeps that order.
        Play.tap(activity, 160, 235);
        Play.fling(activity, 50, 300, 250, 300);
        assertEquals(List.of(1, 2), Play.soundsPlayed(activity));
    }

    @Test
    public void tapIsScaledToGameCoordinates() throws Exception {
        // View (300, 30) of 320x470 is game (750, 39): the music button, which plays no sound
        Play.tap(activity, 300, 30);
        Play.runFor(100);
        // The button tile switched to its off look, and the core's click returned before calling
        // playSound, so no sound is listed.
        assertTrue(near(frame().getPixel(760, 12), MUSIC_OFF));
        assertEquals(List.of(), Play.soundsPlayed(activity));
    }

    @Test
    public void flingSwipesByItsVelocity() {
        // The ant starts at x 80 and is 130 pixels wide, so it covers x 80 to 209, and x 215 is
        // just past it.
        assertFalse(near(frame().getPixel(215, 394), ANT));
        // A rightward fling moves the ant one 40-pixel tile whatever the fling's length, to x
        // 120..249, which now covers x 215.
        Play.fling(activity, 50, 300, 250, 300);
        Play.runFor(100);
        assertTrue(near(frame().getPixel(215, 394), ANT));
        // The leftward fling moves the ant one tile back, to x 80.
        Play.fling(activity, 250, 300, 50, 300);
        Play.runFor(100);
        assertFalse(near(frame().getPixel(215, 394), ANT));
    }

    @Test
    public void backFinishesOnlyWhenTheCoreSaysSo() {
        // The first back only arms the core, which shows a toast and returns false, so the
        // activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A tap clears the armed state, so the next back counts as a first press again.
        Play.tap(activity, 160, 235);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Two backs in a row with nothing between them: the second returns true, and the activity
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void focusMakesGameViewImmersiveFullScreen() {
        // These are the immersive sticky flags with navigation and status bars hidden, set once
        // the window gains focus; launch sends that focus.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(flags, Play.gameView(activity).getSystemUiVisibility());
    }

    @Test
    public void settingsLastToTheNextLaunch() throws Exception {
        // Turning music off writes false into the core's preferences before the activity is torn
        // down.
        Play.tap(activity, 300, 30);
        controller.pause().stop().destroy();
        // The relaunch gets a fresh controller. The setting survives because Robolectric keeps
        // SharedPreferences for the whole of one test.
        activity = Play.launch().get();
        assertFalse(Play.music(activity).isPlaying());
        // frame() now reads the new activity's screen, whose first frame shows the off tile.
        assertTrue(near(frame().getPixel(760, 12), MUSIC_OFF));
    }
}
