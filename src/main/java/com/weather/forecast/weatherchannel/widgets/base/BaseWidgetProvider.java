/*
 * Shared base for the home-screen weather widget providers. It stores each resize as a maximum
 * height for the widget's row count, and subclasses turn that height into a layout choice through
 * the three layout tests. onUpdate loads the address count and unit settings into fields, then
 * calls the subclass updateWidget for every widget id. onReceive decodes the button broadcasts
 * that createActionIntent builds; these move between addresses, start refreshes through
 * startRefreshService, or page the hourly and daily lists. setListAdapters binds those lists to
 * their RemoteViewsService classes, and findAddress maps a stored key back to a saved address.
 */
package com.weather.forecast.weatherchannel.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.service.WidgetService;
import com.weather.forecast.weatherchannel.widgets.AppWidgetHelper;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;
import com.weather.forecast.weatherchannel.widgets.hourly.WidgetDailyService;
import com.weather.forecast.weatherchannel.widgets.hourly.WidgetHourlyService;

import java.util.List;
import java.util.TimeZone;

/**
 * Subclasses supply the row count, which picks the stored-height key and thresholds used in every
 * height test, and they build the views for their own layout.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Created on first use in onReceive or in a subclass's updateWidget, then reused for the life
     * of this provider instance.
     */
    protected WidgetNavigator controller;
    /**
     * tempUnit holds "C" or "F" and timeFormat holds "12h" or "24h"; only loadUnitSettings changes
     * them, so they reflect the settings as of the last onUpdate.
     */
    protected String tempUnit = "C";
    protected String timeFormat = "12h";
    /**
     * Size of the saved address list at the last onUpdate; subclasses use it to hide the
     * navigation arrows when there is one address or none.
     */
    protected int addressCount = 0;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The options bundle returns these values as Objects, and the casts unbox them to ints for
        // the height test and the logging.
        int maxWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Each row count has its own stored key and threshold. For example, a two-row widget
        // reported at 230 stores 230 under the two-row key, and since 230 >= 224 it sets the
        // large-resolution flag; a row count outside 1 to 4 stores nothing and leaves the flag
        // unchanged.
        if (getRowCount() == 1) {

            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100)
                AppWidgetHelper.setLargeResolution(context, true);
            else
                AppWidgetHelper.setLargeResolution(context, false);

        } else if (getRowCount() == 2) {

            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224)
                AppWidgetHelper.setLargeResolution(context, true);
            else
                AppWidgetHelper.setLargeResolution(context, false);

        } else if (getRowCount() == 3) {

            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345)
                AppWidgetHelper.setLargeResolution(context, true);
            else
                AppWidgetHelper.setLargeResolution(context, false);
        } else if (getRowCount() == 4) {

            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);

            if (maxHeight >= 468)
                AppWidgetHelper.setLargeResolution(context, true);
            else
                AppWidgetHelper.setLargeResolution(context, false);
        }

        // Redraws every widget after the height is stored, so layout tests that read the stored
        // height see the new value.
        WeatherUtils.updateAllWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + maxWidth);
        DebugLog.loge("maxHeight: " + maxHeight);
        DebugLog.loge("---------------");
    }

    /**
     * Selects which stored-height key and thresholds onAppWidgetOptionsChanged and the layout
     * tests use.
     */
    abstract public int getRowCount();

    /**
     * Passed to WidgetNavigator when the widget moves to the next or previous address.
     */
    abstract public Class getProviderClass();

    /**
     * Called once per widget id from onUpdate, where exceptions are caught so the other widgets
     * still update.
     */
    abstract public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Called from onReceive right after a refresh service has been started for the widget.
     */
    abstract public void updateLoadingState(Context context, int appWidgetId);

    /**
     * Compares the stored height for this row count with a lower threshold than isS8Layout uses;
     * for rows one and two the test also passes when Build.MODEL starts with the listed prefix.
     * With no stored height, the default 1 fails every threshold, and row counts outside 1 to 4
     * return false.
     */
    protected boolean isWideLayout(Context context) {

        boolean result = false;
        String model = Build.MODEL;

        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || model.startsWith("SM-G950F"))
                result = true;
            else result = false;
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || model.startsWith("SM-G950F"))
                result = true;
            else result = false;
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308)
                result = true;
            else result = false;
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417)
                result = true;
            else result = false;
        }

        return result;
    }

    protected boolean isS8Layout(Context context) {

        // Every branch replaces the initial true. The thresholds match those in
        // onAppWidgetOptionsChanged, so this result agrees with the large-resolution flag set
        // there; for example, a three-row widget stored at 350 passes because 350 >= 345.
        boolean result = true;

        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100)
                result = true;
            else result = false;
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224)
                result = true;
            else result = false;
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345)
                result = true;
            else result = false;
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468)
                result = true;
            else result = false;
        } else
            result = false;

        return result;
    }

    protected boolean isNote8Layout(Context context) {

        // Same shape as isS8Layout but with higher thresholds, so any height that passes here also
        // passes isS8Layout. For example, a four-row widget at 500 fails here (500 < 560) but
        // passes isS8Layout (500 >= 468).
        boolean result = true;

        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125)
                result = true;
            else result = false;
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270)
                result = true;
            else result = false;
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415)
                result = true;
            else result = false;
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560)
                result = true;
            else result = false;
        } else
            result = false;

        return result;
    }

    protected String getDateTimeText(Context context, String timeZone) {
        // The weekday and the date are both taken in the given zone.
        String dayOfWeek = DateFormatter.formatWithOffset(System.currentTimeMillis(), TimeZone.getTimeZone(timeZone).getOffset(System.currentTimeMillis()), "EEE, ");
        return dayOfWeek + DateFormatter.formatDateInZone(context, System.currentTimeMillis(), timeZone);
    }

    /** The date line in the zone of the shown weather, or in the device's zone while none is cached. */
    protected String getDateTimeText(Context context, WeatherEntity weather) {
        return getDateTimeText(context, weather != null ? weather.getTimezone() : TimeZone.getDefault().getID());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Read before the loop so every updateWidget call sees the same count.
        addressCount = ApplicationModules.getAddressList(context).size();

        // Refreshes tempUnit and timeFormat before any widget is built, since updateWidget reads
        // them.
        loadUnitSettings(context);


        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            // A widget that throws is logged and skipped, so the remaining ids still update.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets AppWidgetProvider dispatch the standard widget broadcasts, such as update and
        // options change, before the custom actions below are checked.
        super.onReceive(context, intent);

        if (intent == null) return;

        // A broadcast without extras carries neither a custom action nor a widget id, so nothing
        // below applies.
        if (intent.getExtras() == null) return;

        Bundle extras = intent.getExtras();

        String widgetAction = "";
        // -1 marks an intent with no widget id; an id key that is present but not an int reads as
        // 0.
        int appWidgetId = -1;

        if (extras.containsKey("com.weather.forecast.weatherchannel.pro.WIDGET_ACTION")) {
            widgetAction = String.valueOf(extras.getString("com.weather.forecast.weatherchannel.pro.WIDGET_ACTION", ""));
        }

        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        // Each action is compared separately, and because the strings differ at most one branch
        // runs.
        if (!widgetAction.isEmpty()) {

            DebugLog.loge("[" + appWidgetId + "]" + ": " + widgetAction);

            if (controller == null) {
                controller = new WidgetNavigator();
            }

            if (widgetAction.equals("com.weather.forecast.weatherchannel.pro.WIDGET_NEXT")) {

                controller.showNextAddress(context, appWidgetId, getProviderClass());
            }

            if (widgetAction.equals("com.weather.forecast.weatherchannel.pro.WIDGET_PREVIOUS")) {

                controller.showPreviousAddress(context, appWidgetId, getProviderClass());
            }

            if (widgetAction.equals("com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH")) {

                // The stored address ID is what findAddress later splits into latitude and
                // longitude.
                String addressKey = AppWidgetHelper.getWidgetAddressId(context, appWidgetId);

                // Removing the key from the pending set lets a later updateWidget start a fetch
                // for this address again.
                if (AppWidgetHelper.pendingAddressKeys.contains(addressKey))
                    AppWidgetHelper.pendingAddressKeys.remove(addressKey);

                Address address = findAddress(context, addressKey);

                // If no saved address matches or there is no network connection, nothing is
                // started and the loading state is not drawn.
                if (address != null && UtilsLib.isNetworkConnect(context)) {

                    // Records the widget and its key in AppWidgetHelper before the service starts
                    // and the refresh icons are redrawn.
                    AppWidgetHelper.setWidgetState(appWidgetId, addressKey);

                    startRefreshService(context, address);

                    updateLoadingState(context, appWidgetId);
                }
            }

            if (widgetAction.equals("com.weather.forecast.weatherchannel.pro.WIDGET_HOURLY_NEXT")) {
                // Records the widget id as a string in the hourly paging collection, then asks
                // WeatherUtils to refresh that widget's lists.
                AppWidgetHelper.hourlyNextPageWidgetIds.add(String.valueOf(appWidgetId));
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            }

            if (widgetAction.equals("com.weather.forecast.weatherchannel.pro.WIDGET_DAILY_NEXT")) {
                // Same as the hourly case, but for the daily paging collection.
                AppWidgetHelper.dailyNextPageWidgetIds.add(String.valueOf(appWidgetId));
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void setListAdapters(Context context, RemoteViews widgetView, int appWidgetId) {

        // Each intent's data URI is its own serialized form, which includes the widget id extra.
        // This makes intents for different widgets unequal, so the system keeps a separate list
        // factory per widget instead of sharing one.
        Intent svcIntentDaily = new Intent(context, WidgetDailyService.class);
        svcIntentDaily.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        svcIntentDaily.setData(Uri.parse(svcIntentDaily.toUri(Intent.URI_INTENT_SCHEME)));

        widgetView.setRemoteAdapter(R.id.widget_daily_list, svcIntentDaily);

        Intent svcIntent = new Intent(context, WidgetHourlyService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        widgetView.setRemoteAdapter(R.id.widget_hourly_list, svcIntent);
    }

    protected void loadUnitSettings(Context context) {

        if (WeatherUtils.is12HourFormat(context)) { // 12 hour
            timeFormat = "12h";
        } else { // 24 hour
            timeFormat = "24h";
        }

        if (WeatherUtils.isFahrenheit(context)) { // F
            tempUnit = "F";
        } else { // C
            tempUnit = "C";
        }
    }

    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        // Targets the concrete subclass, so the broadcast comes back to the same provider's
        // onReceive.
        Intent intent = new Intent(context, this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.weather.forecast.weatherchannel.pro.WIDGET_ACTION", action);
        // Appending the widget id makes the action unique per widget and per button. With request
        // code 0 and FLAG_UPDATE_CURRENT, equal intents would share one PendingIntent that carries
        // the last extras written; for example, WIDGET_REFRESH for widgets 7 and 9 would collapse
        // into one.
        intent.setAction(
                action +
                        String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void startRefreshService(Context context, Address address) {

        try {
            Intent intent = new Intent(context, WidgetService.class);
            // WidgetService receives the refresh marker and the address entity as extras.
            intent.putExtra("com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH",
                    "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");
            intent.putExtra("ADDRESS_ENTITY", address);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any exception from starting the service is logged rather than rethrown, so the
            // caller's widget update goes on.
            context.startService(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    protected Address findAddress(Context context, String addressId) {

        try {
            List<Address> list = ApplicationModules.getAddressList(context);
            // The key is split on commas, and its first two pieces are parsed as latitude and
            // longitude; for example, "10.5,106.7" gives 10.5 and 106.7. A null key, fewer than
            // two pieces, or non-numeric text is caught below and yields null.
            String[] latLng = addressId.split("\\,");
            double lat = Double.parseDouble(latLng[0]);
            double lng = Double.parseDouble(latLng[1]);

            for (int position = 0; position < list.size(); position++) {
                try {
                    // Coordinates must match exactly as doubles. An entry whose geometry throws is
                    // skipped rather than ending the search.
                    if (list.get(position).getGeometry().getLocation().getLat() == lat
                            && list.get(position).getGeometry().getLocation().getLng() == lng) {
                        return list.get(position);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        // Reached when no address matches or the key could not be parsed.
        return null;
    }
}
