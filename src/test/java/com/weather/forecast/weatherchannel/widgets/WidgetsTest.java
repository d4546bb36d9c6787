/*
 * Drives the home-screen widget providers the way the system would, by binding widget ids on the
 * shadow AppWidgetManager, sending broadcasts or calling the provider callbacks directly, and then
 * reading the drawn views back from the shadow. Forecasts reach the widgets through WidgetService,
 * which fetches from the server the rule serves and saves into the ApplicationModules cache keyed
 * by latitude and longitude; the tests wait on that cache before reading views. Shared state that
 * the tests keep in order is the static AppWidgetHelper.pendingAddressKeys (cleared before each
 * test), the JVM default time zone (restored in a finally block) and the set of registered
 * providers.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.weather.forecast.weatherchannel.BaseApplication;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.network.UrlBuilder;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.service.WidgetService;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.widgets.base.BaseWidgetProvider;
import com.weather.forecast.weatherchannel.widgets.hourly.WidgetDailyService;
import com.weather.forecast.weatherchannel.widgets.hourly.WidgetHourlyService;
import com.weather.forecast.weatherchannel.widgets.hourly.WidgetProvider_4x4;
import com.weather.forecast.weatherchannel.widgets.hourly.WidgetProvider_5x4;
import com.weather.forecast.weatherchannel.widgets.transparent.*;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home-screen widgets: each kind drawn through its provider, with the stand-in server behind WidgetService. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Serves the forecasts WidgetService fetches; two tests point UrlBuilder.SERVER_PROPERTY at an
     * address with no server to make the fetch fail.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Extra under which a provider reads which button or list action it was sent.
     */
    private static final String ACTION = "com.weather.forecast.weatherchannel.pro.WIDGET_ACTION";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager awm = AppWidgetManager.getInstance(app);
    /**
     * Used to bind ids, read back the view last pushed for an id and rebuild it from the held
     * RemoteViews.
     */
    private final ShadowAppWidgetManager saw = shadowOf(awm);
    /**
     * These coordinates also appear as literals in the cache key calls and in the pending key
     * "21.0285,105.8542", so all of them must change together.
     */
    private final Address hanoi = place("Hanoi, Vietnam", 21.0285, 105.8542);
    private final Address paris = place("Paris, France", 48.8566, 2.3522);

    /**
     * Builds an address carrying only the display name and the coordinates, which is all the
     * widgets and the cache key need.
     */
    private static Address place(String name, double lat, double lng) {
        Address a = new Address();
        a.setFormatted_address(name);
        a.setGeometry(new Geometry(new Location(lat, lng)));
        return a;
    }

    @Before
    public void twoSavedPlaces() {
        // Hanoi is saved first, so a newly placed widget shows Hanoi and the next button moves to
        // Paris.
        Preference.saveDataBase(app, Arrays.asList(hanoi, paris));
        AppWidgetHelper.pendingAddressKeys.clear(); // process-wide state, kept between tests
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the view
     * lacks it.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private WeatherEntity cached(Address a) {
        // Returns null until a forecast has been saved for these exact coordinates.
        return ApplicationModules.getInstants().getWeatherData(app, a.getGeometry().getLocation().getLat(), a.getGeometry().getLocation().getLng());
    }

    /** Runs WidgetService on the intent a provider started (or one like it) and waits for a newer cached forecast. */
    private WeatherEntity runWidgetService(Intent started, Address a) {
        // With nothing cached the mark is -1, so any saved forecast counts as the new one.
        long before = cached(a) == null ? -1 : cached(a).getUpdatedTime();
        // Flags 0 and start id 1; the command runs the fetch that the intent describes.
        Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);
        // Blocks until the cache holds a forecast whose update time differs from the one read
        // before the start.
        StubServerRule.waitFor(() -> cached(a) != null && cached(a).getUpdatedTime() != before);
        // idleFor moves the main looper clock forward so the delayed redraw has run before any
        // view is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // WidgetService redraws the widgets 1 s later
        return cached(a);
    }

    private WeatherEntity fetch(Address a) {
        // Builds the intent that a refresh tap starts: the refresh extra with an empty value plus
        // the address to fetch.
        return runWidgetService(new Intent(app, WidgetService.class)
                .putExtra("com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH", "").putExtra("ADDRESS_ENTITY", a), a);
    }

    /** Robolectric hands an explicit broadcast to every receiver whose filter has its action: keep one widget provider. */
    private void onlyRegistered(Class<?> provider) {
        // Given null, every BaseWidgetProvider is unregistered, since no class equals null; tests
        // that call providers directly use this so a broadcast does not also reach them.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof BaseWidgetProvider && w.broadcastReceiver.getClass() != provider) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    /** Places widget id of the given provider and sends APPWIDGET_UPDATE as the system does. */
    private View show(Class<? extends BaseWidgetProvider> provider, int id) {
        onlyRegistered(provider);
        // The id is bound before the broadcast so the provider's updateAppWidget call has a widget
        // to draw into.
        saw.bindAppWidgetId(id, new ComponentName(app, provider));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Runs the broadcast delivery and anything the provider posted to the main looper.
        shadowOf(getMainLooper()).idle();
        // Null if the provider pushed no views for this id.
        return saw.getViewFor(id);
    }

    private View click(int id, int viewId) {
        // performClick fires the pending intent the provider set on the view; idling delivers the
        // resulting broadcast and redraw.
        saw.getViewFor(id).findViewById(viewId).performClick();
        shadowOf(getMainLooper()).idle();
        return saw.getViewFor(id);
    }

    private static String celsius(WeatherEntity w) {
        // The cached temperature is in Fahrenheit; it is rounded, converted, then rounded again,
        // matching the default Celsius display, so 86.4 gives 86, then 30.0, then "30".
        return String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(w.getCurrently().getTemperature()))));
    }

    @Test
    public void classicOneRowFetchesItsPlaceAndRefreshFetchesAgain() {
        // No forecast is cached yet, so the first draw shows dashes and the spinner and starts
        // WidgetService for the shown place.
        View v = show(WidgetProvider_4x1.class, 7);
        assertEquals("--", text(v, R.id.tv_widget_temperature));
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());

        // The started intent is run as is, so this also checks that it fetches Hanoi.
        WeatherEntity w = runWidgetService(started, hanoi);
        v = saw.getViewFor(7);
        assertEquals(celsius(w), text(v, R.id.tv_widget_temperature));
        assertEquals("C", text(v, R.id.tv_widget_temp_unit));
        assertEquals("Hanoi, Vietnam", text(v, R.id.tv_widget_address_name));
        assertEquals(WeatherUtils.translateCondition(w.getCurrently().getSummary(), app), text(v, R.id.tv_widget_summary));
        // Once the forecast is drawn the spinner is hidden again.
        assertEquals(View.GONE, v.findViewById(R.id.iv_refresh_widget_animation).getVisibility());

        // the refresh button fetches again once the cached forecast is 30 minutes old
        w.setUpdatedTime(System.currentTimeMillis() - 30 * 60 * 1000L);
        // Saved back under the same key so the widget reads the aged update time.
        ApplicationModules.getInstants().saveWeatherData(app, ApplicationModules.getKeyWeatherData(21.0285, 105.8542), w);
        // Cleared so the next started service is the one the tap starts.
        shadowOf(app).clearStartedServices();
        click(7, R.id.iv_refresh_widget);
        started = shadowOf(app).getNextStartedService();
        assertEquals("Hanoi, Vietnam", ((Address) started.getSerializableExtra("ADDRESS_ENTITY")).getFormatted_address());
        // The tap's fetch saves a newer forecast than the aged one.
        assertTrue(runWidgetService(started, hanoi).getUpdatedTime() > w.getUpdatedTime());
    }

    @Test
    public void classicWithDetailsShowsTheDayAndTheCurrentDetails() {
        // Fetching before placing the widget means its first draw already has data and starts no
        // fetch.
        WeatherEntity w = fetch(hanoi);
        View v = show(WidgetProvider_5x2.class, 8);
        assertEquals(celsius(w), text(v, R.id.tv_widget_temperature));
        assertEquals("Hanoi, Vietnam", text(v, R.id.tv_widget_address_name));
        // Humidity is stored as a fraction: 0.74 is shown as "74%".
        assertEquals(Math.round(w.getCurrently().getHumidity() * 100.0) + "%", text(v, R.id.tv_humidity));
        assertEquals(WeatherUtils.getUvLabel(app, w.getCurrently().getUvIndex()), text(v, R.id.tv_uv_index));
        // Wind speed uses the default km unit.
        assertTrue(text(v, R.id.tv_wind).endsWith(app.getString(R.string.distance_km)));
        // Sunrise is shown as a two-digit 24-hour time.
        assertTrue(text(v, R.id.tv_sunrise).matches("\\d\\d:\\d\\d"));
        assertTrue(text(v, R.id.tv_rain_probability).endsWith("%"));
        // The 5x2 shows the day's high and low, which must both be filled from the cached daily
        // data.
        assertFalse(text(v, R.id.tv_temp_max).equals("--") || text(v, R.id.tv_temp_min).equals("--"));
    }

    @Test
    public void transparentWidgetShowsItsPlace() {
        WeatherEntity w = fetch(hanoi);
        View v = show(WidgetTransparentProvider_4x2.class, 9);
        // The transparent layouts use their own view ids for the same fields.
        assertEquals(celsius(w), text(v, R.id.tv_temp));
        assertEquals("Hanoi, Vietnam", text(v, R.id.tv_address_name));
        assertEquals(WeatherUtils.translateCondition(w.getCurrently().getSummary(), app), text(v, R.id.tv_summary));
        assertTrue(text(v, R.id.tv_time).matches("\\d\\d:\\d\\d"));
    }

    /** The texts of one view in the five rows a list of the widget shows, read through the list's own adapter. */
    private static List<String> rows(View widget, int listId, int viewId) {
        // The list's adapter is read directly, so the rows are the ones the widget actually shows.
        AbsListView list = widget.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(list.getAdapter().getView(i, null, list), viewId));
        }
        return out;
    }

    @Test
    public void listWidgetShowsHourlyAndDailyRows() {
        WeatherEntity w = fetch(hanoi);
        View v = show(WidgetProvider_5x4.class, 10);
        assertEquals(celsius(w), text(v, R.id.tv_widget_temperature));
        assertEquals("Hanoi, Vietnam", text(v, R.id.tv_widget_address_name));
        List<String> hours = rows(v, R.id.widget_hourly_list, R.id.tv_day_item_widget_hourly);
        // A list shows five rows per page.
        assertEquals(5, hours.size());
        for (int i = 1; i < 5; i++) {
            // Rows are consecutive hours that wrap at midnight: a first row of 22 means 23, 0, 1,
            // 2 follow.
            assertEquals((hour(hours.get(0)) + i) % 24, hour(hours.get(i)));
        }
        List<String> maxima = rows(v, R.id.widget_daily_list, R.id.tv_temp_max_item_widget_hourly);
        // Unlike celsius(), the daily maximum is converted without rounding first, so the expected
        // value is rounded only once.
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(w.getDaily().getData().get(0).getTemperatureMax()))), maxima.get(0));
    }

    private static int hour(String hhmm) {
        // Expects the row text to start with a two-digit hour.
        return Integer.parseInt(hhmm.substring(0, 2));
    }

    /** The list factory the host gets from the service for this widget; it calls onDataSetChanged when told the data changed. */
    private RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, int id) {
        // The factory is bound to one widget id through the intent extra, so paging for other ids
        // is not read.
        RemoteViewsService.RemoteViewsFactory f = Robolectric.buildService(service).create().get()
                .onGetViewFactory(new Intent(app, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // onCreate runs once before any onDataSetChanged.
        f.onCreate();
        return f;
    }

    private List<String> rows(RemoteViewsService.RemoteViewsFactory f) {
        // Reloads from the cache and the widget's current page before counting rows.
        f.onDataSetChanged();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < f.getCount(); i++) {
            // apply inflates the row's RemoteViews so its text can be read.
            out.add(text(f.getViewAt(i).apply(app, null), R.id.tv_day_item_widget_hourly));
        }
        return out;
    }

    /** A tap on a row sends the list's click template with the widget's action. */
    private void tapListRow(int id, String action) {
        // The action carries the widget id, so each widget's list template differs; the same
        // action also goes in the action extra that the provider reads.
        app.sendBroadcast(new Intent(action + id).setComponent(new ComponentName(app, WidgetProvider_4x4.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(ACTION, action));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aTapOnAListPagesThatListOnlyByFive() {
        // The forecast must be cached before the factories read it.
        fetch(hanoi);
        show(WidgetProvider_4x4.class, 11);
        RemoteViewsService.RemoteViewsFactory hourly = factory(WidgetHourlyService.class, 11);
        RemoteViewsService.RemoteViewsFactory daily = factory(WidgetDailyService.class, 11);
        List<String> hours = rows(hourly);
        List<String> days = rows(daily);

        tapListRow(11, "com.weather.forecast.weatherchannel.pro.WIDGET_HOURLY_NEXT");
        List<String> nextHours = rows(hourly);
        // One tap on the hourly list moves it on by one page of five hours.
        assertEquals((hour(hours.get(0)) + 5) % 24, hour(nextHours.get(0)));
        // Paging the hourly list leaves the daily page where it was.
        assertEquals(days, rows(daily));

        tapListRow(11, "com.weather.forecast.weatherchannel.pro.WIDGET_DAILY_NEXT");
        // 8 days: the second page is shifted back to end at the last day, so it shows days 4 to 8 (day 8 falls on day 1's weekday)
        List<String> lastDays = rows(daily);
        // Indexes 3, 4 and 0 of the first page are days 4, 5 and 1, which must now be rows 1, 2
        // and 5.
        assertEquals(Arrays.asList(days.get(3), days.get(4), days.get(0)), Arrays.asList(lastDays.get(0), lastDays.get(1), lastDays.get(4)));
        // Paging the daily list leaves the hourly page where it was.
        assertEquals(nextHours, rows(hourly));

        // 48 hours: the tenth page ends at the last hour
        for (int page = 3; page <= 10; page++) {
            // The hourly list is already on page 2, so eight more taps reach page 10; ten pages of
            // five would pass hour 48, so the page is shifted to end there.
            tapListRow(11, "com.weather.forecast.weatherchannel.pro.WIDGET_HOURLY_NEXT");
            nextHours = rows(hourly);
        }
        // The last row is 47 hours after the first row of page 1.
        assertEquals((hour(hours.get(0)) + 47) % 24, hour(nextHours.get(4)));

        // a stored forecast of only three days shows them on the first page
        WeatherEntity w = cached(hanoi);
        // Keeps only the first three days in the cached forecast.
        w.getDaily().getData().subList(3, w.getDaily().getData().size()).clear();
        ApplicationModules.getInstants().saveWeatherData(app, ApplicationModules.getKeyWeatherData(21.0285, 105.8542), w);
        // Although the daily list was on its second page, the three days come back in the first
        // three rows.
        assertEquals(days.subList(0, 3), rows(daily).subList(0, 3));
    }

    /** On a device whose day differs from that of the shown place, the transparent widgets date their clock with the place's day. */
    @Test
    public void transparentWidgetsShowTheDayOfThePlaceTheirClockShows() throws Exception {
        fetch(hanoi);
        onlyRegistered(null); // the providers are called directly here
        // The default zone is JVM-wide, so it is saved here and put back in finally.
        TimeZone device = TimeZone.getDefault();
        // The expected day label is formatted in Hanoi's zone, not the device's.
        SimpleDateFormat day = new SimpleDateFormat("EEEE, MMMM dd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        // UTC-12 is on the day before Hanoi (UTC+7) until 19:00 there, UTC+14 on the day after from 17:00
        boolean beforeSeven = Calendar.getInstance(day.getTimeZone()).get(Calendar.HOUR_OF_DAY) < 19;
        // Etc zone signs are reversed, so Etc/GMT+12 is UTC-12; at 10:00 in Hanoi it is 15:00 the
        // day before there, and at 20:00 in Hanoi it is 03:00 the day after at UTC+14.
        TimeZone.setDefault(TimeZone.getTimeZone(beforeSeven ? "Etc/GMT+12" : "Etc/GMT-14"));
        try {
            int id = 300;
            for (Class<? extends BaseWidgetProvider> p : Arrays.asList(WidgetTransparentProvider_4x4.class, WidgetTransparentProvider_5x1.class,
                    WidgetTransparentProvider_5x2.class, WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class)) {
                // Ids 301 to 305, one per transparent provider.
                saw.bindAppWidgetId(++id, new ComponentName(app, p));
                p.newInstance().onUpdate(app, awm, new int[]{id});
                // The provider's class name labels a failure.
                assertEquals(p.getSimpleName(), day.format(new Date()), text(saw.getViewFor(id), R.id.tv_widget_day));
            }
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void nextAndPreviousWrapAroundTheSavedPlacesSkippingTheEmptyCurrentPlace() {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app); // current place without a location yet
        fetch(hanoi);
        fetch(paris);
        // The current place has no location, so the first place shown is Hanoi.
        View v = show(WidgetProvider_4x1.class, 12);
        assertEquals("Hanoi, Vietnam", text(v, R.id.tv_widget_address_name));
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_next_widget).getVisibility());
        // Next from Hanoi goes to Paris and next again wraps to Hanoi, skipping the empty current
        // place.
        assertEquals("Paris, France", text(click(12, R.id.iv_next_widget), R.id.tv_widget_address_name));
        assertEquals("Hanoi, Vietnam", text(click(12, R.id.iv_next_widget), R.id.tv_widget_address_name));
        // Previous from Hanoi wraps back to Paris.
        assertEquals("Paris, France", text(click(12, R.id.iv_previous_widget), R.id.tv_widget_address_name));
        // The temperature shown follows the place, taken from Paris's own cached forecast.
        assertEquals(celsius(cached(paris)), text(saw.getViewFor(12), R.id.tv_widget_temperature));
    }

    @Test
    public void aFailedFetchLeavesDashesAndTheNextRedrawDoesNotFetchAgain() {
        System.setProperty(UrlBuilder.SERVER_PROPERTY, "http://127.0.0.1:1"); // nothing answers there
        // Hanoi has no cached forecast, so drawing starts a fetch.
        show(WidgetProvider_4x3.class, 16);
        Robolectric.buildService(WidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The failed fetch leaves the place's key, in "lat,lng" form, in pendingAddressKeys.
        StubServerRule.waitFor(() -> AppWidgetHelper.pendingAddressKeys.contains("21.0285,105.8542"));
        shadowOf(app).clearStartedServices();
        View v = show(WidgetProvider_4x3.class, 16);
        // The redraw starts no new fetch while the key is pending.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("--", text(v, R.id.tv_widget_summary));
        // The spinner is hidden even though no forecast arrived.
        assertEquals(View.GONE, v.findViewById(R.id.iv_refresh_widget_animation).getVisibility());
    }

    /** With the server down, a refresh tap on a 30-minute-old forecast fetches once; the redraw after the failure fetches no more, the next tap does. */
    @Test
    public void aFailedRefreshOfAnOldForecastWaitsForTheNextTap() {
        WeatherEntity w = fetch(hanoi);
        // 31 minutes is past the age at which a refresh tap fetches again.
        w.setUpdatedTime(System.currentTimeMillis() - 31 * 60 * 1000L);
        ApplicationModules.getInstants().saveWeatherData(app, ApplicationModules.getKeyWeatherData(21.0285, 105.8542), w);
        System.setProperty(UrlBuilder.SERVER_PROPERTY, "http://127.0.0.1:1"); // nothing answers there
        show(WidgetProvider_4x2.class, 18);
        AtomicInteger fetches = new AtomicInteger();
        // Counts requests queued on the shared request queue from here on, so the earlier fetch is
        // not counted.
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((r, e) -> {
            if (e == RequestQueue.RequestEvent.REQUEST_QUEUED) fetches.incrementAndGet();
        });
        shadowOf(app).clearStartedServices();
        click(18, R.id.iv_refresh_widget);
        Robolectric.buildService(WidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        StubServerRule.waitFor(() -> shadowOf(app).peekNextStartedService() != null); // the redraw after the failure
        // Running the service the redraw started adds no request.
        Robolectric.buildService(WidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(1, fetches.get());
        click(18, R.id.iv_refresh_widget);
        // A second tap after the failure fetches again.
        Robolectric.buildService(WidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(2, fetches.get());
    }

    /** The default 4x2 has no high and low; moved to a place without weather, or left with no place, it keeps no number of the last place. */
    @Test
    public void a4x2MovedToAPlaceWithoutWeatherKeepsNoNumberOfTheLastPlace() {
        fetch(hanoi);
        View v = show(WidgetProvider_4x2.class, 17);
        // The default 4x2 layout has no view for the daily high.
        assertNull(v.findViewById(R.id.tv_widget_temperature_max));
        assertTrue(text(v, R.id.tv_widget_humidity).endsWith("%"));
        v = click(17, R.id.iv_next_widget); // Paris, not fetched
        assertEquals("--", text(v, R.id.tv_widget_chance_of_rain));
        // Neither the chance of rain nor the humidity keeps Hanoi's values.
        assertEquals("--", text(v, R.id.tv_widget_humidity));
        click(17, R.id.iv_previous_widget);
        // With no saved places, the widget has no place to show after the redraw below.
        Preference.saveDataBase(app, new ArrayList<>());
        WeatherUtils.updateAllWidgets(app);
        shadowOf(getMainLooper()).idle();
        // The humidity shows dashes rather than the last place's value.
        assertEquals("--", text(saw.getViewFor(17), R.id.tv_widget_humidity));
    }

    /** The host's side of notifyAppWidgetViewDataChanged: which list of which widget was told to reload. */
    @Implements(AppWidgetManager.class)
    public static class ListHost extends ShadowAppWidgetManager {
        /**
         * Entries are "widgetId:viewId", one per notification.
         */
        final List<String> reloaded = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            // Only records the call instead of reloading anything.
            reloaded.add(appWidgetId + ":" + viewId);
        }
    }

    /** A redraw of the transparent 4x3, 4x4 and 5x3, as after a °F switch, tells their hourly list to reload too. */
    @Test
    @Config(shadows = ListHost.class)
    public void transparentListWidgetsReloadTheHourlyListAfterAUnitSwitch() {
        fetch(hanoi);
        onlyRegistered(null); // the providers are called directly here
        int id = 19;
        for (BaseWidgetProvider p : Arrays.asList(new WidgetTransparentProvider_4x3(), new WidgetTransparentProvider_4x4(),
                new WidgetTransparentProvider_5x3())) {
            saw.bindAppWidgetId(id, new ComponentName(app, p.getClass()));
            p.onUpdate(app, awm, new int[]{id});
            // id++ checks the current id and then moves to the next widget's id.
            assertTrue(((ListHost) saw).reloaded.contains(id++ + ":" + R.id.widget_hourly_list));
        }
    }

    @Test
    public void clockTickRedrawsPlacedWidgets() {
        fetch(hanoi);
        show(WidgetProvider_5x1.class, 14);
        // Widget 15 is bound but never drawn; only the clock tick can draw it.
        saw.bindAppWidgetId(15, new ComponentName(app, WidgetProvider_5x1.class));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(getMainLooper()).idle();
        assertEquals("Hanoi, Vietnam", text(saw.getViewFor(15), R.id.tv_widget_address_name));
    }

    /**
     * All 16 providers, plain and transparent, in the 4 and 5 column sizes.
     */
    private static final List<Class<? extends BaseWidgetProvider>> providers = Arrays.asList(WidgetProvider_4x1.class, WidgetProvider_4x2.class,
            WidgetProvider_4x3.class, WidgetProvider_5x1.class, WidgetProvider_5x2.class, WidgetProvider_5x3.class,
            WidgetProvider_4x4.class, WidgetProvider_5x4.class, WidgetTransparentProvider_4x1.class,
            WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class, WidgetTransparentProvider_5x3.class,
            WidgetTransparentProvider_5x4.class);

    /** A refresh tap pushes only the spinner: redrawn from the views the host holds, each widget still shows its weather and buttons. */
    @Test
    public void theSpinnerOfARefreshTapKeepsTheShownWeatherAndButtons() throws Exception {
        WeatherEntity w = fetch(hanoi);
        onlyRegistered(null); // the providers are called directly here
        int id = 200;
        for (Class<? extends BaseWidgetProvider> p : providers) {
            saw.bindAppWidgetId(++id, new ComponentName(app, p));
            BaseWidgetProvider provider = p.newInstance();
            provider.onUpdate(app, awm, new int[]{id});
            // The refresh action is delivered directly to the provider, not by broadcast.
            provider.onReceive(app, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    .putExtra(ACTION, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH"));
            // Rebuilds the view from the RemoteViews the host holds, so a partial update that
            // dropped fields or click listeners would show here.
            saw.reconstructWidgetViewAsIfPhoneWasRotated(id);
            View v = saw.getViewFor(id);
            // Transparent providers use a different id for the temperature.
            int temp = p.getSimpleName().contains("Transparent") ? R.id.tv_temp : R.id.tv_widget_temperature;
            assertEquals(p.getSimpleName(), celsius(w), text(v, temp));
            assertTrue(p.getSimpleName(), v.findViewById(R.id.iv_refresh_widget).hasOnClickListeners());
        }
    }

    @Test
    public void all16ProvidersDrawEveryLayoutVariantAndThePlaceholder() throws Exception {
        WeatherEntity w = fetch(hanoi);
        // widget heights for one to four rows that pick the plain, wide, S8 and Note8 layouts when resized to them
        int[][] heights = {{1, 1, 1, 1}, {89, 198, 308, 417}, {100, 224, 345, 468}, {125, 270, 415, 560}};
        onlyRegistered(null); // the providers are called directly here
        int id = 100;
        for (int[] level : heights) {
            for (Class<? extends BaseWidgetProvider> p : providers) {
                saw.bindAppWidgetId(++id, new ComponentName(app, p));
                BaseWidgetProvider provider = p.newInstance();
                Bundle size = new Bundle();
                size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 400);
                // getRowCount() runs from 1 to 4 and picks that provider's height from the current
                // set.
                size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, level[provider.getRowCount() - 1]);
                // The size is given before onUpdate so the layout chosen from it is the one drawn.
                provider.onAppWidgetOptionsChanged(app, awm, id, size);
                provider.onUpdate(app, awm, new int[]{id});
                View v = saw.getViewFor(id);
                assertNotNull(p.getSimpleName() + " " + level[0], v);
                int temp = p.getSimpleName().contains("Transparent") ? R.id.tv_temp : R.id.tv_widget_temperature;
                assertEquals(p.getSimpleName(), celsius(w), text(v, temp));
                // Only the first set uses 1 for every height, so level[0] > 1 marks the larger
                // sets, where the 4x2 layouts do show the daily high.
                if (p == WidgetProvider_4x2.class && level[0] > 1) assertNotEquals("--", text(v, R.id.tv_widget_temperature_max));
            }
        }
        // With no saved places every provider must still draw a placeholder view.
        Preference.saveDataBase(app, new ArrayList<>());
        for (Class<? extends BaseWidgetProvider> p : providers) {
            saw.bindAppWidgetId(++id, new ComponentName(app, p));
            p.newInstance().onUpdate(app, awm, new int[]{id});
            assertNotNull(p.getSimpleName(), saw.getViewFor(id));
        }
    }
}
