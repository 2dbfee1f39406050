/*
 * Shows a fragment whose entire view is inflated from the add_favorite layout, without attaching
 * it to the container.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.weerplaza.app.R;

public class AddFavoriteFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_favorite, container, false);
    }

}
