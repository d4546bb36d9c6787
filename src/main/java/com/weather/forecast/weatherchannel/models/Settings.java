/*
 * Serializable set of user toggles for 12-hour time, Fahrenheit, lock screen and two kinds of
 * notification, all off by default.
 */
package com.weather.forecast.weatherchannel.models;

import java.io.Serializable;

public class Settings implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;

    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;
}
