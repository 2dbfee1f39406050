/*
 * Declares the intro screen's bound views (close image, page indicator, view pager and button)
 * along with the page position and button-visibility variables. Subclasses implement the two
 * setters, which store the values and schedule a rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

public abstract class IntroActivityBinding extends ViewDataBinding {
  @NonNull
  public final ImageView close;

  @NonNull
  public final PageIndicatorView indicator;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final Button button;

  /**
   * Current page; the implementation applies it to the root layout through a binding adapter.
   */
  @Bindable
  protected int mPosition;

  @Bindable
  protected boolean mButtonVisible;

  protected IntroActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView close, PageIndicatorView indicator, ViewPager pager, Button button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.indicator = indicator;
    this.pager = pager;
    this.button = button;
  }

  public abstract void setPosition(int position);

  public abstract void setButtonVisible(boolean buttonVisible);

}
