/*
 * Broadcast receiver that starts GetDataService on each screen-on broadcast, but only when
 * WeatherNewsPrefs allows weather news; broadcasts with other actions are just logged.
 */
package com.weather.forecast.weatherchannel.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.loge("action: " + action);
        // A null action is checked first, so an action-less intent is ignored instead of throwing.
        if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {
            startNewsService(context);
        }
    }

    public void startNewsService(Context context) {
        DebugLog.loge("can Show Weather News: " + WeatherNewsPrefs.shouldShowWeatherNews(context));
        if (WeatherNewsPrefs.shouldShowWeatherNews(context)) {
            try {
                Intent intent = new Intent(context, GetDataService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Exceptions from startService, such as the platform refusing a background start,
                // are caught and printed, so the receiver always returns normally.
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
