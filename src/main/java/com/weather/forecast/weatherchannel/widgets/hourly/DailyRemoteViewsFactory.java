/*
 * Supplies the rows of a widget's daily forecast list as RemoteViews, five days per page. The
 * constructor captures the widget id and the temperature unit. onCreate and onDataSetChanged both
 * reload items: they resolve the widget's address through the same position lookup the widget
 * provider uses, then read stored weather for its coordinates. A page index kept across reloads
 * selects which days are shown. It advances when the widget's id appears in a shared set, and it
 * resets when the address changes or the page runs past the data. Each row carries a fill-in
 * intent that completes the list's click template.
 */
package com.weather.forecast.weatherchannel.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.widgets.AppWidgetHelper;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DailyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    /**
     * Changed in place by loadItems and read by getViewAt. It is cleared before each reload and
     * filled with nulls when no data exists.
     */
    private volatile List<HourlyItem> items = new ArrayList<HourlyItem>();
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Holds the device zone's display name until weather loads, then the location's zone id, which
     * is used for the weekday labels.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getDisplayName();
    private volatile String unit = "C";
    private volatile int appWidgetId;
    private RemoteViews itemViews;
    /**
     * The block of five days being shown. It survives reloads, so repeated page-advance requests
     * step through the forecast.
     */
    private int pageIndex = 0;
    private WidgetNavigator addressLoader;

    public DailyRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        addressId = AppWidgetHelper.getWidgetAddressId(context, appWidgetId);
        // The preference is a string. Only "true", in any case, selects Fahrenheit; a missing
        // value gives Celsius.
        unit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context)) ? "F" : "C";
        addressLoader = new WidgetNavigator();
    }

    @Override
    public void onCreate() {
        loadItems();
    }

    @Override
    public void onDataSetChanged() {
        unit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context)) ? "F" : "C";
        // This widget's id in the shared set acts as a one-time request to move to the next page.
        // Removing it first means the next ordinary reload does not advance again.
        if(AppWidgetHelper.dailyNextPageWidgetIds.contains(String.valueOf(appWidgetId))) {
            AppWidgetHelper.dailyNextPageWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex++;
        }
        loadItems();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // Always five rows, however many items were loaded. Positions past the list keep the
        // layout's default content.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Large screens get their own row layout. The row is rebuilt on each call and also kept
        // for getLoadingView.
        itemViews = new RemoteViews(context.getPackageName(), R.layout.widget_daily_item);
        if(AppWidgetHelper.isLargeResolution(context))
            itemViews = new RemoteViews(context.getPackageName(), R.layout.widget_daily_item_s8);

        if (position <= items.size() - 1) {
            HourlyItem entry = items.get(position);
            if(entry != null) {
                // Weekday of the day's start time in the location's zone, so the label matches the
                // place rather than the device.
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherUtils.formatDateInZone(entry.time, timeZoneId, "EEE"));
                itemViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getLargeWeatherIcon(entry.icon));
                if(unit.equals("C")) {
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(entry.maxTemp))));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(entry.minTemp))));
                }
                else {
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(entry.maxTemp)));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(entry.minTemp)));
                }
            } else {
                // Null placeholders, added when there is no address or no weather, show dashes and
                // no icon.
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                itemViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }

        // Only extras are set here. The provider's PendingIntent template supplies the action, and
        // the two are merged when a row is tapped.
        final Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", addressName);
        intent.putExtra("ADDRESS_ID", addressId);
        itemViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);
        return itemViews;
    }

    private HourlyItem toItem(DataDay dataDay) {

        HourlyItem entry = new HourlyItem();
        entry.icon = dataDay.getIcon();
        // The day start is epoch seconds; it is stored as milliseconds for date formatting.
        entry.time = dataDay.getTime() * 1000L;
        entry.minTemp = dataDay.getTemperatureMin();
        entry.maxTemp = dataDay.getTemperatureMax();

        return entry;
    }

    private void loadItems() {
        int addressPosition = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = addressLoader.selectAddress(context, addressPosition, appWidgetId);

        items.clear();
        List<HourlyItem> list = new ArrayList<HourlyItem>();

        if(address != null) {
            String addressKey = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // A different location than last time restarts paging at the first five days.
            if(!addressId.equals(addressKey))
                pageIndex = 0;

            addressId = addressKey;
            // Reads weather through the shared application module; null means nothing is stored
            // for these coordinates.
            WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            if(weatherEntity != null) {
                timeZoneId = weatherEntity.getTimezone();
                addressName = address.getFormatted_address();
                // Wraps to page 0 once the page would start at or beyond the end. With 8 days,
                // page 2 starts at 10, so it goes back to 0.
                if((pageIndex - 1) * 5 >= weatherEntity.getDaily().getData().size() || pageIndex * 5 >= weatherEntity.getDaily().getData().size())
                    pageIndex = 0;

                // With 8 days on page 1, start is 5 and end is 10. Since 10 ≥ 8, the start becomes
                // 5 − (10 − 8) = 3, and the loop below keeps indices 3 to 7, the last five days.
                int startPoint = pageIndex * 5;
                int endPoint = (pageIndex + 1) * 5;
                // on the last page, move the start back so the page stays filled (not before day 0)
                if(endPoint >= weatherEntity.getDaily().getData().size())
                    startPoint = Math.max(0, startPoint - (endPoint - weatherEntity.getDaily().getData().size()));

                // Runs through endPoint inclusive but keeps only indices inside the daily data.
                for (int i = startPoint; i <= endPoint; i++) {
                    if(i < weatherEntity.getDaily().getData().size())
                        list.add(toItem(weatherEntity.getDaily().getData().get(i)));
                }

            } else
                fillPlaceholders();
        } else
            fillPlaceholders();

        items.addAll(list);
    }

    public void fillPlaceholders(){
        // Resets paging and fills the list with null entries so the rows render as dashes.
        pageIndex = 0;
        for(int i = 0; i <= 5; i ++)
            items.add(null);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returns the last row built by getViewAt, or null before any row has been built.
        return itemViews;
    }

    @Override
    public int getViewTypeCount() {
        // Treat all items in the ListView the same
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions. With hasStableIds true, the same position counts as the same row
        // across reloads, even when the page changes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
