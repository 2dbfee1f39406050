/*
 * Builds a title-only tutorial page. newInstance stores the string resource id in the arguments,
 * and onCreateView inflates the layout and sets that text.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import nl.weerplaza.app.R;

/** A tutorial page with only a title. */
public class TitleFragment extends Fragment {

    public static TitleFragment newInstance(@StringRes int title) {
        TitleFragment fragment = new TitleFragment();
        // The id goes in the arguments bundle rather than a field, so the fragment still has it
        // when the system recreates it.
        Bundle args = new Bundle();
        args.putInt("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_welcome, container, false);
        ((TextView) view.findViewById(R.id.text)).setText(requireArguments().getInt("title"));
        return view;
    }
}
