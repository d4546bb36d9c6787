/*
 * Serializable single search hit with an address name, a country name and coordinates; strings
 * default to empty and coordinates to zero.
 */
package com.weather.forecast.weatherchannel.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public String address_name;
    public String country_name;

    public double latitude;
    public double longitude;

    public SearchAddressEntity() {
        address_name = "";
        country_name = "";

        latitude = 0;
        longitude = 0;
    }
}
