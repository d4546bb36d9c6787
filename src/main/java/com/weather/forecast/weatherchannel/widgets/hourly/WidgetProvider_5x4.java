/*
 * Renders the four-row home-screen weather widget into RemoteViews and pushes it through
 * AppWidgetManager. updateWidget resolves the widget's chosen address through the navigator and
 * loads weather for its coordinates. It then fills the clock, conditions, temperatures, sunrise
 * and sunset, rain and wind, or shows dashes when no data exists yet. With no address at all it
 * switches to a separate empty layout. It also wires the next, previous and refresh buttons and
 * the hourly and daily list click templates. It starts a background refresh when data is missing
 * or older than 30 minutes, and shows an animated refresh icon while an update for the widget is
 * running.
 */
package com.weather.forecast.weatherchannel.widgets.hourly;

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
import com.weather.forecast.weatherchannel.widgets.AppWidgetHelper;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;
import com.weather.forecast.weatherchannel.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_5x4 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x4.class;
    }

    /**
     * Picks the layout for the device's screen class. The checks run in order and the first match
     * wins, so a device that passes both the Note8 and S8 tests gets the Note8 layout, and the
     * plain layout is used when none match. Every variant must define the same view ids, because
     * the update code sets them without knowing which layout was chosen.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_5x4;
        if(isNote8Layout(context))
            layoutId = R.layout.view_widget_5x4_note8;
        else if(isS8Layout(context))
            layoutId = R.layout.view_widget_5x4_s8;
        else if(isWideLayout(context))
            layoutId = R.layout.view_widget_5x4_hl;
        return layoutId;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * Builds a fresh RemoteViews that holds only the refresh icon state and pushes it. While an
     * update for this widget is running, the static icon is hidden and the animated one is shown;
     * otherwise it is the reverse.
     */
    @Override
    public void updateLoadingState(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if(AppWidgetHelper.isWidgetUpdating(widgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Set only when this call itself starts a refresh for missing data. Further down it forces
        // the animated icon on, even if the shared updating flag is not yet set.
        boolean shouldRefresh = false;
        // The navigator is created lazily and kept on the provider, so later calls reuse it.
        if(controller == null)
            controller = new WidgetNavigator();

        // The stored position for this widget decides which saved address selectAddress returns.
        int addressPosition = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = controller.selectAddress(context, addressPosition, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // No address means there is nothing to show, so the whole widget switches to the empty
        // layout and none of the weather views below are set.
        if(address == null) {
            remoteViews = buildEmptyViews(context, appWidgetId);
        } else {
            // Latitude and longitude joined into one key. It is used below to avoid starting a
            // second refresh for a location that is already pending.
            String addressKey = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            WeatherEntity weatherEntity = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // The clock starts from device time. When weather loads, it is overwritten with the
            // location's own time, computed from the offset below. In 24-hour mode the AM/PM view
            // is blanked.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            if(timeFormat.equals("12h")){
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            remoteViews.setTextViewText(R.id.tv_widget_date, getDateTimeText(context, weatherEntity));
            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

            remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(""));

            if(weatherEntity != null) {
                // Stays 0 if parsing the offset throws, so the catch block then formats every time
                // with a zero offset.
                int parsedOffset = 0;
                // Requires at least one daily entry; index 0 supplies today's sunrise, sunset,
                // high and low.
                DataDay dataDay = weatherEntity.getDaily().getData().get(0);
                int offset;
                try {
                    // The weather data's offset is hours as text, converted to milliseconds: "5.5"
                    // gives 5.5 × 3,600,000 = 19,800,000 ms.
                    parsedOffset = (int) ((Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000));
                    // the zone's own offset (with daylight saving) is what gets shown
                    if (address.isCurrentAddress) {
                        // For the device's own location the device zone is used, with daylight
                        // saving added when it is in effect now. For example, a zone with a raw
                        // offset of +1h during summer time gives 3,600,000 + 3,600,000 = 7,200,000
                        // ms.
                        TimeZone tz = TimeZone.getDefault();
                        offset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            offset += tz.getDSTSavings();
                        }
                        if (parsedOffset == offset)
                            offset = parsedOffset;
                    } else {
                        // Other locations use the zone id from the weather data. Java's TimeZone
                        // maps an unknown id to GMT, which gives an offset of 0.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        offset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            offset += timeZone.getDSTSavings();
                        }
                        if (parsedOffset == offset)
                            offset = parsedOffset;
                    }
                } catch (Exception e){
                    // Any failure above, including an unparseable offset, falls back to the parsed
                    // value, which is still 0 if the parse itself threw.
                    offset = parsedOffset;
                    DebugLog.loge(e);
                }

                // Humidity arrives as a fraction: 0.634 × 100 = 63.4, which rounds to 63 and shows
                // as "63%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity()*100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvLabel(context, weatherEntity.getCurrently().getUvIndex()));

                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateCondition(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getLargeWeatherIcon(weatherEntity.getCurrently().getIcon()));
                // The background follows the current icon, replacing the neutral one set before
                // the weather check.
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(weatherEntity.getCurrently().getIcon()));
                if (timeFormat.equals("12h")) {
                    // Sunrise and sunset are epoch seconds, so they are scaled to milliseconds and
                    // shifted by the location offset before formatting.
                    remoteViews.setTextViewText(R.id.tv_sunrise, DateFormatter.formatWithOffset(dataDay.getSunriseTime() * 1000L, offset, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_sunset, DateFormatter.formatWithOffset(dataDay.getSunsetTime() * 1000L, offset, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(offset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatNow(offset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_sunrise, DateFormatter.formatWithOffset(dataDay.getSunriseTime() * 1000L, offset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_sunset, DateFormatter.formatWithOffset(dataDay.getSunsetTime() * 1000L, offset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(offset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
                }
                // Source temperatures are treated as Fahrenheit. Celsius mode rounds the
                // Fahrenheit value to a whole degree first, converts it, then rounds the result
                // again.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Clears any bitmap previously set on this image view.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                // Builds text in the form "(label) 45%". A missing probability counts as "0". The
                // float is scaled by 100 and cast to int, which truncates, so 0.456 gives 45. Text
                // that does not parse also gives 0.
                String rainProb = "(" + WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType()) + ")";
                try {
                    rainProb += " " + ((int)(Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e){
                    rainProb += " 0";
                }
                rainProb += "%";
                remoteViews.setTextViewText(R.id.tv_rain_probability, rainProb);

                String wind = "";
                // Wind speed is treated as miles per hour. With no saved unit the default is km/h,
                // and the m/s choice converts to metres per second. Any other saved value shows
                // the raw number with the miles label.
                if(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    wind = String.valueOf(Math.round(WeatherUtils.milesToKm(weatherEntity.getCurrently().getWindSpeed())));
                    wind += " " + context.getString(R.string.distance_km);
                } else if(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
                    wind = String.valueOf(Math.round(WeatherUtils.mphToMs(weatherEntity.getCurrently().getWindSpeed())));
                    wind += " " + context.getString(R.string.distance_ms);
                } else {
                    wind = String.valueOf(Math.round(weatherEntity.getCurrently().getWindSpeed()));
                    wind += " " + context.getString(R.string.distance_mi);
                }
                remoteViews.setTextViewText(R.id.tv_wind, wind);

                // Data 30 minutes (1,800,000 ms) old or more triggers a background refresh, but
                // only with a network connection; the older values stay on screen in the meantime.
                if(System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1000 * 60 * 30 && UtilsLib.isNetworkConnect(context))
                    startRefreshService(context, address);

                // Attaches the hourly and daily list adapters and asks them to reload. The list
                // factories resolve the address with the same position lookup, so the rows match
                // this header.
                setListAdapters(context, remoteViews, appWidgetId);
                WeatherUtils.refreshWidgetLists(context, appWidgetId);

            } else {
                // No weather yet. A refresh starts only if this location's key is not already
                // pending and the device is online, so repeated updates do not queue duplicate
                // fetches.
                if(!AppWidgetHelper.pendingAddressKeys.contains(addressKey) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    shouldRefresh = true;
                }
                // Every data view shows a dash until weather arrives.
                remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_sunrise, "--");
                remoteViews.setTextViewText(R.id.tv_sunset, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getSmallWeatherIcon(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Each action string is bound to this widget id through createActionIntent. The two
            // list templates are completed row by row by the fill-in intents that the list
            // factories attach to each item.
            PendingIntent nextPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_NEXT");
            PendingIntent previousPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_PREVIOUS");
            PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");

            PendingIntent hourlyPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_HOURLY_NEXT");
            PendingIntent dailyPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_DAILY_NEXT");

            remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);
            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyPendingIntent);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, dailyPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // The arrows are hidden when addressCount is 1 or less.
            if(addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            if(AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Must come after the check above: a refresh started in this call overrides the shared
            // flag, so the animated icon shows at once.
            if(shouldRefresh){
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, SettingActivity.class);
            // A per-widget action keeps each widget's PendingIntent distinct. With request code 0
            // and FLAG_UPDATE_CURRENT, identical intents for two widgets would share one
            // PendingIntent, and the last extras written would win.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // Clearing the task opens settings as a fresh task instead of on top of an earlier
            // screen.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Both branches end here; this RemoteViews replaces the widget's whole view.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Layout for a widget with no address: only the date and a device-time clock. A tap opens
     * settings with the widget id in EXTRA_APPWIDGET_ID.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        // The weekday abbreviation followed by the date format pattern that WeatherUtils returns
        // for this context.
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDateFormatPattern(context)));
        if(timeFormat.equals("12h")){
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        return remoteViews;
    }
}
