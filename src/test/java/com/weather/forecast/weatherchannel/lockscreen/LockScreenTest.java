/*
 * Drives the lock-screen feature end to end under Robolectric: the lock switch in settings, the
 * ServiceLockScreen holder service, the LockScreenReceiver that reacts to screen-on, and the
 * LockScreen service that draws its pages into windows added through the WindowManager. Weather
 * reaches the overlay in one of two ways: ENTITY is saved as a cached object before LockScreen is
 * created, or a forecast is stored under a place's coordinate key. The helpers read results back
 * from the shadow WindowManager's added views and from the shadow application's queues of started
 * services and sent broadcasts. The main looper is idled after each step so that posted work has
 * run. Each test sets its own preferences, and setUp grants the overlay permission that adding
 * windows needs.
 */
package com.weather.forecast.weatherchannel.lockscreen;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.receiver.LockScreenReceiver;
import com.weather.forecast.weatherchannel.service.LockScreen;
import com.weather.forecast.weatherchannel.service.ServiceLockScreen;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.weather.customview.UnlockBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lock toggle -> ServiceLockScreen -> SCREEN_ON -> LockScreen overlay window; unlock; pages. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * The Robolectric application that the services, receivers and preferences in these tests all
     * share; the shadow queues read below belong to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // 46.4 F = 8 C, min 32 F = 0 C, max 50 F = 10 C; sunrise 23:30 and sunset 10:45 UTC, offset +7 h
    private static final String ENTITY = "{\"timezone\":\"Asia/Ho_Chi_Minh\",\"offset\":\"7\",\"addressFormatted\":\"Hanoi, Vietnam\","
            + "\"currently\":{\"time\":1704157200,\"summary\":\"Mostly Cloudy\",\"icon\":\"cloudy\",\"temperature\":46.4,"
            + "\"apparentTemperature\":41,\"dewPoint\":40.4,\"humidity\":0.43,\"pressure\":1012.6,\"windSpeed\":10,"
            + "\"windBearing\":90,\"cloudCover\":0.5,\"precipIntensity\":0.03937},"
            + "\"hourly\":{\"data\":[{\"time\":1704157200,\"summary\":\"Overcast\",\"icon\":\"cloudy\",\"temperature\":46.4},"
            + "{\"time\":1704160800,\"summary\":\"Overcast\",\"icon\":\"cloudy\",\"temperature\":48},{\"time\":1704164400,\"summary\":\"Rain\",\"icon\":\"rain\",\"temperature\":50}]},"
            + "\"daily\":{\"data\":[{\"time\":1704128400,\"summary\":\"Overcast\",\"icon\":\"cloudy\",\"temperatureMin\":32,\"temperatureMax\":50,"
            + "\"sunriseTime\":1704151800,\"sunsetTime\":1704192300},"
            + "{\"time\":1704214800,\"summary\":\"Rain\",\"icon\":\"rain\",\"temperatureMin\":40,\"temperatureMax\":55}]}}";

    @Before
    public void setUp() {
        // Lets LockScreen add its windows; without it the service asks for the permission and
        // stops, as the permission test checks after switching it off for itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Saves one place, Hanoi, at the coordinates whose weather key the under-15-minutes test uses;
     * the receiver test removes it again at index 0 to leave no place.
     */
    private void savePlace() {
        Address hanoi = new Address();
        hanoi.setFormatted_address("Hanoi, Vietnam");
        hanoi.setGeometry(new Geometry(new Location(21.0285, 105.8542)));
        Preference.addDataBase(app, hanoi);
    }

    /**
     * Drains the application's queue of started services until one targets cls and returns it, or
     * null once the queue is empty; every popped intent, matching or not, is gone afterwards, so a
     * later call sees only services started since.
     */
    private Intent nextStarted(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /**
     * Every view the app has added through the WindowManager so far; tests compare its size before
     * and after to count the overlay's windows.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The view with this id in the windows the app added, or null. */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        // Searches each window's hierarchy in turn and returns the first match, so an id present
        // in two windows resolves to the one earlier in the list.
        for (View w : windows()) {
            View v = w.findViewById(id);
            if (v != null) return (T) v;
        }
        return null;
    }

    /**
     * Throws a NullPointerException when no window holds the id and a ClassCastException when the
     * view is not a TextView.
     */
    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void screenOn() {
        // Delivered like the system's screen-on, so receivers registered at runtime, such as the
        // one ServiceLockScreen sets up, get it once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ServiceController<LockScreen> showCachedEntity() {
        return showCached(ENTITY);
    }

    private ServiceController<LockScreen> showCached(String entity) {
        // Parses the JSON into a WeatherEntity and saves it under the key whose value the overlay
        // draws, before the service exists, so its create already finds it.
        PreferenceHelper.saveObjectSPR(WeatherUtils.parseWeatherEntity(entity), "KEY_ADD_DATABASE_WEATHER", app);
        // Only create runs, as no start intent is given; the idle after it lets the work the
        // service posts draw the pages before the test reads them.
        ServiceController<LockScreen> c = Robolectric.buildService(LockScreen.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void lockOnInFirstRunSettingsThenScreenOnShowsThePlacesWeather() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Turns the lock switch on in the first-run settings and confirms; the preference must be
        // true right after Done.
        settings.findViewById(R.id.tgLock_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // Done opens the main page: it starts ServiceLockScreen and finds the place by IP
        Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // Waits until the main page has stored the current address found by IP, so the place the
        // overlay shows exists.
        StubServerRule.waitFor(() -> ApplicationModules.getCurrentAddress(app) != null);
        // Robolectric does not run a service from startService on its own, so the holder's start
        // intent is popped here and run by hand, with flags 0 and start id 1.
        Intent holder = nextStarted(ServiceLockScreen.class);
        assertNotNull(holder);
        Robolectric.buildService(ServiceLockScreen.class, holder).create().startCommand(0, 1);

        screenOn();
        // The screen-on must have started LockScreen; the overlay is then created from that very
        // intent.
        Intent overlay = nextStarted(LockScreen.class);
        assertNotNull(overlay);
        Robolectric.buildService(LockScreen.class, overlay).create();
        // The pager is in an added window at once; the summary text fills in only once the
        // forecast for the place is there.
        assertNotNull(find(R.id.viewpager_lock_screen));
        StubServerRule.waitFor(() -> text(R.id.tv_summary_lock).length() > 0);
        // Both the address view and the name view show the place stored by IP, in the form the
        // lookup gave it.
        assertEquals("New York,United States", text(R.id.tv_address_lock));
        assertEquals("New York,United States", text(R.id.tv_name_lock));
        // the stand-in's answer was stored for the place and is the one shown
        WeatherEntity fetched = ApplicationModules.getInstants().getWeatherData(app, 40.7128, -74.006);
        // The shown summary is the translated summary of the forecast cached under New York's
        // coordinates.
        assertEquals(WeatherUtils.translateCondition(fetched.getCurrently().getSummary(), app), text(R.id.tv_summary_lock));
    }

    @Test
    public void slidingTheUnlockBarRemovesBothWindowsAndStopsTheOverlay() {
        // Counting windows first keeps the check independent of windows already added.
        int before = windows().size();
        ServiceController<LockScreen> c = showCachedEntity();
        // The overlay adds exactly two windows.
        assertEquals(before + 2, windows().size());
        UnlockBar bar = find(R.id.iv_unlock);
        // A laid-out bar is needed, since the gesture's coordinates come from its width and
        // height.
        assertTrue(bar.getWidth() > 0);
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Presses just inside the left padding, drags to the full width and lifts there, 50 ms
        // apart and at mid height: a full slide across the bar, with every event sharing down time
        // t so they form one gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        // Both windows are gone, and the service called stopSelf as soon as the slide ended.
        assertEquals(before, windows().size());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        c.destroy(); // the onDestroy Android runs after stopSelf finds nothing left to remove
        // The count is unchanged, so the second removal neither fails nor removes other windows.
        assertEquals(before, windows().size());
    }

    @Test
    public void theRefreshCallbackRemovesTheWindowsAndStopsTheOverlay() {
        int before = windows().size();
        ServiceController<LockScreen> c = showCachedEntity();
        c.get().onRefresh(); // what the pages ask for when their ad is opened
        // Same outcome as the slide: windows removed and stopSelf called.
        assertEquals(before, windows().size());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    @Test
    public void settingsDialogTurnsLockOffAndDoneUnlocks() {
        // Lock starts on so the dialog's toggle opens checked.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        int before = windows().size();
        ServiceController<LockScreen> c = showCachedEntity();
        // The gear on the overlay opens a dialog whose toggle mirrors KEY_LOCK_SCREEN.
        find(R.id.iv_setting_lock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ToggleButton lock = dialog.findViewById(R.id.tg_lock_screen_menu);
        assertTrue(lock.isChecked());
        lock.performClick();
        // Unchecking writes false at once and stops ServiceLockScreen, which is the next stopped
        // service.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Done closes the overlay as an unlock would, and its last broadcast carries the app's
        // unlock action.
        dialog.findViewById(R.id.tvDoneLock).performClick();
        assertEquals(before, windows().size());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertEquals("com.weather.forecast.weatherchannel.pro.weather.unlock",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void receiverStartsTheOverlayOnlyWithLockOnAPlaceAndNoCall() {
        // The receiver is called directly, so each case depends only on the place, preference,
        // permission and call state set before it; the cases run in order, each building on the
        // last.
        LockScreenReceiver receiver = new LockScreenReceiver();
        Intent on = new Intent(Intent.ACTION_SCREEN_ON);
        savePlace();
        // A place is saved but KEY_LOCK_SCREEN is not set, so nothing starts.
        receiver.onReceive(app, on); // lock screen switched off
        assertNull(nextStarted(LockScreen.class));

        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // The call state is read under READ_PHONE_STATE; with a ringing call the overlay still
        // does not start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        receiver.onReceive(app, on);
        assertNull(nextStarted(LockScreen.class));

        // Phone idle, lock on and a place saved: the overlay starts.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        receiver.onReceive(app, on);
        assertNotNull(nextStarted(LockScreen.class));

        // Removing index 0, the only place, makes the start fail again.
        Preference.removeDataBase(app, 0); // no saved place
        receiver.onReceive(app, on);
        assertNull(nextStarted(LockScreen.class));
    }

    /** BOOT_COMPLETED with the lock screen on starts ServiceLockScreen, whose receiver starts the overlay on a later screen-on. */
    @Test
    public void afterABootAScreenOnStartsTheOverlay() {
        // Lock on and a place saved before the boot broadcast, the same state the receiver test
        // needs to start the overlay.
        savePlace();
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast to its receivers, which must have started the holder
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent holder = nextStarted(ServiceLockScreen.class);
        assertNotNull(holder);
        Robolectric.buildService(ServiceLockScreen.class, holder).create().startCommand(0, 1);
        // Clears the queue so the check below sees only what the screen-on started.
        shadowOf(app).clearStartedServices();
        screenOn();
        assertNotNull(nextStarted(LockScreen.class));
    }

    /** Weather of the first place fetched under 15 minutes ago (stored without its name, as WidgetService stores it) is drawn with the clock, with nothing else cached. */
    @Test
    public void aFetchUnder15MinutesOldIsDrawnWithThePlaceAndTheClock() {
        savePlace();
        WeatherEntity stored = WeatherUtils.parseWeatherEntity(ENTITY);
        // The forecast has no address and an update time of now, so it counts as fresh; it is
        // stored under Hanoi's coordinate key, and nothing is saved under
        // KEY_ADD_DATABASE_WEATHER.
        stored.setAddressFormatted(null);
        stored.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstants().saveWeatherData(app, ApplicationModules.getKeyWeatherData(21.0285, 105.8542), stored);
        Robolectric.buildService(LockScreen.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // The address comes from the saved place, since the stored forecast has none.
        assertEquals("Hanoi, Vietnam", text(R.id.tv_address_lock));
        assertEquals("Mostly cloudy", text(R.id.tv_summary_lock));
        // Default 24-hour clock: two digits, a colon, two digits.
        assertTrue(text(R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void withoutOverlayPermissionItAsksForItAndAddsNoWindow() {
        // Denies the overlay permission for this test only; setUp grants it again before the next.
        ShadowSettings.setCanDrawOverlays(false);
        int before = windows().size();
        ServiceController<LockScreen> c = Robolectric.buildService(LockScreen.class).create();
        // No window is added, the service stops itself, and the system screen for granting overlay
        // drawing is opened.
        assertEquals(before, windows().size());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void pagesShowTheEntityInCelsiusAnd24hThenFahrenheitAnd12h() {
        // Defaults: Celsius and 24-hour time.
        ServiceController<LockScreen> c = showCachedEntity();
        // page 0
        assertEquals("Hanoi, Vietnam", text(R.id.tv_address_lock));
        assertEquals("Mostly cloudy", text(R.id.tv_summary_lock));
        // 46.4 F is 8 C, and one digit gets a leading zero, giving 08.
        assertEquals("08", text(R.id.tv_temperature_lock));
        assertEquals("c", text(R.id.tv_type_temperate_lock));
        assertEquals("Max 10", text(R.id.tv_temperature_min_lock));
        assertEquals("Min 0", text(R.id.tv_temperature_max_lock));
        // windSpeed 10 mph times 1.609 is 16.09, shown as 16 km/h.
        assertEquals("16 km/h", text(R.id.tv_wind_speed));
        // 24-hour time shows no AM/PM label.
        assertEquals("", text(R.id.tv_type_time_lock_home));
        // One row per hourly entry in ENTITY: three.
        assertEquals(3, ((RecyclerView) find(R.id.rv_hour_weather)).getAdapter().getItemCount());
        // page 1
        assertEquals("08", text(R.id.tv_temperature_lock_details));
        assertEquals("0", text(R.id.tv_temperature_min_lock_details));
        assertEquals("10", text(R.id.tv_temperature_max_lock_details));
        // apparentTemperature 41 F is 5 C.
        assertEquals("5", text(R.id.tvWindChillLock));
        // humidity 0.43 and cloudCover 0.5 are shown as percentages.
        assertEquals("43 %", text(R.id.tvHumidityLock));
        assertEquals("50 %", text(R.id.tvCloudCoverLock));
        // pressure 1012.6 rounds to 1013.
        assertEquals("1013 mbar", text(R.id.tvPressureLock));
        // precipIntensity 0.03937 in times 25.4 is 1.0 mm.
        assertEquals("1 mm", text(R.id.tvPrecipitationLock));
        assertEquals("5", text(R.id.tvDewPointLock)); // 40.4 F
        // windBearing 90 degrees is east.
        assertEquals("E", text(R.id.tv_wind_details));
        // Sunrise 23:30 UTC plus the offset of 7 hours gives 06:30, and sunset 10:45 plus 7 gives
        // 17:45.
        assertEquals("06:30", text(R.id.tvSunriseLock));
        assertEquals("17:45", text(R.id.tvSunsetLock));
        assertEquals(3, ((RecyclerView) find(R.id.rv_hour_lock_details)).getAdapter().getItemCount());
        // Two daily entries give two rows.
        assertEquals(2, ((RecyclerView) find(R.id.rv_day_lock_details)).getAdapter().getItemCount());
        // Destroyed before the second run, so later finds cannot hit the first overlay's views.
        c.destroy();

        // Fahrenheit and 12-hour format are stored as the string "true", and a fresh overlay then
        // redraws ENTITY with them.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        showCachedEntity();
        // 46.4 F shows as 46, with no padding for two digits.
        assertEquals("46", text(R.id.tv_temperature_lock));
        assertEquals("f", text(R.id.tv_type_temperate_lock));
        assertEquals("Max 50", text(R.id.tv_temperature_min_lock));
        assertEquals("46", text(R.id.tv_temperature_lock_details));
        // 41 and 40.4 are shown as they are, in F.
        assertEquals("41", text(R.id.tvWindChillLock));
        assertEquals("40", text(R.id.tvDewPointLock));
        // The 12-hour format appends AM.
        assertEquals("06:30 AM", text(R.id.tvSunriseLock));
        // 12-hour time fills the label that stayed empty at 24 hours.
        assertFalse(text(R.id.tv_type_time_lock_home).isEmpty());
    }

    /** An entity without an offset is drawn with times in UTC. */
    @Test
    public void anEntityWithoutAnOffsetShowsItsTimesInUtc() {
        // Removes the offset field together with its trailing comma, so the JSON stays valid.
        showCached(ENTITY.replace("\"offset\":\"7\",", ""));
        assertEquals("Hanoi, Vietnam", text(R.id.tv_address_lock));
        // Sunrise 23:30 UTC is shown unshifted.
        assertEquals("23:30", text(R.id.tvSunriseLock));
    }

    /** The app-wide listener lists hold no lock-screen page once the overlay is gone. */
    @Test
    public void destroyingTheOverlayReleasesItsPagesFromTheListenerLists() throws Exception {
        ServiceController<LockScreen> c = showCachedEntity();
        // The pager's adapter is kept so it can be compared by identity after destroy.
        Object pages = ((ViewPager) find(R.id.viewpager_lock_screen)).getAdapter();
        c.destroy();
        // Reads the private static list timeListeners by reflection; get(null) works because the
        // field is static.
        Field f = WeatherConstants.ForecastSync.class.getDeclaredField("timeListeners");
        f.setAccessible(true);
        for (Object listener : (Iterable<?>) f.get(null)) {
            // An identity check: the adapter object itself must be gone from the list, whatever
            // equals would say.
            assertFalse(listener == pages);
        }
    }
}
