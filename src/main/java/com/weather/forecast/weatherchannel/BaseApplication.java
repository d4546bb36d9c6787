/*
 * Application object that starts the app's shared services and holds process-wide state. onCreate
 * stores the running instance for getInstance, turns off DebugLog, initializes and prepares the
 * news and widget managers, then starts Crashlytics through Fabric. One Volley request queue is
 * built lazily and reused by addToRequestQueue, and a static flag tracks foreground state through
 * enterForeground and enterBackground.
 */
package com.weather.forecast.weatherchannel;

import io.fabric.sdk.android.Fabric;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.news.NewsManager;
import com.weather.forecast.weatherchannel.widgets.WidgetManager;

public class BaseApplication extends MultiDexApplication {
    public static final String TAG = BaseApplication.class.getSimpleName();
    private static BaseApplication instance;
    /**
     * Static, so it is shared across the process; within this class only enterForeground and
     * enterBackground change it.
     */
    private static boolean inForeground;
    private RequestQueue requestQueue;

    public static boolean isInForeground() {
        return inForeground;
    }

    public static void enterForeground() {
        BaseApplication.inForeground = true;
    }

    public static void enterBackground() {
        BaseApplication.inForeground = false;
    }

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every request carries a tag that Volley can
        // use to cancel requests as a group.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the managers start, so getInstance returns this object from here on.
        instance = this;
        DebugLog.DEBUG = false;
        NewsManager.initialize(this);
        NewsManager.prepare(this);
        WidgetManager.initialize(this);
        WidgetManager.prepare(this);
        // Wrapped so that a failure to start crash reporting only prints a stack trace and does
        // not stop startup.
        try {
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
