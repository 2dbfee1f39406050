package adapters;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import app.weather.FontCache;

/**
 * The static binding adapters that the app's data bindings call.
 */
public class BindingAdapters {

    /** The intro's background follows the pager: its drawable shows the level of the page. */
    public static void setPosition(View view, int position) {
        if (view.getBackground() != null) {
            view.getBackground().setLevel(position);
        }
    }

    /** Puts the country's flag, drawable vlag_&lt;code&gt;, after the text; none without a code or flag. */
    public static void setCountryCode(TextView view, String countryCode) {
        int flag = countryCode == null ? 0 : view.getResources().getIdentifier(
                "vlag_" + countryCode.toLowerCase(Locale.US), "drawable", view.getContext().getPackageName());
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, flag, 0);
    }

    /** Sets the font of the asset fonts/&lt;fontName&gt;.ttf. */
    public static void setFont(TextView view, String fontName) {
        FontCache.setFont(view.getContext(), view, "fonts/" + fontName + ".ttf");
    }

    public static void setFontFamily(TextView view, String fontName) {
        setFont(view, fontName);
    }
}
