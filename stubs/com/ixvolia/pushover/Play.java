/*
 * Helpers read GameView's private soundManager, its mediaPlayer and soundPool fields, and the pool
 * shadow's playedSounds list by reflection, so renaming any of those fields breaks music and
 * soundsPlayed. tap sends a down and an up 50 ms apart; fling sends a down, five evenly spaced
 * moves 10 ms apart and an up at 50 ms. play gives each action 100 ms of looper time before
 * report, which prints only the sounds and toasts that appeared since the previous report.
 */
package com.ixvolia.pushover;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric stands in for the phone. It opens MainActivity, shows its surface, plays
 * the actions given in -Dplay (separated by ';': tap X Y, fling X1 Y1 X2 Y2, back, pause, resume,
 * restart, wait MS), prints what a person would see and hear, and writes the last frame to
 * target/screen.png. Run: mvn -q test -Dtest=Play -Dplay="tap 160 200; back; back"
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    private ActivityController<MainActivity> controller;
    private int toastsShown;
    private int soundsPlayed;

    @Test
    public void play() throws Exception {
        controller = launch();
        report("start");
        for(String action: System.getProperty("play", "").split(";")) {
            String[] word = action.trim().split("\\s+");
            MainActivity activity = controller.get();
            switch(word[0]) {
                case "": continue;
                case "tap": tap(activity, num(word[1]), num(word[2])); break;
                case "fling": fling(activity, num(word[1]), num(word[2]), num(word[3]), num(word[4])); break;
                case "back": activity.onBackPressed(); break;
                case "pause": controller.pause(); break;
                case "resume": controller.resume(); break;
                case "restart": controller.pause().stop().destroy(); controller = launch(); soundsPlayed = 0; break;
                case "wait": runFor(num(word[1])); break;
                default: throw new IllegalArgumentException("Unknown action: " + action);
            }
            runFor(100);
            report(action.trim());
        }
        try(FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen(controller.get()).lastFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last frame: target/screen.png");
    }

    private void report(String action) throws Exception {
        MainActivity activity = controller.get();
        View view = gameView(activity);
        System.out.println("> " + action);
        List<Integer> sounds = soundsPlayed(activity);
        for(int id: sounds.subList(soundsPlayed, sounds.size())) {
            System.out.println("  sound effect " + id);
        }
        soundsPlayed = sounds.size();
        if(ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        MediaPlayer music = music(activity);
        System.out.println("  view " + view.getWidth() + "x" + view.getHeight()
                + ", full screen: " + ((view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0)
                + "; music " + (music.isPlaying() ? "playing" : "paused") + ", looping: " + music.isLooping()
                + ", volume " + shadowOf(music).getLeftVolume()
                + "; finished: " + activity.isFinishing());
    }

    private static int num(String s) {
        return Integer.parseInt(s);
    }


    // The device's part, shared with the tests ///

    static ActivityController<MainActivity> launch() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class)
                .setup().windowFocusChanged(true);
        screen(launched.get()).show();
        return launched;
    }

    static void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static SurfaceView gameView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    static ShadowGameScreen.Screen screen(Activity activity) {
        return (ShadowGameScreen.Screen) gameView(activity).getHolder();
    }

    static void tap(Activity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(activity, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, t, t + 50, MotionEvent.ACTION_UP, x, y);
    }

    static void fling(Activity activity, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        touch(activity, t, t, MotionEvent.ACTION_DOWN, x1, y1);
        for(int step = 1; step <= 5; step++) {
            touch(activity, t, t + step * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * step / 5, y1 + (y2 - y1) * step / 5);
        }
        touch(activity, t, t + 50, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void touch(Activity activity, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        gameView(activity).dispatchTouchEvent(event);
        event.recycle();
    }

    static MediaPlayer music(Activity activity) throws Exception {
        return (MediaPlayer) field(field(gameView(activity), "soundManager"), "mediaPlayer");
    }

    @SuppressWarnings("unchecked")
    static List<Integer> soundsPlayed(Activity activity) throws Exception {
        SoundPool pool = (SoundPool) field(field(gameView(activity), "soundManager"), "soundPool");
        List<ShadowSoundPool.Playback> played =
                (List<ShadowSoundPool.Playback>) field(shadowOf(pool), "playedSounds");
        return played.stream().map(playback -> playback.soundId).toList();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
