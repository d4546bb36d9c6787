/*
 * Decides on each broadcast whether the lock screen service should run. When phone-state
 * permission is granted, it first records the call state in two flags. On boot with the lock
 * screen setting on, it starts ServiceLockScreen. LockScreen is started only on screen-on or boot,
 * with a network, no ringing or off-hook call, the setting on and at least one saved address.
 * Every other case calls stopLockScreen, except the setting on with no saved address, which does
 * nothing.
 */
package com.weather.forecast.weatherchannel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.service.LockScreen;
import com.weather.forecast.weatherchannel.service.ServiceLockScreen;
import com.weather.forecast.weatherchannel.util.PermissionHelper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Without phone-state permission the flags keep the values left by an earlier broadcast to
     * this same instance.
     */
    public volatile boolean isRinging = false;
    public volatile boolean isOffHook = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = telephony.getCallState();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.loge("CALL_STATE_IDLE");
                    isRinging = false;
                    // Idle clears both flags, so the lock screen may be shown again on the next
                    // screen-on.
                    isOffHook = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    isRinging = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    isOffHook = true;
                    // Answering a ringing call moves it off hook, so ringing is cleared and off
                    // hook is set.
                    isRinging = false;
                    break;
            }
        }

        // Boot also starts the service that registers this receiver for SCREEN_ON, as turning the
        // lock screen on does.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            context.startService(new Intent(context, ServiceLockScreen.class));
        }

        if (WeatherUtils.isNetworkAvailable(context) && (action.equals(Intent.ACTION_SCREEN_ON) || action
                .equals(Intent.ACTION_BOOT_COMPLETED)) && !isOffHook && !isRinging) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                try {
                    Intent lockService = new Intent(context, LockScreen.class);
                    // With no saved address the service is not started, and it is not stopped
                    // either.
                    if (!ApplicationModules.getAddressList(context).isEmpty()) {
                        context.startService(lockService);
                    }
                } catch (Exception e) {
                    // A failure to start the service is only logged, so the broadcast still
                    // completes.
                    DebugLog.loge(e);
                }
            } else {
                WeatherUtils.stopLockScreen(context);
            }
        } else {
            WeatherUtils.stopLockScreen(context);
        }
    }
}
