/*
 * Declares the data-binding type for the favorites edit screen and exposes its RecyclerView list
 * and SearchView as fields. The class is abstract: inflateInternal creates the concrete binding
 * for fragment_favorite_edit, and the result is cast back to this type. The one-argument inflate
 * supplies the default binding component and forwards to the deprecated overload, which inflates
 * with no parent and no attachment.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentFavoriteEditBinding extends ViewDataBinding {
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerList;
    @NonNull
    public final androidx.appcompat.widget.SearchView searchView;
    /**
     * Subclasses locate the two views and pass them in along with the count of observed local
     * fields.
     */
    protected FragmentFavoriteEditBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.recyclerview.widget.RecyclerView recyclerList, androidx.appcompat.widget.SearchView searchView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerList = recyclerList;
        this.searchView = searchView;
    }
    @NonNull
    public static FragmentFavoriteEditBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // The default component comes from DataBindingUtil, so callers need no component of their
        // own.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentFavoriteEditBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return (FragmentFavoriteEditBinding) ViewDataBinding.inflateInternal(inflater, nl.weerplaza.app.R.layout.fragment_favorite_edit, null, false, component);
    }
}
