/*
 * Drives the current-location path end to end under Robolectric. Permissions and an enabled GPS
 * provider are granted, LocationService is started, and a simulated fix is pushed through the
 * shadow LocationManager. The FetchAddressIntentService that the service starts is then run by
 * hand, and the resulting address is read back from ApplicationModules or CityStore. The
 * DeviceGeocoder shadow decides whether the device answers or the stub server's reverse geocoding
 * names the place. Two tests go through MainActivity instead, checking the IP lookup's toast on
 * failure and the title before and after a position arrives.
 */
package com.weather.forecast.weatherchannel.places;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.network.UrlBuilder;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.service.FetchAddressIntentService;
import com.weather.forecast.weatherchannel.service.LocationService;
import com.weather.forecast.weatherchannel.util.CityStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering DeviceGeocoder as a shadow replaces Geocoder.getFromLocation for every Geocoder the
 * app builds here, so the device-geocoder branch is decided only by the static answer list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CurrentLocationTest.DeviceGeocoder.class)
public class CurrentLocationTest {
    /** The device's geocoder, answering what the test sets. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static and mutable so a test can swap the answer between fixes without reaching into the
         * app; an empty list makes the app fall back to the server's reverse geocoding.
         */
        static List<android.location.Address> answer = new ArrayList<>();

        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            // Returns the same list for any coordinates and ignores max, so every lookup in one
            // block sees the single address the test set.
            return answer;
        }
    }

    @Rule
    public StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects each intent sent on the service's broadcast action; its size counts finished
     * lookups, which the first test waits on after each fix.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    /** Sets a position on the platform and runs the address service that LocationService starts. */
    private void position(LocationManager manager, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The fix reaches only listeners already registered on this manager, which is why callers
        // start LocationService and idle the looper before calling this.
        shadowOf(manager).simulateLocation(location);
        // Listener callbacks run on the main looper, so idling it lets LocationService react and
        // start the address service before the search below.
        shadowOf(getMainLooper()).idle();
        Intent started;
        // Precondition: LocationService must have started FetchAddressIntentService for this fix;
        // any other started services queued before it are skipped and dropped.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(FetchAddressIntentService.class.getName()));
        // Robolectric records started services without running them, so the intent service is
        // built from the captured intent and its handler is run synchronously on this thread.
        Robolectric.buildIntentService(FetchAddressIntentService.class, started).create().handleIntent();
    }

    private LocationManager grantedWithGps() {
        // Both location permissions are granted so any permission check in the location path
        // passes; GPS is enabled because position() reports its fixes from GPS_PROVIDER.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    @Test
    public void positionBecomesSavedAddressByDeviceGeocoderElseServer() {
        LocationManager manager = grantedWithGps();
        // Each broadcast on this action marks one finished lookup, so waiting on the count keeps
        // the assertions after the address is stored.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.example.weather.location.service"));

        android.location.Address found = new android.location.Address(Locale.US);
        found.setAddressLine(0, "1 Rue de Rivoli");
        found.setAddressLine(1, "1st Arrondissement");
        found.setAddressLine(2, "Paris");
        found.setAddressLine(3, "France");
        DeviceGeocoder.answer = List.of(found);

        // Start id 1; later blocks reuse this controller with ids 2 and 3, so one service instance
        // handles all three fixes.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        position(manager, 48.8566, 2.3522);
        StubServerRule.waitFor(() -> broadcasts.size() == 1);
        assertEquals("1st Arrondissement, Paris, France", ApplicationModules.getCurrentAddress(app).getFormatted_address());
        // The stored latitude must equal the simulated 48.8566 within 1e-6.
        assertEquals(48.8566, ApplicationModules.getCurrentAddress(app).getGeometry().getLocation().getLat(), 1e-6);

        // no device geocoder answer: the server's reverse geocoding names the place
        DeviceGeocoder.answer = new ArrayList<>();
        service.startCommand(0, 2);
        shadowOf(getMainLooper()).idle();
        position(manager, 45.76, 4.84);
        StubServerRule.waitFor(() -> broadcasts.size() == 2);
        // This name comes from the stub server's reverse-geocoding answer for these coordinates,
        // since the geocoder list is empty.
        assertEquals("Lyon, Auvergne-Rhône-Alpes, France", ApplicationModules.getCurrentAddress(app).getFormatted_address());

        // a device geocoder giving the whole address in its one line
        found = new android.location.Address(Locale.US);
        found.setAddressLine(0, "Place Bellecour, 69002 Lyon, France");
        DeviceGeocoder.answer = List.of(found);
        service.startCommand(0, 3);
        shadowOf(getMainLooper()).idle();
        position(manager, 45.7578, 4.832);
        StubServerRule.waitFor(() -> broadcasts.size() == 3);
        // With only one address line, the whole line is kept instead of dropping its first part.
        assertEquals("Place Bellecour, 69002 Lyon, France", ApplicationModules.getCurrentAddress(app).getFormatted_address());
        service.destroy();
    }

    @Test
    public void inACommaLocaleTheServersAddressIsKeptByItsCoordinates() {
        Locale saved = Locale.getDefault();
        // German formats decimals with a comma, so this checks the place is still stored and found
        // under the dotted strings "45.76" and "4.84".
        Locale.setDefault(Locale.GERMANY);
        try {
            LocationManager manager = grantedWithGps();
            DeviceGeocoder.answer = new ArrayList<>();
            ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
            shadowOf(getMainLooper()).idle();
            position(manager, 45.76, 4.84);
            StubServerRule.waitFor(() -> ApplicationModules.getCurrentAddress(app) != null);
            assertEquals("Lyon, Auvergne-Rhône-Alpes, France", CityStore.getPlace(app, "45.76", "4.84").full_address_name);
            service.destroy();
        } finally {
            // Restored in finally so a failing assertion does not leave the German default for
            // later tests in the same JVM.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void aFailedIpLookupSaysWhy() {
        // With current location on, starting MainActivity runs the IP lookup.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        // Points the server base at a path the stub answers with 404; the toast then carries that
        // status text.
        System.setProperty(UrlBuilder.SERVER_PROPERTY, server.server.baseUrl() + "/none");
        Robolectric.buildActivity(MainActivity.class).setup();
        StubServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainPageTakesIpPlaceThenTheServicesAddress() {
        LocationManager manager = grantedWithGps();
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.tvTitle);

        // no position yet: the IP lookup names the place and loads that country's cities
        StubServerRule.waitFor(() -> title.getText().toString().equals("New York,United States"));
        // The IP lookup's country is used to load local cities, so a non-empty list shows that
        // second step ran.
        assertFalse(ApplicationModules.getInstants().getLocalCities(app).isEmpty());

        // after the splash the main page starts LocationService
        Intent[] started = {null};
        // Advances the main-looper clock in 500 ms steps until MainActivity's delayed start of
        // LocationService is queued, discarding other started services on the way; the one-element
        // array lets the lambda store the intent.
        StubServerRule.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(LocationService.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // Built from the captured intent so the service sees whatever extras MainActivity sent.
        Robolectric.buildService(LocationService.class, started[0]).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        position(manager, 45.76, 4.84);
        // The title moving from the IP place to the reverse-geocoded name shows the service's
        // address replaces the IP one.
        StubServerRule.waitFor(() -> title.getText().toString().equals("Lyon, Auvergne-Rhône-Alpes, France"));
    }
}
