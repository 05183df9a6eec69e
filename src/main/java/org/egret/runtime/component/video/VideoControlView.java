/*
 * Wraps a VideoView in a black frame with an exit button pinned at the top right. The exit button
 * pauses the video and shrinks both the video and this frame to 1 by 1 pixels instead of detaching
 * them, so the view stays in the hierarchy for a later play. The video is held only weakly, so the
 * click handler does nothing once it is gone.
 */
package org.egret.runtime.component.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

class VideoControlView extends FrameLayout {

	Button exitButton;
	WeakReference<VideoView> videoViewWeakReference;

	VideoControlView(Context context, VideoView videoView) {
		super(context);
		setBackgroundColor(Color.BLACK);

		exitButton = new Button(context);
		exitButton.setBackgroundColor(Color.BLACK);
		exitButton.setText("exit");
		exitButton.setTextSize(24);
		exitButton.setTextColor(Color.DKGRAY);
		exitButton.bringToFront();

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.RIGHT;
		layoutParams.setMargins(0, 20, 20, 0);
		exitButton.setLayoutParams(layoutParams);

		// The listener field is already set here, because Java runs field initializers before the
		// constructor body.
		exitButton.setOnClickListener(onClickListener);

		addView(videoView);
		addView(exitButton);

		this.videoViewWeakReference = new WeakReference<VideoView>(videoView);
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (videoViewWeakReference == null || videoViewWeakReference.get() == null) {
				return;
			}

			VideoView videoView = videoViewWeakReference.get();
			videoView.pauseForExit();
			FrameLayout.LayoutParams layoutParams = new LayoutParams(1, 1);
			videoView.setLayoutParams(layoutParams);
			VideoControlView.this.setLayoutParams(layoutParams);
		}
	};

	/**
	 * Full screen fills the parent; otherwise the frame wraps its children.
	 */
	void setFullScreenEnable(boolean enable) {
		LayoutParams layoutParams;
		if (enable) {
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		setLayoutParams(layoutParams);
	}

	/**
	 * Does nothing when the frame has no parent.
	 */
	void removeFromParentView() {
		ViewGroup viewGroup = (ViewGroup) getParent();
		if (viewGroup != null) {
			viewGroup.removeView(this);
		}
	}
}
