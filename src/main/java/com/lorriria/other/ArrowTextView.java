/*
 * Draws a dark rounded bubble with a small downward-pointing triangle behind the view's text, then
 * lets TextView paint the text over it. The bubble is the padded content area grown by 8dp on
 * every side, so it is only fully visible when the padding is at least that large.
 */
package com.lorriria.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorriria.modolibrary.R;

/*
 * 带箭头的TextView
 */

public class ArrowTextView extends TextView {
    public ArrowTextView(Context context) {
        super(context);
    }

    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Converts dp to pixels, rounding half up. For example, 8dp at density 1.5 gives
     * 8*1.5+0.5=12.5, which truncates to 12. If the density can't be read, the dp value is
     * returned unchanged.
     */
    private int dp2px(Context context, float size) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e1) {
            return (int) size;
        }
        return (int) (size * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(getResources().getColor(R.color.plugin_modo_dark));

            int h = getHeight();
            int w = getWidth();
            int margin = dp2px(getContext(), 8);

            RectF rectF = new RectF(getPaddingLeft() - margin, getPaddingTop() - margin, w - getPaddingRight() + margin, h - getPaddingBottom() + margin);
            canvas.drawRoundRect(rectF, margin, margin, mPaint); // 圆边

            // The triangle's tip sits on the bottom edge at x = w/8, and its base spans ±margin
            // along the bottom padding line. With w=400 and margin 12 the tip is at (50,h) and the
            // base runs from x=38 to x=62.
            Path path = new Path();
            path.moveTo(w / 8, h);
            path.lineTo(w / 8 - margin, h - getPaddingBottom());
            path.lineTo(w / 8 + margin, h - getPaddingBottom());
            path.close();
            canvas.drawPath(path, mPaint);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // Called after the background so the text is painted on top. Drawing errors above are
        // printed and swallowed, so the text still appears.
        super.onDraw(canvas);
    }

}
