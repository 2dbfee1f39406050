/*
 * Binds a native ad layout rooted in a CardView through the data-binding runtime. It copies the
 * NativeAd's headline, body and call-to-action text into the matching views. setNativeAd stores
 * the ad, sets dirty bit 0x1 and requests a rebind. executeBindings then takes and clears the
 * flags under the lock and writes all three texts. The dirty flags are shared between setters and
 * the rebind pass, so every access to them is synchronized on this binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import nl.weerplaza.app.R;

public class UnifiedAdBinding extends UnifiedAdBaseBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray viewIds = new SparseIntArray();

  static {
    // Views with no binding expression, the NativeAdView and the MediaView, take slots 4 and 5 of
    // the six-slot array the constructor reads.
    viewIds.put(R.id.adview, 4);
    viewIds.put(R.id.mediaView, 5);
  }
  // views
  @NonNull
  private final CardView cardView;

  /**
   * All bits set at the start, so the binding counts as pending until the first pass clears them.
   */
  private long dirtyFlags = -1L;

  public UnifiedAdBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewIds));
  }

  private UnifiedAdBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[3]
        , (com.google.android.gms.ads.nativead.NativeAdView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (com.google.android.gms.ads.nativead.MediaView) bindings[5]
        );
    // Clearing the tags the runtime used to find these views leaves them free for other use; the
    // views at slots 4 and 5 are left as they are.
    this.callToActionButton.setTag(null);
    this.bodyText.setTag(null);
    this.headlineText.setTag(null);
    this.cardView = (androidx.cardview.widget.CardView) bindings[0];
    this.cardView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 0x2 alone stands for a full refresh, and the 0x3 mask in executeBindings matches it.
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
    // Variable id 2 is nativeAd; any other id returns false without changing anything.
    if (2 == variableId) {
      setNativeAd((com.google.android.gms.ads.nativead.NativeAd) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * The ad is stored before bit 0x1 is set, so the pass that follows reads the new ad.
   */
  public void setNativeAd(@Nullable com.google.android.gms.ads.nativead.NativeAd nativeAd) {
    this.nativeAd = nativeAd;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Taking the flags and zeroing them in one locked step keeps any bit set during this pass for
    // the next one.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // localize variables for thread safety
    com.google.android.gms.ads.nativead.NativeAd nativeAd = this.nativeAd;
    java.lang.String nativeAdHeadline = null;
    java.lang.String nativeAdCallToAction = null;
    java.lang.String nativeAdBody = null;

    if ((dirtyFlags & 0x3L) != 0) {



        // Example: after setNativeAd(null) the three strings stay null, so the next step clears
        // the button, body and headline text.
        if (nativeAd != null) {
          // read nativeAd.getCallToAction()
          nativeAdCallToAction = nativeAd.getCallToAction();
          // read nativeAd.getHeadline()
          nativeAdHeadline = nativeAd.getHeadline();
          // read nativeAd.getBody()
          nativeAdBody = nativeAd.getBody();
        }
    }
    // All three text views are always written together, whichever dirty bit caused the pass.
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.callToActionButton, nativeAdCallToAction);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.bodyText, nativeAdBody);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headlineText, nativeAdHeadline);
    }
  }
  /* flag mapping
      flag 0 (0x1L): nativeAd
      flag 1 (0x2L): null
    flag mapping end*/
}
