/*
 * Builds and pushes the RemoteViews for a one-row 5x1 transparent weather widget. updateWidget
 * resolves the widget's saved address through the inherited controller and loads weather for its
 * coordinates. It then shows the address, a date and clock in the address's zone, a summary and
 * icon, and the current, max and min temperatures, with no lists, wind, rain, humidity or UV. If
 * there is no weather it shows dashes and may start a refresh, and if there is no address it uses
 * buildLocationNotFoundViews. updateLoadingState only flips the refresh icons through a partial
 * update.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.widgets.AppWidgetHelper;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;
import com.weather.forecast.weatherchannel.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Checks run in the order Note8, S8, wide, so the first match wins and the plain 5x1 layout is
     * the default. Both update paths call this so they target the same layout.
     */
    public int getLayoutId(Context context) {
        if (isNote8Layout(context)) {
            return R.layout.view_widget_transparent_5x1_note8;
        } else if (isS8Layout(context)) {
            return R.layout.view_widget_transparent_5x1_s8;
        } else if (isWideLayout(context)) {
            return R.layout.view_widget_transparent_5x1_hl;
        } else {
            return R.layout.view_widget_transparent_5x1;
        }
    }

    /**
     * A partial update that changes only which refresh icon is visible and leaves the rest of the
     * widget as last drawn.
     */
    @Override
    public void updateLoadingState(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (AppWidgetHelper.isWidgetUpdating(widgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, remoteViews);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // controller is inherited and built on first use, then reused by later updates on this
        // instance.
        if (controller == null) {
            controller = new WidgetNavigator();
        }
        int addressPos = AppWidgetHelper.getWidgetAddressPosition(context, widgetId);
        boolean isNeedRefresh = false;
        // A null address means nothing usable is stored for this widget's position. The fresh
        // views built next are then dropped in favour of buildLocationNotFoundViews.
        Address address = controller.selectAddress(context, addressPos, widgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            remoteViews = buildLocationNotFoundViews(context, widgetId);
        } else {
            // This key is matched against AppWidgetHelper.pendingAddressKeys when weather is
            // missing, so a second refresh is not started while it is listed.
            String pendingKeyLatLng = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            WeatherEntity weatherEntity = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            if (weatherEntity != null) {
                int offset = 0;
                int rawOffset;
                try {
                    // Converts the hours string to milliseconds, e.g. "-3" gives -10,800,000. That
                    // value is used only when the zone lookup below throws; a failed parse here
                    // leaves it at 0.
                    offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // For the current location the device zone is used, and for other addresses
                    // the entity's timezone ID, with the DST saving added when now is in daylight
                    // time. An unknown ID makes TimeZone.getTimeZone return GMT, which gives an
                    // offset of 0.
                    if (address.isCurrentAddress) {
                        rawOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += TimeZone.getDefault().getDSTSavings();
                        }
                    } else {
                        TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        rawOffset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += tz.getDSTSavings();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                    rawOffset = offset;
                }
                // The date is formatted with the same rawOffset as the clock, so near midnight
                // both show the address's day rather than the device's.
                remoteViews.setTextViewText(R.id.tv_widget_day, DateFormatter.formatWithOffset(System.currentTimeMillis(), rawOffset, "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.translateCondition(weatherEntity.getCurrently().getSummary(),context));
                remoteViews.setImageViewResource(R.id.iv_summary, WeatherUtils.getLargeWeatherIcon(weatherEntity.getCurrently().getIcon()));
                // "C" rounds the stored temperature to whole degrees, converts it with
                // fahrenheitToCelsius and rounds again. Any other unit shows the stored value
                // rounded. Max and min come from the first daily entry, which must exist.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(((DataDay) weatherEntity.getDaily().getData().get(0)).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(((DataDay) weatherEntity.getDaily().getData().get(0)).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(((DataDay) weatherEntity.getDaily().getData().get(0)).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(((DataDay) weatherEntity.getDaily().getData().get(0)).getTemperatureMin()))));
                }

                // "12h" gives hh:mm plus an AM/PM marker, and anything else gives HH:mm with the
                // marker cleared.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, DateFormatter.formatNow(rawOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(rawOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, DateFormatter.formatNow(rawOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // refresh data older than 30 minutes
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }
            } else {
                // Starts a refresh only when these coordinates are not already pending and the
                // network is up. isNeedRefresh later forces the animated icon on.
                if (!AppWidgetHelper.pendingAddressKeys.contains(pendingKeyLatLng) && UtilsLib.isNetworkConnect(context)) {
                    isNeedRefresh = true;
                    startRefreshService(context, address);
                }
                // With no weather entity there is no zone data, so the date and clock use device
                // time through UtilsLib.getDateTime.
                remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

            }
            // Bound for every resolved address, with or without weather. This widget has no list
            // templates.
            PendingIntent refreshWidget = createActionIntent(context, widgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");

            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshWidget);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            if (AppWidgetHelper.isWidgetUpdating(widgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // Placed after the isWidgetUpdating check so a refresh started in this call always
            // shows the animated icon.
            if (isNeedRefresh) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Settings Activity Intent
            Intent configIntent = new Intent(context, SettingActivity.class);
            // The widget id as the action keeps PendingIntents distinct per widget. Otherwise
            // request code 0 with FLAG_UPDATE_CURRENT would let one widget's address extra
            // overwrite another's.
            configIntent.setAction(String.valueOf(widgetId));
            configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, actionPendingIntent);
        }
        // Replaces the widget's whole view state, including icon states set earlier by
        // updateLoadingState.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);


    }

    /**
     * Fallback for a missing address. It uses the 5x1 layout with placeholder values.
     */
    public RemoteViews buildLocationNotFoundViews(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_5x1);
        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
        remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, "");
        }
        // open setting activity when widget clicked
        Intent configIntent = new Intent(context, SettingActivity.class);
        configIntent.setAction(String.valueOf(widgetId));
        // Passes the widget id rather than an address name, and unlike updateWidget leaves out
        // FLAG_ACTIVITY_CLEAR_TASK. No refresh intent is bound in this fallback.
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, actionPendingIntent);
        return remoteViews;
    }

}
