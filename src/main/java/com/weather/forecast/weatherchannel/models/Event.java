/*
 * Single event constant, named for a change in weather news status.
 */
package com.weather.forecast.weatherchannel.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED
}
