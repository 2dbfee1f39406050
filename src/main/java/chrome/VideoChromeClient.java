/*
 * Swaps a page's content for its fullscreen video view and back again. The WebView calls
 * onShowCustomView and onHideCustomView, which switch which of the two layouts is visible, and
 * onBackPressed sends a back press down the hide path. Whether a video is showing rests only on
 * videoView being non-null, which ties isVideoFullscreen, onBackPressed and onHideCustomView
 * together.
 */
package chrome;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's fullscreen video in the video container in place of the page's content, and tells
 * the listener when fullscreen starts and ends.
 */
public class VideoChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void toggled(boolean isFullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private FullscreenListener fullscreenListener;

    public VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        fullscreenListener = listener;
    }

    public boolean isVideoFullscreen() {
        return videoView != null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the page's layout space while the video covers it.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenListener != null) {
            fullscreenListener.toggled(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Returns early when no video is shown, or when a second hide arrives, so the callback and
        // listener are not told twice.
        if (videoView == null) {
            return;
        }
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        if (videoViewCallback != null) {
            // Tells the WebView its custom view is gone, so it can leave its fullscreen state.
            videoViewCallback.onCustomViewHidden();
        }
        videoView = null;
        videoViewCallback = null;
        if (fullscreenListener != null) {
            fullscreenListener.toggled(false);
        }
    }

    /** Leaves fullscreen if a video is shown; true when the back press was used for that. */
    public boolean onBackPressed() {
        if (videoView == null) {
            return false;
        }
        onHideCustomView();
        return true;
    }
}
