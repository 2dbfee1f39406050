/*
 * Maps wind direction codes to string resources and looks up weather icon drawables by name. It
 * also parses temperatures into the chosen unit and works out precipitation type and apparent
 * temperature. The maps are filled once in init when the object is first used, and windNameToResId
 * lookups are case-sensitive. parseTemperature reads the shared unit from WeatherUnits, so its
 * result follows that setting.
 */
package app.weather

import android.content.Context
import android.util.Log
import androidx.collection.ArrayMap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import nl.weerplaza.app.R
import java.util.Locale

object WeatherResources {

    /**
     * Maps drawable names to resource ids, and also caches 0 for names that getIdentifier cannot
     * find.
     */
    private val drawableCache = ArrayMap<String, Int>(32)
    private val windResToDegrees = ArrayMap<Int, Int>(32)
    private val windNameToResId = ArrayMap<String, Int>(32)

    @JvmStatic
    fun windDirectionResId(direction: String): Int {
        val resId = windNameToResId[direction]
        // Unknown codes are logged, reported to Crashlytics as a non-fatal exception, and return 0
        // instead of a resource id.
        if (resId == null) {
            Log.e("WeatherViews", "No mapping for wind direction $direction")
            FirebaseCrashlytics.getInstance().log("No mapping for wind direction $direction")
            FirebaseCrashlytics.getInstance().recordException(Exception("No mapping for wind direction"))
            return 0
        }
        return resId
    }

    init {
        windResToDegrees.put(R.string.wind_n, 0)
        windResToDegrees.put(R.string.wind_nno, 621)
        windResToDegrees.put(R.string.wind_nnw, 9099)
        windResToDegrees.put(R.string.wind_no, 1215)
        windResToDegrees.put(R.string.wind_nw, 8505)
        windResToDegrees.put(R.string.wind_o, 2500)
        windResToDegrees.put(R.string.wind_ono, 1809)
        windResToDegrees.put(R.string.wind_ozo, 3051)
        windResToDegrees.put(R.string.wind_w, 7500)
        windResToDegrees.put(R.string.wind_wnw, 7911)
        windResToDegrees.put(R.string.wind_wzw, 6669)
        windResToDegrees.put(R.string.wind_z, 5000)
        windResToDegrees.put(R.string.wind_zo, 3645)
        windResToDegrees.put(R.string.wind_zw, 6075)
        windResToDegrees.put(R.string.wind_zzo, 4239)
        windResToDegrees.put(R.string.wind_zzw, 5481)


        windNameToResId.put("N", R.string.wind_n)
        windNameToResId.put("NNO", R.string.wind_nno)
        windNameToResId.put("NNW", R.string.wind_nnw)
        windNameToResId.put("NO", R.string.wind_no)
        windNameToResId.put("NW", R.string.wind_nw)
        windNameToResId.put("O", R.string.wind_o)
        windNameToResId.put("ONO", R.string.wind_ono)
        windNameToResId.put("OZO", R.string.wind_ozo)
        windNameToResId.put("W", R.string.wind_w)
        windNameToResId.put("WNW", R.string.wind_wnw)
        windNameToResId.put("WZW", R.string.wind_wzw)
        windNameToResId.put("Z", R.string.wind_z)
        windNameToResId.put("ZO", R.string.wind_zo)
        windNameToResId.put("ZW", R.string.wind_zw)
        windNameToResId.put("ZZO", R.string.wind_zzo)
        windNameToResId.put("ZZW", R.string.wind_zzw)
        // VAR and STIL only have labels here and have no entry in windResToDegrees.
        windNameToResId.put("VAR", R.string.wind_var)
        windNameToResId.put("STIL", R.string.wind_none)
    }

    fun parseTemperature(value: String?): Int {
        // The input is in Celsius. A null value throws from !!, a non-number throws
        // NumberFormatException, and toInt cuts toward zero, so "0.5" in Fahrenheit gives 32.9 and
        // then 32.
        return WeatherUnits.temperatureUnit.convert(value!!.toDouble()).toInt()
    }

    fun getWindDirectionLabel(context: Context, direction: String): String {
        val resourceId = windNameToResId[direction]
        // A code with no mapping comes back marked with "!", so "XYZ" gives "!XYZ" instead of
        // failing.
        return if (resourceId != null) {
            context.getString(resourceId)
        } else {
            "!$direction"
        }
    }

    fun getIconResId(context: Context, code: String, prefix: String): Int {
        // For example, prefix "ic_" and code "A12" give the name "ic_a12".
        val name = "$prefix${code.lowercase(Locale.getDefault())}"
        return drawableCache.getOrPut(name) {
            context.resources.getIdentifier(name, "drawable", context.packageName)
        }
    }

    fun precipitationType(iconMask: String): PrecipitationType {
        // Only the fifth character counts. Strings shorter than five characters, and any other
        // character, fall back to RAIN, while "xxxx1" gives SNOW.
        return when(iconMask.getOrNull(4)) {
            '0' -> PrecipitationType.RAIN
            '1' -> PrecipitationType.SNOW
            '2' -> PrecipitationType.IJZEL
            '3' -> PrecipitationType.MIX
            else -> PrecipitationType.RAIN
        }
    }

    enum class PrecipitationType {
        RAIN, SNOW, IJZEL, MIX
    }

    /**
     * Temperature corrected for the relative humidity, given in percent.
     */
    fun apparentTemperature(temperature: Float, relativeHumidity: Float): Double {
        val t = temperature.toDouble()
        // A relative humidity of 100 gives dryness 0, so both correction terms vanish and the
        // temperature comes back unchanged, so 20 stays 20.0.
        val dryness = 1 - relativeHumidity * 0.01
        return t - (0.114 * t + 14.55) * dryness -
            (Math.pow((0.007 * t + 2.5) * dryness, 3.0) + (t * 0.117 + 15.9) * Math.pow(dryness, 14.0))
    }
}
