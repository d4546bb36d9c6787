/*
 * Serializable city record with display, search, city and country names plus coordinates; strings
 * start empty, coordinates at zero and selected false.
 */
package com.weather.forecast.weatherchannel.models;

import java.io.Serializable;

public class FamousCity  implements Serializable {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;

    public double latitude;
    public double longitude;
    public boolean selected = false;

    public FamousCity() {
        address_name = "";
        search_name = "";
        city_name = "";
        country_name = "";

        latitude = 0;
        longitude = 0;
    }
}
