/*
 * Declares a page listener type that adds nothing to what it extends.
 */
package com.weather.forecast.weatherchannel.weather.indicator;

import android.support.v4.view.ViewPager;

public interface IndicatorPageListener extends ViewPager.OnPageChangeListener {
}
