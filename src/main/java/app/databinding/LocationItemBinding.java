/*
 * Declares a location list item binding: an icon and a title view, plus three bindable variables
 * for the location shown, whether the row is swiped, and a click listener. Only the location and
 * listener setters are declared here; the swiped setter exists only on the implementation.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.settings.FavoritesAdapter;

public abstract class LocationItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @Bindable
  protected JaldaViaLocation mLocation;

  @Bindable
  protected boolean mSwiped;

  /**
   * Read at click time rather than during binding.
   */
  @Bindable
  protected FavoritesAdapter.OnLocationClickListener mSettings;

  protected LocationItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.title = title;
  }

  public abstract void setLocation(@Nullable JaldaViaLocation location);

  public abstract void setSettings(@Nullable FavoritesAdapter.OnLocationClickListener settings);

}
