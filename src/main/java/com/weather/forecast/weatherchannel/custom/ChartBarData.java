package com.weather.forecast.weatherchannel.custom;

/**
 * One day's bar of the daily min/max chart. HomeFragment fills the week-wide fields
 * (maxHeightBar, minDayTemp, maxDayTemp, parentHeight) after building every bar, and
 * ChartDailyAdapter scales the bar from them.
 */
public class ChartBarData {
    // The day's max minus min, in whole displayed degrees
    public int heightBar;
    public int minTemp;
    public int maxTemp;
    // The widest daily range of the week
    public int maxHeightBar;
    public int minDayTemp;
    public int maxDayTemp;
    // Height in pixels of every chart cell
    public int parentHeight;

    public ChartBarData(int heightBar, int minTemp, int maxTemp) {
        this.heightBar = heightBar;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
    }
}
