/*
 * Builds the four-row weather widget. updateWidget picks an address through WidgetNavigator,
 * chooses one of four layouts from the stored widget height, and fills in the time, date,
 * conditions, temperatures, rain chance and humidity from cached weather. When the cached weather
 * is at least 30 minutes old, or absent, it starts a refresh. It wires the navigation, refresh and
 * list-paging buttons to broadcasts that the base onReceive handles. With no address it shows
 * createEmptyViews instead, and updateLoadingState later redraws only the refresh icons.
 */
package com.weather.forecast.weatherchannel.widgets.hourly;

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
import com.weather.forecast.weatherchannel.util.WeatherBackgroundMapper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.widgets.AppWidgetHelper;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;
import com.weather.forecast.weatherchannel.widgets.base.BaseWidgetProvider;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;


/**
 * A row count of 4 selects the four-row height key and thresholds in the base layout tests.
 */
public class WidgetProvider_4x4 extends BaseWidgetProvider {


    @Override
    public Class getProviderClass() {
        return WidgetProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * Tests the largest layout first: the Note8 thresholds are higher than the S8 ones, so testing
     * S8 first would hide the Note8 layout. For example, a stored 500 fails 560 but passes 468,
     * giving the s8 layout; 430 fails both and passes 417, giving the hl layout; below 417 the
     * default layout stays.
     */
    public int getLayoutId(Context context) {

        int layoutId = R.layout.view_widget_4x4;

        if (isNote8Layout(context))
            layoutId = R.layout.view_widget_4x4_note8;
        else if (isS8Layout(context))
            layoutId = R.layout.view_widget_4x4_s8;
        else if (isWideLayout(context))
            layoutId = R.layout.view_widget_4x4_hl;

        return layoutId;
    }

    @Override
    public void updateLoadingState(Context context, int appWidgetId) {

        // Rebuilds only the refresh icons on a fresh RemoteViews and pushes it as a partial update,
        // so the layout chosen must match the one already shown.
        int layoutId = getLayoutId(context);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);

        // Exactly one of the two refresh icons is visible, and which one depends on whether
        // AppWidgetHelper reports the widget as updating.
        if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, widgetView);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Created here as well as in onReceive, because an update can arrive before any button
        // broadcast.
        if (controller == null) {
            controller = new WidgetNavigator();
        }

        // The navigator resolves the stored position to an address; a null result means there is
        // nothing to show for this widget.
        int position = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = controller.selectAddress(context, position, appWidgetId);
        int layoutId = getLayoutId(context);

        RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);

        if (address == null) {
            // Replaces the built layout entirely, so none of the buttons or intents below are set
            // on the empty view.
            widgetView = createEmptyViews(context, appWidgetId);
        } else {

            boolean isFetching = false;
            // The joined latitude/longitude key is what the pending-fetch set is checked against.
            String addressKey = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            WeatherEntity weather = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            // Device-zone time is written first so a clock shows even without cached weather, and
            // it is overwritten below when weather supplies an offset. In 24h mode the AM/PM view
            // is blanked.
            widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            widgetView.setTextViewText(R.id.tv_widget_hour_type, "");

            if (timeFormat.equals("12h")) {
                widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                widgetView.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            widgetView.setTextViewText(R.id.tv_widget_date, getDateTimeText(context, weather));

            widgetView.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            widgetView.setImageViewResource(R.id.iv_default_background_widget, R.drawable.bg_partly_cloudy_day_widget);

            if (weather != null) {
                int timeZoneOffsetInMillis = 0;
                try {
                    // The offset is read as hours; for example, "5.5" gives 5.5 * 3,600,000 =
                    // 19,800,000 ms. A missing or unparseable value leaves 0, so the time is shown
                    // at offset zero.
                    timeZoneOffsetInMillis = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                widgetView.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffsetInMillis, "HH:mm"));
                widgetView.setTextViewText(R.id.tv_widget_hour_type, "");

                if (timeFormat.equals("12h")) {
                    widgetView.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffsetInMillis, "hh:mm"));
                    widgetView.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatNow(timeZoneOffsetInMillis, "a"));
                }

                widgetView.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                widgetView.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateCondition(weather.getCurrently().getSummary(), context));

                widgetView.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getLargeWeatherIcon(weather.getCurrently().getIcon()));
                widgetView.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(weather.getCurrently().getIcon()));

                // Values are converted only for "C", so the cached values are taken as Fahrenheit.
                // Each is rounded to whole degrees before the conversion and rounded again after
                // it. The high and low come from the first entry of the daily list.
                if (tempUnit.equals("C")) {
                    widgetView.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(((DataDay) weather.getDaily().getData().get(0)).getTemperatureMax())))));
                    widgetView.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(((DataDay) weather.getDaily().getData().get(0)).getTemperatureMin())))));
                    widgetView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    widgetView.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else { // °F
                    widgetView.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(((DataDay) weather.getDaily().getData().get(0)).getTemperatureMax())));
                    widgetView.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(((DataDay) weather.getDaily().getData().get(0)).getTemperatureMin())));
                    widgetView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    widgetView.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                widgetView.setImageViewBitmap(R.id.iv_background_widget, null);

                StringBuilder rain = new StringBuilder();
                // Produces "(label) N%", where N is the probability times 100 truncated to an int;
                // for example, "0.5" gives 50. A null probability counts as "0", and an
                // unparseable one writes 0.
                rain.append("(").append(WeatherUtils.getPrecipitationLabel(context, weather.getCurrently().getPrecipType())).append(")");
                try {
                    rain.append(" ").append((int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rain.append(" 0");
                }
                rain.append("%");

                widgetView.setTextViewText(R.id.tv_widget_chance_of_rain, rain.toString());

                // Humidity is a fraction, so 0.62 shows as 62%.
                widgetView.setTextViewText(R.id.tv_widget_humidity,
                        String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0))
                                + "%");

                // Cached weather that is at least 30 minutes (1,800,000 ms) old triggers a
                // background refresh when online, while the cached values are still drawn in this
                // call.
                if ((System.currentTimeMillis() - weather.getUpdatedTime() >= 30 * 60 * 1000)
                        && UtilsLib.isNetworkConnect(context)) {

                    startRefreshService(context, address);
                }

                // Binds the hourly and daily lists to their services before asking for their data
                // to be reloaded.
                setListAdapters(context, widgetView, appWidgetId);

                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            } else {
                // A fetch starts only when this address key is not already pending and the device
                // is online; isFetching then forces the animated refresh icon below.
                if (!AppWidgetHelper.pendingAddressKeys.contains(addressKey)
                        && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    isFetching = true;
                } else {
                    isFetching = false;
                }

                // With no cached weather, every text field gets a placeholder and the icon and
                // background use the empty-string mapping.
                widgetView.setTextViewText(R.id.tv_widget_address_name, "--");
                widgetView.setTextViewText(R.id.tv_widget_summary, "--");

                widgetView.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getSmallWeatherIcon(""));
                widgetView.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(""));

                widgetView.setTextViewText(R.id.tv_widget_temperature, "");
                widgetView.setTextViewText(R.id.tv_widget_temp_unit, "");
                widgetView.setTextViewText(R.id.tv_widget_temperature_max, "--");
                widgetView.setTextViewText(R.id.tv_widget_temperature_min, "--");
                widgetView.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
                widgetView.setTextViewText(R.id.tv_widget_humidity, "--");

                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            }

            // Each button gets its own broadcast, kept distinct by action plus widget id, and the
            // base onReceive decodes it.
            PendingIntent nextAddressPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_NEXT");
            PendingIntent previousAddressPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_PREVIOUS");
            PendingIntent refreshWidgetPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");
            PendingIntent clickHourlyPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_HOURLY_NEXT");
            PendingIntent clickDailyPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_DAILY_NEXT");

            widgetView.setOnClickPendingIntent(R.id.iv_next_widget, nextAddressPendingIntent);
            widgetView.setOnClickPendingIntent(R.id.iv_previous_widget, previousAddressPendingIntent);
            widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshWidgetPendingIntent);
            // These templates attach the hourly and daily paging actions to taps on rows of the
            // two lists.
            widgetView.setPendingIntentTemplate(R.id.widget_hourly_list, clickHourlyPendingIntent);
            widgetView.setPendingIntentTemplate(R.id.widget_daily_list, clickDailyPendingIntent);
            // The animated icon gets a broadcast with widget id 11 and action "fake", which
            // matches none of onReceive's branches.
            widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // addressCount comes from the last onUpdate; the arrows appear only when there are at
            // least two addresses to move between.
            if (addressCount <= 1) {
                widgetView.setViewVisibility(R.id.iv_next_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                widgetView.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                widgetView.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Applied after the updating check, so a fetch started in this call shows the animated
            // icon whatever that check decided.
            if (isFetching) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent activityIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps each widget's activity PendingIntent
            // separate, despite the shared request code 0.
            activityIntent.setAction(String.valueOf(appWidgetId));
            activityIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingActivityIntent = PendingIntent.getActivity(context,
                    0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            widgetView.setOnClickPendingIntent(R.id.ll_widget, pendingActivityIntent);

        }
        // Pushes the complete view, replacing whatever an earlier partial update from
        // updateLoadingState had set.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

    /**
     * Shows the date and time in the device zone, because without an address there is no weather
     * zone; tapping opens SettingActivity with the widget id.
     */
    public RemoteViews createEmptyViews(Context context, int appWidgetId) {

        RemoteViews widgetEmptyView = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_empty);

        // The date pattern is "EEE, " followed by the configured pattern from WeatherUtils.
        widgetEmptyView
                .setTextViewText(
                        R.id.tv_day_widget_empty,
                        UtilsLib.getDateTime(
                                System.currentTimeMillis(),
                                "EEE, " + WeatherUtils
                                        .getDateFormatPattern(context)));

        // Follows the timeFormat loaded in onUpdate, with AM/PM inline in 12h mode.
        if (timeFormat.equals("12h")) {
            widgetEmptyView.setTextViewText(
                    R.id.tv_time_widget_empty,
                    UtilsLib.getDateTime(
                            System.currentTimeMillis(),
                            "hh:mm a"));
        } else {
            widgetEmptyView.setTextViewText(
                    R.id.tv_time_widget_empty,
                    UtilsLib.getDateTime(
                            System.currentTimeMillis(),
                            "HH:mm"));
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetEmptyView.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);

        return widgetEmptyView;
    }
}
