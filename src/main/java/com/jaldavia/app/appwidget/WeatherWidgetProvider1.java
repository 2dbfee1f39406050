/*
 * Weather widget provider inheriting all refresh behaviour from BaseWeatherWidgetProvider.
 */
package com.jaldavia.app.appwidget;

public class WeatherWidgetProvider1 extends BaseWeatherWidgetProvider
{

}
