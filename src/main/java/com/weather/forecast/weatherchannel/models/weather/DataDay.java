/*
 * Gson fills this record of one forecast day from the JSON, and it is read only through getters.
 * Unlike DataHour, it does not extend Currently. It repeats most of those fields, has no single
 * temperature, and holds a min/max pair plus sun and moon times. The daily chart's bar height is
 * the max minus the min in displayed degrees, so a max of 78 and a min of 61 give a bar of 17.
 */
package com.weather.forecast.weatherchannel.models.weather;

import java.io.Serializable;

/**
 * One day of the "daily" block (same units as {@link Currently}; sunrise and sunset in seconds, moonPhase
 * a fraction of the lunation as text); Serializable because it goes into Bundles.
 */
public class DataDay implements Serializable {
    /**
     * Seconds since the epoch, like the other time fields here. Multiply by 1000 for millisecond
     * APIs.
     */
    private long time;
    private String summary;
    private String icon;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private float uvIndex;
    private double precipIntensity;
    private String precipProbability;
    private String precipType;
    private double ozone;
    /**
     * Together with temperatureMax, this gives the day's range the chart scales against the widest
     * range of the week.
     */
    private double temperatureMin;
    private double temperatureMax;
    /**
     * Only the apparent maximum is kept; there is no apparent minimum for the day.
     */
    private double apparentTemperatureMax;
    /**
     * Seconds since the epoch, so 1000 times this value is the sunrise in milliseconds. sunsetTime
     * works the same way.
     */
    private long sunriseTime;
    private long sunsetTime;
    /**
     * A fraction of the lunation as text, where 0 is a new moon and 0.5 a full moon. It must be
     * parsed before any arithmetic.
     */
    private String moonPhase;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public float getUvIndex() {
        return uvIndex;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getOzone() {
        return ozone;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }
}
