/*
 * Base data-binding class for the fragment_settings_menu layout, holding the menu's text views, a
 * banner container and the bindable visible flag. The inflate methods go through
 * ViewDataBinding.inflateInternal, which returns a generated subclass such as
 * FragmentSettingsMenuBinding. That subclass implements setVisible and applies the flag to its
 * views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import nl.weerplaza.app.R;

public abstract class SettingsMenuBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bannerContainer;

  @NonNull
  public final TextView feedbackText;

  @NonNull
  public final TextView howToUseText;

  @NonNull
  public final TextView notificationsText;

  @NonNull
  public final TextView privacyText;

  @NonNull
  public final TextView title;

  /**
   * Written only by subclasses in setVisible, and read by them during a rebind.
   */
  @Bindable
  protected boolean visible;

  protected SettingsMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bannerContainer, TextView feedbackText, TextView howToUseText,
      TextView notificationsText, TextView privacyText, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerContainer = bannerContainer;
    this.feedbackText = feedbackText;
    this.howToUseText = howToUseText;
    this.notificationsText = notificationsText;
    this.privacyText = privacyText;
    this.title = title;
  }

  /**
   * Implementations store the value and schedule a rebind rather than updating views immediately.
   */
  public abstract void setVisible(boolean visible);

  /**
   * Uses the data-binding default component when the caller does not give one.
   */
  @NonNull
  public static SettingsMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal returns a ViewDataBinding, so the cast requires the layout to produce a
    // SettingsMenuBinding subclass.
    return (SettingsMenuBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_settings_menu, root, attachToRoot, component);
  }
}
