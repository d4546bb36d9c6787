package com.weather.forecast.weatherchannel.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots of the lock screen's pager.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        super(context);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
