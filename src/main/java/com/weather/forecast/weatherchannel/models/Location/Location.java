package com.weather.forecast.weatherchannel.models.Location;

import java.io.Serializable;

/**
 * A point as "geometry.location" in a geocoding answer: lat and lng in degrees.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
