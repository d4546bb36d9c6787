/*
 * Renders a 4x2 transparent home-screen weather widget for one widget id, choosing one of several
 * layout variants based on the device. updateWidget asks the WidgetNavigator controller for the
 * address stored for that widget, loads its weather, and fills every text and icon. When no
 * weather is available it shows placeholders and may start a refresh. When no address is found it
 * shows error views instead. updateLoadingState switches only the refresh icon and its animation
 * through a partial update. All paths read the inherited controller, tempUnit and timeFormat
 * fields.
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

public class WidgetTransparentProvider_4x2 extends BaseWidgetProvider {
  @Override
  public Class getProviderClass() {
    return WidgetTransparentProvider_4x2.class;
  }

  @Override
  public int getRowCount() {
    return 2;
  }

  /**
   * Checks run in the order Note8, S8, then wide, so a device matching more than one check gets
   * the first match; otherwise the default 4x2 layout is used.
   */
  public int getLayoutId(Context context) {
    int layoutId = R.layout.view_widget_transparent_4x2;
    if (isNote8Layout(context)) {
      layoutId = R.layout.view_widget_transparent_4x2_note8;
    } else if (isS8Layout(context)) {
      layoutId = R.layout.view_widget_transparent_4x2_s8;
    } else if (isWideLayout(context)) {
      layoutId = R.layout.view_widget_transparent_4x2_hl;
    }
    return layoutId;
  }

  @Override
  public void updateLoadingState(Context context, int appWidgetId) {
    // Uses the same layout as updateWidget so the partial update targets the same view ids and
    // changes only the two visibilities, leaving the texts in place.
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
    // Exactly one of the static refresh icon and its animated twin is visible at any time.
    if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
      remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
      remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
    } else {
      remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
    }
    AppWidgetManager appwidgetManager = AppWidgetManager.getInstance(context);
    appwidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
  }

  @Override
  public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    // Created lazily on the first update and reused afterwards.
    if (controller == null) controller = new WidgetNavigator();

    // The widget's stored address position decides which address the controller returns for this
    // widget id.
    int widgetAddressPos = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
    Address address = controller.selectAddress(context, widgetAddressPos, appWidgetId);
    RemoteViews widgetViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
    // The freshly built views are discarded and replaced by the error views, which always use the
    // default layout.
    if (address == null) {
      widgetViews = buildErrorViews(context, appWidgetId);
    } else {
      // The lat/lng key is used only in the no-weather branch, to avoid starting a second refresh
      // for an address already waiting on one.
      String addressCacheKey = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
      WeatherEntity weather = controller.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

      widgetViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
      // Device time zone first; when weather exists this is overwritten with the weather's own
      // time zone.
      widgetViews.setTextViewText(R.id.tv_widget_day, getDateTimeText(context, TimeZone.getDefault().getID()));
      boolean waiting = false;
      if (weather != null) {
        int timeZoneOffset = 0;
        int offset = 0;
        try {
          // The offset string is in hours and is converted to milliseconds, for example "5.5"
          // gives 5.5 × 3,600,000 = 19,800,000 ms.
          offset = (int) (Float.parseFloat(weather.getOffset()) * 60.0F * 60.0F * 1000.0F);
          // Current address: use the device time zone
          if (address.isCurrentAddress) {
            // Raw offset plus DST savings when daylight time is in effect now, for example UTC-5
            // during DST gives -18,000,000 + 3,600,000 = -14,400,000 ms.
            timeZoneOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
              timeZoneOffset += TimeZone.getDefault().getDSTSavings();
            }
            if (offset == timeZoneOffset) {
              timeZoneOffset = offset;
            }
          } else {  // other address
            // Java's TimeZone.getTimeZone returns GMT for an unrecognised id, so an unknown zone
            // name yields an offset of 0 rather than an exception.
            TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
            timeZoneOffset = timeZone.getRawOffset();
            if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
              timeZoneOffset += timeZone.getDSTSavings();
            }
            if (offset == timeZoneOffset) {
              timeZoneOffset = offset;
            }
          }
        } catch (Exception e) {
          DebugLog.loge(e);
          timeZoneOffset = offset;
        }
        widgetViews.setTextViewText(R.id.tv_widget_day, getDateTimeText(context, weather.getTimezone()));
        widgetViews.setTextViewText(R.id.tv_summary, WeatherUtils.translateCondition(weather.getCurrently().getSummary(), context));
        // Humidity is a fraction, so 0.64 becomes "64%".
        widgetViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100)) + "%");
        widgetViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvLabel(context, weather.getCurrently().getUvIndex()));
        widgetViews.setImageViewResource(R.id.iv_summary, WeatherUtils.getLargeWeatherIcon(weather.getCurrently().getIcon()));
        // Index 0 of the daily list is today; the moon phase comes as a string and must parse as a
        // double.
        widgetViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
        if (tempUnit.equals("C")) {
          // The reading is rounded before conversion and again after, so 71.6 first becomes 72,
          // and the converted value is rounded to a whole number.
          widgetViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
          widgetViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
          widgetViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
        } else {
          widgetViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
          widgetViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
          widgetViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
        }
        // In 12-hour mode the hour and the AM/PM marker go to separate views; in 24-hour mode the
        // marker view is cleared.
        if (timeFormat.equals("12h")) {
          widgetViews.setTextViewText(R.id.tv_time, DateFormatter.formatNow(timeZoneOffset, "hh:mm"));
          widgetViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(timeZoneOffset, "a"));
        } else {
          widgetViews.setTextViewText(R.id.tv_time, DateFormatter.formatNow(timeZoneOffset, "HH:mm"));
          widgetViews.setTextViewText(R.id.tv_time_type, "");
        }
        // Builds text such as "(label) 35%". A null probability counts as "0". The cast truncates,
        // so 0.357 shows 35. An unparseable value appends " 0" after the space already added,
        // giving "(label)  0%".
        StringBuilder rain_probability = new StringBuilder();
        rain_probability.append("(").append(WeatherUtils.getPrecipitationLabel(context, weather.getCurrently().getPrecipType())).append(")");
        try {
          rain_probability.append(" ");
          float probability = Float.parseFloat(null == weather.getCurrently().getPrecipProbability() ? "0" : weather.getCurrently().getPrecipProbability());
          int percentage = (int) (probability * 100);
          rain_probability.append(percentage);
        } catch (NumberFormatException e) {
          rain_probability.append(" ").append("0");
        }
        rain_probability.append("%");
        widgetViews.setTextViewText(R.id.tv_rain_probability, rain_probability.toString());
        // update wind info
        StringBuilder wind = new StringBuilder();
        // Wind unit preference defaults to Kmh. The raw speed is converted with milesToKm for km/h
        // and with mphToMs for m/s; any other setting shows it unconverted with the miles label.
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
          wind.append(String.valueOf(Math.round(WeatherUtils.milesToKm(weather.getCurrently().getWindSpeed()))));
          wind.append(" ").append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
          wind.append(String.valueOf(Math.round(WeatherUtils.mphToMs(weather.getCurrently().getWindSpeed()))));
          wind.append(" ").append(context.getString(R.string.distance_ms));
        } else {
          wind.append(String.valueOf(Math.round(weather.getCurrently().getWindSpeed())));
          wind.append(" ").append(context.getString(R.string.distance_mi));
        }
        widgetViews.setTextViewText(R.id.tv_wind, wind.toString());
        // Cached weather older than 30 minutes (1,800,000 ms) starts a background refresh when
        // online. The stale values stay on screen until that refresh finishes.
        if ((System.currentTimeMillis() - weather.getUpdatedTime() >= 1800000L) && UtilsLib.isNetworkConnect(context)) {
          startRefreshService(context, address);
        }
      } else {
        // Without weather, a refresh starts only when this lat/lng is not already pending and the
        // device is online. waiting then forces the animated icon below.
        if (!AppWidgetHelper.pendingAddressKeys.contains(addressCacheKey) && UtilsLib.isNetworkConnect(context)) {
          startRefreshService(context, address);
          waiting = true;
        }
        // Placeholders use the device clock and a fixed date pattern, because no weather time zone
        // is known.
        widgetViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        widgetViews.setTextViewText(R.id.tv_summary, "--");
        widgetViews.setTextViewText(R.id.tv_temp, "--");
        widgetViews.setTextViewText(R.id.tv_temp_max, "--");
        widgetViews.setTextViewText(R.id.tv_temp_min, "--");
        widgetViews.setTextViewText(R.id.tv_wind, "--");
        widgetViews.setTextViewText(R.id.tv_rain_probability, "--");
        widgetViews.setTextViewText(R.id.tv_humidity, "--");
        widgetViews.setTextViewText(R.id.tv_uv_index, "--");
        widgetViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
          widgetViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
          widgetViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
          widgetViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
          widgetViews.setTextViewText(R.id.tv_time_type, "");
        }
      }
      // The static refresh icon sends the refresh action tagged with this widget id.
      widgetViews.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH"));
      widgetViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
      // Same visibility rule as updateLoadingState, so a full update does not undo a refresh that
      // is in progress.
      if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
        widgetViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        widgetViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      } else {
        widgetViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
        widgetViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
      }
      // Overrides the rule above so the animation shows at once for the refresh just started, even
      // if AppWidgetHelper does not yet report it as updating.
      if (waiting) {
        widgetViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        widgetViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      }
      Intent intent = new Intent(context, SettingActivity.class);
      // Intent equality ignores extras but compares the action, so using the widget id as the
      // action keeps each widget's PendingIntent distinct. Otherwise FLAG_UPDATE_CURRENT would
      // overwrite another widget's location extra, since the request code is always 0.
      intent.setAction(String.valueOf(appWidgetId));
      intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      widgetViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
    // A full update that replaces everything previously shown for this widget id, error views
    // included.
    appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
  }

  /**
   * Unlike the normal views, these always use the default layout, pass the widget id extra instead
   * of a location name, and omit FLAG_ACTIVITY_CLEAR_TASK. No refresh button intents are set here.
   */
  public RemoteViews buildErrorViews(Context context, int appWidgetId) {
    RemoteViews widgetViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
    widgetViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
    widgetViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
    widgetViews.setTextViewText(R.id.tv_summary, "--");
    widgetViews.setTextViewText(R.id.tv_temp, "--");
    widgetViews.setTextViewText(R.id.tv_temp_max, "--");
    widgetViews.setTextViewText(R.id.tv_temp_min, "--");
    widgetViews.setTextViewText(R.id.tv_wind, "--");
    widgetViews.setTextViewText(R.id.tv_rain_probability, "--");
    widgetViews.setTextViewText(R.id.tv_humidity, "--");
    widgetViews.setTextViewText(R.id.tv_uv_index, "--");
    widgetViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
    if (timeFormat.equals("12h")) {
      widgetViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
      widgetViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
    } else {
      widgetViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
      widgetViews.setTextViewText(R.id.tv_time_type, "");
    }
    Intent intent = new Intent(context, SettingActivity.class);
    intent.setAction(String.valueOf(appWidgetId));
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    widgetViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    return widgetViews;
  }
}
