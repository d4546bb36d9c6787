/*
 * Checks the main page's rules against a cached New York forecast. The tests cover how old a cache
 * may be before returning to the page or pulling to refresh fetches again, that a cached forecast
 * without an offset still draws, and how each unit setting converts and labels values. Each test
 * starts MainActivity and then rewrites the cached entity with store, which changes chosen current
 * values and backdates the update time. pause().resume() makes the page read the cache and
 * settings again, and loading tells from a shown ProgressDialog whether a request is running.
 */
package com.weather.forecast.weatherchannel.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.weather.forecast.weatherchannel.main.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the main page rests on: cache freshness, units and their labels (looping: MainPageTest). */
@RunWith(RobolectricTestRunner.class)
public class MainPageRulesTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Null when a test failed before start, so tearDown skips it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void cacheUnder15MinutesIsReusedOver30RefetchedAndBetweenOnlyOnPull() {
        controller = start();
        MainActivity main = controller.get();
        // The value drawn from the fetched forecast, used later to recognise a refetch.
        String fetched = text(main, 1, R.id.tvTemperature);

        // 10 minutes old: coming back to the page shows the cache, and a pull does not fetch
        store(main, 10, "{temperature:212}");
        controller.pause().resume();
        assertEquals("100", text(main, 1, R.id.tvTemperature));
        // Under 15 minutes a pull starts no request and the cached value stays.
        page(main, 1).onRefresh();
        assertFalse(loading());
        assertEquals("100", text(main, 1, R.id.tvTemperature));

        // 20 minutes old: coming back shows the cache; a pull fetches
        store(main, 20, "{temperature:212}");
        controller.pause().resume();
        assertFalse(loading());
        assertEquals("100", text(main, 1, R.id.tvTemperature));
        // At 20 minutes the pull starts a request, and the page returns to the fetched value.
        page(main, 1).onRefresh();
        assertTrue(loading());
        StubServerRule.waitFor(() -> text(main, 1, R.id.tvTemperature).equals(fetched));

        // 30 minutes old: coming back fetches
        store(main, 30, "{temperature:212}");
        // At 30 minutes the resume itself fetches.
        controller.pause().resume();
        assertTrue(loading());
        StubServerRule.waitFor(() -> text(main, 1, R.id.tvTemperature).equals(fetched));
        // The refetch rewrote the cache: its update time is under a minute old.
        assertTrue(System.currentTimeMillis() - cached(main, NY_LAT, NY_LNG).getUpdatedTime() < 60000);
    }

    @Test
    public void aCachedForecastWithoutAnOffsetIsStillShown() {
        controller = start();
        MainActivity main = controller.get();
        store(main, 10, "{temperature:212}");
        Gson gson = new Gson();
        // Turns the cached entity into a JSON tree so the offset field can be removed before
        // saving it back.
        JsonObject entity = gson.toJsonTree(cached(main, NY_LAT, NY_LNG)).getAsJsonObject();
        entity.remove("offset");
        ApplicationModules.getInstants().saveWeatherData(main,
                ApplicationModules.getKeyWeatherData(NY_LAT, NY_LNG), gson.fromJson(entity, WeatherEntity.class));
        controller.pause().resume();
        // Still drawn from the cache: 100.
        assertEquals("100", text(main, 1, R.id.tvTemperature));
    }

    @Test
    public void unitsAndLabelsOnThePage() {
        controller = start();
        MainActivity main = controller.get();
        // Age 0, so resuming reuses the cache; each value below follows from these by one
        // conversion.
        store(main, 0, "{temperature:44.6,windSpeed:10,windBearing:90,precipIntensity:0.1,pressure:1013.25}");
        String east = main.getString(R.string.direction_east);

        // defaults: °C (one digit gets a leading zero), km/h, mm, mbar
        controller.pause().resume();
        // 44.6 F is 7 C, padded to 07.
        assertEquals("07", text(main, 1, R.id.tvTemperature));
        assertEquals("C", text(main, 1, R.id.tvTypeTemperature));
        // 10 mph is 16.09 km/h, and a bearing of 90 is east.
        assertEquals("16 km/h, " + east, text(main, 1, R.id.tvWind));
        // 0.1 in times 25.4 is 2.54 mm, compared as a number within 0.001, whatever decimal form
        // is shown.
        assertEquals(2.54, Double.parseDouble(text(main, 1, R.id.tvPrecipitation).replace(" mm", "")), 0.001);
        // 1013.25 rounds to 1013.
        assertEquals("1013 mbar", text(main, 1, R.id.tvPressure));

        units(main, "true", "Ms", "in", "mmHg");
        // 44.6 F rounds to 45.
        assertEquals("45", text(main, 1, R.id.tvTemperature));
        assertEquals("F", text(main, 1, R.id.tvTypeTemperature));
        // 10 mph is 4.47 m/s, shown as 4.
        assertEquals("4 m/s, " + east, text(main, 1, R.id.tvWind));
        assertEquals("0.1 in", text(main, 1, R.id.tvPrecipitation));
        // 1013.25 hPa is 760 mmHg.
        assertEquals("760 mmHg", text(main, 1, R.id.tvPressure));

        units(main, "true", "Mph", "in", "inHg");
        assertEquals("10 mph, " + east, text(main, 1, R.id.tvWind));
        // 1013.25 hPa is 29.92 inHg, rounded to 30.
        assertEquals("30 inHg", text(main, 1, R.id.tvPressure));
        units(main, "true", "Mph", "in", "hPa");
        assertEquals("1013 hPa", text(main, 1, R.id.tvPressure));
    }

    /** Stores the page's cached forecast with the given age in minutes and current values changed. */
    private static void store(Context context, int minutesOld, String currently) {
        Gson gson = new Gson();
        // Loads the current cached entity, overwrites only the given keys of its currently object,
        // and saves it back under the same coordinate key.
        JsonObject entity = gson.toJsonTree(cached(context, NY_LAT, NY_LNG)).getAsJsonObject();
        // Gson parses leniently here, so unquoted keys such as {temperature:212} are accepted.
        gson.fromJson(currently, JsonObject.class).entrySet()
                .forEach(e -> entity.getAsJsonObject("currently").add(e.getKey(), e.getValue()));
        WeatherEntity changed = gson.fromJson(entity, WeatherEntity.class);
        // minutesOld times 60000 ms backdates the update time; 60000L keeps the product a long.
        changed.setUpdatedTime(System.currentTimeMillis() - minutesOld * 60000L);
        ApplicationModules.getInstants().saveWeatherData(context,
                ApplicationModules.getKeyWeatherData(NY_LAT, NY_LNG), changed);
    }

    /** Saves the units as the unit settings do and comes back to the page. */
    private void units(MainActivity main, String fahrenheit, String wind, String precipitation, String pressure) {
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", fahrenheit, main);
        SharedPreference.setString(main, "WIND_SPEED_UNIT", wind);
        SharedPreference.setString(main, "PRECIPITATION_UNIT", precipitation);
        SharedPreference.setString(main, "PRESSURE_UNIT", pressure);
        // The resume makes the page redraw with the new units.
        controller.pause().resume();
    }

    /** Whether the page's "loading" spinner is up, which it shows while a forecast request runs. */
    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a ProgressDialog still showing counts; a dismissed one does not.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
