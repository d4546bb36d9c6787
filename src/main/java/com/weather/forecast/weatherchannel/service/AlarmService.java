/*
 * Posts a weather notification at most once per day for a scheduled hour. onHandleIntent accepts
 * only intents that carry HOUR_OF_DAY and arrive within the first minutes of that hour. It also
 * skips an intent whose date-and-hour flag matches the stored one. fetchWeather picks an address,
 * shows a notification from cached weather, and requests fresh data through WeatherRequest when
 * the cache is missing or stale. onSuccess parses the reply, shows the notification again and
 * caches the weather. The weather and address fields carry state from fetchWeather into onSuccess.
 */
package com.weather.forecast.weatherchannel.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.network.ActivityCallback;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.network.WeatherRequest;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, ActivityCallback {
    private WeatherEntity weather;
    private Address address = new Address();
    private String locationName;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {

            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinutes);

            // The flag is the date in dd/MM/yyyy form followed by the scheduled hour, so there is
            // one flag per day and hour.
            String notificationFlag = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

            // Example: for a scheduled hour of 7, a run at 07:03 passes (7 == 7 and 3 <= 5). A run
            // at 07:06 or at 08:00 is ignored.
            if (hour == currentHour && (currentMinutes <= 5)) {
                if (!SharedPreference.getString(this, "com.weather.forecast.weatherchannel.pro.DAILY_NOTIFICATION_FLAG", "").equals(notificationFlag)) {
                    // The flag is written before the fetch, so later triggers in the same window
                    // do nothing, even if the fetch shows nothing.
                    SharedPreference.setString(this, "com.weather.forecast.weatherchannel.pro.DAILY_NOTIFICATION_FLAG", notificationFlag);
                    fetchWeather();
                }
            }
        }
    }

    private void showNotification() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Nothing is posted without weather. Because this runs after the cache read and again
        // after a network reply, one run may post twice, and the second post replaces the first
        // under the same id.
        if (weather != null) {
            Currently currently = weather.getCurrently();
            // The temperature is treated as Fahrenheit and shown in Celsius by default; for
            // example, 68 rounds to 20°C. It switches to the rounded Fahrenheit value only when
            // the KEY_TEMPERATURE_F preference string parses as true.
            String temp = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C";
            String condition = "(" + WeatherUtils.translateCondition(currently.getSummary(), this) + ")";
            String tempString = temp + " " + condition;
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", this))) {
                temp = Math.round(currently.getTemperature()) + "°F";
                tempString = temp + " " + condition;
            }

            int icon = WeatherUtils.getLargeWeatherIcon(currently.getIcon());
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new android.app.Notification.Builder(this)
                            .setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                            .setContentTitle(locationName)
                            .setContentText(tempString)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(icon).build();
            // Tapping the notification dismisses it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The fixed id 1100 makes each post replace the previous one, and lets fetchWeather
            // cancel it.
            notificationManager.notify(1100, notification);
        }
    }

    private void fetchWeather() {
        // Use the saved current location or the first saved address, then show and refresh its weather
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type addressType = new TypeToken<Address>() {
        }.getType();
        // The reset means a failed lookup leaves null rather than the address from an earlier run.
        address = null;
        if (isCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                address = Preference.getAddressList(this).get(0);
            }
        }

        if (address == null) {
            // With no address, any earlier daily notification is withdrawn and nothing is fetched.
            NotificationManagerCompat.from(this).cancel(1100);
        }

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            locationName = address.getFormatted_address();
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            weather = ApplicationModules.getInstants().getWeatherData(this, latitude, longitude);
            showNotification();
            // 900000 ms is 15 minutes. Cached data younger than that is kept, and no request is
            // made.
            if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            } else {
                // Without a network, the notification from the cache, if any, is all that is
                // shown.
                if (WeatherUtils.isNetworkAvailable(this))
                    new WeatherRequest(RequestType.NOTIFI_WEATHER, this).requestWeather(latitude, longitude, 0);
            }
        }
    }

    @Override
    public void onSuccess(RequestType type, String response, String tag) {
        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            weather = WeatherUtils.parseWeatherEntity(response);
            showNotification();
            if (weather != null) {
                // Stamping the time makes this data count as fresh for the 15-minute check in
                // fetchWeather.
                weather.setUpdatedTime(System.currentTimeMillis());
                // The cache key is built from the address's coordinates converted to strings, so
                // the data is saved only while an address is set.
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());

                    String latitude = String.valueOf(address.getGeometry().getLocation().getLat());
                    String longitude = String.valueOf(address.getGeometry().getLocation().getLng());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getKeyWeatherData(latitude, longitude), weather);
                }
            }
        }
    }

    @Override
    public void onError(RequestType type, int error_code, String message) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
