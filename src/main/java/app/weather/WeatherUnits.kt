/*
 * Holds the chosen temperature, distance and wind units as shared mutable fields and uses them to
 * convert and format forecast values. Each setter parses a preference string through its enum's
 * companion parser. The distance and temperature parsers throw on unknown text and leave the field
 * as it was, while the wind parser falls back to Beaufort. Temperature conversion starts from
 * Celsius, and distance conversion starts from kilometres and centimetres.
 */
package app.weather

import com.jaldavia.app.model.Forecast
import nl.weerplaza.app.R
import java.util.Locale

object WeatherUnits {
    @JvmField
    var temperatureUnit = TemperatureUnit.CELSIUS
    @JvmField
    var distanceUnit = DistanceUnit.METERS
    @JvmField
    var windUnit = WindUnit.KM_H

    @JvmStatic
    fun setDistanceUnit(unit: String?) {
        distanceUnit = DistanceUnit.parse(unit)
    }

    @JvmStatic
    fun setTemperatureUnit(unit: String?) {
        temperatureUnit = TemperatureUnit.parse(unit)
    }

    @JvmStatic
    fun setWindUnit(unit: String?) {
        windUnit = WindUnit.parse(unit)
    }

    fun formatRounded(number: Float): String {
        // Rounds to a whole number using the device locale, so 18.5 gives "19" and 2.4 gives "2".
        return "%.0f".format(Locale.getDefault(), number)
    }

    fun getWindDirectionDegrees(forecast: Forecast): Float {
        // Unknown codes such as VAR or STIL fall through to 0, the same value as "Z".
        return when(forecast.windDirection.uppercase(Locale.getDefault())) {
            "N" -> 180f
            "NO" -> 225f
            "NNO" -> 202.5f
            "ONO" -> 247.5f
            "O" -> 270f
            "OZO" -> 292.5f
            "ZO" -> 315f
            "ZZO" -> 337.5f
            "Z" -> 0f
            "ZZW" -> 22.5f
            "ZW" -> 45f
            "WZW" -> 67.5f
            "W" -> 90f
            "WNW" -> 112.5f
            "NW" -> 135f
            "NNW" -> 157.5f
            else -> 0f
        }
    }

    fun getWindForce(forecast: Forecast, windUnit: WindUnit): String {
        // Beaufort and knots are read directly. The other units use their own field when it is
        // present and otherwise convert from knots, so 20 knots with no km/h value gives about
        // 37.0, which formats as "37".
        val windForce = when(windUnit) {
            WindUnit.BEAUFORT -> forecast.windForce
            WindUnit.KNOTS -> forecast.windForceKnots
            WindUnit.KM_H -> forecast.windForceKmh ?: (forecast.windForceKnots * 1.85f)
            WindUnit.M_S -> forecast.windForceMs ?: (forecast.windForceKnots * 0.51444f)
            WindUnit.M_H -> forecast.windForceMph ?: (forecast.windForceKnots * 1.150779f)
        }

        return formatRounded(windForce.toFloat())
    }

    enum class WindUnit(val unitName: String, val textResId: Int) {
        BEAUFORT("beaufort", R.string.bft),
        KNOTS("knots", R.string.kts),
        KM_H("km_h", R.string.kmh),
        M_S("m_s", R.string.ms),
        M_H("m_h", R.string.mph);

        companion object WindUnitParser {
            fun parse(text: String?): WindUnit {
                // Matching ignores case, and null or unknown text gives BEAUFORT rather than
                // windUnit's KM_H default.
                return WindUnit.values()
                        .firstOrNull { it.unitName.equals(text, ignoreCase = true) } ?: BEAUFORT
            }
        }
    }

    enum class DistanceUnit(val kmUnitResId: Int,
                            val cmUnitResId: Int,
                            private val kmRatio: Double,
                            private val cmRatio: Double) {

        METERS(
                R.string.distance_km,
                R.string.distance_cm,
                1.0,
                1.0
        ),
        MILES(
                R.string.distance_miles,
                R.string.distance_inch,
                0.621371192237334,
                0.393700787
        );

        /**
         * The ratios multiply metric values, so METERS leaves them unchanged, while MILES turns 10
         * km into about 6.21 and 10 cm into about 3.94.
         */
        fun kmToUnit(km: Double): Double = km * kmRatio
        fun cmToUnit(cm: Double): Double = cm * cmRatio

        companion object DistanceUnitParser {
            fun parse(unit: String?): DistanceUnit {
                // Only these exact lowercase strings match, and anything else, including null,
                // throws IllegalArgumentException.
                return when (unit) {
                    "metric" -> METERS
                    "imperial" -> MILES
                    else -> throw IllegalArgumentException()
                }
            }
        }
    }

    enum class TemperatureUnit(private val multiplier: Double,
                               private val offset: Double,
                               val textResId: Int) {
             CELSIUS(1.0,
                     0.0,
                     R.string.celsius_unit
            ),
             FAHRENHEIT(
                     1.8,
                     32.0,
                     R.string.fahrenheit_unit
             ),
             KELVIN(
                     1.0,
                     273.15,
                     R.string.kelvin_unit
             );

        /**
         * The input is Celsius, so 20 gives 20 * 1.8 + 32 = 68 for FAHRENHEIT and 20 + 273.15 =
         * 293.15 for KELVIN.
         */
        fun convert(degrees: Double): Double = degrees * multiplier + offset

        companion object TemperatureUnitParser {
            fun parse(unit: String?): TemperatureUnit {
                // Also case-sensitive, and null or any other text throws IllegalArgumentException.
                return when (unit) {
                    "celsius" -> CELSIUS
                    "fahrenheit" -> FAHRENHEIT
                    "kelvin" -> KELVIN
                    else -> throw IllegalArgumentException()
                }
            }
        }
    }
}
