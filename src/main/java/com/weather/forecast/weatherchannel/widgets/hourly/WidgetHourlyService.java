/*
 * Gives each bound hourly list its own HourlyRemoteViewsFactory, built from this service and the
 * intent that carries the widget id.
 */
package com.weather.forecast.weatherchannel.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyRemoteViewsFactory(this, intent);
    }
}
