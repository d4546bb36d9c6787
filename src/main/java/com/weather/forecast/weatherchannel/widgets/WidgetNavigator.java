/*
 * Chooses which saved address a widget shows and pages through the address list. Each method reads
 * the list from ApplicationModules and drops a leading entry that has no geometry. It then works
 * out a position and saves it through AppWidgetHelper.saveWidgetAddress, together with the
 * address's lat/lng key. The paging methods then broadcast an update to every widget of the given
 * provider, so each redraws from its stored position. loadWeather forwards to the weather store.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import java.util.List;

public class WidgetNavigator {
    public WidgetNavigator()
    {

    }




    /**
     * Returns what the store holds for these coordinates. The 5x3 provider treats null as no data
     * yet and starts a refresh.
     */
    public WeatherEntity loadWeather(Context context, Object latitude, Object longitude) {
        return ApplicationModules.getInstants().getWeatherData(context, latitude, longitude);
    }



    /**
     * The position is clamped into range, and the clamped position is saved back for appWidgetId
     * so the stored entry always points at a valid address. With no addresses, it saves an empty
     * id at position 0 and returns null.
     */
    public Address selectAddress(Context context, int position, int appWidgetId) {
        Address address = null;
        // All three address methods filter the list the same way, so a stored position means the
        // same index in each of them.
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty() && addresses.get(0).getGeometry() == null) addresses.remove(0); // current-place placeholder: no place yet

        if (!addresses.isEmpty()) {
            if (position < 0) {
                position = 0;
            }
            // Clamping example with 3 addresses: a stored 5 becomes 2, and -1 (no entry) becomes
            // 0.
            if (position >= addresses.size()) {
                position = addresses.size() - 1;
            }

            address = addresses.get(position);
            // The address id is the joined lat/lng pair, the same key the provider builds when it
            // checks pending refreshes.
            AppWidgetHelper.saveWidgetAddress(context, appWidgetId, WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), position);
        } else {
            AppWidgetHelper.saveWidgetAddress(context, appWidgetId, "", 0);
        }

        return address;
    }

    public void showNextAddress(Context context, int widgetId, Class providerClass) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty() && addresses.get(0).getGeometry() == null) addresses.remove(0); // current-place placeholder: no place yet
        // This is -1 when the widget has no stored entry.
        int position = AppWidgetHelper.getWidgetAddressPosition(context, widgetId);
        DebugLog.loge("[" + widgetId + "]: " + position);
        if (!addresses.isEmpty()) {
            int nextPosition = position + 1;
            // Wraps forward. With 3 addresses, 2 or any stale larger value goes to 0, 0 goes to 1,
            // and -1 goes to 0 through the else branch as -1 + 1.
            if (position >= addresses.size() - 1) { // the last address in the list
                nextPosition = 0;
                Address address = addresses.get(nextPosition);
                AppWidgetHelper.saveWidgetAddress(context, widgetId, WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), nextPosition);
            } else {
                Address address = addresses.get(nextPosition);
                String addressId = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                AppWidgetHelper.saveWidgetAddress(context, widgetId, addressId, nextPosition);
            }
        }

        // The broadcast goes out even when the list is empty, so the provider still redraws and
        // shows its empty layout.
        notifyWidgetUpdate(context, providerClass);
        // Logs the position read back after the save.
        DebugLog.loge("-> [" + widgetId + "]: " + AppWidgetHelper.getWidgetAddressPosition(context, widgetId));

    }

    public void showPreviousAddress(Context context, int widgetId, Class providerClass) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty() && addresses.get(0).getGeometry() == null) addresses.remove(0); // current-place placeholder: no place yet
        int position = AppWidgetHelper.getWidgetAddressPosition(context, widgetId);
        DebugLog.loge("[" + widgetId + "]: " + position);
        if (!addresses.isEmpty()) {
            int prevPosition = position - 1;
            // Steps back only from positions 1 to size-1. A position of 0, -1 or a stale value
            // past the end wraps to the last address. With 3 addresses: 2 becomes 1, 0 becomes 2,
            // and 7 becomes 2.
            if (position > 0 && position <= addresses.size() - 1) {
                Address address = addresses.get(prevPosition);
                AppWidgetHelper.saveWidgetAddress(context, widgetId, WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), prevPosition);
            } else {
                prevPosition = addresses.size() - 1;
                Address address = addresses.get(prevPosition);
                AppWidgetHelper.saveWidgetAddress(context, widgetId, WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), prevPosition);
            }
        }

        notifyWidgetUpdate(context, providerClass);
        DebugLog.loge("-> [" + widgetId + "]: " + AppWidgetHelper.getWidgetAddressPosition(context, widgetId));

    }

    public void notifyWidgetUpdate(Context context, Class providerClass) {
        Intent intent = new Intent(context, providerClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The update goes explicitly to providerClass and carries every placed widget id of that
        // provider, so all of its instances redraw, not just the one that was paged.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, providerClass));
        // No broadcast is sent when no instance of this provider is placed.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);
        }
    }


}
