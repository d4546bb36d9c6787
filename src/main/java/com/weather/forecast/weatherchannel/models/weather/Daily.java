package com.weather.forecast.weatherchannel.models.weather;

import java.util.ArrayList;

/**
 * The "daily" block of a forecast answer.
 */
public class Daily {
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
