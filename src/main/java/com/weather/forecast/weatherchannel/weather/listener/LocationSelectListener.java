package com.weather.forecast.weatherchannel.weather.listener;

import android.view.View;

/**
 * Told when a row of a place or day list is tapped; the adapters pass false for isLongPress.
 */
public interface LocationSelectListener {
    void onItemClick(View view, int position, boolean isLongPress);
}
