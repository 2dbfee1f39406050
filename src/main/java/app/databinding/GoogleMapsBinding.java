/*
 * Holds typed references to every view in the fragment_google_maps layout that has an id, and
 * checks that they exist before use. inflate builds the view tree and passes its root to bind.
 * bind looks up each child in a fixed order, wraps two of them in the nested InfoButtonBinding and
 * PrecipBlockBinding, and builds the object only once all lookups succeed. If any lookup fails, it
 * throws at once and names that view's resource. The constructor only stores the references, and
 * getRoot returns the layout's LinearLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.views.flash.MyFlashOverlay;

import nl.weerplaza.app.R;

/**
 * Instances come only from inflate or bind, because the constructor is private.
 */
public final class GoogleMapsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final LinearLayout controlsBar;

  @NonNull
  public final ImageButton debugNotificationButton;

  @NonNull
  public final ImageView expand;

  @NonNull
  public final MyFlashOverlay flashOverlay;

  @NonNull
  public final ImageButton gotoSelectedLocation;

  @NonNull
  public final TextView imageTime;

  /**
   * A nested binding that wraps the info button view, so its own children can be reached through
   * it.
   */
  @NonNull
  public final InfoButtonBinding infoButton;

  @NonNull
  public final RadioButton lastHour;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final Button locationButton;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final RadioButton nextTwoHours;

  @NonNull
  public final CheckBox playPause;

  /**
   * A nested binding for the precipitation graph view, created by PrecipBlockBinding.bind during
   * bind.
   */
  @NonNull
  public final PrecipBlockBinding precipitationGraph;

  @NonNull
  public final ImageButton settings;

  @NonNull
  public final LinearLayout splashGroup;

  @NonNull
  public final RadioGroup splashSelectionGroup;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Stores the references passed in unchanged; bind has already checked that none of them is null.
   */
  private GoogleMapsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull FrameLayout content,
      @NonNull LinearLayout controlsBar, @NonNull ImageButton debugNotificationButton,
      @NonNull ImageView expand, @NonNull MyFlashOverlay flashOverlay,
      @NonNull ImageButton gotoSelectedLocation, @NonNull TextView imageTime,
      @NonNull InfoButtonBinding infoButton, @NonNull RadioButton lastHour,
      @NonNull ProgressBar loadingProgress, @NonNull Button locationButton,
      @NonNull FrameLayout mapContainer, @NonNull RadioButton nextTwoHours,
      @NonNull CheckBox playPause, @NonNull PrecipBlockBinding precipitationGraph,
      @NonNull ImageButton settings, @NonNull LinearLayout splashGroup,
      @NonNull RadioGroup splashSelectionGroup, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.content = content;
    this.controlsBar = controlsBar;
    this.debugNotificationButton = debugNotificationButton;
    this.expand = expand;
    this.flashOverlay = flashOverlay;
    this.gotoSelectedLocation = gotoSelectedLocation;
    this.imageTime = imageTime;
    this.infoButton = infoButton;
    this.lastHour = lastHour;
    this.loadingProgress = loadingProgress;
    this.locationButton = locationButton;
    this.mapContainer = mapContainer;
    this.nextTwoHours = nextTwoHours;
    this.playPause = playPause;
    this.precipitationGraph = precipitationGraph;
    this.settings = settings;
    this.splashGroup = splashGroup;
    this.splashSelectionGroup = splashSelectionGroup;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must not be null, because the root is added to it by hand.
   */
  @NonNull
  public static GoogleMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so the call returns the layout's own root rather than the
    // parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_google_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Every view lookup and check is done by bind, so a tree built here gets the same checks as
    // one bound directly.
    return bind(root);
  }

  @NonNull
  public static GoogleMapsBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id is assigned before each lookup, so a break out of this block leaves it holding the id
    // that failed; the lookups run in a fixed order, and with several views missing the first in
    // that order is the one reported.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.controls_bar;
      LinearLayout controlsBar = ViewBindings.findChildViewById(rootView, id);
      if (controlsBar == null) {
        break missingId;
      }

      id = R.id.debug_notification_button;
      ImageButton debugNotificationButton = ViewBindings.findChildViewById(rootView, id);
      if (debugNotificationButton == null) {
        break missingId;
      }

      id = R.id.expand;
      ImageView expand = ViewBindings.findChildViewById(rootView, id);
      if (expand == null) {
        break missingId;
      }

      id = R.id.flash_overlay;
      MyFlashOverlay flashOverlay = ViewBindings.findChildViewById(rootView, id);
      if (flashOverlay == null) {
        break missingId;
      }

      id = R.id.gotoSelectedLocation;
      ImageButton gotoSelectedLocation = ViewBindings.findChildViewById(rootView, id);
      if (gotoSelectedLocation == null) {
        break missingId;
      }

      id = R.id.image_time;
      TextView imageTime = ViewBindings.findChildViewById(rootView, id);
      if (imageTime == null) {
        break missingId;
      }

      id = R.id.info_button;
      // The info button is found as a plain View and only then wrapped; InfoButtonBinding.bind
      // runs its own checks on that view's children.
      View infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }
      InfoButtonBinding binding_infoButton = InfoButtonBinding.bind(infoButton);

      id = R.id.last_hour;
      RadioButton lastHour = ViewBindings.findChildViewById(rootView, id);
      if (lastHour == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.location_button;
      Button locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.next_two_hours;
      RadioButton nextTwoHours = ViewBindings.findChildViewById(rootView, id);
      if (nextTwoHours == null) {
        break missingId;
      }

      id = R.id.play_pause;
      CheckBox playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.precipiation_graph;
      // Like the info button, this view is wrapped by PrecipBlockBinding.bind only after a
      // non-null view has been found.
      View precipitationGraph = ViewBindings.findChildViewById(rootView, id);
      if (precipitationGraph == null) {
        break missingId;
      }
      PrecipBlockBinding binding_precipitationGraph = PrecipBlockBinding.bind(precipitationGraph);

      id = R.id.settings;
      ImageButton settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.splash_group;
      LinearLayout splashGroup = ViewBindings.findChildViewById(rootView, id);
      if (splashGroup == null) {
        break missingId;
      }

      id = R.id.splash_selection_group;
      RadioGroup splashSelectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (splashSelectionGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups have found a view.
      return new GoogleMapsBinding((LinearLayout) rootView, bannerContainer, content, controlsBar,
          debugNotificationButton, expand, flashOverlay, gotoSelectedLocation, imageTime,
          binding_infoButton, lastHour, loadingProgress, locationButton, mapContainer, nextTwoHours,
          playPause, binding_precipitationGraph, settings, splashGroup, splashSelectionGroup,
          toolbar);
    }
    // Converts the numeric id held in id to its resource name so the message names the view that
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
