/*
 * Tests GameRenderer and its parts on a plain SurfaceView inside a bare Activity, without
 * MainActivity or the game core. build casts the view's holder to the test screen and fixes it to
 * the game size so that lockCanvas has a bitmap, and render passes the layers to
 * GameRenderer.render and returns the frame it posted. Sprite layers are int arrays in groups of
 * four: atlas id, packed tile, x and y. The remaining tests call SpriteRenderer, SpriteAtlas and
 * TextRenderer directly on bitmaps of their own.
 */
package com.ixvolia.pushover;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixvolia.pushover.MainActivityTest.countNear;
import static com.ixvolia.pushover.MainActivityTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules that a frame rests on, through GameRenderer as GameView builds it. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    private Activity activity;
    private GameRenderer renderer;
    /**
     * The holder of the renderer's view, read after each render to get the posted frame.
     */
    private ShadowGameScreen.Screen screen;

    @Before
    public void build() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView view = new SurfaceView(activity);
        renderer = new GameRenderer(activity, view);
        screen = (ShadowGameScreen.Screen) view.getHolder();
        // Until a size is fixed the holder has no bitmap, and lockCanvas returns null.
        screen.setFixedSize(GameRenderer.GAME_SCREEN_WIDTH, GameRenderer.GAME_SCREEN_HEIGHT);
    }

    /**
     * The arrays reach the renderer unchanged: null keeps the layer from the previous call, and an
     * empty array clears it.
     */
    private Bitmap render(int[] bottom, int[] middle, int[] top, TextStruct... texts) {
        renderer.render(bottom, middle, top, texts);
        return screen.lastFrame();
    }

    @Test
    public void everyAtlasAndTheFontLoad() {
        // The floor colour expected for atlas 0 below comes from this theme atlas.
        renderer.loadThemeSpriteAtlasFromAssets("theme.png");
        // One sprite for each atlas id from 0 to 7, each showing tile 0 at x = id * 100 and y 0;
        // for example, id 3 sits at x 300.
        int[] sprites = new int[8 * 4];
        for(int id = 0; id < 8; id++) {
            sprites[id * 4] = id;
            sprites[id * 4 + 2] = id * 100;
        }
        Bitmap frame = render(sprites, null, null,
                new TextStruct(0, 300, "Text", Color.WHITE, 48, 0));
        // Each atlas's first tile shows its own placeholder colour near the tile's middle
        int[][] expected = {{20, 24, MainActivityTest.FLOOR}, {165, 37, MainActivityTest.ANT},
                {250, 30, MainActivityTest.DOMINO}, {350, 27, 0xF57C00}, {420, 24, MainActivityTest.BOX},
                {540, 12, MainActivityTest.MUSIC_ON}, {620, 6, 0x1565C0}, {740, 40, 0x8E24AA}};
        // Each probe lies inside its own sprite's x range; for example, x 165 is 65 pixels into
        // the sprite that atlas 1 draws at x 100.
        for(int[] e: expected) {
            assertTrue("atlas pixel at " + e[0], near(frame.getPixel(e[0], e[1]), e[2]));
        }
        // Many white pixels just above y 300 show that the font asset loaded and drew text at that
        // baseline.
        assertTrue(countNear(frame, 0, 250, 200, 310, Color.WHITE) > 100);
    }

    @Test
    public void packedOffsetsTakeXFromLow12BitsAndYFromBit16() {
        // This renderer has only the buttons atlas, so atlas id 0 means that atlas, cut into tiles
        // 80 wide and 40 high.
        SpriteRenderer sprites = new SpriteRenderer(activity);
        sprites.addAtlas(new SpriteAtlas(activity, 80, 40).loadFromResources(R.drawable.buttons));
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        // Row 1 of column 0: the lower half of the "ON" button; column 1 with a bit above the
        // 12 low ones: the upper half of "OFF"
        sprites.drawSprites(new Canvas(bitmap), new int[] {0, 1 << 16, 0, 0, 0, 0x1001, 100, 0});
        // (10, 5) lies in the first sprite at (0, 0), and (110, 35) lies in the second sprite at
        // (100, 0).
        assertTrue(near(bitmap.getPixel(10, 5), MainActivityTest.MUSIC_ON));
        assertTrue(near(bitmap.getPixel(110, 35), MainActivityTest.MUSIC_OFF));
    }

    @Test
    public void atlasCropsTheTileAndScalesIt() {
        SpriteAtlas atlas = new SpriteAtlas(activity, 80, 80, 40, 40)
                .loadFromResources(R.drawable.buttons);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Tile 1 cropped to its top-left 40x40, drawn twice as large at (10, 10)
        atlas.drawSprite(new Canvas(bitmap), 1, 0, 10, 10, 2.0f);
        // Scale 2 turns the 40x40 crop into 80x80 at (10, 10), covering x and y from 10 to 89.
        // (70, 40) is inside it, while (92, 92) and (8, 8) are outside and keep the new bitmap's
        // 0, which is transparent black.
        assertTrue(near(bitmap.getPixel(70, 40), MainActivityTest.MUSIC_OFF));
        assertEquals(0, bitmap.getPixel(92, 92));
        assertEquals(0, bitmap.getPixel(8, 8));
    }

    @Test
    public void textAlignmentShadowAndOutline() {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/FreeSans.ttf"));
        paint.setAntiAlias(true);
        TextRenderer texts = new TextRenderer(paint);
        Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Right wins over centre: nothing right of x
        texts.renderText(canvas, new TextStruct(200, 50, "Right", Color.WHITE, 30,
                TextStruct.FLAG_ALIGN_RIGHT | TextStruct.FLAG_ALIGN_CENTER));
        // Right alignment ends the text at x 200, so it falls within x 100 to 199 and nothing
        // matches from x 201 on. Column 200 is left out of both counts.
        assertTrue(countNear(bitmap, 100, 0, 200, 100, Color.WHITE) > 50);
        assertEquals(0, countNear(bitmap, 201, 0, 400, 100, Color.WHITE));

        // On a grey ground a grey text shows only through its shadow or outline
        int grey = 0xFF808080;
        bitmap.eraseColor(grey);
        texts.renderText(canvas, new TextStruct(10, 50, "Shadow", grey, 30, TextStruct.FLAG_WITH_SHADOW));
        // The shadow's pixels differ from the grey ground even though the glyph fill matches it.
        assertTrue(countNotNear(bitmap, grey) > 50);
        bitmap.eraseColor(grey);
        texts.renderText(canvas, new TextStruct(10, 50, "Plain", grey, 30, 0));
        // Plain grey on grey changes no pixel beyond the tolerance of near.
        assertEquals(0, countNotNear(bitmap, grey));
        // There is no erase before this call because the plain text left the bitmap all grey, so
        // any differing pixel comes from the outline.
        texts.renderText(canvas, new TextStruct(10, 50, "Outline", grey, 30, TextStruct.FLAG_OUTLINE));
        assertTrue(countNotNear(bitmap, grey) > 50);
    }

    /**
     * All pixels minus those within near's tolerance of rgb; for example, a 400x100 bitmap has
     * 40000 pixels, so 39940 grey pixels give 60.
     */
    private static int countNotNear(Bitmap bitmap, int rgb) {
        return bitmap.getWidth() * bitmap.getHeight()
                - countNear(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rgb);
    }

    @Test
    public void nullSpriteArrayKeepsItsCachedLayer() {
        // Tile 0 of atlas 4 is drawn at (0, 0) in the bottom layer and at (100, 0) in the middle
        // layer.
        Bitmap first = render(new int[] {4, 0, 0, 0}, new int[] {4, 0, 100, 0}, null);
        assertTrue(near(first.getPixel(20, 24), MainActivityTest.BOX));
        // With every array null, both layers come from the previous call; the core's later frames
        // rely on this to keep the floor and the dominoes.
        Bitmap kept = render(null, null, null);
        assertTrue(near(kept.getPixel(20, 24), MainActivityTest.BOX));
        assertTrue(near(kept.getPixel(120, 24), MainActivityTest.BOX));
        // An empty array clears: black below, transparent in the middle
        Bitmap cleared = render(new int[0], new int[0], null);
        // (120, 24) was covered by the middle box. With the middle layer now transparent, the
        // black bottom shows through.
        assertTrue(near(cleared.getPixel(120, 24), Color.BLACK));
    }
}
