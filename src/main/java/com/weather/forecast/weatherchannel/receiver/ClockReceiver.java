/*
 * Calls WeatherUtils.updateAllWidgets for every broadcast it receives, whatever its action, after
 * logging a tick.
 */
package com.weather.forecast.weatherchannel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

public class ClockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.logd("ON_TICK");
		WeatherUtils.updateAllWidgets(context);
	}
}
