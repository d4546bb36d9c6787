package com.weather.forecast.weatherchannel.models.weather;

import java.util.ArrayList;

/**
 * The "hourly" block of a forecast answer.
 */
public class Hourly {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
