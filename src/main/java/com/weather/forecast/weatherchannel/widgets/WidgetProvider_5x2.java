/*
 * Renders the five-by-two home-screen weather widget. It picks a layout variant for the device,
 * resolves the widget's chosen address through a lazily created WidgetNavigator, loads weather for
 * that address's coordinates, and fills RemoteViews with clock, date, conditions, temperatures,
 * sun times, wind and rain. With no weather it shows placeholders and may start a refresh; with
 * weather at least thirty minutes old it shows that data and also starts a refresh. Taps on next,
 * previous and refresh are wired through createActionIntent, and a tap on the widget body opens
 * SettingActivity. updateLoadingState only toggles the refresh icons, while updateWidget does the
 * full render.
 */
package com.weather.forecast.weatherchannel.widgets;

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
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherBackgroundMapper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The fields controller, timeFormat, tempUnit and addressCount used below are not declared here,
 * so they are inherited from BaseWidgetProvider.
 */
public class WidgetProvider_5x2 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x2.class;
    }

    @Override
    public int getRowCount() {
        // Two rows, matching the 5x2 grid this provider draws.
        return 2;
    }

    /**
     * The checks run in order Note8, S8, wide, and the first match wins, so a device matching
     * several gets the Note8 layout. The default 5x2 layout is used when none match. Both the full
     * and the partial update use this method, so the partial update targets view ids in the same
     * layout the full update drew.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_5x2;
        if (isNote8Layout(context)) {
            layoutId = R.layout.view_widget_5x2_note8;
        } else if (isS8Layout(context)) {
            layoutId = R.layout.view_widget_5x2_s8;
        } else if (isWideLayout(context)) {
            layoutId = R.layout.view_widget_5x2_hl;
        }

        return layoutId;
    }

    @Override
    public void updateLoadingState(Context context, int widgetId) {
        // Only the refresh icons are set here, on a fresh RemoteViews, applied as a partial update.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Both icons are set in each branch, so exactly one of the static refresh icon and its
        // animated twin is visible.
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
        // Created on first use and kept on the instance, so later updates reuse the same
        // navigator.
        if (controller == null) {
            controller = new WidgetNavigator();
        }
        // Each widget keeps its own address position, so two widgets can show different places.
        final int widgetAddressPosition = AppWidgetHelper.getWidgetAddressPosition(context, widgetId);
        WeatherEntity weatherEntity;
        Address address = controller.selectAddress(context, widgetAddressPosition, widgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // With no address the views built above are discarded and replaced by the placeholder
        // layout.
        if (address == null) {
            views = createEmptyViews(context, widgetId);
        } else {
            boolean isLoading = false;
            // The lat/lng key is only used when no weather is loaded, to avoid starting a second
            // refresh for an address already pending.
            String addressKey = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            weatherEntity = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            // Device-clock time is written first. When weather loads, it is overwritten with the
            // location's own time, so the device time stays only in the no-weather case.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            views.setTextViewText(R.id.tv_widget_date, getDateTimeText(context, weatherEntity));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            views.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(""));

            if (weatherEntity != null) {
                int dataOffset = 0;
                // The first daily entry supplies today's sunrise, sunset, high and low.
                DataDay dataDay = weatherEntity.getDaily().getData().get(0);
                int timeOffset;

                try {
                    // The offset string is in hours and is converted to milliseconds. For example
                    // "-7" gives -25,200,000 and "5.5" gives 19,800,000. An int covers about ±596
                    // hours, so real offsets cannot overflow.
                    dataOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    if (address.isCurrentAddress) {
                        // The current location uses the device's zone: the raw offset plus DST
                        // savings when the present moment falls in daylight time. For example, one
                        // hour raw plus one hour DST gives 7,200,000 ms.
                        timeOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            timeOffset = timeOffset + TimeZone.getDefault().getDSTSavings();
                        }
                        if (dataOffset == timeOffset)
                            timeOffset = dataOffset;
                    } else {
                        // TimeZone.getTimeZone returns GMT for an unrecognised id, so a bad id
                        // yields an offset of 0 rather than an exception.
                        TimeZone tzCurrent = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        timeOffset = tzCurrent.getRawOffset();
                        if (tzCurrent.inDaylightTime(Calendar.getInstance().getTime())) {
                            timeOffset = timeOffset + tzCurrent.getDSTSavings();
                        }
                        if (dataOffset == timeOffset)
                            timeOffset = dataOffset;
                    }
                } catch (Exception e) {
                    // Fall back to the offset reported with the weather data
                    timeOffset = dataOffset;
                    // If Float.parseFloat itself threw, dataOffset is still 0, so times are shown
                    // with a zero offset.
                    DebugLog.loge(e);
                }

                // Humidity arrives as a fraction. For example, 0.634 × 100 = 63.4, which rounds to
                // 63 and shows as "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvLabel(context, weatherEntity.getCurrently().getUvIndex()));

                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateCondition(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getLargeWeatherIcon(weatherEntity.getCurrently().getIcon()));

                views.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(weatherEntity.getCurrently().getIcon()));

                // In 12h mode the sun times carry the am/pm marker inline, while the clock splits
                // it into its own view. In 24h mode that marker view is emptied.
                if (timeFormat.equals("12h")) {
                    // Sunrise and sunset are in epoch seconds held as long, so multiplying by 1000
                    // cannot overflow an int.
                    views.setTextViewText(R.id.tv_sunrise, DateFormatter.formatWithOffset(dataDay.getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                    views.setTextViewText(R.id.tv_sunset, DateFormatter.formatWithOffset(dataDay.getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatNow(timeOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_sunrise, DateFormatter.formatWithOffset(dataDay.getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_sunset, DateFormatter.formatWithOffset(dataDay.getSunsetTime() * 1000L, timeOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // Temperatures are treated as Fahrenheit. In Celsius mode each value is rounded to
                // a whole degree before conversion (71.6 becomes 72) and rounded again afterwards.
                if (tempUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Update Background
                views.setImageViewBitmap(R.id.iv_background_widget, null);

                // Update Rain Probability
                String rain = "(" + WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType()) + ")";

                try {
                    // The probability string is a fraction. The int cast truncates rather than
                    // rounds, so "0.5" gives 50. A null value counts as "0", and an unparseable
                    // one falls to " 0" below, giving for example "(label) 0%".
                    rain = rain + " " + (int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100);
                } catch (NumberFormatException e) {
                    rain = rain + " 0";
                }
                rain += "%";
                views.setTextViewText(R.id.tv_rain_probability, rain);

                StringBuilder windSpeedBuilder = new StringBuilder();
                // The unit preference defaults to Kmh, so an unset preference takes the km branch.
                // The raw wind speed is treated as miles per hour. Any stored value other than Kmh
                // or Ms shows it unconverted with the miles label.
                if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    windSpeedBuilder.append(String.valueOf(Math.round(WeatherUtils.milesToKm(weatherEntity.getCurrently().getWindSpeed()))));
                    windSpeedBuilder.append(" ").append(context.getString(R.string.distance_km));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                    windSpeedBuilder.append(String.valueOf(Math.round(WeatherUtils.mphToMs(weatherEntity.getCurrently().getWindSpeed()))));
                    windSpeedBuilder.append(" ").append(context.getString(R.string.distance_ms));
                } else {
                    windSpeedBuilder.append(String.valueOf(Math.round((weatherEntity.getCurrently().getWindSpeed()))));
                    windSpeedBuilder.append(" ").append(context.getString(R.string.distance_mi));
                }
                views.setTextViewText(R.id.tv_wind, windSpeedBuilder.toString());

                // The staleness limit is 30 × 60 × 1000 = 1,800,000 ms. Data updated 31 minutes
                // ago triggers a refresh, but only while the network is up; the stale data is
                // still shown meanwhile.
                long oldTime = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
                if (oldTime >= 30 * 60 * 1000 && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }
            } else {
                isLoading = true;
                // Loading is shown only when this call starts a refresh. If a refresh for the same
                // coordinates is already pending, or there is no network, nothing starts and
                // isLoading goes back to false.
                if (AppWidgetHelper.pendingAddressKeys.contains(addressKey) || !UtilsLib.isNetworkConnect(context)) {
                    isLoading = false;
                } else {
                    startRefreshService(context, address);
                }
                // The views are a fresh RemoteViews, so every data field is set explicitly to
                // "--". Otherwise the layout's defaults would show.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");

                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_sunrise, "--");
                views.setTextViewText(R.id.tv_sunset, "--");

                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getSmallWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(""));

                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // The three actions carry the widget id, so the handler knows which widget to page or
            // refresh.
            PendingIntent nextPendingIntent = createActionIntent(context, widgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_NEXT");
            PendingIntent preIntent = createActionIntent(context, widgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_PREVIOUS");
            PendingIntent refreshPendingIntent = createActionIntent(context, widgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");
            views.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, preIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);
            // The spinning icon gets its own intent, with request code 11 and the action "fake",
            // rather than the refresh intent.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // The navigation arrows are hidden when there are zero or one addresses, since there
            // is nothing to page to.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            if (AppWidgetHelper.isWidgetUpdating(widgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // This must come after the updating check above. It forces the spinner on when this
            // call just started a refresh, even if the helper does not yet report the widget as
            // updating.
            if (isLoading) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent appIntent = new Intent(context, SettingActivity.class);
            // PendingIntent matching compares the action but ignores extras. With request code 0
            // and FLAG_UPDATE_CURRENT, a per-widget action keeps each widget's intent separate, so
            // one widget's extras do not overwrite another's.
            appIntent.setAction(String.valueOf(widgetId));
            appIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // CLEAR_TASK together with NEW_TASK clears any existing task of the activity before it
            // starts.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // A full update replaces the widget's whole view tree. The empty path and the filled path
        // both reach here.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Builds placeholder views when no address is selected. The date text is the abbreviated
     * weekday followed by the formatted date. In 12h mode the am/pm marker goes inline in the hour
     * text, so the separate marker view is emptied.
     */
    public RemoteViews createEmptyViews(Context context, int widgetId) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_4x2);
        views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, ") + DateFormatter.formatDate(context, System.currentTimeMillis()));
        views.setTextViewText(R.id.tv_widget_hour_type, "");
        views.setTextViewText(R.id.tv_widget_temp_unit, "");
        views.setTextViewText(R.id.tv_widget_address_name, "--");
        views.setTextViewText(R.id.tv_widget_temperature, "--");
        views.setTextViewText(R.id.tv_widget_summary, "--");
        views.setImageViewResource(R.id.iv_widget_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent appIntent = new Intent(context, SettingActivity.class);
        appIntent.setAction(String.valueOf(widgetId));
        // Unlike the filled widget, this intent passes the widget id instead of an address name,
        // and it omits CLEAR_TASK, so an existing task is not cleared.
        appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }
}
