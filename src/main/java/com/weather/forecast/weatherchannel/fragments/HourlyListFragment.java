/*
 * Shows an hourly forecast list passed in through the fragment arguments, together with the daily
 * list, so this fragment makes no network request. initViews sets up the toolbar and banner, reads
 * the bundle, and binds a DetailsAdapter in hourly mode using both lists and the moon phase of the
 * first day. Because the adapter fixes the unit and clock flags when it is created, the
 * temperature, wind and sun/hours refresh hooks all go through rebuildAdapter. Each inflation also
 * increments WeatherConstants.detailScreenCount.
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

import com.weather.forecast.weatherchannel.adapter.DetailsAdapter;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.AdHelper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class HourlyListFragment extends BaseWeatherFragment {


    private View rootView;
    private Toolbar toolbar;
    private TextView addressText, timeText;

    private ImageView backgroundImage;
    private ListView listView;
    private LinearLayout bannerLayout;
    private DetailsAdapter adapter;
    private String addressName;
    private String timeZone;

    /**
     * Adapter copy of hourList, cleared and refilled in initViews.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    /**
     * Replaced from KEY_DAY in initViews, and its first element supplies the moon phase.
     */
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataHour> hourList = new ArrayList<>();

    private int offset = 0;
    private int background = WeatherUtils.backgroundRes;


    public HourlyListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Incremented on every inflation, including each time the view is recreated.
        WeatherConstants.detailScreenCount++;
        initViews();
        return rootView;
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_background);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        setBanner();

        // Arguments are required, and KEY_DAY must hold at least one DataDay. A null list throws
        // NullPointerException and an empty one throws IndexOutOfBoundsException at
        // dayItems.get(0).
        Bundle bundle = getArguments();
        hourList = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        dayItems = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        // A missing KEY_HOURLY leaves hourlyItems unchanged. On a first view that list is empty,
        // so the ListView is hidden below.
        if(hourList!=null) {
            // Clearing first keeps a recreated view from repeating each hour.
            hourlyItems.clear();
            hourlyItems.addAll(hourList);
        }
        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        background = bundle.getInt("KEY_BACKGROUND");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);
        // The header is only the title, without the date that HourlyAddressFragment appends.
        timeText.setText(getContext().getString(R.string.title_hourly_weather));
        adapter = new DetailsAdapter(getActivity(), hourlyItems, dayItems, timeZone, offset, WeatherConstants.hourlyType, isFahrenheit(), isTwelveHourFormat());
        // The first entry is cast to DataDay, so KEY_DAY must start with a DataDay.
        DataDay dataDay = (DataDay) dayItems.get(0);
        adapter.setMoonPhase(dataDay.getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // An empty hourly list hides the ListView.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        WeatherUtils.loadImage(getContext(), background, backgroundImage);
    }

    public void setBanner() {
        AdHelper.attachBannerAd(bannerLayout, WeatherConstants.hourDayBanner);
    }

    @Override
    public void refreshTemperature() {
        super.refreshTemperature();
        rebuildAdapter();
    }

    @Override
    public void refreshWind() {
        super.refreshWind();
        rebuildAdapter();
    }

    @Override
    public void refreshSunAndHours() {
        super.refreshSunAndHours();
        rebuildAdapter();
    }

    /** A new adapter with the current settings and, as in initViews, the first day's moon phase. */
    private void rebuildAdapter() {
        adapter = new DetailsAdapter(getActivity(), hourlyItems, dayItems, timeZone, offset, WeatherConstants.hourlyType, isFahrenheit(), isTwelveHourFormat());
        // Relies on the same non-empty KEY_DAY precondition as initViews.
        adapter.setMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
