/*
 * A page indicator: it follows a ViewPager's page changes and passes each one on to the listener
 * set on it.
 */
package com.weather.forecast.weatherchannel.weather.indicator;

import android.support.v4.view.ViewPager;

public interface IndicatorPageListener extends ViewPager.OnPageChangeListener {

    /** Follows this pager from now on. */
    void setViewPager(ViewPager viewPager);

    /** Receives every page change that the indicator receives. */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
