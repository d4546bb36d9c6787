/*
 * Shared helpers for the detail tests. start stores the first-run settings (remember, 24-hour,
 * Celsius, current location), builds MainActivity and runs the main looper until the page shows a
 * non-empty temperature. The other helpers do the following: advance the paused main looper by set
 * times, send a back press, draw frames, find a toolbar's navigation button, and read the pager's
 * current page, its texts and the fragment in fragment_container. They read live views, so they
 * are meant for an activity already returned by start.
 */
package com.weather.forecast.weatherchannel.details;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.pro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as a later launch does, with the first-run settings stored as SettingActivity's Done stores them. */
final class MainPage {
    private MainPage() {
    }

    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Some keys are stored as booleans and some as "true"/"false" strings, each in the form
        // the app reads; the flag marking first-run settings done makes the launch open the page
        // directly.
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, app);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", app);
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "false", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each check advances 200 ms before reading; text returns null while the pager has no
        // adapter, and waitFor fails after 15 seconds.
        StubServerRule.waitFor(() -> {
            idle(200);
            return text(activity, R.id.tvTemperature) != null && text(activity, R.id.tvTemperature).length() > 0;
        });
        return activity;
    }

    static void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs every task due by then, delayed
        // ones included.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Frames of 16 ms, each drawing the window (Robolectric does not), so the drawer slides. */
    static void frames(MainActivity activity, long millis) {
        // A 1×1 bitmap is enough for draw calls to run the view animations; nothing drawn is
        // inspected.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // For example, 1000 ms gives t = 0, 16, …, 992, that is 63 frames.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    static void back(MainActivity activity) {
        // A full press, down then up, so back handling runs whichever of the two the activity acts
        // on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(500);
    }

    static View navigationButton(Toolbar toolbar) {
        // Returns the first ImageButton child, taken to be the navigation button, or null if the
        // toolbar has none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /** The view of the place page the pager shows. */
    static View page(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        if (pager.getAdapter() == null) {
            return null;
        }
        // Asks the pager's adapter for the fragment at the current position and returns that
        // fragment's view.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    static String text(MainActivity activity, int id) {
        View page = page(activity);
        // Null while the pager is not ready, which is what lets start poll with waitFor; the cast
        // assumes a TextView.
        return page == null ? null : ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The detail screen on top of the page, or null. */
    static Fragment screen(MainActivity activity) {
        // Detail screens are placed in fragment_container above the pager, so an empty container
        // means the page is on top.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
