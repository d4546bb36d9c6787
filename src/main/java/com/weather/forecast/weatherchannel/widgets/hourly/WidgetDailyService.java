/*
 * Gives each bound daily list its own DailyRemoteViewsFactory, built from this service and the
 * binding intent.
 */
package com.weather.forecast.weatherchannel.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DailyRemoteViewsFactory(this, intent);
    }
}
