package com.weather.forecast.weatherchannel.radar.base;

/**
 * A shortcut interface alias for {@link ActivityHost}.
 */
public interface HostedView extends ActivityHost {
}
