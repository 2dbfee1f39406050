/*
 * Declares a label binding holding one TextView and a bindable nullable Integer value, whose
 * setter an implementation provides to update the label.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class TextValueBinding extends ViewDataBinding {
  @NonNull
  public final TextView label;

  /**
   * Nullable; the implementation unboxes it with null treated as 0.
   */
  @Bindable
  protected Integer mValue;

  protected TextValueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.label = label;
  }

  public abstract void setValue(@Nullable Integer value);

}
