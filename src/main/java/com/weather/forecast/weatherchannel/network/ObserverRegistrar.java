package com.weather.forecast.weatherchannel.network;

import android.content.Context;

import com.weather.forecast.weatherchannel.news.WeatherNewsPrefs;
import com.weather.forecast.weatherchannel.widgets.AppWidgetHelper;

/**
 * Registers, with the context it is given (the application), the receivers that only a runtime registration
 * receives: the widgets' clock (time tick, locale) and the screen-on receiver of the daily weather
 * summary. Each is unregistered first, so repeated calls keep one of each.
 */
public class ObserverRegistrar {
    private final Context context;

    public ObserverRegistrar(Context context) {
        this.context = context;
    }

    public void register() {
        AppWidgetHelper.unregisterClockReceiver(context);
        AppWidgetHelper.registerClockReceiver(context);
        WeatherNewsPrefs.unregisterScreenStateReceiver(context);
        WeatherNewsPrefs.registerScreenStateReceiver(context);
    }
}
