/*
 * Holds a button item layout's Button view and the bindable enabled flag and primary and secondary
 * texts, leaving the update logic to a concrete subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ButtonItemBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @Bindable
  protected boolean enabled;

  @Bindable
  protected String primaryText;

  @Bindable
  protected String secondaryText;

  protected ButtonItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
  }
}
