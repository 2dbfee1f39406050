/*
 * Second weather widget provider, behaving exactly like BaseWeatherWidgetProvider.
 */
package com.jaldavia.app.appwidget;

public class WeatherWidgetProvider2 extends BaseWeatherWidgetProvider
{

}
