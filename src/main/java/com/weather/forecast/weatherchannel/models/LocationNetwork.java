package com.weather.forecast.weatherchannel.models;

/**
 * An IP-location answer: the caller's city, country name, ISO country code and position.
 */
public class LocationNetwork {
    private String city;
    private String country;
    public String country_code;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
