/*
 * Binds item_current_location with dirty flags: setLocation and invalidateAll mark the binding
 * dirty and request a rebind. executeBindings later clears the flags and writes the current
 * location into the title. The flags are only read and written under the instance lock.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jaldavia.app.location.JaldaViaLocation;

import adapters.BindingAdapters;

import nl.weerplaza.app.R;

/**
 * Binds item_current_location: the title (tag binding_1) shows the location's name and flag, or
 * "unknown location" while no location is known.
 */
public class ItemCurrentLocationBinding extends CurrentLocationBinding {
  /** 0x1 location, 0x2 the first bind. */
  private long dirtyFlags = -1;

  public ItemCurrentLocationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings collects the layout's views into an array of two; the second entry is cast to
    // the title TextView.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
  }

  private ItemCurrentLocationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[1]);
    ((View) bindings[0]).setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    // Sets the first-bind flag, so the title is filled on the first rebind even if setLocation is
    // never called.
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // 7: location
    if (7 == variableId) {
      setLocation((JaldaViaLocation) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setLocation(@Nullable JaldaViaLocation location) {
    this.mLocation = location;
    // The flag is OR-ed in, so a pending first-bind flag stays set.
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The flags are cleared before mLocation is read, so a setLocation that lands after the read
      // leaves the binding dirty again.
      dirtyFlags = 0;
    }
    JaldaViaLocation location = this.mLocation;
    if (location == null) {
      // With no location, the unknown-location string is shown, and passing null to setCountryCode
      // removes any flag drawable.
      this.title.setText(R.string.edit_fav_unknown_location);
      BindingAdapters.setCountryCode(this.title, null);
    } else {
      this.title.setText(location.name);
      BindingAdapters.setCountryCode(this.title, location.countryCode);
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Plain assignment replaces any pending location flag; executeBindings always rewrites the
      // title anyway.
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so a field change never causes a rebind.
    return false;
  }
}
