/*
 * Checks the weather-news path end to end under Robolectric: a SCREEN_ON broadcast reaches the
 * receiver the app registered, which may start GetDataService, which reads or fetches the first
 * saved place's weather and shows a dialog. Each test sets the local clock by swapping the JVM
 * default time zone, and seeds the weather cache or repoints the server address. It then drives
 * the service and inspects the latest dialog, the started intents and the once-a-day flag. The
 * helpers share the last built service through a field, so click must follow a showing made by
 * startService.
 */
package com.weather.forecast.weatherchannel.news;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weather.forecast.weatherchannel.BaseApplication;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.network.UrlBuilder;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SCREEN_ON -> ScreenStateReceiver -> GetDataService -> WeatherNewsDialog. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {
    /**
     * Coordinates of the first saved place; the cache is written and read under the key built from
     * them, so they must match the place added in savePlace.
     */
    private static final double LAT = 51.5074, LNG = -0.1278;
    /**
     * Server address that these tests expect every fetch to fail against; once it is set, only
     * fresh cached weather can fill the dialog.
     */
    private static final String CLOSED_PORT = "http://127.0.0.1:1";

    /**
     * Rule these tests rely on for the weather server that UrlBuilder's URLs reach; its static
     * waitFor blocks until a condition holds.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when JUnit builds the instance for each test, before localTime or setZone touch it,
     * so restoreZone can put back the real default.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    /**
     * Holds the latest built service; click checks that this one stops itself, so it must be the
     * service behind the dialog being clicked.
     */
    private GetDataService service;

    @Before
    public void savePlace() {
        // Background is the state in which More details opens the main page, as the last test
        // relies on.
        BaseApplication.enterBackground(); // a static that an earlier test may have left set
        Address place = new Address();
        place.setFormatted_address("London, United Kingdom");
        place.setGeometry(new Geometry(new Location(LAT, LNG)));
        // London goes in first, and the dialog is expected to show the first saved place, so the
        // order of these two additions matters.
        Preference.addDataBase(app, place);
        Address second = new Address();
        second.setFormatted_address("Tokyo, Japan");
        second.setGeometry(new Geometry(new Location(35.6762, 139.6503)));
        // With a second saved place, showing any place but the first fails the name assertion.
        Preference.addDataBase(app, second);
    }

    @After
    public void restoreZone() {
        // The default zone is global to the JVM, so without this each test's shifted clock would
        // carry into later tests.
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void screenOnShowsTheFirstPlacesWeather() throws Exception {
        // Local 09:00 lies after five o'clock, so the receiver starts the service.
        localTime(9 * 60);
        Dialog dialog = showThroughScreenOn();

        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(app, LAT, LNG);
        // Rebuilds the request with the time the cache recorded and parses the reply, giving the
        // expected values for the same moment the dialog shows.
        WeatherEntity served = WeatherUtils.parseWeatherEntity(get(UrlBuilder.buildWeatherUrl(LAT, LNG, cached.getCurrently().getTime())));
        Currently now = served.getCurrently();
        // Index 0 of the daily list is taken as today.
        DataDay today = (DataDay) served.getDaily().getData().get(0);
        assertEquals("London, United Kingdom", text(dialog, R.id.tv_address_name));
        // Reply temperatures go through celsius before comparing; for example 50.0 becomes (50 -
        // 32) / 1.8 = 10.
        assertEquals(celsius(now.getTemperature()), Integer.parseInt(text(dialog, R.id.tvTemperature)));
        assertEquals(celsius(today.getTemperatureMax()), Integer.parseInt(text(dialog, R.id.tvMaxTemperature)));
        assertEquals(celsius(today.getTemperatureMin()), Integer.parseInt(text(dialog, R.id.tvMinTemperature)));
        assertEquals(WeatherUtils.translateCondition(now.getSummary(), app), text(dialog, R.id.tvSummary));
        // Only the unit of the wind text is checked, not its number.
        assertTrue(text(dialog, R.id.tvWind).contains(app.getString(R.string.distance_km)));
        // The probability arrives as a string fraction and is truncated, not rounded: "0.5"
        // becomes 50, so the text must end in "50%".
        assertTrue(text(dialog, R.id.tv_rain_probability).endsWith((int) (Float.parseFloat(now.getPrecipProbability()) * 100) + "%"));
        assertFalse(text(dialog, R.id.tvHour).isEmpty());
    }

    @Test
    public void showsOncePerDayFromFiveOClockWhileEnabled() throws Exception {
        // 04:30 is before five, so the broadcast starts no service and screenOn returns null.
        localTime(4 * 60 + 30);
        assertNull(screenOn());

        // The returned offset lets the next step reach the following morning by adding to it.
        int evening = localTime(23 * 60 + 30);
        showThroughScreenOn().dismiss();
        // The day is now marked as shown, so a second screen-on the same evening starts nothing.
        assertNull(screenOn());

        // Adding 330 minutes turns 23:30 into 05:00; since localTime caps the offset at 360, the
        // sum is at most 690 minutes.
        setZone(evening + 5 * 60 + 30); // the next day, 05:00
        // With the feature off, even the first screen-on of a new day starts nothing; switched
        // back on, the same moment starts GetDataService.
        WeatherNewsPrefs.setWeatherNewsEnabled(app, false);
        assertNull(screenOn());
        WeatherNewsPrefs.setWeatherNewsEnabled(app, true);
        assertEquals(GetDataService.class.getName(), screenOn().getComponent().getClassName());
    }

    @Test
    public void aFailedFetchStopsTheServiceAndLeavesTheDayUnmarked() throws Exception {
        localTime(12 * 60);
        // Seeds the cache with a parsed server reply so that only its age decides whether the
        // service fetches.
        WeatherEntity stale = WeatherUtils.parseWeatherEntity(get(UrlBuilder.buildWeatherUrl(LAT, LNG, 0)));
        stale.setUpdatedTime(System.currentTimeMillis() - 16 * 60 * 1000); // older than 15 min: fetched again
        ApplicationModules.getInstants().saveWeatherData(app, ApplicationModules.getKeyWeatherData(LAT, LNG), stale);
        System.setProperty(UrlBuilder.SERVER_PROPERTY, CLOSED_PORT);
        // The service is only created, not sent a start command, and the wait then expects it to
        // stop itself after the failed fetch.
        service = Robolectric.buildService(GetDataService.class, screenOn()).create().get();
        StubServerRule.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // No dialog appeared at all.
        assertNull(ShadowDialog.getLatestDialog());
        // The flag still says today's news is due, so a later screen-on may try again.
        assertTrue(WeatherNewsPrefs.shouldShowWeatherNews(app));
    }

    @Test
    public void theCacheKeepsTheTimeOfItsFetch() throws Exception {
        WeatherEntity cached = WeatherUtils.parseWeatherEntity(get(UrlBuilder.buildWeatherUrl(LAT, LNG, 0)));
        long fetched = System.currentTimeMillis() - 10 * 60 * 1000; // fetched 10 min ago: still served
        cached.setUpdatedTime(fetched);
        ApplicationModules.getInstants().saveWeatherData(app, ApplicationModules.getKeyWeatherData(LAT, LNG), cached);
        // This serves the 10-minute-old entity from the cache.
        showFromCache();
        // The stored updated time still equals the seeded one, so showing from the cache does not
        // restamp the entry.
        assertEquals(fetched, ApplicationModules.getInstants().getWeatherData(app, LAT, LNG).getUpdatedTime());
    }

    @Test
    public void weatherWithoutDataClosesTheDialogStopsTheServiceAndLeavesTheDayUnmarked() {
        localTime(12 * 60);
        WeatherEntity empty = new WeatherEntity(); // fresh, so served from the cache, but with no data
        empty.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstants().saveWeatherData(app, ApplicationModules.getKeyWeatherData(LAT, LNG), empty);
        // Built without an intent and only created; idling the main looper lets its queued work
        // run to the end.
        service = Robolectric.buildService(GetDataService.class).create().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getLatestDialog is not null here, so a dialog was created, but it has already been
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(WeatherNewsPrefs.shouldShowWeatherNews(app));
    }

    @Test
    public void buttonsCloseOrOpenTheMainPage() throws Exception {
        localTime(12 * 60);
        Dialog dialog = showThroughScreenOn(); // first showing: the turn-off hint shows
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_turn_off_feature).getVisibility());
        click(dialog, R.id.btn_got_it);
        // Got it only closes: no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        System.setProperty(UrlBuilder.SERVER_PROPERTY, CLOSED_PORT); // from now on the 15 min cache serves

        dialog = showFromCache(); // second showing
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_turn_off_feature).getVisibility());
        // More details starts MainActivity from the service's context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        click(dialog, R.id.btn_more_details);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(main.hasExtra("OPEN_APP_SETTINGS"));

        dialog = showFromCache(); // third showing: no hint any more
        // After two showings the turn-off hint is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_turn_off_feature).getVisibility());
        // The settings link opens the same activity, marked with the OPEN_APP_SETTINGS extra.
        click(dialog, R.id.tv_link_app_settings);
        main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasExtra("OPEN_APP_SETTINGS"));

        BaseApplication.enterForeground(); // the app already shows: More details only closes
        dialog = showFromCache();
        click(dialog, R.id.btn_more_details);
        // Put back in the background before the assertion, so the static state ends the same
        // whichever way the check goes.
        BaseApplication.enterBackground();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** SCREEN_ON to the receiver the app registered; returns the service intent it started, if any. */
    private Intent screenOn() {
        // Idling the main looper lets the registered receiver run; getNextStartedService then
        // removes and returns the oldest recorded service start, or null if none.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private Dialog showThroughScreenOn() {
        Intent start = screenOn();
        assertEquals(GetDataService.class.getName(), start.getComponent().getClassName());
        // The receiver's own intent is used, so the service sees exactly what the broadcast
        // started.
        return startService(start);
    }

    /** Within 15 minutes of the fetch the service shows the cached weather. */
    private Dialog showFromCache() {
        // Starts the service with a plain explicit intent, without going through SCREEN_ON.
        return startService(new Intent(app, GetDataService.class));
    }

    private Dialog startService(Intent start) {
        // Remembers the previous dialog so the wait can tell a newly shown one from one left by an
        // earlier showing.
        Dialog before = ShadowDialog.getLatestDialog();
        // Creates the service, then delivers one start command with flags 0 and start id 1.
        service = Robolectric.buildService(GetDataService.class, start).create().startCommand(0, 1).get();
        StubServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button; the dialog closes and the service stops. */
    private void click(Dialog dialog, int id) {
        // The service must still be running before the click, or the stop checked below would
        // prove nothing.
        assertFalse(shadowOf(service).isStoppedBySelf());
        dialog.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling first lets the click's handlers close the dialog and stop the service.
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int celsius(double fahrenheit) {
        // Rounds to the nearest whole degree: 33.8 gives (33.8 - 32) / 1.8 = 1.
        return (int) Math.round((fahrenheit - 32) / 1.8);
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // "\\A" matches only at the start of input, so next returns the whole body as one
            // token; an empty body throws NoSuchElementException.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /** Moves the default time zone so that the local time is now the given minute of a day; returns its offset. */
    private static int localTime(int minuteOfDay) {
        // Now divided by 60000, modulo 1440, is the UTC minute of the day; for example at UTC
        // 10:00 (600) a target of 540 gives floorMod(-60, 1440) = 1380.
        int offset = (int) Math.floorMod(minuteOfDay - System.currentTimeMillis() / 60000 % 1440, 1440L);
        // 1380 exceeds 360, so it becomes -60, a zone one hour west in which it is now 09:00.
        if (offset > 6 * 60) offset -= 1440; // (-18 h, 6 h], so that 5.5 h later is still a valid zone
        setZone(offset);
        return offset;
    }

    private static void setZone(int offsetMinutes) {
        // SimpleTimeZone takes milliseconds, hence the factor 60000; the zone has no
        // daylight-saving rules.
        TimeZone.setDefault(new SimpleTimeZone(offsetMinutes * 60000, "test"));
    }
}
