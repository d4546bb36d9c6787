/*
 * Enumerates wind speed units, each carrying a value equal to its name. getList asks
 * WeatherUtils.getWindSpeedUnit for a label for each constant in order, so index 0 is Mph, 1 is
 * Kmh and 2 is Ms.
 */
package com.weather.forecast.weatherchannel.models;

import android.content.Context;

import com.weather.forecast.weatherchannel.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms");

    protected String value;

    public String getValue() {
        return value;
    }

    private WindSpeed(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> dataSet = new ArrayList<>();
        for (WindSpeed w : values()) {
            dataSet.add(WeatherUtils.getWindSpeedUnit(context, w));
        }

        return dataSet;
    }
}
