/*
 * Shows the hourly forecast for one place and day described by the arguments built in newInstance.
 * onCreate reads those arguments and creates a WeatherRequest, then onCreateView inflates the
 * layout, runs initViews and calls loadWeather. loadWeather first looks for cached data in
 * ApplicationModules, keyed by time and "lat,lng". Without cached data and with a network
 * connection, it requests the hourly weather, and onSuccess parses, displays and caches the reply
 * under the same key. The progress bar is shown in initViews and hidden on the cache hit, the
 * offline path, onSuccess and onError.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.adapter.DetailsAdapter;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.network.WeatherRequest;
import com.weather.forecast.weatherchannel.util.AdHelper;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;

import java.util.ArrayList;

public class HourlyAddressFragment extends BaseWeatherFragment {

    /**
     * Created only when the arguments contain address_name, which is the same condition
     * onCreateView uses before calling loadWeather.
     */
    private WeatherRequest weatherRequest;
    private View rootView, progressBar;
    private Toolbar toolbar;
    private TextView addressText, timeText;
    private DataDay dayData;
    private ImageView backgroundImage;
    private ListView listView;
    private LinearLayout bannerLayout;
    private DetailsAdapter adapter;
    private String addressName;
    private String timeZone;
    private double latitude;
    private double longitude;
    /**
     * Time of the requested day in seconds. It is multiplied by 1000L before formatting, and it
     * forms part of the cache key.
     */
    private long time;
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    /**
     * Zone offset in milliseconds, parsed in showWeather and passed to both the header date and
     * the adapter.
     */
    private int offsetMillis =0;
    private int background = WeatherUtils.backgroundRes;

    private boolean isCurrentAddress = false;

    public void setCurrentAddress(boolean currentAddress) {
        isCurrentAddress = currentAddress;
    }

    /**
     * Used only to pass a moon phase to the adapter. It must be set before showWeather runs to
     * take effect.
     */
    public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }

    /**
     * Packs the values under the keys onCreate reads back. The address_name key is the one whose
     * presence onCreate checks.
     */
    public static HourlyAddressFragment newInstance(String address, String timeZone, double lat, double lng, long time,int background) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + address);
        args.putString("address_name", address);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", lat);
        args.putDouble("longitude", lng);
        args.putLong("time", time);
        args.putInt("background", background);
        HourlyAddressFragment fragment = new HourlyAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments or address_name, every field stays unset and onCreateView falls back
        // to Fragment's default, which returns no view.
        if (bundle != null) {
            if (bundle.containsKey("address_name")) {
                addressName = bundle.getString("address_name");
                timeZone = bundle.getString("timeZone");
                latitude = bundle.getDouble("latitude");
                longitude = bundle.getDouble("longitude");
                time = bundle.getLong("time");
                background = bundle.getInt("background");
                weatherRequest = new WeatherRequest(this);
                DebugLog.loge("address_name: " + addressName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (addressName != null) {
                rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
                initViews();
                loadWeather();
                return rootView;
            } else {
                return super.onCreateView(inflater, container, savedInstanceState);
            }
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_background);
        bannerLayout = (LinearLayout)  rootView.findViewById(R.id.ll_banner_bottom);

        setupBanner();
        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);
        // The header starts with the date formatted without any zone offset. showWeather rewrites
        // it with offsetMillis once data arrives.
        timeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + WeatherUtils.getFormattedDate(getContext(), time * 1000L));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        WeatherUtils.loadImage(getContext(),background,backgroundImage);
    }

    public void loadWeather() {
        // The cache key has the form "lat,lng", for example "21.0,105.8". onSuccess saves under
        // the same format, so a later load finds the entry.
        String location = latitude + "," + longitude;
        WeatherEntity weatherEntity =  ApplicationModules.getInstants().getHourlyWeatherData(getContext(), time, location);
        if (weatherEntity !=null) {
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
        } else {

            // Offline with no cached entry: show a toast, hide the progress bar, and make no
            // request.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(),getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            } else {
                // The progress bar stays visible until onSuccess or onError hides it.
                weatherRequest.requestHourlyWeather(latitude, longitude, time);
            }
        }
    }

    public void setupBanner() {
        AdHelper.attachBannerAd(bannerLayout, WeatherConstants.hourDayBanner);
    }


    public void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            try {
                // The offset is in hours and may be fractional. For example, "5.5" gives
                // 5.5*3600000 = 19800000 ms. A missing or unparsable offset keeps the previous value, which
                // starts at 0.
                offsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException | NullPointerException ex) {}
            timeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateFormatter.formatDateWithOffset(getActivity(), time * 1000L, offsetMillis));
            // getHourly() is assumed to be non-null. A null data list leaves the previous items in
            // place.
            if (weatherEntity.getHourly().getData() != null) {
                hourlyItems.clear();
                hourlyItems.addAll(weatherEntity.getHourly().getData());
            }

            timeZone = weatherEntity.getTimezone();
            // Built in hourly mode with no day list, using the reply's timezone and the parsed
            // offset.
            adapter = new DetailsAdapter(getActivity(), hourlyItems, null, weatherEntity.getTimezone(), offsetMillis, WeatherConstants.hourlyType, isFahrenheit(), isTwelveHourFormat());
            // The moon phase is applied only when setDayData supplied a day.
            if(dayData!=null)
                adapter.setMoonPhase(dayData.getMoonPhase());
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if(hourlyItems.size()==0){
                listView.setVisibility(View.GONE);
            }else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String json, String key) {
        super.onSuccess(requestType, json, key);
        // The progress bar is hidden before the request type is checked, so any successful reply
        // removes it.
        progressBar.setVisibility(View.GONE);
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequest.setLoading(false);
            // A reply that fails to parse into an entity is ignored, so the list stays as it was.
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(json);
            if (weatherEntity != null) {
                try {
                    // A reply without a currently block is neither shown nor cached.
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        String location = String.valueOf(latitude) + "," + String.valueOf(longitude);
                        // Saved under the same time and "lat,lng" key that loadWeather looks up,
                        // so reopening the same place and day uses the cache.
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), time, location, weatherEntity);
                    }
                } catch (Exception e) {
                    // Failures from displaying or saving are logged and not rethrown.
                    DebugLog.loge( e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int status, String errorMessage) {
        super.onError(requestType, status, errorMessage);
        // A failed request only hides the progress bar. The list keeps whatever it showed before.
        progressBar.setVisibility(View.GONE);
    }

}
