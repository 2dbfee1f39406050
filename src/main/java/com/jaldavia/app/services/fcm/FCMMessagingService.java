/*
 * Keeps the Firebase Cloud Messaging token in default SharedPreferences under "gcm_key" and hands
 * push work to PushNotificationsService. A new token, from onNewToken or from fetchToken when it
 * differs from the stored one, is saved and then starts two jobs: re-registering the device and
 * resending the subscriptions. Each received message has its data map copied into a Bundle of
 * strings and is enqueued as a notify job.
 */
package com.jaldavia.app.services.fcm;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import timber.log.Timber;

public class FCMMessagingService extends FirebaseMessagingService {

	public static String getStoredToken(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("gcm_key", null);
	}

	/**
	 * A stored null never equals the token, so a first token is stored.
	 */
	private static void storeTokenIfChanged(Context context, String token) {
		String stored = getStoredToken(context);

		if (!token.equals(stored)) {
			storeToken(context, token);
		}
	}

	protected static void storeToken(Context context, @NonNull String token) {
		Timber.d("storeToken: %s", token);

		// The token is written before the jobs are enqueued because the token-update job reads it
		// back through getStoredToken.
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("gcm_key", token)
				.apply();

		PushNotificationsService.requestTokenUpdate(context);
		PushNotificationsService.requestSubscriptionUpdate(context);
	}

	public static void fetchToken(Context context) {
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> storeTokenIfChanged(context, token));
	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage message) {
		Timber.d("onReceive");

		Bundle data = new Bundle();

		for (String key : message.getData().keySet()) {
			String value = message.getData().get(key);
			Timber.d("key: %s => value: %s", key, value);
			data.putString(key, value);
		}

		PushNotificationsService.enqueueNotify(getApplicationContext(), data);
	}

	@Override
	public void onNewToken(@NonNull String token) {
		Timber.d("onNewToken: %s", token);
		storeToken(this, token);
	}
}
