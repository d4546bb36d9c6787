package com.weather.forecast.weatherchannel.weather.listener.location;

/**
 * Redraws the local time of the place, each minute and when the time format changes.
 */
public interface LocationListener {
    void updateHourText();
}
