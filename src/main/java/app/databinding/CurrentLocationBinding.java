/*
 * Base of the current-location row's data binding: it keeps the title TextView found when the
 * layout was bound, and the bindable location that subclasses set through setLocation and draw
 * into that title.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.jaldavia.app.location.JaldaViaLocation;

/**
 * Holds the view and bindable state of the current-location row.
 */
public abstract class CurrentLocationBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  @Bindable
  protected JaldaViaLocation mLocation;

  protected CurrentLocationBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }

  public abstract void setLocation(@Nullable JaldaViaLocation location);
}
