package com.weather.forecast.weatherchannel.models.weather;

/**
 * One hour of the "hourly" block: the fields of {@link Currently} plus ozone; Serializable because it
 * goes into Bundles.
 */
public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
