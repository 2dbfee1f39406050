/*
 * Implements the intro screen binding. Each of the two setters stores a value, marks a dirty bit
 * and requests a rebind, and executeBindings later applies only what changed. Bit 0x1 tracks
 * position, 0x2 button visibility, and 0x4 a full refresh set by invalidateAll. Position goes to a
 * binding adapter on the root FrameLayout, and visibility goes to the button.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import adapters.BindingAdapters;

import nl.weerplaza.app.R;

public class IntroActivityBindingImpl extends IntroActivityBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // These views are found by id rather than by layout tag and are mapped to their slot in the
    // bindings array; slots 0 and 1 hold the root and the button.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.pager, 2);
    sViewsWithIds.put(R.id.indicator, 3);
    sViewsWithIds.put(R.id.close, 4);
  }

  @NonNull
  private final FrameLayout rootLayout;

  /**
   * All bits are set until the constructor's invalidateAll narrows the value to the full-refresh
   * bit.
   */
  private long dirtyFlags = -1;

  public IntroActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private IntroActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[4], (PageIndicatorView) bindings[3], (ViewPager) bindings[2], (Button) bindings[1]);
    this.rootLayout = (FrameLayout) bindings[0];
    // Clears the tags mapBindings used to find these views, leaving the tags free for other uses.
    this.rootLayout.setTag(null);
    this.button.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 3: position, 6: buttonVisible
    if (3 == variableId) {
      setPosition((int) variable);
    }
    else if (6 == variableId) {
      setButtonVisible((boolean) variable);
    }
    else {
      // Unknown ids return false so the caller learns this binding did not take the variable.
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPosition(int Position) {
    this.mPosition = Position;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void setButtonVisible(boolean ButtonVisible) {
    this.mButtonVisible = ButtonVisible;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Snapshot and clear under the lock, so a setter racing this pass sets its bit for the next
    // pass instead of being lost.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    int position = this.mPosition;
    boolean buttonVisible = this.mButtonVisible;

    int buttonVisibleViewVISIBLEViewGONE1 = 0;

    // 0x6 means visibility changed or a full refresh. For example, after only setPosition the
    // flags are 0x1, so 0x1 & 0x6 is 0 and the button is left alone, while 0x1 & 0x5 runs the
    // position adapter.
    if ((dirtyFlags & 0x6L) != 0) {
        // read buttonVisible ? View.VISIBLE : View.GONE
        buttonVisibleViewVISIBLEViewGONE1 = buttonVisible ? View.VISIBLE : View.GONE;
    }
    if ((dirtyFlags & 0x5L) != 0) {
      BindingAdapters.setPosition(this.rootLayout, position);
    }
    if ((dirtyFlags & 0x6L) != 0) {
      this.button.setVisibility(buttonVisibleViewVISIBLEViewGONE1);
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x4L;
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
