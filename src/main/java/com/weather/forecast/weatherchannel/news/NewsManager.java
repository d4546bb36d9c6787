package com.weather.forecast.weatherchannel.news;

import android.content.Context;

/**
 * Sets up the daily weather summary when the application starts.
 */
public class NewsManager {
    private static Context appContext;

    // Keeps the application context, on which prepare registers the receiver
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Registers ScreenStateReceiver at runtime, since SCREEN_ON reaches no manifest receiver;
     * on each screen-on it decides whether to show the summary.
     */
    public static void prepare(Context context) {
        WeatherNewsPrefs.registerScreenStateReceiver(appContext);
    }
}
