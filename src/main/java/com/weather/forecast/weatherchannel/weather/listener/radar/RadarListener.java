package com.weather.forecast.weatherchannel.weather.listener.radar;

/**
 * Redraws pressure and precipitation values when their unit changes.
 */
public interface RadarListener {
    void refreshPressure();

    void refreshPrecipitation();
}
