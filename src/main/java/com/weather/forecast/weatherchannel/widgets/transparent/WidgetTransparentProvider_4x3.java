/*
 * Renders a transparent 4x3 home-screen weather widget into RemoteViews and pushes it through
 * AppWidgetManager. updateWidget looks up the widget's saved address through WidgetNavigator and
 * loads cached weather for its coordinates. It then fills in text, icons and lists, or shows dash
 * placeholders and starts a refresh when no weather is cached. The layout from getLayoutId is
 * shared by the full update and by updateLoadingState, which only swaps the static and animated
 * refresh icons. The controller, tempUnit and timeFormat fields are inherited from
 * BaseWidgetProvider, as are the intent, refresh-service and list helpers.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.widgets.AppWidgetHelper;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;
import com.weather.forecast.weatherchannel.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_4x3 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * Device-specific variants are checked in a fixed order (Note8, then S8, then wide), and the
     * first match wins; otherwise the default layout is used. updateWidget and updateLoadingState
     * both call this, so a partial update targets the same view ids as the full one.
     */
    public int getLayoutId(Context context) {
        int newlayoutId = R.layout.view_widget_transparent_4x3;
        if (isNote8Layout(context)) {
            newlayoutId = R.layout.view_widget_transparent_4x3_note8;
        } else if (isS8Layout(context)) {
            newlayoutId = R.layout.view_widget_transparent_4x3_s8;
        } else if (isWideLayout(context)) {
            newlayoutId = R.layout.view_widget_transparent_4x3_hl;
        }
        return newlayoutId;
    }

    @Override
    public void updateLoadingState(Context context, int appWidgetID) {
        // A fresh RemoteViews with only the refresh icons set is applied as a partial update, so it
        // is built from the same layout choice as the full update.
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // While this widget id is marked as updating, the animated icon replaces the static
        // refresh icon; otherwise it is the reverse.
        if (AppWidgetHelper.isWidgetUpdating(appWidgetID)) {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);

        }
        // A partial update merges only these two visibility changes into the widget, so the text
        // and images already shown stay in place.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetID, rv);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        boolean isLoading = false;
        // The navigator is created on the first update and reused by later ones.
        if (controller == null) {
            controller = new WidgetNavigator();
        }
        // The position stored for this widget id selects which saved address it shows.
        int position = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = controller.selectAddress(context, position, appWidgetId);
        RemoteViews rv;
        rv = new RemoteViews(context.getPackageName(), getLayoutId(context));
        rv.setTextViewText(R.id.tv_widget_day, getDateTimeText(context, TimeZone.getDefault().getID()));

        if (address == null) {
            // This replaces the layout built above with a separate 4x2 view. The refresh,
            // list-template and animation intents below are therefore skipped for a missing
            // address.
            rv = buildNotFoundViews(context, appWidgetId);
        } else {
            // The "lat,lng" style key is used only to check pendingAddressKeys, so a refresh
            // already pending for this location is not started twice.
            String key = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            WeatherEntity weatherEntity = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            rv.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            int offsetTime = 0;
            if (weatherEntity != null) {
                try {

                    // The API offset is in hours and is converted to milliseconds, e.g. "5.5"
                    // becomes 19,800,000. If parsing throws, the catch logs it and offsetTime
                    // stays 0, because the time-zone branches below are skipped as well.
                    offsetTime = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // For the device's current location, the device zone wins; other addresses use
                    // the zone id from the weather data. The offset adds DST savings when DST is
                    // in effect now, e.g. a raw +1h zone in summer with 1h DST gives 7,200,000.
                    // TimeZone.getTimeZone falls back to GMT (offset 0) for an unknown id.
                    if (address.isCurrentAddress) {
                        int timeZoneOffsetDefault = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            timeZoneOffsetDefault += TimeZone.getDefault().getDSTSavings();
                        }
                        if (offsetTime != timeZoneOffsetDefault) {
                            offsetTime = timeZoneOffsetDefault;
                        }

                    } else {
                        TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int timeZoneOffset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            timeZoneOffset += tz.getDSTSavings();
                        }
                        if (offsetTime != timeZoneOffset) {
                            offsetTime = timeZoneOffset;

                        }

                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                rv.setTextViewText(R.id.tv_widget_day, DateFormatter.formatWithOffset(System.currentTimeMillis(), offsetTime, "EEEE, MMMM dd"));
                rv.setTextViewText(R.id.tv_summary, WeatherUtils.translateCondition(weatherEntity.getCurrently().getSummary(), context));
                // Humidity arrives as a fraction, e.g. 0.634 rounds to "63%".
                rv.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
                rv.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvLabel(context, weatherEntity.getCurrently().getUvIndex()));
                rv.setImageViewResource(R.id.iv_summary, WeatherUtils.getLargeWeatherIcon(weatherEntity.getCurrently().getIcon()));
                // The first daily entry supplies the moon phase here and the max/min temperatures
                // below, so the daily list needs at least one element. The phase is stored as a
                // string and parsed as a double.
                rv.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // For "C", each value is rounded, passed through fahrenheitToCelsius and rounded
                // again. Any other unit shows the rounded stored value unchanged.
                if (tempUnit.equals("C")) {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // In 12h mode the clock and the AM/PM marker ("a") go into separate views. In 24h
                // mode the marker view is cleared.
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_time, DateFormatter.formatNow(offsetTime, "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(offsetTime, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_time, DateFormatter.formatNow(offsetTime, "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }

                StringBuilder precStr = new StringBuilder();
                // Produces text like "(Rain) 37%" from a probability string of "0.37". The product
                // is truncated by the int cast, not rounded. A null value counts as "0", and an
                // unparsable value yields " 0".
                precStr.append("(").append(WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    precStr.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    precStr.append(" 0");
                }
                precStr.append("%");
                rv.setTextViewText(R.id.tv_rain_probability, precStr.toString());


                StringBuilder windSpeed = new StringBuilder();
                // The preference defaults to Kmh, so an unset value shows km. Ms converts with
                // mphToMs, and any other stored value shows the stored speed rounded, with the
                // miles label.
                if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    windSpeed.append(String.valueOf(Math.round(WeatherUtils.milesToKm(weatherEntity.getCurrently().getWindSpeed()))));
                    windSpeed.append(" ").append(context.getString(R.string.distance_km));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                    windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToMs(weatherEntity.getCurrently().getWindSpeed()))));
                    windSpeed.append(" ").append(context.getString(R.string.distance_ms));
                } else {
                    windSpeed.append(String.valueOf(Math.round(weatherEntity.getCurrently().getWindSpeed())));
                    windSpeed.append(" ").append(context.getString(R.string.distance_mi));
                }
                rv.setTextViewText(R.id.tv_wind, windSpeed.toString());
                // Data at least 1,800,000 ms (30 minutes) old starts a background refresh, but
                // only with a network connection. The stale values above stay on screen until that
                // refresh lands.
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 30 * 60 * 1000) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        startRefreshService(context, address);
                    }
                }
                // Setup the adapter to show hourly list
                setListAdapters(context, rv, appWidgetId);
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            } else {
                // With no cached weather, a refresh starts only if none is pending for this
                // coordinate key and the network is up. isLoading then forces the spinner below
                // even if the widget is not yet marked as updating.
                if (!AppWidgetHelper.pendingAddressKeys.contains(key) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    isLoading = true;
                }
                // default value
                rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

                rv.setTextViewText(R.id.tv_summary, "--");
                rv.setTextViewText(R.id.tv_temp, "--");
                rv.setTextViewText(R.id.tv_temp_max, "--");
                rv.setTextViewText(R.id.tv_temp_min, "--");
                rv.setTextViewText(R.id.tv_wind, "--");
                rv.setTextViewText(R.id.tv_rain_probability, "--");
                rv.setTextViewText(R.id.tv_humidity, "--");
                rv.setTextViewText(R.id.tv_uv_index, "--");
                rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }

            }
            // Tapping the static refresh icon fires the refresh action for this widget id.
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH"));
            // Set template Intent
            PendingIntent hourlyClickIntentTemplateRight = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_HOURLY_NEXT");
            PendingIntent dailyClickIntentTemplateRight = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_DAILY_NEXT");
            rv.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyClickIntentTemplateRight);
            rv.setPendingIntentTemplate(R.id.widget_daily_list, dailyClickIntentTemplateRight);

            // The animated refresh icon gets a no-op click action while loading
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);

            }
            // This runs after the isWidgetUpdating check and overrides it, so a refresh started
            // during this call shows the spinner at once.
            if (isLoading) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Set the startActivity intent
            Intent intent = new Intent(context, SettingActivity.class);
            // The action is set to the widget id because PendingIntent matching ignores extras.
            // With request code 0 shared, widgets would otherwise share one PendingIntent, and
            // FLAG_UPDATE_CURRENT would overwrite each other's extras.
            intent.setAction(String.valueOf(appWidgetId));
            // This path passes the address text; the not-found path passes the widget id extra
            // instead.
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // CLEAR_TASK together with NEW_TASK clears any existing task before SettingActivity
            // starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        // A full update replaces every view of the widget, unlike the partial update in
        // updateLoadingState.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }


    /**
     * Always uses the plain 4x2 layout, with no device variant, and fills it with dashes and the
     * device-zone date and time. A tap on it opens SettingActivity with the widget id as an extra.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        rv.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        rv.setTextViewText(R.id.tv_summary, "--");
        rv.setTextViewText(R.id.tv_temp, "--");
        rv.setTextViewText(R.id.tv_temp_max, "--");
        rv.setTextViewText(R.id.tv_temp_min, "--");
        rv.setTextViewText(R.id.tv_wind, "--");
        rv.setTextViewText(R.id.tv_rain_probability, "--");
        rv.setTextViewText(R.id.tv_humidity, "--");
        rv.setTextViewText(R.id.tv_uv_index, "--");
        rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            rv.setTextViewText(R.id.tv_time_type, "");
        }
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return rv;
    }
}
