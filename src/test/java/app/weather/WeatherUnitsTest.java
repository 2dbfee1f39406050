/*
 * Checks the unit settings and conversions. Settings names select enum values held in static
 * fields, and each unit converts from metric values. Wind text falls back to knots when km/h is
 * missing.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.jaldavia.app.model.Forecast;

import org.junit.After;
import org.junit.Test;

import nl.weerplaza.app.R;

/** The units the settings store, and the conversions the screens show values in. */
public class WeatherUnitsTest {
    @After
    public void reset() {
        // Restores celsius, metric and km/h, because the chosen units are static and would
        // otherwise carry into the next test.
        WeatherUnits.setDistanceUnit("metric");
        WeatherUnits.setTemperatureUnit("celsius");
        WeatherUnits.setWindUnit("km_h");
    }

    @Test
    public void settingsNamesPickTheUnitsAndUnknownNamesAreRefused() {
        WeatherUnits.setDistanceUnit("imperial");
        WeatherUnits.setTemperatureUnit("fahrenheit");
        // The wind name is given in capitals and is still accepted.
        WeatherUnits.setWindUnit("KNOTS");
        assertEquals(WeatherUnits.DistanceUnit.MILES, WeatherUnits.distanceUnit);
        assertEquals(WeatherUnits.TemperatureUnit.FAHRENHEIT, WeatherUnits.temperatureUnit);
        assertEquals(WeatherUnits.WindUnit.KNOTS, WeatherUnits.windUnit);
        // An unknown wind name falls back to Beaufort, while an unknown distance name or a null
        // temperature name throws.
        WeatherUnits.setWindUnit("furlongs");
        assertEquals(WeatherUnits.WindUnit.BEAUFORT, WeatherUnits.windUnit);
        assertThrows(IllegalArgumentException.class, () -> WeatherUnits.setDistanceUnit("leagues"));
        assertThrows(IllegalArgumentException.class, () -> WeatherUnits.setTemperatureUnit(null));
    }

    @Test
    public void convertsTemperaturesDistancesAndSnowDepths() {
        // 10 °C × 9/5 + 32 = 50 °F and 10 + 273.15 = 283.15 K. 10 km is about 6.2137 mi, and 10 cm
        // / 2.54 is about 3.937 in, labelled in inches. Metric centimetres pass through unchanged.
        assertEquals(50.0, WeatherUnits.TemperatureUnit.FAHRENHEIT.convert(10.0), 1e-9);
        assertEquals(283.15, WeatherUnits.TemperatureUnit.KELVIN.convert(10.0), 1e-9);
        assertEquals(6.2137, WeatherUnits.DistanceUnit.MILES.kmToUnit(10.0), 1e-4);
        assertEquals(3.937, WeatherUnits.DistanceUnit.MILES.cmToUnit(10.0), 1e-3);
        assertEquals(10.0, WeatherUnits.DistanceUnit.METERS.cmToUnit(10.0), 1e-9);
        assertEquals(R.string.distance_inch, WeatherUnits.DistanceUnit.MILES.getCmUnitResId());
    }

    @Test
    public void windIsShownFromKnotsWhereTheUnitIsMissing() {
        Forecast forecast = new Forecast();
        forecast.windForceKnots = 10f;
        forecast.windForceKmh = null;
        // With no km/h value, the km/h text comes from knots: 10 × 1.852 = 18.52, shown rounded as
        // "19". Once a km/h value of 20 exists, it is shown as is.
        assertEquals("19", WeatherUnits.INSTANCE.getWindForce(forecast, WeatherUnits.WindUnit.KM_H));
        forecast.windForceKmh = 20f;
        assertEquals("20", WeatherUnits.INSTANCE.getWindForce(forecast, WeatherUnits.WindUnit.KM_H));
    }

    @Test
    public void theDewPointOfDryAir() {
        // 20 °C at 20 % humidity: the dew point is about -3.7 °C
        assertEquals(-3.7, WeatherResources.INSTANCE.apparentTemperature(20f, 20f), 0.3);
    }
}
