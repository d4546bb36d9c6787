/*
 * Describes a radar option by its title, its type string and two int icon values, one normal and
 * one active.
 */
package com.weather.forecast.weatherchannel.models.radar;

public class RadarType {
    public String title;
    public String type;
    public int icon;
    public int iconActive;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
