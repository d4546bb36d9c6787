/*
 * Pairs a minimum and a maximum temperature as integers, both set through the constructor.
 */
package com.weather.forecast.weatherchannel.models.radar;

public class RadarModel {
    public int minTemperature;
    public int maxTemperature;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
