/*
 * Builds and fills the two pages of a lock screen ViewPager from one WeatherEntity. Page 0 shows a
 * live clock, current conditions, an hourly strip, an ad slot and an unlock bar; page 1 shows
 * detailed current readings with hourly and daily lists. The constructor stores the weather and
 * its timezone offset, registers with three WeatherConstants listener hubs and a minute-tick
 * receiver, and may start ad loads into static WeatherConstants views that the pages attach later.
 * refreshData swaps in new weather and sets this adapter on the pager again so both pages are
 * rebound, while destroyItem and unregisterTimeReceiver release the registrations. The tick
 * receiver drives updateTime, which writes into the clock views captured when page 0 was bound.
 */
package com.weather.forecast.weatherchannel.adapter;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.FeatureFlags;
import com.weather.forecast.weatherchannel.util.AdHelper;
import com.weather.forecast.weatherchannel.util.AlarmScheduler;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.NotificationScheduler;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.service.AlarmService;
import com.weather.forecast.weatherchannel.service.ServiceLockScreen;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.weather.listener.ActionListener;
import com.weather.forecast.weatherchannel.weather.listener.ItemClickListener;
import com.weather.forecast.weatherchannel.weather.listener.LockScreenPageCallback;
import com.weather.forecast.weatherchannel.weather.customview.UnlockBar;
import com.weather.forecast.weatherchannel.weather.listener.data.DataListener;
import com.weather.forecast.weatherchannel.weather.listener.settings.SettingsListener;
import com.weather.forecast.weatherchannel.weather.listener.time.TimeListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/*****************************************************************************
 * LockScreenPagerAdapter shows the two lock screen pages:
 * page 0 with the clock, current weather, hourly list and unlock bar,
 * page 1 with the current weather details and the hourly and daily forecast.
 *****************************************************************************/
public class LockScreenPagerAdapter extends PagerAdapter implements
        ItemClickListener, DataListener, SettingsListener, TimeListener {

    /**
     * Current forecast used by both binders; may be null, in which case page 0 shows only its
     * controls and page 1 is inflated but left unfilled.
     */
    private WeatherEntity weather;
    private Context context;
    /**
     * Clock views taken from page 0 during bindBannerView; they stay null until that page is
     * bound, and updateTime does nothing while they are null.
     */
    private TextView hourText;
    private TextView ampmText;
    private ActionListener actionListener;
    private LockScreenPageCallback weatherCallback;
    /**
     * Consulted by the settings dialog each time it opens and on every toggle, to decide whether
     * the daily notification switch may act.
     */
    private NotificationScheduler notificationChecker;
    private ViewPager viewPager;
    /**
     * Place's UTC offset in milliseconds, handed to the hourly adapters and to the sunrise and
     * sunset formatting; it stays 0 when the weather has no parseable offset.
     */
    private int timezoneOffset = 0;
    /**
     * Place name shown on both pages; the constructor's value is kept until refreshData receives
     * weather with a formatted address.
     */
    private String locationName;
    private RefreshListener refreshListener;

    //Creates a new LockScreenPagerAdapter
    public LockScreenPagerAdapter(Service service,
                                  WeatherEntity weather,
                                  String location,
                                  ActionListener actionListener,
                                  RefreshListener refreshListener,
                                  LockScreenPageCallback weatherCallback,
                                  NotificationScheduler notificationChecker,
                                  ViewPager viewPager) {
        // The Service doubles as the Context for inflation, receivers, preferences, alarms and
        // dialogs, so it must outlive this adapter.
        context = service;
        this.weather = weather;
        this.actionListener = actionListener;
        this.refreshListener = refreshListener;
        this.weatherCallback = weatherCallback;
        this.locationName = location;
        // These registrations are undone in destroyItem, or in unregisterTimeReceiver when the
        // owner is torn down with the pages still in place.
        WeatherConstants.WeatherCacheUtils.addListener(this);
        WeatherConstants.WidgetUpdater.addListener(this);
        WeatherConstants.ForecastSync.addListener(this);
        this.notificationChecker = notificationChecker;
        this.viewPager = viewPager;
        // ACTION_TIME_TICK is broadcast once a minute, so the clock on page 0 advances without
        // polling; this registration must be matched by unregisterTimeReceiver or the Service
        // leaks the receiver.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Ads are requested only when featureB is on; otherwise the static ad views are never
        // created here and the pages attach whatever WeatherConstants already holds.
        if (FeatureFlags.featureB) {
            loadBannerAd();
            loadNativeAd();
        }

        if (weather != null) {
            // parseFloat throws NullPointerException on a null offset and NumberFormatException on
            // non-numeric text; both leave timezoneOffset at 0. Example: an offset of "5.5" gives
            // 5.5 * 3,600,000 = 19,800,000 ms, well inside the int range.
            try {
                //The offset is given in hours, stored in milliseconds.
                timezoneOffset =
                        (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException | NullPointerException ignored) {}
        }
    }

    /**
     * Unregistering twice, or after the receiver was never registered, throws
     * IllegalArgumentException; it is logged here so repeated teardown does not crash. The
     * listeners registered in the constructor are released here as well.
     */
    public void unregisterTimeReceiver() {
        // The listener removals run before the receiver is unregistered, so they still happen when
        // unregisterReceiver throws.
        WeatherConstants.WeatherCacheUtils.removeListener(this);
        WeatherConstants.WidgetUpdater.removeListener(this);
        WeatherConstants.ForecastSync.removeListener(this);
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Builds the medium banner into the static WeatherConstants.lockBannerAdView, which
     * bindDetailsView attaches to page 1; the shared static lets the ad survive page rebuilds.
     */
    private void loadBannerAd() {
        if (FeatureFlags.featureB) {

            WeatherConstants.lockBannerAdView = AdHelper.createBanner(context,
                    context.getString(R.string.banner_medium_ad_lock_screen), new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // The banner is hidden until it has content, so a failed request
                            // leaves no empty space on page 1.
                            WeatherConstants.lockBannerAdView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            WeatherConstants.lockBannerAdView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            // Opening an ad notifies the owner through refreshListener, which may
                            // be null and is checked before use.
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                        }
                    });
        }
    }

    private void loadNativeAd() {
        if (FeatureFlags.featureB) {
            // Same pattern as the banner, but the result goes into
            // WeatherConstants.lockNativeAdView, which bindBannerView places in the left slot of
            // page 0.
            WeatherConstants.lockNativeAdView = AdHelper.createLockScreenBanner(context,
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Unlike the banner listener, these callbacks check the static view
                            // for null before changing its visibility.
                            if (WeatherConstants.lockNativeAdView != null) {
                                WeatherConstants.lockNativeAdView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (WeatherConstants.lockNativeAdView != null) {
                                WeatherConstants.lockNativeAdView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                        }
                    });
        }
    }

    // Takes the newly fetched weather, with its place name, and draws both pages again from it.
    // Setting the adapter again destroys the pages and builds them in order, page 0 first, as
    // instantiateItem needs.
    public void refreshData(WeatherEntity weather) {
        // A null weather is accepted; the pages are still rebuilt but show no weather values.
        this.weather = weather;
        if (weather != null) {
            if (weather.getAddressFormatted() != null) {
                // A null address keeps the earlier name rather than blanking it.
                locationName = weather.getAddressFormatted();
            }
            try {
                // On a bad or missing offset the previous offset is kept, not reset to 0.
                timezoneOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException | NullPointerException ignored) {}
        }
        // setAdapter resets the pager to page 0, so the current page is saved first and restored
        // after the rebuild, without a scroll animation.
        int currentPage = viewPager.getCurrentItem();
        viewPager.setAdapter(this);
        viewPager.setCurrentItem(currentPage, false);
    }

    //Return the number of views available.
    @Override
    public int getCount() {
        // Fixed page count; instantiateItem handles exactly positions 0 and 1.
        return 2;
    }

    //Listener callbacks that need no work on the lock screen.
    @Override
    public void onDataLoaded() {
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onSettingsChanged() {
    }

    @Override
    public void onUnitChanged() {
    }

    //Stops the ViewPager from intercepting the following touch events.
    @Override
    public void onItemTouch(View view, int position) {
        // Stops the pager from taking over a touch that began on an hourly item, so a sideways
        // drag scrolls the hourly list instead of changing page. Both HourlyAdapter instances
        // receive this adapter as their listener.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    // Instantiates a layout for pages in the ViewPager.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Placeholder returned only for a position other than 0 or 1, which getCount never
        // produces.
        View view = new View(context);

        //Inflate views & set instantiated item position.
        switch (position) {
            case 0:
                // Inflated with a null parent and then added by hand, so the layout's root layout
                // params are not applied from the container.
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                // The insertion index matches the page position; index 1 below is valid only if
                // page 0 is already in the container, which is why the pages must be built in
                // order.
                container.addView(view, 0);
                // Each page build gets a fresh ViewHolder, so the settings dialog cached in it
                // lasts only as long as that page instance.
                bindBannerView(view, new ViewHolder());
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                container.addView(view, 1);
                bindDetailsView(view, new ViewHolder());
                break;
        }
        return view;
    }

    //Loads page with weather & date details given entity.
    private void bindDetailsView(View view, ViewHolder holder) {
        // Without weather the page keeps its inflated defaults. Unlike bindBannerView, this method
        // has no try block, so an exception from missing data here reaches instantiateItem.
        if (weather != null) {

            int icon = WeatherUtils
                    .getLargeWeatherIcon(weather
                            .getCurrently().getIcon());
            //humid conditions use the humidity icon
            if (weather.getCurrently().getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }

            // Units are stored as strings; Boolean.parseBoolean returns true only for "true"
            // ignoring case, so a missing or null value means Celsius and 24-hour time.
            boolean isF = Boolean.parseBoolean(
                    PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
            boolean is12h = Boolean.parseBoolean(
                    PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            holder.bannerAdLayout = (LinearLayout) view
                    .findViewById(R.id.ll_ads_banner_lock_screen);
            holder.topAdLayout = (LinearLayout) view
                    .findViewById(R.id.ll_native_adview_lock_top);
            holder.bottomAdLayout = (LinearLayout) view
                    .findViewById(R.id.ll_native_adview_lock_botton);

            // Page 1 receives the static banner built in loadBannerAd; the top and bottom ad
            // layouts are looked up but not filled here.
            AdHelper.attachBannerAd(holder.bannerAdLayout, WeatherConstants.lockBannerAdView);

            holder.temperatureDetailsText = (TextView) view
                    .findViewById(R.id.tv_temperature_lock_details);
            holder.temperatureTypeDetailsText = (TextView) view
                    .findViewById(R.id.tv_type_temperature_details);
            holder.maxTemperatureDetailsText = (TextView) view
                    .findViewById(R.id.tv_temperature_max_lock_details);
            holder.minTemperatureDetailsText = (TextView) view
                    .findViewById(R.id.tv_temperature_min_lock_details);
            holder.windDetailsText = (TextView) view
                    .findViewById(R.id.tv_wind_details);
            holder.windSpeedDetailsText = (TextView) view
                    .findViewById(R.id.tv_wind_speed_details);
            holder.summaryDetailsText = (TextView) view
                    .findViewById(R.id.tv_summary_details);

            holder.precipIcon = (ImageView) view
                    .findViewById(R.id.iv_precip_type_lock_details);
            holder.dayDetailsList = (RecyclerView) view
                    .findViewById(R.id.rv_day_lock_details);
            holder.hourDetailsList = (RecyclerView) view
                    .findViewById(R.id.rv_hour_lock_details);

            holder.nameText = (TextView) view
                    .findViewById(R.id.tv_name_lock);

            holder.humidityText = (TextView) view
                    .findViewById(R.id.tvHumidityLock);
            holder.precipitationText = (TextView) view
                    .findViewById(R.id.tvPrecipitationLock);
            holder.windChillDetailsText = (TextView) view
                    .findViewById(R.id.tvWindChillLock);
            holder.sunriseText = (TextView) view
                    .findViewById(R.id.tvSunriseLock);

            holder.dewPointText = (TextView) view
                    .findViewById(R.id.tvDewPointLock);
            holder.cloudCoverText = (TextView) view
                    .findViewById(R.id.tvCloudCoverLock);
            holder.pressureText = (TextView) view
                    .findViewById(R.id.tvPressureLock);
            holder.sunsetText = (TextView) view
                    .findViewById(R.id.tvSunsetLock);

            holder.weatherIcon = (ImageView) view
                    .findViewById(R.id.iv_weather_details_lock);
            holder.shareIcon = (ImageView) view
                    .findViewById(R.id.iv_share_details_lock);
            holder.rateIcon = (ImageView) view
                    .findViewById(R.id.iv_rate_details_lock);

            Currently currently = weather.getCurrently();
            ArrayList<DataDay> days =
                    weather.getDaily().getData();
            ArrayList<DataHour> hourData =
                    weather.getHourly().getData();
            // Daily data must hold at least one day; index 0 is read as today for the min, max,
            // sunrise and sunset values.
            DataDay dataDay =
                    weather.getDaily().getData().get(0);

            String timezone = weather.getTimezone();

            holder.nameText.setText(locationName);
            // Selecting the TextView lets a marquee ellipsize, if the layout sets one, scroll a
            // long place name.
            holder.nameText.setSelected(true);

            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share and rate both go to actionListener with true; the listener tells them
                    // apart by the view passed in.
                    actionListener.onAction(v, true);
                }
            });
            holder.rateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onAction(v, true);
                }
            });
            // Cloud cover and humidity are fractions scaled to whole percentages, for example 0.43
            // * 100 rounds to 43 and shows "43 %".
            holder.cloudCoverText.setText(
                    String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + " %");
            holder.precipIcon.setImageResource(icon);
            holder.weatherIcon.setImageResource(icon);
            holder.humidityText.setText(
                    String.valueOf(Math.round(currently.getHumidity() * 100.0)) + " %");
            holder.pressureText.setText(
                    String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(
                            R.string.unit_mbar));
            // Temperatures arrive in Fahrenheit and are converted only when Celsius is chosen; the
            // dew point follows the same rule and then rounds to a whole degree.
            holder.dewPointText.setText(String.valueOf(Math.round(isF ? currently.getDewPoint()
                    : WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));

            holder.summaryDetailsText.setText(
                    WeatherUtils
                            .translateCondition(currently.getSummary(), context));

            holder.windDetailsText.setText(
                    WeatherUtils
                            .getWindDirection(currently.getWindBearing(), context));

            // Sunrise and sunset are Unix seconds, so they are multiplied by 1000L to get
            // milliseconds as a long before the place offset is applied; the pattern follows the
            // 12 or 24 hour preference.
            if (!is12h) {
                holder.sunriseText.setText(DateFormatter
                        .formatWithOffset(weather
                                .getDaily()
                                .getData().get(0).getSunriseTime() * 1000L, timezoneOffset,
                                "HH:mm"));
                holder.sunsetText.setText(DateFormatter
                        .formatWithOffset(weather
                                .getDaily()
                                .getData().get(0).getSunsetTime() * 1000L, timezoneOffset,
                                "HH:mm"));
            } else {
                holder.sunriseText.setText(DateFormatter
                        .formatWithOffset(weather
                                .getDaily()
                                .getData().get(0).getSunriseTime() * 1000L, timezoneOffset,
                                "hh:mm a"));
                holder.sunsetText.setText(DateFormatter
                        .formatWithOffset(weather
                                        .getDaily()
                                        .getData()
                                        .get(0).getSunsetTime() * 1000L, timezoneOffset,
                                "hh:mm a"));
            }

            // Shows up to six decimal places and drops trailing zeros, for example 0.5 shows "0.5"
            // and 0 shows "0", so tiny intensities do not round away to nothing.
            DecimalFormat precipFormat = new DecimalFormat("#0.######");

            // Wind speed arrives in miles per hour. A missing preference defaults to km/h, so the
            // km/h branch is also the fallback; "Ms" selects metres per second, and any other
            // stored value shows the raw miles per hour with the mile unit string.
            if (SharedPreference
                    .getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Kmh.toString())) {
                holder.windSpeedDetailsText.setText(
                        String.valueOf(Math
                                .round(WeatherUtils.milesToKm(
                                        currently.getWindSpeed()))) + " " + context
                                .getString(R.string.distance_km));
            } else if (SharedPreference
                    .getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Ms.toString())) {
                holder.windSpeedDetailsText.setText(
                        String.valueOf(Math
                                .round(WeatherUtils.mphToMs(
                                        currently.getWindSpeed()))) + " " + context
                                .getString(R.string.distance_ms));
            } else {
                holder.windSpeedDetailsText.setText(
                        String.valueOf(Math
                                .round(currently.getWindSpeed())) + " " + context
                                .getString(R.string.distance_mi));
            }

            // Precipitation intensity arrives in inches; millimetres are the default when the
            // preference is unset, and any other value shows inches unconverted.
            if (SharedPreference
                    .getString(context, "PRECIPITATION_UNIT", Precipitation.mm
                            .toString())
                    .equals(Precipitation.mm.toString())) {

                holder.precipitationText.setText(
                        String
                                .valueOf(precipFormat.format(WeatherUtils
                                        .inToMm(
                                                currently.getPrecipIntensity())) + " " + context
                                        .getString(R.string.unit_mm)));
            } else {
                holder.precipitationText.setText(
                        precipFormat.format(
                                currently.getPrecipIntensity()) + " " + context
                                .getString(R.string.unit_in));
            }

            // The apparent temperature goes to the wind chill field in the same unit as the main
            // reading; "f" or "c" is the unit label shown beside it.
            if (isF) {
                holder.windChillDetailsText
                        .setText(
                                "" + Math.round(
                                        currently.getApparentTemperature()));
                holder.temperatureTypeDetailsText
                        .setText("f");
                holder.temperatureDetailsText
                        .setText("" + Math.round(
                                currently.getTemperature()));
                holder.minTemperatureDetailsText
                        .setText("" + Math.round(
                                dataDay.getTemperatureMin()));
                holder.maxTemperatureDetailsText
                        .setText("" + Math.round(
                                dataDay.getTemperatureMax()));
            } else {
                // A leading zero pads Celsius readings from 1 to 9, for example 5.4 rounds to 5
                // and shows "05". A reading of 0, a negative one or 10 and above shows as is. The
                // & operator evaluates both comparisons, which makes no difference here since
                // neither has side effects.
                boolean needsLeadingZero =
                        (Math.round(WeatherUtils
                                .fahrenheitToCelsius(
                                        currently.getTemperature()))
                                < 10
                                & Math.round(WeatherUtils
                                .fahrenheitToCelsius(
                                        currently.getTemperature())) > 0);
                holder.windChillDetailsText
                        .setText("" + Math.round(WeatherUtils
                                .fahrenheitToCelsius(
                                        currently.getApparentTemperature())));
                holder.temperatureTypeDetailsText
                        .setText("c");
                if (needsLeadingZero) {
                    holder.temperatureDetailsText
                            .setText("0" + Math.round(WeatherUtils
                                    .fahrenheitToCelsius(
                                            currently.getTemperature())));
                } else {
                    holder.temperatureDetailsText
                            .setText("" + Math.round(WeatherUtils
                                    .fahrenheitToCelsius(
                                            currently.getTemperature())));
                }
                holder.minTemperatureDetailsText.setText(
                        "" + Math.round(
                                (WeatherUtils
                                        .fahrenheitToCelsius(
                                                dataDay.getTemperatureMin()))));
                holder.maxTemperatureDetailsText.setText(
                        "" + Math.round(((WeatherUtils
                                .fahrenheitToCelsius(
                                        dataDay.getTemperatureMax())))));
            }

            // The hourly list gets the place offset and both unit flags so its rows match this
            // page; this adapter is passed as its listener, which routes item touches to
            // onItemTouch.
            HourlyAdapter hourAdapter =
                    new HourlyAdapter(context,
                            hourData,
                            timezoneOffset,
                            isF,
                            is12h, null, this);
            LinearLayoutManager hourLayoutManager =
                    new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                            false);
            holder.hourDetailsList
                    .setLayoutManager(hourLayoutManager);
            holder.hourDetailsList
                    .setItemAnimator(new DefaultItemAnimator());
            holder.hourDetailsList
                    .setAdapter(hourAdapter);
            // The adapter is brand new, so this refresh is redundant with setAdapter but harmless.
            hourAdapter.notifyDataSetChanged();

            DayItemAdapter dayAdapter =
                    new DayItemAdapter(context, days, timezone, isF, null, null);
            LinearLayoutManager dayLayoutManager =
                    new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.dayDetailsList.setLayoutManager(dayLayoutManager);
            holder.dayDetailsList.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling is off so the daily list scrolls with its parent instead of
            // capturing the gesture itself.
            holder.dayDetailsList.setNestedScrollingEnabled(false);
            // A 600 pixel minimum height is set only on Android 6.0 (API 23) and later; older
            // versions size the list from its content alone.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                holder.dayDetailsList.setMinimumHeight(600);
            }
            holder.dayDetailsList.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();
        }
    }

    //Loads page with weather & time details given entity.
    private void bindBannerView(final View view, final ViewHolder holder) {

        // Any exception while binding is swallowed, so page 0 may be left partly filled: the views
        // set before the failing step keep their values.
        try {

            // Same string-encoded flags as page 1, read again so each page reflects the
            // preferences at the moment it is built.
            boolean isF = Boolean.parseBoolean(
                    PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
            boolean is12h = Boolean.parseBoolean(
                    PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            holder.leftLayout =
                    (LinearLayout) view.findViewById(R.id.ll_native_lock_left);

            holder.summaryText = (TextView) view.findViewById(R.id.tv_summary_lock);
            holder.temperatureTypeText = (TextView) view
                    .findViewById(R.id.tv_type_temperate_lock);

            holder.hourText = (TextView) view.findViewById(R.id.tv_time_hour_lock);
            holder.ampmText = (TextView) view
                    .findViewById(R.id.tv_type_time_lock_home);

            holder.dayText = (TextView) view.findViewById(R.id.tv_time_day_lock);

            holder.temperatureText = (TextView) view
                    .findViewById(R.id.tv_temperature_lock);
            holder.maxTemperatureText = (TextView) view
                    .findViewById(R.id.tv_temperature_max_lock);
            holder.minTemperatureText = (TextView) view
                    .findViewById(R.id.tv_temperature_min_lock);
            holder.windSpeedText = (TextView) view
                    .findViewById(R.id.tv_wind_speed);

            holder.thumbnailIcon = (ImageView) view.findViewById(R.id.iv_thumbnail_weather);
            holder.hourList = (RecyclerView) view.findViewById(R.id.rv_hour_weather);

            holder.settingsIcon = (ImageView) view.findViewById(R.id.iv_setting_lock);
            holder.cameraIcon = (ImageView) view.findViewById(R.id.iv_camera_lock);
            holder.addressText = (TextView) view.findViewById(R.id.tv_address_lock);

            holder.unlockBar = (UnlockBar) view.findViewById(R.id.iv_unlock);

            // The left slot of page 0 receives the static native ad made in loadNativeAd.
            AdHelper.attachBannerAd(holder.leftLayout, WeatherConstants.lockNativeAdView);

            // Page 0's clock views are copied to fields so updateTime, called from the tick
            // receiver outside any bind, can reach them. A rebuild replaces them with the new
            // page's views.
            hourText = holder.hourText;
            ampmText = holder.ampmText;

            // The unlock bar is reset on every bind, so a rebuilt page never starts half-slid.
            holder.unlockBar.reset();

            holder.unlockBar
                    .setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                        @Override
                        public void onUnlock() {
                            // dismissLockScreen runs only once the bar reports a full unlock; the
                            // callback is checked for null here but not in the touch listener
                            // below.
                            if (weatherCallback != null) {
                                weatherCallback.dismissLockScreen();
                            }
                        }
                    });

            holder.unlockBar
                    .setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Any touch on the unlock bar asks the parent not to intercept, so
                            // sliding it does not swipe the pager; returning false lets the bar
                            // handle the touch itself.
                            weatherCallback.disallowParentIntercept();
                            return false;
                        }
                    });

            holder.settingsIcon
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The settings tap is reported to actionListener with true before the
                            // dialog opens.
                            actionListener.onAction(view, true);
                            showSettingsDialog(holder, view);
                        }
                    });

            holder.cameraIcon
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionListener.onAction(view, true);
                        }
                    });

            // Controls above are wired even without weather; only the weather values depend on it.
            if (weather != null) {

                Currently currently = weather.getCurrently();
                DataDay today =
                        weather.getDaily().getData().get(0);
                int iconWhite = WeatherUtils
                        .getLargeWeatherIcon(currently.getIcon());
                if (currently.getSummary().contains("Humid")) {
                    iconWhite = R.drawable.humidity;
                }

                holder.unlockBar.setContentDescription("Gif");

                holder.addressText.setText(locationName);
                // The date comes from the device clock and default time zone, not the place
                // offset, in the form weekday abbreviation, a dot, then month/day/year.
                holder.dayText.setText(new SimpleDateFormat("EEE.MM/dd/yyyy")
                        .format(Calendar.getInstance().getTime()));
                holder.summaryText.setText(
                        WeatherUtils.translateCondition(currently.getSummary(), context));
                holder.thumbnailIcon.setImageResource(iconWhite);
                // Called after the clock fields are assigned above, so the time shows at once
                // instead of waiting up to a minute for the next tick.
                updateTime();

                if (SharedPreference
                        .getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                        .equals(WindSpeed.Kmh.toString())) {
                    holder.windSpeedText.setText(
                            String.valueOf(Math
                                    .round(WeatherUtils.milesToKm(
                                            currently.getWindSpeed()))) + " " + context
                                    .getString(R.string.distance_km));
                } else if (SharedPreference
                        .getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                        .equals(WindSpeed.Ms.toString())) {
                    holder.windSpeedText.setText(
                            String.valueOf(Math
                                    .round(WeatherUtils.mphToMs(
                                            currently.getWindSpeed()))) + " " + context
                                    .getString(R.string.distance_ms));
                } else {
                    holder.windSpeedText.setText(
                            String.valueOf(Math
                                    .round(currently.getWindSpeed())) + " " + context
                                    .getString(R.string.distance_mi));
                }

                if (isF) {
                    holder.temperatureText.setText(String.valueOf(
                            (Math.round(currently.getTemperature()))));
                    // By the code, minTemperatureText gets the max label with today's high, and
                    // maxTemperatureText gets the min label with today's low; the Celsius branch
                    // below does the same.
                    holder.minTemperatureText.setText(context
                            .getString(R.string.max_temperature)
                            + Math.round(today.getTemperatureMax()));
                    holder.maxTemperatureText.setText(context
                            .getString(R.string.min_temperature)
                            + Math.round(today.getTemperatureMin()));
                    holder.temperatureTypeText.setText("f");
                } else {
                    holder.temperatureTypeText.setText("c");
                    // Same 1 to 9 zero padding as on page 1, for example 3.6 rounds to 4 and shows
                    // "04".
                    boolean needsLeadingZero =
                            ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))
                                    < 10)
                                    & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))
                                    > 0));
                    if (needsLeadingZero) {
                        holder.temperatureText.setText("0" + Math
                                .round(WeatherUtils
                                        .fahrenheitToCelsius(
                                                currently.getTemperature())));
                    } else {
                        holder.temperatureText.setText("" + Math
                                .round(WeatherUtils
                                        .fahrenheitToCelsius(
                                                currently.getTemperature())));
                    }
                    holder.minTemperatureText.setText(context
                            .getString(R.string.max_temperature) + Math
                            .round(WeatherUtils
                                    .fahrenheitToCelsius(
                                            today.getTemperatureMax())));
                    holder.maxTemperatureText.setText(context
                            .getString(R.string.min_temperature) + Math
                            .round((WeatherUtils.fahrenheitToCelsius(
                                    today.getTemperatureMin()))));
                }
                ArrayList<DataHour> hourData =
                        weather.getHourly().getData();
                // Same hourly adapter setup as page 1, so the strip on both pages follows the same
                // offset and unit flags.
                HourlyAdapter adapter = new HourlyAdapter(context,
                        hourData,
                        timezoneOffset,
                        isF,
                        is12h,
                        null, this);
                LinearLayoutManager llManager = new LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL, false);
                holder.hourList.setLayoutManager(llManager);
                holder.hourList.setItemAnimator(new DefaultItemAnimator());
                holder.hourList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {}
    }

    //Shows the dialog with the lock screen and daily notification toggles.
    private void showSettingsDialog(final ViewHolder holder, final View v) {
        // The dialog is built once per ViewHolder and reused; each later tap only refreshes the
        // toggle states and listeners.
        if (holder.settingsDialog == null) {
            holder.settingsDialog = new Dialog(context);
            // The window background is made transparent so only the inflated content draws,
            // without the default dialog frame.
            holder.settingsDialog.getWindow().
                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.dialog_rename, null);

            // requestFeature must come before setContentView, or the platform throws an exception.
            holder.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The context is a Service, which has no activity window token, so the dialog gets a
            // system alert window type to be shown at all.
            holder.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            holder.settingsDialog.setContentView(view);
            holder.settingsDialog.setCancelable(true);
            WeatherUtils.setViewSizePercent(context, view, 90, -1);
        }
        final ToggleButton lockScreenToggle =
                (ToggleButton) holder.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton notificationsToggle =
                (ToggleButton) holder.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView done = (TextView) holder.settingsDialog.findViewById(R.id.tvDoneLock);

        // Both toggles are reloaded from preferences on every open; the daily notification flag is
        // stored as a string, while the lock screen flag is stored as a boolean.
        notificationsToggle.setChecked(Boolean
                .parseBoolean(PreferenceHelper
                        .getStringKey("KEY_DAILY_NOTIFICATION", context)));
        lockScreenToggle.setChecked(
                PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",
                        context));
        // When notifications are disabled the notification toggle cannot be tapped; the listener
        // below also checks the same condition and shows a toast instead of changing alarms.
        if (notificationChecker.areNotificationsEnabled()) {
            notificationsToggle.setClickable(true);
        } else {
            notificationsToggle.setClickable(false);
        }


        // The service is started or stopped before the preference is written, and the stored flag
        // always matches the toggle's new state.
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    startLockService();
                    PreferenceHelper
                            .saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    PreferenceHelper
                            .saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });

        notificationsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Alarms change and the preference is saved only while notifications are allowed;
                // otherwise the toggle state and the stored value may disagree until the next
                // open.
                if (notificationChecker.areNotificationsEnabled()) {
                    if (isChecked) {
                        enableDailyNotification();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION",
                                "true", context);
                    } else {
                        cancelDailyNotification();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION",
                                "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Done reports to actionListener with false, closes the dialog and then broadcasts
                // the unlock action.
                actionListener.onAction(view, false);
                holder.settingsDialog.dismiss();
                sendUnlockBroadcast();
            }
        });
        holder.settingsDialog.show();
    }

    private void startLockService() {
        // Both helpers use an explicit Intent for ServiceLockScreen, so they address the same
        // service.
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    private void stopLockService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    private void sendUnlockBroadcast() {
        // Sent as an implicit broadcast with no extras; any receiver registered for this action
        // string reacts.
        context.sendBroadcast(new Intent("com.weather.forecast.weatherchannel.pro.weather.unlock"));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view itself is the key returned by instantiateItem, so it is removed directly.
        container.removeView((View) object);
        // The listeners are dropped on every page teardown, which includes the rebuild done by
        // refreshData; removing them after they are already gone is expected.
        WeatherConstants.WeatherCacheUtils.removeListener(this);
        WeatherConstants.WidgetUpdater.removeListener(this);
        WeatherConstants.ForecastSync.removeListener(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches instantiateItem, which returns the inflated view as the page key.
        return view == object;
    }

    //Schedules the daily notifications at 6:00, 12:00 and 18:00.
    private void enableDailyNotification() {
        // Request codes 111, 112 and 113 keep the three alarms as separate PendingIntents;
        // cancelDailyNotification reuses the same codes to clear them.
        scheduleDailyAlarm(111, 6, 0, 0);
        scheduleDailyAlarm(112, 12, 0, 0);
        scheduleDailyAlarm(113, 18, 0, 0);
    }

    private void scheduleDailyAlarm(int code,
                                    int hour,
                                    int minutes,
                                    int seconds) {

        // The hour is sent as an extra so AlarmService can tell which of the three alarms fired.
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this code, so enabling again
        // does not stack duplicate alarms.
        PendingIntent pendingIntent =
                PendingIntent.getService(context, code, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        // The first trigger comes from AlarmScheduler.nextDailyTrigger with the hour, minute and
        // second, then the alarm repeats every INTERVAL_DAY and wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, AlarmScheduler.nextDailyTrigger(hour, minutes, seconds),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelDailyNotification() {

        // Intent equality ignores extras, so this plain intent with each request code matches the
        // alarm scheduled under that code.
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    @Override
    public void updateTime() {
        if (hourText != null && ampmText != null) {
            try {

                // The clock uses the device time, not the forecast place offset. In 24-hour mode
                // the am/pm view is cleared; in 12-hour mode the hour and the marker are formatted
                // separately into the two views.
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    hourText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    ampmText.setText("");
                } else {
                    String hour = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String ampm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    hourText.setText(hour);
                    ampmText.setText(ampm);
                }

            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Registered in the constructor for ACTION_TIME_TICK and unregistered in
     * unregisterTimeReceiver; each minute tick refreshes the clock.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    /**
     * Holds the views of one page instance; page 0 fills the clock, summary and unlock fields,
     * page 1 fills the details fields, and the dialog is cached here for reuse.
     */
    private class ViewHolder {
        private Dialog settingsDialog;
        TextView windDetailsText;
        TextView summaryDetailsText;
        TextView summaryText;
        TextView humidityText;
        TextView windChillDetailsText;
        TextView precipitationText;
        TextView sunriseText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView sunsetText;
        TextView windSpeedText;
        TextView addressText;
        TextView nameText;
        TextView hourText;
        TextView ampmText;
        TextView dayText;
        TextView temperatureText;
        TextView maxTemperatureText;
        TextView minTemperatureText;
        TextView temperatureTypeText;
        TextView windSpeedDetailsText;
        TextView maxTemperatureDetailsText;
        TextView minTemperatureDetailsText;
        TextView temperatureDetailsText;
        TextView temperatureTypeDetailsText;
        ImageView precipIcon;
        ImageView thumbnailIcon;
        ImageView settingsIcon;
        ImageView cameraIcon;
        ImageView shareIcon;
        ImageView rateIcon;
        ImageView weatherIcon;
        RecyclerView hourList;
        RecyclerView dayDetailsList;
        RecyclerView hourDetailsList;
        LinearLayout leftLayout;
        LinearLayout bannerAdLayout;
        LinearLayout bottomAdLayout;
        LinearLayout topAdLayout;
        UnlockBar unlockBar;
    }

    /**
     * Implemented by the owner, which is told when a lock screen ad is opened.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
