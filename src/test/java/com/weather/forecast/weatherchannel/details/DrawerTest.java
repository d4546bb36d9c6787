/*
 * Taps each drawer entry of one MainActivity and checks what follows: the started activity, a
 * dialog, a stored preference, scheduled alarms or a started service. Before start, it registers a
 * share target for plain-text ACTION_SEND and stores both notification switches as on, so the
 * chooser has an app and both toggles begin checked. tap drains the started-activity queue first,
 * so the intent it returns comes from that tap. alarmsFor counts scheduled alarms by target
 * service class, which is how the notification toggles are measured.
 */
package com.weather.forecast.weatherchannel.details;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tohsoft.lib.RateDialogActivity;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.activities.MyLocationActivity;
import com.weather.forecast.weatherchannel.custom.UnitSettingsDialog;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.news.WeatherNewsPrefs;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.radar.RadarActivity;
import com.weather.forecast.weatherchannel.service.AlarmService;
import com.weather.forecast.weatherchannel.service.NotificationService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static com.weather.forecast.weatherchannel.database.PreferenceHelper.getBooleanSPR;
import static com.weather.forecast.weatherchannel.database.PreferenceHelper.getStringKey;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each drawer item opens what it names, and each toggle takes effect. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The application context shared by the preferences, the alarm manager and the started-service
     * checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private View drawer;

    /** Taps a drawer item; gives the activity it started. */
    private Intent tap(int id) {
        // The empty body is intended: each call pops one queued intent, so earlier starts are
        // drained; otherwise a tap that starts nothing would return an older intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        drawer.findViewById(id).performClick();
        // 600 ms of looper time lets the drawer close and any delayed work of the entry run before
        // the started activity is read.
        MainPage.idle(600);
        return shadowOf(activity).getNextStartedActivity();
    }

    private int alarmsFor(Class<?> service) {
        int count = 0;
        // Each scheduled alarm's PendingIntent is unwrapped through its shadow to the saved
        // intent, then counted when its component class is the given service; an alarm whose
        // intent has no component would throw here.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            count += service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void drawerItemsOpenWhatTheyNameAndTogglesTakeEffect() {
        // Without a resolvable target, the package manager finds nothing for text/plain
        // ACTION_SEND, and the share entry would have no package to address.
        ResolveInfo shareTarget = new ResolveInfo();
        shareTarget.activityInfo = new ActivityInfo();
        shareTarget.activityInfo.packageName = "com.facebook.katana";
        shareTarget.activityInfo.name = "com.facebook.katana.ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), shareTarget);
        // both notifications switched on at first run (SettingActivity stores them so)
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app);
        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, app);
        activity = MainPage.start();
        drawer = activity.findViewById(R.id.navigation_drawer);

        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager is moved off page 1 first, so Home is seen to bring it back to 1.
        pager.setCurrentItem(2);
        tap(R.id.llHome);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(MyLocationActivity.class.getName(), tap(R.id.llLocation).getComponent().getClassName());
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        Intent radar = tap(R.id.llWeatherRadar);
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        // The radar screen receives the page's title as its ADDRESS_NAME extra.
        assertEquals(((TextView) activity.findViewById(R.id.tvTitle)).getText().toString(), radar.getStringExtra("ADDRESS_NAME"));
        tap(R.id.ll_unit_settings);
        // The unit settings dialog is a fragment added under the tag "dialog".
        UnitSettingsDialog unitSettings = (UnitSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(unitSettings.getDialog().isShowing());
        unitSettings.dismiss();
        Intent share = tap(R.id.llShare);
        // The share entry starts a chooser wrapping the send intent, and the inner intent is
        // addressed to the package registered above.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("com.facebook.katana", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertEquals(RateDialogActivity.class.getName(), tap(R.id.llRate).getComponent().getClassName());
        // More apps opens a store developer-page URI rather than an activity inside the app.
        assertTrue(tap(R.id.llMoreApp).getDataString().startsWith("market://developer?id="));

        // °F and 12h redraw the page
        drawer.findViewById(R.id.tgTemperature).performClick();
        // The unit label and the stored "true" string follow at once, with no looper time.
        assertEquals("F", MainPage.text(activity, R.id.tvTypeTemperature));
        assertEquals("true", getStringKey("KEY_TEMPERATURE_F", app));
        drawer.findViewById(R.id.tg_time_format_menu).performClick();
        // In 12-hour format, sunrise reads as two digits, a colon, two digits, a space, then AM or
        // PM.
        assertTrue(MainPage.text(activity, R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));

        // daily notification: shown on; off, then on again sets the three daily alarms
        assertTrue(((CompoundButton) drawer.findViewById(R.id.tg_alarm)).isChecked());
        // Off stores "false"; turning it on again schedules three alarms that target AlarmService
        // and stores "true".
        drawer.findViewById(R.id.tg_alarm).performClick();
        assertEquals("false", getStringKey("KEY_DAILY_NOTIFICATION", app));
        drawer.findViewById(R.id.tg_alarm).performClick();
        assertEquals(3, alarmsFor(AlarmService.class));
        assertEquals("true", getStringKey("KEY_DAILY_NOTIFICATION", app));

        // ongoing notification: shown on; off cancels its 30-minute alarm; on sets it and runs it once
        assertTrue(((CompoundButton) drawer.findViewById(R.id.tg_notifi_ongoing)).isChecked());
        drawer.findViewById(R.id.tg_notifi_ongoing).performClick();
        // Turning the ongoing notification off leaves no alarm aimed at NotificationService.
        assertEquals(0, alarmsFor(NotificationService.class));
        assertFalse(getBooleanSPR("KEY_ONGOING_NOTIFICATION", app));
        // Cleared so that getNextStartedService below returns the service started by switching
        // back on.
        shadowOf(app).clearStartedServices();
        drawer.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertEquals(1, alarmsFor(NotificationService.class));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(getBooleanSPR("KEY_ONGOING_NOTIFICATION", app));

        // daily weather summary: off after confirming
        drawer.findViewById(R.id.tg_daily_weather_news).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The summary switch asks for confirmation first; after the negative action and some
        // looper time, both the stored flag and the switch read off.
        MainPage.idle(100);
        assertFalse(WeatherNewsPrefs.isWeatherNewsEnabled(app));
        assertFalse(((CompoundButton) drawer.findViewById(R.id.tg_daily_weather_news)).isChecked());
    }
}
