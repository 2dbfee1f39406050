/*
 * Hosts the settings fragment and provides static helpers for notification preferences and the
 * default notification sound. installRingtone copies a bundled raw sound into the app's external
 * notifications folder, registers it with MediaStore and, if no sound preference exists yet,
 * stores its content URI as the preference. When the screen pauses, the unit preferences are
 * applied to WeatherUnits and a push subscription update is requested.
 */
package com.jaldavia.app.views.settings;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;

import com.jaldavia.app.services.fcm.PushNotificationsService;
import com.jaldavia.app.views.base.BaseActivity;

import app.weather.WeatherUnits;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import nl.weerplaza.app.R;

public class SettingsActivity extends BaseActivity {

    /**
     * Default shared preferences, read in onPause to apply the chosen units.
     */
    private SharedPreferences preferences;

    public static boolean areNotificationsEnabled(final Context context) {
        // Notifications count as enabled until the user turns them off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_notifications", true);
    }
    public static boolean isNightNotificationsEnabled(final Context context) {
        // Night notifications count as off until the user turns them on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_night", false);
    }

    public static void setUpDefaultRingtone(final Context context) {
        installRingtone(context, "default_ringtone", "notifications_new_message_ringtone", "weerplaza");
    }

    private static void installRingtone(
            final Context context,
            final String filename,
            final String pref_name,
            final String ringtoneTitle
    ) {

        // Copy the raw resource to a local file, so it can be registered as a normal audio file.
        final int ringtoneId = context.getResources().getIdentifier(filename, "raw", context.getPackageName());
        // getIdentifier returns 0 when no raw resource has that name, so nothing is installed.
        if (ringtoneId == 0) {
            return;
        }

        // Returns null when shared storage is unavailable; the whole setup is then skipped.
        final File localRingtoneFolder = context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
        if (localRingtoneFolder == null) {
            return;
        }

        final File ringtoneFile = new File(localRingtoneFolder, filename + ".ogg");
        Uri addedRingtoneUri = null;

        // Copying and registration only happen while the file is missing; on later runs
        // addedRingtoneUri stays null and the URI is looked up by path further down.
        if (!ringtoneFile.exists()) {
            try {
                try (final AssetFileDescriptor ringtoneDescriptor = context.getResources().openRawResourceFd(ringtoneId);
                     final FileChannel src = new FileInputStream(ringtoneDescriptor.getFileDescriptor()).getChannel();
                     final FileChannel dest = new FileOutputStream(ringtoneFile).getChannel()) {
                    // Raw resources are stored inside the APK, so the copy must start at the
                    // descriptor's offset and take exactly its length.
                    src.transferTo(ringtoneDescriptor.getStartOffset(), ringtoneDescriptor.getLength(), dest);
                }
                final ContentValues ringtoneContent = new ContentValues();
                ringtoneContent.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                ringtoneContent.put(MediaStore.MediaColumns.TITLE, ringtoneTitle);
                ringtoneContent.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
                ringtoneContent.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                ringtoneContent.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                ringtoneContent.put(MediaStore.Audio.Media.IS_ALARM, false);
                ringtoneContent.put(MediaStore.Audio.Media.IS_MUSIC, false);

                final Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                // Any earlier MediaStore row for this path is deleted first, so the insert leaves
                // one entry per file.
                context.getContentResolver().delete(ringtoneUri,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[] { ringtoneFile.getAbsolutePath() });
                addedRingtoneUri =
                        context.getContentResolver()
                                .insert(MediaStore.Audio.Media.getContentUriForPath(
                                        ringtoneFile.getAbsolutePath()),
                                        ringtoneContent);
            } catch (IOException | SecurityException e) {
                // The failure is only logged; the preference step still runs with a null URI and
                // falls back to the lookup by path.
                Log.e("SettingsActivity", "Could not setup ringtone", e);
            }
        }

        // If a ringtone is already stored in the preferences, leave it.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String pref = sharedPreferences.getString(pref_name, null);
        if (pref != null) {
            return;
        }

        try {
            Uri defaultRingtoneUri =
                    RingtoneManager.getActualDefaultRingtoneUri(context,
                            RingtoneManager.TYPE_NOTIFICATION);
            // The sound is only stored when the device reports a default notification sound.
            if (defaultRingtoneUri != null) {

                if (addedRingtoneUri == null) {
                    // check if already inserted...
                    final String[] projection = { MediaStore.Audio.Media._ID };
                    // Recovers the MediaStore id of a file registered on an earlier run; with no
                    // match the method returns without writing the preference.
                    final Cursor cursor =
                            context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                                    MediaStore.Audio.Media.DATA + " = ?",
                                    new String[] { ringtoneFile.getAbsolutePath() }, null);
                    if (cursor != null && cursor.moveToNext()) {
                        final long id = cursor.getLong(0);
                        addedRingtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                        cursor.close();
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return;
                    }
                }

                if (addedRingtoneUri != null) {
                    // commit writes synchronously, so the preference is saved when this call
                    // returns.
                    sharedPreferences.edit().putString(pref_name, addedRingtoneUri.toString()).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every open of settings; after the first successful run the existing file and
        // preference make it return early.
        setUpDefaultRingtone(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.single_fragment);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment, new SettingsFragment(), null)
                    .commit();
        }

        // Shows the up arrow, which onOptionsItemSelected maps to back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back, returning to whichever screen opened settings.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Apply the selected units
        WeatherUnits.setTemperatureUnit(preferences.getString("unit_temperature", "celsius"));
        WeatherUnits.setDistanceUnit(preferences.getString("unit_distance", "metric"));
        WeatherUnits.setWindUnit(preferences.getString("unit_wind", "beaufort"));
        // Requested on every pause, so subscription changes made in settings are sent when the
        // user leaves the screen.
        PushNotificationsService.requestSubscriptionUpdate(this);
        super.onPause();
    }

    @Override
    protected String screenName() {
        return "instellingen";
    }
}
