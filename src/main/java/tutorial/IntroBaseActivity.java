package tutorial;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.databinding.IntroActivityBinding;

import com.jaldavia.app.views.base.BaseActivity;

import nl.weerplaza.app.R;

/**
 * Pages through the adapter's pages over one background whose level follows the page; the done
 * button shows on the last page, and it and the close button end the intro.
 */
public abstract class IntroBaseActivity extends BaseActivity {

    protected abstract PagerAdapter createAdapter();

    protected abstract int getBackgroundResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntroActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_introduction);
        binding.getRoot().setBackgroundResource(getBackgroundResource());
        final PagerAdapter adapter = createAdapter();
        binding.pager.setAdapter(adapter);
        binding.indicator.setViewPager(binding.pager);
        binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                binding.setPosition(position);
                binding.setButtonVisible(position == adapter.getCount() - 1);
            }
        });
        binding.close.setOnClickListener(v -> finish());
        binding.button.setOnClickListener(v -> finish());
    }
}
