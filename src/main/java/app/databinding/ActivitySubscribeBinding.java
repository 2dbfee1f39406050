/*
 * Holds typed references to the subscription screen's views: buy and restore controls with their
 * progress loaders, a header image, a motion layout, and texts for title, price, description,
 * expiry and disclaimer. The inflate overloads inflate the layout without attaching it, add it to
 * the parent only when asked, and pass the root to bind. bind looks up twelve child views in a
 * fixed order and builds the binding only when every one is found. The first missing view ends the
 * search and is named in a NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.weerplaza.app.R;

public final class ActivitySubscribeBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView buyNowButton;

  @NonNull
  public final ProgressBar buyNowLoader;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView expireInfoText;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final TextView notNowButton;

  @NonNull
  public final ProgressBar restoreLoader;

  @NonNull
  public final TextView restorePurchaseButton;

  @NonNull
  public final TextView subscriptionDisclaimerText;

  @NonNull
  public final TextView subscriptionPriceText;

  @NonNull
  public final TextView subscriptionTitleText;

  private ActivitySubscribeBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView buyNowButton, @NonNull ProgressBar buyNowLoader,
      @NonNull TextView descriptionText, @NonNull TextView expireInfoText,
      @NonNull ImageView headerImage, @NonNull MotionLayout motionLayout,
      @NonNull TextView notNowButton, @NonNull ProgressBar restoreLoader,
      @NonNull TextView restorePurchaseButton, @NonNull TextView subscriptionDisclaimerText,
      @NonNull TextView subscriptionPriceText, @NonNull TextView subscriptionTitleText) {
    this.rootView = rootView;
    this.buyNowButton = buyNowButton;
    this.buyNowLoader = buyNowLoader;
    this.descriptionText = descriptionText;
    this.expireInfoText = expireInfoText;
    this.headerImage = headerImage;
    this.motionLayout = motionLayout;
    this.notNowButton = notNowButton;
    this.restoreLoader = restoreLoader;
    this.restorePurchaseButton = restorePurchaseButton;
    this.subscriptionDisclaimerText = subscriptionDisclaimerText;
    this.subscriptionPriceText = subscriptionPriceText;
    this.subscriptionTitleText = subscriptionTitleText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the caller must place getRoot() into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attachment waits for the next step so that
    // inflate returns the layout root and not the parent, which bind needs for its cast.
    View root = inflater.inflate(R.layout.activity_subscribe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscribeBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so when a lookup returns null and breaks out, id still
    // names the view that was absent.
    int id;
    missingId: {
      // Order decides the report: if buyNow and description are both missing, only buyNow is
      // named, because the first failure exits the block.
      id = R.id.buyNow;
      TextView buyNowButton = ViewBindings.findChildViewById(rootView, id);
      if (buyNowButton == null) {
        break missingId;
      }

      id = R.id.buyNowLoader;
      ProgressBar buyNowLoader = ViewBindings.findChildViewById(rootView, id);
      if (buyNowLoader == null) {
        break missingId;
      }

      id = R.id.description;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.expireInfo;
      TextView expireInfoText = ViewBindings.findChildViewById(rootView, id);
      if (expireInfoText == null) {
        break missingId;
      }

      // The header image is found under the generic id imageView.
      id = R.id.imageView;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.motionLayout;
      MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = R.id.notNow;
      TextView notNowButton = ViewBindings.findChildViewById(rootView, id);
      if (notNowButton == null) {
        break missingId;
      }

      id = R.id.restoreLoader;
      ProgressBar restoreLoader = ViewBindings.findChildViewById(rootView, id);
      if (restoreLoader == null) {
        break missingId;
      }

      id = R.id.restorePurchaseButton;
      TextView restorePurchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (restorePurchaseButton == null) {
        break missingId;
      }

      id = R.id.subscriptionDisclaimer;
      TextView subscriptionDisclaimerText = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionDisclaimerText == null) {
        break missingId;
      }

      id = R.id.subscriptionPrice;
      TextView subscriptionPriceText = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionPriceText == null) {
        break missingId;
      }

      id = R.id.subscriptionTitle;
      TextView subscriptionTitleText = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTitleText == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast to NestedScrollView happens last.
      return new ActivitySubscribeBinding((NestedScrollView) rootView, buyNowButton, buyNowLoader,
          descriptionText, expireInfoText, headerImage, motionLayout, notNowButton, restoreLoader,
          restorePurchaseButton, subscriptionDisclaimerText, subscriptionPriceText,
          subscriptionTitleText);
    }
    // For example, a layout without notNow produces a message ending in that resource's name
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
