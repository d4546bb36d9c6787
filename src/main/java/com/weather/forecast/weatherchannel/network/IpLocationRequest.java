/*
 * Sends one uncached ServerRequest to the IP-location address, tagged and typed
 * CURRENT_LOCATION_IP. It clears busy on either answer, then passes the type, body, code and
 * message to the caller's callback unchanged.
 */
package com.weather.forecast.weatherchannel.network;

import android.content.Context;

/**
 * Looks up the place of the device's network address and answers CURRENT_LOCATION_IP; busy while
 * a lookup is under way.
 */
public class IpLocationRequest {
    private final ActivityCallback callback;
    /**
     * True from the moment a lookup is queued until its success or error arrives, which lets
     * isBusy report a lookup in flight.
     */
    private boolean busy;

    public IpLocationRequest(ActivityCallback callback) {
        this.callback = callback;
    }

    public boolean isBusy() {
        return busy;
    }

    public void requestCurrentLocation(Context context) {
        // Set before queueing so busy is already true if the answer comes back quickly. A call
        // made while busy still sends another request.
        busy = true;
        new ServerRequest().execute(UrlBuilder.buildIpLocationUrl(), RequestType.CURRENT_LOCATION_IP.name(), false,
                new ActivityCallback() {
                    @Override
                    public void onSuccess(RequestType type, String body, String extra) {
                        busy = false;
                        callback.onSuccess(type, body, extra);
                    }

                    @Override
                    public void onError(RequestType type, int code, String message) {
                        busy = false;
                        callback.onError(type, code, message);
                    }
                }, RequestType.CURRENT_LOCATION_IP);
    }
}
