// Stand-in for the ad SDK that Ads.java wraps (the ad service is not rebuilt): the publisher-provided id,
// a random id made once per installation and kept in the app's preferences.
package ppid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PpidProvider {
    private static PpidProvider instance;
    private final SharedPreferences preferences;

    private PpidProvider(Context context) {
        preferences = context.getSharedPreferences("ppid", Context.MODE_PRIVATE);
    }

    public static synchronized PpidProvider getInstance(Context context) {
        if (instance == null) {
            instance = new PpidProvider(context.getApplicationContext());
        }
        return instance;
    }

    public String getPpid() {
        String ppid = preferences.getString("ppid", null);
        if (ppid == null) {
            ppid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("ppid", ppid).apply();
        }
        return ppid;
    }
}
