package com.weather.forecast.weatherchannel.weather.listener;

/**
 * Callbacks from the lock screen pages to the overlay that shows them.
 */
public interface LockScreenPageCallback {
    /** The user unlocked: the overlay goes away. */
    void dismissLockScreen();

    /** A child is being dragged: the pager must not take over the touch. */
    void disallowParentIntercept();
}
