/*
 * Stand-in for libpag's PAGView (org.libpag, the PAG animation library, not served).
 * No rendering: it keeps the composition, progress, repeat count and scale mode, and calls its
 * listeners when playback starts, is cancelled by stop, or when the progress is set.
 */
package org.libpag;

import android.content.Context;
import android.view.TextureView;

import java.util.ArrayList;

public class PAGView extends TextureView {

    public interface PAGViewListener {
        void onAnimationStart(PAGView view);

        void onAnimationEnd(PAGView view);

        void onAnimationCancel(PAGView view);

        void onAnimationRepeat(PAGView view);

        void onAnimationUpdate(PAGView view);
    }

    private final ArrayList<PAGViewListener> listeners = new ArrayList<>();
    private PAGFile composition;
    private double progress;
    private int repeatCount = 1;
    private int scaleMode;
    private boolean playing;

    public PAGView(Context context) {
        super(context);
    }

    public void addListener(PAGViewListener listener) {
        listeners.add(listener);
    }

    public void setComposition(PAGFile composition) {
        this.composition = composition;
        this.progress = 0;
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

    public int scaleMode() {
        return scaleMode;
    }

    public void setProgress(double value) {
        progress = Math.max(0, Math.min(1, value));
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationUpdate(this);
    }

    public double getProgress() {
        return progress;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Playback never advances here, so end and repeat never fire and progress moves only through
     * setProgress, whereas the library plays on.
     */
    public void play() {
        if (composition == null || playing) return;
        playing = true;
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationStart(this);
    }

    public void stop() {
        if (!playing) return;
        playing = false;
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationCancel(this);
    }

    public void pause() {
        playing = false;
    }

    /**
     * Empty here; the library releases the view's cached rendering resources.
     */
    public void freeCache() {
    }
}
