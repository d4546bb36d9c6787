/*
 * Plain holder for one forecast day's (or hour's) icon, millisecond time, and high and low temperatures.
 */
package com.weather.forecast.weatherchannel.widgets.hourly;

public class HourlyItem {
    public String icon;
    public long time;
    public double maxTemp;
    public double minTemp;

    public HourlyItem() {
        this.time = 0;
        this.icon = "";
    }

}
