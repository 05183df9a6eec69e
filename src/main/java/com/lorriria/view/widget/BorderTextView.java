/*
 * Draws a border around each glyph before TextView draws its normal text. The pass copies the text
 * paint, switches it to a stroke in borderColor and draws every layout line. The normal filled
 * text is then drawn over it. When the width is 0 or no layout exists yet, only the normal text is
 * drawn.
 */
package com.lorriria.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is outlined in a border colour (setBorderColor, setBorderWidth in pixels)
 * with an optional shadow.
 */
public class BorderTextView extends TextView {

    /**
     * Reused on every draw and reset from the text paint each time.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderColor;
    private float borderWidth;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        invalidate();
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getLayout is null until the view is measured, so nothing can be outlined before that.
        if (borderWidth > 0 && getText() != null && getLayout() != null) {
            borderPaint.set(getPaint());
            borderPaint.setStyle(Paint.Style.STROKE);
            // A stroke is centred on the glyph edge and the fill drawn later covers the inner
            // half, so doubling leaves borderWidth visible outside.
            borderPaint.setStrokeWidth(borderWidth * 2);
            borderPaint.setColor(borderColor);
            // The copied paint carries any shadow from setShadow; clearing it keeps the shadow on
            // the fill pass only.
            borderPaint.clearShadowLayer();
            canvas.save();
            // Moves the origin to where TextView places its layout, past the compound padding and
            // the vertical gravity offset.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            Layout layout = getLayout();
            String text = layout.getText().toString();
            for (int i = 0; i < layout.getLineCount(); i++) {
                float x = layout.getLineLeft(i);
                float y = layout.getLineBaseline(i);
                // Each line runs from its start to its visible end, so trailing whitespace is
                // skipped.
                canvas.drawText(text, layout.getLineStart(i), layout.getLineVisibleEnd(i), x, y, borderPaint);
            }
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
