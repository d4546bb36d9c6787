/*
 * Renders a one-row weather widget for a home screen into RemoteViews and pushes it through
 * AppWidgetManager. updateWidget picks the widget's saved address through the lazily created
 * controller and loads weather for its coordinates. It then fills the clock, date, place,
 * condition, temperatures and background, wires the next, previous, refresh and tap-to-settings
 * intents, and sends a full update; with no address it sends the placeholder from
 * buildPlaceholderViews instead. updateLoadingState only swaps the refresh icon and its animation
 * with a partial update. Both paths read the layout from getLayoutId, and the inherited fields
 * controller, timeFormat, tempUnit and addressCount drive the choices.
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
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherBackgroundMapper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_5x1 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Checks the device-specific layouts in a fixed order (Note8, then S8, then wide) and the
     * first match wins, falling back to view_widget_5x1. The loading-state and full updates both
     * call this so they target the same view IDs.
     */
    public int getLayoutId(Context context) {
        int layout = R.layout.view_widget_5x1;
        if (isNote8Layout(context)) {
            layout = R.layout.view_widget_5x1_note8;
        }
        else if (isS8Layout(context)) {
            layout = R.layout.view_widget_5x1_s8;
        }
        else if (isWideLayout(context)) {
            layout = R.layout.view_widget_5x1_hl;
        }

        return layout;
    }

    /**
     * Uses a partial update so only the two refresh views change. Every other view keeps what the
     * last full update from updateWidget set.
     */
    @Override
    public void updateLoadingState(Context context, int appWidgetId) {
        int layoutId = getLayoutId(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // Exactly one of the static refresh icon and its animation is visible at a time, matching
        // the same rule in updateWidget.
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

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (controller == null) {
            controller = new WidgetNavigator();
        }

        // The saved position is resolved to an address by the controller, which can return null
        // when no address is available.
        int addressPosition = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        com.weather.forecast.weatherchannel.models.Location.Address address = controller.selectAddress(context, addressPosition, appWidgetId);

        int layoutId = getLayoutId(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        // The views built just above are discarded here: the placeholder uses the 4x1 layout, and
        // returning early means no navigation or refresh intents are attached.
        if (address == null) {
            views = buildPlaceholderViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        WeatherEntity weather = null;
        boolean isNeedRefresh = false;
        // This latitude/longitude key is only read when no weather is cached, to avoid starting a
        // second refresh for a location already pending.
        String keyAddress = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(),address.getGeometry().getLocation().getLng());

        weather = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

        // Device-local time is written first so the clock is filled even with no weather. In 12h
        // mode the hour and the AM/PM marker go to separate views, and the weather branch below
        // overwrites both with location time.
        views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        views.setTextViewText(R.id.tv_widget_hour_type, "");
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        }
        views.setTextViewText(R.id.tv_widget_date, getDateTimeText(context, weather));
        views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

        // Default background resource
        String imageResource = "";
        // The empty icon string selects the default background until a condition icon is known.
        views.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(imageResource));

        if (weather != null) {

            long currentUpdatedTime = System.currentTimeMillis();

            // Check for daylight saving time
            int curGMTOffset = 0;
            try {
                // The offset is in hours as text, so "5.5" becomes 5.5 × 3,600,000 = 19,800,000
                // ms. If parsing fails, the catch leaves curGMTOffset at 0 and the clock shows GMT
                // time.
                curGMTOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                // For the device's current location, the system zone wins. Its raw offset plus DST
                // savings while daylight time is in force (for example 3,600,000 + 3,600,000 =
                // 7,200,000 ms) replaces the parsed value whenever the two differ.
                if (address.isCurrentAddress) {
                    int offsetSystemTimezone = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                        offsetSystemTimezone += TimeZone.getDefault().getDSTSavings();

                    if (curGMTOffset != offsetSystemTimezone)
                        curGMTOffset = offsetSystemTimezone;

                } else {
                    // Other addresses use the weather's zone ID with the same raw-plus-DST rule.
                    // TimeZone.getTimeZone maps an unknown ID to GMT, which yields an offset of 0.
                    TimeZone tzone = TimeZone.getTimeZone(weather.getTimezone());
                    int offset = tzone.getRawOffset();
                    if (tzone.inDaylightTime(Calendar.getInstance().getTime())) {
                        offset += tzone.getDSTSavings();
                    }

                    if (curGMTOffset != offset)
                        curGMTOffset = offset;
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            // Time
            views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(curGMTOffset, "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(curGMTOffset, "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatNow(curGMTOffset, "a"));
            }

            // Address
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

            // Weather condition
            views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateCondition(weather.getCurrently().getSummary(), context));
            // The same current icon string picks both the large condition icon and, below, the
            // background drawable.
            views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getLargeWeatherIcon(weather.getCurrently().getIcon()));

            // Background
            imageResource = weather.getCurrently().getIcon();
            views.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(imageResource));

            // Temperature
            if (tempUnit.equals("C")) {
                // The Fahrenheit reading is rounded before and after conversion, so 71.6 becomes
                // 72, then 22.2, then 22. Today's maximum and minimum come from the first daily
                // entry, so daily data must hold at least one item.
                views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(
                        Math.round(weather.getCurrently().getTemperature())))));
                views.setTextViewText(R.id.tv_widget_temp_unit, "C");

                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(
                        Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(
                        Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                views.setTextViewText(R.id.tv_widget_temp_unit, "F");

                // The outer round does not change the already whole value returned by the inner
                // one.
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
            }

            // Clearing the bitmap leaves only the resource background set above visible.
            views.setImageViewBitmap(R.id.iv_background_widget, null);

            // Weather details
            StringBuilder weatherDetail = new StringBuilder();
            // Builds text such as "(label) 40": the precipitation label in brackets, then the
            // probability times 100, where "0.4" gives 40. A null probability counts as "0", and
            // non-numeric text falls back to 0. The percent sign is appended after either case.
            weatherDetail.append("(").append(WeatherUtils.getPrecipitationLabel(context, weather.getCurrently().getPrecipType())).append(")");
            try {
                weatherDetail.append(" ").append((int) ((Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability())) * 100));
            } catch (NumberFormatException nfe) {
                weatherDetail.append(" ").append(0);
            }
            weatherDetail.append("%");

            // 1,800,000 ms is 30 minutes, so cached weather older than half an hour triggers a
            // background refresh, but only while the network is connected.
            if (((currentUpdatedTime - weather.getUpdatedTime()) >= 1800000L) && UtilsLib.isNetworkConnect(context)) {
                startRefreshService(context, address);
            }
        } else {
            // No cached weather: a fetch starts only when none is pending for this coordinate key
            // and the device is online. isNeedRefresh then forces the spinning refresh icon
            // further down.
            if (!AppWidgetHelper.pendingAddressKeys.contains(keyAddress) && UtilsLib.isNetworkConnect(context)) {
                isNeedRefresh = true;
                startRefreshService(context, address);
            }

            // Address
            views.setTextViewText(R.id.tv_widget_address_name, "--");

            // Weather condition
            views.setTextViewText(R.id.tv_widget_summary, "--");

            views.setTextViewText(R.id.tv_temp_max, "--");
            views.setTextViewText(R.id.tv_temp_min, "--");

            views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getSmallWeatherIcon(""));

            views.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(""));

            views.setTextViewText(R.id.tv_widget_temperature, "--");
            views.setTextViewText(R.id.tv_widget_temp_unit, "");

        }

        // Each action intent is built for this widget ID, so the arrows and refresh act on the
        // widget that was tapped.
        PendingIntent nextWidgetIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_NEXT");
        PendingIntent previousWidgetIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_PREVIOUS");
        PendingIntent refreshWidgetIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");

        views.setOnClickPendingIntent(R.id.iv_next_widget, nextWidgetIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, previousWidgetIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshWidgetIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));


        // With zero or one saved address there is nothing to cycle through, so both arrows are
        // hidden.
        if (addressCount <= 1) {
            views.setViewVisibility(R.id.iv_next_widget, View.GONE);
            views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
        } else {
            views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
        }

        if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // Overrides the state just set, so the animation shows whenever this pass itself started a
        // fetch, whatever isWidgetUpdating reported.
        if (isNeedRefresh) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // address is non-null here because of the early return above. Setting the action to the
        // widget ID keeps each widget's PendingIntent distinct even though every one uses request
        // code 0, and FLAG_UPDATE_CURRENT refreshes the location extra on each update.
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    /**
     * Fixed fallback content on the 4x1 layout, used when no address resolves. It sets no arrow or
     * refresh intents, only the tap-to-settings intent.
     */
    public RemoteViews buildPlaceholderViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_4x1);

        // The weekday is followed by the already formatted date string.
        views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(),
                "EEE, ") + DateFormatter.formatDate(context, System.currentTimeMillis()));

        views.setTextViewText(R.id.tv_widget_hour_type, "");
        views.setTextViewText(R.id.tv_widget_temp_unit, "");

        views.setTextViewText(R.id.tv_widget_address_name, "--");

        views.setTextViewText(R.id.tv_widget_temperature, "--");
        views.setTextViewText(R.id.tv_widget_summary, "--");
        // A fixed cloudy icon stands in for the condition icon, since no weather is known.
        views.setImageViewResource(R.id.iv_widget_summary, R.drawable.ic_cloudy_max);

        // Unlike updateWidget, 12h mode puts the time and AM/PM marker together in the hour view,
        // and the separate marker view stays blank.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        // Launch app when click widget
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return views;
    }

}
