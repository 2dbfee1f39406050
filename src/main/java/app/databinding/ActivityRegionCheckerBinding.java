/*
 * Binds the region checker layout, whose root is a ViewFlipper holding a busy spinner, a country
 * picker list and a title text. bind resolves the three children in order, then exposes the root a
 * second time as flipper so callers can switch its pages through a named field. If any child is
 * missing, bind throws with that child's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.weerplaza.app.R;

public final class ActivityRegionCheckerBinding implements ViewBinding {
  @NonNull
  private final ViewFlipper root;

  @NonNull
  public final ProgressBar busySpinner;

  @NonNull
  public final RecyclerView countryPicker;

  @NonNull
  public final TextView title;

  /**
   * Same object as getRoot(); bind sets both from rootView.
   */
  @NonNull
  public final ViewFlipper flipper;

  private ActivityRegionCheckerBinding(@NonNull ViewFlipper root, @NonNull ProgressBar busySpinner,
      @NonNull RecyclerView countryPicker, @NonNull TextView title,
      @NonNull ViewFlipper flipper) {
    this.root = root;
    this.busySpinner = busySpinner;
    this.countryPicker = countryPicker;
    this.title = title;
    this.flipper = flipper;
  }

  @Override
  @NonNull
  public ViewFlipper getRoot() {
    return root;
  }

  @NonNull
  public static ActivityRegionCheckerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegionCheckerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_region_checker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegionCheckerBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress so the error path can name it.
    int id;
    missingId: {
      id = R.id.busy_spinner;
      ProgressBar busySpinner = ViewBindings.findChildViewById(rootView, id);
      if (busySpinner == null) {
        break missingId;
      }

      id = R.id.country_picker;
      RecyclerView countryPicker = ViewBindings.findChildViewById(rootView, id);
      if (countryPicker == null) {
        break missingId;
      }

      // The title lookup uses the id constant from the androidx.media R class rather than the
      // app's own R.
      id = androidx.media.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The flipper is not looked up: findChildViewById only searches the root's descendants, and
      // here the flipper is the root itself.
      ViewFlipper flipper = (ViewFlipper) rootView;

      return new ActivityRegionCheckerBinding((ViewFlipper) rootView, busySpinner, countryPicker,
          title, flipper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
