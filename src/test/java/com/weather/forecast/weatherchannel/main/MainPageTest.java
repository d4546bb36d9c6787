/*
 * Exercises MainActivity as a new user meets it, through MainScreen's helpers for starting it,
 * reading page texts, swiping and waiting frames. One test goes from first-run Done to the page
 * for the IP place and checks each figure against the cached forecast. Another saves London,
 * swipes through the looping pager including the ad page, adds Paris by broadcast, and picks
 * places through MyLocationActivity's result. The last walks the back key through fragment, drawer
 * and exit dialog, while tearDown pauses, stops and destroys the controller each test set.
 */
package com.weather.forecast.weatherchannel.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.activities.MyLocationActivity;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.fragments.HourlyListFragment;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static com.weather.forecast.weatherchannel.main.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main page as a new user meets it: weather, places pager, back and exit, links, ads. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void doneOpensTheWeatherOfTheIpPlace() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();
        // Waits for the IP lookup to check Fahrenheit, so Done saves the units it chose.
        StubServerRule.waitFor(() -> settings.<android.widget.ToggleButton>findViewById(R.id.tgTemperature_setting).isChecked());
        settings.findViewById(R.id.tvDone).performClick();
        // The page is started with the intent Done sent.
        controller = start(shadowOf(settings).getNextStartedActivity());
        MainActivity main = controller.get();

        // The splash is hidden once the weather is shown.
        assertEquals(View.GONE, main.findViewById(R.id.rl_splash).getVisibility());
        assertEquals("New York,United States", title(main));
        WeatherEntity shown = cached(main, NY_LAT, NY_LNG);
        assertEquals("America/New_York", shown.getTimezone());
        DataDay today = shown.getDaily().getData().get(0);
        // Each figure is the cached forecast's value rounded, in F as the lookup set it.
        assertEquals(String.valueOf(Math.round(shown.getCurrently().getTemperature())), text(main, 1, R.id.tvTemperature));
        assertEquals("F", text(main, 1, R.id.tvTypeTemperature));
        assertEquals(String.valueOf(Math.round(today.getTemperatureMax())), text(main, 1, R.id.tvMaxTemperature));
        assertEquals(String.valueOf(Math.round(today.getTemperatureMin())), text(main, 1, R.id.tvMinTemperature));
        assertEquals(WeatherUtils.translateCondition(shown.getCurrently().getSummary(), main), text(main, 1, R.id.tvSummary));
        // The moon-phase text comes from today's moon-phase number.
        assertEquals(WeatherUtils.getMoonPhaseName(Double.parseDouble(today.getMoonPhase()), main), text(main, 1, R.id.tv_moon_phases));
        assertTrue(text(main, 1, R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));
        View page = page(main, 1).getView();
        // 48 hourly rows and 8 daily rows; the daily chart has one entry per day.
        assertEquals(48, page.<RecyclerView>findViewById(R.id.rvHour).getAdapter().getItemCount());
        assertEquals(8, page.<RecyclerView>findViewById(R.id.rvDay).getAdapter().getItemCount());
        assertEquals(8, page.<RecyclerView>findViewById(R.id.rvChartDaily).getAdapter().getItemCount());
    }

    @Test
    public void swipingLoopsThroughThePlacesAndTheTitleFollows() {
        saveLondon();
        controller = start();
        MainActivity main = controller.get();
        // New York, London and the ad page give 5 adapter items; New York sits at 1, London at 2
        // and the ad at 3.
        assertEquals(5, pager(main).getAdapter().getCount());

        // A swipe of -1 moves one page forward.
        swipe(main, -1);
        assertEquals(2, pager(main).getCurrentItem());
        assertEquals("London, England, United Kingdom", title(main));
        StubServerRule.waitFor(() -> cached(main, LONDON_LAT, LONDON_LNG) != null && text(main, 2, R.id.tvTemperature).length() > 0);
        long celsius = Math.round(WeatherUtils.fahrenheitToCelsius(cached(main, LONDON_LAT, LONDON_LNG).getCurrently().getTemperature()));
        // Celsius as the page shows it: a one-digit positive value gets a leading zero, so 7
        // becomes 07.
        assertEquals((celsius > 0 && celsius < 10 ? "0" : "") + celsius, text(main, 2, R.id.tvTemperature));

        // the ad page: the ad stand-in fills nothing and the page goes on without it
        swipe(main, -1);
        assertEquals(main.getString(R.string.txt_advertisement), title(main));
        View adPage = page(main, 3).getView();
        // The ad page shows its ad frame and hides the weather.
        assertEquals(View.VISIBLE, adPage.findViewById(R.id.ll_adsview).getVisibility());
        assertEquals(View.GONE, adPage.findViewById(R.id.ll_home_weather).getVisibility());

        // past the last place comes the first again, and before the first the last
        swipe(main, -1);
        // From the ad at 3, one more step forward wraps to 1, and one back from 1 goes to 3.
        assertEquals(1, pager(main).getCurrentItem());
        assertEquals("New York,United States", title(main));
        swipe(main, +1);
        assertEquals(3, pager(main).getCurrentItem());

        // a place found by the location service: the pages are built again from the new list
        Preference.addDataBase(main, place("Paris, France", 48.8566, 2.3522));
        // After this broadcast the pages are rebuilt from the list that now holds Paris; frames
        // lets the rebuild finish.
        main.sendBroadcast(new Intent("com.example.weather.location.service"));
        frames(main, 30);
        // Three places and the ad: 6 items.
        assertEquals(6, pager(main).getAdapter().getCount());

        // the title opens the place list; the place picked there is shown
        main.findViewById(R.id.llTitleToolbar).performClick();
        // The title started MyLocationActivity for a result.
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyLocationActivity.class.getName(), list.getComponent().getClassName());
        // Returning London's address moves the pager to London at position 2.
        shadowOf(main).receiveResult(list, MainActivity.RESULT_OK,
                new Intent().putExtra("KEY_FORMATTED_ADDRESS", "London, England, United Kingdom"));
        frames(main, 60);
        assertEquals(2, pager(main).getCurrentItem());
        assertEquals("London, England, United Kingdom", title(main));

        // London deleted in the list, then Paris picked: the rebuilt pages show Paris's weather
        Preference.saveDataBase(main, Collections.singletonList(place("Paris, France", 48.8566, 2.3522)));
        // With KEY_ADDRESS_LIST_BE_CHANGED set, the pages are rebuilt from the saved list before
        // Paris is shown.
        shadowOf(main).receiveResult(list, MainActivity.RESULT_OK, new Intent()
                .putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true).putExtra("KEY_FORMATTED_ADDRESS", "Paris, France"));
        frames(main, 60);
        assertEquals("Paris, France", title(main));
        // Paris's forecast has to arrive before page 2 shows a temperature.
        StubServerRule.waitFor(() -> text(main, 2, R.id.tvTemperature).length() > 0);
    }

    @Test
    public void backPopsDetailThenClosesDrawerThenAsksToExit() {
        controller = start();
        MainActivity main = controller.get();
        // Opening the hourly detail puts HourlyListFragment in the container; the first back pops
        // it.
        page(main, 1).getView().findViewById(R.id.llMoreHour).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HourlyListFragment);
        back(main);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation; back closes it instead of leaving the page.
        drawer.openDrawer(Gravity.START, false);
        back(main);
        frames(main, 30);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        // With nothing left to close, back asks whether to exit.
        back(main);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // Ticks the first checkbox found in the dialog's views before confirming.
        findCheckBox(exit.getWindow().getDecorView()).setChecked(true);
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advances the clock 300 ms so work posted with a delay runs before the check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(main.isFinishing());

        // never show again: the next back leaves at once
        ActivityController<MainActivity> second = start();
        back(second.get());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
    }

    /**
     * Sends both halves of a back press, then idles so its effects run.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree that returns the first CheckBox met, or null if there is
     * none; a view that is not a ViewGroup ends the loop at once.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
