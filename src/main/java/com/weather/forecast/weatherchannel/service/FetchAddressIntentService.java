/*
 * Reverse-geocodes a Location passed in the intent and reports an address string through a
 * ResultReceiver, also taken from the intent. It asks Geocoder for one address and joins its
 * address lines. It sends the full form when GPS is enabled and the short last-two-lines form
 * otherwise, then saves both with CityStore under the rounded coordinates. When Geocoder returns
 * nothing or a later step throws, reverseGeocodeFallback answers from the place saved for the same
 * rounded coordinates.
 */
package com.weather.forecast.weatherchannel.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.weather.forecast.weatherchannel.models.GeoPlace;
import com.weather.forecast.weatherchannel.util.CityStore;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Must be set from the intent before sendResult runs, because sendResult calls send on it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // If this extra is missing, the first use of location throws. The fallback then throws
            // again, and the outer catch ends the call without sending anything.
            Location location = intent.getParcelableExtra("com.weather.forecast.weatherchannel.pro.LOCATION_DATA_EXTRA");
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                resultReceiver = intent.getParcelableExtra("com.weather.forecast.weatherchannel.pro.RECEIVER");
                List<android.location.Address> addresses = null;

                try {
                    // Asks for at most one result. An I/O error or invalid coordinates leave
                    // addresses null, which leads to the fallback.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException ioException) {
                    // Catch network or other I/O problems.
                } catch (IllegalArgumentException illegalArgumentException) {
                    // Catch invalid latitude or longitude values.
                }

                // Coordinates are rounded to 4 decimals, for example 21.028511 becomes "21.0285"
                // (a point in every locale), so stored and looked-up places match within about 11
                // meters.
                DecimalFormat format = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));

                if (addresses == null || addresses.size() == 0) {
                    reverseGeocodeFallback(location);
                } else {
                    android.location.Address address = addresses.get(0);
                    ArrayList<String> addressFragments = new ArrayList<String>();
                    ArrayList<String> shortAddressFragments = new ArrayList<String>();

                    // Fetch the address lines using getAddressLine,
                    // join them, and send them to the receiver.
                    try {
                        // Starts at index 1, so address line 0 is left out, unless it is the only
                        // line (the whole address in one line).
                        for (int i = address.getMaxAddressLineIndex() > 0 ? 1 : 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception e) {
                    }

                    if (addressFragments.size() > 2) {
                        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
                        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
                    }

                    String result = TextUtils.join(", ", addressFragments);
                    String short_address_name = TextUtils.join(", ", shortAddressFragments);

                    // Without GPS the short name is sent, even when it is empty.
                    if (!WeatherUtils.isGpsEnabled(this)) {
                        sendResult(0, short_address_name);
                    } else {
                        sendResult(0, result);
                    }

                    // The place is saved after the result is sent. A later lookup at the same
                    // rounded coordinates can then be answered from CityStore when Geocoder fails.
                    GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = format.format(location.getLatitude());
                    geoPlace.longitude = format.format(location.getLongitude());
                    geoPlace.full_address_name = result;
                    geoPlace.short_address_name = short_address_name;
                    CityStore.savePlace(this, geoPlace);
                }
            } catch (Exception e) {
                // Any failure, including one while saving the place, falls back to the stored
                // place. The receiver may therefore get a second result after the first.
                reverseGeocodeFallback(location);
            }

        } catch (Exception e) {
        }
    }

    private void reverseGeocodeFallback(Location location) {
        // This must round exactly as onHandleIntent does, or saved places would never match.
        DecimalFormat format = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
        GeoPlace geoPlace = CityStore.getPlace(this, format.format(location.getLatitude()), format.format(location.getLongitude()));
        if (geoPlace != null) {
            if (!WeatherUtils.isGpsEnabled(this)) {
                sendResult(0, geoPlace.short_address_name);
            } else {
                sendResult(0, geoPlace.full_address_name);
            }
        } else {
            // Code 1 tells the receiver that neither Geocoder nor the stored places gave an
            // address.
            sendResult(1, "No address found");
        }
    }

    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.weather.forecast.weatherchannel.pro.RESULT_DATA_KEY", message);
        // The text always goes under RESULT_DATA_KEY. Code 0 means an address was found.
        resultReceiver.send(resultCode, bundle);
    }
}
