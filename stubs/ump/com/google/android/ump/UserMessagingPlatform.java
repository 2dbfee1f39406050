// Stand-in for Google's consent platform (UMP, not served; the consent service is not rebuilt). Its form
// is a plain dialog: "accept all" or "reject all". The choice is written to the default preferences as a
// TCF consent platform writes it (IABTCF_PurposeConsents, IABTCF_TCString), and the consent status
// follows it: required until a choice is stored, obtained after.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

public final class UserMessagingPlatform {
    static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    static final String TC_STRING = "IABTCF_TCString";
    private static final int PURPOSES = 11;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            showForm(activity, listener);
        } else {
            listener.onConsentFormDismissed(null);
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        showForm(activity, listener);
    }

    private static void showForm(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("May this app and its partners store information on your device and use it for personalised ads?")
                .setCancelable(false)
                .setPositiveButton("Accept all", (dialog, which) -> choose(activity, listener, true))
                .setNegativeButton("Reject all", (dialog, which) -> choose(activity, listener, false))
                .show();
    }

    private static void choose(Context context, OnConsentFormDismissedListener listener, boolean consent) {
        StringBuilder purposes = new StringBuilder();
        for (int i = 0; i < PURPOSES; i++) purposes.append(consent ? '1' : '0');
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The TC string carries the choice and its time, base64url-encoded as TCF strings are.
        String tcString = Base64.encodeToString((System.currentTimeMillis() / 100 + "." + purposes).getBytes(),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        preferences.edit().putString(PURPOSE_CONSENTS, purposes.toString()).putString(TC_STRING, tcString).apply();
        listener.onConsentFormDismissed(null);
    }
}
