/*
 * Callbacks RadarPresenter uses to send the screen its settings, the found address and a ready
 * radar URL or HTML page, plus radar type selection.
 */
package com.weather.forecast.weatherchannel.radar;

import com.weather.forecast.weatherchannel.models.AppSettings;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.radar.base.BaseView;

public interface RadarView extends RadarTypeListener, BaseView {
    void onSettingsLoaded(AppSettings settings);

    void onAddressLoaded(Address address);

    void onRadarUrlReady(String url);
}
