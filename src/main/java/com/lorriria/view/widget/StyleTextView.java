package com.lorriria.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** The bold, softly shadowed text of the loading screen styles (e.g. the "loading" label). */
public class StyleTextView extends TextView {

    public StyleTextView(Context context) {
        this(context, null);
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
        setShadowLayer(2f, 1f, 1f, Color.parseColor("#66000000"));
    }
}
