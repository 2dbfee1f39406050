/*
 * Holds typed references to the views of the current_and_extremes layout: a LinearLayout root with
 * an ad container, page indicator, switch button, toolbar and view pager. Both inflate overloads
 * end in bind, which looks up each child by id in a fixed order and builds the binding only when
 * all five are found. Otherwise it throws a NullPointerException naming the first missing id.
 * getRoot returns the same root that bind was given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import nl.weerplaza.app.R;

public final class CurrentAndExtremesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout adContainer;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final TextView switchButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewPager;

  private CurrentAndExtremesBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout adContainer, @NonNull PageIndicatorView pageIndicator, @NonNull TextView switchButton, @NonNull Toolbar toolbar, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.pageIndicator = pageIndicator;
    this.switchButton = switchButton;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CurrentAndExtremesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CurrentAndExtremesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached; parent is passed only so the root gets layout params
    // suited to it, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.current_and_extremes, parent, false);
    // With attachToParent true, parent must be non-null or addView throws; the one-argument
    // inflate passes a null parent with false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CurrentAndExtremesBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break out while id still holds the view being
    // looked for, so the error names the first one missing. For example, a layout without
    // switch_button stops there and reports that id, even if the toolbar is missing too.
    missingId: {
      id = R.id.ad_container;
      LinearLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.switch_button;
      TextView switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a root of another view type throws
      // ClassCastException.
      return new CurrentAndExtremesBinding((LinearLayout) rootView, adContainer, pageIndicator, switchButton, toolbar, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
