/*
 * Builds the RemoteViews for a 4x4 transparent weather widget and pushes them through
 * AppWidgetManager. updateWidget resolves the widget's saved address through the inherited
 * controller and loads weather for that address's coordinates. It then fills in current
 * conditions, a clock and date in the address's time zone, wind and rain text, and the hourly and
 * daily lists. If there is no weather it shows dashes and starts a refresh, and if there is no
 * address it swaps in buildLocationNotFoundViews. updateLoadingState only toggles the static and
 * animated refresh icons, so it can run during a refresh without rebuilding the rest, while the
 * inherited tempUnit and timeFormat fields choose units and clock style.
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
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.WindSpeed;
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

public class WidgetTransparentProvider_4x4 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * Picks the layout variant by checking Note8, then S8, then wide, so a device matching more
     * than one check gets the first match, and the plain 4x4 layout is the default. Both
     * updateLoadingState and updateWidget call it, so partial and full updates target the same
     * layout.
     */
    public int getLayoutId(Context context) {
        if (isNote8Layout(context)) {
            return R.layout.view_widget_transparent_4x4_note8;
        } else if (isS8Layout(context)) {
            return R.layout.view_widget_transparent_4x4_s8;
        } else if (isWideLayout(context)) {
            return R.layout.view_widget_transparent_4x4_hl;
        } else {
            return R.layout.view_widget_transparent_4x4;
        }
    }

    /**
     * Uses partiallyUpdateAppWidget, so only the two icon visibilities change and the text, images
     * and lists already on screen stay as they are. Exactly one of the static and animated refresh
     * icons is left visible.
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
        // controller is an inherited field created lazily here, so the first update on this
        // provider instance builds it and later updates reuse it.
        if (controller == null) {
            controller = new WidgetNavigator();
        }
        // The widget's stored address position is resolved to an Address. A null result sends
        // control to buildLocationNotFoundViews, and the views built two lines down are then
        // discarded.
        int addressPos = AppWidgetHelper.getWidgetAddressPosition(context, widgetId);
        boolean isNeedRefresh = false;
        Address address = controller.selectAddress(context, addressPos, widgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            remoteViews = buildLocationNotFoundViews(context, widgetId);
        } else {
            // This lat/lng key is checked against AppWidgetHelper.pendingAddressKeys in the
            // no-weather branch, so no second refresh starts while the key is listed.
            String pendingKeyLatLng = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            WeatherEntity weatherEntity = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            if (weatherEntity != null) {
                int offset = 0;
                int rawOffset;
                try {
                    // The offset arrives as an hours string and is turned into milliseconds, e.g.
                    // "5.5" gives 5.5 * 3,600,000 = 19,800,000. It serves only as the fallback in
                    // the catch. If parsing it throws (null or non-numeric), it stays 0; if a
                    // later step throws, the parsed value is used instead.
                    offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // The device's own zone is used for the current location and the entity's
                    // timezone ID for any other address. In both cases the DST saving is added
                    // when now falls in daylight time, e.g. a raw offset of 3,600,000 plus a
                    // 3,600,000 saving gives 7,200,000. TimeZone.getTimeZone returns GMT for an
                    // unknown ID, so a bad ID yields 0 rather than an exception.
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
                // The date uses rawOffset like the time, so both show the address's own day.
                remoteViews.setTextViewText(R.id.tv_widget_day, DateFormatter.formatWithOffset(System.currentTimeMillis(), rawOffset, "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.translateCondition(weatherEntity.getCurrently().getSummary(),context));
                // Humidity is stored as a fraction, so 0.63 becomes Math.round(63.0) = 63 and
                // shows as "63%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity()*100.0)) + "%");

                String uvIndexString = WeatherUtils.getUvLabel(context,weatherEntity.getCurrently().getUvIndex());
                remoteViews.setTextViewText(R.id.tv_uv_index, uvIndexString);

                remoteViews.setImageViewResource(R.id.iv_summary, WeatherUtils.getLargeWeatherIcon(weatherEntity.getCurrently().getIcon()));
                // Reads the first daily entry, so the daily data must hold at least one entry and
                // its moon phase must parse as a double. The max and min temperatures below read
                // the same entry.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(((DataDay) weatherEntity.getDaily().getData().get(0)).getMoonPhase())));

                // With "C", the temperature is rounded to whole degrees, passed through
                // fahrenheitToCelsius and rounded again. Any other unit shows the stored value
                // rounded, with no conversion.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(((DataDay) weatherEntity.getDaily().getData().get(0)).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(((DataDay) weatherEntity.getDaily().getData().get(0)).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(((DataDay) weatherEntity.getDaily().getData().get(0)).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(((DataDay) weatherEntity.getDaily().getData().get(0)).getTemperatureMin()))));
                }

                // Only "12h" gives an hh:mm clock with an AM/PM marker in tv_time_type. Every
                // other value gives a 24-hour HH:mm clock and clears the marker, and both use
                // rawOffset so the clock follows the address's zone.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, DateFormatter.formatNow(rawOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(rawOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, DateFormatter.formatNow(rawOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // Produces "(label) NN%". A null probability counts as "0", and "0.5" gives
                // (int)(0.5 * 100) = 50, shown as " 50%". Text that cannot be parsed lands in the
                // catch and shows " 0%".
                StringBuilder builder = new StringBuilder();
                builder.append("(");
                builder.append(WeatherUtils.getPrecipitationLabel(context,weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    int precipProbability = (int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100);
                    builder.append(" ").append(precipProbability);
                } catch (NumberFormatException e) {
                    builder.append(" 0");
                }
                builder.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, builder.toString());

                StringBuilder windSpeedBuilder = new StringBuilder();
                // The WIND_SPEED_UNIT preference defaults to Kmh. Kmh converts the speed with
                // milesToKm and Ms with mphToMs, while any other stored value shows the raw speed
                // with the miles label.
                if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    windSpeedBuilder.append(String.valueOf(Math.round(WeatherUtils.milesToKm(weatherEntity.getCurrently().getWindSpeed()))));
                    windSpeedBuilder.append(" ").append(context.getString(R.string.distance_km));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                    windSpeedBuilder.append(String.valueOf(Math.round(WeatherUtils.mphToMs(weatherEntity.getCurrently().getWindSpeed()))));
                    windSpeedBuilder.append(" ").append(context.getString(R.string.distance_ms));
                } else {
                    windSpeedBuilder.append(String.valueOf(Math.round(weatherEntity.getCurrently().getWindSpeed())));
                    windSpeedBuilder.append(" ").append(context.getString(R.string.distance_mi));
                }
                remoteViews.setTextViewText(R.id.tv_wind, windSpeedBuilder.toString());

                // refresh data older than 30 minutes
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }

                // Only the branch with weather binds the hourly and daily lists and asks for them
                // to be refreshed.
                setListAdapters(context, remoteViews, widgetId);
                WeatherUtils.refreshWidgetLists(context, widgetId);
            } else {
                // A refresh starts only when these coordinates are not already listed as pending
                // and the network is up. isNeedRefresh then forces the animated icon on further
                // down.
                if (!AppWidgetHelper.pendingAddressKeys.contains(pendingKeyLatLng) && UtilsLib.isNetworkConnect(context)) {
                    isNeedRefresh = true;
                    startRefreshService(context, address);
                }
                // With no weather entity there is no zone data, so the date and clock fall back to
                // device time through UtilsLib.getDateTime.
                remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

            }
            // These action intents are bound for every resolved address, with or without weather.
            // The hourly and daily ones become the click templates for their lists' items.
            PendingIntent refreshWidget = createActionIntent(context, widgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");
            PendingIntent nextHourly = createActionIntent(context, widgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_HOURLY_NEXT");
            PendingIntent nextDaily = createActionIntent(context, widgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_DAILY_NEXT");

            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshWidget);
            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, nextHourly);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, nextDaily);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            if (AppWidgetHelper.isWidgetUpdating(widgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // This runs after the isWidgetUpdating check so a refresh started above overrides it
            // and shows the animated icon.
            if (isNeedRefresh) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Settings Activity Intent
            Intent configIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps each widget's PendingIntent distinct.
            // Intents that differ only in extras count as equal, so with request code 0 and
            // FLAG_UPDATE_CURRENT, one widget's address extra would replace another's.
            configIntent.setAction(String.valueOf(widgetId));
            configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, actionPendingIntent);
        }
        // A full update that replaces everything previously shown for this widget, including icon
        // states set by updateLoadingState.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);


    }

    /**
     * Placeholder for a widget with no resolvable address. It inflates the 4x2 transparent layout
     * directly instead of calling getLayoutId, fills in dashes plus a device-time date and clock,
     * and makes the widget root open SettingActivity. No refresh or list intents are bound here.
     */
    public RemoteViews buildLocationNotFoundViews(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
        remoteViews.setTextViewText(R.id.tv_wind, "--");
        remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
        remoteViews.setTextViewText(R.id.tv_humidity, "--");
        remoteViews.setTextViewText(R.id.tv_uv_index, "--");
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
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Unlike updateWidget, this passes the widget id as an extra instead of an address name
        // and leaves out FLAG_ACTIVITY_CLEAR_TASK.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, actionPendingIntent);
        return remoteViews;
    }

}
