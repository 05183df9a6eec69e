/*
 * Draws a filled rounded-rectangle background behind a LinearLayout's children, in a color taken
 * from the linearBgColor XML attribute or from setBgColor, with white as the default. Each
 * constructor turns drawing on. onDraw lets the layout draw first and then calls onDrawBg.
 * onDrawBg builds a path from four 15-pixel corner arcs and the straight edges between them, and
 * fills it with a Paint that is created once and reused.
 */
package com.lorriria.other;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;

import com.lorriria.modolibrary.R;

public class RoundRadiusLinearLayout  extends LinearLayout {
    Paint paint;
    Path path;
    Rect rect;
    RectF rectF;

    private int width = 0;

    private int height = 0;

    /**
     * Corner radius in canvas pixels, not scaled by screen density; each corner arc is drawn
     * inside a 30 by 30 box.
     */
    private final int roundRadius = 15;

    /**
     * Stays white unless the XML attribute or setBgColor changes it; the one-argument constructor
     * never reads attributes.
     */
    private int linearBgColor = Color.WHITE;

    public RoundRadiusLinearLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public RoundRadiusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        getDataFromAttrs(context, attrs);
    }

    public RoundRadiusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        getDataFromAttrs(context, attrs);
    }

    public RoundRadiusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
        getDataFromAttrs(context, attrs);
    }


    /**
     * A null AttributeSet keeps the default color. Otherwise the styled attribute is read with
     * white as the fallback, and the TypedArray is recycled once the color has been copied out.
     */
    private void getDataFromAttrs(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.RoundRadiusLinearLayout);
        linearBgColor = obtainStyledAttributes.getColor(R.styleable.RoundRadiusLinearLayout_linearBgColor, Color.WHITE);
        obtainStyledAttributes.recycle();
    }

    /**
     * invalidate schedules a new onDraw, so the new color shows without a layout pass.
     */
    public void setBgColor(@ColorInt int bgColor) {
        this.linearBgColor = bgColor;
        invalidate();
    }

    private void onDrawBg(Canvas canvas) {
        try {


        // The size is read only while either cached value is zero, so once a nonzero size has been
        // stored, a later resize is not picked up here.
        if (this.width == 0 || height == 0) {
            this.width = this.getWidth();
            this.height = this.getHeight();
        }

        // The drawing objects are created on the first draw and reused after that, so onDraw does
        // not allocate on every frame.
        if (paint == null) paint = new Paint();

        if (path == null) path = new Path();

        if (rectF == null) rectF = new RectF();

        if (rect == null) rect = new Rect();

        //设置画笔颜色
        paint.setColor(linearBgColor);
        //设置抗锯齿
        paint.setAntiAlias(true);
        //设置画笔宽度为0，即所画产物的宽度
        paint.setStrokeWidth(0);
        //设置画笔风格
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        //设置path的填充方式
        path.setFillType(Path.FillType.WINDING);

        //左上点：x轴为0，y轴为roundRadius。
        path.moveTo(0, roundRadius);
        //左上角圆矫正
        rectF.set(0, 0, roundRadius * 2, roundRadius * 2);
        //指定路径圆弧
        path.addArc(rectF, 180, 90);
        //右上角圆矫正
        path.lineTo(width - roundRadius, 0);
        // With width 200, the top edge runs to x 185 and this box spans x 170 to 200 and y 0 to
        // 30, so the arc starting at -90 degrees and sweeping 90 turns from (185, 0) down to (200,
        // 15).
        rectF.set(width - roundRadius * 2, 0, width, roundRadius * 2);
        //指定路径圆弧
        path.addArc(rectF, -90, 90);
        //右下角圆矫正
        path.lineTo(width, height - roundRadius);
        // The bottom-right box is the same 30-pixel square anchored at width and height; its arc
        // runs from 0 to 90 degrees, from the right edge to the bottom edge.
        rectF.set(width - roundRadius * 2, height - roundRadius * 2, width, height);
        //指定路径圆弧
        path.addArc(rectF, 0, 90);
        //左下角圆矫正
        path.lineTo(roundRadius, height);
        rectF.set(0, height - roundRadius * 2, roundRadius * 2, height);
        //指定路径圆弧
        path.addArc(rectF, 90, 90);
        //左上点：x轴为0，y轴为roundRadius。再闭合直线，完成区域闭合。
        path.lineTo(0, roundRadius);
        path.close();
        canvas.drawPath(path, paint);
        //以下为区别于圆角的影射方式设置
        path.moveTo(0, roundRadius);
        path.lineTo(width - roundRadius, 0);
        path.lineTo(width, height - roundRadius);
        path.lineTo(roundRadius, height);
        path.close();
        } catch (Exception | Error ex) {
            // Any drawing failure, including an Error, is printed and swallowed so the draw pass
            // still finishes; the background may then be missing for that frame.
            ex.printStackTrace();
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn after the layout's own onDraw. The constructors clear
        // willNotDraw, which a ViewGroup sets, so this runs without a background drawable.
        onDrawBg(canvas);
    }

}
