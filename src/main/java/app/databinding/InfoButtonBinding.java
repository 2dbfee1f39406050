/*
 * Binds the info-button layout, whose RelativeLayout root serves as its own container, to typed
 * fields for its alert text, icon and title. bind checks the three children in order and throws on
 * the first one that is missing, so it holds a binding only once all are found. It is used as a
 * nested binding by GoogleMapsBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.weerplaza.app.R;

public final class InfoButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView alertText;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private InfoButtonBinding(@NonNull RelativeLayout rootView, @NonNull TextView alertText,
      @NonNull RelativeLayout container, @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.alertText = alertText;
    this.container = container;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoButtonBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      id = R.id.alert;
      TextView alertText = ViewBindings.findChildViewById(rootView, id);
      if (alertText == null) {
        break missingId;
      }

      // The container is the root view itself, so it needs no lookup and cannot be missing; the
      // cast requires a RelativeLayout root.
      RelativeLayout container = (RelativeLayout) rootView;

      // The icon and title ids come from the androidx.media R class, so the layout must give these
      // children those library ids.
      id = androidx.media.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = androidx.media.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new InfoButtonBinding((RelativeLayout) rootView, alertText, container, icon, title);
    }
    // id still holds the last id tried, which is the one not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
