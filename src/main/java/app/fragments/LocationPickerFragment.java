/*
 * Shows a page for when location is not available, with two choices. One button asks for coarse
 * and fine location permission. The other opens a place picker. A granted permission is passed to
 * the host activity, but only if that activity implements Listener. The picker is started through
 * the parent fragment, so its result goes to that parent and not to this page. The view binding is
 * kept only between onCreateView and onDestroyView.
 */
package app.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.databinding.LocationNotEnabledBinding;

import com.jaldavia.app.util.PermissionUtil;
import com.jaldavia.app.views.base.BaseActivity;
import com.jaldavia.app.views.search.SelectPlaceActivity;

public class LocationPickerFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the host activity to learn that location permission was granted; it is picked
     * up in onAttach.
     */
    public interface Listener {
        void onPermissionGranted();
    }

    /**
     * Taken from the binding in onCreateView; onClick compares the clicked view against these
     * references by identity.
     */
    Button useLocationButton;
    Button selectPlaceButton;

    private LocationNotEnabledBinding binding;
    /**
     * Stays null when the attached context does not implement Listener, and then a granted
     * permission is not passed on.
     */
    private Listener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == useLocationButton) {
            // Both coarse and fine location are requested together through the host's
            // PermissionUtil, so the activity must be a BaseActivity.
            String[] permissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

            ((BaseActivity) getActivity()).permissionUtils.requestPermissions(permissions, true,
                    new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            // The listener may be absent when the host does not implement
                            // Listener.
                            if (listener != null) {
                                listener.onPermissionGranted();
                            }
                        }
                    });

        } else if (view == selectPlaceButton) {
            // Request code 0, as in Settings' place picker; the pager's parent, LocationsFragment,
            // starts the picker so that the result lands there.
            getParentFragment().startActivityForResult(new Intent(getActivity(), SelectPlaceActivity.class),
                    0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = LocationNotEnabledBinding.inflate(inflater, container, false);
        useLocationButton = binding.locationSettingsButton;
        selectPlaceButton = binding.fixedLocationButton;

        // Both buttons share this fragment's onClick, which tells them apart by reference.
        useLocationButton.setOnClickListener(this);
        selectPlaceButton.setOnClickListener(this);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the destroyed view hierarchy be collected while the fragment
        // instance lives on.
        binding = null;
    }
}
