/*
 * Serializable place that keeps its coordinates as strings, defaulting to "0", next to full and
 * short address names that start empty.
 */
package com.weather.forecast.weatherchannel.models;

import java.io.Serializable;

public class GeoPlace implements Serializable {
    public String latitude;
    public String longitude;

    public String full_address_name;
    public String short_address_name;

    public GeoPlace() {
        latitude = "0";
        longitude = "0";

        full_address_name = "";
        short_address_name = "";
    }
}
