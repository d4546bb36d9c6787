/*
 * Keeps an ongoing status-bar notification, id 1122, showing the current temperature, condition,
 * place and time for one saved place. refreshWeather picks the place, either the stored current
 * location or the first saved address. It reads cached weather for that place's coordinates, shows
 * it, and asks the network only when the cache is missing or older than fifteen minutes. The
 * network reply arrives in onSuccess, which redraws through showNotification and stores the fresh
 * weather. The weather, address and formattedAddress fields carry state between these steps, so
 * weather must be set before showNotification can draw anything.
 */
package com.weather.forecast.weatherchannel.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.network.ActivityCallback;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.network.WeatherRequest;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;

import java.lang.reflect.Type;

public class NotificationService extends IntentService implements Response.ErrorListener, ActivityCallback {
    /**
     * Last weather drawn; set from the cache in refreshWeather or from the network reply in
     * onSuccess.
     */
    private WeatherEntity weather;
    private Address address = new Address();
    /**
     * Place label shown in the notification; only refreshWeather sets it, so a redraw from
     * onSuccess reuses the label from the run that sent the request.
     */
    private String formattedAddress;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent's content is ignored, so every start does the same refresh.
        refreshWeather();
    }

    public void refreshWeather() {
        // When the current-location setting is on, the stored current address is used even if it
        // is null, and the saved list is not consulted.
        boolean canShowCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type typeAddress = new TypeToken<Address>() {
        }.getType();
        // Reset so that a place from an earlier run is not reused when neither source gives one.
        address = null;
        if (canShowCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", typeAddress, this);
        } else if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() > 0) {
            address = Preference.getAddressList(this).get(0);
        }
        if (address == null) {
            // With no place the notification is removed, and the guard below then stops all
            // further work.
            NotificationManagerCompat.from(this).cancel(1122);
        }
        // An address without coordinates is skipped silently, leaving any earlier notification as
        // it was.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            weather = ApplicationModules.getInstants().getWeatherData(this, lat, lng);
            if (weather != null) {
                showNotification();
                // 900000 ms is 15 minutes: data saved 10 minutes ago is shown and kept, while data
                // 20 minutes old is shown first and then replaced through a network request.
                if (System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }
            // With no network nothing more happens, so a stale or missing cache stays as it is.
            if (WeatherUtils.isNetworkAvailable(this)) {
                new WeatherRequest(RequestType.NOTIFI_TEMP_WEATHER, this).requestWeather(lat, lng, -1L);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        // The preference is checked first, so turning the setting off removes the notification
        // even when weather is null.
        if (!PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", this)) {
            NotificationManagerCompat.from(this).cancel(1122);
        } else if (weather != null) {
            Currently currently = weather.getCurrently();
            int temp;
            String content;
            // The unit setting is stored as a string; anything but "true" (case ignored) means
            // Celsius, which is then converted from the Fahrenheit value in Currently.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", this));
            // Negative temperatures use icon levels placed after the positive range
            if (isFahrenheit) {
                // The text keeps the signed, rounded value; only temp, used below as the icon
                // level, is remapped.
                temp = (int) Math.round(currently.getTemperature());
                content = temp + "°F" + " (" + WeatherUtils.translateCondition(currently.getSummary(), this) + ")";
                // For example, -5°F becomes level 145, so -1 to -130 map to 141 to 270.
                if (-130 <= temp && temp <= -1) {
                    temp = 140 - temp;
                }
            } else {
                temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                content = temp + "°C" + " (" + WeatherUtils.translateCondition(currently.getSummary(), this) + ")";
                // For example, -5°C becomes level 65, so -1 to -60 map to 61 to 120.
                if (-60 <= temp && temp <= -1) {
                    temp = 60 - temp;
                }
            }

            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification.Builder builder = new Notification.Builder(this);
            if (isFahrenheit) {
                // The second argument selects a level inside the level-list drawable, so each
                // whole degree can show its own small icon.
                builder.setSmallIcon(R.drawable.temp_image_f, temp);
            } else {
                builder.setSmallIcon(R.drawable.temp_image_c, temp);
            }
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            builder.setContent(remoteViews);
            builder.setOngoing(true);

            // The clock shows when the notification was drawn, not when the weather was fetched.
            String timeSystem = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            if (is12HourFormat()) {
                timeSystem = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
            }
            remoteViews.setTextViewText(R.id.tv_temperature_second, content);
            remoteViews.setTextViewText(R.id.tv_address_second, formattedAddress);
            remoteViews.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getLargeWeatherIcon(currently.getIcon()));
            remoteViews.setImageViewResource(R.id.iv_small_weather, WeatherUtils.getSmallWeatherIcon(currently.getIcon()));
            remoteViews.setTextViewText(R.id.tv_time_system, timeSystem);
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_NO_CLEAR;
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Reusing id 1122 replaces the previous notification instead of adding another, and it
            // is the same id cancelled elsewhere in this class.
            manager.notify(1122, notification);
        }
    }

    /**
     * Read the same way as the unit setting, so anything but "true" means 24-hour time.
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String data) {
        // Only replies to the notification request are handled; other request types are ignored.
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            weather = WeatherUtils.parseWeatherEntity(response);
            // Drawn before the null check: if parsing fails, weather is null, so the notification
            // stays as it was unless the setting is off, in which case it is removed.
            showNotification();
            if (weather != null) {
                // Stamped with the local receipt time, which the 15-minute check in refreshWeather
                // compares against.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    String lat = String.valueOf(address.getGeometry().getLocation().getLat());
                    String lng = String.valueOf(address.getGeometry().getLocation().getLng());
                    // Cached under a key built from the address coordinates as strings.
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getKeyWeatherData(lat, lng), weather);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String mes) {

    }

}
