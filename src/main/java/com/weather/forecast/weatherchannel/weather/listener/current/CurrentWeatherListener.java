package com.weather.forecast.weatherchannel.weather.listener.current;

/**
 * Redraws the current conditions when the temperature or wind speed unit changes.
 */
public interface CurrentWeatherListener {
    void refreshTemperature();

    void refreshWind();
}
