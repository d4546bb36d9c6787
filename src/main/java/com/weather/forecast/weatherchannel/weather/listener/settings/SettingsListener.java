package com.weather.forecast.weatherchannel.weather.listener.settings;

/**
 * Told when the settings are saved, and when a unit changes.
 */
public interface SettingsListener {
    void onSettingsChanged();

    void onUnitChanged();
}
