/*
 * Holds the chosen temperature and wind speed units as strings; the no-argument constructor
 * defaults to "C" and the Kmh constant's name.
 */
package com.weather.forecast.weatherchannel.models;

public class AppSettings {
    public String temperature;
    public String windSpeed;

    public AppSettings() {
        temperature = "C";
        windSpeed = WindSpeed.Kmh.toString();
    }

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
