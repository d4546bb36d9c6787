/*
 * Builds the content of a 5x4 transparent home-screen weather widget from the address stored for
 * it and that address's cached forecast, then pushes the result through AppWidgetManager.
 * updateWidget resolves the widget's address through the navigator and loads cached weather for
 * its coordinates. It fills text, icons, local time and units, and wires the refresh, list and
 * settings taps. A missing address yields a not-found view, and missing weather yields dashes plus
 * a background refresh. updateLoadingState only swaps the refresh icon and spinner, reading the
 * same AppWidgetHelper updating flag that updateWidget reads. Temperature unit, clock format and
 * the navigator are fields inherited from BaseWidgetProvider.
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

public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {


    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }


    /**
     * Picks the device-specific layout, checking Note8, then S8, then wide. A device matching
     * several checks gets the first match, and the default layout stays when none match. Both
     * update methods call this, so the partial loading update targets the same layout as the full
     * update.
     */
    public int chooseLayout(Context context) {
        int layout = R.layout.view_widget_transparent_5x4;
        if (isNote8Layout(context)) {
            layout = R.layout.view_widget_transparent_5x4_note8;
        } else if (isS8Layout(context)) {
            layout = R.layout.view_widget_transparent_5x4_s8;
        } else if (isWideLayout(context)) {
            layout = R.layout.view_widget_transparent_5x4_hl;
        }

        return layout;
    }


    @Override
    public void updateLoadingState(Context context, int appWidgetId) {
        // Only the refresh icon and the spinner are set here, applied as a partial update.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), chooseLayout(context));
        // Uses the same updating flag as the full update, so a partial update never disagrees with
        // the icon state that updateWidget last drew.
        if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }


    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created on first use and kept in the inherited field for later updates.
        if (controller == null) {
            controller = new WidgetNavigator();
        }
        int addressPosition = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = controller.selectAddress(context, addressPosition, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), chooseLayout(context));
        // With no address at this widget's position the whole view is replaced by the not-found
        // view. None of the click, list or refresh wiring below runs in that case.
        if (address == null) {
            views = buildNotFoundViews(context, appWidgetId);
        }else {
            // Key for these coordinates, checked against AppWidgetHelper.pendingAddressKeys so a
            // refresh already in flight for the same place is not started twice.
            String currentLatLng = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // Set only when this call starts a refresh for missing weather; it later forces the
            // spinner on.
            boolean isPending = false;
            final WeatherEntity weatherEntity = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            if (weatherEntity != null) {
                int feedOffset = 0;
                int timeZoneOffset;
                try {
                    // The feed offset is hours as text, turned into milliseconds: "7" gives 7 ×
                    // 3,600,000 = 25,200,000 and "-5.5" gives -19,800,000. If parsing throws,
                    // feedOffset stays 0 and the catch falls back to that 0.
                    feedOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // For the device's own location the device zone is used: raw offset plus DST
                    // savings while DST is in effect right now, so the clock follows local
                    // settings.
                    if (address.isCurrentAddress) {
                        timeZoneOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            timeZoneOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (feedOffset == timeZoneOffset) {
                            timeZoneOffset = feedOffset;
                        }
                    } else {
                        // Other addresses use the zone ID from the feed. Java's TimeZone returns
                        // GMT for an ID it does not recognise, which gives an offset of 0 here.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        timeZoneOffset = timeZone.getRawOffset();
                        // If the time zone uses Daylight Saving Time when at this offset, add the amount to treat the time as DST:
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            timeZoneOffset += timeZone.getDSTSavings();
                        }
                        if (feedOffset == timeZoneOffset) {
                            timeZoneOffset = feedOffset;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                    // Any failure above falls back to the parsed feed offset, or 0 when that parse
                    // was what failed.
                    timeZoneOffset = feedOffset;
                }

                // The date line uses the same offset as the clock, so both show the address's
                // local day and time.
                views.setTextViewText(R.id.tv_widget_day, DateFormatter.formatWithOffset(System.currentTimeMillis(), timeZoneOffset, "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.translateCondition(weatherEntity.getCurrently().getSummary(), context));
                // Humidity arrives as a fraction: 0.63 × 100 rounds to 63, shown as "63%".
                String tempHumid = String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%";
                views.setTextViewText(R.id.tv_humidity, tempHumid);
                String uvIndex = WeatherUtils.getUvLabel(context, weatherEntity.getCurrently().getUvIndex());
                views.setTextViewText(R.id.tv_uv_index, uvIndex);

                views.setImageViewResource(R.id.iv_summary, WeatherUtils.getLargeWeatherIcon(weatherEntity.getCurrently().getIcon()));
                // The moon icon comes from the first daily entry, whose phase is held as a string
                // and parsed to a double here.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // Temperatures are converted only when the unit is "C", so feed values are treated
                // as Fahrenheit. Max and min come from the first daily entry.
                if (tempUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // In 12-hour mode the AM/PM marker gets its own view; in 24-hour mode that view is
                // set to an empty string.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, DateFormatter.formatNow(timeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(timeZoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, DateFormatter.formatNow(timeZoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                StringBuilder precipText = new StringBuilder();
                precipText.append("(").append(WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                // A null probability becomes "0", and a non-numeric one reaches the catch and
                // shows 0. For "0.35" the text reads "(label) 35%", with the int cast truncating
                // any fraction.
                String strPrecipProbability = weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability();
                try {
                    precipText.append(" ").append((int) (Float.parseFloat(strPrecipProbability) * 100));
                } catch (NumberFormatException e) {
                    precipText.append(" ").append(0);
                }
                precipText.append("%");
                views.setTextViewText(R.id.tv_rain_probability, precipText.toString());

                StringBuilder windText = new StringBuilder();
                // Wind arrives in miles per hour. km/h converts with milesToKm, m/s with mphToMs,
                // and any other stored unit shows the raw value in miles. A missing preference
                // counts as km/h.
                boolean isKmh = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString());
                boolean isMs = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString());
                if (isKmh) {
                    windText.append(String.valueOf(Math.round(WeatherUtils.milesToKm(weatherEntity.getCurrently().getWindSpeed()))));
                    windText.append(" ").append(context.getString(R.string.distance_km));
                } else if (isMs) {
                    windText.append(String.valueOf(Math.round(WeatherUtils.mphToMs(weatherEntity.getCurrently().getWindSpeed()))));
                    windText.append(" ").append(context.getString(R.string.distance_ms));
                } else {
                    windText.append(String.valueOf(Math.round(weatherEntity.getCurrently().getWindSpeed())));
                    windText.append(" ").append(context.getString(R.string.distance_mi));
                }
                views.setTextViewText(R.id.tv_wind, windText.toString());

                // Cached weather at least 30 minutes old (30 × 1000 × 60 = 1,800,000 ms) starts a
                // background refresh, but only with a network connection. The stale values are
                // still shown meanwhile.
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 30 * 1000 * 60 && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }
                // List adapters and list refreshes run only when weather exists; the no-weather
                // branch leaves the hourly and daily lists unbound.
                setListAdapters(context, views, appWidgetId);
                WeatherUtils.refreshDailyList(context, appWidgetId);
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            } else {
                // With no cached weather, a refresh starts unless one is already pending for these
                // coordinates or the device is offline.
                if (!AppWidgetHelper.pendingAddressKeys.contains(currentLatLng) && UtilsLib.isNetworkConnect(context)) {
                    isPending = true;
                    startRefreshService(context, address);
                }
                // Placeholder date and time come from UtilsLib with no zone offset, since no feed
                // offset is available.
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Each action intent is built for this widget id. The hourly and daily ones are set as
            // templates that list items fill in when tapped.
            final PendingIntent actionPendingIntentRefresh = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");
            final PendingIntent actionPendingIntentHourlyTemplate = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_HOURLY_NEXT");
            final PendingIntent actionPendingIntentDailyTemplate = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_DAILY_NEXT");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, actionPendingIntentRefresh);
            views.setPendingIntentTemplate(R.id.widget_hourly_list, actionPendingIntentHourlyTemplate);
            views.setPendingIntentTemplate(R.id.widget_daily_list, actionPendingIntentDailyTemplate);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // Mirrors updateLoadingState so a full redraw keeps the refresh icon state it set.
            if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Checked after the updating flag, so a refresh started in this same call shows the
            // spinner even if that flag does not report it yet.
            if (isPending) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent intentSetting = new Intent(context, SettingActivity.class);
            // The action is set to the widget id so intents for different widgets differ under
            // Intent.filterEquals. Otherwise, with request code 0 and FLAG_UPDATE_CURRENT, all
            // widgets would share one PendingIntent and its latest location extra.
            intentSetting.setAction(String.valueOf(appWidgetId));
            intentSetting.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            intentSetting.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intentSetting, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // One full update replaces everything the widget shows, whichever of the weather,
        // placeholder or not-found views was built above.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * Builds the view for a widget with no resolvable address. It shows a not-found label, today's
     * date and device-local time, and dashes in every field. A tap opens settings carrying this
     * widget's id rather than a location name.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setTextViewText(R.id.tv_wind, "--");
        views.setTextViewText(R.id.tv_rain_probability, "--");
        views.setTextViewText(R.id.tv_humidity, "--");
        views.setTextViewText(R.id.tv_uv_index, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }
        Intent intentSetting = new Intent(context, SettingActivity.class);
        intentSetting.setAction(String.valueOf(appWidgetId));
        intentSetting.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Same flags as the settings intent in updateWidget minus FLAG_ACTIVITY_CLEAR_TASK, so an
        // existing task is not cleared on this path.
        intentSetting.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intentSetting, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }
}
