/*
 * Runs as a started service that gets one high-accuracy location fix from the fused location
 * provider and turns it into a saved address. onStartCommand, and provider changes while GPS is
 * on, reconnect the Google API client. onConnected then asks for a single update, and
 * onLocationChanged stores it in lastLocation and hands it to FetchAddressIntentService, whose
 * reply reaches AddressResultReceiver. When that reply is an error or empty, fetchAddress sends a
 * reverse-geocode request answered in onSuccess. Both paths save the address under
 * "KEY_OBJECT_ADDRESS", refresh widgets and broadcast the location service action; failures
 * broadcast the same action with DETECT_LOCATION false.
 */
package com.weather.forecast.weatherchannel.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.format.DateUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;
import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.network.ActivityCallback;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.network.ServerRequest;
import com.weather.forecast.weatherchannel.network.UrlBuilder;
import com.weather.forecast.weatherchannel.util.CityStore;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.CurrentLocation.AddressLocation;
import com.weather.forecast.weatherchannel.models.CurrentLocation.Components;
import com.weather.forecast.weatherchannel.models.CurrentLocation.CurrentLocation;
import com.weather.forecast.weatherchannel.models.GeoPlace;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ActivityCallback {


	/**
	 * Most recent fix from onLocationChanged; both address paths read its coordinates, and it is
	 * passed to FetchAddressIntentService as an extra, so it may still be null there when
	 * onConnected starts a lookup.
	 */
	protected Location lastLocation;
	private GoogleApiClient apiClient;
	private AddressResultReceiver addressReceiver;
	/**
	 * Set by startFetchingAddress and cleared as soon as AddressResultReceiver gets a result;
	 * while it stays true, every onConnected starts another address lookup.
	 */
	protected boolean addressRequested = false;
	/**
	 * Set to the service itself in onCreate; permission checks, the GPS check and the preference
	 * writes all go through it.
	 */
	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();

		context = this;
		// The Handler is built on the thread running onCreate, so onReceiveResult is delivered
		// back on that thread.
		addressReceiver = new AddressResultReceiver(new Handler());
		buildApiClient();
		// Kept registered for the whole life of the service and released in onDestroy.
		registerReceiver(providerChangeReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
	}

	/**
	 * apiClient stays null unless Play services reports SUCCESS, so callers test it for null
	 * before connecting. If the check throws, the location service action is broadcast without the
	 * DETECT_LOCATION extra.
	 */
	protected synchronized void buildApiClient() {

		try {
			if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
				apiClient = new GoogleApiClient.Builder(context)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(LocationServices.API)
						.build();
			}
		} catch (Exception e) {
			sendBroadcast(new Intent("com.example.weather.location.service"));
		}
	}

	/**
	 * Disconnects the google api client, builds it again if needed and reconnects it,
	 * so that location updates start from here
	 */
	private void startLocationTracking() {

		// Disconnecting first makes the following connect produce a fresh onConnected, and so a
		// fresh single-update request.
		disconnectApiClient();

		// Retries the build here when onCreate left the client null.
		if(apiClient == null)
			buildApiClient();

		if(apiClient != null)
			apiClient.connect();
	}

	private void disconnectApiClient() {

		if(apiClient != null && apiClient.isConnected())
			apiClient.disconnect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Every start command restarts tracking, whatever the intent holds.
		startLocationTracking();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(providerChangeReceiver);
		disconnectApiClient();
		super.onDestroy();
	}

	@Override
	public void onConnected(Bundle bundle) {

		try {

			if(context != null) {

				if(hasLocationPermission(context)) {

					// With numUpdates set to 1 the request ends after the first fix, so a later
					// fix needs another connect through startLocationTracking.
					LocationRequest locationRequest = LocationRequest.create();
					locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					locationRequest.setInterval(DateUtils.MINUTE_IN_MILLIS);
					locationRequest.setFastestInterval(DateUtils.MINUTE_IN_MILLIS);
					locationRequest.setNumUpdates(1);

					LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
				} else {
					DebugLog.loge("Location permission not granted");
				}

				// Runs even without location permission, using whatever fix lastLocation already
				// holds.
				if(addressRequested)
					startFetchingAddress();
			}
		} catch (Exception ignored) {

		}
	}

	/**
	 * Checks whether the app has permission to access the Location
	 * @param ctx - context
	 * @return permission status
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean hasLocationPermission(Context ctx) {

		// Both fine and coarse must be granted; with only one of them no update is requested and
		// just a log line is written.
		int fineLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_FINE_LOCATION");
		int coarseLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION");

		return fineLocationPermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Reconnects the same client instance rather than building a new one.
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		// A failed connection ends this attempt; the next provider change or start command tries
		// again.
		disconnectApiClient();
		broadcastLocationFailure();
	}

	@Override
	public void onLocationChanged(Location location) {

		// A null fix is ignored and leaves the previous lastLocation in place.
		if(location != null) {
			lastLocation = location;
			startFetchingAddress();
		}
	}

	/**
	 * Used when GPS is switched off: the address is resolved again from the last fix, without
	 * requesting a new location.
	 */
	private void fetchAddressIfLocated() {

		if (lastLocation != null)
			startFetchingAddress();
	}

    /* Receiver that tracks changes of the location providers */
	BroadcastReceiver providerChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Turning GPS on restarts tracking to get a new fix; any other provider change only
			// re-resolves the stored fix.
			if(isGpsEnabled())
				startLocationTracking();
			else
				fetchAddressIfLocated();
		}
	};

	/**
	 * Returns false when the LocationManager lookup or the provider query throws.
	 */
	public boolean isGpsEnabled() {

		boolean enabled = false;
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
			enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ignored) {

		}
		return enabled;
	}

	/**
	 * The reply arrives through onSuccess, onError or onErrorResponse tagged
	 * RequestType.ADDRESS_DETAILS.
	 */
	private void fetchAddress(double lat, double lng) {

		try {
			// With no network, no request is sent and a failure is broadcast.
			if(WeatherUtils.isNetworkAvailable(this)) {
				new ServerRequest().execute(UrlBuilder.buildReverseGeocodeUrl(lat, lng), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
			} else {
				broadcastLocationFailure();
			}
		} catch (Exception e) {
			broadcastLocationFailure();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		broadcastLocationFailure();
	}

	@Override
	public void onSuccess(RequestType type, String jsonResponse, String url) {

		// Other request types and empty responses are dropped here without any broadcast.
		if(type == RequestType.ADDRESS_DETAILS && jsonResponse != null && !jsonResponse.isEmpty()) {

			CurrentLocation currentLocation = parseCurrentLocation(jsonResponse);
			if(currentLocation != null && !currentLocation.getResults().isEmpty()) {

				try {
					// Only the first result is used, both for the full address and for the short
					// one.
					String formattedAddress = currentLocation.getResults().get(0).getFormatted_address();
					String address = formatAddressFromComponents(currentLocation.getResults().get(0));

					// With GPS off the short area-and-country text replaces the full address, so
					// "12 Some St, Hanoi, Vietnam" would be saved as "Hanoi, Vietnam".
					if(!WeatherUtils.isGpsEnabled(context))
						formattedAddress = address;

					Address currentAddress = new Address();
					// Coordinates come from lastLocation, not from the geocoding response.
					Geometry geometry = new Geometry(new com.weather.forecast.weatherchannel.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
					currentAddress.setFormatted_address(formattedAddress);
					currentAddress.setGeometry(geometry);
					PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);

					notifyLocationUpdated();
					WeatherUtils.updateAllWidgets(context);
					// Sent without the DETECT_LOCATION extra, which is what separates success from
					// broadcastLocationFailure.
					sendBroadcast(new Intent("com.example.weather.location.service"));

					// Up to four decimals, with trailing zeros dropped and a point in every locale:
					// 21.02851234 becomes "21.0285" and 105.8 stays "105.8".
					DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
					GeoPlace place = new GeoPlace();
					place.latitude = df.format(lastLocation.getLatitude());
					place.longitude = df.format(lastLocation.getLongitude());
					place.full_address_name = formattedAddress;
					place.short_address_name = address;
					CityStore.savePlace(LocationService.this, place);
				} catch (Exception e) {
					broadcastLocationFailure();
				}
			} else {
				broadcastLocationFailure();
			}
		}
	}

	/**
	 * Builds "level-1 area, country" from the address components. A null result gives "", no
	 * matching components also give "", and an exception such as a null component list falls back
	 * to the full formatted address.
	 */
	private String formatAddressFromComponents(AddressLocation addressLocation) {

		if(addressLocation == null)
			return "";

		String formattedAddress;

		try {
			StringBuilder builder = new StringBuilder();
			ArrayList<Components> components = addressLocation.address_components;

			for (int i = 0; i < components.size(); i++) {
				// The result follows the order of the components. For example, a level-1 area
				// "Hanoi" followed by country "Vietnam" gives "Hanoi, Vietnam", and the country
				// alone gives "Vietnam".
				if(components.get(i).types.contains("administrative_area_level_1")) {
					builder.append(components.get(i).long_name);
				}
				if(components.get(i).types.contains("country")) {
					builder.append(builder.length() > 0 ? ", " : "").append(components.get(i).long_name);
				}
			}

			formattedAddress = builder.toString().trim();
		} catch (Exception e) {
			DebugLog.loge(e);
			formattedAddress = addressLocation.getFormatted_address();
		}

		return formattedAddress;
	}

	@Override
	public void onError(RequestType type, int errorResponseCode, String requestURL) {

		if (type == RequestType.ADDRESS_DETAILS)
			broadcastLocationFailure();
	}

	/**
	 * Failure uses the same action as success, marked by DETECT_LOCATION set to false.
	 */
	private void broadcastLocationFailure() {

		Intent intent = new Intent("com.example.weather.location.service");
		intent.putExtra("DETECT_LOCATION", false);
		sendBroadcast(intent);
	}

	/**
	 * Parses to a JsonObject first and then maps it onto CurrentLocation; malformed JSON returns
	 * null, which onSuccess reports as a failure.
	 */
	private CurrentLocation parseCurrentLocation(String json) {

		CurrentLocation currentLocation;
		try {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			JsonObject jsonElement = gson.fromJson(json, JsonObject.class);
			Type type = new com.google.gson.reflect.TypeToken<CurrentLocation>() {}.getType();
			currentLocation = gson.fromJson(jsonElement, type);
		} catch (Exception e) {
			currentLocation = null;
		}
		return currentLocation;
	}


	/**
	 * Receives the address resolved by FetchAddressIntentService and
	 * falls back to the reverse geocoding request when none is delivered.
	 */

	class AddressResultReceiver extends ResultReceiver {

		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// Cleared first so that a later reconnect does not repeat this lookup.
			addressRequested = false;

			String resultStr = resultData.getString("com.weather.forecast.weatherchannel.pro.RESULT_DATA_KEY");

			// With no fix the result is dropped and nothing is broadcast.
			if(lastLocation != null) {
				// Code 0 with a non-empty string is saved directly; an empty string or any other
				// code falls back to the reverse-geocode request.
				if(resultCode == 0) {

					if(resultStr != null && !resultStr.isEmpty()) {

						Address addressRes = new Address();
						addressRes.setFormatted_address(resultStr);
						addressRes.setGeometry(new Geometry(new com.weather.forecast.weatherchannel.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
						PreferenceHelper.saveObjectSPR(addressRes, "KEY_OBJECT_ADDRESS", context);

						Intent intent = new Intent("com.example.weather.location.service");
						sendBroadcast(intent);

						notifyLocationUpdated();
					} else {
						fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
					}

				} else {
					DebugLog.loge("ERROR: " + resultStr);
					fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
				}
			}
		}
	}

	/**
	 * Marks the request as pending before starting the intent service, so a reconnect before the
	 * result arrives starts it again.
	 */
	public void startFetchingAddress() {
		addressRequested = true;
		startFetchAddressService();
	}

	/**
	 * Creates an intent, adds location data to it as an extra, and starts the intent service for
	 * fetching an address.
	 */
	protected void startFetchAddressService() {

		try {
			// Any failure to start the intent service is swallowed, leaving addressRequested true.
			Intent intent = new Intent(this, FetchAddressIntentService.class);
			intent.putExtra("com.weather.forecast.weatherchannel.pro.RECEIVER", addressReceiver);
			intent.putExtra("com.weather.forecast.weatherchannel.pro.LOCATION_DATA_EXTRA", lastLocation);
			context.startService(intent);
		} catch (Exception ignored) {

		}
	}
	
	/**
	 * Widgets are refreshed on every call; the notification alarm only when
	 * "KEY_ONGOING_NOTIFICATION" is true.
	 */
	public void notifyLocationUpdated() {

		WeatherUtils.updateAllWidgets(context);

		if(PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", this))
			scheduleOngoingNotification();
	}

	private void scheduleOngoingNotification() {

		Intent alarmIntent = new Intent(this, NotificationService.class);
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces the pending intent from an earlier
		// call, so repeated updates keep one alarm.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// The first alarm is due now and then every half hour; NotificationService is also started
		// directly so it runs at once.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),  AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
		startService(new Intent(this, NotificationService.class));
	}
}
