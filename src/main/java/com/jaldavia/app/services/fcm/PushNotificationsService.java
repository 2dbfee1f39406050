/*
 * Runs three kinds of background work, all enqueued under one job id and told apart by intent
 * action: re-registering the device with the push server, sending the per-place alert
 * subscriptions, and turning a push's data into a notification. Registration and subscription
 * calls block on Volley futures; the push id they yield is kept in default SharedPreferences as
 * "push_id", beside the FCM token that FCMMessagingService stores as "gcm_key". Subscription
 * updates are debounced for 5 seconds on a handler thread before updateSubscriptions runs. Notify
 * jobs go through dispatchNotify to one handler per "type"; each handler builds a PendingIntent
 * and calls showNotification, which queues the notification in the static map for a batched post
 * on the main thread.
 */
package com.jaldavia.app.services.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldavia.app.LocaleChangeBroadcastReceiver;
import com.jaldavia.app.api.PushRegistrationRequest;
import com.jaldavia.app.api.SubscriptionsRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.appwidget.FlashWidgetUpdateService;
import com.jaldavia.app.appwidget.SplashWidgetUpdateService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.JaldaviaSubscriptions;
import com.jaldavia.app.model.PushRegistration;
import com.jaldavia.app.model.PushRegistrationResponse;
import com.jaldavia.app.model.Subscription;
import com.jaldavia.app.views.settings.SettingsActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.weather.AlertSubscriber;
import app.weather.CurrentLocationStore;
import app.weather.WeatherUnits;

import timber.log.Timber;

import nl.weerplaza.app.R;

public class PushNotificationsService extends JobIntentService {
	/**
	 * Static, so every service instance shares one timer: a post queued by an earlier instance is
	 * cancelled and rescheduled by the next notification, and the post runs on the main thread
	 * after onHandleWork may have returned.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Belongs to the instance and is created on first use by scheduleSubscriptionUpdate, so
	 * removing its callbacks only cancels an update that this same instance scheduled.
	 */
	private Handler debounceHandler;

	/**
	 * Keyed by notification id; holds at most one notification per id until the delayed post runs.
	 * Static like mainHandler, so a pending post also carries what an earlier instance queued.
	 */
	private static final SparseArray<Notification> pendingNotifications = new SparseArray<>();

	@RequiresApi(api = Build.VERSION_CODES.O)
	public static void createChannel(NotificationManager manager, Uri notificationSound, String channelId, String name) {
		AudioAttributes att = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

		NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
		channel.setShowBadge(true);
		channel.enableVibration(true);
		channel.setSound(notificationSound, att);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		manager.createNotificationChannel(channel);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public static void createFlashChannel(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		createChannel(manager,
				getAlarmSound(context, false),
				"flash",
				context.getString(R.string.push_flash_title));
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public static void createSplashChannel(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		createChannel(manager,
				getAlarmSound(context, true),
				"splash",
				context.getString(R.string.push_splash_title));
	}

	/**
	 * The alert channels whose system settings page the settings screen opens ("splash", "flash").
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	public static void createChannels(Context context) {
		createSplashChannel(context);
		createFlashChannel(context);
	}

	/** Gives the existing channels their names in the current language, as a locale change does. */
	@RequiresApi(api = Build.VERSION_CODES.O)
	public static void updateChannels(Context context) {
		new LocaleChangeBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_LOCALE_CHANGED));
	}

	/**
	 * Every action goes through here with job id 1001, since enqueueWork expects one id per
	 * service class; the push data becomes string extras, which the handlers read back with
	 * getStringExtra.
	 */
	private static void startNotificationJob(Context context, String action, Bundle data) {
		Intent intent = new Intent(context, PushNotificationsService.class)
				.setAction(action);

		if (data != null) {
			intent.putExtras(data);
		}

		JobIntentService.enqueueWork(context, PushNotificationsService.class, 1001, intent);
	}

	/**
	 * Looks up the "geoid" extra among the subscriber's places. If that fails, it falls back to
	 * the saved current location when the subscriber has a "current" entry and the saved location
	 * carries that same id. Example: geoid "123" is not a stored place, the subscriber has
	 * "current", and the saved location's id is "123", so the saved location is returned.
	 * Otherwise the lookup result is returned, possibly null, and a null makes the handlers drop
	 * the push.
	 */
	private JaldaViaLocation findLocation(Intent intent, AlertSubscriber alertSubscriber) {
		String locationId = intent.getStringExtra("geoid");
		JaldaViaLocation locationByCoords = CurrentLocationStore.getSavedLocation(this);

		JaldaViaLocation location = alertSubscriber.getLocation(locationId);

		if (location == null && alertSubscriber.getLocation("current") != null && locationByCoords != null && locationByCoords.id.equals(locationId)) {
			return locationByCoords;
		}

		return location;
	}

	/**
	 * Returns the stored push id, or registers the device without an id to obtain one; null when
	 * that registration fails, which makes updateSubscriptions stop.
	 */
	private String getPushId(String token) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PushNotificationsService.this);
		String pushId = pref.getString("push_id", null);

		if (pushId == null) {
			pushId = registerDevice(null, token);
		}

		return pushId;
	}

	/**
	 * With the default-sound flag on (its default) the sound is the bundled raw resource "splash"
	 * or "flash" as an android.resource URI; otherwise it is the ringtone picked in settings. No
	 * stored ringtone gives the system default notification sound, and an empty stored value
	 * leaves the result null, so no sound is set.
	 */
	private static Uri getAlarmSound(Context context, boolean splash) {
		Uri notificationSound = null;

		SettingsActivity.setUpDefaultRingtone(context);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean defaultSound = settings.getBoolean(splash ? "default_splash_sound" : "default_flash_sound", true);

		String path;

		if (defaultSound) {
			path = ContentResolver.SCHEME_ANDROID_RESOURCE +
					"://" + context.getPackageName() + "/raw/" + (splash ? "splash" : "flash");
		} else {
			String key = splash ? "notifications_new_message_ringtone_splash" : "notifications_new_message_ringtone_flash";
			path = settings.getString(key, null);
		}

		if (path == null) {
			notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} else if (!"".equals(path)) {
			notificationSound = Uri.parse(path);
		}

		return notificationSound;
	}

	private Uri getSound(boolean splash) {
		return getAlarmSound(getBaseContext(), splash);
	}

	/**
	 * Turns each place of one alert type into a Subscription with id, name, coordinates, a UTC
	 * delivery window and warningId as targeting; an empty place list gives an empty list, and the
	 * skips below can also leave it empty.
	 */
	private List<Subscription> buildSubscriptions(AlertSubscriber alertSubscriber) {
		JaldaViaLocation currentLocation = CurrentLocationStore.getSavedLocation(this);

		List<JaldaViaLocation> locations = alertSubscriber.getAll();

		if (locations.isEmpty()) {
			return Collections.emptyList();
		}

		List<Subscription> subscriptions = new ArrayList<>(locations.size());

		// With night notifications enabled the window spans the whole day; otherwise it spans
		// local 07:00 to 23:00.
		boolean allDay = SettingsActivity.isNightNotificationsEnabled(this);
		for (JaldaViaLocation location : locations) {
			if (location == null || location.id.equals("fixed")) {
				// "fixed" stands for a fixed place that is not stored: there is no place to send
				continue;
			} else if (location.id.equals("current")) {
				location = currentLocation != null ? currentLocation : CurrentLocationStore.getCachedLocation();

				// Skip the current location entry when no location is known
				if (location == null) {
					continue;
				}
			}

			Subscription subscription = new Subscription();
			subscription.geoId = location.id;
			subscription.location = location.name;
			subscription.lat = location.latitude;
			subscription.lon = location.longitude;

			String endText;

			if (allDay) {
				// 00:00 to 00:00, a window covering the whole day
				subscription.windowStart = "00:00";
				endText = "00:00";
			} else {
				// The offset is read now, so the window reflects the device time zone and DST
				// state at the moment of this update; the integer division truncates, so UTC+5:30
				// counts as 5 hours.
				int rawOffset = TimeZone.getDefault().getRawOffset();
				int daylightOffset = TimeZone.getDefault().inDaylightTime(new Date()) ? TimeZone.getDefault().getDSTSavings() : 0;
				// Raw offset plus DST savings in whole hours, e.g. UTC+1 with 1h DST gives 2. DST
				// savings are added only while DST is in effect now.
				int offsetInHours = (rawOffset + daylightOffset) / 1000 / 60 / 60;

				// Local 07:00 and 23:00 expressed in UTC hours, kept within 0..23
				int startTime = (((7 - offsetInHours) % 24) + 24) % 24;
				// Adding 24 before the second modulo keeps negative results in range: at UTC+9 the
				// start is 7 - 9 = -2, and (-2 % 24 + 24) % 24 = 22, sent as "22:00"; at UTC-5 the
				// end is 28 % 24 = 4, sent as "04:00".
				int endTime = (((23 - offsetInHours) % 24) + 24) % 24;

				// %02d pads single digits, so hour 5 becomes "05:00".
				subscription.windowStart = String.format(new Locale("nl-NL"), "%02d:00", startTime);
				endText = String.format(new Locale("nl-NL"), "%02d:00", endTime);
			}

			subscription.windowEnd = endText;
			subscription.locationTargetting = location.warningId;
			subscriptions.add(subscription);
		}

		return subscriptions;
	}

	private boolean shouldShowMessage(String pricingTier, String topic) {
		return true;
	}

	/**
	 * Decodes the raw resource at its stored pixel size (inScaled off) as the wearable background;
	 * if decoding throws, the extender is still applied, without a background.
	 */
	private void applyWearBackground(NotificationCompat.Builder builder, @RawRes int resDrawable) {
		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resDrawable, options);
			wearableExtender.setBackground(bitmap);
		} catch (Throwable ignored) {
		}
		builder.extend(wearableExtender);
	}

	@SuppressWarnings("RedundantCast")
	private void handleFlash(Intent intent) {
		AlertSubscriber subscriber = new AlertSubscriber(this, "flash");

		JaldaViaLocation location = findLocation(intent, subscriber);

		if (location == null) {
			return;
		}

		String message = intent.getStringExtra("message");

		if (message == null) {
			String range = intent.getStringExtra("range");

			if (range == null) {
				return;
			}

			double distance = Double.parseDouble(range);
			distance = WeatherUnits.distanceUnit.kmToUnit(distance);
			String unit = getString(WeatherUnits.distanceUnit.getKmUnitResId());
			message = getString(R.string.push_flash_distance, location.name, distance, unit);
		}

		Intent homeIntent = new Intent();
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		homeIntent.setPackage(getPackageName());
		homeIntent.setAction("com.jaldavia.app.FLASH_ALARM");
		homeIntent.putExtra("location", location);

		// An optional "flashLocation" JSON string is parsed into a Flash for the opened screen;
		// malformed JSON is logged and reported, and the notification is still shown without it.
		if (intent.hasExtra("flashLocation")) {
			try {
				Flash flashLocation = new Gson().fromJson(intent.getStringExtra("flashLocation"), Flash.class);
				homeIntent.putExtra("flash_location", flashLocation);
			} catch (JsonSyntaxException e) {
				Timber.e(e);

				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		// The request code is the numeric location id plus 1000, e.g. id "42" gives 1042, so each
		// place keeps its own PendingIntent and FLAG_CANCEL_CURRENT replaces only the earlier one
		// for that place; splash and warning use offsets 2000 and 5000.
		PendingIntent openMap = PendingIntent.getActivity(this,  Integer.valueOf(location.id) + 1000,
				homeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

		// The notification id stays 1000 for every place, so a newer flash alert replaces the
		// shown one, and showNotification maps this id to the "flash" channel.
		showNotification(1000,
				R.drawable.ic_stat_flash,
				getString(R.string.push_flash_title),
				message,
				openMap,
				getSound(false),
				R.raw.wear_background_flash);

		FlashWidgetUpdateService.update(this);
	}

	/**
	 * Handles a flood push without any place lookup: the text comes straight from "message", the
	 * request code and notification id are both 3000, and the splash sound is used.
	 */
	private void handleFlood(Intent intent) {
		String message = intent.getStringExtra("message");

		Intent homeIntent = new Intent();
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		homeIntent.setPackage(getPackageName());
		homeIntent.setAction("com.jaldavia.app.FLOOD_ALARM");

		PendingIntent openMap = PendingIntent.getActivity(this, 3000,
				homeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);


		showNotification(3000,
				R.drawable.ic_flood_normal,
				getString(R.string.push_flood_title),
				message,
				openMap,
				getSound(true),
				0);

		FlashWidgetUpdateService.update(this);
	}

	/**
	 * Handles message and news pushes: url, title and text go to the opened screen, and sound
	 * plays only when the "sound" value parses as true, with case ignored.
	 */
	private void handleMessage(Intent intent) {
		String message = intent.getStringExtra("message");

		Intent homeIntent = new Intent();
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		homeIntent.setPackage(getPackageName());
		homeIntent.setAction("com.jaldavia.app.MESSAGE_ALARM");
		homeIntent.putExtra("url", intent.getStringExtra("url"));
		homeIntent.putExtra("title", intent.getStringExtra("title"));
		homeIntent.putExtra("message", message);

		PendingIntent openMap = PendingIntent.getActivity(this, 4000,
				homeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

		Uri sound = null;

		// Every data value arrives as a string ("true"/"false").
		if (Boolean.parseBoolean(intent.getStringExtra("sound"))) {
			sound = getSound(true);
		}

		// Without sound this lands on the "message_silent" channel, because showNotification picks
		// the channel from the id and from whether a sound is given.
		showNotification(4000,
				R.drawable.ic_notification,
				getString(R.string.push_message_title),
				message,
				openMap,
				sound,
				0);
	}

	/**
	 * Builds one notification and queues it; the id picks the channel, e.g. 4000 with a sound
	 * gives "message", 4000 without gives "message_silent", and an unlisted id gives
	 * "notifications". Posting happens later, in the delayed runnable.
	 */
	private void showNotification(int notificationId,
								  int iconId,
								  String title,
								  String content,
								  PendingIntent contentIntent,
								  Uri sound,
								  @RawRes int wearBackground) {
		String channelName;
		String channelId;

		switch (notificationId) {
			case 1000:
				channelId = "flash";
				channelName = getString(R.string.pref_flash);
				break;
			case 2000:
				channelId = "splash";
				channelName = getString(R.string.pref_splash);
				break;
			case 3000:
				channelId = "flood";
				channelName = getString(R.string.push_flood_title);
				break;
			case 4000:
				channelId = sound != null ? "message" : "message_silent";
				channelName = getString(R.string.push_message_title);
				break;
			case 5000:
				channelId = sound != null ? "warning" : "warning_silent";
				channelName = getString(R.string.pref_weather_alarm);
				break;
			default:
				channelId = "notifications";
				channelName = getString(R.string.notifications);
		}

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
				.setSmallIcon(iconId)
				.setContentTitle(title)
				.setContentText(content)
				.setAutoCancel(true)
				.setColor(getResources().getColor(R.color.colorPrimary))
				.setContentIntent(contentIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(content));


		if (sound != null) {
			builder.setSound(sound);
		}

		// A zero resource id means no wearable background; flood, message and warning pass 0.
		if (wearBackground > 0) {
			applyWearBackground(builder, wearBackground);
		}

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Vibration is added unless the vibrate setting is off; an unset setting counts as on.
		if (pref.getBoolean("notifications_new_message_vibrate", true)) {
			builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		}

		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Recreating an existing channel keeps its original sound, so later sound changes are
			// not applied to that channel; messages and warnings without sound have their own.
			createChannel(notificationManager, sound, channelId, channelName);
		}

		Notification notification = builder.build();

		// Pending notifications are posted together 2 seconds after the last one arrives;
		// a newer notification replaces a pending one with the same id.
		synchronized (pendingNotifications) {
			pendingNotifications.put(notificationId, notification);
		}

		// Removing all callbacks restarts the 2 second timer, so bursts post once; the map is
		// emptied once posted, so later batches post only their own.
		mainHandler.removeCallbacksAndMessages(null);
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (pendingNotifications) {
					// Posts each queued notification under its own id. Clearing inside the same
					// lock means a put from another thread waits and is not wiped by the clear.
					for (int i = 0; i < pendingNotifications.size(); i++) {
						final int id = pendingNotifications.keyAt(i);
						final Notification notification = pendingNotifications.valueAt(i);

						notificationManager.notify(id, notification);
					}
					pendingNotifications.clear();
				}
			}

		}, 2000);
	}

	/**
	 * Nothing is shown when notifications are off in settings; otherwise "type" selects the
	 * handler, "message" and "news" share one, and unknown or missing types are ignored.
	 */
	private void dispatchNotify(Intent intent) {
		if (!SettingsActivity.areNotificationsEnabled(this)) {
			return;
		}

		String category = intent.getStringExtra("type");
		String tier = intent.getStringExtra("topic");

		if ("splash".equals(category)) {
			handleSplash(intent);
		} else if (("message".equals(category) || "news".equals(category))) {
			if (shouldShowMessage(category, tier)) {
				handleMessage(intent);
			}
		} else if ("warning".equals(category)) {
			handleWarning(intent);
		} else if ("flash".equals(category)) {
			handleFlash(intent);
		} else if ("flood".equals(category)) {
			handleFlood(intent);
		}
	}

	/**
	 * Handles a rain push like handleFlash. The text is "message" or, failing that, the "time"
	 * value placed into the rain-expected string. It uses notification id 2000, request code
	 * location id plus 2000, and the splash sound, then refreshes the splash widget.
	 */
	private void handleSplash(Intent intent) {
		AlertSubscriber subscriber = new AlertSubscriber(this, "splash");
		JaldaViaLocation location = findLocation(intent, subscriber);

		if (location == null) {
			return;
		}

		String message = intent.getStringExtra("message");

		if (message == null) {
			String timeSlot = intent.getStringExtra("time");

			if (timeSlot == null) {
				return;
			}

			message = getString(R.string.push_rain_expected, location.name, timeSlot);
		}
		final Intent homeIntent = new Intent();
		homeIntent.setPackage(getPackageName());
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		homeIntent.setAction("com.jaldavia.app.SPLASH_ALARM");
		homeIntent.putExtra("location", location);

		final PendingIntent openMap = PendingIntent.getActivity(this, Integer.valueOf(location.id) + 2000,
				homeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

		showNotification(2000,
				R.drawable.ic_stat_splash,
				getString(R.string.push_splash_title),
				message,
				openMap,
				getSound(true),
				R.raw.wear_background_rain);

		SplashWidgetUpdateService.update(this);
	}

	/**
	 * Handles a weather warning for a subscribed place. The text is "message" as is, with no
	 * fallback, and the sound, when requested, comes from the flash sound setting
	 * (getSound(false)).
	 */
	private void handleWarning(Intent intent) {
		String message = intent.getStringExtra("message");

		// The "warning" subscriber, which the subscriptions are built from, with the current
		// location as findLocation resolves it.
		JaldaViaLocation location = findLocation(intent, new AlertSubscriber(this, "warning"));

		if (location == null) {
			return;
		}

		final Intent homeIntent = new Intent();
		homeIntent.setPackage(getPackageName());
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		homeIntent.setAction("com.jaldavia.app.WARNING_ALARM");
		homeIntent.putExtra("location", location);

		final PendingIntent openMap = PendingIntent.getActivity(this, Integer.valueOf(location.id) + 5000,
				homeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

		Uri sound = null;

		// Every data value arrives as a string ("true"/"false").
		if (Boolean.parseBoolean(intent.getStringExtra("sound"))) {
			sound = getSound(false);
		}

		showNotification(5000,
				R.drawable.ic_notification,
				getString(R.string.push_warning_title),
				message,
				openMap,
				sound,
				0);
	}

	/**
	 * Called by FCMMessagingService for each received push.
	 */
	public static void enqueueNotify(Context context, Bundle data) {
		startNotificationJob(context, "com.jaldavia.app.NOTIFY", data);
	}

	/**
	 * Registers this device with the push server, blocking until the Volley future completes. Both
	 * callers run off the main thread: the job worker and the debounce thread. A non-null
	 * currentPushId names an existing registration. On success the returned id is saved as
	 * "push_id" and returned. On any failure the token and id are attached to a Crashlytics report
	 * and null is returned.
	 */
	private String registerDevice(String currentPushId, String gcmKey) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		PushRegistration registration = new PushRegistration();

		registration.device = Build.MODEL;
		registration.app = "WEERPLAZA";
		registration.language = Locale.getDefault().getLanguage();
		registration.os = "" + Build.VERSION.SDK_INT;
		registration.platform = "Android";
		registration.timezone = TimeZone.getDefault().getID();
		registration.token = gcmKey;
		registration.id = currentPushId;
		// 1 when the "unit_distance" setting is "metric" or unset, 0 for any other value.
		registration.metric = pref.getString("unit_distance", "metric").equals("metric") ? 1 : 0;
		registration.version = "3.3.2";

		RequestFuture<PushRegistrationResponse> responseListener = RequestFuture.newFuture();
		PushRegistrationRequest request = new PushRegistrationRequest(registration,  responseListener, responseListener);
		GlobalRequestQueue.get().add(request);

		try {
			PushRegistrationResponse response = responseListener.get();
			pref.edit()
					.putString("push_id", response.id)
					.apply();
			return response.id;
		} catch (Exception e) {
			Log.e("PushNotifications", "Error subscribing to the push server", e);

			try {
				FirebaseCrashlytics.getInstance().setCustomKey("FCM-Token", gcmKey);
				FirebaseCrashlytics.getInstance().setCustomKey("Push-Id", currentPushId);
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch (Exception ignored) { }

			return null;
		}
	}

	/**
	 * Sends all three subscription lists for this push id in one request. It stops when there is
	 * no stored FCM token or no push id; getPushId may itself register the device first. A failed
	 * request is only logged and reported, not retried here.
	 */
	private void updateSubscriptions() {
		String gcmKey = FCMMessagingService.getStoredToken(this);

		if (gcmKey == null) {
			Log.e("PushNotifications", "No GCM registration id!");
			return;
		}

		AlertSubscriber flashSubscriber = new AlertSubscriber(this, "flash");
		AlertSubscriber splashSubscriber = new AlertSubscriber(this, "splash");
		AlertSubscriber warningSubscriber = new AlertSubscriber(this, "warning");

		String pushId = getPushId(gcmKey);
		if (pushId == null) {
			return;
		}

		JaldaviaSubscriptions jaldaviaSubscriptions = new JaldaviaSubscriptions();
		jaldaviaSubscriptions.flash = buildSubscriptions(flashSubscriber);
		jaldaviaSubscriptions.splash = buildSubscriptions(splashSubscriber);
		jaldaviaSubscriptions.warning = buildSubscriptions(warningSubscriber);

		RequestFuture<Void> responseListener = RequestFuture.newFuture();
		Request request = new SubscriptionsRequest(pushId, jaldaviaSubscriptions, responseListener, responseListener);
		GlobalRequestQueue.get().add(request);

		try {
			responseListener.get();
		} catch (Exception e) {
			Timber.e(e, "Failed to update subscriptions, request: " + request.getUrl());

			FirebaseCrashlytics.getInstance().log("Failed to update subscriptions, request: " + request.getUrl());
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Each call cancels the update still waiting on this handler and schedules a new one 5 seconds
	 * out. The HandlerThread starts once per instance, and updateSubscriptions runs on it, off the
	 * main thread.
	 */
	private void scheduleSubscriptionUpdate() {
		if (debounceHandler == null) {
			HandlerThread thread = new HandlerThread("registrationDebounceThread");
			thread.start();

			debounceHandler = new Handler(thread.getLooper());
		}

		debounceHandler.removeCallbacksAndMessages(null);
		debounceHandler.postDelayed(this::updateSubscriptions, 5000);
	}

	public static void requestSubscriptionUpdate(Context context) {
		startNotificationJob(context, "com.jaldavia.app.UPDATE_SUBSCRIPTIONS", null);
	}

	public static void requestTokenUpdate(Context context) {
		startNotificationJob(context, "com.jaldavia.app.UPDATE_TOKEN", null);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		if ("com.jaldavia.app.UPDATE_SUBSCRIPTIONS".equals(intent.getAction())) {
			// Requests are debounced: the server is only contacted 5 seconds after the last request.
			scheduleSubscriptionUpdate();
		} else if ("com.jaldavia.app.UPDATE_TOKEN".equals(intent.getAction())) {
			// Re-registers with the stored token and the existing push id; when there is no id
			// yet, registerDevice saves the new one the server returns.
			String token = FCMMessagingService.getStoredToken(this);

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			String currentPushId = pref.getString("push_id", null);

			registerDevice(currentPushId, token);
		} else if ("com.jaldavia.app.NOTIFY".equals(intent.getAction())) {
			dispatchNotify(intent);
		}
	}

}
