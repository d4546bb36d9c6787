package com.weather.forecast.weatherchannel.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the addresses of the forecast, place search / reverse geocoding and IP-location services.
 * All of them sit under one base, read from the system property "weather.server" and defaulting to
 * this machine.
 */
public class UrlBuilder {
    public static final String SERVER_PROPERTY = "weather.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    public static String getBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /**
     * Forecast for a place: currently, hourly and daily. A time of 0 or less means now; otherwise it
     * is in seconds.
     */
    public static String buildWeatherUrl(double lat, double lng, long time) {
        String url = getBaseUrl() + "/forecast/" + lat + "," + lng;
        if (time > 0) {
            url += "," + time;
        }
        return url;
    }

    public static String buildSearchUrl(String query) {
        return getBaseUrl() + "/geocode/json?address=" + encode(query);
    }

    public static String buildReverseGeocodeUrl(double lat, double lng) {
        return getBaseUrl() + "/geocode/json?latlng=" + lat + "," + lng;
    }

    /**
     * The place of the caller's own address.
     */
    public static String buildIpLocationUrl() {
        return getBaseUrl() + "/iplocation";
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
