/*
 * Keeps the preference flags that decide when the weather news dialog appears: an on/off switch,
 * the date it was last shown, and a counter for the turn-off hint. It also registers and
 * unregisters a screen on/off receiver held in a static field.
 */
package com.weather.forecast.weatherchannel.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Event;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsPrefs {
    /**
     * Only the most recently registered instance is held here.
     */
    private static ScreenStateReceiver screenStateReceiver;

    public static boolean shouldShowWeatherNews(Context context) {
        // True only when the feature is enabled (default true), the hour is 5 or later, and
        // today's dd/MM/yyyy date differs from the stored one; at 04:30, for example, it returns
        // false.
        return SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true)
                && Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH")) >= 5
                && !SharedPreference.getString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", "")
                 .equals(UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy"));
    }

    public static void markWeatherNewsShown(Context context) {
        // Stores the date in the same dd/MM/yyyy format that shouldShowWeatherNews compares
        // against.
        SharedPreference.setString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy"));
    }

    public static void incrementTurnOffCount(Context context) {
        // Read-then-write without locking; a missing count starts at 0.
        int currentValue = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
        PreferenceHelper.setInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", ++currentValue);
    }

    public static boolean shouldShowTurnOffDescription(Context context) {
        int currentValue = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
        // Counts 0 and 1 show the hint; 2 and above hide it.
        return currentValue < 2;
    }

    public static void setWeatherNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", enabled);
        // Posts an event so subscribers can react to the change of the switch.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    public static boolean isWeatherNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true);
    }

    public static void registerScreenStateReceiver(final Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            screenStateReceiver = new ScreenStateReceiver();
            // Screen on/off broadcasts are only delivered to receivers registered at runtime; a
            // failure here is only logged.
            context.registerReceiver(screenStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterScreenStateReceiver(Context context) {
        try {
            // Only the instance that was registered can be unregistered
            if (screenStateReceiver != null) {
                context.unregisterReceiver(screenStateReceiver);
                screenStateReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
