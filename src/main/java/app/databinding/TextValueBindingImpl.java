/*
 * Binds a nullable Integer to a single TextView: setValue stores it, sets dirty bit 0x1 and
 * requests a rebind, and executeBindings pushes the value to the label. Bit 0x2, set only by
 * invalidateAll, also applies the Roboto-Medium font, so the font is set on full refreshes and not
 * on each value change.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import adapters.BindingAdapters;

public class TextValueBindingImpl extends TextValueBinding  {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  private long dirtyFlags = -1;

  public TextValueBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One slot: the root view is itself the label.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private TextValueBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[0]);
    this.label.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 11: value
    if (11 == variableId) {
      setValue((Integer) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setValue(@Nullable Integer Value) {
    this.mValue = Value;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.Integer value = this.mValue;
    int valueZero2 = 0;
    // 0x3 means value changed or a full refresh. For example, after setValue the flags are 0x1, so
    // the label text updates, but 0x1 & 0x2 is 0 and the font is not reapplied.
    if ((dirtyFlags & 0x3L) != 0) {
        // safeUnbox maps a null value to 0 instead of throwing.
        valueZero2 = ViewDataBinding.safeUnbox(value);
    }
    if ((dirtyFlags & 0x3L) != 0) {
      this.label.setText(valueZero2);
    }
    if ((dirtyFlags & 0x2L) != 0) {
      BindingAdapters.setFont(this.label, "Roboto-Medium");
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        return false;
    }
  }
}
