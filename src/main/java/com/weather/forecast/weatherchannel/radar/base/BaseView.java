package com.weather.forecast.weatherchannel.radar.base;

/**
 * Marker type for views, used as the type parameter of {@link ViewRef}.
 */
public interface BaseView {
}
