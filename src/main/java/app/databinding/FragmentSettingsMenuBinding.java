/*
 * Binds the settings menu layout through the data-binding runtime and shows or hides its divider
 * and title according to one boolean. The constructor maps the inflated views into an array by
 * index, passes the menu views up to the superclass, and calls invalidateAll to schedule the first
 * pass. setVisible stores the value, sets dirty bit 0x1 and asks for a rebind. executeBindings
 * later takes and clears the flags and applies View.VISIBLE or View.GONE. The dirty flags are
 * shared between setters and the rebind pass, so every read or write of the field happens inside a
 * block synchronized on this binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import nl.weerplaza.app.R;

public class FragmentSettingsMenuBinding extends SettingsMenuBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray viewIds = new SparseIntArray();

  static {
    // Views with no binding expression get fixed slots 5 to 9 in the array that mapBindings fills,
    // and the private constructor reads those same indexes back.
    viewIds.put(R.id.menu_how_to_use, 5);
    viewIds.put(R.id.menu_notifications, 6);
    viewIds.put(R.id.menu_feedback, 7);
    viewIds.put(R.id.menu_privacy, 8);
    viewIds.put(R.id.banner_container, 9);
  }
  // views
  @NonNull
  private final ScrollView scrollView;
  @NonNull
  private final LinearLayout content;
  @Nullable
  private final LinearRootBinding menuItem;
  @NonNull
  private final View divider;

  /**
   * Starts with every bit set, so a check made before the constructor's invalidateAll still
   * reports pending work.
   */
  private long dirtyFlags = -1L;

  public FragmentSettingsMenuBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includes, viewIds));
  }

  private FragmentSettingsMenuBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[9]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[2]
        );
    this.scrollView = (android.widget.ScrollView) bindings[0];
    this.scrollView.setTag(null);
    this.content = (android.widget.LinearLayout) bindings[1];
    this.content.setTag(null);
    Object temp = bindings[4];
    // Slot 4 can be null when the view is not mapped, so the nested binding is created only when a
    // view is present.
    this.menuItem = (temp != null) ? LinearRootBinding.bind((android.view.View) temp) : null;
    this.divider = (View) bindings[3];
    this.divider.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    // Runs after all fields are assigned so that the first scheduled pass finds every view set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Resets the flags to bit 0x2 alone, which the 0x3 mask in executeBindings also matches, so
      // the next pass rewrites both views.
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Variable id 9 is visible; for any other id the method returns false and sets nothing.
    if (9 == variableId) {
      setVisible((boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setVisible(boolean visible) {
    // The field is written before the flag so that the rebind pass reads the new value.
    this.visible = visible;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(9);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Copies the flags and clears them under the lock, so a setter that runs during this pass
    // leaves its bit for the next pass.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // localize variables for thread safety
    boolean visible = this.visible;
    int visibilityAndroidViewViewGONEVisible = 0;

    // Example: after setVisible(false) only 0x1 is set, 0x1 & 0x3 is nonzero, and the result
    // becomes View.GONE.
    if ((dirtyFlags & 0x3L) != 0) {



        if (visible) {
            dirtyFlags |= 0x8L;
        }
        else {
            dirtyFlags |= 0x4L;
        }


        // read visible ? View.VISIBLE : View.GONE
        visibilityAndroidViewViewGONEVisible = (visible) ? View.VISIBLE : View.GONE;
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // The divider and the title always get the same visibility.
      this.divider.setVisibility(visibilityAndroidViewViewGONEVisible);
      this.title.setVisibility(visibilityAndroidViewViewGONEVisible);
    }
  }
  /* flag mapping
      flag 0 (0x1L): visible
      flag 1 (0x2L): null
      flag 2 (0x4L): android.view.View.GONE
      flag 3 (0x8L): android.view.View.VISIBLE
    flag mapping end*/
}
