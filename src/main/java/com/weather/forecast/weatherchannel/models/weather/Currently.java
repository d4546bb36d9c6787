/*
 * Gson fills these private fields from the forecast JSON. There are no setters, so getters are the
 * only way in. DataHour extends this class, so each hour carries every field here.
 */
package com.weather.forecast.weatherchannel.models.weather;

import java.io.Serializable;

/**
 * The "currently" block of a forecast answer: conditions now. Units as sent: time in seconds, °F, mph,
 * inches per hour and hPa; humidity, cloudCover and precipProbability are fractions of 1.
 */
public class Currently implements Serializable {
    /**
     * Seconds since the epoch, so multiply by 1000 before handing it to millisecond-based Date or
     * Calendar APIs.
     */
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    /**
     * A fraction like 0.62 shows as 62% once multiplied by 100.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private float uvIndex;
    private double precipIntensity;
    /**
     * A fraction held as text, so it must be parsed before scaling. For example, "0.35" becomes
     * 35%.
     */
    private String precipProbability;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * The same icon codes WeatherBackgroundMapper switches on. For example, "rain" gives bg_rain,
     * while null or an unknown code gives the partly cloudy day picture.
     */
    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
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
}
