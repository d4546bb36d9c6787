package com.weather.forecast.weatherchannel.network;

/**
 * Asks the forecast service for a place and answers with the request type it was made with
 * (WEATHER_REQUEST by default).
 */
public class WeatherRequest {
    private final RequestType requestType;
    private final ActivityCallback callback;
    private String addressKey = "";

    public WeatherRequest(ActivityCallback callback) {
        this(RequestType.WEATHER_REQUEST, callback);
    }

    public WeatherRequest(RequestType requestType, ActivityCallback callback) {
        this.requestType = requestType;
        this.callback = callback;
    }

    /**
     * @param time seconds; 0 or -1 means now
     */
    public void requestWeather(double lat, double lng, long time) {
        new ServerRequest().sendRequest(UrlBuilder.buildWeatherUrl(lat, lng, time), requestType.name(), false,
                callback, requestType, addressKey);
    }

    /**
     * The hours of one day; answers WEATHER_REQUEST_HOURLY with the day (seconds, as text) as extra.
     */
    public void requestHourlyWeather(double lat, double lng, long daySeconds) {
        new ServerRequest().sendRequest(UrlBuilder.buildWeatherUrl(lat, lng, daySeconds),
                RequestType.WEATHER_REQUEST_HOURLY.name(), false, callback, RequestType.WEATHER_REQUEST_HOURLY,
                String.valueOf(daySeconds));
    }

    /**
     * The fragments clear the loading flag once an answer came. Nothing reads the flag (a new request
     * is never held back), so it is not kept.
     */
    public void setLoading(boolean loading) {
    }

    /**
     * The place key handed back as the third string of both callbacks.
     */
    public void setAddressKey(String addressKey) {
        this.addressKey = addressKey == null ? "" : addressKey;
    }
}
