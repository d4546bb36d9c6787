/*
 * Draws a one-row, transparent 4x1 app widget that shows the current conditions, today's high and
 * low, a clock and the address. updateWidget picks the widget's address through the inherited
 * WidgetNavigator, loads stored weather, fills the views or dashes, may start the refresh service,
 * wires the refresh and settings taps, and then sends a full update. updateLoadingState sends a
 * partial update that only switches between the static refresh icon and its animation. Both build
 * from chooseLayout, so the partial update is aimed at the same layout the full update used. Unit,
 * clock format, the layout checks and the refresh helpers come from BaseWidgetProvider.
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
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.widgets.AppWidgetHelper;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;
import com.weather.forecast.weatherchannel.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public void updateLoadingState(Context context, int appWidgetId) {
        // A partial update merges with the views already on the widget, so only the visibility of
        // the two refresh views changes here.
        RemoteViews views = new RemoteViews(context.getPackageName(), chooseLayout(context));
        // While the helper reports this widget as updating, the animated refresh view replaces the
        // static icon.
        if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * The checks run in order and the first match wins, so a device that passes more than one
     * check gets the earlier layout; with no match it gets the default layout.
     */
    public int chooseLayout(Context context) {
        int layout = R.layout.view_widget_transparent_4x1;
        if (isNote8Layout(context)) {
            layout = R.layout.view_widget_transparent_4x1_note8;
        } else if (isS8Layout(context)) {
            layout = R.layout.view_widget_transparent_4x1_s8;
        } else if (isWideLayout(context)) {
            layout = R.layout.view_widget_transparent_4x1_hl;
        }
        return layout;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The inherited navigator is created on first use and kept for later updates.
        if(controller ==null){
            controller = new WidgetNavigator();
        }

        int addressPosition = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = controller.selectAddress(context, addressPosition, appWidgetId);
        boolean isRefreshing = false;
        RemoteViews views = new RemoteViews(context.getPackageName(), chooseLayout(context));
        // Uses the device's time zone; in the not-found case this view is replaced by the
        // not-found views.
        views.setTextViewText(R.id.tv_widget_date, getDateTimeText(context,TimeZone.getDefault().getID()));
        if (address == null) {
            // The not-found views always use the default layout, whatever chooseLayout picked, and
            // get none of the refresh handlers attached in the branch below.
            views = buildNotFoundViews(context, appWidgetId);
        } else {
            // This location key is how pending refreshes are tracked in
            // AppWidgetHelper.pendingAddressKeys.
            String key = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            WeatherEntity weatherEntity = controller.loadWeather(context, address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            // The forecast offset in hours becomes milliseconds; it stays 0 if parsing throws.
            int timeOffset = 0;
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            if (weatherEntity != null) {
                // The clock offset comes from the device zone for the current address and from the
                // forecast's named zone otherwise: the raw offset plus the DST savings when
                // daylight time is in effect now, so a raw +1 hour zone with one hour of savings
                // gives 7,200,000.
                int timeOffsetDate = 0;
                try {
                    timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    if (address.isCurrentAddress) {
                        timeOffsetDate = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                            timeOffsetDate += TimeZone.getDefault().getDSTSavings();
                        if (timeOffset == timeOffsetDate)
                            timeOffsetDate = timeOffset;
                    } else {
                        // TimeZone.getTimeZone returns GMT for an ID it does not know, which gives
                        // a clock offset of 0.
                        TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        timeOffsetDate = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime()))
                            timeOffsetDate += tz.getDSTSavings();
                        if (timeOffset == timeOffsetDate)
                            timeOffsetDate = timeOffset;
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                    // On any failure the clock falls back to the forecast offset, which is still 0
                    // if parsing that offset was what failed.
                    timeOffsetDate = timeOffset;
                }

                // Unlike the device-zone date set above, the day text follows the forecast's time
                // zone.
                views.setTextViewText(R.id.tv_widget_day, getDateTimeText(context, weatherEntity.getTimezone()));

                views.setTextViewText(R.id.tv_summary, WeatherUtils.translateCondition(weatherEntity.getCurrently().getSummary(),context));
                views.setImageViewResource(R.id.iv_summary, WeatherUtils.getLargeWeatherIcon(weatherEntity.getCurrently().getIcon()));

                // The current temperature comes from currently and the high and low from the first
                // daily entry, so the daily list must have at least one entry. In Celsius mode the
                // Fahrenheit value is rounded, converted and rounded again.
                if (tempUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // In 12-hour mode the time and the AM/PM marker go into separate views; in 24-hour
                // mode the marker view is emptied.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, DateFormatter.formatNow(timeOffsetDate, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(timeOffsetDate, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, DateFormatter.formatNow(timeOffsetDate, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // A refresh starts when the stored weather is at least 30 minutes (1,800,000 ms)
                // old and the device is online.
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= (1800 * 1000) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }
            } else {
                // With no stored weather, a refresh starts unless one for this location key is
                // already pending, and isRefreshing shows the animation at once.
                if (!AppWidgetHelper.pendingAddressKeys.contains(key) && UtilsLib.isNetworkConnect(context)) {
                    isRefreshing = true;
                    startRefreshService(context, address);
                }
                // Without forecast data, the date and clock fall back to the device's time zone.
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // The refresh icon gets an action intent for this widget id that carries the refresh
            // action.
            PendingIntent actionIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, actionIntent);
            PendingIntent actionPendingIntent = createActionIntent(context, 11, "fake");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, actionPendingIntent);

            // The visibility set here repeats the logic of updateLoadingState, so a full update
            // does not undo the state of a running refresh.
            if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A refresh started during this update overrides the visibility chosen above.
            if (isRefreshing) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // The widget id as action makes each widget's intent distinct, so with request code 0
            // and FLAG_UPDATE_CURRENT one widget does not replace another's address extra.
            Intent intent = new Intent(context, SettingActivity.class);
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK with CLEAR_TASK clears any existing task before SettingActivity opens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        // A full update replaces every view on the widget, including the not-found views when no
        // address was found.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds placeholder views for a widget with no address: dashes, a default icon and the device
     * clock. A tap opens SettingActivity with the widget id extra, using the same flags as the
     * main tap but without CLEAR_TASK.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x1);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return views;
    }
}
