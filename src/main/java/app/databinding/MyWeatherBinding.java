/*
 * Holds typed references to the views of the fragment_my_weather layout: an action bar and title,
 * a ViewPager2 pager, its page indicator and an AppBarLayout. inflate builds the tree without
 * attaching it, adds it to the parent only if asked, and passes the root to bind. bind looks up
 * each of the five children in order and builds the binding only once all are found. Otherwise it
 * throws and names the first missing view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.rd.PageIndicatorView;

import nl.weerplaza.app.R;

public final class MyWeatherBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionBar;

  @NonNull
  public final TextView myWeatherTitle;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final AppBarLayout toolbarLayout;

  private MyWeatherBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionBar,
      @NonNull TextView myWeatherTitle, @NonNull PageIndicatorView pageIndicator,
      @NonNull ViewPager2 pager, @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.myWeatherTitle = myWeatherTitle;
    this.pageIndicator = pageIndicator;
    this.pager = pager;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passing attachToParent as true with a null parent fails when the root is added.
   */
  @NonNull
  public static MyWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_my_weather, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout, because it is cast to one when the binding is created.
   */
  @NonNull
  public static MyWeatherBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Each lookup sets id first, so breaking out of the block leaves the missing view's id ready
    // for the message.
    missingId: {
      id = R.id.action_bar;
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.myWeatherTitle;
      TextView myWeatherTitle = ViewBindings.findChildViewById(rootView, id);
      if (myWeatherTitle == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Reached only when all five lookups have returned a view.
      return new MyWeatherBinding((LinearLayout) rootView, actionBar, myWeatherTitle, pageIndicator,
          pager, toolbarLayout);
    }
    // Looks up the resource name for the failed id and throws it as a NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
