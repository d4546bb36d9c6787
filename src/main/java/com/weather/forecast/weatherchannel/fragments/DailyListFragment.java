/*
 * Shows a list of daily forecasts that is passed in entirely through the fragment arguments, so
 * this fragment makes no network request. initViews sets up the toolbar and banner, reads the
 * bundle, and binds a DetailsAdapter in daily mode using the unit and clock flags from
 * BaseWeatherFragment. Because those flags are fixed when the adapter is created,
 * refreshTemperature and refreshWind build a new adapter. Each inflation also increments
 * WeatherConstants.detailScreenCount.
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
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.AdHelper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class DailyListFragment extends BaseWeatherFragment{

    private View rootView;
    private Toolbar toolbar;
    private TextView addressText;
    private ImageView backgroundImage;
    private ListView listView;
    private LinearLayout bannerLayout;
    private DetailsAdapter adapter;
    private String addressName;
    private String timeZone;

    /**
     * Backing list for the adapter, refilled from dayList on every initViews.
     */
    private ArrayList<Object> items=new ArrayList<>();
    private ArrayList<DataDay> dayList=new ArrayList<>();
    private int offset=0;
    /**
     * Only an initial value. initViews overwrites it from KEY_BACKGROUND, and a missing key gives
     * 0.
     */
    private int background= WeatherUtils.backgroundRes;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    public DailyListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_list_day, container, false);
        // Incremented on every inflation, so recreating the view counts again.
        WeatherConstants.detailScreenCount++;
        initViews();
        return rootView;
    }
    private void initViews(){
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_background);
        bannerLayout = (LinearLayout)  rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        setBanner();
        // Arguments are required. A missing bundle, or a missing KEY_DAY, makes the code below
        // throw a NullPointerException. Missing int keys read as 0, and missing string keys read
        // as null.
        Bundle bundle=getArguments();
        dayList= (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        offset=bundle.getInt("KEY_OFFSET");
        background=bundle.getInt("KEY_BACKGROUND");
        timeZone=bundle.getString("KEY_TIMEZONE");
        addressName=bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);
        // The items field outlives the view, so clearing it first stops a recreated view from
        // showing each day twice.
        items.clear();
        items.addAll(dayList);
        // The hourly list is null and the day list is items, in daily mode. The unit and clock
        // flags are read once here, which is why the refresh methods build a new adapter.
        adapter=new DetailsAdapter(getActivity(),null,items,timeZone,offset, WeatherConstants.dailyType,isFahrenheit(),isTwelveHourFormat());
        listView.setAdapter(adapter);
        // An empty day list hides the ListView instead of showing an empty list.
        if(items.size()==0){
            listView.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        WeatherUtils.loadImage(getContext(),background,backgroundImage);
    }
    public void setBanner(){
        AdHelper.attachBannerAd(bannerLayout, WeatherConstants.hourDayBanner);
    }

    @Override
    public void refreshTemperature() {
        super.refreshTemperature();
        // Reads isFahrenheit() and isTwelveHourFormat() again, so the list shows the changed
        // temperature unit. refreshWind does the same for wind.
        adapter=new DetailsAdapter(getActivity(),null,items,timeZone,offset,WeatherConstants.dailyType,isFahrenheit(),isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void refreshWind() {
        super.refreshWind();
        adapter=new DetailsAdapter(getActivity(),null,items,timeZone,offset,WeatherConstants.dailyType,isFahrenheit(),isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
