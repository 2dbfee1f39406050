/*
 * Holds typed references to the views of the ensemble_detail layout under a LinearLayout root.
 * Both inflate overloads end in bind, which looks up each child by id and builds the binding only
 * when every required view is found; otherwise it throws naming the first missing id.
 * explanationView is the one optional view and may be null, so callers must check it before use.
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

public final class EnsembleDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View actionButton;

  /**
   * Null when the layout in use has no explanation_view, because bind does not require it.
   */
  @Nullable
  public final TextView explanationView;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewPager;

  private EnsembleDetailBinding(@NonNull LinearLayout rootView, @NonNull View actionButton, @Nullable TextView explanationView, @NonNull PageIndicatorView pageIndicator, @NonNull TextView titleView, @NonNull Toolbar toolbar, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.explanationView = explanationView;
    this.pageIndicator = pageIndicator;
    this.titleView = titleView;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnsembleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnsembleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout params; attaching is done below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.ensemble_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnsembleDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup that fails breaks out of this labeled block with id still naming the
    // missing view, which the code after the block reports.
    missingId: {
      id = R.id.action_button;
      View actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.explanation_view;
      // No null check here: a missing explanation view is stored as null. Because id is
      // overwritten by the next lookup, this view can never be the one reported.
      TextView explanationView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.page_indicator;
      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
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

      // The root is cast to LinearLayout, so a root of another view type throws
      // ClassCastException.
      return new EnsembleDetailBinding((LinearLayout) rootView, actionButton, explanationView, pageIndicator, titleView, toolbar, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
