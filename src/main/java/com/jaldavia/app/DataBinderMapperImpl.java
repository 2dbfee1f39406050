/*
 * Connects Android data binding to the app's twelve layouts. getDataBinder turns a resource layout
 * id into a small internal code through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag
 * against the expected "layout/<name>_0" string and constructs the matching binding class.
 * getLayoutId goes the other way, from tag to resource id, through InnerLayoutIdLookup, and
 * convertBrIdToString turns a binding variable id into its name through InnerBrLookup. All tables
 * are static and filled once in static initializers, so adding a layout means editing the
 * constants, both layout tables and the switch together.
 */
package com.jaldavia.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.FragmentFavoriteEditBindingImpl;
import app.databinding.FragmentSettingsMenuBinding;
import app.databinding.FragmentTutorialFinalBinding;
import app.databinding.FragmentTutorialImageBinding;
import app.databinding.FragmentTutorialWelcomeBinding;
import app.databinding.IntroActivityBindingImpl;
import app.databinding.ItemAddLocationHintBinding;
import app.databinding.ItemCurrentLocationBinding;
import app.databinding.LocationItemBindingImpl;
import app.databinding.SubscriptionBannerBinding;
import app.databinding.TextValueBindingImpl;
import app.databinding.UnifiedAdBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.weerplaza.app.R;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal codes run from 1 to 12 and must stay above zero, because SparseIntArray.get returns 0
   * for a layout id it does not hold, and getDataBinder treats 0 as unknown.
   */
  private static final int LAYOUT_ACTIVITYINTRODUCTION = 1;

  private static final int LAYOUT_FRAGMENTFAVORITEEDIT = 2;

  private static final int LAYOUT_FRAGMENTSETTINGSMENU = 3;

  private static final int LAYOUT_FRAGMENTTUTORIALFINAL = 4;

  private static final int LAYOUT_FRAGMENTTUTORIALIMAGE = 5;

  private static final int LAYOUT_FRAGMENTTUTORIALWELCOME = 6;

  private static final int LAYOUT_ITEMADDLOCATIONHINT = 7;

  private static final int LAYOUT_ITEMCURRENTLOCATION = 8;

  private static final int LAYOUT_ITEMFAVORITELOCATION = 9;

  private static final int LAYOUT_ITEMFAVORITESHEADER = 10;

  private static final int LAYOUT_ITEMSUBSCRIPTIONBUTTON = 11;

  private static final int LAYOUT_UNIFIEDAD = 12;

  /**
   * Maps each resource layout id to its internal code; 12 is only an initial capacity, matching
   * the twelve entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_introduction, LAYOUT_ACTIVITYINTRODUCTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_favorite_edit, LAYOUT_FRAGMENTFAVORITEEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings_menu, LAYOUT_FRAGMENTSETTINGSMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tutorial_final, LAYOUT_FRAGMENTTUTORIALFINAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tutorial_image, LAYOUT_FRAGMENTTUTORIALIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tutorial_welcome, LAYOUT_FRAGMENTTUTORIALWELCOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_add_location_hint, LAYOUT_ITEMADDLOCATIONHINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_current_location, LAYOUT_ITEMCURRENTLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_favorite_location, LAYOUT_ITEMFAVORITELOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_favorites_header, LAYOUT_ITEMFAVORITESHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_subscription_button, LAYOUT_ITEMSUBSCRIPTIONBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.unified_ad, LAYOUT_UNIFIEDAD);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unmapped id yields 0 and skips straight to return null; R.layout.unified_ad, for example,
    // yields 12 and reaches the LAYOUT_UNIFIEDAD case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so a known layout inflated without a tag fails with
      // a RuntimeException rather than an argument error.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every code in the lookup has a case here, and each case either returns a binding or
      // throws, so the final return null is reached only for unmapped layout ids.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYINTRODUCTION: {
          // Calling equals on the literal means a tag of another type or text just fails the match
          // and reaches the IllegalArgumentException, which reports the tag received.
          if ("layout/activity_introduction_0".equals(tag)) {
            return new IntroActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_introduction is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFAVORITEEDIT: {
          if ("layout/fragment_favorite_edit_0".equals(tag)) {
            return new FragmentFavoriteEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_favorite_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGSMENU: {
          if ("layout/fragment_settings_menu_0".equals(tag)) {
            return new FragmentSettingsMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTUTORIALFINAL: {
          if ("layout/fragment_tutorial_final_0".equals(tag)) {
            return new FragmentTutorialFinalBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tutorial_final is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTUTORIALIMAGE: {
          if ("layout/fragment_tutorial_image_0".equals(tag)) {
            return new FragmentTutorialImageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tutorial_image is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTUTORIALWELCOME: {
          if ("layout/fragment_tutorial_welcome_0".equals(tag)) {
            return new FragmentTutorialWelcomeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tutorial_welcome is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMADDLOCATIONHINT: {
          if ("layout/item_add_location_hint_0".equals(tag)) {
            return new ItemAddLocationHintBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_add_location_hint is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCURRENTLOCATION: {
          if ("layout/item_current_location_0".equals(tag)) {
            return new ItemCurrentLocationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_current_location is invalid. Received: " + tag);
        }
        // Here and for item_favorites_header and item_subscription_button, the binding class name
        // does not follow the layout name, so check the pairing in this switch before renaming
        // either side.
        case  LAYOUT_ITEMFAVORITELOCATION: {
          if ("layout/item_favorite_location_0".equals(tag)) {
            return new LocationItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_favorite_location is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFAVORITESHEADER: {
          if ("layout/item_favorites_header_0".equals(tag)) {
            return new TextValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_favorites_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSUBSCRIPTIONBUTTON: {
          if ("layout/item_subscription_button_0".equals(tag)) {
            return new SubscriptionBannerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_subscription_button is invalid. Received: " + tag);
        }
        case  LAYOUT_UNIFIEDAD: {
          if ("layout/unified_ad_0".equals(tag)) {
            return new UnifiedAdBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for unified_ad is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null at once, which also keeps views[0] from being read out of
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a mapped layout only the first view's tag is checked and no binding is built, so this
    // variant returns null for every mapped id once the tag is present.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/unified_ad_0" gives R.layout.unified_ad; the value is unboxed only
    // after the null check, since unboxing a null Integer would throw.
    final Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids outside 0 to 12; for example, 7 gives "location".
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds the single base adapters mapper, so the data binding framework consults it as
    // well as this one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Binding variable ids 0 to 12 with their names, where id 0 is "_all"; capacity 13 matches the
     * thirteen entries.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(13);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "active");
      sKeys.put(2, "ad");
      sKeys.put(3, "background");
      sKeys.put(4, "deleteListener");
      sKeys.put(5, "description");
      sKeys.put(6, "lastPage");
      sKeys.put(7, "location");
      sKeys.put(8, "price");
      sKeys.put(9, "subscriptionsAvailable");
      sKeys.put(10, "swipeActive");
      sKeys.put(11, "title");
      sKeys.put(12, "tutorialText");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The inverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag string; each tag here must equal the
     * one tested in the switch, or getLayoutId and getDataBinder will disagree.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/activity_introduction_0", R.layout.activity_introduction);
      sKeys.put("layout/fragment_favorite_edit_0", R.layout.fragment_favorite_edit);
      sKeys.put("layout/fragment_settings_menu_0", R.layout.fragment_settings_menu);
      sKeys.put("layout/fragment_tutorial_final_0", R.layout.fragment_tutorial_final);
      sKeys.put("layout/fragment_tutorial_image_0", R.layout.fragment_tutorial_image);
      sKeys.put("layout/fragment_tutorial_welcome_0", R.layout.fragment_tutorial_welcome);
      sKeys.put("layout/item_add_location_hint_0", R.layout.item_add_location_hint);
      sKeys.put("layout/item_current_location_0", R.layout.item_current_location);
      sKeys.put("layout/item_favorite_location_0", R.layout.item_favorite_location);
      sKeys.put("layout/item_favorites_header_0", R.layout.item_favorites_header);
      sKeys.put("layout/item_subscription_button_0", R.layout.item_subscription_button);
      sKeys.put("layout/unified_ad_0", R.layout.unified_ad);
    }
  }
}
