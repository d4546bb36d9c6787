/*
 * Refreshes home-screen widgets for one place at a time, fetching weather only when needed.
 * onStartCommand takes an address from the start intent's extras and hands it to refreshWidget.
 * Depending on screen state and cache age, refreshWidget asks for the current location by IP,
 * sends a weather request, or just redraws. Replies come back through onSuccess and onError on
 * this object, which save weather, clear widget state for the lat,lng key and redraw every widget.
 * The static pendingAddressKeys set in AppWidgetHelper ties these together: onError adds a key, a
 * successful reply removes it, and refreshWidget sends nothing while the key is present.
 */
package com.weather.forecast.weatherchannel.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.network.ActivityCallback;
import com.weather.forecast.weatherchannel.network.IpLocationRequest;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.network.WeatherRequest;
import com.weather.forecast.weatherchannel.util.PermissionHelper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.widgets.AppWidgetHelper;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.LocationNetwork;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;

import java.lang.reflect.Type;
import java.text.DecimalFormat;

public class WidgetService extends JobIntentService implements ActivityCallback {
    private IpLocationRequest locationTracker;
    private WeatherRequest weatherRequest;
    /**
     * Set to the service itself in onCreate; used wherever a Context is needed, including in
     * delayed callbacks.
     */
    private Context context;

    @Override
    protected void onHandleWork(Intent intent) {
        // The job path only logs; the refresh work is driven from onStartCommand.
        DebugLog.loge("");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Both request helpers are built once per service instance with this object as their
        // callback, so their replies reach onSuccess and onError here.
        locationTracker = new IpLocationRequest(this);
        weatherRequest = new WeatherRequest(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // A missing or wrong extra throws and is only logged, so the call still reaches super.
            try {
                Bundle bundle = intent.getExtras();
                // Only intents carrying the refresh key are acted on, and the address comes from
                // the serialized ADDRESS_ENTITY extra.
                if (bundle.containsKey("com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH")) {
                    Address address = (Address) bundle.getSerializable("ADDRESS_ENTITY");
                    DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                    refreshWidget(address);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }

    public void refreshWidget(final Address address) {
        // Nothing happens offline or without an address, so the widgets keep showing what they
        // had.
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            return;
        }
        DebugLog.logd("address_id: " + address.getFormatted_address());

        if (WeatherUtils.isScreenOn(context)) {
            // A current-location entry with no coordinates yet starts an IP lookup, answered as
            // CURRENT_LOCATION_IP in onSuccess, and also starts LocationService when location
            // permission is granted.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                locationTracker.requestCurrentLocation(context);
                if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                    Intent locationService = new Intent(context, LocationService.class);
                    context.startService(locationService);
                }
            } else {
                final double lat = address.getGeometry().getLocation().getLat();
                final double lng = address.getGeometry().getLocation().getLng();
                WeatherEntity weatherOld = ApplicationModules.getInstants().getWeatherData(context, lat, lng);
                // A zero coordinate is treated as unknown, and a place whose last request failed
                // waits until the refresh button or a success clears its pending mark; either way no
                // request is sent and the widgets are not redrawn.
                if (lat == 0 || lng == 0 || AppWidgetHelper.pendingAddressKeys.contains(lat + "," + lng)) return;
                // 1800000 ms is 30 minutes: a cache written 40 minutes ago, or no cache at all,
                // triggers a request, while one written 10 minutes ago is reused.
                if (weatherOld == null || System.currentTimeMillis() - weatherOld.getUpdatedTime() >= 1800000L) {
                    // The "lat,lng" key comes back as data in onSuccess and identifies which
                    // widget state to clear.
                    weatherRequest.setAddressKey(lat + "," + lng);
                    weatherRequest.requestWeather(lat, lng, 0L);
                } else {
                    // With a fresh cache, the widgets are redrawn after 3 seconds without sending
                    // any request.
                    new Handler().postDelayed(() -> {
                        AppWidgetHelper.clearWidgetState(WeatherUtils.joinPair(lat, lng));
                        WeatherUtils.updateAllWidgets(context);
                    }, 3000L);
                }
            }
        } else {
            // With the screen off, no request is sent; widget state is cleared and the widgets are
            // redrawn from stored data, and an address without geometry only prints its exception.
            try {
                final double lat = address.getGeometry().getLocation().getLat();
                final double lng = address.getGeometry().getLocation().getLng();
                AppWidgetHelper.clearWidgetState(WeatherUtils.joinPair(lat, lng));
                WeatherUtils.updateAllWidgets(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String data) {
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(response);
            // A reply that cannot be parsed is dropped without touching the widgets or the pending
            // set.
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // Weather is saved only when the reply carried back an address key.
                if (data != null) {
                    // The storage key comes from the reply's own coordinates, cut to at most four
                    // decimals with trailing zeros dropped; for example, 21.028511 and 105.80 give
                    // "21.0285,105.8".
                    DecimalFormat decimalFormat = new DecimalFormat("#.####");
                    String latlng = decimalFormat.format(Double.parseDouble(weatherEntity.getLatitude()))
                            + "," + decimalFormat.format(Double.parseDouble(weatherEntity.getLongitude()));
                    ApplicationModules.getInstants().saveWeatherData(context, latlng, weatherEntity);
                }
                // data is the lat,lng key set before the request, and the redraw waits one second
                // after the state is cleared.
                AppWidgetHelper.clearWidgetState(data);
                new Handler().postDelayed(() -> {
                    WeatherUtils.updateAllWidgets(context);
                }, 1000);

                // A successful result removes the address from the pending set that onError
                // fills.
                if (AppWidgetHelper.pendingAddressKeys.contains(data)) {
                    AppWidgetHelper.pendingAddressKeys.remove(data);
                }
            }
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            // parseLocation returns null on bad input; the exception this causes below is caught,
            // and the address then keeps only a placeholder name and no coordinates.
            LocationNetwork locationNetwork = parseLocation(response);
            Address address = new Address();
            address.isCurrentAddress = true;
            try {
                address.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                // Stored under the same current-address key that NotificationService reads.
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception ex) {
                address.setFormatted_address(context.getString(R.string.txt_advertisement));
            }
            WeatherUtils.updateAllWidgets(context);
            // The new address goes straight back into refreshWidget: with coordinates it follows
            // the cache-or-request path, and without them, with the screen on, it asks for the
            // location again.
            refreshWidget(address);
        }
    }

    /**
     * Parses in two steps, first text to JsonObject and then to LocationNetwork; any exception is
     * printed and null is returned.
     */
    private LocationNetwork parseLocation(String response) {
        LocationNetwork locationNetwork = null;
        try {
            Gson gson = new Gson();
            JsonObject mainJson = gson.fromJson(response, JsonObject.class);
            Type localisationType = new TypeToken<LocationNetwork>() {
            }.getType();
            locationNetwork = gson.fromJson(mainJson, localisationType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationNetwork;
    }

    @Override
    public void onError(RequestType requestType, int code, String addressKey) {
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // On error, the address key is marked pending, once, whether or not
            // weather is cached for it, so the redraw below starts no new request.
            if (!AppWidgetHelper.pendingAddressKeys.contains(addressKey)) {
                AppWidgetHelper.pendingAddressKeys.add(addressKey);
            }
            // The widgets for this key are still cleared and redrawn from whatever is cached.
            AppWidgetHelper.clearWidgetState(addressKey);
            WeatherUtils.updateAllWidgets(context);
        }
    }
}
