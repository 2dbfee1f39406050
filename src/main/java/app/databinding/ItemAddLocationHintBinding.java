package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** Data binding of item_add_location_hint, a layout with no variables. */
public class ItemAddLocationHintBinding extends NoVariablesBinding {
    public ItemAddLocationHintBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
