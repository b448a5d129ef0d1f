/*
 * All state is static and reset by initialize, and the music setting is read from
 * SharedPreferences under "music" on every use, defaulting to on. Only the first updateAndRender
 * after initialize builds the bottom and middle layers; later calls pass null for those and
 * rebuild only the top layer and the texts. Any tap or swipe clears a pending back press, so
 * quitting needs two backs in a row.
 */
package com.ixvolia.pushover;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game core, gamecorelib, which the repo lacks: a Robolectric shadow of
 * GameCore with a plain scene (a floor of theme tiles, a row of dominos, a box, the ant, a music
 * button, a title and a status line) that answers taps, flings and back presses.
 */
@Implements(GameCore.class)
public class ShadowGameCore {

    static final String MUSIC_KEY = "music";
    // Music button, top right: 80x80, tile 0 shows music on, tile 1 music off
    static final int BUTTON_X = 720;
    static final int BUTTON_Y = 0;
    static final int BUTTON_SIZE = 80;
    // Tiles of the theme atlas and the ant
    static final int TILE_W = 40;
    static final int TILE_H = 48;
    static final int ANT_W = 130;
    static final int ANT_H = 75;

    private static GameRenderer renderer;
    private static SharedPreferences preferences;
    private static SoundManager sound;
    private static boolean layersDrawn;
    private static boolean backOnce;
    private static int antX;
    private static int antY;
    private static String status;

    @Implementation
    protected static void initialize(AssetManager assetManager, GameRenderer gameRenderer,
                                     SharedPreferences gamePreferences, SoundManager soundManager) {
        renderer = gameRenderer;
        preferences = gamePreferences;
        sound = soundManager;
        layersDrawn = false;
        backOnce = false;
        antX = 2 * TILE_W;
        antY = 9 * TILE_H - ANT_H;
        status = "Last tap: none";
        renderer.loadThemeSpriteAtlasFromAssets("theme.png");
        sound.loadMusicFromAssets("music.wav", 75);
        sound.enableMusic(musicOn());
    }

    @Implementation
    protected static void updateAndRender(boolean resetDeltaTime) {
        int[] bottom = null;
        int[] middle = null;
        if(!layersDrawn) {
            int columns = GameRenderer.GAME_SCREEN_WIDTH / TILE_W;
            int rows = GameRenderer.GAME_SCREEN_HEIGHT / TILE_H;
            bottom = new int[columns * rows * 4];
            for(int i = 0; i < columns * rows; i++) {
                bottom[i * 4 + 2] = (i % columns) * TILE_W;
                bottom[i * 4 + 3] = (i / columns) * TILE_H;
            }
            middle = new int[] {
                    2, 0, 200, 372, 2, 0, 260, 372, 2, 0, 320, 372, 2, 0, 380, 372, 2, 0, 440, 372,
                    4, 0, 600, 384};
            layersDrawn = true;
        }
        int[] top = {1, 0, antX, antY, 5, musicOn() ? 0 : 1, BUTTON_X, BUTTON_Y};
        TextStruct[] texts = {
                new TextStruct(GameRenderer.GAME_SCREEN_WIDTH / 2, 60, "Dominoes", Color.WHITE, 48,
                        TextStruct.FLAG_ALIGN_CENTER | TextStruct.FLAG_OUTLINE),
                new TextStruct(GameRenderer.GAME_SCREEN_WIDTH - 10, GameRenderer.GAME_SCREEN_HEIGHT - 14,
                        status, Color.YELLOW, 24,
                        TextStruct.FLAG_ALIGN_RIGHT | TextStruct.FLAG_WITH_SHADOW)};
        renderer.render(bottom, middle, top, texts);
    }

    @Implementation
    protected static void click(int x, int y) {
        backOnce = false;
        if(x >= BUTTON_X && x < BUTTON_X + BUTTON_SIZE && y >= BUTTON_Y && y < BUTTON_Y + BUTTON_SIZE) {
            boolean on = !musicOn();
            preferences.edit().putBoolean(MUSIC_KEY, on).apply();
            sound.enableMusic(on);
            renderer.showToast(on ? "Music on" : "Music off");
            return;
        }
        sound.playSound(1);
        status = "Last tap: " + x + ", " + y;
    }

    @Implementation
    protected static void swipe(int dx, int dy) {
        backOnce = false;
        if(Math.abs(dx) >= Math.abs(dy)) {
            antX = Math.max(0, Math.min(GameRenderer.GAME_SCREEN_WIDTH - ANT_W,
                    antX + Integer.signum(dx) * TILE_W));
        } else {
            antY = Math.max(0, Math.min(GameRenderer.GAME_SCREEN_HEIGHT - ANT_H,
                    antY + Integer.signum(dy) * TILE_H));
        }
        sound.playSound(2);
    }

    @Implementation
    protected static boolean backPressed() {
        if(backOnce) {
            return true;
        }
        backOnce = true;
        renderer.showToast("Press back again to quit");
        return false;
    }

    private static boolean musicOn() {
        return preferences.getBoolean(MUSIC_KEY, true);
    }
}
