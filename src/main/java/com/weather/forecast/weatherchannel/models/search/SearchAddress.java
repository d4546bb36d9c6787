/*
 * Serializable search result set holding a key, empty by default, and a list of entities that
 * starts null.
 */
package com.weather.forecast.weatherchannel.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
    public String key;

    public List<SearchAddressEntity> results;

    public SearchAddress() {
        key = "";
    }
}
