/*
 * Tests the ongoing notification from switch-on to switch-off: the first-run settings schedule a
 * single alarm every 30 minutes, and firing it starts NotificationService. The service posts
 * notification 1122, whose custom view shows the place and temperature and whose status icon is
 * the °F level list at that temperature. The drawer toggle in MainActivity then removes both the
 * notification and the alarm. The place and temperature helpers come from DailyNotificationTest.
 */
package com.weather.forecast.weatherchannel.notifications;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.service.NotificationService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ongoing notification, switched on in the first-run settings and off in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class OngoingNotificationTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void switchedOnPostsPlaceTemperatureAndIconLevel_switchedOffRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DailyNotificationTest.saveCurrentPlace(app);
        // First run: the IP lookup (loopback -> United States) pre-sets °F; the user turns the
        // ongoing notification on and taps Done.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        StubServerRule.waitFor(((ToggleButton) settings.findViewById(R.id.tgTemperature_setting))::isChecked); // the IP lookup has set °F
        // Turns the ongoing notification on; Done then applies the settings, which schedules the
        // alarm.
        settings.findViewById(R.id.tg_notifi_second_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly one alarm is scheduled, repeating every 30 minutes.
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm every30 = scheduled.get(0);
        assertEquals(30 * 60 * 1000L, every30.getIntervalMs());
        // Drains every service start recorded so far, so the next one read is the start caused by
        // the alarm.
        while (shadowOf(app).getNextStartedService() != null) { }

        // The alarm fires and Android starts the service with the alarm's intent.
        String before = DailyNotificationTest.serverTemperature(server);
        alarms.fireAlarm(every30);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The test creates the service from the alarm's intent and delivers it with start id 1.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        StubServerRule.waitFor(() -> nm.getNotification(1122) != null);
        String after = DailyNotificationTest.serverTemperature(server);

        Notification n = nm.getNotification(1122);
        // Inflates the notification's RemoteViews so their text views can be read.
        View content = n.contentView.apply(app, null);
        String text = ((TextView) content.findViewById(R.id.tv_temperature_second)).getText().toString();
        // The text must start with either temperature read around the fetch, e.g. "72°F (".
        assertTrue(text, text.startsWith(before + "°F (") || text.startsWith(after + "°F ("));
        assertEquals("Hanoi, Vietnam", ((TextView) content.findViewById(R.id.tv_address_second)).getText().toString());
        // Status-bar icon: the °F level-list at the temperature's level.
        assertEquals(R.drawable.temp_image_f, n.icon);
        // The icon level is the number before the degree sign: "72°F (" gives level 72.
        assertEquals(Integer.parseInt(text.substring(0, text.indexOf('°'))), n.iconLevel);
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Later, the user switches it off in the drawer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer toggle switches it off; the notification is removed and no alarm stays
        // scheduled.
        main.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertNull(nm.getNotification(1122));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
