/*
 * Loads the address and unit settings for the radar screen, and hands the view a radar URL built
 * from the stored radar type and the address coordinates. start refreshes the settings, looks up
 * the address by name and, if it is found, stores its latitude and longitude and calls loadRadar.
 * Later reloads reuse those coordinates.
 */
package com.weather.forecast.weatherchannel.radar;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.AppSettings;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.radar.base.ViewRef;
import com.weather.forecast.weatherchannel.radar.layers.RadarProvider;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

public class RadarPresenter extends ViewRef<RadarView> {
    private String addressName = "";
    /**
     * Stay 0 until an address is found, so a loadRadar before that builds the URL for coordinates
     * 0, 0.
     */
    private double latitude = 0;
    private double longitude = 0;
    private int radarCode = 0;
    private String temperatureUnit = "";
    private String windSpeedUnit = "";
    private AppSettings settings;
    private Context context;

    public RadarPresenter(Context context, String addressName) {
        this.context = context;
        this.addressName = addressName;
    }

    @Override
    public void clearView() {
        super.clearView();
    }

    public void start() {
        updateSettings();
        loadAddress();
    }

    public void loadAddress() {
        try {
            // Any exception from the lookup or from the view callback is logged and skips the
            // radar load.
            Address address = ApplicationModules.getAddressByName(context, addressName);
            // The view is told even when the lookup returns null, before the coordinates are
            // checked.
            getView().onAddressLoaded(address);
            if (address != null) {
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                loadRadar();
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public void loadRadar() {
        // Settings are refreshed first, so unit changes made elsewhere are reported before each
        // load.
        updateSettings();
        String url = RadarProvider.buildRadarUrl(context, PreferenceHelper.getRadarType(context), latitude, longitude);
        // The view may already have been cleared by onDestroy, in which case the URL is dropped.
        if (getView() != null) {
            getView().onRadarUrlReady(url);
        }
    }

    private void updateSettings() {
        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        // Falls back to Kmh when no wind speed unit is stored.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        if (getView() != null) {
            getView().onSettingsLoaded(settings);
        }
    }

}
