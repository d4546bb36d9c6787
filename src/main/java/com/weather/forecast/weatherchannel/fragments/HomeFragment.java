/*
 * Shows the weather for one saved location on the home page, or a page of ad banners when that
 * location is marked as an ad page. Weather comes from a database cache keyed by latitude and
 * longitude, or from a network request whose onSuccess and onError callbacks return to this
 * fragment. Both paths end in updateUI, which fills the texts, the hourly list, the daily list and
 * the temperature chart. updateUI also sets weatherEntity, timezone, timezoneOffset, currently,
 * today and the hour and day lists, which the refresh methods, click handlers and detail dialogs
 * read afterwards. onCreateView must run before updateLocation or any refresh call, because it
 * binds every view through initViews.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.adapter.ChartDailyAdapter;
import com.weather.forecast.weatherchannel.adapter.DailyAdapter;
import com.weather.forecast.weatherchannel.adapter.HourlyAdapter;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.network.WeatherRequest;
import com.weather.forecast.weatherchannel.custom.ChartBarData;
import com.weather.forecast.weatherchannel.util.AdHelper;
import com.weather.forecast.weatherchannel.util.AppLinks;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherBackgroundMapper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.Pressure;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.weather.listener.ActionListener;
import com.weather.forecast.weatherchannel.weather.listener.ItemClickListener;
import com.weather.forecast.weatherchannel.weather.listener.LocationSelectListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Acts as its own pull-to-refresh, click, location, action and item-click listener. It reports
 * title, background, refresh state and screen changes to mainActivity, the host activity field it
 * inherits from BaseWeatherFragment.
 */
public class HomeFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LocationSelectListener, ActionListener, ItemClickListener {

    public int pagePosition = 0;
    private RecyclerView hourRecycler;
    private RecyclerView dayRecycler;
    private RecyclerView chartRecycler;
    private ImageView precipTypeImage, weatherHomeIcon, moonPhasesImage, rateButton, shareButton;
    private TextView temperatureText, temperatureUnitText, maxTemperatureText, minTemperatureText,
            windText, summaryText, hourTypeText, detailWeatherText, detailCurrentlyText, moonPhasesText,
            dateText, hourText, humidityText, precipitationText, apparentTempText, dewPointText,
            pressureText, cloudCoverText, uvIndexText, sunriseText, sunsetText, chanceOfRainText, rainProbabilityText;
    private LinearLayout detailCurrentlyLayout, detailWeatherLayout, nativeAdLayout, nativeHomeLayout,
            nativeAdBottomLayout, advancedAdsLayout, adsTwoLayout, adViewBottomLayout, homeWeatherLayout,
            clickLocationLayout;
    private RelativeLayout adsLayout;
    private ScrollView weatherScroll, adsScroll;
    private HourlyAdapter hourAdapter;
    private DailyAdapter dayAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set by updateLocation. When true, updateUI also writes the entity it shows into shared
     * preferences under "KEY_ADD_DATABASE_WEATHER".
     */
    private boolean saveToDatabase;
    private Address address = new Address();
    /**
     * Stays null until updateUI first runs. fetchWeather and onError treat null as "nothing shown
     * yet", so cached data fills an empty screen but does not replace data already on screen.
     */
    private WeatherEntity weatherEntity;
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    /**
     * Milliseconds added to UTC instants when formatting times for this location. For example,
     * 7200000 is a zone two hours ahead. It is also passed to the hourly adapter, the detail
     * dialogs and the hourly and daily list screens.
     */
    private int timezoneOffset = 0;
    private WeatherRequest weatherRequest;
    private View rootView;
    private WeatherDetailDialogs detailSheet;

    /**
     * Time zone id of the last shown entity. It is null until updateUI runs, and
     * refreshSunAndHours does nothing while it is null.
     */
    private String timezone;

    /**
     * The "Address" argument must be Serializable. onCreateView reads it back as the fragment's
     * starting address.
     */
    public static HomeFragment newInstance(Address address, boolean isLoad) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", isLoad);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // The add-location view is hidden once more than three addresses are saved, so four or
        // more hide it and three or fewer show it.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getAddLocationView().setVisibility(View.GONE);
        } else {
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }
        // Relies on the arguments set by newInstance, and replaces the empty Address the field
        // starts with.
        address = (Address) getArguments().getSerializable("Address");
        // The request is given this fragment as its listener, so its results arrive in onSuccess,
        // onError or onErrorResponse below.
        weatherRequest = new WeatherRequest(this);
        initViews();
        return rootView;
    }

    /**
     * Switches the page to a new address and decides between the ad page and the weather page. A
     * null address is ignored. The views bound in initViews must already exist. For a weather
     * page, cached data is shown at once and a network fetch starts only when there is no cache or
     * the cache is at least 30 minutes old.
     */
    public void updateLocation(Address mAddress, boolean isSaveToDatabase) {
        if (mAddress != null) {
            this.address = mAddress;
            saveToDatabase = isSaveToDatabase;
            boolean isAdsView = address.isAdView();

            assert mainActivity != null;
            if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
                mainActivity.getAddLocationView().setVisibility(View.GONE);
            } else {
                mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
            }

            // A current-location address with no name gets the localized "current location"
            // string, so the title set on the next line is not empty.
            if ((address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) && address.isCurrentAddress) {
                address.setFormatted_address(getContext().getString(R.string.txt_current_location));
            }
            mainActivity.setTitleText(address.getFormatted_address());
            // An ad page hides the weather, scrolls the ads to the top, uses the shared background
            // and hides the weather actions. No weather is loaded for it.
            if (isAdsView) {

                homeWeatherLayout.setVisibility(View.GONE);
                adsLayout.setVisibility(View.VISIBLE);
                adsScroll.fullScroll(ScrollView.FOCUS_UP);
                mainActivity.setWeatherBackground(WeatherUtils.backgroundRes);
                mainActivity.showWeatherActions(false);

            } else {
                mainActivity.showWeatherActions(true);
                homeWeatherLayout.setVisibility(View.VISIBLE);
                adsLayout.setVisibility(View.GONE);

                // Without geometry, the weather layout stays visible but empty, because there are
                // no coordinates to look up.
                if (address == null || address.getGeometry() == null)
                    return;

                String latitude = String.valueOf(address.getGeometry().getLocation().getLat());
                String longitude = String.valueOf(address.getGeometry().getLocation().getLng());

                // Looks up cached weather for these coordinates in the database.
                WeatherEntity result = ApplicationModules.getInstants().getWeatherData(getContext(), latitude, longitude);
                if (result != null) {
                    // Cached data 30 minutes old or older starts a new fetch. The cached data is
                    // still shown straight away, so the screen is not empty while the request
                    // runs.
                    if (System.currentTimeMillis() - result.getUpdatedTime() >= 1000 * 60 * 30)
                        fetchWeather();
                    updateUI(result);
                } else {
                    // With no cache, fetchWeather finds nothing fresh, so it goes to the network,
                    // or shows a no-network toast and stops the spinner.
                    fetchWeather();
                }
            }
        }
    }

    /**
     * On an ad page, a medium banner and the main banner fill the two ad slots. On a weather page,
     * the main banner goes at the bottom and a native ad view is attached, using appInstallAdView
     * when it is not null and contentAdView otherwise.
     */
    public void showAdsOrWeather() {
        if (address.isAdView()) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);

            AdHelper.attachBannerAd(nativeHomeLayout, WeatherConstants.mediumPageBanner);
            AdHelper.attachBannerAd(adsTwoLayout, WeatherConstants.mainBanner);

            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            homeWeatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);

            AdHelper.attachBannerAd(adViewBottomLayout, WeatherConstants.mainBanner);
            AdHelper.attachAdView(advancedAdsLayout, WeatherConstants.appInstallAdView == null ? WeatherConstants.contentAdView : WeatherConstants.appInstallAdView);
        }
    }

    /**
     * Takes one of three paths. Cache younger than 15 minutes is used without a request.
     * Otherwise, with network available, a progress dialog opens and a request is sent. Otherwise
     * the spinner stops and a toast appears. For example, a cache 10 minutes old is reused, while
     * one 20 minutes old leads to a request. Any exception thrown here is caught and ignored.
     */
    private void fetchWeather() {
        // All three levels are checked because the coordinates are read from the innermost
        // location object.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) return;

        double longitude = address.getGeometry().getLocation().getLng();
        double latitude = address.getGeometry().getLocation().getLat();
        DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
        try {
            WeatherEntity result = ApplicationModules.getInstants().getWeatherData(getContext(), latitude, longitude);
            if (result != null && System.currentTimeMillis() - result.getUpdatedTime() < 1000 * 60 * 15) {
                DebugLog.loge("\nUse data in DB - " + "Data updated: " + UtilsLib.getDateTime(result.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // Fresh cache is drawn only when nothing is on screen yet. A pull-to-refresh over
                // current data just stops the spinner and leaves the page as it is.
                if (weatherEntity == null) {
                    updateUI(result);
                }
                swipeRefresh.setRefreshing(false);
                mainActivity.setRefreshState(true);
            } else if (WeatherUtils.isNetworkAvailable(getContext())) {
                WeatherUtils.showProgressDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                // The progress dialog opened above is dismissed in onSuccess or onError when the
                // request finishes.
                weatherRequest.requestWeather(latitude, longitude, 0L);

            } else {
                swipeRefresh.setRefreshing(false);
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on here. fetchWeather stops it on the cache and no-network paths,
        // and the request callbacks stop it otherwise.
        swipeRefresh.setRefreshing(true);
        fetchWeather();
        mainActivity.setRefreshState(true);
    }

    /**
     * Binds every view from rootView and wires the listeners, so it must run before any method
     * that touches views. Both detail rows start hidden, and updateUI later shows them only when
     * some text is cut off.
     */
    public void initViews() {

        clickLocationLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the location header opens the location list in the host activity.
                mainActivity.openLocationList();
            }
        });
        advancedAdsLayout = (LinearLayout) rootView.findViewById(R.id.ll_advanced_native_ads);
        nativeHomeLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);

        nativeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        adViewBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        homeWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);

        detailCurrentlyLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_currently);
        detailWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_weather_detail);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        homeWeatherLayout.setVisibility(View.VISIBLE);

        detailCurrentlyLayout.setVisibility(View.GONE);
        detailWeatherLayout.setVisibility(View.GONE);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);

        assert mainActivity != null;
        detailCurrentlyText = (TextView) rootView.findViewById(R.id.tv_detail_currently);
        detailWeatherText = (TextView) rootView.findViewById(R.id.tv_detail_weather_detail);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        hourTypeText = (TextView) rootView.findViewById(R.id.tvHourType);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTemperatureText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = (TextView) rootView.findViewById(R.id.tv_rain_probability);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeImage = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        rateButton = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_share_home);
        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        chanceOfRainText = (TextView) rootView.findViewById(R.id.tv_chance_of_rain);
        precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = (TextView) rootView.findViewById(R.id.tv_uv_index);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        moonPhasesText = (TextView) rootView.findViewById(R.id.tv_moon_phases);
        weatherHomeIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
        moonPhasesImage = (ImageView) rootView.findViewById(R.id.iv_moon_phases);
        dayRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        chartRecycler = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
        hourRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
        TextView moreHour = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView moreDay = (TextView) rootView.findViewById(R.id.llMoreDay);

        // The native ad rows and the bottom banner row start hidden.
        nativeAdLayout.setVisibility(View.GONE);
        nativeAdBottomLayout.setVisibility(View.GONE);
        adViewBottomLayout.setVisibility(View.GONE);
        // The two "more" views and the two detail texts are routed to onClick below, which tells
        // them apart by view id.
        moreHour.setOnClickListener(this);
        moreDay.setOnClickListener(this);
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        detailCurrentlyText.setOnClickListener(this);
        detailWeatherText.setOnClickListener(this);

        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        // Pull-to-refresh is enabled only when the weather scroll is at the very top. Further down
        // the page, a downward swipe scrolls the content instead of starting a refresh.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLinks.shareApp(getActivity());
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherUtils.openRateDialog(getContext());

            }
        });
        // The address from the arguments may already be an ad page. In that case the ads are shown
        // from the start, before updateLocation is called.
        if (address != null && address.isAdView()) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * Only WEATHER_REQUEST responses are parsed. If parsing gives null, nothing is shown or saved,
     * but the spinner and the refresh state are still reset. A parsed result is stamped with the
     * address name and the current time, so the 15- and 30-minute freshness checks count from when
     * it was received. It is then shown, cached under a key built from the coordinates, and all
     * widgets are updated. The base class handler runs last.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String note) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setLoading(false);
            WeatherEntity result = WeatherUtils.parseWeatherEntity(response);
            if (result != null) {
                result.setAddressFormatted(address.getFormatted_address());
                result.setUpdatedTime(System.currentTimeMillis());
                updateUI(result);

                if(address != null) {
                    String latitude = String.valueOf(address.getGeometry().getLocation().getLat());
                    String longitude = String.valueOf(address.getGeometry().getLocation().getLng());
                    // The cache key is built from the same String.valueOf latitude and longitude
                    // form that updateLocation uses for its lookup.
                    String weatherDataKey = ApplicationModules.getKeyWeatherData(latitude, longitude);
                    ApplicationModules.getInstants().saveWeatherData(getContext(), weatherDataKey, result);
                }
                WeatherUtils.updateAllWidgets(getContext());
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setRefreshState(true);
        }
        super.onSuccess(requestType, response, note);
    }

    /**
     * Renders one weather entity into the whole page and stores it, with its time zone and lists,
     * in the fields the other methods read. It works out the display offset, the texts in the
     * units chosen in preferences, the hourly adapter, the daily list and chart, and the
     * background. Then it queues checks that show the detail rows when text is cut off. A null
     * entity only shows the weather actions.
     */
    private void updateUI(WeatherEntity weatherSavedInDatabase) {

        mainActivity.showWeatherActions(true);
        if (weatherSavedInDatabase != null) {
            if (saveToDatabase) {
                PreferenceHelper.saveObjectSPR(weatherSavedInDatabase, "KEY_ADD_DATABASE_WEATHER", getContext());
            }
            DebugLog.logd("updateUI");

            weatherEntity = weatherSavedInDatabase;
            try {
                // The offset field is read as hours and turned into milliseconds. For example,
                // "5.5" gives 5.5 * 3600000 = 19800000 ms. If it is missing or fails to parse, the earlier
                // offset is kept, and the branches below replace it in any case.
                timezoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException | NullPointerException ignored) {
            }
            // The offset parsed above is replaced in both branches. The current location uses the
            // device's default zone, and any other address uses the entity's zone id. Each takes
            // the raw offset plus DST savings when DST applies now. For example, 3600000 + 3600000
            // = 7200000. TimeZone.getTimeZone returns GMT, with offset 0, for an id it does not
            // recognize.
            int timezoneOffsetNew = 0;
            if (address.isCurrentAddress) {
                timezoneOffsetNew = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                    timezoneOffsetNew += TimeZone.getDefault().getDSTSavings();
                if (timezoneOffset != timezoneOffsetNew) {
                    timezoneOffset = timezoneOffsetNew;
                }
            } else {
                TimeZone timeZoneTmp = TimeZone.getTimeZone(weatherSavedInDatabase.getTimezone());
                timezoneOffsetNew = timeZoneTmp.getRawOffset();
                if (timeZoneTmp.inDaylightTime(Calendar.getInstance().getTime())) {
                    DebugLog.logd("--------\ninDaylightTime - TimeZone: " + weatherSavedInDatabase.getTimezone() + "\n--------");
                    timezoneOffsetNew += timeZoneTmp.getDSTSavings();
                }
                if (timezoneOffset != timezoneOffsetNew) {
                    timezoneOffset = timezoneOffsetNew;
                }
            }

            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);

            // A summary that contains "Humid" (case-sensitive) swaps in the humidity drawable. The
            // chosen icon is used for both the main weather image and the precipitation image.
            currently = weatherEntity.getCurrently();
            int icon = WeatherUtils.getLargeWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
            timezone = weatherEntity.getTimezone();
            // The date line is built from the current time, not the data's time: the weekday in
            // the "EEE." pattern followed by the date, both shifted by the location's offset.
            dateText.setText(DateFormatter.formatWithOffset(System.currentTimeMillis(), timezoneOffset, "EEE.") + DateFormatter.formatDateWithOffset(getContext(), System.currentTimeMillis(), timezoneOffset));
            // The data's times are in seconds and are multiplied by 1000 for the formatter.
            hourText.setText(DateFormatter.formatWithOffset(currently.getTime() * 1000L, timezoneOffset, "HH:mm"));
            summaryText.setText(WeatherUtils.translateCondition(currently.getSummary(), getContext()));

            hourlyData = weatherSavedInDatabase.getHourly().getData();
            dailyData = weatherSavedInDatabase.getDaily().getData();

            // The daily list must hold at least one day. Entry 0 is treated as today for sunrise,
            // sunset, min/max and moon phase.
            today = dailyData.get(0);
            // The 24-hour form uses "HH:mm", and the 12-hour form adds the AM/PM marker through
            // "hh:mm a".
            if (!isTwelveHourFormat()) {
                sunriseText.setText(DateFormatter.formatWithOffset(weatherSavedInDatabase.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetText.setText(DateFormatter.formatWithOffset(weatherSavedInDatabase.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatWithOffset(weatherSavedInDatabase.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatWithOffset(weatherSavedInDatabase.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }

            updateHourText();

            // Temperatures arrive in Fahrenheit and are converted only for Celsius display. A
            // Celsius reading that rounds to 1 through 9 gets a leading zero, so 5.4 shows as
            // "05". Readings of 0, negative values and 10 or more are not padded.
            if (isFahrenheit()) {
                temperatureText.setText(String.valueOf(Math.round(currently.getTemperature())));
                minTemperatureText.setText(String.valueOf(Math.round(today.getTemperatureMin())));
                maxTemperatureText.setText(String.valueOf(Math.round(today.getTemperatureMax())));
                temperatureUnitText.setText("F");
            } else {
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                        & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }
                minTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
                maxTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
                temperatureUnitText.setText("C");
            }
            // Cloud cover and humidity are fractions, so 0.42 shows as "42%".
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + "%");
            uvIndexText.setText(WeatherUtils.getUvLabel(getContext(), currently.getUvIndex()));
            weatherHomeIcon.setImageResource(icon);
            humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + "%");

            // The moon phase arrives as a string and is parsed as a double before the name and
            // icon are looked up.
            moonPhasesText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()),
                    getContext()));
            moonPhasesImage.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Builds text such as "(label) 50%". A probability of "0.5" gives 50, null is read as
            // "0", and text that cannot be parsed gives " 0". The same string fills both rain
            // views.
            StringBuilder rainInfo = new StringBuilder();
            rainInfo.append("(").append(WeatherUtils.getPrecipitationLabel(getContext(), currently.getPrecipType())).append(")");

            try {
                rainInfo.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                rainInfo.append(" 0");
            }
            rainInfo.append("%");
            chanceOfRainText.setText(rainInfo.toString().trim());
            rainProbabilityText.setText(rainInfo.toString().trim());

            // Keeps at least one integer digit, at most six decimals, and drops trailing zeros.
            // For example, 0.1 gives "0.1", 2.0 gives "2" and 0.1234567 gives "0.123457".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");


            // Dew point and feels-like temperature follow the same Fahrenheit-or-Celsius rule as
            // the main temperature, but with no zero padding.
            if (isFahrenheit()) {
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTempText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));

            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                apparentTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));

            }

            // Wind speed arrives in miles per hour. The preference defaults to km/h. Any stored
            // value other than km/h or m/s shows the raw mph figure with the miles label. The
            // compass direction from the bearing is appended after a comma.
            StringBuilder windInfo = new StringBuilder();
            if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windInfo.append(String.valueOf(Math.round(WeatherUtils.milesToKm(currently.getWindSpeed()))));
                windInfo.append(" ").append(getContext().getString(R.string.distance_km));
            } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windInfo.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))));
                windInfo.append(" ").append(getContext().getString(R.string.distance_ms));
            } else {
                windInfo.append(String.valueOf(Math.round(currently.getWindSpeed())));
                windInfo.append(" ").append(getContext().getString(R.string.distance_mi));
            }

            windInfo.append(", ").append(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
            windText.setText(windInfo.toString());

            // Intensity arrives in inches. It is converted to millimetres when the preference is
            // mm, which is the default, and shown in inches for any other value.
            if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
            }

            // Pressure arrives in hPa. mmHg and inHg are converted. hPa and the default mbar show
            // the same rounded number, for example 1013.25 as "1013", and differ only in the unit
            // label.
            if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf((Math.round(WeatherUtils.hpaToMmHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf((Math.round(WeatherUtils.hpaToInHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf((Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_hPa)));
            } else {
                pressureText.setText(String.valueOf((Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_mbar)));
            }

            // The adapter captures the temperature unit, clock format and offset when it is built.
            // This is why the refresh methods build a new one instead of only notifying the old
            // one.
            hourAdapter = new HourlyAdapter(getContext(), hourlyData, timezoneOffset, isFahrenheit(), isTwelveHourFormat(), this, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourRecycler.setLayoutManager(mLayoutManager);
            hourRecycler.setItemAnimator(new DefaultItemAnimator());
            hourRecycler.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();

            // setupDailyList also rebuilds the temperature chart from weatherEntity, which was set
            // above.
            setupDailyList();
            precipTypeImage.setImageResource(icon);
            mainActivity.setWeatherBackground(WeatherBackgroundMapper.getBackgroundResource(currently.getIcon()));
            // Registers the same top-of-scroll rule for pull-to-refresh that initViews sets.
            weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (weatherScroll.getScrollY() == 0)
                        swipeRefresh.setEnabled(true);
                    else
                        swipeRefresh.setEnabled(false);
                }
            });
            // Show the detail row only when the summary text does not fit
            summaryText.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after the summary has been laid out with its new text, because whether
                    // it is ellipsized can only be measured then.
                    if (WeatherUtils.isTextEllipsized(summaryText)) {
                        detailCurrentlyLayout.setVisibility(View.VISIBLE);
                    } else {
                        detailCurrentlyLayout.setVisibility(View.GONE);
                    }
                }
            });
            updateDetailVisibility();
            scrollHourToStart();
        }
    }

    /**
     * Hides the detail-weather row first, then queues a check on the Handler's looper, the main
     * thread when called from updateUI. The row is shown if any of the eleven metric texts is cut
     * off, so a shorter update hides it again.
     */
    private void updateDetailVisibility() {
        detailWeatherLayout.setVisibility(View.GONE);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (WeatherUtils.isTextEllipsized(humidityText) || WeatherUtils.isTextEllipsized(chanceOfRainText)
                        || WeatherUtils.isTextEllipsized(precipitationText) || WeatherUtils.isTextEllipsized(apparentTempText)
                        || WeatherUtils.isTextEllipsized(sunriseText) || WeatherUtils.isTextEllipsized(dewPointText)
                        || WeatherUtils.isTextEllipsized(cloudCoverText) || WeatherUtils.isTextEllipsized(uvIndexText)
                        || WeatherUtils.isTextEllipsized(pressureText) || WeatherUtils.isTextEllipsized(moonPhasesText)
                        || WeatherUtils.isTextEllipsized(sunsetText)) {

                    detailWeatherLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only right-to-left layouts scroll the hourly list back to item 0. The scroll is posted so it
     * runs after the new adapter's layout.
     */
    private void scrollHourToStart() {
        if (WeatherUtils.isRtlLayout(getContext())) {
            try {
                hourRecycler.post(() -> hourRecycler.scrollToPosition(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the daily list with the zone id rather than the millisecond offset, then builds the
     * chart. On API 24 and above, the list gets a minimum width of 56dp per day, so 7 days give
     * 392dp. Any exception is logged, which can leave the list or chart unchanged.
     */
    public void setupDailyList() {
        try {
            dayAdapter = new DailyAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dayRecycler.setLayoutManager(mLayoutManager);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            dayRecycler.setAdapter(dayAdapter);
            buildChartData();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dayRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Does nothing when there is no daily data. The first pass rounds each day's max and min, in
     * the chosen unit, and records each bar's span. The second copies the week's largest span,
     * lowest min and highest max into every bar. The third converts these to pixels to find a
     * height shared by all bars.
     */
    public void buildChartData() {
        if (weatherEntity != null && weatherEntity.getDaily() != null && !weatherEntity.getDaily().getData().isEmpty()) {
            ArrayList<ChartBarData> chartArrayList = new ArrayList<>();
            int maxHeightBar = 0;
            int currentHeightBar;

            int weekMaxTemp = 0;
            int weekMinTemp = 0;

            for (com.weather.forecast.weatherchannel.models.weather.DataDay dataDay : weatherEntity.getDaily().getData()) {
                double maxDay = dataDay.getTemperatureMax();
                double minDay = dataDay.getTemperatureMin();
                if (!isFahrenheit()) {
                    maxDay = WeatherUtils.fahrenheitToCelsius(maxDay);
                    minDay = WeatherUtils.fahrenheitToCelsius(minDay);
                }
                maxDay = Math.round(maxDay);
                minDay = Math.round(minDay);
                // heightBar is the day's rounded span, so a max of 70 and a min of 50 give 20.
                currentHeightBar = (int) Math.abs(maxDay - minDay);
                if (maxHeightBar < currentHeightBar) {
                    maxHeightBar = currentHeightBar;
                }
                // weekMaxTemp starts at 0. The second clause lets a negative maximum replace that
                // starting 0, so daily maxima of -5 then -2 give -2.
                if (weekMaxTemp < maxDay || (weekMaxTemp == 0 && maxDay < 0)) {
                    weekMaxTemp = (int) maxDay;
                }
                // weekMinTemp is the lowest daily minimum, starting from the first day.
                if (chartArrayList.isEmpty() || weekMinTemp > minDay) {
                    weekMinTemp = (int) minDay;
                }
                chartArrayList.add(new ChartBarData(
                        currentHeightBar,
                        (int) minDay,
                        (int) maxDay
                ));
            }
            // Each bar carries the week-wide values, so the chart adapter can scale each bar
            // without seeing the others.
            for (int i = 0; i < chartArrayList.size(); i++) {
                chartArrayList.get(i).maxHeightBar = maxHeightBar;
                chartArrayList.get(i).minDayTemp = weekMinTemp;
                chartArrayList.get(i).maxDayTemp = weekMaxTemp;
            }
            maxHeightBar = 0;
            int barOffsetPx;
            // Worked example: if 120dp is 240px and the largest span is 20, pxPerDegree is 240/20
            // = 12. A bar with heightBar 20 and maxTemp 70, in a week whose maximum is 80, needs
            // 240 + 12*10 = 360px. Integer division truncates, so a span of 7 gives 240/7 = 34 per
            // degree.
            for (int i = 0; i < chartArrayList.size(); i++) {
                ChartBarData bar = chartArrayList.get(i);
                int barHeightPx = (UtilsLib.convertDPtoPixel(getContext(), 120)) / bar.maxHeightBar * bar.heightBar;
                int pxPerDegree = (UtilsLib.convertDPtoPixel(getContext(), 120)) / bar.maxHeightBar;
                barOffsetPx = barHeightPx + (pxPerDegree * Math.abs(bar.maxDayTemp - bar.maxTemp));
                if (maxHeightBar < barOffsetPx) {
                    maxHeightBar = barOffsetPx;
                }
            }
            // Adds 55dp of headroom to the tallest need, for example 360 + 110 = 470px at 2x
            // density. Every bar gets this same parentHeight.
            maxHeightBar = maxHeightBar + UtilsLib.convertDPtoPixel(getContext(), 55);
            for (int i = 0; i < chartArrayList.size(); i++) {
                chartArrayList.get(i).parentHeight = maxHeightBar;
            }
            setupChart(chartArrayList);
        }
    }

    /**
     * Builds a new chart adapter each time it is called. It gets the same 56dp-per-day minimum
     * width rule as the daily list on API 24 and above.
     */
    public void setupChart(ArrayList<ChartBarData> data) {
        ChartDailyAdapter adapter = new ChartDailyAdapter(getContext(), data);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        chartRecycler.setLayoutManager(mLayoutManager);
        chartRecycler.setItemAnimator(new DefaultItemAnimator());
        chartRecycler.setAdapter(adapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Redraws every temperature from the stored currently and today in the current unit, with the
     * same zero-padding rule as updateUI. It also rebuilds the hourly adapter, the daily list and
     * the chart, because they capture the unit when built. Before updateUI has run, these read the
     * empty default objects.
     */
    @Override
    public void refreshTemperature() {
        super.refreshTemperature();
        if (isFahrenheit()) {
            apparentTempText.setText("" + Math.round(currently.getApparentTemperature()));
            temperatureText.setText("" + Math.round(currently.getTemperature()));
            minTemperatureText.setText("" + Math.round(today.getTemperatureMin()));
            maxTemperatureText.setText("" + Math.round(today.getTemperatureMax()));
            temperatureUnitText.setText("F");
            dewPointText.setText("" + Math.round(currently.getDewPoint()));

        } else {
            dewPointText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())));
            apparentTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
            minTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
            maxTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
            temperatureUnitText.setText("C");
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                    & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }
        }
        hourAdapter = new HourlyAdapter(getContext(), hourlyData, timezoneOffset, isFahrenheit(), isTwelveHourFormat(), this, this);
        hourRecycler.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();
        setupDailyList();
    }

    /**
     * Redraws only the precipitation intensity from the stored currently, using the same unit rule
     * and number format as updateUI.
     */
    @Override
    public void refreshPrecipitation() {
        super.refreshPrecipitation();

        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
                Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils
                    .inToMm(currently.getPrecipIntensity()))
                    + " " + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity())
                    + " " + getContext().getString(R.string.unit_in));
        }
    }

    /**
     * Redraws only the pressure text from the stored currently, using the same preference checks
     * as updateUI. mbar is the fallback.
     */
    @Override
    public void refreshPressure() {
        super.refreshPressure();
        if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
            pressureText.setText(String.valueOf((Math.round(WeatherUtils.hpaToMmHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_mmHg)));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
            pressureText.setText(String.valueOf((Math.round(WeatherUtils.hpaToInHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_inHg)));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
            pressureText.setText(String.valueOf((Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_hPa)));
        } else {
            pressureText.setText(String.valueOf((Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_mbar)));
        }
    }

    /**
     * Rebuilds only the wind text from the stored currently, using the same unit rule and
     * direction suffix as updateUI.
     */
    @Override
    public void refreshWind() {
        super.refreshWind();
        StringBuilder windInfo = new StringBuilder();
        if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            windInfo.append(String.valueOf(Math.round(WeatherUtils.milesToKm(currently.getWindSpeed()))));
            windInfo.append(" ").append(getContext().getString(R.string.distance_km));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            windInfo.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))));
            windInfo.append(" ").append(getContext().getString(R.string.distance_ms));
        } else {
            windInfo.append(String.valueOf(Math.round(currently.getWindSpeed())));
            windInfo.append(" ").append(getContext().getString(R.string.distance_mi));
        }

        windInfo.append(", ").append(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
        windText.setText(windInfo.toString());
    }

    @Override
    public void refreshSunAndHours() {
        super.refreshSunAndHours();
        // timezone is set only by updateUI, so this block runs only once data has been shown. It
        // reuses the stored offset rather than recomputing it, and rebuilds the hourly adapter
        // because the clock format is captured when the adapter is built.
        if (timezone != null) {
            if (!isTwelveHourFormat()) {
                sunriseText.setText(DateFormatter.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetText.setText(DateFormatter.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }
            updateHourText();
            hourAdapter = new HourlyAdapter(getContext(), hourlyData, timezoneOffset, isFahrenheit(), isTwelveHourFormat(), this, this);
            hourRecycler.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshDate() {
        super.refreshDate();

        // Uses the current time, so a later call moves the date forward once midnight passes in
        // the location's zone.
        dateText.setText(DateFormatter.formatWithOffset(System.currentTimeMillis(), timezoneOffset, "EEE.") + DateFormatter.formatDateWithOffset(getContext(), System.currentTimeMillis(), timezoneOffset));

    }

    /**
     * Closes the dialog and spinner. For a weather request, it also clears the loading flag and
     * shows the error text when it is not empty. Then it falls back to cached data, but only when
     * nothing is on screen yet, so an older cache does not replace data already shown. The base
     * class handler runs last.
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String errorMsg) {
        WeatherUtils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setLoading(false);
            mainActivity.setRefreshState(true);
            swipeRefresh.setRefreshing(false);
            if (!errorMsg.isEmpty()) {
                showToast(errorMsg);
            }
        }
        // Fall back to the weather data cached in the database
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();

            WeatherEntity result = ApplicationModules.getInstants().getWeatherData(getContext(), latitude, longitude);
            if (result != null && weatherEntity == null) {
                updateUI(result);
            }
        }
        super.onError(requestType, errorCode, errorMsg);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base class handles the error first, then the spinner is stopped so it does not keep
        // running.
        super.onErrorResponse(error);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Each "more" button opens its list only when data exists. It passes the lists, zone id,
        // offset, background and address name in a Bundle, and locks the navigation drawer closed
        // while that screen is on top.
        switch (v.getId()) {
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyFragment = new HourlyListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffset);
                    bundle.putInt("KEY_BACKGROUND", WeatherBackgroundMapper.getBackgroundResource(currently.getIcon()));
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyFragment.setArguments(bundle);

                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.addFragment(mainActivity.hourlyFragment, true);
                }
                break;
            case R.id.llMoreDay:
                if (dailyData.size() != 0) {
                    mainActivity.dailyFragment = new DailyListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffset);
                    bundle.putInt("KEY_BACKGROUND", WeatherBackgroundMapper.getBackgroundResource(currently.getIcon()));
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.addFragment(mainActivity.dailyFragment, true);
                }
                break;
            case R.id.tv_detail_currently:
                // Both detail dialogs share one WeatherDetailDialogs instance, created on first
                // use and reused afterwards.
                if (detailSheet == null) {
                    detailSheet = new WeatherDetailDialogs();
                }
                detailSheet.showCurrentlyDialog(getContext(), currently, timezoneOffset, today);
                break;
            case R.id.tv_detail_weather_detail:
                if (detailSheet == null) {
                    detailSheet = new WeatherDetailDialogs();
                }
                detailSheet.showWeatherDetailDialog(getContext(), weatherEntity, currently, timezoneOffset);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAction(View v, boolean hasFocus) {
    }

    /**
     * A tap on a day's weekday label opens the hourly screen for that day. The position indexes
     * the daily data, whose time and entry are passed on together with the coordinates and
     * background. Any exception, such as missing geometry or an index past the data, is only
     * logged, and nothing opens.
     */
    @Override
    public void onItemClick(View v, final int position, boolean isChecked) {
        switch (v.getId()) {
            case R.id.tv_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String addressFormatted = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double longitude = address.getGeometry().getLocation().getLng();
                        long timeStamp = weatherEntity.getDaily().getData().get(position).getTime();

                        mainActivity.hourlyAddressFragment = HourlyAddressFragment.newInstance(
                                addressFormatted,
                                timezone,
                                latitude,
                                longitude,
                                timeStamp,
                                WeatherBackgroundMapper.getBackgroundResource(currently.getIcon())
                        );
                        if (address.isCurrentAddress) {
                            mainActivity.hourlyAddressFragment.setCurrentAddress(true);
                        }
                        mainActivity.hourlyAddressFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.addFragment(mainActivity.hourlyAddressFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }
    }

    @Override
    public void onItemTouch(View v, int position) {
        // Reads the id and discards it, so a touch has no effect.
        v.getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Formats the current time with the location's offset. In 24-hour mode the AM/PM text is
     * cleared. In 12-hour mode the time and the marker go into separate views, so 14:05 shows as
     * "02:05" plus the locale's PM marker. Any exception is ignored and the old text stays.
     */
    @Override
    public void updateHourText() {
        try {
            if (!isTwelveHourFormat()) {
                hourText.setText(DateFormatter.formatNow(timezoneOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(DateFormatter.formatNow(timezoneOffset, "hh:mm"));
                hourTypeText.setText(DateFormatter.formatNow(timezoneOffset, "a"));
            }
        } catch (Exception e) {
        }
    }

}
