/*
 * Sets a TextView's typeface from a font file in the app assets. Each loaded typeface is kept in a
 * static map keyed by asset path, so later calls for that path reuse it.
 */
package app.weather;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.collection.ArrayMap;

public class FontCache {
    private static ArrayMap<String, Typeface> typefaces = new ArrayMap<>(10);

    public static void setFont(Context context, TextView textView, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            if (typeface != null) {
                typefaces.put(fontName, typeface);
            }
        }

        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
