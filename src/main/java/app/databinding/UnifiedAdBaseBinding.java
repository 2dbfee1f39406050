/*
 * Base data-binding class for a native ad layout, holding its call-to-action button, NativeAdView,
 * body and headline text, media view and the bound NativeAd. A subclass such as UnifiedAdBinding
 * fills these fields and copies the ad's text into them during a rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public abstract class UnifiedAdBaseBinding extends ViewDataBinding {
  @NonNull
  public final Button callToActionButton;

  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView headlineText;

  @NonNull
  public final MediaView mediaView;

  /**
   * Set by subclasses through setNativeAd; it may be null, and then the text views are cleared.
   */
  @Bindable
  protected NativeAd nativeAd;

  protected UnifiedAdBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button callToActionButton, NativeAdView nativeAdView, TextView bodyText, TextView headlineText,
      MediaView mediaView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callToActionButton = callToActionButton;
    this.nativeAdView = nativeAdView;
    this.bodyText = bodyText;
    this.headlineText = headlineText;
    this.mediaView = mediaView;
  }
}
