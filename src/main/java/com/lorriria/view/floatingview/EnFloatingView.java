/*
 * Extends FloatingMagnetView with a null AttributeSet and inflates its layout into itself.
 * mMsgCount keeps the raw count, even above 99 or below zero, while the badge text is capped.
 */
package com.lorriria.view.floatingview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriria.modolibrary.R;

/**
 * The floating ball: an icon with a message-count badge (layout plugin_en_floating_view), hidden
 * while the count is 0 or less.
 */
public class EnFloatingView extends FloatingMagnetView {

    private final ImageView mIcon;
    private final TextView mCount;
    private int mMsgCount;

    public EnFloatingView(Context context) {
        super(context, null);
        inflate(context, R.layout.plugin_en_floating_view, this);
        // The views can only be found after inflate has added them.
        mIcon = findViewById(R.id.icon);
        mCount = findViewById(R.id.count);
        // Called so the badge starts hidden.
        setMsgCount(0);
    }

    public void setIconImage(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setMsgCount(int count) {
        mMsgCount = count;
        if (count > 0) {
            // For example, 150 shows "99+" and 7 shows "7".
            mCount.setText(count > 99 ? "99+" : String.valueOf(count));
            mCount.setVisibility(View.VISIBLE);
        } else {
            mCount.setVisibility(View.GONE);
        }
    }

    public int getMsgCount() {
        return mMsgCount;
    }
}
