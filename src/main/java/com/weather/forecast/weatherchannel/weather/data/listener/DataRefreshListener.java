package com.weather.forecast.weatherchannel.weather.data.listener;

/**
 * Told when a setting that the screen shows has changed, so that it re-reads it.
 */
public interface DataRefreshListener {
    void onDataRefresh();
}
