package com.weather.forecast.weatherchannel.weather.presenter;

import com.weather.forecast.weatherchannel.fragments.BaseWeatherFragment;

/**
 * Presenter of a weather page; it holds the page it belongs to.
 */
public class WeatherPresenter {

    private final BaseWeatherFragment view;

    public WeatherPresenter(BaseWeatherFragment view) {
        this.view = view;
    }
}
