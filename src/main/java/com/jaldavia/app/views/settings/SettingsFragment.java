/*
 * Builds the settings screen in code by stacking several preference XML resources under hand-made
 * category headers, and keeps per-location alert choices in step with AlertSubscriber stores.
 * onCreate must run first: it creates the stores and the CurrentLocationStore that onViewCreated
 * reads to add one non-persistent checkbox per location for the splash and flash sections, keyed
 * splash_N and flash_N. Index 0 of each list is the current or fixed location inserted by
 * addSelectedLocation, and updateLocationAlerts rebuilds the list the same way so that key N maps
 * back to the same location. On each pause the checkbox states are written back by clearing the
 * splash, flash and warning stores and re-adding the checked locations. Picking a fixed place
 * opens SelectPlaceActivity, and the result comes back in onActivityResult under request code 0.
 */
package com.jaldavia.app.views.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.services.fcm.FCMMessagingService;
import com.jaldavia.app.services.fcm.PushNotificationsService;
import com.jaldavia.app.views.search.SelectPlaceActivity;

import java.util.ArrayList;
import java.util.List;

import app.weather.AlertSubscriber;
import app.weather.CurrentLocationStore;

import nl.weerplaza.app.R;

public class SettingsFragment extends PreferenceFragment {
  private CheckBoxPreference useLocationPreference;
  private Preference fixedLocationPreference;
  /**
   * Four AlertSubscribers are created in onCreate under different names; locationsStore supplies
   * the location list, and the other three record which locations get splash, flash or warning
   * alerts, read through contains() and rewritten in updateLocationAlerts.
   */
  private AlertSubscriber locationsStore;
  private AlertSubscriber splashStore;
  private AlertSubscriber warningStore;
  private AlertSubscriber flashStore;
  private CurrentLocationStore locationManager;
  /**
   * A preference value change listener that updates the preference's summary
   * to reflect its new value.
   */
  private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
    // Returning true lets the new value be saved; the summary is set here before the preference
    // stores it.
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
      String stringValue = value.toString();

      if (preference instanceof ListPreference) {
        // For list preferences, look up the correct display value in
        // the preference's 'entries' list.
        ListPreference listPreference = (ListPreference) preference;
        // findIndexOfValue returns -1 when the value is not among the entry values, which leads to
        // a null summary. For example, with values ["c","f"] and entries ["Celsius","Fahrenheit"],
        // the value "f" gives index 1 and the summary "Fahrenheit".
        int index = listPreference.findIndexOfValue(stringValue);

        // Set the summary to reflect the new value.
        preference.setSummary(
            index >= 0
                ? listPreference.getEntries()[index]
                : null);

      } else if (preference instanceof RingtonePreference) {
        // For ringtone preferences, look up the correct display value
        // using RingtoneManager.
        if (TextUtils.isEmpty(stringValue)) {
          // Empty values correspond to 'silent' (no ringtone).
          preference.setSummary(R.string.pref_ringtone_silent);

        } else {
          // A ringtone URI that cannot be resolved gives null here, which is handled just below.
          Ringtone ringtone = RingtoneManager.getRingtone(
              preference.getContext(), Uri.parse(stringValue));

          if (ringtone == null) {
            // Clear the summary if there was a lookup error.
            preference.setSummary(null);
          } else {
            // Set the summary to reflect the new ringtone display
            // name.
            try {
              // getTitle can throw, for example when the URI points at media the app cannot read,
              // so the failure is logged and sent to Crashlytics and the old summary stays in
              // place.
              String name = ringtone.getTitle(preference.getContext());
              preference.setSummary(name);
            } catch (Exception e) {
              e.printStackTrace();
              FirebaseCrashlytics.getInstance().recordException(e);
            }
          }
        }

      } else {
        // For all other preferences, set the summary to the value's
        // simple string representation.
        preference.setSummary(stringValue);
      }
      return true;
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The string passed to each store keeps their data apart, so the four instances do not share
    // entries.
    locationsStore = new AlertSubscriber(getActivity(), "my_locations");
    splashStore = new AlertSubscriber(getActivity(), "splash");
    warningStore = new AlertSubscriber(getActivity(), "warning");
    flashStore = new AlertSubscriber(getActivity(), "flash");
    locationManager = new CurrentLocationStore(getActivity());
    // Notification channels exist only from Android 8 on, so they are created and refreshed here
    // before the screen links to their system settings.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      PushNotificationsService.createChannels(getContext());
      PushNotificationsService.updateChannels(getContext());
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing is the only point where the checkbox states reach the alert stores; the checkboxes
    // are non-persistent, so choices are lost if this is skipped.
    updateLocationAlerts();
  }

  /**
   * Inserts the location shown as entry 0 of every per-location list. When usesCurrentLocation()
   * is true it takes the stored fixed location, or a placeholder with id "fixed" if none is
   * stored. Otherwise it takes the saved location, or a placeholder named current_location, and
   * always forces its id to "current".
   */
  private void addSelectedLocation(List<JaldaViaLocation> selectedLocations) {
    JaldaViaLocation currentLocation;
    if (usesCurrentLocation()) {
      currentLocation = locationManager.getFixedLocationOr(null);
      if (currentLocation == null) {
        currentLocation = new JaldaViaLocation();
        currentLocation.id = "fixed";
        currentLocation.name = getString(R.string.pref_fixed_location);
      }
    } else {
      currentLocation = locationManager.readSavedLocation();
      if (currentLocation == null) {
        currentLocation = new JaldaViaLocation();
        currentLocation.name = getString(R.string.current_location);
      }
      currentLocation.id = "current";
    }
    selectedLocations.add(0, currentLocation);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Each addPreferencesFromResource call appends to the same screen, so the order of the calls
    // below sets the on-screen order of the sections.
    addPreferencesFromResource(R.xml.pref_location);

    // Use headers as seperators
    if (this.getPreferenceScreen() != null) {
      // Plain PreferenceCategory objects with no children serve as section titles between the
      // appended XML groups.
      PreferenceCategory fakeHeader = new PreferenceCategory(getActivity());
      fakeHeader.setTitle(R.string.pref_header_units);
      this.getPreferenceScreen().addPreference(fakeHeader);
    }

    addPreferencesFromResource(R.xml.pref_units);

    // Use headers as seperators
    PreferenceCategory fakeHeader = new PreferenceCategory(getActivity());
    fakeHeader.setTitle(R.string.pref_header_notifications);
    this.getPreferenceScreen().addPreference(fakeHeader);

    addPreferencesFromResource(R.xml.pref_notification);
    // No separate vibration setting from Android 8 on
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // From Android 8 vibration is set per channel in system settings, so the app-level checkbox
      // is removed.
      getPreferenceScreen().removePreference(findPreference("notifications_new_message_vibrate"));
    }

    fakeHeader = new PreferenceCategory(getActivity());
    fakeHeader.setTitle(R.string.pref_splash);
    this.getPreferenceScreen().addPreference(fakeHeader);
    // The header greys out when enable_notifications disables its dependents; setDependency looks
    // up that key on the screen, so it has to be added by an earlier resource.
    fakeHeader.setDependency("enable_notifications");

    // Before Android 8 the sound is picked in the app: the ringtone picker is enabled only while
    // the default-sound checkbox is unchecked. From Android 8 on, the sound belongs to the channel
    // and the section only links to its settings.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      addPreferencesFromResource(R.xml.pref_default_splash_sound);
      final CheckBoxPreference defaultSplash = (CheckBoxPreference) findPreference("default_splash_sound");
      boolean checked = defaultSplash.isChecked();
      final RingtonePreference splashRingtone = new RingtonePreference(getActivity());
      splashRingtone.setKey("notifications_new_message_ringtone_splash");
      splashRingtone.setDefaultValue(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
      splashRingtone.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
      splashRingtone.setTitle(getString(R.string.pref_title_ringtone));
      splashRingtone.setEnabled(!checked);
      getPreferenceScreen().addPreference(splashRingtone);
      defaultSplash.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // newValue is the checkbox's new Boolean state; checking "default sound" disables the
          // custom picker.
          splashRingtone.setEnabled(!(Boolean) newValue);
          return true;
        }
      });
    } else {
      addNotificationPreference("splash");
    }

    // The "splash_" prefix must match the keys that updateLocationAlerts and the location
    // listeners look up.
    addLocationPreferences("splash_", locationsStore, splashStore);

    fakeHeader = new PreferenceCategory(getActivity());
    fakeHeader.setTitle(R.string.pref_flash);
    this.getPreferenceScreen().addPreference(fakeHeader);
    fakeHeader.setDependency("enable_notifications");
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      addPreferencesFromResource(R.xml.pref_default_flash_sound);
      final CheckBoxPreference defaultFlash = (CheckBoxPreference) findPreference("default_flash_sound");
      boolean checked = defaultFlash.isChecked();
      final RingtonePreference flashRingtone = new RingtonePreference(getActivity());
      flashRingtone.setKey("notifications_new_message_ringtone_flash");
      flashRingtone.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
      flashRingtone.setTitle(getString(R.string.pref_title_ringtone));
      getPreferenceScreen().addPreference(flashRingtone);
      flashRingtone.setEnabled(!checked);
      flashRingtone.setDependency("enable_notifications");
      defaultFlash.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          flashRingtone.setEnabled(!(Boolean) newValue);
          return true;
        }
      });
    } else {
      addNotificationPreference("flash");
    }
    addLocationPreferences("flash_", locationsStore, flashStore);

    fakeHeader = new PreferenceCategory(getActivity());
    fakeHeader.setTitle(R.string.pref_weather_alarm);
    this.getPreferenceScreen().addPreference(fakeHeader);
    fakeHeader.setDependency("enable_notifications");

    addPreferencesFromResource(R.xml.pref_weather_alarm);

    // ////////////////////////////////
    // Add user preferences
    // ///////////////////////////////
    addPreferencesFromResource(R.xml.user_prefs);

    // The entries (display names) and entry values come as a pair of parallel lists, so index N of
    // each refers to the same country.
    ListPreference regionPreference = (ListPreference) findPreference(getString(R.string.pref_key_region));
    Pair<List<String>, List<String>> regions = CurrentLocationStore.getAvailableCountries();
    List<String> entries = regions.first;
    List<String> entryValues = regions.second;
    regionPreference.setEntries(entries.toArray(new CharSequence[entries.size()]));
    regionPreference.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
    bindSummary(regionPreference);

    // ////////////////////////////////
    // Add About section
    // ///////////////////////////////

    addPreferencesFromResource(R.xml.pref_about);
    bindSummary(findPreference("unit_distance"));
    bindSummary(findPreference("unit_temperature"));
    bindSummary(findPreference("unit_wind"));

    // The generic ringtone preference from the notification XML is dropped; splash and flash have
    // their own ringtone keys.
    getPreferenceScreen().removePreference(findPreference("notifications_new_message_ringtone"));

    // On Android 8 and later these keys are never added, and bindSummary returns early on the null
    // lookup.
    bindSummary(findPreference("notifications_new_message_ringtone_splash"));
    bindSummary(findPreference("notifications_new_message_ringtone_flash"));
    Preference privacyPreference = findPreference("privacy");
    privacyPreference.setTitle(R.string.privacy_policy);
    privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
            .setShowTitle(true)
            .enableUrlBarHiding()
            .setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
            .build();
          customTabsIntent.launchUrl(getActivity(), Uri.parse(
              getString(R.string.privacy_link)));
        return true;
      }
    });

    Preference disclaimerPreference = findPreference("flash_disclaimer");
    disclaimerPreference.setTitle(R.string.flash_disclaimer_link_text);
    disclaimerPreference.setOnPreferenceClickListener(preference -> openFlashDisclaimer(preference));

    Preference about = findPreference("about");
    about.setTitle(getString(R.string.app_name) + " v3.3.2 (621)");
    about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      private int clickCount = 0;

      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Five taps open the debug e-mail
        if (++clickCount >= 5) {
          this.clickCount = 0;
          requestDebugEmail();
        }
        return true;
      }
    });

    // Build up the menu for settings.
    useLocationPreference = (CheckBoxPreference) findPreference("use_location");
    fixedLocationPreference = findPreference("fixed_location");
    if (fixedLocationPreference != null && useLocationPreference != null) {
      fixedLocationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          openPlacePicker();
          return true;
        }
      });

      // The box is checked when isFixedLocationUsed() is false, and the fixed-location picker is
      // enabled only while the box is unchecked.
      useLocationPreference.setChecked(!usesCurrentLocation());
      fixedLocationPreference.setEnabled(!useLocationPreference.isChecked());

      useLocationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          boolean useLocation = (Boolean) newValue;
          // The store flag is the inverse of the checkbox, and the first splash and flash rows are
          // retitled at once so they match without rebuilding the screen.
          locationManager.setUseFixedLocation(!useLocation);
          fixedLocationPreference.setEnabled(!useLocation);
          Preference splash0 = findPreference("splash_0");
          Preference flash0 = findPreference("flash_0");
          String flashSummary = null;
          JaldaViaLocation location;
          if (!useLocation) {
            // Turning location off shows the fixed place as title and clears the splash summary;
            // turning it on uses the current_location title with the saved place, if any, as
            // summary.
            location = CurrentLocationStore.resolveFixedLocation(getActivity(), null);
            if (location == null) {
              location = new JaldaViaLocation();
              location.id = "fixed";
              location.name = getString(R.string.pref_fixed_location);
            }
            splash0.setTitle(location.name);
            splash0.setSummary(null);
            flash0.setTitle(location.name);
          } else {
            location = CurrentLocationStore.getSavedLocation(getActivity());
            splash0.setTitle(getString(R.string.current_location));
            splash0.setSummary(location == null ? null : location.name);
            flash0.setTitle(getString(R.string.current_location));
            if (location != null) {
              flashSummary = location.name;
            }
          }
          flash0.setSummary(flashSummary);
          return true;
        }
      });
      JaldaViaLocation currentLocation = locationManager.getFixedLocationOr(null);
      if (currentLocation != null) {
        fixedLocationPreference.setSummary(currentLocation.name);
      }
    }
  }

  private void addNotificationPreference(final String suffix) {
    Preference channelPreference = new Preference(getActivity());
    channelPreference.setTitle(R.string.pref_header_notifications);
    channelPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {

        Intent settingsIntent;
        // If notification permission is missing, the app details page is opened instead, because a
        // channel page is of little use while notifications are blocked. Otherwise the channel
        // whose id equals suffix ("splash" or "flash") is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
          settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));
          settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
          settingsIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
          settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
          settingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, suffix);
        }
        startActivity(settingsIntent);

        return true;
      }
    });
    getPreferenceScreen().addPreference(channelPreference);

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request code 0 is the one used by openPlacePicker; a cancelled pick leaves every setting
    // unchanged.
    if (resultCode == Activity.RESULT_OK && requestCode == 0) {
      final JaldaViaLocation location = data.getParcelableExtra("location");
      List<JaldaViaLocation> selectedLocations = new ArrayList<>(1);
      locationManager.setFixedLocation(location);
      // Picking a place also switches the store to the fixed location, after which rows splash_0
      // and flash_0 take the place's name as title with no summary.
      locationManager.setUseFixedLocation(true);
      addSelectedLocation(selectedLocations);
      CheckBoxPreference splash = (CheckBoxPreference) findPreference("splash_0");
      CheckBoxPreference flash = (CheckBoxPreference) findPreference("flash_0");
      splash.setTitle(location.name);
      splash.setSummary(null);
      flash.setTitle(location.name);
      flash.setSummary(null);
      locationManager.setFixedLocation(location);
      if (fixedLocationPreference != null) {
        fixedLocationPreference.setSummary(location.name);
      }
    }
  }

  /**
   * Adds one checkbox per location for one alert type, with entry 0 the current or fixed location.
   * For prefix "flash_" and two stored places, it creates flash_0 (current or fixed), flash_1 and
   * flash_2, each checked when alertStore contains that location's id.
   */
  private void addLocationPreferences(String prefixKey, AlertSubscriber locationStore, AlertSubscriber alertStore) {
    List<JaldaViaLocation> selectedLocations = locationStore.getAll();
    addSelectedLocation(selectedLocations);

    for (int i = 0; i < selectedLocations.size(); i++) {
      JaldaViaLocation location = selectedLocations.get(i);
      CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getActivity());
      // Not persisted to SharedPreferences; the state lives only in the alert stores and is copied
      // back in updateLocationAlerts.
      checkBoxPreference.setPersistent(false);
      checkBoxPreference.setTitle(location.name);
      // The current-location row shows the generic title and moves the place name into the
      // summary.
      if (location.id.equals("current")) {
        checkBoxPreference.setSummary(location.name);
        checkBoxPreference.setTitle(R.string.current_location);
      }
      checkBoxPreference.setKey(prefixKey + i);
      Boolean isChecked = alertStore.contains(location.id);
      checkBoxPreference.setChecked(isChecked);
      getPreferenceScreen().addPreference(checkBoxPreference);
      // The dependency is set after the row is added, so the enable_notifications key can be
      // resolved on the screen.
      checkBoxPreference.setDependency("enable_notifications");
    }
  }

  /**
   * Opens the disclaimer page in a Custom Tab styled like the privacy page; returning true marks
   * the click as handled.
   */
  private boolean openFlashDisclaimer(Preference preference) {
          CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
            .setShowTitle(true)
            .enableUrlBarHiding()
            .setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
            .build();
        customTabsIntent.launchUrl(getActivity(), Uri.parse(
            getString(R.string.flash_disclaimer_link)));
        return true;
  }

  private void requestDebugEmail() {
    // The email is sent only once the Firebase installation id arrives; if that lookup fails,
    // nothing is sent.
    FirebaseInstallations.getInstance().getId().addOnSuccessListener(id -> sendDebugEmail(id));
  }

  private void sendDebugEmail(String iamId) {
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    emailIntent.setData(Uri.parse("mailto:"));
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
    // The format uses indexed placeholders, so the IAM line, written second, takes the fifth
    // argument, iamId, and the GCM line takes the stored FCM token.
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Android debug information");
    emailIntent.putExtra(Intent.EXTRA_TEXT, String.format("Version: %1$s\n" +
        "IAM: %5$s\n" +
        "GCM: %2$s\n" +
        "Device: %3$s\n" +
        "Android version: %4$s", "3.3.2", FCMMessagingService.getStoredToken(getActivity()), android.os.Build.MODEL, Build.VERSION.RELEASE, iamId));
    startActivity(emailIntent);
  }

  /**
   * Rebuilds the same list as addLocationPreferences, so index i lines up with splash_i and
   * flash_i. All three stores are emptied first, so any location whose box is unchecked or missing
   * drops out.
   */
  private void updateLocationAlerts() {
    List<JaldaViaLocation> myLocations = locationsStore.getAll();
    addSelectedLocation(myLocations);

    splashStore.clear();
    flashStore.clear();
    warningStore.clear();

    CheckBoxPreference weatherAlarm = (CheckBoxPreference) findPreference(getString(R.string.pref_key_weather_alarm));
    // With the weather-alarm checkbox on, every listed location, entry 0 included, goes into the
    // warning store whatever its splash and flash boxes say.
    boolean weatherAlarmActive = weatherAlarm != null ? weatherAlarm.isChecked() : false;

    for (int i = 0; i < myLocations.size(); i++) {
      JaldaViaLocation location = myLocations.get(i);
      CheckBoxPreference splashPreference = (CheckBoxPreference) findPreference("splash_" + i);
      CheckBoxPreference flashPreference = (CheckBoxPreference) findPreference("flash_" + i);
      if (splashPreference != null && splashPreference.isChecked()) {
        splashStore.addOrUpdate(location, false);
      }
      if (flashPreference != null && flashPreference.isChecked()) {
        flashStore.addOrUpdate(location, false);
      }
      if (weatherAlarmActive) {
        warningStore.addOrUpdate(location, false);
      }
    }
  }

  private boolean usesCurrentLocation() {
    // Returns the store's fixed-location flag unchanged; addSelectedLocation and the use_location
    // checkbox both branch on it.
    return locationManager.isFixedLocationUsed();
  }


  private void openPlacePicker() {
    // Request code 0 is what onActivityResult checks for.
    startActivityForResult(new Intent(getActivity(), SelectPlaceActivity.class), 0);
  }

  /**
   * Binds a preference's summary to its value. More specifically, when the
   * preference's value is changed, its summary (line of text below the
   * preference title) is updated to reflect the value. The summary is also
   * immediately updated upon calling this method. The exact display format is
   * dependent on the type of preference.
   *
   * @see #summaryUpdater
   */
  private static void bindSummary(Preference preference) {
    // Lookups that miss return null (keys removed on Android 8 and later, for example), so such
    // calls do nothing.
    if (preference == null) return;
    // Set the listener to watch for value changes.
    preference.setOnPreferenceChangeListener(summaryUpdater);

    // Trigger the listener immediately with the preference's
    // current value.
    summaryUpdater.onPreferenceChange(preference,
        PreferenceManager
            .getDefaultSharedPreferences(preference.getContext())
            .getString(preference.getKey(), ""));
  }
}
