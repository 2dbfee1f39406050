/*
 * Hosts a NativeAdsWebView in a retained fragment and connects it to a toolbar, pull-to-refresh,
 * fullscreen video and file picking. Factory arguments choose the url, toolbar, ad zone and link
 * behaviour. onCreateView binds the layout, and setUpWebView applies those arguments and installs
 * a VideoChromeClient whose fullscreen changes reorient and flag the activity window. The web view
 * reports back through WebViewListener: loading shows a spinner, a loaded page hides it and passes
 * the title to the host, and a selected location goes to the host or to BusKt.
 */
package com.jaldavia.app.views.webview;

import timber.log.Timber;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.weather.AnalyticsTracker;

import chrome.VideoChromeClient;

import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;

import app.databinding.NativeAdsWebviewBinding;

import nl.weerplaza.app.R;

import subscription.SubscriptionManager;

public class WebViewFragment extends Fragment implements NativeAdsWebView.WebViewListener, View.OnClickListener {
    private NativeAdsWebView webView;
    private SwipeRefreshLayout swipeRefresh;
    private View loadingView;
    private String pageTitle;
    private Toolbar toolbar;
    private LinearLayout contentLayout;
    private FrameLayout fullscreenContainer;
    private NativeAdsWebviewBinding binding;
    /**
     * Pending answer for the page's file chooser. It is set before the picker starts and answered
     * and cleared in onActivityResult.
     */
    private ValueCallback<Uri[]> filePathCallback;
    Ads.TargetZone targetZone;

    /**
     * Optional; it is picked up in onAttach when the context implements it. getPendingUrl is
     * polled on every resume.
     */
    public interface HostListener {
        void onTitleChanged(String title);

        void onLocationChanged(JaldaViaLocation location);

        void onFullscreenChanged(boolean isFullscreen);

        String getPendingUrl();
    }
    private HostListener hostListener;

    /**
     * Defaults: toolbar shown, url overriding on, and links opened in a new activity.
     */
    public static WebViewFragment newInstance(String title, String url, Ads.TargetZone targetZone, String screenName) {
        return newInstanceWithOptions(title, url, false, targetZone, true, true, screenName);
    }

    /**
     * setUpWebView and onCreateView read these keys back with the same names.
     */
    public static WebViewFragment newInstanceWithOptions(String title, String url, boolean hideToolbar,
                                                         Ads.TargetZone zone, boolean doOverride, boolean openLinksInNewActivity, String screenName) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putBoolean("HIDE_TOOLBAR", hideToolbar);
        args.putBoolean("DO_OVERRIDE", doOverride);
        args.putParcelable("TARGET_ZONE", zone);
        args.putBoolean("OPEN_LINKS_IN_NEW_ACTIVITY", openLinksInNewActivity);
        args.putString("ANALYTICS_SCREEN", screenName);
        fragment.setArguments(args);
        return fragment;
    }

    VideoChromeClient chromeClient;

    /**
     * Enabling allows sensor rotation and adds fullscreen and keep-screen-on; disabling locks to
     * portrait and clears both flags. The host is told first.
     */
    private void setFullscreen(Activity activity, boolean enabled) {

        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (hostListener != null) {
            hostListener.onFullscreenChanged(enabled);
        }
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            attrs.flags |= flag | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            attrs.flags &= ~flag;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        activity.getWindow().setAttributes(attrs);
    }

    private void setUpWebView() {
        final Activity activity = getActivity();

        // Whether ads show depends on the subscription state at the time the view is created.
        webView.setAds(SubscriptionManager.INSTANCE.hasAds());
        webView.setAdTargetZone(targetZone);
        // The client belongs to the views and the activity of its creation, so each new view gets a
        // new one (onDestroyView drops the old) and its web view listeners are set up then.
        if (chromeClient == null) {
            chromeClient = new VideoChromeClient(this.contentLayout, this.fullscreenContainer){
                @Override
                public Bitmap getDefaultVideoPoster() {
                    // A new ARGB_8888 bitmap starts fully transparent, so the default poster is an
                    // empty 50×50 image.
                    return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
                }




                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public boolean onShowFileChooser(WebView webView,
                                                 final ValueCallback<Uri[]> filePathCallbackLocal,
                                                 WebChromeClient.FileChooserParams fileChooserParams) {
                    // Stops the resume after the picker returns from reloading the page, which
                    // would drop the page that opened the chooser.
                    WebViewFragment.this.webView.suppressReload = true;
                    filePathCallback = filePathCallbackLocal;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                    // 1001 is matched in onActivityResult. The chooser has an empty title.
                    startActivityForResult(Intent.createChooser(intent, ""), 1001);

                    // Returning true tells the web view that filePathCallback will be answered.
                    return true;
                }
            };
            webView.setWebChromeClient(chromeClient);
            // The lambda captures the activity current at setup.
            chromeClient.setFullscreenListener(isFullscreen -> setFullscreen(activity, isFullscreen));
            webView.setDoOverride(getArguments().getBoolean("DO_OVERRIDE", true));
            webView.propagateToListener(getArguments().getBoolean("OPEN_LINKS_IN_NEW_ACTIVITY", false));
            webView.setListener(this);
        }
    }

    @Override
    public void onLoadingStarted() {
        loadingView.setVisibility(View.VISIBLE);
    }

     @Override
    public void onLocationSelected(JaldaViaLocation location) {
        // Without a host, the location is passed to BusKt.showSplashLocation.
        if (hostListener != null) {
            hostListener.onLocationChanged(location);
        } else {
            BusKt.showSplashLocation(location);
        }
    }

    @Override
    public void onOpenInNewActivity(String url) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Opens the url in its own web view activity with the current title and ad zone, and with
        // overriding on.
        Intent intent = new Intent(activity, NativeAdsWebViewActivity.class)
                .putExtra("title", pageTitle)
                .putExtra("url", url)
                .putExtra("do_override", true)
                .putExtra("target_zone", (Parcelable) targetZone);
        startActivity(intent);
    }

    @Override
    public void onPageLoaded(String title) {
        Context context = getContext();
        // A null context means the fragment is detached, so no view is touched.
        if (context == null) {
            return;
        }

        loadingView.setVisibility(View.GONE);
        webView.scrollTo(0, 0);

        // The back arrow shows only when history exists; tapping it goes back through onClick.
        Drawable navigationIcon = webView.canGoBack() ? ContextCompat.getDrawable(context, R.drawable.ic_arrow_back) : null;
        toolbar.setNavigationIcon(navigationIcon);
        swipeRefresh.setRefreshing(false);

        // Titles that are empty or start with "http" are skipped, and without a host nothing is
        // updated.
        if (hostListener != null && title != null && title.length() > 0 && !title.startsWith("http")) {
            toolbar.setTitle(title);
            hostListener.onTitleChanged(title);
        }
    }

    /**
     * Answers the page's file chooser only for request 1001 while a callback is pending, passing a
     * single picked item or null on cancel, then clears the callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a single picked item (getData) is delivered; a cancel answers null, so the page's
        // chooser ends either way. Other requests' results are not the chooser's.
        if (requestCode == 1001 && filePathCallback != null) {
            if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
                Uri[] uris = new Uri[1];
                uris[0] = intent.getData();
                filePathCallback.onReceiveValue(uris);
            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HostListener) {
            hostListener = (HostListener) context;
        }
    }

    @Override
    public void onClick(View view) {
        // Toolbar navigation tap: shows the loading state and steps back in history.
        loadingView.setVisibility(View.VISIBLE);
        webView.goBack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, which keeps state such as filePathCallback.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = NativeAdsWebviewBinding.inflate(inflater, container, false);
        toolbar = binding.toolbar;
        swipeRefresh = binding.refreshLayout;
        webView = binding.webView;
        fullscreenContainer = binding.videoView;
        loadingView = binding.loadingSpinner;
        contentLayout = binding.nativeAdsWebviewRoot;


        // Arguments are read without a null check, so the fragment relies on being built through
        // the factory methods.
        if (getArguments().getBoolean("HIDE_TOOLBAR")) {
            toolbar.setVisibility(View.GONE);
        } else {
            pageTitle = getArguments().getString("title");
            toolbar.setTitle(pageTitle);
            toolbar.setNavigationOnClickListener(this);
        }

        // Read before setUpWebView, which passes it to the web view.
        targetZone = getArguments().getParcelable("TARGET_ZONE");
        setUpWebView();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        // Cleared so the next onCreateView builds a client for the new views.
        chromeClient = null;
    }

    @Override
    public void onPause() {
        // The web view pauses before the fragment does, which clears its banners and stops ad
        // requests.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a video is fullscreen the web view is not resumed. Otherwise it resumes, hides the
        // spinner and opens any url the host has pending.
        if (chromeClient == null || !chromeClient.isVideoFullscreen()) {
            Timber.d("Resuming webview");
            webView.onResume();
            loadingView.setVisibility(View.GONE);
            if (hostListener != null) {
                String url = hostListener.getPendingUrl();
                if (url != null) {
                    onOpenInNewActivity(url);
                }
            }
        }
        // A screen view is tracked on every resume when a screen name was given.
        String screenName = getArguments().getString("ANALYTICS_SCREEN", null);
        if (screenName != null) {
            AnalyticsTracker.INSTANCE.trackScreenView(WebViewFragment.class.getSimpleName(), screenName);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh.setOnRefreshListener(() -> webView.reload());
        webView.loadUrl(getArguments().getString("url"));
        // the page has just been asked for: the first resume does not load it again
        webView.suppressReload = true;

    }

    public boolean handleBackPress() {
        // The chrome client gets the first chance to handle back, then page history. Returning
        // false leaves the press to the caller.
        if (!chromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }
        return true;
    }
}
