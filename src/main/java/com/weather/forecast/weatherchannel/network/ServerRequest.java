package com.weather.forecast.weatherchannel.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weather.forecast.weatherchannel.BaseApplication;
import com.weather.forecast.weatherchannel.pro.R;

/**
 * Sends one GET through the app's Volley queue and hands the answer to an {@link ActivityCallback}.
 */
public class ServerRequest {

    /**
     * @param tag         the queue tag, used to cancel requests
     * @param shouldCache whether Volley may keep the answer in its cache
     * @param echo        handed back unchanged as the third string of the callback
     */
    public void sendRequest(String url, String tag, boolean shouldCache, final ActivityCallback callback,
                            final RequestType type, String echo) {
        final String extra = echo == null ? "" : echo;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> callback.onSuccess(type, response, extra),
                error -> callback.onError(type, statusOf(error), extra.isEmpty() ? messageOf(error) : extra));
        request.setShouldCache(shouldCache);
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    public void execute(String url, String tag, boolean shouldCache, ActivityCallback callback, RequestType type) {
        sendRequest(url, tag, shouldCache, callback, type, "");
    }

    static int statusOf(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        return response != null ? response.statusCode : -1;
    }

    /** The error's message; else its HTTP status; else the app's network error text. */
    static String messageOf(VolleyError error) {
        if (error.getMessage() != null) {
            return error.getMessage();
        }
        return statusOf(error) > 0 ? "HTTP " + statusOf(error)
                : BaseApplication.getInstance().getString(R.string.network_not_found);
    }
}
