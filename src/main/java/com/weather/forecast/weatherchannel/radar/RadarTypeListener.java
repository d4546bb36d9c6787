/*
 * Delivers a selected radar type; RadarActivity switches the map layer in response.
 */
package com.weather.forecast.weatherchannel.radar;

import com.weather.forecast.weatherchannel.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType type);
}
