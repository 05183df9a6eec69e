/*
 * Manages embedded video views keyed by an integer id, creating, loading, playing and destroying
 * them on request and reporting their events back through the bridge. createVideoView must run
 * before any other call for an id; every other method quietly returns when the id is unknown.
 * loadVideo attaches the view's control frame to the parent at 1 by 1 pixels, and playVideo then
 * enlarges it to the bridge's GL width and height before starting. The can-play, ended and error
 * callbacks become bridge calls with codes 3, 4 and 5.
 */
package org.egret.runtime.component.video;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.core.InnerBridge;

public class VideoHelper {

    /**
     * A second createVideoView with the same id replaces the earlier entry.
     */
    private Map<Integer, VideoView> _videoViewMap = new HashMap<Integer, VideoView>(10);
    private final FrameLayout _parentView;
    private final InnerBridge _innerBridge;

    public VideoHelper(FrameLayout parentView, InnerBridge innerBridge) {
        _parentView = parentView;
        _innerBridge = innerBridge;
    }

    public void destroy() {
    }

    public void createVideoView(Context ctx, int videoId) {
        VideoView videoView = new VideoView(ctx, videoId);
        videoView.setZOrderOnTop(true);
        videoView.setEventCallback(videoViewCallback);
        _videoViewMap.put(videoId, videoView);
    }

    /**
     * Detaches the control frame from the screen before forgetting the id, so later calls with
     * this id find nothing.
     */
    public void destroyVideoView(int videoId) {
        VideoView videoView = _videoViewMap.get(videoId);
        if (videoView == null) {
            return;
        }

        VideoControlView videoControlView = videoView.getVideoControlView();
        if (videoControlView != null) {
            videoControlView.removeFromParentView();
        }
        _videoViewMap.remove(videoId);
    }

    public void loadVideo(int videoId, String url) {
        if (_parentView == null) {
            return;
        }

        VideoView videoView = _videoViewMap.get(videoId);
        if (videoView == null) {
            return;
        }

        videoView.setVideoFileName(url);
        // A view can have only one parent, so the control frame is detached before it is added
        // again; repeated loads therefore leave a single copy.
        videoView.getVideoControlView().removeFromParentView();
        // At 1 by 1 pixels the frame is attached but effectively hidden until playVideo resizes
        // it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
        _parentView.addView(videoView.getVideoControlView(), layoutParams);
    }

    public void playVideo(int videoId) {
        VideoView videoView = _videoViewMap.get(videoId);
        if (videoView == null) {
            return;
        }

        videoView.setKeepRatio(true);
        videoView.setFullScreenEnabled(true, _innerBridge.glWidth(), _innerBridge.glHeight());
        videoView.start();
    }

    public void pauseVideo(int videoId) {
        VideoView videoView = _videoViewMap.get(videoId);
        if (videoView == null) {
            return;
        }

        videoView.pause();
    }

    public void setCurrentTime(int videoId, int position) {
        VideoView videoView = _videoViewMap.get(videoId);
        if (videoView == null) {
            return;
        }

        videoView.seekTo(position);
    }

    public void setVolume(int videoId, float volume) {
        VideoView videoView = _videoViewMap.get(videoId);
        if (videoView == null) {
            return;
        }

        videoView.setVolume(volume);
    }

    /**
     * Shared by every view; each callback carries the id, so one instance serves all videos.
     */
    private VideoViewCallback videoViewCallback = new VideoViewCallback() {

        @Override
        public void onCanPlay(int videoId, int videoWidth, int videoHeight) {
            notifyCanPlay(videoId, videoWidth, videoHeight);
        }

        @Override
        public void onError(int videoId) {
            notifyError(videoId);
        }

        @Override
        public void onEnded(int videoId) {
            notifyEnded(videoId);
        }
    };

    private void notifyCanPlay(int videoId, int videoWidth, int videoHeight) {
        _innerBridge.call(3, videoId, videoWidth, videoHeight + "");
    }

    private void notifyError(int videoId) {
        _innerBridge.call(5, videoId);
    }

    private void notifyEnded(int videoId) {
        _innerBridge.call(4, videoId);
    }
}
