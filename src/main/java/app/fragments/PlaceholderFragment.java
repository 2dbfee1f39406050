/*
 * An empty fragment with no view or behaviour of its own.
 */
package app.fragments;

import androidx.fragment.app.Fragment;

public class PlaceholderFragment extends Fragment {
}
