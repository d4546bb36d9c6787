package com.weather.forecast.weatherchannel.util;

public class Constants {

    /**
     * The date formats offered in the unit settings. Each is read both by UtilsLib.getDateTime and
     * as a Joda pattern (DateFormatter), so only letters the two share are used.
     */
    public static final String[] DATE_FORMATS = {
            "MM/dd/yyyy",
            "dd/MM/yyyy",
            "yyyy/MM/dd",
            "MM-dd-yyyy",
            "dd-MM-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy"
    };
}
