/*
 * A clickable view that paints its own filled rounded rectangle, an optional left icon and one
 * line of text. Appearance comes from XML attributes or from the setters, each of which stores a
 * value and calls invalidate. onDraw paints the background shape first and the text second. Touch
 * handling toggles a pressed flag that adds a translucent dark overlay on the next draw.
 */
package com.lorriria.other;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorriria.modolibrary.R;

public class RoundRadiusButton extends View {
    /**
     * Zero means not yet known. onDrawBg fills these from the laid-out view size on first draw and
     * keeps them from then on.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Corner radius in pixels. It is 15 for the size constructor and defaults to 16 when read from
     * XML.
     */
    private int roundRadius = 15;
    private int bgColor = 0xffcccccc;

    /**
     * True from ACTION_DOWN until UP or CANCEL, and drives the pressed overlay.
     */
    private boolean isTouching = false;

    /**
     * These drawing objects are created lazily in onDrawBg and reused. onDrawText relies on paint
     * and rect already existing, which holds because onDraw calls onDrawBg first.
     */
    Paint paint;
    Rect rect;
    Path path;
    RectF rectF;

    private Drawable leftDrawable = null;
    private int drawableWidth = 20;
    private int drawableHeight = 20;
    private int leftDrawablePaddingRight = 0;

    private int textSize = 30;
    private int textColor = 0xff000000;

    private String textString;

    /**
     * Uses the given pixel size both as the layout params and as the drawing size. No attributes
     * are read, so the XML defaults don't apply.
     */
    public RoundRadiusButton(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        this.setLayoutParams(layoutParams);
        setClickable(true);
    }

    public RoundRadiusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        getDataFromAttrs(context, attrs);
        setClickable(true);
    }

    public RoundRadiusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getDataFromAttrs(context, attrs);
        setClickable(true);
    }

    private void getDataFromAttrs(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Dimensions are read as pixel offsets, which truncates them. Text size and icon size
        // default to 0 when absent, unlike the field defaults used by the size constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRadiusButton);
        roundRadius = ta.getDimensionPixelOffset(R.styleable.RoundRadiusButton_roundRadius, 16);
        bgColor = ta.getColor(R.styleable.RoundRadiusButton_bgColor, 0xffcccccc);
        leftDrawable = ta.getDrawable(R.styleable.RoundRadiusButton_leftDrawable);
        drawableWidth = ta.getDimensionPixelOffset(R.styleable.RoundRadiusButton_drawableWidth, 0);
        drawableHeight = ta.getDimensionPixelOffset(R.styleable.RoundRadiusButton_drawableHeight, 0);
        leftDrawablePaddingRight = ta.getDimensionPixelOffset(R.styleable.RoundRadiusButton_leftDrawablePaddingRight, 0);
        textString = ta.getString(R.styleable.RoundRadiusButton_textString);
        textSize = ta.getDimensionPixelOffset(R.styleable.RoundRadiusButton_textSize, 0);
        textColor = ta.getColor(R.styleable.RoundRadiusButton_textColor, 0xff000000);
        // recycle releases the TypedArray, so it has to come after the last read.
        ta.recycle();
    }

    public void setRoundRadius(int r) {
        this.roundRadius = r;
        invalidate();
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        invalidate();
    }

    public void setLeftDrawable(Drawable dr, int dw, int dh, int dp) {
        this.leftDrawable = dr;
        this.drawableWidth = dw;
        this.drawableHeight = dh;
        this.leftDrawablePaddingRight = dp;
        invalidate();
    }

    public void setTextString(String string) {
        this.textString = string;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    /**
     * The value is passed straight to Paint.setTextSize, so it is treated as pixels.
     */
    public void setTextSize(int sp) {
        this.textSize = sp;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, UP and CANCEL change the pressed shading; super still handles the click itself.
        if (this.isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouching = true;
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isTouching = false;
                    invalidate();
                    break;
            }
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private void onDrawBg(Canvas canvas) {
        try {
            if (width == 0 || height == 0) {
                width = this.getWidth();
                height = this.getHeight();
            }

            if (paint == null) {
                paint = new Paint();
            }
            if (path == null) {
                path = new Path();
            }
            if (rectF == null) {
                rectF = new RectF();
            }
            if (rect == null) {
                rect = new Rect();
            }
            paint.setColor(bgColor);

            paint.setAntiAlias(true);
            paint.setStrokeWidth(0f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // The outline starts on the left edge just below the top-left corner and goes
            // clockwise, with an arc of roundRadius at each corner. With width 200, height 80 and
            // radius 15, each arc sits in a 30x30 square and the top edge runs from x=15 to x=185.
            path.setFillType(Path.FillType.WINDING);
            path.moveTo(0, roundRadius);
            rectF.set(0, 0, roundRadius * 2, roundRadius * 2);
            path.addArc(rectF, 180, 90);
            path.lineTo(width - roundRadius, 0);
            rectF.set(width - roundRadius * 2, 0, width, roundRadius * 2);
            path.addArc(rectF, -90, 90);
            path.lineTo(width, height - roundRadius);
            rectF.set(width - roundRadius * 2, height - roundRadius * 2, width, height);
            path.addArc(rectF, 0, 90);
            path.lineTo(roundRadius, height);
            rectF.set(0, height - roundRadius * 2, roundRadius * 2, height);
            path.addArc(rectF, 90, 90);
            path.lineTo(0, roundRadius);
            path.close();
            canvas.drawPath(path, paint);
            // When pressed, the translucent colour is painted over the same shape, which darkens
            // it.
            if (isTouching) {
                paint.setColor(getContext().getResources().getColor(R.color.plugin_black_tran_30));
                canvas.drawPath(path, paint);
            }
            paint.setColor(bgColor);
            // Appends a quadrilateral through (0,r), (w-r,0), (w,h-r) and (r,h) to the same path.
            // It then repaints the whole path in bgColor and, if pressed, draws the overlay again
            // so it ends up on top.
            path.moveTo(0, roundRadius);
            path.lineTo(width - roundRadius, 0);
            path.lineTo(width, height - roundRadius);
            path.lineTo(roundRadius, height);
            path.close();
            canvas.drawPath(path, paint);
            if (isTouching) {
                paint.setColor(getContext().getResources().getColor(R.color.plugin_black_tran_30));
                canvas.drawPath(path, paint);
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private void onDrawText(Canvas canvas) {
        try {
            // Null or empty text draws nothing here, including the icon, because the icon is drawn
            // after this check.
            if (TextUtils.isEmpty(textString)) return;

            paint.setStrokeWidth(1f);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            rect.setEmpty();
            paint.getTextBounds(textString, 0, textString.length(), rect);
            float newX = 0, newY = 0;
            if (leftDrawable != null) {
                // With an icon, the icon, the gap and the text width are centred together
                // horizontally, and the icon is centred vertically. Width 200, icon 20, gap 8 and
                // text 60 give newX=(200-20-60-8)/2=56.
                newX = (width * 1.0f - drawableWidth - rect.width() - leftDrawablePaddingRight) / 2f;
                newY = (height * 1.0f - drawableHeight) / 2f;
                leftDrawable.setBounds((int) newX, (int) newY, (int) (newX + drawableWidth), (int) (newY + drawableHeight));
                leftDrawable.draw(canvas);
            }

            // Approximates a vertically centred baseline as the middle plus half the text size
            // minus half the descent. Height 80, size 30 and descent 8 give 40+15-4=51.
            float y = height * 1.0f / 2 + paint.getTextSize() / 2 - paint.getFontMetrics().descent / 2;

            // newX and newY both being 0 is read as having no icon, so the text alone is centred.
            // Otherwise the text starts after the icon and its gap.
            float x = (newX == 0 && newY == 0) ? (width / 2f - rect.width() / 2f) : (newX + drawableWidth + leftDrawablePaddingRight);

            canvas.drawText(textString, x, y, paint);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before the text so the text sits on top.
        super.onDraw(canvas);
        onDrawBg(canvas);
        onDrawText(canvas);
    }
}
