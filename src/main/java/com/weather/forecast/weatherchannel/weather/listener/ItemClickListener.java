package com.weather.forecast.weatherchannel.weather.listener;

import android.view.View;

/**
 * Told when a list row is touched, before its click is handled.
 */
public interface ItemClickListener {
    void onItemTouch(View view, int position);
}
