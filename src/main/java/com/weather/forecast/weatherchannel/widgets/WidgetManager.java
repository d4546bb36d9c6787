package com.weather.forecast.weatherchannel.widgets;

import android.content.Context;

/**
 * Sets up the widgets' clock when the application starts.
 */
public class WidgetManager {
    private static Context appContext;

    // Keeps the application context, on which prepare registers the receiver
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Registers ClockReceiver at runtime, since TIME_TICK reaches no manifest receiver; it redraws
     * the widgets every minute.
     */
    public static void prepare(Context context) {
        AppWidgetHelper.registerClockReceiver(appContext);
    }
}
