/*
 * Third weather widget provider, using BaseWeatherWidgetProvider's refresh unchanged.
 */
package com.jaldavia.app.appwidget;

public class WeatherWidgetProvider3 extends BaseWeatherWidgetProvider
{

}
