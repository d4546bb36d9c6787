/*
 * Static helpers for the weather app's screens, widgets and services, covering unit conversions,
 * mapping forecast codes and values to localized labels and drawables, date formatting,
 * system-state checks, dialogs, and a text packing scheme. Most methods are stateless and read
 * only their arguments, Android system services or stored preferences. Two static fields hold
 * shared state: the current background drawable, replaced by pickRandomBackground, and the single
 * progress dialog that showProgressDialog and dismissProgressDialog hand between them.
 * encodeString and decodeString form a pair: the first gzips, Base64-encodes, pads with random
 * characters and URL-encodes the text, and the second strips the padding and reverses the Base64
 * and gzip steps. updateAllWidgets fans an update broadcast out to every home-screen widget
 * provider class listed in the imports.
 */
package com.weather.forecast.weatherchannel.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Layout;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tohsoft.lib.RateDialogActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.Pressure;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.service.LockScreen;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.widgets.WidgetProvider_4x1;
import com.weather.forecast.weatherchannel.widgets.WidgetProvider_4x2;
import com.weather.forecast.weatherchannel.widgets.WidgetProvider_4x3;
import com.weather.forecast.weatherchannel.widgets.WidgetProvider_5x1;
import com.weather.forecast.weatherchannel.widgets.WidgetProvider_5x2;
import com.weather.forecast.weatherchannel.widgets.WidgetProvider_5x3;
import com.weather.forecast.weatherchannel.widgets.hourly.WidgetProvider_4x4;
import com.weather.forecast.weatherchannel.widgets.hourly.WidgetProvider_5x4;
import com.weather.forecast.weatherchannel.widgets.transparent.WidgetTransparentProvider_4x1;
import com.weather.forecast.weatherchannel.widgets.transparent.WidgetTransparentProvider_4x2;
import com.weather.forecast.weatherchannel.widgets.transparent.WidgetTransparentProvider_4x3;
import com.weather.forecast.weatherchannel.widgets.transparent.WidgetTransparentProvider_4x4;
import com.weather.forecast.weatherchannel.widgets.transparent.WidgetTransparentProvider_5x1;
import com.weather.forecast.weatherchannel.widgets.transparent.WidgetTransparentProvider_5x2;
import com.weather.forecast.weatherchannel.widgets.transparent.WidgetTransparentProvider_5x3;
import com.weather.forecast.weatherchannel.widgets.transparent.WidgetTransparentProvider_5x4;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class WeatherUtils {

    /**
     * Drawable resource id of the current screen background, shared by all readers; starts as bg1
     * and changes only when pickRandomBackground runs.
     */
    public static int backgroundRes = R.drawable.bg1;

    /**
     * Returns true only when there is an active network and it reports itself connected; a missing
     * network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception ex) {
            // Any failure while querying the connectivity service, such as a missing service, is
            // reported as no network rather than thrown.
            return false;
        }
    }

    /**
     * Sizes the view as a percentage of the full display in pixels, writing straight into its
     * existing layout params, so the view must already have layout params set.
     */
    public static void setViewSizePercent(Context context, View view, int percent_Width, int percent_Height) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Passing -1 for either percentage leaves that dimension as it is.
        if (percent_Height != -1) {
            // Multiplies before dividing so integer division truncates only once; for example 50
            // percent of a 1920-pixel height gives 50 * 1920 / 100 = 960.
            view.getLayoutParams().height = (percent_Height * height / 100);
        }
        if (percent_Width != -1) {
            view.getLayoutParams().width = (percent_Width * width / 100);
        }
    }

    /**
     * Replaces the shared backgroundRes with one of the five background drawables, chosen
     * uniformly.
     */
    public static void pickRandomBackground() {
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.bg1);
        list.add(R.drawable.bg2);
        list.add(R.drawable.bg3);
        list.add(R.drawable.bg4);
        list.add(R.drawable.bg5);
        // nextInt(5) returns an index from 0 to 4, so each drawable in the list has the same
        // chance.
        backgroundRes = list.get(new Random().nextInt(list.size()));
    }

    /**
     * Maps a forecast icon code to the small drawable; codes are matched exactly and
     * case-sensitively.
     */
    public static int getSmallWeatherIcon(String icon) {
        // Cloudy is the fallback, returned for null, for "cloudy" and for any code the switch does
        // not list.
        int iconRes = R.drawable.ic_cloudy_min;
        if (icon != null) {
            switch (icon) {
                case "rain":
                    iconRes = R.drawable.rain_min;
                    break;
                case "partly-cloudy-day":
                    iconRes = R.drawable.partly_day_min;
                    break;
                case "partly-cloudy-night":
                    iconRes = R.drawable.partly_night_min;
                    break;
                case "clear-day":
                    iconRes = R.drawable.ic_sun_min;
                    break;
                case "clear-night":
                    iconRes = R.drawable.sleep_min;
                    break;
                case "fog":
                    iconRes = R.drawable.ic_fog_min;
                    break;
                case "wind":
                    iconRes = R.drawable.wind_min;
                    break;
                case "snow":
                    iconRes = R.drawable.snow_min;
                    break;
                case "cloudy":
                default:
                    break;
            }
        }
        return iconRes;
    }

    /**
     * Uses the same codes and the same cloudy fallback as getSmallWeatherIcon, but returns the
     * large drawables.
     */
    public static int getLargeWeatherIcon(String icon) {
        int iconRes = R.drawable.ic_cloudy_max;
        if (icon != null){
            switch (icon) {
                case "rain":
                    iconRes = R.drawable.ic_rain_max;
                    break;
                case "partly-cloudy-day":
                    iconRes = R.drawable.ic_partly_cloudy_day_max;
                    break;
                case "partly-cloudy-night":
                    iconRes = R.drawable.ic_partly_cloudy_night_max;
                    break;
                case "clear-day":
                    iconRes = R.drawable.ic_sun_max;
                    break;
                case "clear-night":
                    iconRes = R.drawable.ic_sleep_max;
                    break;
                case "fog":
                    iconRes = R.drawable.ic_fog_max;
                    break;
                case "wind":
                    iconRes = R.drawable.ic_wind_max;
                    break;
                case "snow":
                    iconRes = R.drawable.ic_snow_max;
                    break;
                case "cloudy":
                default:
                    break;
            }
        }
        return iconRes;
    }

    /**
     * Swaps a known English condition summary for its localized string; the match is exact, so
     * "rain" or "Light rain" are not translated.
     */
    public static String translateCondition(String status, Context context) {
        // Either argument missing yields an empty string rather than a null.
        if (status == null || context == null) return "";
        switch (status) {
            case "Rain":
                status = context.getString(R.string.txt_rain);
                break;
            case "Light Rain":
                status = context.getString(R.string.txt_light_rain);
                break;
            case "Heavy Rain":
                status = context.getString(R.string.heavy_rain);
                break;
            case "Rain and Breezy":
                status = context.getString(R.string.txt_rain_breezy);
                break;
            case "Drizzle":
                status = context.getString(R.string.txt_dizzle);
                break;
            case "Overcast":
                status = context.getString(R.string.txt_overcast);
                break;
            case "Mostly Cloudy":
                status = context.getString(R.string.txt_mostly_cloudy);
                break;
            case "Partly Cloudy":
                status = context.getString(R.string.txt_partly_cloudy);
                break;
            case "Foggy":
                status = context.getString(R.string.txt_foggy);
                break;
            case "Humid":
                status = context.getString(R.string.txt_humid);
                break;
            case "Humid and Partly Cloudy":
                status = context.getString(R.string.txt_humid_cloudy);
                break;
            case "Clear":
                status = context.getString(R.string.txt_clear);
                break;
        }
        // When no case matched, the original English text comes back unchanged, so unknown
        // conditions still display something.
        return status;
    }

    /**
     * Picks the localized precipitation label: "snow" and "sleet" get their own strings, and every
     * other type falls back to the rain label.
     */
    public static String getPrecipitationLabel(Context context, String precipType) {
        String typeName;
        if (context != null && precipType != null && !precipType.isEmpty()) {
            switch (precipType) {
                case "snow":
                    typeName = context.getString(R.string.txt_snow);
                    break;
                case "sleet":
                    typeName = context.getString(R.string.txt_sleet);
                    break;
                default:
                    typeName = context.getString(R.string.txt_rain);
                    break;
            }
        } else {
            // Also reached for a null or empty type, which therefore shows the rain label as well.
            typeName = context.getString(R.string.txt_rain);
        }
        return typeName;
    }

    /**
     * Turns a JSON forecast string into a WeatherEntity with Gson, or returns null when parsing
     * fails.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // Parses first into a JsonObject tree and then binds that tree to WeatherEntity
            // through the TypeToken.
            return gson.fromJson(gson.fromJson(json, JsonObject.class), new TypeToken<WeatherEntity>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON or a binding error prints the stack trace and gives null, so callers
            // must check the result.
            return null;
        }
    }

    /**
     * Shows or hides the soft keyboard, doing nothing at all when no view in the activity holds
     * focus.
     */
    public static void toggleKeyboard(Activity activity, boolean show) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the focused view's window token, which is why both branches require a
        // focused view.
        if (activity.getCurrentFocus() != null) {
            if (show) {
                // toggleSoftInput flips the keyboard's state, so calling this with show while the
                // keyboard is already up can close it.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Divides by 0.62137 miles per kilometre; 10 miles gives about 16.09 km.
     */
    public static double milesToKm(double miles) {
        return miles / 0.62137;
    }

    public static double mphToMs(double mph) {
        // Miles per hour over 3600 gives miles per second, times 1609.344 metres per mile; 10 mph
        // gives 4.4704 m/s.
        return (mph / 3600) * 1609.344;
    }

    /**
     * Takes hPa (mbar), the unit the forecast gives pressure in, as every caller passes it.
     * Example: 1013.25 hPa gives about 760 mmHg.
     */
    public static double hpaToMmHg(double hpa) {
        return hpa * 0.750061683;
    }

    public static double hpaToInHg(double hpa) {
        // 1013.25 hPa multiplied by this factor gives about 29.92 inHg.
        return hpa * 0.029529983071445;
    }

    public static double inToMm(double in) {
        // Divides by 0.03937 inches per millimetre; 1 inch gives about 25.4 mm.
        return in / 0.03937;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Subtracts the freezing offset and then scales; 212 °F gives (212 - 32) / 1.8 = 100 °C.
        return (fahrenheit - 32) / 1.8;
    }

    /**
     * Returns the localized weekday name for a Unix timestamp given in seconds, seen in the named
     * time zone.
     */
    public static String getDayName(long time, String timeZoneId, Context context) {
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize, so a wrong ID
        // silently shifts the day.
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone(timeZoneId));
        // The timestamp is in seconds while the calendar expects milliseconds, hence the factor of
        // 1000.
        cal.setTimeInMillis(time * 1000);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String dayName = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                dayName = context.getString(R.string.day_sunday);
                break;
            case Calendar.MONDAY:
                dayName = context.getString(R.string.day_monday);
                break;
            case Calendar.TUESDAY:
                dayName = context.getString(R.string.day_tuesday);
                break;
            case Calendar.WEDNESDAY:
                dayName = context.getString(R.string.day_wednesday);
                break;
            case Calendar.THURSDAY:
                dayName = context.getString(R.string.day_thursday);
                break;
            case Calendar.FRIDAY:
                dayName = context.getString(R.string.day_friday);
                break;
            case Calendar.SATURDAY:
                dayName = context.getString(R.string.day_saturday);
                break;
        }
        return dayName;
    }

    public static String getWindDirection(double windBearing, Context context) {
        // Sixteen compass points in clockwise order starting at north, each covering 22.5 degrees,
        // so index i is centred on i * 22.5 degrees.
        String[] direction = {
                context.getString(R.string.direction_north),
                context.getString(R.string.direction_north_north_east),
                context.getString(R.string.direction_north_east),
                context.getString(R.string.direction_east_north_east),
                context.getString(R.string.direction_east),
                context.getString(R.string.direction_east_south_east),
                context.getString(R.string.direction_south_east),
                context.getString(R.string.direction_south_south_east),
                context.getString(R.string.direction_south),
                context.getString(R.string.direction_south_south_west),
                context.getString(R.string.direction_south_west),
                context.getString(R.string.direction_west_south_west),
                context.getString(R.string.direction_west),
                context.getString(R.string.direction_west_north_west),
                context.getString(R.string.direction_north_west),
                context.getString(R.string.direction_north_norh_west)
        };
        // Adding half a sector (11.25) before dividing makes each point cover the range centred on
        // it, and % 16 wraps the top back to north; bearing 350 gives 361.25 / 22.5 = 16.05, so 16
        // % 16 = 0 (north), while bearing 45 gives 56.25 / 22.5 = 2.5, so 2 (north-east). Bearings
        // are expected to lie in 0 to 360.
        return direction[(int) ((11.25 + windBearing) / 22.5) % 16];
    }

    /**
     * Reports whether any running app process has exactly the given process name, visiting every
     * entry in the list.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(processName)) isRunning = true;
        }
        return isRunning;
    }

    /**
     * Tells the widget host that the daily and hourly collection views of one widget have new
     * data, so their list adapters reload.
     */
    public static void refreshWidgetLists(Context context, int appWidgetId) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Same as refreshWidgetLists, but only for the daily list view.
     */
    public static void refreshDailyList(Context context, int appWidgetId) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to each of the sixteen widget provider
     * classes, eight opaque and eight transparent, carrying the ids of that provider's placed
     * widgets.
     */
    public static void updateAllWidgets(Context context) {
        try {
            Intent intent4x3 = new Intent(context, WidgetProvider_4x3.class);
            intent4x3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds4x3 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider_4x3.class));
            // Providers with no placed widgets are skipped, so no broadcast is sent with an empty
            // id list.
            if (appWidgetIds4x3 != null && appWidgetIds4x3.length > 0) {
                intent4x3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds4x3);
                context.sendBroadcast(intent4x3);
            }

            Intent intent5x3 = new Intent(context, WidgetProvider_5x3.class);
            intent5x3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds5x3 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider_5x3.class));
            if (appWidgetIds5x3 != null && appWidgetIds5x3.length > 0) {
                intent5x3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds5x3);
                context.sendBroadcast(intent5x3);
            }

            Intent intent4x4 = new Intent(context, WidgetProvider_4x4.class);
            intent4x4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds4x4 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider_4x4.class));
            if (appWidgetIds4x4 != null && appWidgetIds4x4.length > 0) {
                intent4x4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds4x4);
                context.sendBroadcast(intent4x4);
            }

            Intent intent5x4 = new Intent(context, WidgetProvider_5x4.class);
            intent5x4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds5x4 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider_5x4.class));
            if (appWidgetIds5x4 != null && appWidgetIds5x4.length > 0) {
                intent5x4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds5x4);
                context.sendBroadcast(intent5x4);
            }

            Intent intent4x1 = new Intent(context, WidgetProvider_4x1.class);
            intent4x1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds4x1 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider_4x1.class));
            if (appWidgetIds4x1 != null && appWidgetIds4x1.length > 0) {
                intent4x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds4x1);
                context.sendBroadcast(intent4x1);
            }

            Intent intent5x1 = new Intent(context, WidgetProvider_5x1.class);
            intent5x1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds5x1 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider_5x1.class));
            if (appWidgetIds5x1 != null && appWidgetIds5x1.length > 0) {
                intent5x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds5x1);
                context.sendBroadcast(intent5x1);
            }

            Intent intent4x2 = new Intent(context, WidgetProvider_4x2.class);
            intent4x2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds4x2 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider_4x2.class));
            if (appWidgetIds4x2 != null && appWidgetIds4x2.length > 0) {
                intent4x2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds4x2);
                context.sendBroadcast(intent4x2);
            }

            Intent intent5x2 = new Intent(context, WidgetProvider_5x2.class);
            intent5x2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds5x2 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider_5x2.class));
            if (appWidgetIds5x2 != null && appWidgetIds5x2.length > 0) {
                intent5x2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds5x2);
                context.sendBroadcast(intent5x2);
            }

            // The transparent providers follow the same pattern as the eight opaque ones above.
            Intent intent4x1Tr = new Intent(context, WidgetTransparentProvider_4x1.class);
            intent4x1Tr.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds4x1Tr = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_4x1.class));
            if (appWidgetIds4x1Tr != null && appWidgetIds4x1Tr.length > 0) {
                intent4x1Tr.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds4x1Tr);
                context.sendBroadcast(intent4x1Tr);
            }

            Intent intent4x2Tr = new Intent(context, WidgetTransparentProvider_4x2.class);
            intent4x2Tr.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds4x2Tr = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_4x2.class));
            if (appWidgetIds4x2Tr != null && appWidgetIds4x2Tr.length > 0) {
                intent4x2Tr.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds4x2Tr);
                context.sendBroadcast(intent4x2Tr);
            }

            Intent intent4x3Tr = new Intent(context, WidgetTransparentProvider_4x3.class);
            intent4x3Tr.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds4x3Tr = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_4x3.class));
            if (appWidgetIds4x3Tr != null && appWidgetIds4x3Tr.length > 0) {
                intent4x3Tr.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds4x3Tr);
                context.sendBroadcast(intent4x3Tr);
            }

            Intent intent4x4Tr = new Intent(context, WidgetTransparentProvider_4x4.class);
            intent4x4Tr.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds4x4Tr = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_4x4.class));
            if (appWidgetIds4x4Tr != null && appWidgetIds4x4Tr.length > 0) {
                intent4x4Tr.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds4x4Tr);
                context.sendBroadcast(intent4x4Tr);
            }

            Intent intent5x1Tr = new Intent(context, WidgetTransparentProvider_5x1.class);
            intent5x1Tr.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds5x1Tr = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_5x1.class));
            if (appWidgetIds5x1Tr != null && appWidgetIds5x1Tr.length > 0) {
                intent5x1Tr.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds5x1Tr);
                context.sendBroadcast(intent5x1Tr);
            }

            Intent intent5x2Tr = new Intent(context, WidgetTransparentProvider_5x2.class);
            intent5x2Tr.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds5x2Tr = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_5x2.class));
            if (appWidgetIds5x2Tr != null && appWidgetIds5x2Tr.length > 0) {
                intent5x2Tr.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds5x2Tr);
                context.sendBroadcast(intent5x2Tr);
            }

            Intent intent5x3Tr = new Intent(context, WidgetTransparentProvider_5x3.class);
            intent5x3Tr.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds5x3Tr = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_5x3.class));
            if (appWidgetIds5x3Tr != null && appWidgetIds5x3Tr.length > 0) {
                intent5x3Tr.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds5x3Tr);
                context.sendBroadcast(intent5x3Tr);
            }

            Intent intent5x4Tr = new Intent(context, WidgetTransparentProvider_5x4.class);
            intent5x4Tr.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds5x4Tr = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_5x4.class));
            if (appWidgetIds5x4Tr != null && appWidgetIds5x4Tr.length > 0) {
                intent5x4Tr.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds5x4Tr);
                context.sendBroadcast(intent5x4Tr);
            }
        } catch (Exception e) {
            // All sixteen blocks share one try, so an exception on any provider skips the
            // providers after it; it is logged and not rethrown.
            DebugLog.loge(e);
        }
    }

    /**
     * Reports whether the device is interactive, and gives false if the power service query fails.
     */
    public static boolean isScreenOn(Context context) {
        boolean isScreenOn = false;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isInteractive exists from API 21, so older devices fall back to isScreenOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isScreenOn = powerManager.isInteractive();
            } else {
                isScreenOn = powerManager.isScreenOn();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return isScreenOn;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context context) {
        // Below API 23 overlay permission is granted at install, so any non-null context counts as
        // allowed; a null context always gives false.
        return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }

    /**
     * Opens the system screen where the user grants this package permission to draw over other
     * apps.
     */
    public static void requestOverlayPermission(Context context) {
        if (context != null) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                // From an activity the screen is started for a result with request code 1102, so
                // the activity's onActivityResult sees the return; any failure to start is
                // swallowed.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 1102);
                } else {
                    context.startActivity(intent);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Form-encodes the text as UTF-8, turning spaces into '+'; null stays null and an encoding
     * failure returns the input unchanged.
     */
    public static String urlEncode(String stringValue) {
        if (stringValue != null) {
            try {
                stringValue = URLEncoder.encode(stringValue, "utf-8");
            } catch (Exception ignored) {
            }
        }
        return stringValue;
    }

    /**
     * Reverses urlEncode; null stays null and text that fails to decode is returned unchanged.
     */
    public static String urlDecode(String stringValue) {
        if (stringValue != null) {
            try {
                stringValue = URLDecoder.decode(stringValue, "utf-8");
            } catch (Exception ignored) {
            }
        }

        return stringValue;
    }

    /**
     * Looks for a running service whose component class name equals the given class's full name,
     * returning on the first match and logging its name.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                DebugLog.loge(service.service.getClassName() + " is running");
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the LockScreen service only when isServiceRunning finds it; every exception here is
     * ignored.
     */
    public static void stopLockScreen(Context context) {
        try {
            if (isServiceRunning(context, LockScreen.class)) {
                Intent serviceIntent = new Intent(context, LockScreen.class);
                context.stopService(serviceIntent);
            }
        } catch (Exception e) {
        }
    }

    // Gzips and Base64-encodes the text, then pads it with random characters at the start, after position 10 and at the end
    public static String encodeString(String xmlString) {
        // Base64.DEFAULT inserts a line break every 76 output characters and at the end, which is
        // why line breaks are removed further down.
        String encodeString = Base64.encodeToString(gzipCompress(xmlString), Base64.DEFAULT);
        // Five random characters go in after the first 10 Base64 characters; decodeString removes
        // exactly that span.
        encodeString = encodeString.substring(0, 10) + randomAlphanumeric(5) + encodeString.substring(10);
        // Five more random characters are added at each end, so a Base64 body of length n becomes
        // n + 15 characters before line breaks are removed.
        encodeString = randomAlphanumeric(5) + encodeString + randomAlphanumeric(5);
        // Line breaks are removed only after the padding is placed; the first break sits at
        // position 76, beyond the first 10 characters, so the offsets decodeString relies on still
        // hold.
        encodeString = encodeString.replace("\n", "");
        // URL-encoding the packed text keeps Base64's '+', '/' and '=' intact when the value is
        // placed in a URL or form field.
        return urlEncode(encodeString);
    }

    /**
     * Undoes encodeString's padding and decoding layers, returning null for null or empty input or
     * for any failure along the way.
     */
    public static String decodeString(String result) {
        try {
            if (result != null && !result.isEmpty()) {
                // Strips the trailing five characters first, then the leading five, so the inner
                // padding then begins at index 10.
                result = result.substring(0, result.length() - 5);
                result = result.substring(5);
                // Removes characters 10 to 14; for a padded string of length n + 15 this leaves
                // the original n Base64 characters in order.
                result = result.substring(0, 10) + result.substring(15);
                // Base64 decoding is followed by gunzipping the bytes back into text.
                result = gunzipToString(Base64.decode(result, Base64.DEFAULT));
                // URL decoding is applied to the decompressed text, not to the argument.
                result = urlDecode(result);
                return result;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Compresses the UTF-8 bytes of the text with gzip, returning null if the write fails.
     */
    private static byte[] gzipCompress(String xmlString) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(xmlString.length());
            GZIPOutputStream gos = new GZIPOutputStream(byteArrayOutputStream);
            gos.write(xmlString.getBytes("UTF-8"));
            // Closing the gzip stream writes its trailer, the checksum and length, so it must
            // happen before reading the bytes or the output is incomplete.
            gos.close();
            byte[] compressed = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return compressed;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Turns bytes back into text, gunzipping when they carry the gzip header; null, empty or
     * failed input gives an empty string.
     */
    private static String gunzipToString(byte[] compressedString) {
        String decompressedString = "";
        if (compressedString == null || compressedString.length == 0) {
            return decompressedString;
        }

        try {
            if (isGzipped(compressedString)) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressedString);
                GZIPInputStream gis = new GZIPInputStream(byteArrayInputStream);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String line;
                // readLine drops line terminators and the lines are appended directly, so line
                // breaks inside the original text do not survive.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } else {
                // Bytes without the gzip header are read as plain text in the platform default
                // charset.
                return new String(compressedString);
            }
        } catch (Exception ignored) {
        }
        return decompressedString;
    }

    private static boolean isGzipped(byte[] bytes) {
        // 31 and 139 are the two fixed bytes that begin every gzip stream.
        return (bytes[0] == (byte) 31 && bytes[1] == (byte) 139);
    }

    /**
     * Builds a string of the given length from the 62 ASCII letters and digits, each picked with
     * SecureRandom.
     */
    private static String randomAlphanumeric(int count) {
        SecureRandom secureRandom = new SecureRandom();
        StringBuffer randomStringBuffer = new StringBuffer();
        String possibleChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        int randomLength = possibleChars.length();
        int index;
        for (int i = 0; i < count; i++) {
            // nextInt(62) yields 0 to 61, so every character in the set can be chosen.
            index = secureRandom.nextInt(randomLength);
            char randomChar = possibleChars.charAt(index);
            randomStringBuffer.append(randomChar);
        }
        return randomStringBuffer.toString();
    }

    public static String formatDate(long times, String format) {
        // SimpleDateFormat accepts a Number as epoch milliseconds and formats it in the device's
        // default time zone and locale.
        return new SimpleDateFormat(format).format(times);
    }

    /**
     * Formats epoch milliseconds with a Joda pattern in the named zone; a null or empty zone ID
     * means the device's default zone.
     */
    public static String formatDateInZone(long timeMillis, String timeZoneId, String format) {
        if (timeZoneId == null || timeZoneId.isEmpty()) {
            timeZoneId = TimeZone.getDefault().getID();
        }
        DateTime dt = new DateTime(timeMillis).withZone(DateTimeZone.forID(timeZoneId));
        return dt.toString(DateTimeFormat.forPattern(format));
    }

    /**
     * The single dialog shown by showProgressDialog; only one can be tracked at a time.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String msg) {
        // Any previous dialog is dismissed first, so repeated calls never leave an untracked
        // dialog on screen.
        dismissProgressDialog();
        try {
            // Building and showing the dialog needs a context that can show windows; a failure
            // here is ignored and no dialog appears.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.show();
        } catch (Exception ignored) {

        }
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Clearing the reference makes later dismiss calls do nothing until a new dialog
                // is shown.
                progressDialog = null;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds, but does not show, a dialog with a single OK button that closes when touched
     * outside; returns null if building fails.
     */
    public static com.afollestad.materialdialogs.MaterialDialog buildOkDialog(Context context) {
        com.afollestad.materialdialogs.MaterialDialog dialog = null;
        try {
            dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                    .canceledOnTouchOutside(true)
                    .positiveText(context.getString(R.string.lbl_ok))
                    .build();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dialog;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location being on still gives false.
        return manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * Loads a drawable resource into the view with Glide and a cross-fade; a null context or view
     * makes this do nothing.
     */
    public static void loadImage(Context context, int drawableId, ImageView imageView) {
        if (context != null && imageView != null) {
            try {
                // The same drawable serves as placeholder and error image, so the view shows that
                // image even while loading or after a failure.
                Glide.with(context)
                        .load(drawableId)
                        .crossFade()
                        .error(drawableId)
                        .placeholder(drawableId)
                        .into(imageView);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Strips diacritics so that, for example, "Hà Nội" becomes "Ha Noi"; any exception returns the
     * string as it stood at that point.
     */
    public static String removeAccents(String str) {
        try {
            // NFD splits an accented letter into its base letter followed by separate combining
            // marks, which the later patterns delete.
            str = Normalizer.normalize(str, Normalizer.Form.NFD);
            // Đ and đ carry a stroke rather than a combining mark, so normalization leaves them
            // whole and they are mapped to D and d by hand.
            str = str.replaceAll("đ", "d");
            str = str.replaceAll("Đ", "D");
            str = str.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
            // Any character still outside ASCII is dropped entirely, including letters from
            // non-Latin scripts.
            str = str.replaceAll("[^\\p{ASCII}]", "");
            str = str.replaceAll("\\p{M}", "");
        } catch (Exception ignored) {

        }

        return str;
    }

    /**
     * Reads the asset file cities/<fileName>.txt as UTF-8 and returns its contents, or an empty
     * string if it cannot be opened or read.
     */
    public static String readCityFile(Context context, String fileName) {
        BufferedReader reader = null;
        try {
            try {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(String.format("cities/%s.txt", fileName)), "UTF-8"));
                // do reading, usually loop until end of file reading
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, so the file's line breaks are lost and
                    // the result is trimmed.
                    builder.append(line);
                }
                return builder.toString().trim();
            } catch (IOException e) {
                //log the exception
                DebugLog.loge(e);
            }
        } finally {
            // The reader is closed both after a successful return and after a logged failure; an
            // error while closing is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }

    /**
     * Formats a millisecond time with the pattern stored under DATE_FORMAT, or with the system's
     * date format when none is stored.
     */
    public static String getFormattedDate(Context context, long time) {
        try {
            String formatDate = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (!formatDate.isEmpty()) {
                return UtilsLib.getDateTime(time, formatDate);
            } else {
                // With no stored pattern, the system's short date format for the user's locale and
                // settings is used.
                java.text.DateFormat df = DateFormat.getDateFormat(context.getApplicationContext());
                return df.format(time);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            // On any exception the time is formatted as MM/dd/yyyy instead.
            return UtilsLib.getDateTime(time, "MM/dd/yyyy");
        }
    }

    /**
     * Returns the stored DATE_FORMAT pattern, or MM/dd/yyyy when none is stored; unlike
     * getFormattedDate it never uses the system format.
     */
    public static String getDateFormatPattern(Context context) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");

        if (pattern.isEmpty()) {
            pattern = "MM/dd/yyyy";
        }

        return pattern;
    }

    /**
     * Joins two values with a comma, such as 10.5 and 20 giving "10.5,20"; StringBuilder writes a
     * null value as "null".
     */
    public static String joinPair(Object first, Object second) {
        try {
            return new StringBuilder().append(first).append(",").append(second).toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * Names the moon phase for a fraction of the lunar cycle from 0 to 1, returning "" for a null
     * context or for a value outside that range.
     */
    public static String getMoonPhaseName(double phase, Context context) {
        if (context == null) return "";
        String name = "";
        // The exact values 0, 0.25, 0.5, 0.75 and 1 get their own names, and the open ranges
        // between them get crescent or gibbous names; for example 0.3 gives waxing gibbous.
        if (phase == 0) {
            name = context.getString(R.string.txt_new_moon);
        } else if (0 < phase && phase < 0.25) {
            name = context.getString(R.string.txt_waxing_crescent);
        } else if (phase == 0.25) {
            name = context.getString(R.string.txt_first_quarter);
        } else if (0.25 < phase && phase < 0.5) {
            name = context.getString(R.string.txt_waxing_gibbous);
        } else if (phase == 0.5) {
            name = context.getString(R.string.txt_full_moon);
        } else if (0.5 < phase && phase < 0.75) {
            name = context.getString(R.string.txt_waning_gibbous);
        } else if (phase == 0.75) {
            name = context.getString(R.string.txt_third_quarter);
        } else if (0.75 < phase && phase < 1) {
            name = context.getString(R.string.txt_waning_crescent);
        } else if (phase == 1) {
            name = context.getString(R.string.txt_dark_moon);
        }
        return name;
    }

    public static int getMoonPhaseIcon(double phase) {
        int resId = 0;
        if (phase == 0) {
            // 0 and 1 both map to moon_8, so the new and dark moon share one icon.
            resId = R.drawable.moon_8;
        } else if (0 < phase && phase < 0.25) {
            resId = R.drawable.moon_1;
        } else if (phase == 0.25) {
            resId = R.drawable.moon_2;
        } else if (0.25 < phase && phase < 0.5) {
            resId = R.drawable.moon_3;
        } else if (phase == 0.5) {
            resId = R.drawable.moon_4;
        } else if (0.5 < phase && phase < 0.75) {
            resId = R.drawable.moon_5;
        } else if (phase == 0.75) {
            resId = R.drawable.moon_6;
        } else if (0.75 < phase && phase < 1) {
            resId = R.drawable.moon_7;
        } else if (phase == 1) {
            resId = R.drawable.moon_8;
        }
        // A phase outside 0 to 1 leaves 0, which is not a valid drawable id.
        return resId;
    }

    /**
     * Reports whether the text view's final line was cut short with an ellipsis, judging by the
     * layout from the most recent measure.
     */
    public static boolean isTextEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        // The layout is null until the view has been laid out, so an unmeasured view reports
        // false.
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                return ellipsisCount > 0;
            }
        }
        return false;
    }

    /**
     * Sets the current time to midnight in the device's default time zone and returns that
     * instant's epoch milliseconds.
     */
    public static long startOfTodayUtcMillis() {
        DateTime now = new DateTime(System.currentTimeMillis())
                .withHourOfDay(0)
                .withMinuteOfHour(0)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0);

        // Re-wrapping in UTC keeps the same millisecond value, so the result is local midnight as
        // an instant, not UTC midnight.
        DateTime utc = new DateTime(now.getMillis(), DateTimeZone.UTC);
        return utc.getMillis();
    }

    /**
     * Returns the localized label for the chosen wind speed unit, or "" for a unit with no case
     * here.
     */
    public static String getWindSpeedUnit(Context context, WindSpeed windSetting) {
        String windSpeedUnit = "";
        switch (windSetting) {
            case Mph:
                windSpeedUnit = context.getString(R.string.distance_mi);
                break;
            case Kmh:
                windSpeedUnit = context.getString(R.string.distance_km);
                break;
            case Ms:
                windSpeedUnit = context.getString(R.string.distance_ms);
                break;
        }
        return windSpeedUnit;
    }

    /**
     * Returns the localized label for the chosen pressure unit; hPa and mbar each have their own
     * string.
     */
    public static String getPressureUnit(Context context, Pressure pressureSetting) {
        String pressureUnit = "";
        switch (pressureSetting) {
            case mmHg:
                pressureUnit = context.getString(R.string.unit_mmHg);
                break;
            case inHg:
                pressureUnit = context.getString(R.string.unit_inHg);
                break;
            case hPa:
                pressureUnit = context.getString(R.string.unit_hPa);
                break;
            case mbar:
                pressureUnit = context.getString(R.string.unit_mbar);
                break;
        }
        return pressureUnit;
    }

    /**
     * Returns the localized label for the chosen precipitation unit, either millimetres or inches.
     */
    public static String getPrecipitationUnit(Context context, Precipitation precipSetting) {
        String precipitationUnit = "";
        switch (precipSetting) {
            case mm:
                precipitationUnit = context.getString(R.string.unit_mm);
                break;
            case in:
                precipitationUnit = context.getString(R.string.unit_in);
                break;
        }
        return precipitationUnit;
    }

    /**
     * Layout direction only exists from API 17, so older devices always report left-to-right.
     */
    public static boolean isRtlLayout(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The setting is stored as a string; Boolean.parseBoolean is true only for "true" in any case,
     * so a missing value means Celsius.
     */
    public static boolean isFahrenheit(Context context) {
        String tmpVal = PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context);
        return Boolean.parseBoolean(tmpVal);
    }

    /**
     * Like isFahrenheit, a missing or non-"true" stored value means the 24-hour clock.
     */
    public static boolean is12HourFormat(Context context) {
        String tmpVal = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context);
        return Boolean.parseBoolean(tmpVal);
    }

    /**
     * UV bands: below 3 low, 3 to under 6 moderate, 6 to under 8 high, 8 to under 11 very high,
     * otherwise extreme; 7.5 gives high, and NaN fails every comparison and gives extreme.
     */
    public static String getUvLabel(Context context, float uv) {
        if (uv < 3) {
            return context.getString(R.string.lbl_low);
        } else if (uv < 6) {
            return context.getString(R.string.lbl_moderate);
        } else if (uv < 8) {
            return context.getString(R.string.lbl_high);
        } else if (uv < 11) {
            return context.getString(R.string.lbl_very_high);
        } else {
            return context.getString(R.string.lbl_extreme);
        }
    }

    /**
     * Starts the rating dialog activity, passing the feedback e-mail constant; a null context does
     * nothing.
     */
    public static void openRateDialog(final Context context) {
        if (context != null) {
            Intent rateIntent = new Intent(context, RateDialogActivity.class);
            // The extra's key is also used as its value, so the receiving activity only needs to
            // check that the key is present.
            rateIntent.putExtra(RateDialogActivity.RATE_DIALOG_EXTRA, RateDialogActivity.RATE_DIALOG_EXTRA);
            rateIntent.putExtra("fbMailto", WeatherConstants.FEEDBACK_EMAIL);
            context.startActivity(rateIntent);
        }
    }
}
