/*
 * Empty interface that extends BaseView; BaseActivity implements it and HostedView extends it.
 */
package com.weather.forecast.weatherchannel.radar.base;

public interface ActivityHost extends BaseView {

}
