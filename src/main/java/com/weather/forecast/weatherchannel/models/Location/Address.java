/*
 * Serializable address model carrying an id, formatted text, geometry, country, city and two
 * flags. The two-argument constructor sets only the formatted text and the ad-view flag. Geometry
 * stays null until setGeometry is called, and GetDataService reads coordinates through
 * getGeometry().getLocation(). Country and city start as empty strings, and both flags start
 * false.
 */
package com.weather.forecast.weatherchannel.models.Location;

import java.io.Serializable;

public class Address implements Serializable {
    private int id;
    private boolean isAdView = false;

    public boolean isCurrentAddress = false;

    private String formatted_address;

    private Geometry geometry;

    public String country = "";
    public String city = "";

    public Address() {
    }

    public Address(String formattedAddress, boolean isAdView) {
        this.formatted_address = formattedAddress;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
