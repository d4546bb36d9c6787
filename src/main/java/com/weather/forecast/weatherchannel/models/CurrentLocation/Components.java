/*
 * Plain holder for one address component's long and short names and its type list, all initialised
 * empty rather than null.
 */
package com.weather.forecast.weatherchannel.models.CurrentLocation;

import java.util.ArrayList;

public class Components {
    public String long_name;

    public String short_name;

    public ArrayList<String> types;

    public Components() {
        long_name = "";
        short_name = "";
        types = new ArrayList<>();
    }
}
