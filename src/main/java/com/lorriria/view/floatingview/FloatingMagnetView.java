/*
 * Lets the user drag a view and snaps it to a side edge of the parent when the drag ends. On
 * ACTION_DOWN it records the raw touch point and the current translation. Moves past the touch
 * slop set the translation to that start value plus the total finger delta. On release, a drag
 * calls moveToEdge and a touch that never left the slop calls the listener's click. The edge width
 * comes from a fixed value if one is set, otherwise from the parent or the display, and updateSize
 * refreshes it before each snap.
 */
package com.lorriria.view.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A small view that can be dragged and, when let go, sticks to the left or right edge of its
 * parent (MagnetSide AUTO picks the nearer edge). A tap without movement is a click and goes to
 * the MagnetViewListener.
 */
public class FloatingMagnetView extends FrameLayout {

    public enum MagnetSide {
        AUTO, LEFT, RIGHT
    }

    /**
     * Converted to pixels on each move with the display density; at density 3 the slop is 12 px.
     */
    private static final int TOUCH_SLOP_DP = 4;

    private MagnetViewListener mMagnetViewListener;
    private MagnetSide mMagnetSide = MagnetSide.AUTO;
    private int mScreenWidth;
    /**
     * A value above 0 pins mScreenWidth so updateSize stops recomputing it.
     */
    private int mFixedScreenWidth;
    private float mDownRawX;
    private float mDownRawY;
    /**
     * The touch-down snapshot: every move is measured from it, so small errors don't add up over a
     * long drag.
     */
    private float mDownTranslationX;
    private float mDownTranslationY;
    /**
     * Once set it stays true until the next down, so a drag that comes back inside the slop still
     * moves and is never taken for a click.
     */
    private boolean mMoved;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // mFixedScreenWidth is still 0 here and the new view has no parent, so this takes the
        // display width.
        updateSize();
    }

    public void setMagnetViewListener(MagnetViewListener magnetViewListener) {
        mMagnetViewListener = magnetViewListener;
    }

    public void setMagnetSide(MagnetSide magnetSide) {
        // Null falls back to AUTO, so moveToEdge always has a side to choose from.
        mMagnetSide = magnetSide == null ? MagnetSide.AUTO : magnetSide;
    }

    public MagnetSide getMagnetSide() {
        return mMagnetSide;
    }

    /** Width the edges are measured against; 0 means the parent's (or the screen's) width. */
    public void setScreenWidth(int screenWidth) {
        mFixedScreenWidth = screenWidth;
        mScreenWidth = screenWidth;
    }

    public void updateSize() {
        ViewGroup parent = (ViewGroup) getParent();
        if (mFixedScreenWidth <= 0) {
            // Before layout the parent's width is 0, which also falls back to the display width.
            mScreenWidth = parent != null && parent.getWidth() > 0
                    ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
        }
    }

    /** Moves the view back to its side's edge (AUTO: the nearer one). */
    public void moveToEdge() {
        updateSize();
        boolean left;
        if (mMagnetSide == MagnetSide.AUTO) {
            // AUTO compares the view's centre with half the width: with width 1080, x 600 and view
            // width 100, the centre 650 is not below 540, so the view goes right to x 980.
            left = getX() + getWidth() / 2f < mScreenWidth / 2f;
        } else {
            left = mMagnetSide == MagnetSide.LEFT;
        }
        float targetX = left ? 0 : mScreenWidth - getWidth();
        // getX is the layout left plus the translation, so adding targetX - getX lands exactly on
        // targetX. With left 0 and translation 600, reaching 980 gives a translation of 980.
        setTranslationX(getTranslationX() + targetX - getX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownTranslationX = getTranslationX();
                mDownTranslationY = getTranslationY();
                mMoved = false;
                // Consuming the down is what makes the later MOVE and UP events of the gesture
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                float slop = TOUCH_SLOP_DP * getResources().getDisplayMetrics().density;
                if (mMoved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    mMoved = true;
                    // Raw coordinates are screen-based, so the view sliding under the finger does
                    // not change the delta.
                    setTranslationX(mDownTranslationX + dx);
                    setTranslationY(mDownTranslationY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mMoved) {
                    moveToEdge();
                } else {
                    onClickInner();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps only if it was a drag and never counts as a click.
                if (mMoved) moveToEdge();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // Clicks from outside touch handling, such as accessibility actions, reach the listener
        // here too.
        super.performClick();
        onClickInner();
        return true;
    }

    private void onClickInner() {
        if (mMagnetViewListener != null) {
            mMagnetViewListener.onClick(this);
        }
    }

    /** Asks the listener to take the view away. */
    public void onRemove() {
        if (mMagnetViewListener != null) {
            mMagnetViewListener.onRemove(this);
        }
    }

}
