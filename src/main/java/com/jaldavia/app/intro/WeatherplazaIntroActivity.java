/*
 * Shows an onboarding pager of seven pages: a welcome title page, five tutorial pages that each
 * pair an image with a title, and a closing title page. IntroBaseActivity gets the adapter, screen
 * name and background through the overridden hooks. onResume records an analytics screen view each
 * time the activity comes to the foreground. The nested adapter builds a new fragment for each
 * pager position.
 */
package com.jaldavia.app.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import app.weather.AnalyticsTracker;

import onboarding.TitleFragment;

import nl.weerplaza.app.R;

import tutorial.IntroBaseActivity;
import tutorial.TutorialPageFragment;

public class WeatherplazaIntroActivity extends IntroBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, not only on first creation, so coming back to the tutorial
        // from another app counts as another view.
        AnalyticsTracker.INSTANCE.trackScreenView(WeatherplazaIntroActivity.class.getSimpleName(), "/apptutorial/");
    }

    @Override
    protected PagerAdapter createAdapter() {
        return new IntroPagerAdapter(getSupportFragmentManager());
    }

    @Override
    protected String screenName() {
        return "tutorial";
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.tutorial_background;
    }

    private static class IntroPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Index i here pairs with index i in tutorialTitles, because getItem reads both arrays
         * with the same offset, so the two arrays must keep the same length.
         */
        private static final int[] tutorialImages = {
                R.drawable.weatherplaza_tutorial_1,
                R.drawable.weatherplaza_tutorial_2,
                R.drawable.weatherplaza_tutorial_3,
                R.drawable.weatherplaza_tutorial_4,
                R.drawable.weatherplaza_tutorial_5
        };

        private static final int[] tutorialTitles = {
                R.string.tutorial_how_to_use,
                R.string.tutorial_locations,
                R.string.tutorial_14_days_forecast,
                R.string.tutorial_receive_rain_alerts,
                R.string.tutorial_worldwide_lightning_alarm
        };

        public IntroPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The two extra pages are the welcome title before the images and the closing title
            // after them; with five images the pager has seven pages, at positions 0 to 6.
            return tutorialImages.length + 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return TitleFragment.newInstance(R.string.tutorial_welcome_title);
            // Positions 1 to length map to array offset position minus 1; for example, position 3
            // shows the third image and title (offset 2).
            if (position > 0 && position <= 0 + tutorialImages.length) {
                int offset = position - 1;
                return TutorialPageFragment.newInstance(tutorialImages[offset], tutorialTitles[offset]);
            }
            // With five images this is position 6.
            if (position == getCount() - 1)
                return TitleFragment.newInstance(R.string.tutorial_lets_use_weatherplaza);

            // Reached only for a position outside 0 to getCount() minus 1.
            throw new IllegalStateException("Invalid position: " + position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as gone on
            // notifyDataSetChanged, so all pages are rebuilt instead of reused.
            return POSITION_NONE;
        }
    }
}
