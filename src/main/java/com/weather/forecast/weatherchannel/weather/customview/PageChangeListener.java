package com.weather.forecast.weatherchannel.weather.customview;

import android.support.v4.view.ViewPager;

import com.weather.forecast.weatherchannel.adapter.WeatherPagerAdapter;
import com.weather.forecast.weatherchannel.custom.CustomViewPager;

/**
 * Makes the places pager loop. WeatherPagerAdapter puts a copy of the last place before the first
 * and a copy of the first place after the last; when the pager comes to rest on a copy, it jumps
 * without animation to the page the copy repeats. Each selected place page is brought up to date.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final CustomViewPager viewPager;
    private final WeatherPagerAdapter adapter;

    public PageChangeListener(CustomViewPager viewPager, WeatherPagerAdapter adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Posted, so that a pager that was just rebuilt has made the page's fragment first.
        viewPager.post(() -> adapter.updateFragmentOnSelect(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        int count = adapter.getCount();
        // A single place has no copies.
        if (count <= 1) {
            return;
        }
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            viewPager.setCurrentItem(count - 2, false);
        } else if (position == count - 1) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
