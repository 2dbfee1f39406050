/*
 * Implements the location item binding and its click callback. Each setter stores its value, sets
 * a dirty bit (0x1 location, 0x2 listener, 0x4 swiped, with 0x8 marking a full refresh) and
 * requests a rebind. executeBindings then applies the name and country code to the title, and the
 * swiped look to the row, delete icon and title background. The icon's click listener is built
 * around this object as its ItemClickCallback, and onItemClick forwards the current location to
 * the listener if one is set.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.settings.FavoritesAdapter;

import adapters.BindingAdapters;
import listeners.ItemClickListener;

import nl.weerplaza.app.R;

public class LocationItemBindingImpl extends LocationItemBinding implements ItemClickListener.ItemClickCallback {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // No views are found by id; mapBindings locates all four by their layout tags.
    sViewsWithIds = null;
  }

  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  private final ImageView deleteIcon;

  @Nullable
  private final View.OnClickListener clickListener;

  private long dirtyFlags = -1;

  public LocationItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Slots: 0 root, 1 delete icon, 2 title, 3 icon.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private LocationItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[3], (TextView) bindings[2]);
    this.icon.setTag(null);
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.deleteIcon = (ImageView) bindings[1];
    this.deleteIcon.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    // Built once with source id 1; onItemClick ignores the id because this is the binding's only
    // callback listener.
    this.clickListener = new ItemClickListener(this, 1);
    // Narrows the initial all-bits-set flags to 0x8 so the first pass binds everything.
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 7: location, 4: settings, 10: swiped
    if (7 == variableId) {
      setLocation((JaldaViaLocation) variable);
    }
    else if (4 == variableId) {
      setSettings((FavoritesAdapter.OnLocationClickListener) variable);
    }
    else if (10 == variableId) {
      setSwiped((boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setLocation(@Nullable JaldaViaLocation Location) {
    this.mLocation = Location;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  public void setSettings(@Nullable FavoritesAdapter.OnLocationClickListener Settings) {
    this.mSettings = Settings;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  /**
   * Not declared on the abstract type, so code holding a LocationItemBinding reaches it through
   * setVariable with id 10.
   */
  public void setSwiped(boolean Swiped) {
    this.mSwiped = Swiped;
    synchronized(this) {
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      // Copy and clear under the lock so a bit set by a setter during this pass survives for the
      // next one.
      this.dirtyFlags = 0;
    }
    JaldaViaLocation location = this.mLocation;
    boolean swiped = this.mSwiped;

    int colorRawBackgroundColorSwipedRootLayoutAndroidColorTransparent = 0;
    String locationCountryCode2 = null;
    java.lang.String locationName5 = null;
    int swipedViewVISIBLEViewGONE6 = 0;
    Drawable titleBackgroundDrawable = null;

    // 0x9 means location changed or a full refresh. A null location leaves name and country code
    // null, and those nulls are still pushed to the title.
    if ((dirtyFlags & 0x9L) != 0) {
        if (location != null) {
          // read Location.countryCode
          locationCountryCode2 = location.countryCode;
          // read Location.name
          locationName5 = location.name;
        }
    }
    // 0xc means swiped changed or a full refresh. For example, setSwiped(true) leaves flags 0x4:
    // 0x4 & 0xc is nonzero, so the row gets the swipe-delete colour, the delete icon shows and the
    // title gets the swiped drawable. 0x4 & 0x9 is 0, so the text is untouched.
    if ((dirtyFlags & 0xcL) != 0) {
        // read swiped ? @color/item_swipe_delete_background : @android:color/transparent
        colorRawBackgroundColorSwipedRootLayoutAndroidColorTransparent = ViewDataBinding.getColorFromResource(rootLayout, swiped ? R.color.item_swipe_delete_background : android.R.color.transparent);
        // read swiped ? View.VISIBLE : View.GONE
        swipedViewVISIBLEViewGONE6 = swiped ? View.VISIBLE : View.GONE;
        // read swiped ? @drawable/favorite_location_swiped : @drawable/favorite_location
        titleBackgroundDrawable = swiped ? AppCompatResources.getDrawable(title.getContext(), R.drawable.favorite_location_swiped) : AppCompatResources.getDrawable(title.getContext(), R.drawable.favorite_location);
    }
    // Only a full refresh reaches this, so the listener is attached once. A listener change needs
    // no rebind because the callback reads the current fields.
    if ((dirtyFlags & 0x8L) != 0) {
      this.icon.setOnClickListener(clickListener);
    }
    if ((dirtyFlags & 0xcL) != 0) {
      ViewBindingAdapter.setBackground(this.rootLayout, Converters.convertColorToDrawable(colorRawBackgroundColorSwipedRootLayoutAndroidColorTransparent));
      this.deleteIcon.setVisibility(swipedViewVISIBLEViewGONE6);
      ViewBindingAdapter.setBackground(this.title, titleBackgroundDrawable);
    }
    if ((dirtyFlags & 0x9L) != 0) {
      TextViewBindingAdapter.setText(this.title, locationName5);
      BindingAdapters.setCountryCode(this.title, locationCountryCode2);
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x8L;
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

  @Override
  public final void onItemClick(int sourceId, android.view.View callbackArg_0) {
    // Reads the fields at click time, so the latest setSettings and setLocation apply without
    // rebinding; with no listener set, the click is dropped.
    FavoritesAdapter.OnLocationClickListener settings = mSettings;
    JaldaViaLocation location = mLocation;

    FavoritesAdapter.OnLocationClickListener settings1 = settings;

    // is settings != null
    boolean settingsJavaLangObjectNull1 = (settings1) != (null);
    if (settingsJavaLangObjectNull1) {
      settings1.onLocationClick(location, -1);
    }
  }
}
