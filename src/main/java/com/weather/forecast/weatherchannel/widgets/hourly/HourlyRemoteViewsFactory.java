/*
 * Supplies the rows of an hourly-forecast collection widget for one widget instance. The
 * constructor reads the widget id, its stored address key and the unit and clock preferences. Both
 * onCreate and onDataSetChanged call loadHourlyItems, which picks the address through
 * WidgetNavigator, fetches weather from ApplicationModules and copies a window of hours into
 * items; getViewAt then binds one item per row. pageIndex moves forward only when onDataSetChanged
 * finds this widget's id in AppWidgetHelper.hourlyNextPageWidgetIds, and goes back to 0 when the
 * address changes, the window passes the data, or no data is found.
 */
package com.weather.forecast.weatherchannel.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.widgets.AppWidgetHelper;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;

import java.util.ArrayList;
import java.util.List;

public class HourlyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private volatile int appWidgetId;
    /**
     * Converted hours for the rows; a null entry stands for a row with no data and is shown as
     * "--". The same list is cleared and refilled on each load.
     */
    private volatile List<HourlyItem> items = new ArrayList<>();
    /**
     * Latitude and longitude joined by WeatherUtils.joinPair; each load compares it with the new
     * address key to decide whether to go back to the first page.
     */
    private volatile String addressKey = "";
    private volatile String addressName = "";
    /**
     * Offset of the forecast location, added when item times are formatted; it stays at its last
     * value when a load cannot parse a new one.
     */
    private volatile int timeOffsetMillis = 0;
    private volatile String temperatureUnit = "C";
    private volatile String timeFormat = "12h";
    /**
     * Index of the five-hour window; it is not volatile and changes only in onDataSetChanged,
     * loadHourlyItems and addEmptyItems.
     */
    private int pageIndex = 0;
    private WidgetNavigator controller;
    /**
     * Last row built by getViewAt, which getLoadingView also returns; it is null until the first
     * row is built.
     */
    private RemoteViews views;

    public HourlyRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // With no id extra the factory works with AppWidgetManager.INVALID_APPWIDGET_ID.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        addressKey = AppWidgetHelper.getWidgetAddressId(this.context, appWidgetId);
        // The preferences are stored as strings, and Boolean.parseBoolean gives false for anything
        // but "true" in any case, null included, so the defaults are 24-hour time and Celsius.
        boolean isTime12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context));
        timeFormat = isTime12h ? "12h" : "24h";
        boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
        temperatureUnit = isFahrenheit ? "F" : "C";
        controller = new WidgetNavigator();
    }

    @Override
    public void onCreate() {
        loadHourlyItems();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // The default row layout is replaced when the helper reports a large-resolution screen.
        views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item);
        if (AppWidgetHelper.isLargeResolution(context)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item_s8);
        }
        // A position past the end of items is left as inflated, with no data bound, though it
        // still gets the click extras below.
        if (position <= items.size() - 1) {
            HourlyItem hourlyItem = items.get(position);
            if (hourlyItem != null) {
                views.setImageViewResource(
                        R.id.iv_summary_item_widget_hourly,
                        WeatherUtils.getLargeWeatherIcon(hourlyItem.icon));

                // Stored temperatures are converted with WeatherUtils.fahrenheitToCelsius only in
                // Celsius mode; in Fahrenheit mode they are only rounded, so 72.5 shows as 73.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(
                            R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyItem.maxTemp))));
                } else {
                    views.setTextViewText(
                            R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(hourlyItem.maxTemp)));
                }

                // The item time plus the location offset is formatted, so 15:00 at the location
                // shows as "03:00 PM" in 12-hour mode and "15:00" otherwise.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_day_item_widget_hourly,
                            DateFormatter.formatWithOffset(hourlyItem.time, timeOffsetMillis, "hh:mm a"));
                } else {
                    views.setTextViewText(R.id.tv_day_item_widget_hourly,
                            DateFormatter.formatWithOffset(hourlyItem.time, timeOffsetMillis, "HH:mm"));
                }
            } else {
                views.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                views.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }

        // These extras fill in the collection's click template, passing the address name and key;
        // addressName stays empty until a load has found weather data.
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", addressName);
        intent.putExtra("ADDRESS_ID", addressKey);
        views.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);
        return views;
    }

    private HourlyItem toHourlyItem(DataHour hour) {
        HourlyItem hourlyItem = new HourlyItem();
        hourlyItem.icon = hour.getIcon();
        // The hour's time is treated as seconds and turned into milliseconds for formatting, so
        // 3,600 becomes 3,600,000.
        hourlyItem.time = hour.getTime() * 1000L;
        // An hour has one temperature, held as both its high and its low
        hourlyItem.minTemp = hour.getTemperature();
        hourlyItem.maxTemp = hour.getTemperature();
        return hourlyItem;
    }

    private void loadHourlyItems() {
        // The stored list position of the widget's address is handed to WidgetNavigator, which
        // returns the Address or null.
        int addressPosition = AppWidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = controller.selectAddress(context, addressPosition, appWidgetId);
        // Rows are built in newItems and added in one step at the end, so items stays empty while
        // the build runs.
        items.clear();
        List<HourlyItem> newItems = new ArrayList<>();
        if (address != null) {
            String newKey = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            // A different location starts again from the first window.
            if (!addressKey.equals(newKey)) {
                pageIndex = 0;
            }
            addressKey = newKey;

            WeatherEntity weatherData = ApplicationModules.getInstants()
                    .getWeatherData(context, address.getGeometry().getLocation().getLat(),
                            address.getGeometry().getLocation().getLng());
            if (weatherData != null) {
                try {
                    // An offset in hours, possibly fractional, becomes milliseconds: 5.5 gives
                    // 19,800,000. If it is missing or cannot be parsed, the previous offset is kept.
                    timeOffsetMillis = (int) (Float.parseFloat(weatherData.getOffset()) * 60 * 60
                            * 1000);
                } catch (NumberFormatException | NullPointerException ignored) {
                }

                addressName = address.getFormatted_address();

                // Returns to page 0 once the page's start index reaches the hour count: with 12
                // hours, page 2 (start 10) is kept and page 3 (start 15) becomes page 0.
                if ((pageIndex - 1) * 5 >= weatherData.getHourly().getData().size()
                        || pageIndex * 5 >= weatherData.getHourly().getData().size())
                    pageIndex = 0;

                // Each page shows a window of five hours; the last page is shifted back to stay in range
                int iStart = pageIndex * 5;
                int iEnd = (pageIndex + 1) * 5;

                if (iEnd >= weatherData.getHourly().getData().size()) {
                    // Moves the window start back so the window ends at the last hour, but not
                    // before hour 0. With 12 hours on page 2, iEnd is 15 and iStart becomes
                    // 10 - (15 - 12) = 7.
                    iStart = Math.max(0, iStart - (iEnd - weatherData.getHourly().getData().size()));
                }

                // The bound is inclusive and only hours inside the data are added, so the first
                // five added are the rows shown.
                for (int i = iStart; i <= iEnd; i++) {
                    if (i < weatherData.getHourly().getData().size()) {
                        newItems.add(toHourlyItem(weatherData.getHourly().getData().get(i)));
                    }
                }
            } else {
                // With no weather data, the rows become placeholders.
                addEmptyItems();

            }
        } else {
            addEmptyItems();
        }
        items.addAll(newItems);
    }

    /**
     * add empty items
     */
    public void addEmptyItems() {
        // Placeholders also reset paging, and six nulls are added while getCount shows five rows.
        pageIndex = 0;
        for (int i = 0; i <= 5; i++) {
            items.add(null);
        }
    }

    @Override
    public void onDataSetChanged() {
        // The preferences are read again on each refresh, so a change of units or clock shows
        // without building a new factory.
        boolean isTime12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        timeFormat = isTime12h ? "12h" : "24h";
        boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
        temperatureUnit = isFahrenheit ? "F" : "C";

        // The widget id sitting in hourlyNextPageWidgetIds acts as a one-shot signal to move to the next
        // page; removing it keeps a later refresh from advancing a second time.
        if (AppWidgetHelper.hourlyNextPageWidgetIds.contains(String.valueOf(appWidgetId))) {
            AppWidgetHelper.hourlyNextPageWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex += 1;
        }
        loadHourlyItems();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // The row count is fixed at five, whatever size items has.
        return 5;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Before the first getViewAt this is null, and the platform then uses its default loading
        // view.
        return views;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, and hasStableIds reports them as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
