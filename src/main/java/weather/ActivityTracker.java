package weather;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Remembers the activity resumed last (weakly, so a finished one can go). */
public final class ActivityTracker {
	private static WeakReference<Activity> resumed = new WeakReference<>(null);

	private ActivityTracker() {
	}

	public static void onActivityResumed(Activity activity) {
		resumed = new WeakReference<>(activity);
	}
}
