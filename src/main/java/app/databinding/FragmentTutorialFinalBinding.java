package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** Data binding of fragment_tutorial_final, a layout with no variables. */
public class FragmentTutorialFinalBinding extends NoVariablesBinding {
    public FragmentTutorialFinalBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
