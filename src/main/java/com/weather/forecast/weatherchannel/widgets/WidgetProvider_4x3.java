/*
 * Renders the four-by-three weather widget, which adds hourly and daily list views to the fields
 * shown by the smaller widget. updateWidget selects the saved address through the shared
 * controller and loads cached weather. It then fills the clock, condition, temperatures, rain
 * chance and humidity, or placeholders when nothing is cached, and asks WeatherUtils to refresh
 * the widget's lists. Missing or stale weather starts a refresh service, and while AppWidgetHelper
 * marks the widget as updating, the refresh icon is swapped for an animated one.
 * updateLoadingState redraws only that swap, and createEmptyViews supplies a separate empty layout
 * when no address is selected.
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
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.util.WeatherBackgroundMapper;
import com.weather.forecast.weatherchannel.widgets.base.BaseWidgetProvider;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;


public class WidgetProvider_4x3 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetProvider_4x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    public int getLayoutId(Context context) {

        // The checks run in a fixed order and the first match wins: Note8, then S8, then wide,
        // otherwise the plain 4x3 layout.
        int layoutId = R.layout.view_widget_4x3;
        if (isNote8Layout(context)) {
            layoutId = R.layout.view_widget_4x3_note8;
        } else if (isS8Layout(context)) {
            layoutId = R.layout.view_widget_4x3_s8;
        } else if (isWideLayout(context)) {
            layoutId = R.layout.view_widget_4x3_hl;
        }

        return layoutId;
    }

    @Override
    public void updateLoadingState(Context context, int appWidgetId) {
        RemoteViews remoteViews;
        // partiallyUpdateAppWidget merges only these visibility changes into the widget already on
        // screen, leaving its text, images and lists untouched.
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The controller is created lazily and kept in the field, so later updates reuse it.
        if (controller == null) {
            controller = new WidgetNavigator();
        }
        int pos = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = controller.selectAddress(context, pos, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            remoteViews = createEmptyViews(context, appWidgetId);
        } else {
            // Set to false only when this call starts the first download for uncached coordinates,
            // which forces the spinner further down.
            boolean statusLoadedBefore = true;
            // This coordinate key is checked against AppWidgetHelper.pendingAddressKeys so that a
            // refresh already pending for the same location is not started again.
            String latLngString = WeatherUtils.joinPair(
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            WeatherEntity weather = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());


            // Device-local time is shown first and replaced below with the location's time when
            // weather exists; the AM/PM view is filled only in 12h mode.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }


            remoteViews.setTextViewText(R.id.tv_widget_date, getDateTimeText(context, weather));
            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // A fixed partly-cloudy background acts as a fallback; each weather branch below
            // replaces it with a mapped background.
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, R.drawable.bg_partly_cloudy_day_widget);
            if (weather != null) {
                // Here the offset comes only from the weather's offset hours, with no device or
                // named-zone lookup: "-4" gives -4 × 3,600,000 = -14,400,000. A null or unparsable
                // string is logged and leaves 0.
                int offsetLoctimeMillis = 0;
                try {
                    offsetLoctimeMillis = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(offsetLoctimeMillis, "HH:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(offsetLoctimeMillis, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatNow(offsetLoctimeMillis, "a"));
                }

                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateCondition(weather.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getLargeWeatherIcon(weather.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(weather.getCurrently().getIcon()));

                // Max and min come from the first daily entry and are written for every layout
                // variant. In Celsius mode each value is rounded, converted and rounded again.
                if (tempUnit.equals("C")) {

                    remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));


                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {

                    remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));

                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }
                // Clears any bitmap previously set on iv_background_widget.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);

                // The result reads "(label) N%", so a probability of "0.5" gives (int)(0.5 × 100)
                // = 50. A null value counts as "0", and an unparsable one appends " 0".
                StringBuilder precipString = new StringBuilder();
                precipString.append("(").append(WeatherUtils.getPrecipitationLabel(context, weather.getCurrently().getPrecipType())).append(")");
                try {
                    precipString.append(" ")
                            .append((int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    precipString.append(" 0");
                }
                precipString.append("%");
                remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, precipString.toString());
                // A humidity of 0.83 becomes Math.round(83.0) = 83, shown as "83%".
                remoteViews.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");


                // Refresh data older than 30 minutes
                if (System.currentTimeMillis() - weather.getUpdatedTime() >= 1800000L) {
                    // 1,800,000 ms is 30 minutes; without a network the cached values stay and the
                    // check repeats on the next update.
                    if (UtilsLib.isNetworkConnect(context)) {
                        startRefreshService(context, address);
                    }

                }
                // The list adapters are set on these views before they are pushed, and then the
                // list data for this widget id is refreshed through WeatherUtils.
                setListAdapters(context, remoteViews, appWidgetId);
                WeatherUtils.refreshWidgetLists(context, appWidgetId);

            } else {
                // The placeholder branch shows an empty temperature rather than "--" and still
                // asks for the lists to refresh.
                if (!AppWidgetHelper.pendingAddressKeys.contains(latLngString) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    statusLoadedBefore = false;
                }
                remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getSmallWeatherIcon(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
                remoteViews.setTextViewText(R.id.tv_widget_temperature_max, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temperature_min, "--");
                remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
                remoteViews.setTextViewText(R.id.tv_widget_humidity, "--");
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            }
            //======button ==================
            PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_NEXT");
            // Each button gets an intent built from this widget's id and its own action string.
            PendingIntent preIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_PREVIOUS");
            PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");
            remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, preIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);

            // Rows that set a fill-in intent have it merged into these templates when tapped, so a
            // tap on a row of either list sends WIDGET_HOURLY_NEXT or WIDGET_DAILY_NEXT for this
            // widget.
            PendingIntent nextForecast = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_HOURLY_NEXT");
            PendingIntent nextDaily = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_DAILY_NEXT");

            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, nextForecast);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, nextDaily);
            // The spinner is bound to a "fake" action rather than refresh, so tapping it during
            // loading sends no WIDGET_REFRESH.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, this.createActionIntent(context, 11, "fake"));

            // With one address or none there is nothing to step through, so the next and previous
            // arrows are hidden.
            if (this.addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // This must follow the updating check so that a download started by this very call
            // always shows the spinner.
            if (!statusLoadedBefore) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            //======END Button ===============
            Intent cvIntent = new Intent(context, SettingActivity.class);
            // The widget id as action keeps each widget's PendingIntent separate under
            // Intent.filterEquals, despite the shared request code 0 and FLAG_UPDATE_CURRENT.
            cvIntent.setAction(String.valueOf(appWidgetId));
            cvIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            cvIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingCvIntent = PendingIntent.getActivity(context, 0, cvIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // In this layout the tap target is ll_widget, not the rl_widget used by the 4x2
            // layouts.
            remoteViews.setOnClickPendingIntent(R.id.ll_widget, pendingCvIntent);
        }
        // Applies the full view set, including the placeholder views from the null-address branch.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    public RemoteViews createEmptyViews(Context context, int appWidgetId) {

        // Inflates a dedicated empty layout with its own view ids that shows only the date, time
        // and background; it has no weather fields and no list views.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, ") + DateFormatter.formatDate(context, System.currentTimeMillis()));
        views.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.bg_partly_cloudy_day_widget);
        // In 12h mode the time and the AM/PM marker share a single text view.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }


        Intent cvIntent = new Intent(context, SettingActivity.class);
        cvIntent.setAction(String.valueOf(appWidgetId));
        // The empty widget passes its id under EXTRA_APPWIDGET_ID instead of an address name, and
        // its flags leave out FLAG_ACTIVITY_CLEAR_TASK.
        cvIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        cvIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingCvIntent = PendingIntent.getActivity(context, 0, cvIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, pendingCvIntent);
        return views;
    }

}
