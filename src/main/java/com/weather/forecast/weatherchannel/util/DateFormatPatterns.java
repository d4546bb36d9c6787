package com.weather.forecast.weatherchannel.util;

/**
 * Patterns tried, in order, against the device's medium date text at first run; the first one
 * that prints the same text is kept as DATE_FORMAT.
 */
public class DateFormatPatterns {

    public static final String[] patterns = {
            "MMM d, yyyy",
            "MMM dd, yyyy",
            "d MMM yyyy",
            "dd MMM yyyy",
            "d MMM, yyyy",
            "MM/dd/yyyy",
            "dd/MM/yyyy",
            "yyyy/MM/dd",
            "M/d/yyyy",
            "d/M/yyyy",
            "MM-dd-yyyy",
            "dd-MM-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "d.M.yyyy",
            "yyyy.MM.dd"
    };
}
