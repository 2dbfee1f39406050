/*
 * Location picker reused for widget setup. For the splash and flash widgets it saves the chosen
 * place as JSON in a preferences file named after the widget's provider class, keyed by widget id.
 * It then asks that widget's update service to redraw. Other widgets use the favourites behaviour
 * of the parent activity. Removing locations is turned off here.
 */
package com.jaldavia.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.settings.EditFavoritesActivity;

import com.google.gson.Gson;

public class WidgetConfigurationActivity extends EditFavoritesActivity
{
    @Override
    protected boolean allowLocationRemoval ()
    {
        return false;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLocationSelected (JaldaViaLocation location, boolean is_current, boolean favourite)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The host passes the widget being configured under "appWidgetId", the same string as
        // AppWidgetManager.EXTRA_APPWIDGET_ID.
        int appWidgetId = getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        String componentName = info.provider.getClassName();
        if (!componentName.equals(SplashWidgetProvider.class.getName()) && !componentName.equals(FlashWidgetProvider.class.getName()))
        {
            // a weather widget's place goes where WidgetUpdater reads it, which then draws the widget
            super.onLocationSelected(location, is_current, favourite);
            return;
        }

        if (is_current)
        {
            // The id "current" tells both update services to replace this place with the latest
            // saved current location.
            location.id = "current";
        }

        // commit writes synchronously, so the job enqueued below reads the new entry.
        getSharedPreferences(componentName, Context.MODE_PRIVATE).edit().putString(String.valueOf(appWidgetId), new Gson().toJson(location)).commit();
        if (componentName.equals(SplashWidgetProvider.class.getName()))
        {
            // sends a refresh signal to the widget refresh service
            SplashWidgetUpdateService.update(this);
        }
        if (componentName.equals(FlashWidgetProvider.class.getName()))
        {
            // sends a refresh signal to the widget refresh service
            FlashWidgetUpdateService.update(this);
        }

        // Returning RESULT_OK with the widget id tells the host that configuration succeeded, so
        // it keeps the widget.
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }
}
