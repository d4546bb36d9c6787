package com.weather.forecast.weatherchannel.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.adapter.WeatherPagerAdapter;
import com.weather.forecast.weatherchannel.custom.CustomViewPager;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.fragments.HomeFragment;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Drives the main page in tests: start it, find a page's views, swipe, and read the weather cache. */
final class MainScreen {
    static final double NY_LAT = 40.7128, NY_LNG = -74.006, LONDON_LAT = 51.5074, LONDON_LNG = -0.1278;

    private MainScreen() {
    }

    static Address place(String name, double lat, double lng) {
        Address place = new Address();
        place.setFormatted_address(name);
        place.setGeometry(new Geometry(new Location(lat, lng)));
        return place;
    }

    /** London as the one saved place, as the place list saves it. */
    static void saveLondon() {
        Preference.saveDataBase(RuntimeEnvironment.getApplication(),
                Collections.singletonList(place("London, England, United Kingdom", LONDON_LAT, LONDON_LNG)));
    }

    /** Starts MainActivity with the current location on (as first-run Done leaves it) and waits for the weather. */
    static ActivityController<MainActivity> start(Intent... intent) {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = intent.length > 0
                ? Robolectric.buildActivity(MainActivity.class, intent[0]) : Robolectric.buildActivity(MainActivity.class);
        MainActivity main = controller.setup().get();
        frames(main, 70); // the splash and the pager set-up wait on the clock
        StubServerRule.waitFor(() -> text(main, pager(main).getCurrentItem(), R.id.tvTemperature).length() > 0);
        frames(main, 30);
        return controller;
    }

    static CustomViewPager pager(MainActivity main) {
        return main.findViewById(R.id.pager);
    }

    static HomeFragment page(MainActivity main, int position) {
        return (HomeFragment) ((WeatherPagerAdapter) pager(main).getAdapter()).getItem(position);
    }

    /** The text of a view on the page at the position; "" while the page is not there. */
    static String text(MainActivity main, int position, int id) {
        View view = pager(main).getAdapter() == null ? null : page(main, position).getView();
        return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
    }

    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Draws frames for a while, as a device does: the pager's scrolling moves on when drawn. */
    static void frames(MainActivity main, int count) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    /** A finger swipe across the pager: -1 moves to the next page, +1 to the previous one. */
    static void swipe(MainActivity main, int direction) {
        CustomViewPager pager = pager(main);
        // high on the page, above the hourly and daily strips (a swipe on a strip scrolls the strip)
        float width = pager.getWidth(), y = pager.getHeight() * 0.15f, x = direction < 0 ? width * 0.8f : width * 0.2f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
                    x + direction * width * 0.07f * i, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, x + direction * width * 0.56f, y, 0));
        frames(main, 60);
    }

    static WeatherEntity cached(Context context, double lat, double lng) {
        return ApplicationModules.getInstants().getWeatherData(context, lat, lng);
    }
}
