package com.weather.forecast.weatherchannel.weather.listener;

/**
 * Told when the lock screen setting is switched; tag names the screen that switched it.
 */
public interface WeatherCallback {
    void onLockScreenChanged(boolean switchOn, String tag);
}
