/*
 * Renders a two-row transparent home-screen weather widget for one saved address through
 * RemoteViews. updateWidget picks the widget's address with a WidgetNavigator and loads weather
 * for its coordinates. It then fills texts and icons, shows dashes when no weather is available,
 * and switches to createNotFoundViews when no address resolves. When data is missing or stale and
 * the device is online, it starts a background refresh. The refresh button swaps to an animated
 * view while AppWidgetHelper reports the widget as updating, and updateLoadingState toggles just
 * those two views between full updates. Units, time format and the navigator come from the
 * inherited fields tempUnit, timeFormat and controller.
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
 * The overrides identify this provider class and its two-row height; the rendering happens in
 * updateWidget and createNotFoundViews.
 */
public class WidgetTransparentProvider_5x2 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    /**
     * Checks run in a fixed order and the first match wins, so a device passing both the Note8 and
     * S8 checks gets the Note8 layout; with no match the default layout stays. Every variant must
     * define the same view ids, because the other methods set views by id without knowing which
     * layout was chosen.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x2;
        if (isNote8Layout(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_note8;
        } else if (isS8Layout(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_s8;
        } else if (isWideLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_hl;
        }
        return layoutId;
    }

    @Override
    public void updateLoadingState(Context context, int appWidgetId) {
        // Only the two refresh views are set here; partiallyUpdateAppWidget merges them into the
        // widget's current views, so texts and click handlers from the last full update stay in
        // place, which a full updateAppWidget would replace.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // In both branches exactly one of the two refresh views is VISIBLE and the other GONE.
        if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
            //set loading state
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            //set normal
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created lazily on the first update and reused on later calls to this
        // provider instance.
        if (controller == null) {
            controller = new WidgetNavigator();
        }


        // The position stored for this widget id selects which saved address is shown; a null
        // address from selectAddress sends the update to the not-found layout.
        int addressPosition = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);

        Address address = controller.selectAddress(context, addressPosition, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            views = createNotFoundViews(context, appWidgetId);
        } else {

            // The coordinate key is used only in the no-data branch, to skip a refresh that
            // AppWidgetHelper already lists as pending for the same place.
            String addressKey = WeatherUtils.joinPair(
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());

            // A null result here selects the placeholder branch below.
            WeatherEntity weatherEntity = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            // Set only when this call itself starts a refresh, so the loading animation is forced
            // after the normal visibility step further down.
            boolean isStartServiceRefresh = false;

            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

            if (weatherEntity != null) {
                int timeOffset = 0;
                try {
                    // Offset is in hours and may be fractional; 5.5 gives 5.5*3600000 = 19800000
                    // ms. On a parse failure timeOffset stays 0, so the clock falls back to UTC
                    // rather than failing the update.
                    timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // After a successful parse, the parsed offset is replaced whenever it differs
                    // from the zone offset, so the zone offset is what the clock shows. For the
                    // current address the device zone applies; a raw offset of 3600000 plus
                    // 3600000 DST savings in summer gives 7200000 ms.
                    if (address.isCurrentAddress) {
                        //get time zone and dst default
                        int zoneOffset = TimeZone.getDefault().getRawOffset()
                                + (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()) ? TimeZone.getDefault().getDSTSavings() : 0);
                        if (timeOffset != zoneOffset) {
                            timeOffset = zoneOffset;
                        }
                    } else {
                        //get time zone and dst by the weather time zone
                        TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int zoneOffset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += tz.getDSTSavings();
                        }
                        if (timeOffset != zoneOffset) {
                            timeOffset = zoneOffset;
                        }
                    }

                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                // The date line uses the location offset, as the clock does.
                views.setTextViewText(R.id.tv_widget_day, DateFormatter.formatWithOffset(System.currentTimeMillis(), timeOffset, "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.translateCondition(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction: 0.65 becomes Math.round(65.0) = 65, shown as "65%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvLabel(context, weatherEntity.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, WeatherUtils.getLargeWeatherIcon(weatherEntity.getCurrently().getIcon()));
                // Today's values come from index 0 of the daily list, which also supplies the max
                // and min below; the moon phase is held as a string and parsed to a double.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // Temperatures are held in Fahrenheit and converted only for "C": 71.6 rounds to
                // 72, converts to about 22.2 and displays as 22. Any other unit shows the rounded
                // Fahrenheit value.
                if (tempUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Both clock views use timeOffset, so they show the location's local time. In
                // 12-hour mode the hour and the AM/PM marker go into separate views; 24-hour mode
                // sets the marker view to empty.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, DateFormatter.formatNow(timeOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(timeOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, DateFormatter.formatNow(timeOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // The rain text takes the form "(label) N%".
                StringBuilder rainTx = new StringBuilder();
                rainTx.append("(").append(WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    // The probability is a string fraction, so "0.5" becomes 50. A null value is
                    // read as "0", and a non-numeric string falls back to 0 through the catch.
                    rainTx.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainTx.append(" ").append("0");
                }
                rainTx.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rainTx.toString());

                StringBuilder windTx = new StringBuilder();
                // Wind speed arrives in miles per hour and is converted per the WIND_SPEED_UNIT
                // preference, which defaults to km/h when unset; 10 mph becomes Math.round(16.09)
                // = 16 km. A stored value other than the km/h or m/s name shows the raw mph
                // figure.
                if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    windTx.append(String.valueOf(Math.round(WeatherUtils.milesToKm(weatherEntity.getCurrently().getWindSpeed()))));
                    windTx.append(" ").append(context.getString(R.string.distance_km));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                    windTx.append(String.valueOf(Math.round(WeatherUtils.mphToMs(weatherEntity.getCurrently().getWindSpeed()))));
                    windTx.append(" ").append(context.getString(R.string.distance_ms));
                } else {
                    windTx.append(String.valueOf(Math.round(weatherEntity.getCurrently().getWindSpeed())));
                    windTx.append(" ").append(context.getString(R.string.distance_mi));
                }
                views.setTextViewText(R.id.tv_wind, windTx.toString());

                // Data older than 30 minutes is refreshed
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 1800000L
                        && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }
            } else {
                // Without data, a refresh starts only when online and no refresh for the same
                // coordinates is already pending, so repeated updates do not queue duplicates.
                if (!AppWidgetHelper.pendingAddressKeys.contains(addressKey) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    isStartServiceRefresh = true;
                }
                // The placeholder date and clock use device time through UtilsLib, since without
                // weather no location offset is known.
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

            // Register an onClickListener
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH"));

            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
                //set loading state
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                //set normal
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            //When a refresh was started, display loading layout
            if (isStartServiceRefresh) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            //click item to open app
            Intent intent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action makes each widget's intent distinct under
            // Intent.filterEquals, so with request code 0 and FLAG_UPDATE_CURRENT one widget's
            // PendingIntent does not overwrite another widget's location extra.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // Combined with FLAG_ACTIVITY_CLEAR_TASK, a tap replaces any existing task and starts
            // SettingActivity in a fresh one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds a complete replacement RemoteViews when no address resolves, with the not-found label
     * in place of the address and dashes for every reading. Unlike the normal path it sets no
     * refresh-button handlers, passes the widget id under "appWidgetId" instead of an address
     * name, and omits FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews createNotFoundViews(Context context, int appWidgetId) {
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
        // The clock here uses device time with the same 12-hour or 24-hour split as the normal
        // path, since no location offset is known.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        //click item to open app
        Intent intent = new Intent(context, SettingActivity.class);
        // The widget-id action again keeps this PendingIntent distinct per widget under request
        // code 0.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return views;
    }
}
