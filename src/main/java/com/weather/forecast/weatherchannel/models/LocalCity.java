/*
 * Serializable city record with the same fields and defaults as FamousCity: names start empty,
 * coordinates at zero and selected false.
 */
package com.weather.forecast.weatherchannel.models;

import java.io.Serializable;

public class LocalCity implements Serializable {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;

    public double latitude;
    public double longitude;
    public boolean selected = false;

    public LocalCity() {
        address_name = "";
        search_name = "";
        city_name = "";
        country_name = "";

        latitude = 0;
        longitude = 0;
    }
}
