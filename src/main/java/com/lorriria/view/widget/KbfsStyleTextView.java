package com.lorriria.view.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The outlined text of the KBFS loading style (progress percent and tips). */
public class KbfsStyleTextView extends StrokeTextView {

    public KbfsStyleTextView(Context context) {
        this(context, null);
    }

    public KbfsStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
    }
}
