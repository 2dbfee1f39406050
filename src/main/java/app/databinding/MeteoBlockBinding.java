/*
 * Binds a card block: a CardView root that holds a heading, a name, a message, an image and a
 * chevron image. inflate inflates without attaching, attaches when asked and calls bind. bind
 * finds the five children in a fixed order and builds the binding, or throws a
 * NullPointerException naming the first id it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.weerplaza.app.R;

public final class MeteoBlockBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView chevronImage;

  @NonNull
  public final TextView headingText;

  /**
   * This field is bound from the id image, and chevronImage is bound from chevron.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView nameText;

  private MeteoBlockBinding(@NonNull CardView rootView, @NonNull ImageView chevronImage,
      @NonNull TextView headingText, @NonNull ImageView imageView, @NonNull TextView messageText,
      @NonNull TextView nameText) {
    this.rootView = rootView;
    this.chevronImage = chevronImage;
    this.headingText = headingText;
    this.imageView = imageView;
    this.messageText = messageText;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MeteoBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes root the CardView itself, which bind casts. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.meteo_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeteoBlockBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress. For example, if heading is absent, chevron has already
    // been found, id equals R.id.heading, and that name goes into the message.
    int id;
    missingId: {
      id = R.id.chevron;
      ImageView chevronImage = ViewBindings.findChildViewById(rootView, id);
      if (chevronImage == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // CountryPickerItemBinding also uses the id name. Each bind searches only beneath its own
      // root, so the shared id does not clash.
      id = R.id.name;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      return new MeteoBlockBinding((CardView) rootView, chevronImage, headingText, imageView,
          messageText, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
