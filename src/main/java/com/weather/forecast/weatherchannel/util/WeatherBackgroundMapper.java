/*
 * Two matching lookups turn a forecast icon code into a drawable id. One serves full-screen
 * backgrounds and the other serves widgets, and each code maps to the same picture name with a
 * _widget suffix. A new code must be added to both switches to keep them in step.
 */
package com.weather.forecast.weatherchannel.util;

import com.weather.forecast.weatherchannel.pro.R;

/**
 * Background pictures by weather icon code, with the same codes as WeatherUtils'
 * getSmallWeatherIcon and getLargeWeatherIcon. An empty or unknown code gives the partly cloudy
 * day picture, which the widgets' placeholders also show.
 */
public class WeatherBackgroundMapper {

    // Full-screen background of the main page, the detail screens and the lock screen
    public static int getBackgroundResource(String icon) {
        // Preset to the fallback, so any code without its own case, including partly-cloudy-day,
        // returns this picture.
        int backgroundRes = R.drawable.bg_partly_cloudy_day;
        // A switch on a null String throws NullPointerException, so null skips the switch and
        // keeps the fallback.
        if (icon != null) {
            switch (icon) {
                // Cases compare with String.equals, so matching is exact and case-sensitive.
                // "Rain" or "rain " would get the fallback.
                case "rain":
                    backgroundRes = R.drawable.bg_rain;
                    break;
                case "partly-cloudy-night":
                    backgroundRes = R.drawable.bg_partly_cloudy_night;
                    break;
                case "clear-day":
                    backgroundRes = R.drawable.bg_clear_day;
                    break;
                case "clear-night":
                    backgroundRes = R.drawable.bg_clear_night;
                    break;
                case "fog":
                    backgroundRes = R.drawable.bg_fog;
                    break;
                case "wind":
                    backgroundRes = R.drawable.bg_wind;
                    break;
                case "snow":
                    backgroundRes = R.drawable.bg_snow;
                    break;
                case "cloudy":
                    backgroundRes = R.drawable.bg_cloudy;
                    break;
                // Shares the default branch and leaves the preset bg_partly_cloudy_day in place
                // without a separate assignment.
                case "partly-cloudy-day":
                default:
                    break;
            }
        }
        return backgroundRes;
    }

    // Background of the classic widgets and the summary dialog
    public static int getWidgetBackgroundResource(String icon) {
        // Preset to the widget fallback, which matches the picture the widgets' placeholders show.
        int backgroundRes = R.drawable.bg_partly_cloudy_day_widget;
        // The same null guard as the full-screen lookup, because a null String switch would throw.
        if (icon != null) {
            switch (icon) {
                case "rain":
                    backgroundRes = R.drawable.bg_rain_widget;
                    break;
                case "partly-cloudy-night":
                    backgroundRes = R.drawable.bg_partly_cloudy_night_widget;
                    break;
                case "clear-day":
                    backgroundRes = R.drawable.bg_clear_day_widget;
                    break;
                case "clear-night":
                    backgroundRes = R.drawable.bg_clear_night_widget;
                    break;
                case "fog":
                    backgroundRes = R.drawable.bg_fog_widget;
                    break;
                case "wind":
                    backgroundRes = R.drawable.bg_wind_widget;
                    break;
                case "snow":
                    backgroundRes = R.drawable.bg_snow_widget;
                    break;
                case "cloudy":
                    backgroundRes = R.drawable.bg_cloudy_widget;
                    break;
                // Falls through to default and keeps bg_partly_cloudy_day_widget, as an empty or
                // unrecognised code does.
                case "partly-cloudy-day":
                default:
                    break;
            }
        }
        return backgroundRes;
    }
}
