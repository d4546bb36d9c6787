package com.weather.forecast.weatherchannel.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the app may post notifications, and the ongoing notification's alarm.
 */
public class NotificationScheduler {
    private Context context;

    public NotificationScheduler(Context context) {
        this.context = context;
    }

    /**
     * False when the user has blocked the app's notifications in the system settings.
     */
    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Starts the ongoing notification's 30-minute alarm (AlarmScheduler.scheduleNotifications).
     */
    public static void scheduleAlarm(Context context) {
        AlarmScheduler.scheduleNotifications(context);
    }

    /**
     * Stops that alarm and removes the notification (AlarmScheduler.cancelNotifications).
     */
    public static void cancelAlarm(Context context) {
        AlarmScheduler.cancelNotifications(context);
    }
}
