/*
 * Runs the in-app rating flow. checkFeedbackPrompt counts days of use and, once enough have
 * passed, opens a star-rating dialog at most once every 30 days. A rating of four or more leads to
 * a store review prompt, a lower nonzero rating leads to a feedback email, and zero leads back to
 * the rating dialog. Any nonzero rating sets a flag that ends all later prompting. State lives in
 * the shared_pref_feedback SharedPreferences file, and the email body also reads the region and
 * push id from the default preferences.
 */
package app.weather;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nl.weerplaza.app.R;

public class FeedbackHelper {
    /**
     * Has only an OK button and cannot be cancelled, so once shown it always leads to the feedback
     * email.
     */
    private static void showFeedbackPrompt(final Activity activity) {
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.feedback_title)
                .setMessage(R.string.feedback_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onFeedbackPositive(activity, dialog, which)).show();
    }

    /**
     * Cancel just closes the dialog. Rate now opens the store listing for this app's package
     * through a market: link.
     */
    private static void showRatingPrompt(final Activity activity){
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.write_a_review_title)
                .setMessage(R.string.write_a_review_message)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String app_package_name = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + app_package_name)));
                        } catch (ActivityNotFoundException e) {
                            // No store app on the device: the prompt just closes.
                            e.printStackTrace();
                        }
                    }
                }).show();
    }


    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getAppVersion(Activity activity) {
        String version = "";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private static void onFeedbackPositive(Activity activity, DialogInterface dialog, int i){
        sendFeedbackEmail(activity);
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the chooser to email apps. An
     * ActivityNotFoundException from startActivity is not caught here and reaches the caller.
     */
    public static void sendFeedbackEmail(@NonNull Activity activity) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:"));
        String region = PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.pref_key_region), "");
        String pushId = PreferenceManager.getDefaultSharedPreferences(activity).getString("push_id", null);
        // No active network when offline.
        NetworkInfo networkInfo = getActiveNetworkInfo(activity);
        String networkType = networkInfo != null ? networkInfo.getTypeName() : "";
        // The argument order must match the placeholders in the feedback_body resource: app
        // version, the literal 621 as text, OS release, device model, network type, region, push
        // id and feedback title. A missing push id stays null and is formatted as null.
        String feedbackContent = String.format(activity.getString(R.string.feedback_body), getAppVersion(activity), Integer.toString(621), android.os.Build.VERSION.RELEASE, android.os.Build.MODEL, networkType, region, pushId, activity.getString(R.string.feedback_title));
        // The recipient comes from the feedback_email format resource filled with a fixed
        // argument.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.feedback_email, "sampleapp") });
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.rate) + ": " + activity.getString(R.string.app_name) + " - Android");
        sendIntent.putExtra(Intent.EXTRA_TEXT, feedbackContent);
        activity.startActivity(sendIntent);
    }

    /**
     * Records the screen for analytics each time the dialog opens, including when it reopens after
     * a zero rating.
     */
    public static void showRatingDialog(final Activity activity) {
        AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
        analytics.setCurrentScreen(activity, "feedback");
        analytics.trackScreenView("FeedbackPopup", "/feedback/");
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent; setView on the builder places it in the dialog.
        View dialogView = inflater.inflate(R.layout.feedback, null);
        final RatingBar ratingBar = dialogView.findViewById(R.id.feedback_rating);
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setView(dialogView)
                .setTitle(String.format(activity.getString(R.string.like_rain_alarm), activity.getString(R.string.app_name)))
                .setMessage(R.string.touch_star_to_rate)
                .setCancelable(false)
                .setNegativeButton(R.string.not_now, null)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Zero stars shows a notice whose OK calls this method again, building a
                        // fresh rating dialog. Nothing is saved in this case.
                        if(ratingBar.getRating() == 0) {
                            new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                                    .setTitle(R.string.rate)
                                    .setCancelable(false)
                                    .setMessage(R.string.touch_star_to_rate)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showRatingDialog(activity);
                                        }
                                    }).show();
                        } else {
                            // The flag is saved before the follow-up prompt, so cancelling that
                            // prompt still ends all future prompting.
                            final SharedPreferences preferences = activity.getSharedPreferences("shared_pref_feedback", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("already_feedback_given", true).apply();

                            // A rating of 4 or more goes to the store prompt; any other rating
                            // above zero goes to the email prompt.
                            if(ratingBar.getRating() >= 4) {
                                showRatingPrompt(activity);
                            }else{
                                showFeedbackPrompt(activity);
                            }
                        }
                    }
                }).show();
    }

    /**
     * Does nothing once feedback was given. The counter starts at 1 and rises by one on each new
     * calendar date while below 5, so it reaches 5 on the fourth distinct date of calls. The next
     * call, even on that same date, finds no postponement stored (0), sees more than 30 days
     * elapsed, stores the current time and shows the dialog. After that, the dialog returns only
     * once 30 days have passed since it last opened.
     */
    public static void checkFeedbackPrompt(Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences("shared_pref_feedback", Context.MODE_PRIVATE);
        if(!preferences.getBoolean("already_feedback_given", false)) {
            int openedCounter = preferences.getInt("opened_counter", 1);

            if(openedCounter < 5) {
                String lastOpenedDate = preferences.getString("last_opened_date", "");
                // Dates are formatted in the device's default time zone, so a new local day counts
                // as a new date.
                String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

                if(!currentDate.equals(lastOpenedDate)) {
                    preferences.edit()
                            .putString("last_opened_date", currentDate)
                            .putInt("opened_counter", ++openedCounter)
                            .apply();
                }
            }else{
                long postponedTime = preferences.getLong("postponed_time_in_ms", 0);
                long currentTime = System.currentTimeMillis();

                // Choosing Not now saves nothing; the time stored below is what delays the next
                // dialog.
                if (TimeUnit.MILLISECONDS.toDays(currentTime - postponedTime) >= 30) {
                    preferences.edit()
                            .putLong("postponed_time_in_ms", System.currentTimeMillis())
                            .apply();
                    showRatingDialog(activity);
                }
            }
        }
    }
}
