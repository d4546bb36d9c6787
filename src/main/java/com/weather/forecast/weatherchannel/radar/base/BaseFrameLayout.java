/*
 * Frame layout that, when its context is a BaseActivity, keeps that activity and calls its
 * onLayoutReady hook from the constructor; with any other context getBaseActivity returns null.
 */
package com.weather.forecast.weatherchannel.radar.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame layout bound to the {@link BaseActivity} it is created in.
 */
public abstract class BaseFrameLayout extends FrameLayout implements HostedView {

    private BaseActivity activity;

    public BaseFrameLayout(Context context) {
        super(context);
        attachActivity(context);
    }

    private void attachActivity(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.onLayoutReady();
        }
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    protected abstract void initView();
   
}
