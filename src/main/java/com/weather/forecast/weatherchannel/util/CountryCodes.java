package com.weather.forecast.weatherchannel.util;

/**
 * ISO country codes as the IP lookup gives them (country_code).
 */
public class CountryCodes {

    /**
     * Countries that use Fahrenheit; first-run settings turn on °F for them.
     */
    public static final String[] FAHRENHEIT_COUNTRY_CODES = {
            "US", "BS", "BZ", "KY", "PW", "PR", "GU", "VI"
    };

    /**
     * Countries that use miles and inches; first-run settings set wind to mph and precipitation
     * to inches for them.
     */
    public static final String[] IMPERIAL_COUNTRY_CODES = {
            "US", "LR", "MM"
    };
}
