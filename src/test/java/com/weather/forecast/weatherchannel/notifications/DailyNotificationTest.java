/*
 * Tests the three daily weather notifications: turning them on in the first-run settings schedules
 * repeating AlarmService alarms at 6, 12 and 18 h, and firing the noon one posts notification 1100
 * with the place and temperature. A second test covers the rules by which AlarmService takes or
 * skips a slot: the hour, the first minutes of that hour, and one post per slot. The local clock
 * is set by swapping the JVM default zone, and the current place is seeded in preferences; both
 * helpers are reused by OngoingNotificationTest.
 */
package com.weather.forecast.weatherchannel.notifications;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;

import com.google.gson.JsonParser;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.service.AlarmService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily notifications at 6, 12 and 18 h, and AlarmService's slot rules. */
@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final TimeZone savedZone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow reads back the notifications posted through this manager, and cancelAll on the
     * manager clears them.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager nm = shadowOf(manager);

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void threeDailyAlarmsAreSet_firingNoonInItsWindowPostsPlaceAndTemperature() throws Exception {
        // 12:02 lies in the first minutes of the noon slot, which the later firing of the noon
        // alarm needs in order to post.
        localTimeIs(12, 2);
        saveCurrentPlace(app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        StubServerRule.waitFor(((ToggleButton) settings.findViewById(R.id.tgTemperature_setting))::isChecked); // the IP lookup has set °F
        // Turns the daily notification on; Done then applies the settings, which sets the alarms
        // inspected below.
        settings.findViewById(R.id.tgNotifi_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byHour = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's PendingIntent must start AlarmService.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Calendar.getInstance uses the shifted default zone, so each alarm's HOUR_OF_DAY
            // extra must equal the local hour of its trigger time.
            assertEquals(intent.getIntExtra("HOUR_OF_DAY", -1), at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis()); // at 12:02 the 6 and 12 h alarms start tomorrow
            byHour.put(at.get(Calendar.HOUR_OF_DAY), alarm);
        }
        // Keying by hour merges alarms that share an hour, so size 3 together with containsAll
        // means the hours are exactly 6, 12 and 18.
        assertEquals(3, byHour.size());
        assertTrue(byHour.keySet().containsAll(java.util.Arrays.asList(6, 12, 18)));

        // Reads the server's temperature before and after the fetch, and the posted text must
        // match one of the two readings.
        String before = serverTemperature(server);
        alarms.fireAlarm(byHour.get(12));
        // Firing only records the service start; the test then creates the service from that
        // intent and delivers it.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        StubServerRule.waitFor(() -> nm.getNotification(1100) != null);
        String after = serverTemperature(server);
        Notification n = nm.getNotification(1100);
        assertEquals("Hanoi, Vietnam", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // For a reading of 72 the text must begin "72°F (".
        assertTrue(text, text.startsWith(before + "°F (") || text.startsWith(after + "°F ("));
    }

    @Test
    public void slotRules_hourMinuteWindowAndOncePerSlot() {
        saveCurrentPlace(app);
        // Turns the current location on, as first-run Done leaves it.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);

        localTimeIs(12, 3);
        // 12:03 in the 12 h slot is a fresh slot inside the window, so this run posts.
        runSlot(12);
        StubServerRule.waitFor(() -> nm.getNotification(1100) != null);
        // Clears the post so the later checks see only new notifications.
        manager.cancelAll();

        // The 12 h slot was served: a second alarm in its window posts nothing.
        localTimeIs(12, 4);
        runSlot(12);
        // Outside the first five minutes, or in another hour, nothing is posted. The weather is
        // cached now, so a wrongly taken slot would post at once.
        localTimeIs(18, 6);
        runSlot(18);
        localTimeIs(17, 3);
        runSlot(18);
        // One null check covers all three runs, since runSlot returns only after each run has
        // stopped itself.
        assertNull(nm.getNotification(1100));

        // Minute 5 is still inside the window, and a new slot posts again.
        localTimeIs(18, 5);
        runSlot(18);
        // This notification shows that the 18 h slot was not taken by the rejected runs above.
        assertNotNull(nm.getNotification(1100));
    }

    /** Starts AlarmService as its alarm would and waits until it has handled the intent. */
    private void runSlot(int hour) {
        Intent intent = new Intent(app, AlarmService.class).putExtra("HOUR_OF_DAY", hour);
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, intent).create();
        // Start id 7 is passed to the service, so a stop-self id of 7 shows this start command has
        // been handled.
        service.startCommand(0, 7);
        StubServerRule.waitFor(() -> shadowOf(service.get()).getStopSelfId() == 7);
    }

    /** Makes the local clock read hour:minute:20 now, through a time zone of the right offset. */
    private static void localTimeIs(int hour, int minute) {
        long day = 24 * 3600 * 1000L;
        // The target is milliseconds since local midnight; for example at UTC 03:00:00 a target of
        // 12:02:20 gives an offset of 9 h 2 min 20 s.
        long offset = Math.floorMod(((hour * 60L + minute) * 60 + 20) * 1000 - System.currentTimeMillis(), day);
        // Offsets over half a day are moved west: a target of 17:03:20 at UTC 03:00 gives 14 h 3
        // min 20 s, which becomes -9 h 56 min 40 s.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "slot"));
    }

    /** The current place, as the location lookup saves it; the first-run settings turn it on. */
    static void saveCurrentPlace(Context context) {
        Address address = new Address();
        address.setFormatted_address("Hanoi, Vietnam");
        address.setGeometry(new Geometry(new Location(21.0285, 105.8542)));
        // Saved under KEY_OBJECT_ADDRESS; serverTemperature asks for the same coordinates.
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
    }

    /** The stand-in's current temperature for that place, rounded, in °F. */
    static String serverTemperature(StubServerRule rule) throws Exception {
        // The path carries the coordinates of the place saved by saveCurrentPlace, so this is the
        // same forecast the notification uses.
        try (InputStream in = new URL(rule.server.baseUrl() + "/forecast/21.0285,105.8542").openStream()) {
            String json = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            double f = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("currently")
                    .get("temperature").getAsDouble();
            // Math.round rounds half up to a whole number, so 71.5 gives "72".
            return String.valueOf(Math.round(f));
        }
    }
}
