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
        Intent intent30Min = new Intent(context, NotificationService.class);
        AlarmManager am30 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so repeated
        // calls keep one alarm.
        PendingIntent pi30 = PendingIntent.getService(context, 0, intent30Min, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        // Start now
        am30.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pi30);
        // Runs the service once right away, in addition to the alarm.
        context.startService(new Intent(context, NotificationService.class));
    }

    public static void cancelNotifications(Context context) {
        // Turn off the notification
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        // Id 1122 must match the id the notification was posted with.
        nm.cancel(1122);

        Intent intent30Min = new Intent(context, NotificationService.class);
        AlarmManager am30 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Must use the same component and request code as scheduleNotifications to match the alarm
        // being cancelled.
        PendingIntent pi30 = PendingIntent.getService(context, 0, intent30Min, PendingIntent.FLAG_CANCEL_CURRENT);
        am30.cancel(pi30);
    }

    public static void scheduleAlarms(Context context) {
        // Clearing first prevents duplicate alarms when this is called more than once.
        cancelAlarms(context);

        // at 6, 12, 18 fire alarm
        scheduleDailyAlarm(context, 111, 6, 0, 0);
        scheduleDailyAlarm(context, 112, 12, 0, 0);
        scheduleDailyAlarm(context, 113, 18, 0, 0);
    }

    public static void scheduleDailyAlarm(Context context, int requestCode, int hour, int min, int sec) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager am30 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request codes 111, 112 and 113 must stay in step with cancelAlarms.
        PendingIntent pi30 = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // First trigger at the given time of today, or of tomorrow
        Calendar calendar = Calendar.getInstance();
        // A time already past today is moved to tomorrow, so the first trigger does not fire
        // immediately.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // schedule
        am30.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pi30);
    }

    /**
     * Cancelling only works when the intent and request code match those used at scheduling.
     */
    public static void cancelAlarms(Context context) {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
