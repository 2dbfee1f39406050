/*
 * Data-binding implementation of ButtonItemBinding for a subscription banner: a LinearLayout root
 * with a title TextView, the inherited button and an ImageView. setPremium, setTitle and
 * setSubtitle store values in the parent's fields, set a dirty bit and request a rebind.
 * executeBindings later takes and clears the bits and updates only the views whose inputs changed.
 * Premium controls visibility: the button shows when premium is false, and the image shows when it
 * is true.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import adapters.BindingAdapters;

public class SubscriptionBannerBinding extends ButtonItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id table: mapBindings fills the four slots without one, and the indices match the casts
     * in the private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView3;

    public SubscriptionBannerBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root at 0, the title text at 1, the button at 2 and the image at 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SubscriptionBannerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            );
        this.button.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Schedules the first pass with every input marked as changed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the full-rebind bit 0x8 is set. Every mask below (0x9, 0xa, 0xc, 0x8)
                // includes it, so the first pass applies the fonts, both texts and both
                // visibilities.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 1, 5 and 8 match the ids that the setters pass to notifyPropertyChanged, and any
        // other id returns false. For id 1 the value is cast and unboxed to boolean, so it must be
        // a non-null Boolean.
        if (1 == variableId) {
            setPremium((boolean) variable);
        }
        else if (5 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (8 == variableId) {
            setSubtitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPremium(boolean Premium) {
        // Premium is stored in the parent's enabled field, and executeBindings reads it back from
        // there.
        super.enabled = Premium;
        synchronized(this) {
            // Bit 0x1 marks premium as changed, which triggers the visibility updates under mask
            // 0x9.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setTitle(@Nullable java.lang.String Title) {
        // The title goes into primaryText under bit 0x2 and is shown in the TextView at slot 1.
        super.primaryText = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public void setSubtitle(@Nullable java.lang.String Subtitle) {
        // The subtitle goes into secondaryText under bit 0x4 and becomes the button's text.
        super.secondaryText = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs during the pass sets
            // fresh bits for the next pass, so no change is dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int premiumBooleanViewVISIBLEViewGONE = 0;
        boolean premium = super.enabled;
        java.lang.String title = super.primaryText;
        int notPremiumViewVISIBLEViewGONE = 0;
        java.lang.String subtitle = super.secondaryText;
        // 0x9 is premium or full rebind. For example, setPremium(false) sets 0x1, and the pass
        // gives the button VISIBLE and the image GONE.
        if ((dirtyFlags & 0x9L) != 0) {
            // read premium
            // read (premium) ? (View.VISIBLE) : (View.GONE)
            if((dirtyFlags & 0x9L) != 0) {
                if(premium) {
                        // Bits 0x10 to 0x80 only record which branch was taken; nothing later in
                        // this method tests them.
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }
            premiumBooleanViewVISIBLEViewGONE = ((premium) ? (View.VISIBLE) : (View.GONE));
            // read !(premium)
            // read (!(premium)) ? (View.VISIBLE) : (View.GONE)
            notPremiumViewVISIBLEViewGONE = ((!premium)? (View.VISIBLE) : (View.GONE));
        }
        // 0xc is subtitle or full rebind, so the button text is set on the first pass even while
        // the subtitle is still null.
        if ((dirtyFlags & 0xcL) != 0) {
            TextViewBindingAdapter.setText(this.button, subtitle);
        }
        // The two visibilities are always opposite, so exactly one of the button and the image is
        // shown.
        if ((dirtyFlags & 0x9L) != 0) {
            this.button.setVisibility(notPremiumViewVISIBLEViewGONE);
            this.mboundView3.setVisibility(premiumBooleanViewVISIBLEViewGONE);
        }
        // The font families depend on no variable, so they are applied only on a full rebind.
        if ((dirtyFlags & 0x8L) != 0) {
            BindingAdapters.setFontFamily(this.button, "Roboto-Medium");
            BindingAdapters.setFontFamily(this.mboundView1, "Roboto-Light");
        }
        // 0xa is title or full rebind.
        if ((dirtyFlags & 0xaL) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, title);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): premium
        flag 1 (0x2L): title
        flag 2 (0x4L): subtitle
        flag 3 (0x8L): full rebind
        flag 4 (0x10L): premium is false
        flag 5 (0x20L): premium is true
        flag 6 (0x40L): premium is false
        flag 7 (0x80L): premium is true
    */
}
