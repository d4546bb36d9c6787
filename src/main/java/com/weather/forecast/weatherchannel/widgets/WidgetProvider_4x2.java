/*
 * Renders the four-by-two home-screen weather widget into RemoteViews and pushes them through
 * AppWidgetManager. updateWidget turns the widget's saved address position into an Address through
 * the shared controller and loads cached weather for its coordinates. It then fills the clock,
 * date, condition, temperature, rain chance and humidity, or shows placeholders when no weather is
 * cached. Missing or stale weather starts a refresh service, and while AppWidgetHelper reports the
 * widget as updating, the refresh icon is swapped for its animated twin. updateLoadingState
 * redraws only that swap, and createEmptyViews supplies placeholder views when selectAddress
 * returns null.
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

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_4x2 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetProvider_4x2.class;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    public int getLayoutId(Context context) {

        // The checks run in a fixed order and the first match wins, so a device that passes both
        // the Note8 and the wide test gets the Note8 layout; when none match, the plain 4x2 layout
        // stays.
        int layoutId = R.layout.view_widget_4x2;
        if (isNote8Layout(context)) {
            layoutId = R.layout.view_widget_4x2_note8;
        } else if (isS8Layout(context)) {
            layoutId = R.layout.view_widget_4x2_s8;
        } else if (isWideLayout(context)) {
            layoutId = R.layout.view_widget_4x2_hl;
        }

        return layoutId;
    }

    @Override
    public void updateLoadingState(Context context, int appWidgetId) {
        // Only the two refresh icons change here; partiallyUpdateAppWidget merges these into the
        // views already on screen, so text and images set by updateWidget are left as they are.
        RemoteViews remoteViews;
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
    public void updateWidget(final Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The controller is created lazily on first use and kept in the field, so later updates
        // reuse the same instance for address selection and weather loading.
        if (controller == null) {
            controller = new WidgetNavigator();
        }
        int pos = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        // A null address sends the widget to the placeholder views, which get no next, previous or
        // refresh actions.
        Address address = controller.selectAddress(context, pos, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            remoteViews = createEmptyViews(context, appWidgetId);
        } else {
            // Cleared only when this call itself starts the download for an address with no cached
            // weather; it then forces the animated refresh icon further down.
            boolean statusLoadedBefore = true;
            // The key built from the coordinates is checked against
            // AppWidgetHelper.pendingAddressKeys, so no second refresh is started for a location
            // that is already listed as pending.
            String latLngString = WeatherUtils.joinPair(
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());

            WeatherEntity weather = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // The clock first shows device-local time; when weather exists, these texts are
            // overwritten below with the location's own time. In 12h mode the AM/PM marker goes
            // into its own view, and in 24h mode that view is emptied.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }


            // getDateTimeText also receives the weather when it is null, so the date line is
            // filled in both branches.
            remoteViews.setTextViewText(R.id.tv_widget_date, getDateTimeText(context, weather));
            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // A background for an empty condition key is set as a fallback; the weather branch
            // replaces it with the background for the current icon.
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(""));
            if (weather != null) {
                // An offset string that is null or not a number throws, is logged and leaves this
                // at 0, which also skips the time-zone adjustment below.
                int offsetLoctimeMillis = 0;
                try {
                    // The offset string is in hours and is converted to milliseconds: "5.5" gives
                    // 5.5 × 3,600,000 = 19,800,000.
                    offsetLoctimeMillis = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                    // For the device's current location, the default zone's raw offset, plus its
                    // DST savings while daylight time is in effect, replaces the parsed value
                    // whenever the two differ. For example, a raw offset of 3,600,000 with
                    // 3,600,000 of DST savings gives 7,200,000.
                    if (address.isCurrentAddress) {
                        int rawOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (offsetLoctimeMillis != rawOffset) {

                            offsetLoctimeMillis = rawOffset;
                        }
                    } else {
                        // Other addresses use the zone named by the weather's timezone id in the
                        // same way; TimeZone.getTimeZone falls back to GMT for an id it does not
                        // recognise, which yields an offset of 0.
                        TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
                        int rawOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += timeZone.getDSTSavings();
                        }
                        if (offsetLoctimeMillis != rawOffset) {
                            offsetLoctimeMillis = rawOffset;
                        }
                    }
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
                // In Celsius mode each Fahrenheit value is rounded, converted, then rounded again
                // (71.6 becomes 72 before conversion); max and min are written only when
                // isWideLayout is true.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    if (isWideLayout(context)) {
                        remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                        remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                    }
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    if (isWideLayout(context)) {
                        remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
                        remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));
                    }
                }
                // Clears any bitmap previously set on iv_background_widget.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);

                // The text takes the form "(label) N%": the label comes from the precipitation
                // type, and a probability of "0.5" becomes (int)(0.5 × 100) = 50. A null
                // probability is read as "0" and an unparsable one appends " 0", so both give 0%.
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
                // Humidity is a fraction scaled to a whole percent: 0.83 becomes Math.round(83.0)
                // = 83, shown as "83%".
                remoteViews.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");


                // Refresh data older than 30 minutes
                if (System.currentTimeMillis() - weather.getUpdatedTime() >= 1800000L) {
                    // 1,800,000 ms is 30 × 60 × 1000; without a network connection, the stale
                    // values stay on screen and the check repeats on the next update.
                    if (UtilsLib.isNetworkConnect(context)) {
                        startRefreshService(context, address);
                    }
                }

            } else {
                // With no cached weather, a refresh starts unless one is already pending for these
                // coordinates or there is no network; meanwhile every field shows a placeholder,
                // and the address name set above is overwritten with "--".
                if (!AppWidgetHelper.pendingAddressKeys.contains(latLngString) && UtilsLib.isNetworkConnect(context)) {

                    startRefreshService(context, address);
                    statusLoadedBefore = false;
                }

                remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getSmallWeatherIcon(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherBackgroundMapper.getWidgetBackgroundResource(""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
                remoteViews.setTextViewText(R.id.tv_widget_temperature_max, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temperature_min, "--");
                remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
                remoteViews.setTextViewText(R.id.tv_widget_humidity, "--");
            }
            //======button ==================
            PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_NEXT");
            // Each button gets an intent built from this widget's id and its own action string.
            PendingIntent preIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_PREVIOUS");
            PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");
            remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, preIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
            // The animated icon is bound to a "fake" action rather than the refresh action, so
            // tapping the spinner during loading does not send another WIDGET_REFRESH.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, this.createActionIntent(context, 11, "fake"));

            // addressCount is a field of the provider; at one or fewer, the next and previous
            // arrows are hidden.
            if (this.addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // This is the same icon swap as in updateLoadingState, applied here to the full set of
            // views.
            if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // This must come after the block above: when this call has just started the first
            // download, the spinner shows even if AppWidgetHelper does not yet report the widget
            // as updating.
            if (!statusLoadedBefore) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            //======END Button ===============
            Intent cvIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action makes the intents of different widgets unequal
            // under Intent.filterEquals. With request code 0 and FLAG_UPDATE_CURRENT, each widget
            // therefore keeps its own PendingIntent instead of all widgets overwriting a shared
            // one.
            cvIntent.setAction(String.valueOf(appWidgetId));
            cvIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            cvIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingCvIntent = PendingIntent.getActivity(context, 0, cvIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingCvIntent);
        }
        // Applies the full view set and replaces what the widget showed before; the null-address
        // branch reaches here with the placeholder views.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    public RemoteViews createEmptyViews(Context context, int appWidgetId) {

        // Always inflates the plain 4x2 layout, whatever variant getLayoutId would pick, and fills
        // it with placeholders plus the device-local date and time.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_4x2);
        // The weekday from the pattern "EEE, " is followed by the date from formatDate.
        views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, ") + DateFormatter.formatDate(context, System.currentTimeMillis()));
        views.setTextViewText(R.id.tv_widget_hour_type, "");
        views.setTextViewText(R.id.tv_widget_temp_unit, "");
        views.setTextViewText(R.id.tv_widget_address_name, "--");
        views.setTextViewText(R.id.tv_widget_temperature, "--");
        views.setTextViewText(R.id.tv_widget_summary, "--");
        views.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
        views.setTextViewText(R.id.tv_widget_humidity, "--");
        views.setImageViewResource(R.id.iv_widget_summary, R.drawable.ic_cloudy_max);
        // Unlike the filled widget, 12h mode puts the time and the AM/PM marker together in the
        // hour view, because the AM/PM view is emptied above.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }


        Intent cvIntent = new Intent(context, SettingActivity.class);
        cvIntent.setAction(String.valueOf(appWidgetId));
        // The placeholder's settings intent carries the widget id under EXTRA_APPWIDGET_ID instead
        // of an address, and its flags leave out FLAG_ACTIVITY_CLEAR_TASK.
        cvIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        cvIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingCvIntent = PendingIntent.getActivity(context, 0, cvIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingCvIntent);
        return views;
    }

}
