/*
 * Builds one tutorial page from two resource ids. newInstance puts the image and text ids in the
 * fragment's arguments, and onCreateView inflates the page and sets both views from them.
 */
package tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import nl.weerplaza.app.R;

/** One tutorial page: an image with its text. */
public class TutorialPageFragment extends Fragment {

    public static TutorialPageFragment newInstance(@DrawableRes int image, @StringRes int text) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        // Arguments survive the system recreating the fragment through its no-argument
        // constructor, so the ids are kept here rather than in fields.
        Bundle args = new Bundle();
        args.putInt("image", image);
        args.putInt("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_image, container, false);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(requireArguments().getInt("image"));
        ((TextView) view.findViewById(R.id.text)).setText(requireArguments().getInt("text"));
        return view;
    }
}
