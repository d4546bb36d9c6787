package com.weather.forecast.weatherchannel.weather.listener.data;

/**
 * Told when the shown weather data is loaded or must be redrawn.
 */
public interface DataListener {
    void onDataLoaded();

    void onDataChanged();
}
