/*
 * Draws the text twice through TextView's own onDraw: first as a stroke in strokeColor, then as a
 * fill in the real text colour. Between the passes the colour is set on the paint and in
 * TextView's mCurTextColor field, because TextView's drawing takes the paint colour from that
 * field.
 */
package com.lorriria.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text has a dark outline, so the loading texts stay readable on any background.
 */
public class StrokeTextView extends TextView {

    /**
     * Semi-transparent black.
     */
    private int strokeColor = Color.parseColor("#99000000");
    private float strokeWidth;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2 dp in pixels, for example 4 px at density 2.
        strokeWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Read before the swap, because afterwards getCurrentTextColor would return the stroke
        // colour.
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setTextColorQuietly(strokeColor);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // Resets the shared paint so the fill pass and any other user of it draw plain text.
        paint.setStrokeWidth(0);
        setTextColorQuietly(textColor);
        super.onDraw(canvas);
    }

    private void setTextColorQuietly(int color) {
        getPaint().setColor(color);
        try {
            java.lang.reflect.Field f = TextView.class.getDeclaredField("mCurTextColor");
            f.setAccessible(true);
            // If reflection fails, only the paint colour is changed.
            f.setInt(this, color);
        } catch (Exception ignored) {
            // the paint colour alone is used
        }
    }
}
