/*
 * Drives one MainActivity, started by MainPage against the StubServerRule server, from each link
 * on the place page to its detail screen or dialog and back again. After each screen closes,
 * assertBackOnPage checks four things: the fragment container is empty, the pager is visible, the
 * title still names the same place, and the drawer is unlocked. The single test changes state
 * shared across the process: the default time zone, the server URL system property and the stored
 * date format. It restores the zone and the URL before the dialog and drawer steps, so those steps
 * depend on running last.
 */
package com.weather.forecast.weatherchannel.details;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.fragments.DailyListFragment;
import com.weather.forecast.weatherchannel.fragments.HourlyAddressFragment;
import com.weather.forecast.weatherchannel.fragments.HourlyListFragment;
import com.weather.forecast.weatherchannel.fragments.WeatherDetailDialogs;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.network.UrlBuilder;
import com.weather.forecast.weatherchannel.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Instant;
import java.util.TimeZone;

import static org.junit.Assert.*;

/** The page's links open the hourly, daily and one-day screens and the detail dialogs; back returns to a working page. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Hourly screens keep their rows in lvHour and the daily screen in lvDay; lvHour is tried
     * first, and only when it is absent is the lvDay lookup returned.
     */
    private static ListView list(Fragment screen) {
        View view = screen.getView();
        return view.findViewById(view.findViewById(R.id.lvHour) != null ? R.id.lvHour : R.id.lvDay);
    }

    /**
     * The cast is unchecked, so the id must name a TextView under root; any other view type makes
     * this throw.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A null from MainPage.screen means fragment_container holds nothing, so the detail screen was
     * removed, not just hidden. Detail screens lock the drawer closed, so the unlocked check
     * proves the page restored it.
     */
    private static void assertBackOnPage(MainActivity activity, String place) {
        assertNull(MainPage.screen(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(place, text(activity.getWindow().getDecorView(), R.id.tvTitle));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void detailScreensOpenFromThePageAndReturn() {
        // start returns only once the page shows a temperature, so the page view, its strips and
        // the title are filled from here on.
        MainActivity activity = MainPage.start();
        String place = text(activity.getWindow().getDecorView(), R.id.tvTitle);
        // Taken once and reused after every return, which assumes the pager stays on the same page
        // throughout the test.
        View page = MainPage.page(activity);
        RecyclerView days = page.findViewById(R.id.rvDay);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // more hours: the place's hours; a row opens its detail dialog; back
        page.findViewById(R.id.llMoreHour).performClick();
        // Half a second of main-looper time lets the fragment transaction and its view creation
        // run before the screen is read.
        MainPage.idle(500);
        Fragment screen = MainPage.screen(activity);
        assertTrue(screen instanceof HourlyListFragment);
        assertEquals(place, text(screen.getView(), R.id.tv_address_name));
        // The hourly screen must list exactly as many rows as the page's hourly strip holds.
        assertEquals(((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount(), list(screen).getAdapter().getCount());
        // While a detail screen is up, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        // a unit change while the hours are shown keeps the day's moon phase on their rows
        ListView hourList = list(screen);
        // getView with a null convertView builds a fresh row from the adapter's current data, so
        // the second read sees whatever the unit toggle changed.
        String moon = text(hourList.getAdapter().getView(0, null, hourList), R.id.tv_moon_phases);
        // The drawer's temperature toggle makes the app redraw in the other unit; the moon phase
        // text of row 0 must come out unchanged.
        activity.findViewById(R.id.tgTemperature).performClick();
        MainPage.idle(100);
        assertEquals(moon, text(hourList.getAdapter().getView(0, null, hourList), R.id.tv_moon_phases));
        // getChildAt returns only rows already laid out; row 0 is the first visible child, and its
        // detail link opens the dialog.
        list(screen).getChildAt(0).findViewById(R.id.tv_detail_weather_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog and the row it came from must show the same pressure text, so both format the
        // same hour in the same unit.
        assertEquals(text(list(screen).getChildAt(0), R.id.tvPressure), text(dialog.getWindow().getDecorView(), R.id.tvPressure));
        dialog.dismiss();
        MainPage.back(activity);
        assertBackOnPage(activity, place);

        // more days: the place's days; the toolbar's up arrow returns
        page.findViewById(R.id.llMoreDay).performClick();
        MainPage.idle(500);
        screen = MainPage.screen(activity);
        assertTrue(screen instanceof DailyListFragment);
        assertEquals(days.getAdapter().getItemCount(), list(screen).getAdapter().getCount());
        list(screen).getChildAt(0).findViewById(R.id.tv_detail_weather_item).performClick();
        assertEquals(text(list(screen).getChildAt(0), R.id.tvWidSpeed), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvWidSpeed));
        ShadowDialog.getLatestDialog().dismiss();
        // one dialog object showing a day and then an hour shows the hour's temperature
        WeatherDetailDialogs dialogs = new WeatherDetailDialogs();
        // The same dialogs instance is used twice: first with a day and no hour, then with an hour
        // and no day. Nothing left over from the day may hide the hour's temperature. The hour
        // comes from the adapter captured on the hourly screen before it closed.
        dialogs.showHourlyDetailDialog(activity, (DataDay) list(screen).getAdapter().getItem(0), null, 0, "UTC", "0");
        ShadowDialog.getLatestDialog().dismiss();
        dialogs.showHourlyDetailDialog(activity, null, (DataHour) hourList.getAdapter().getItem(0), 0, "UTC", "0");
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tvTemperature).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        // The daily screen has its own toolbar; its ImageButton child serves as the up arrow.
        MainPage.navigationButton(screen.getView().findViewById(R.id.toolbar_daily)).performClick();
        MainPage.idle(500);
        assertBackOnPage(activity, place);

        // a day of the daily strip: its 24 hours from the server, then from the cache (server gone),
        // dated in the place's zone on a phone in another one, in the system format, then in a chosen one
        TimeZone phone = TimeZone.getDefault();
        // Honolulu is UTC-10, so dates formatted in the phone's zone instead of the place's would
        // often fall on another day; for example, midnight UTC is still the previous day there.
        // The phone's zone is put back after the loop.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        // Visit 0 loads from the server and prints the system date format. Its last steps point
        // the URL property away from the server and store yyyy-MM-dd, so visit 1 must load from
        // the cache and print ISO dates.
        for (int visit = 0; visit < 2; visit++) {
            // Tapping a day cell of the daily strip opens the one-day hourly screen for that day.
            days.getChildAt(2).findViewById(R.id.tv_day_of_week).performClick();
            MainPage.idle(100);
            screen = MainPage.screen(activity);
            assertTrue(screen instanceof HourlyAddressFragment);
            ListView hours = list(screen);
            // The adapter is set only once loading finishes, so waitFor runs the looper until it
            // appears.
            StubServerRule.waitFor(() -> hours.getAdapter() != null);
            // The time argument is the day's start in epoch seconds, hence the ×1000 before
            // formatting and the 24×3600 window; for example, day = 86400 accepts a first hour
            // from 86400 to 172799.
            long day = screen.getArguments().getLong("time");
            long firstHour = ((DataHour) hours.getAdapter().getItem(0)).getTime();
            assertTrue(firstHour >= day && firstHour < day + 24 * 3600);
            assertEquals(24, hours.getAdapter().getCount());
            TimeZone zone = TimeZone.getTimeZone(screen.getArguments().getString("timeZone"));
            DateFormat system = android.text.format.DateFormat.getDateFormat(activity);
            system.setTimeZone(zone);
            // Both branches use the place's zone taken from the arguments: visit 0 the system
            // short date pattern, visit 1 LocalDate.toString, which prints the yyyy-MM-dd that was
            // stored.
            String date = visit == 0 ? system.format(day * 1000L) : Instant.ofEpochSecond(day).atZone(zone.toZoneId()).toLocalDate().toString();
            // The header text must end with a space followed by that date.
            assertTrue(text(screen.getView(), R.id.tv_hourly_time).endsWith(" " + date));
            // The first and last of the 24 rows carry the same date, so every hour falls on the
            // place's local day.
            assertEquals(date, text(hours.getAdapter().getView(0, null, hours), R.id.tvDateHourly));
            assertEquals(date, text(hours.getAdapter().getView(23, null, hours), R.id.tvDateHourly));
            assertEquals(place, text(screen.getView(), R.id.tv_address_name));
            MainPage.back(activity);
            assertBackOnPage(activity, place);
            // From here on the app's requests no longer reach the test server; the real URL is set
            // again after the loop.
            System.setProperty(UrlBuilder.SERVER_PROPERTY, "http://127.0.0.1:9");
            SharedPreference.setString(activity, "DATE_FORMAT", "yyyy-MM-dd");
        }
        TimeZone.setDefault(phone);
        // server.server is the rule's StubServer; its base URL undoes the redirect made inside the
        // loop.
        System.setProperty(UrlBuilder.SERVER_PROPERTY, server.server.baseUrl());

        // the two detail dialogs show the page's figures
        int[][] links = {{R.id.tv_detail_currently, R.id.tvWind}, {R.id.tv_detail_weather_detail, R.id.tvPressure}};
        for (int[] link : links) {
            page.findViewById(link[0]).performClick();
            dialog = ShadowDialog.getLatestDialog();
            assertEquals(text(page, link[1]), text(dialog.getWindow().getDecorView(), link[1]));
            // The close icon must dismiss the dialog itself, not merely hide its content.
            dialog.findViewById(R.id.iv_close_dialog).performClick();
            assertFalse(dialog.isShowing());
        }

        // the page's toolbar still opens the drawer
        MainPage.navigationButton(activity.findViewById(R.id.toolbar)).performClick();
        MainPage.frames(activity, 1000);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }
}
