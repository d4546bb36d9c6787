/*
 * Enumerates precipitation units, each carrying its short code as value. getList asks
 * WeatherUtils.getPrecipitationUnit for a label for each constant in declaration order. List index
 * therefore matches ordinal: 0 is mm and 1 is in.
 */
package com.weather.forecast.weatherchannel.models;

import android.content.Context;

import com.weather.forecast.weatherchannel.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm("mm"),
    in("in");

    protected String value;

    public String getValue() {
        return value;
    }

    private Precipitation(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> dataSet = new ArrayList<>();
        for (Precipitation p : values()) {
            dataSet.add(WeatherUtils.getPrecipitationUnit(context, p));
        }

        return dataSet;
    }
}
