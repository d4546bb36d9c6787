/*
 * A ViewPager whose swiping can be switched off and which contains exceptions from page changes
 * and touch handling. Interception and handling of touches share one guard chain: if paging is
 * disabled, the pager has no children, or the adapter reports zero items, it declines the event so
 * the touch reaches other views. Otherwise the framework swipe logic runs. Exceptions are logged
 * or turned into false instead of propagating.
 */
package com.weather.forecast.weatherchannel.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes normally until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // An exception from the superclass is logged and swallowed, so the caller never sees it.
        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean isEnable;
        // Any exception is turned into false, which reports the touch as not consumed.
        try {
            if (!this.pagingEnabled) {
                isEnable = false;
            } else if (getChildCount() == 0) {
                isEnable = false;
            } else if (getAdapter() != null && getAdapter().getCount() == 0) {
                isEnable = false;
            } else {
                isEnable = super.onTouchEvent(ev);
            }
        } catch (Exception e) {
            isEnable = false;
        }
        return isEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isIntercept;
        // Returning false here lets child views keep the gesture.
        try {
            if (!this.pagingEnabled) {
                isIntercept = false;
            } else if (getChildCount() == 0) {
                isIntercept = false;
            } else if (getAdapter() != null && getAdapter().getCount() == 0) {
                isIntercept = false;
            } else {
                isIntercept = super.onInterceptTouchEvent(event);
            }
        } catch (Exception e) {
            isIntercept = false;
        }
        return isIntercept;
    }

}
