/*
 * Schedules background work with AlarmManager: NotificationService every half hour, and
 * AlarmService daily at 6, 12 and 18 o'clock. Each schedule has a cancel counterpart that rebuilds
 * a matching PendingIntent, with the same service and request code, which is how AlarmManager
 * finds the alarm to remove. scheduleAlarms cancels before scheduling, so repeated calls leave a
 * single set of daily alarms.
 */
package com.weather.forecast.weatherchannel.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.weather.forecast.weatherchannel.service.AlarmService;
import com.weather.forecast.weatherchannel.service.NotificationService;

import java.util.Calendar;

public class AlarmScheduler {

    public static void scheduleNotifications(Context context) {
        // Repeat the notification service every 30 minutes
        Intent intent = new Intent(context, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // Start now
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        // The service is also started right away, without waiting for the first alarm delivery.
        context.startService(new Intent(context, NotificationService.class));
    }

    public static void cancelNotifications(Context context) {
        // Turn off the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // 1122 is the notification id cancelled here, so it must match the id the notification was
        // posted with.
        notificationManager.cancel(1122);

        Intent intent = new Intent(context, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same service intent match the PendingIntent from
        // scheduleNotifications, so this cancels that repeating alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    public static void scheduleAlarms(Context context) {
        cancelAlarms(context);

        // at 6, 12, 18 fire alarm
        scheduleDailyAlarm(context, 111, 6, 0, 0);
        // Distinct request codes keep three separate PendingIntents; the HOUR_OF_DAY extra alone
        // would not, because extras are ignored when PendingIntents are matched.
        scheduleDailyAlarm(context, 112, 12, 0, 0);
        scheduleDailyAlarm(context, 113, 18, 0, 0);
    }

    public static void scheduleDailyAlarm(Context context, int requestCode, int hour, int min, int sec) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this request code, so the new
        // HOUR_OF_DAY extra is the one delivered. setInexactRepeating lets the system shift the
        // trigger to batch wakeups.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // schedule
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextDailyTrigger(hour, min, sec),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * The first trigger of a daily alarm: the given time of today, or of tomorrow when that time
     * has already passed, so the first trigger does not fire immediately.
     */
    public static long nextDailyTrigger(int hour, int min, int sec) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        // Example: at 13:30, hour 12 gives today 12:00, which has passed, so the trigger moves to
        // 12:00 tomorrow, while hour 18 stays today. A time equal to now also moves one day ahead.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    public static void cancelAlarms(Context context) {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Codes 111 to 113 must stay in step with scheduleAlarms; a code added there needs a
        // matching cancel here.
        alarmManager.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
