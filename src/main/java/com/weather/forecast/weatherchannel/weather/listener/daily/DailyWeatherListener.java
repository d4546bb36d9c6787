package com.weather.forecast.weatherchannel.weather.listener.daily;

/**
 * Redraws the dates when the date format changes.
 */
public interface DailyWeatherListener {
    void refreshDate();
}
