package util;

import android.content.res.Resources;

/** Converts density-independent pixels to the screen's pixels. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
