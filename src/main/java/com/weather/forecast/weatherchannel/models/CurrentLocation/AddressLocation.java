/*
 * Carries the formatted address, readable only through its getter, and a public list of address
 * components that callers read directly.
 */
package com.weather.forecast.weatherchannel.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One result of a reverse geocoding answer.
 */
public class AddressLocation implements Serializable {
    private String formatted_address;

    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
