/*
 * Draws TextStructs onto a canvas with one shared fill Paint, reconfigured for each text, plus a
 * matching black stroke Paint for outlines drawn over the fill.
 */
package com.ixvolia.pushover;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class TextRenderer {

    private Paint paint;
    private Paint strokePaint;


    public TextRenderer(Paint paint) {
        this.paint = paint;
        // The stroke paint copies the font, size and antialiasing from the fill, so its 1 px black
        // outline lines up with the glyphs.
        this.strokePaint = new Paint();
        strokePaint.setAntiAlias(paint.isAntiAlias());
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setTypeface(paint.getTypeface());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(1);
    }

    public void renderText(Canvas canvas, TextStruct ts) {

        // Set paint variables
        paint.setColor(ts.color);
        paint.setTextSize(ts.size);
        // Right wins over center when both bits are set: flags 3 gives RIGHT, and neither bit
        // gives LEFT.
        paint.setTextAlign((ts.flags & TextStruct.FLAG_ALIGN_RIGHT) != 0 ? Paint.Align.RIGHT :
                (ts.flags & TextStruct.FLAG_ALIGN_CENTER) != 0 ? Paint.Align.CENTER :
                        Paint.Align.LEFT);
        // The shadow is set or cleared on every call because the paint is shared; otherwise a
        // previous text's shadow would carry over.
        if((ts.flags & TextStruct.FLAG_WITH_SHADOW) != 0) {
            paint.setShadowLayer(1, 1, 1, Color.BLACK);
        }
        else {
            paint.clearShadowLayer();
        }
        // Render
        canvas.drawText(ts.text, ts.x, ts.y, paint);

        // Render outline
        if((ts.flags & TextStruct.FLAG_OUTLINE) != 0) {
            // Size and alignment are copied for each text so the outline matches this text, not
            // the previous one.
            strokePaint.setTextSize(ts.size);
            strokePaint.setTextAlign((ts.flags & TextStruct.FLAG_ALIGN_RIGHT) != 0 ? Paint.Align.RIGHT :
                    (ts.flags & TextStruct.FLAG_ALIGN_CENTER) != 0 ? Paint.Align.CENTER :
                            Paint.Align.LEFT);
            // Render
            canvas.drawText(ts.text, ts.x, ts.y, strokePaint);
        }
    }

    public void renderTexts(Canvas canvas, TextStruct[] textArray) {
        if(textArray == null)
            return;

        for(TextStruct ts: textArray) {
            renderText(canvas, ts);
        }
    }
}
