package com.ixvolia.pushover;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

/**
 * Draws one frame in three sprite layers plus text. Everything is drawn in fixed 800x624 game
 * coordinates.
 */
public class GameRenderer {

    public static final int GAME_SCREEN_WIDTH = 800;
    public static final int GAME_SCREEN_HEIGHT = 624;

    // Android context
    private final Context context;

    // SurfaceView to draw on
    private final SurfaceView surfaceView;

    // Bitmap caches for static layers
    private BitmapCache bottomLayerCacheBitmap;
    private BitmapCache middleLayerCacheBitmap;

    // SpriteRenderer
    private SpriteRenderer spriteRenderer;
    private SpriteAtlas themeSpriteAtlas;

    // TextRenderer
    private TextRenderer textRenderer;


    // Native interface function implementations ///

    public GameRenderer(Context context, SurfaceView surfaceView) {
        this.context =  context;
        this.surfaceView = surfaceView;

        // Initialize renderer
        initializeCacheBitmaps();
        initializeSpriteRenderer(context);
        initializeTextRenderer(context.getAssets());
    }

    public void loadThemeSpriteAtlasFromAssets(String path) {
        themeSpriteAtlas.loadFromAssets(path);
    }

    /**
     * A null sprite array keeps that cached layer as it was.
     */
    public void render(int[] bottom_sprites, int[] middle_sprites, int[] top_sprites,
                       TextStruct[] text_structs) {

        SurfaceHolder holder = surfaceView.getHolder();
        Canvas canvas = null;
        if(holder != null) {
            // lockCanvas may return null while the surface is not ready. The cached layers are
            // still updated, and only drawing to the screen is skipped.
            canvas = holder.lockCanvas();
        }

        // We should catch any exception or something can go wrong
        try {
            // Layer order sets the stacking: bottom is opaque, middle goes over it, then dynamic
            // sprites, then text.
            renderBottomLayer(canvas, bottom_sprites);
            renderMiddleLayer(canvas, middle_sprites);
            renderTopLayer(canvas, top_sprites);
            renderTexts(canvas, text_structs);
        } catch(Exception e) {
            Log.e("GameRenderer", "Frame not fully drawn", e);
        } finally {
            // The canvas is posted in finally, so it is released even when drawing throws. A
            // locked canvas that is never posted would block later lockCanvas calls.
            if(holder != null && canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }



    // Rendering helper functions ///

    // Render the bottom layer bitmap by drawing the sprites to the cached bitmap
    // (only if the specified sprite array is not NULL) and then it is drawn to the canvas
    private void renderBottomLayer(Canvas canvas, int[] sprites) {
        // Process bottom layer sprites
        if(sprites != null) {
            // Clear bottom layer with black
            bottomLayerCacheBitmap.getBitmap().eraseColor(Color.BLACK);
            // Draw sprites on bottom layer
            spriteRenderer.drawSprites(bottomLayerCacheBitmap.getCanvas(), sprites);
        }

        // Draw bottom layer if the canvas is available
        if(canvas != null) {
            canvas.drawBitmap(bottomLayerCacheBitmap.getBitmap(), 0, 0, null);
        }
    }
    // Render the middle layer bitmap by drawing the sprites to the cached bitmap
    // (only if the specified sprite array is not NULL) and then it is drawn to the canvas
    private void renderMiddleLayer(Canvas canvas, int[] sprites) {
        // Process middle layer sprites
        if(sprites != null) {
            // Clear middle layer with transparent pixels
            middleLayerCacheBitmap.getBitmap().eraseColor(Color.TRANSPARENT);
            // Draw sprites on middle layer
            spriteRenderer.drawSprites(middleLayerCacheBitmap.getCanvas(), sprites);
        }

        // Draw middle layer if the canvas is available
        if(canvas != null){
            canvas.drawBitmap(middleLayerCacheBitmap.getBitmap(), 0, 0, null);
        }
    }
    // Render the top layer drawing the sprites straight to the canvas
    // (only if the specified canvas and sprite array are not NULL)
    private void renderTopLayer(Canvas canvas, int[] sprites) {
        // Process top layer sprites and then draw them directly on the canvas
        if(sprites != null && canvas != null) {
            // Render dynamic sprites directly on canvas
            spriteRenderer.drawSprites(canvas, sprites);
        }
    }
    // Render texts directly to the specified canvas (only if it and the text struct array
    // are not NULL)
    private void renderTexts(Canvas canvas, TextStruct[] texts) {
        // Process text array
        if(texts != null && canvas != null) {
            textRenderer.renderTexts(canvas, texts);
        }
    }



    // Initialization helper functions ///

    private void initializeCacheBitmaps() {
        // Initialize cached bitmap
        bottomLayerCacheBitmap = new BitmapCache(GAME_SCREEN_WIDTH, GAME_SCREEN_HEIGHT);
        middleLayerCacheBitmap = new BitmapCache(GAME_SCREEN_WIDTH, GAME_SCREEN_HEIGHT);
    }

    private void initializeSpriteRenderer(Context context) {
        // Initialize SpriteRenderer
        spriteRenderer = new SpriteRenderer(context);
        // Atlas ids in the sprite arrays are positions in this list, from 0 for the theme to 7 for
        // special. Inserting or reordering entries shifts every id after that point.
        themeSpriteAtlas = new SpriteAtlas(context, 40, 48);
        // Added before it holds a bitmap; loadThemeSpriteAtlasFromAssets fills it later. Drawing
        // from it before then has no bitmap to draw.
        spriteRenderer.addAtlas(themeSpriteAtlas);
        spriteRenderer.addAtlas(new SpriteAtlas(context, 130, 75).loadFromResources(R.drawable.ant));
        spriteRenderer.addAtlas(new SpriteAtlas(context, 100, 60).loadFromResources(R.drawable.dominos));
        spriteRenderer.addAtlas(new SpriteAtlas(context, 200, 55).loadFromResources(R.drawable.carried));
        spriteRenderer.addAtlas(new SpriteAtlas(context, 40, 48).loadFromResources(R.drawable.box));
        spriteRenderer.addAtlas(new SpriteAtlas(context, 80, 80).loadFromResources(R.drawable.buttons));
        spriteRenderer.addAtlas(new SpriteAtlas(context, 40, 40).loadFromResources(R.drawable.buttons_small));
        spriteRenderer.addAtlas(new SpriteAtlas(context, 80, 80).loadFromResources(R.drawable.special));
    }

    private void initializeTextRenderer(final AssetManager assetManager) {
        // Load fonts
        Typeface tf = Typeface.createFromAsset(assetManager, "fonts/FreeSans.ttf");

        // Initialize TextRenderer object
        Paint textPaint = new Paint();
        textPaint.setTypeface(tf);
        // Starting size only; TextRenderer sets each text's own size before drawing it.
        textPaint.setTextSize(35);
        textPaint.setAntiAlias(true);
        textRenderer = new TextRenderer(textPaint);
    }

}
