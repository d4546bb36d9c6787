package com.weather.forecast.weatherchannel.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.weather.forecast.weatherchannel.receiver.LockScreenReceiver;

/**
 * Runs while the lock screen is switched on. SCREEN_ON reaches only a receiver registered at
 * runtime, so this service holds LockScreenReceiver's registration; the receiver then starts the
 * LockScreen overlay. Stopping the service ends the registration.
 */
public class ServiceLockScreen extends Service {
    private LockScreenReceiver lockScreenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        lockScreenReceiver = new LockScreenReceiver();
        registerReceiver(lockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(lockScreenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
