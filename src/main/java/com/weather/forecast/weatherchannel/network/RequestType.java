package com.weather.forecast.weatherchannel.network;

/**
 * Says which request an answer belongs to, so one receiver can tell its answers apart.
 */
public enum RequestType {
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY,
    LOCK_WEATHER,
    NOTIFI_WEATHER,
    NOTIFI_TEMP_WEATHER,
    CURRENT_LOCATION_IP,
    LOCATION_REQUEST,
    ADDRESS_DETAILS
}
