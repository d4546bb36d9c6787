package com.weather.forecast.weatherchannel.weather.listener;

import android.view.View;

/**
 * Told when an action view (a list row, a lock-screen button) is clicked.
 */
public interface ActionListener {
    void onAction(View view, boolean isDetails);
}
