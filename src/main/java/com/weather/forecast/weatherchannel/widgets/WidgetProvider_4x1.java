/*
 * Renders a one-row home-screen weather widget that shows one saved address at a time.
 * updateWidget looks up the widget's stored address position through a WidgetNavigator and loads
 * cached weather for that address's coordinates. It then fills a RemoteViews with clock, date,
 * condition, temperature and background, wires the click intents, and pushes the result to
 * AppWidgetManager. When no address resolves, buildEmptyViews supplies a placeholder. Stale or
 * missing weather starts a refresh, and the refresh icon is swapped for its animated twin while
 * AppWidgetHelper reports the widget as updating.
 */
package com.weather.forecast.weatherchannel.widgets;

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
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherBackgroundMapper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_4x1 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetProvider_4x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    public int getLayoutId(Context context) {
        // Checks run in a fixed order and the first match wins, so a device matching both the
        // Note8 and S8 tests gets the Note8 layout; otherwise the wide layout, then the default.
        return isNote8Layout(context) ? R.layout.view_widget_4x1_note8 : isS8Layout(context) ? R.layout.view_widget_4x1_s8 : isWideLayout(context) ? R.layout.view_widget_4x1_hl : R.layout.view_widget_4x1;
    }

    @Override
    public void updateLoadingState(Context context,int appWidgetId) {
        // The views pushed here carry only the two refresh-icon visibility settings, so this can
        // be called between full updates just to flip the spinner.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        boolean updating = AppWidgetHelper.isWidgetUpdating( appWidgetId);
        if(updating){
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget,View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
    }

    @Override
    public void updateWidget(Context context,AppWidgetManager appWidgetManager,int appWidgetId) {
        // Created on first use and kept in the inherited field, so later updates reuse the same
        // navigator.
        if (controller == null) {
            controller = new WidgetNavigator();
        }
        int addressPosition = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        // A null result, meaning no address for this widget or position, sends the widget to the
        // placeholder layout below.
        Address address = controller.selectAddress(context,addressPosition,appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            views = buildEmptyViews(context,appWidgetId);
        } else {
            boolean requested = false;
            // The coordinate key is only consulted when no cached weather exists, to avoid asking
            // twice for the same location.
            String key = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            WeatherEntity weather = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // Device-clock time and the default background are set first so the widget still shows
            // something when weather is null; the weather branch overwrites them.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type,"");
            if (timeFormat.equals("12h")){
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            views.setTextViewText(R.id.tv_widget_date, getDateTimeText(context,  TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            views.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(""));

            if (weather != null) {
                int timeOfSetting = 0;
                int timeOfZone;
                try {
                    // The offset is in hours and converted to milliseconds, e.g. "5.5" gives 5.5 ×
                    // 3,600,000 = 19,800,000 ms.
                    timeOfSetting = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                    // The current address uses the device's default zone; other addresses use the
                    // timezone ID in the weather data.
                    if (address.isCurrentAddress) {
                        timeOfZone = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                            timeOfZone +=  TimeZone.getDefault().getDSTSavings();
                        if (timeOfSetting == timeOfZone)
                            timeOfZone = timeOfSetting;
                    }else {
                        // An unrecognised ID makes TimeZone.getTimeZone return GMT, giving offset
                        // 0 here.
                        TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
                        timeOfZone = timeZone.getRawOffset();
                        // DST is added when active now, e.g. a zone with a 3,600,000 ms raw offset
                        // in summer time ends up at 7,200,000 ms.
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime()))
                            timeOfZone +=  timeZone.getDSTSavings();
                        if (timeOfSetting == timeOfZone)
                            timeOfZone = timeOfSetting;
                    }
                } catch (Exception e) {
                    // If parsing or a zone lookup throws, the offset from the weather data is
                    // used, which stays 0 when getOffset itself failed to parse.
                    timeOfZone = timeOfSetting;
                    DebugLog.loge(e);
                }
                views.setTextViewText(R.id.tv_widget_date, getDateTimeText(context,  weather.getTimezone()));
                // 24-hour text is written first and replaced when the setting is "12h", which also
                // fills the AM/PM field that otherwise stays empty.
                views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeOfZone, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type,"");
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeOfZone, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type,  DateFormatter.formatNow(timeOfZone, "a"));
                }
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateCondition(weather.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getLargeWeatherIcon(weather.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(weather.getCurrently().getIcon()));
                if (tempUnit.equals("C")) {
                    // Temperatures arrive in Fahrenheit and are rounded before and after
                    // conversion, e.g. 71.6 °F → 72 → 22.2 → "22".
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }
                // Clears any bitmap left on this view by an earlier update.
                views.setImageViewBitmap(R.id.iv_background_widget, null);
                StringBuilder sb = new StringBuilder();
                sb.append("(" + WeatherUtils.getPrecipitationLabel(context, weather.getCurrently().getPrecipType()) + ")");
                try {
                    sb.append(" " + (int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException ignored) {
                    sb.append(" " + 0);
                }
                sb.append("%");
                // Refresh data older than 30 minutes
                if (System.currentTimeMillis() - weather.getUpdatedTime() >= 1800000L) {
                    // Cached data stays on screen; a refresh is only started when a network is
                    // available.
                    if (UtilsLib.isNetworkConnect(context)) {
                        startRefreshService(context, address);
                    }
                }

            } else {
                // Skipped when a request for these coordinates is already pending; requested then
                // forces the spinner on below even if the helper does not yet report this widget
                // as updating.
                if (!AppWidgetHelper.pendingAddressKeys.contains(key) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    requested = true;
                }
                // Every weather field gets a "--" placeholder so values from the previous address
                // do not linger.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getSmallWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }
            // Each action intent is built per widget id, so taps are routed back to the widget
            // they came from.
            PendingIntent mPendingNext = createActionIntent(context, appWidgetId,  "com.weather.forecast.weatherchannel.pro.WIDGET_NEXT");
            PendingIntent mPendingPrevious = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_PREVIOUS");
            PendingIntent mPendingRefresh = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");
            views.setOnClickPendingIntent(R.id.iv_next_widget, mPendingNext);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, mPendingPrevious);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, mPendingRefresh);
            // Only the static icon carries the refresh action; the animated one gets a separate
            // action string.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            // With at most one address counted there is nothing to step through, so both arrows are
            // hidden.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            boolean updating = AppWidgetHelper.isWidgetUpdating( appWidgetId);
            // Shows the spinner instead of the refresh icon while an update is in progress for
            // this widget.
            if(updating){
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget,View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // Runs after the helper check so a request started in this same call always shows the
            // spinner.
            if (requested) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, SettingActivity.class);
            // Using the widget id as action keeps intents from different widgets distinct, so
            // PendingIntents sharing request code 0 are not merged; FLAG_UPDATE_CURRENT then
            // refreshes the extras of that widget's intent.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        // One push covers both paths, so the empty and filled layouts are applied through the same
        // call.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        // Always uses the base 4x1 layout, whatever device variant getLayoutId would pick.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_4x1);
        views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, ") + DateFormatter.formatDate(context, System.currentTimeMillis()));
        views.setTextViewText(R.id.tv_widget_hour_type,"");
        views.setTextViewText(R.id.tv_widget_temp_unit, "");
        views.setTextViewText(R.id.tv_widget_address_name, "--");
        views.setTextViewText(R.id.tv_widget_temperature, "--");
        views.setTextViewText(R.id.tv_widget_summary, "--");
        views.setImageViewResource(R.id.iv_widget_summary, R.drawable.ic_cloudy_max);
        // Unlike the filled view, the 12-hour time and AM/PM marker go into a single text field
        // here.
        if (timeFormat.equals("12h"))
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        else
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        // Passes the widget id instead of an address name, since none resolved, and leaves out
        // FLAG_ACTIVITY_CLEAR_TASK, unlike the filled view.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return views;
    }
}
