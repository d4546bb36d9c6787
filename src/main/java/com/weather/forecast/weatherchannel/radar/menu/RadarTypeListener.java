package com.weather.forecast.weatherchannel.radar.menu;

import com.weather.forecast.weatherchannel.models.radar.RadarType;

/**
 * Callback fired when a radar type row is tapped.
 */
public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
