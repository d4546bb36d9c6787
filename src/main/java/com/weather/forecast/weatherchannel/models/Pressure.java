/*
 * Enumerates pressure units, each carrying its short code as value. getList asks
 * WeatherUtils.getPressureUnit for a label for each constant in declaration order. List index
 * therefore matches ordinal, from 0 for mmHg to 3 for mbar.
 */
package com.weather.forecast.weatherchannel.models;

import android.content.Context;

import com.weather.forecast.weatherchannel.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar");

    protected String value;

    public String getValue() {
        return value;
    }

    private Pressure(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> dataSet = new ArrayList<>();
        for (Pressure p : values()) {
            dataSet.add(WeatherUtils.getPressureUnit(context, p));
        }

        return dataSet;
    }
}
