/*
 * Stores and reads one integer location position under the "POSITION" key through
 * PreferenceHelper; the instance holds no state, so any instance reads and writes the same value.
 */
package com.weather.forecast.weatherchannel.models;

import android.content.Context;

import com.weather.forecast.weatherchannel.database.PreferenceHelper;

public class LocationPrefereceHelper {
    public LocationPrefereceHelper() {

    }

    public void setLocationPosition(int pos, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", pos, context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }
}
