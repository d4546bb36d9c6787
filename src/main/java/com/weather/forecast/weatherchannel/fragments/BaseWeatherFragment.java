/*
 * Base class for the weather screens: it implements the network, refresh and listener callbacks
 * with empty bodies, so subclasses override only the ones they need. onCreate creates a
 * WeatherPresenter and registers the fragment with the five shared listener registries in
 * WeatherConstants, and onDestroy removes all five. The host MainActivity is first taken from its
 * static instance and then replaced in onAttach. Unit and clock settings are read as strings from
 * the default preferences through PreferenceHelper.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.activities.BaseActivity;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.network.ActivityCallback;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.weather.listener.current.CurrentWeatherListener;
import com.weather.forecast.weatherchannel.weather.listener.daily.DailyWeatherListener;
import com.weather.forecast.weatherchannel.weather.listener.hourly.HourlyWeatherListener;
import com.weather.forecast.weatherchannel.weather.listener.location.LocationListener;
import com.weather.forecast.weatherchannel.weather.listener.radar.RadarListener;
import com.weather.forecast.weatherchannel.weather.presenter.WeatherPresenter;

/**
 * A simple Base {@link Fragment} Weather subclass.
 */
public class BaseWeatherFragment extends android.support.v4.app.Fragment implements Response.ErrorListener,ActivityCallback, CurrentWeatherListener,HourlyWeatherListener, DailyWeatherListener,RadarListener, LocationListener {

    /**
     * Set from the static instance at construction. onAttach replaces it when the host is a
     * MainActivity.
     */
    public MainActivity mainActivity;
    /**
     * Created in onCreate, with this fragment passed to its constructor.
     */
    private WeatherPresenter presenter;

    public BaseWeatherFragment(){
        mainActivity=MainActivity.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The drawer is built before MainActivity.instance is set, so its host is the real activity.
        if (activity instanceof MainActivity) mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and all five registrations are made here. Each is undone in onDestroy(), so the
        // shared registries do not keep references to this fragment.
        presenter=new WeatherPresenter(this);
        // register this fragment with the shared listener registries
        WeatherConstants.hourlyWeatherListeners.register(this);
        WeatherConstants.dailyWeatherListeners.register(this);
        WeatherConstants.currentWeatherListeners.register(this);
        WeatherConstants.radarListeners.register(this);
        WeatherConstants.locationListeners.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same five registries that onCreate registered with, before
        // super.onDestroy().
        WeatherConstants.hourlyWeatherListeners.unregister(this);
        WeatherConstants.dailyWeatherListeners.unregister(this);
        WeatherConstants.currentWeatherListeners.unregister(this);
        WeatherConstants.radarListeners.unregister(this);
        WeatherConstants.locationListeners.unregister(this);
        super.onDestroy();
    }

    /**
     * Empty default. HourlyAddressFragment overrides it and calls super, which does nothing.
     */
    @Override
    public void onSuccess(RequestType requestType, String json, String key) {

    }

    @Override
    public void onErrorResponse(VolleyError errorResponse) {

    }
    @Override
    public void onError(RequestType requestType, int clientErrorStatusCode, String serverErrorMessage) {

    }


    /**
     * The refresh hooks are empty by default. The list fragments override some of them to rebuild
     * their adapters with the current settings.
     */
    @Override
    public void refreshTemperature() {

    }

    @Override
    public void refreshWind() {

    }

    @Override
    public void refreshSunAndHours() {

    }

    /**
     * Returns the activity tracked by BaseActivity instead of the attached host. Subclasses cast
     * it to AppCompatActivity to install their toolbars, so that activity must be an
     * AppCompatActivity.
     */
    @Override
    public Context getContext() {
        return BaseActivity.getCurrentActivity();
    }

    @Override
    public void refreshDate() {

    }

    @Override
    public void refreshPressure() {

    }

    @Override
    public void refreshPrecipitation() {

    }
    @Override
    public void updateHourText() {

    }
    public boolean isTwelveHourFormat() {
        // The flag is saved as a string. An unset key yields "fail", and parseBoolean is true only
        // for "true" (ignoring case), so an unset key means 24-hour format.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        // An unset key gives "fail" and so false, which means the Fahrenheit flag is off until it
        // is explicitly stored as "true".
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", getContext()));
    }
    public void showToast(String msg) {
        // Shown through MainActivity.getInstance() rather than getContext(). The ""+msg
        // concatenation turns a null message into the text "null".
        Toast.makeText(MainActivity.getInstance(), ""+msg, Toast.LENGTH_LONG).show();
    }

}
