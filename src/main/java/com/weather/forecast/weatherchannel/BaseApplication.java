package com.weather.forecast.weatherchannel;

import a.a.a.a.c;

import android.support.c.b;
import android.text.TextUtils;

import com.a.a.a.j;
import com.a.a.m;
import com.a.a.n;
import com.crashlytics.android.Crashlytics;
import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.news.NewsManager;
import com.weather.forecast.weatherchannel.widgets.WidgetManager;

public class BaseApplication extends b {
    public static final String TAG = BaseApplication.class.getSimpleName();
    private static BaseApplication instance;
    private static boolean inForeground;
    private n requestQueue;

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

    public n getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = j.a(getApplicationContext());
        }
        return this.requestQueue;
    }

    public <T> void addToRequestQueue(m<T> req, String tag) {
        req.a((Object) (TextUtils.isEmpty(tag) ? TAG : tag));
        getRequestQueue().a(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DebugLog.DEBUG = false;
        NewsManager.initialize(this);
        NewsManager.prepare(this);
        WidgetManager.initialize(this);
        WidgetManager.prepare(this);
        try {
            c.a(this, new Crashlytics());
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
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
