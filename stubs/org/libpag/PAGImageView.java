/*
 * Stand-in for libpag's PAGImageView (org.libpag, the PAG animation library, not served).
 * No rendering: it keeps the composition, repeat count and scale mode, and calls its listeners
 * when playback starts.
 */
package org.libpag;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class PAGImageView extends View {

    public interface PAGImageViewListener {
        void onAnimationStart(PAGImageView view);

        void onAnimationEnd(PAGImageView view);

        void onAnimationCancel(PAGImageView view);

        void onAnimationRepeat(PAGImageView view);

        void onAnimationUpdate(PAGImageView view);
    }

    private final ArrayList<PAGImageViewListener> listeners = new ArrayList<>();
    private PAGFile composition;
    private int repeatCount = 1;
    private int scaleMode;
    private boolean playing;

    public PAGImageView(Context context) {
        super(context);
    }

    public void addListener(PAGImageViewListener listener) {
        listeners.add(listener);
    }

    public void setComposition(PAGFile composition) {
        this.composition = composition;
    }

    public PAGFile getComposition() {
        return composition;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only start fires here. Nothing plays, so end, repeat and update never come, unlike the
     * library.
     */
    public void play() {
        if (composition == null || playing) return;
        playing = true;
        for (PAGImageViewListener l : new ArrayList<>(listeners)) l.onAnimationStart(this);
    }

    public void pause() {
        playing = false;
    }
}
