package com.weather.forecast.weatherchannel.weather.listener.time;

/**
 * Told when the shown clock must be redrawn, for example after the time format changed.
 */
public interface TimeListener {
    void updateTime();
}
