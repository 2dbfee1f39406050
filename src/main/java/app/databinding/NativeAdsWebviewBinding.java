/*
 * Holds typed references to the views of the fragment_native_ads_webview layout, which has a
 * FrameLayout root. That layout holds a NativeAdsWebView, a SwipeRefreshLayout, a toolbar, a
 * loading spinner and a video container. inflate builds the tree with attach off and adds the root
 * to the parent by hand when asked. bind then checks the six children in a fixed order. Creating a
 * binding requires every one of them, and the first missing one is named in a
 * NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.views.webview.NativeAdsWebView;

import nl.weerplaza.app.R;

public final class NativeAdsWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout loadingSpinner;

  /**
   * This is a child LinearLayout found by id, separate from the FrameLayout root returned by
   * getRoot.
   */
  @NonNull
  public final LinearLayout nativeAdsWebviewRoot;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout videoView;

  @NonNull
  public final NativeAdsWebView webView;

  private NativeAdsWebviewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout loadingSpinner, @NonNull LinearLayout nativeAdsWebviewRoot,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull Toolbar toolbar,
      @NonNull FrameLayout videoView, @NonNull NativeAdsWebView webView) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.nativeAdsWebviewRoot = nativeAdsWebviewRoot;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
    this.videoView = videoView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent set to true needs a non-null parent; the view tree itself is checked by bind.
   */
  @NonNull
  public static NativeAdsWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_native_ads_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to FrameLayout, so it must be the root of fragment_native_ads_webview.
   */
  @NonNull
  public static NativeAdsWebviewBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id is reassigned before each lookup, so after a break it holds the id that was not found.
    missingId: {
      id = R.id.loading_spinner;
      FrameLayout loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.nativeAdsWebviewRoot;
      LinearLayout nativeAdsWebviewRoot = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdsWebviewRoot == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.videoView;
      FrameLayout videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // This lookup is typed to NativeAdsWebView, so the view with that id must be of that class.
      id = R.id.web_view;
      NativeAdsWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // All six lookups have succeeded by the time this runs.
      return new NativeAdsWebviewBinding((FrameLayout) rootView, loadingSpinner,
          nativeAdsWebviewRoot, refreshLayout, toolbar, videoView, webView);
    }
    // Turns the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
