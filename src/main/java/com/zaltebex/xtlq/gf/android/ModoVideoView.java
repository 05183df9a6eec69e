package com.zaltebex.xtlq.gf.android;

import android.content.Context;
import android.util.AttributeSet;

/** The splash player of the old flow is the game plugin's ModoVideoView (this class extends it). */
public class ModoVideoView extends com.lorriria.nt.ability.plugin.game.view.ModoVideoView {

    public ModoVideoView(Context context) {
        super(context);
    }

    public ModoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
