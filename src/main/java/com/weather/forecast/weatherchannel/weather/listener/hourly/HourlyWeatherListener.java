package com.weather.forecast.weatherchannel.weather.listener.hourly;

/**
 * Redraws the hourly times and sunrise/sunset when the 12/24-hour format changes.
 */
public interface HourlyWeatherListener {
    void refreshSunAndHours();
}
