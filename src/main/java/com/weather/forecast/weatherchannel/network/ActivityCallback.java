package com.weather.forecast.weatherchannel.network;

/**
 * Receives the answers of {@link ServerRequest}, {@link WeatherRequest} and {@link IpLocationRequest}.
 */
public interface ActivityCallback {

    /**
     * @param body  the answer's text (JSON)
     * @param extra what the caller gave the request to get back: the place key of
     *              {@link WeatherRequest#setAddressKey}, the day (seconds) of
     *              {@link WeatherRequest#requestHourlyWeather}, the echo of {@link ServerRequest#sendRequest};
     *              "" when none was given
     */
    void onSuccess(RequestType type, String body, String extra);

    /**
     * @param code    the HTTP status, or -1 when no answer came
     * @param message the request's extra when one was given (as in {@link #onSuccess}), else the error text
     *                ("" when there is none)
     */
    void onError(RequestType type, int code, String message);
}
