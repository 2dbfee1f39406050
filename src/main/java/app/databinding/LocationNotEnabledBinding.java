/*
 * Binds the location-disabled prompt: a LinearLayout root that holds a fixed-location button and a
 * location-settings button. inflate inflates without attaching, adds the root to the parent when
 * asked and passes it to bind. bind looks up fixed_location and then location_settings, and builds
 * the binding only if both exist. Otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.weerplaza.app.R;

public final class LocationNotEnabledBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button fixedLocationButton;

  @NonNull
  public final Button locationSettingsButton;

  private LocationNotEnabledBinding(@NonNull LinearLayout rootView,
      @NonNull Button fixedLocationButton, @NonNull Button locationSettingsButton) {
    this.rootView = rootView;
    this.fixedLocationButton = fixedLocationButton;
    this.locationSettingsButton = locationSettingsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationNotEnabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the LinearLayout root that bind casts. A true
    // attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.location_not_enabled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationNotEnabledBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fixed_location;
      Button fixedLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (fixedLocationButton == null) {
        break missingId;
      }

      // Runs only after fixed_location was found, so if both buttons are missing, the error names
      // fixed_location.
      id = R.id.location_settings;
      Button locationSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (locationSettingsButton == null) {
        break missingId;
      }

      return new LocationNotEnabledBinding((LinearLayout) rootView, fixedLocationButton,
          locationSettingsButton);
    }
    // id holds whichever lookup failed, and it is resolved to a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
