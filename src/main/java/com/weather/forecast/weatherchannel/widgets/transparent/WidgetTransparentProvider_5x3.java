/*
 * Renders a transparent 5x3 home-screen weather widget from cached forecast data into a
 * RemoteViews that is pushed to AppWidgetManager. updateWidget resolves the widget's saved address
 * through the navigator and loads cached weather for its coordinates. It then either fills every
 * reading or shows dashes while a background refresh starts. updateLoadingState only swaps the
 * static refresh icon for its animated twin by a partial update, relying on a full updateWidget
 * having set the rest of the layout. buildErrorViews supplies the placeholder used when no address
 * resolves; temperature unit, clock format and the navigator are inherited state.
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

/**
 * Implementation of App Widget functionality.
 */
public class WidgetTransparentProvider_5x3 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * Device profiles are checked in a fixed order: Note8, then S8, then wide. A device matching
     * several gets the first match, and one matching none gets the default layout.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x3;
        if (isNote8Layout(context)) {
            layoutId = R.layout.view_widget_transparent_5x3_note8;
        } else if (isS8Layout(context)) {
            layoutId = R.layout.view_widget_transparent_5x3_s8;
        } else if (isWideLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x3_hl;
        }
        return layoutId;
    }

    @Override
    public void updateLoadingState(Context context, int appWidgetId) {
        // This must inflate the same layout as updateWidget, because the partial update applies
        // these visibility changes onto the views already on screen.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                getLayoutId(context));
        // Exactly one of the two refresh icons is visible: the animated one while AppWidgetHelper
        // reports this widget as updating, and the static one otherwise.
        if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        // partiallyUpdateAppWidget merges only these visibility changes, so the address, readings
        // and lists from the last full update stay as they were.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, updateViews);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {
        // Set only when this call itself starts a fetch for an address with no cached weather;
        // further down it forces the spinner on even if the helper has not yet marked the widget
        // as updating.
        boolean isPendingUpdateRequest = false;
        // The navigator is created lazily and kept in the inherited field for later updates.
        if (controller == null) {
            controller = new WidgetNavigator();
        }
        int widgetAddressPosition = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        com.weather.forecast.weatherchannel.models.Location.Address address = controller.selectAddress(context, widgetAddressPosition, appWidgetId);
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                getLayoutId(context));
        // With no address, the whole view is replaced by the placeholder from buildErrorViews, and
        // the click wiring below is skipped because it sits inside the else branch.
        if (address == null) {
            updateViews = buildErrorViews(context, appWidgetId);
        } else {
            // This coordinate key is checked only when no cached weather exists, so a second
            // refresh is not started for an address already in AppWidgetHelper.pendingAddressKeys.
            String key = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            WeatherEntity weatherEntity = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // The address name is set before the branch below, so it appears with both real
            // readings and dashes.
            updateViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            if (weatherEntity != null) {
                int feedOffset = 0;
                // offset used for the displayed clock; falls back to the parsed offset on error
                int displayOffset;
                try {
                    // Offset arrives as a string of hours; converting to milliseconds lets it be
                    // compared with TimeZone offsets. Example: "5.5" gives 5.5 * 3600000 =
                    // 19800000 ms. A non-numeric or null offset throws, and the catch falls back
                    // to feedOffset, which is still 0 at that point.
                    feedOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // For the device's current location, the device's own zone wins: its raw
                    // offset plus DST savings when daylight time is active now. For example, raw
                    // 3600000 with 3600000 savings in summer gives 7200000 ms.
                    if (address.isCurrentAddress) {
                        int localTimeZoneRaw = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            localTimeZoneRaw += TimeZone.getDefault().getDSTSavings();
                        }
                        if (feedOffset == localTimeZoneRaw) {
                            localTimeZoneRaw = feedOffset;
                        }
                        displayOffset = localTimeZoneRaw;
                    } else {
                        // Other addresses use the feed's zone ID. TimeZone.getTimeZone returns GMT
                        // for an unrecognised ID, so a bad ID yields offset 0 rather than an
                        // exception, and displayOffset never comes from feedOffset on this path.
                        TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int timeZoneRaw = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            timeZoneRaw += tz.getDSTSavings();
                        }
                        if (feedOffset == timeZoneRaw) {
                            timeZoneRaw = feedOffset;
                        }
                        displayOffset = timeZoneRaw;
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                    // If parsing succeeded but a later step threw, such as a null zone ID passed
                    // to getTimeZone, the parsed feed offset is used. If parsing itself failed,
                    // this is 0.
                    displayOffset = feedOffset;
                }
                // The date line uses displayOffset, as the clock does.
                updateViews.setTextViewText(R.id.tv_widget_day, DateFormatter.formatWithOffset(System.currentTimeMillis(), displayOffset, "EEEE, MMMM dd"));
                updateViews.setTextViewText(R.id.tv_summary, WeatherUtils.translateCondition(weatherEntity.getCurrently().getSummary(), context));
                // Humidity arrives as a fraction: 0.634 becomes 63.4, which is rounded to 63 and
                // shown as 63%.
                updateViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
                updateViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvLabel(context, weatherEntity.getCurrently().getUvIndex()));
                updateViews.setImageViewResource(R.id.iv_summary, WeatherUtils.getLargeWeatherIcon(weatherEntity.getCurrently().getIcon()));
                // Moon phase is read from the first daily entry as a decimal string. This line
                // needs a non-empty daily list and a numeric value, since no failure is caught
                // here.
                updateViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                // Feed temperatures are treated as Fahrenheit. With unit C, each value is rounded
                // before conversion, so 71.6 is converted as 72. Any other unit string shows the
                // rounded Fahrenheit value, with the day's max and min taken from the first daily
                // entry.
                if (tempUnit.equals("C")) {
                    updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Any timeFormat other than 12h gives a 24-hour clock. In 12-hour mode the AM/PM
                // marker goes to its own view, which 24-hour mode clears so no stale marker
                // remains.
                if (timeFormat.equals("12h")) {
                    updateViews.setTextViewText(R.id.tv_time, DateFormatter.formatNow(displayOffset, "hh:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(displayOffset, "a"));
                } else {
                    updateViews.setTextViewText(R.id.tv_time, DateFormatter.formatNow(displayOffset, "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, "");
                }

                final StringBuilder rainProbility = new StringBuilder();
                // The text takes the form (type label) NN%; for example, a probability string of
                // 0.35 is multiplied by 100 and truncated to int, giving 35.
                rainProbility.append("(").append(WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    // A null probability is read as 0, and a non-numeric one is caught below and
                    // also shown as 0.
                    rainProbility.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100f));
                } catch (NumberFormatException e) {
                    rainProbility.append(" ").append(0);
                }

                rainProbility.append("%");
                updateViews.setTextViewText(R.id.tv_rain_probability, rainProbility.toString());

                final StringBuilder windDes = new StringBuilder();
                // WIND_SPEED_UNIT defaults to km/h when unset, and the preference is read again
                // for the m/s check. Any stored value other than those two shows the feed speed
                // unconverted, with the miles label.
                if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    // km/h
                    windDes.append(String.valueOf(Math.round(WeatherUtils.milesToKm(weatherEntity.getCurrently().getWindSpeed()))));
                    windDes.append(" ").append(context.getString(R.string.distance_km));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                    // m/s
                    windDes.append(String.valueOf(Math.round(WeatherUtils.mphToMs(weatherEntity.getCurrently().getWindSpeed()))));
                    windDes.append(" ").append(context.getString(R.string.distance_ms));
                } else {
                    windDes.append(String.valueOf(Math.round(weatherEntity.getCurrently().getWindSpeed())));
                    windDes.append(" ").append(context.getString(R.string.distance_mi));
                }

                updateViews.setTextViewText(R.id.tv_wind, windDes.toString());
                // Cached data older than 1800000 ms (30 minutes) starts a background refresh when
                // the device is online. The stale values set above are still shown meanwhile.
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }

                // List setup and refresh run only in the branch that has cached weather.
                setListAdapters(context, updateViews, appWidgetId);
                // update list daily and hourly
                WeatherUtils.refreshWidgetLists(context, appWidgetId);

            } else {
                // Without cached weather, a refresh starts only when the device is online and no
                // request for this coordinate key is pending, and only then is
                // isPendingUpdateRequest set.
                if (!AppWidgetHelper.pendingAddressKeys.contains(key) && UtilsLib.isNetworkConnect(context)) {
                    isPendingUpdateRequest = true;
                    startRefreshService(context, address);
                }

                // Placeholders use the device's own clock through UtilsLib, since no feed offset
                // exists without weather data.
                updateViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                updateViews.setTextViewText(R.id.tv_summary, "--");
                updateViews.setTextViewText(R.id.tv_temp, "--");
                updateViews.setTextViewText(R.id.tv_temp_max, "--");
                updateViews.setTextViewText(R.id.tv_temp_min, "--");
                updateViews.setTextViewText(R.id.tv_wind, "--");
                updateViews.setTextViewText(R.id.tv_rain_probability, "--");
                updateViews.setTextViewText(R.id.tv_humidity, "--");
                updateViews.setTextViewText(R.id.tv_uv_index, "--");
                updateViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Create the refresh button click intent
            PendingIntent pendingRefershIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");

            // Create list click pending intent template
            PendingIntent listClickPendingIntentTemplate = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_DAILY_NEXT");

            // Attach click handlers to the refresh button and the daily list
            updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefershIntent);
            // Collection rows cannot take setOnClickPendingIntent directly; each row's click is
            // combined with this template instead.
            updateViews.setPendingIntentTemplate(R.id.widget_daily_list, listClickPendingIntentTemplate);

            updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            // The same icon rule as updateLoadingState, so a full update keeps whichever refresh
            // state the helper reports.
            if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
                updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                updateViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // This runs after the helper check, so a refresh started in this very call shows the
            // spinner at once.
            if (isPendingUpdateRequest) {
                updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, SettingActivity.class);
            // The action is set to the widget id because PendingIntent matching ignores extras.
            // With the shared request code 0 and FLAG_UPDATE_CURRENT, widgets with equal actions
            // would share one PendingIntent and overwrite each other's location extra.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context
            // such as this provider. CLEAR_TASK discards any existing task before launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            updateViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    /**
     * Builds the no-location view: a location-not-found label, dashes for every reading, a cloudy
     * icon and a device-local clock, so the widget still shows the time. Tapping it opens settings
     * with the widget id as an extra rather than an address. Its action is again the id string, so
     * each widget keeps its own PendingIntent.
     */
    public RemoteViews buildErrorViews(Context context, int appWidgetId) {
        RemoteViews updateView = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_transparent_4x2);
        updateView.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));

        updateView.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        updateView.setTextViewText(R.id.tv_summary, "--");
        updateView.setTextViewText(R.id.tv_temp, "--");
        updateView.setTextViewText(R.id.tv_temp_max, "--");
        updateView.setTextViewText(R.id.tv_temp_min, "--");
        updateView.setTextViewText(R.id.tv_wind, "--");
        updateView.setTextViewText(R.id.tv_rain_probability, "--");
        updateView.setTextViewText(R.id.tv_humidity, "--");
        updateView.setTextViewText(R.id.tv_uv_index, "--");
        updateView.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        // The clock follows the same rule as updateWidget: 12h splits the time and the marker, and
        // any other value gives 24-hour time with the marker cleared.
        if (timeFormat.equals("12h")) {
            updateView.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            updateView.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            updateView.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            updateView.setTextViewText(R.id.tv_time_type, "");
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("appWidgetId", appWidgetId);
        // Unlike the normal click intent, this one sets no CLEAR_TASK flag, so an existing task is
        // kept when settings opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        updateView.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        return updateView;
    }
}
