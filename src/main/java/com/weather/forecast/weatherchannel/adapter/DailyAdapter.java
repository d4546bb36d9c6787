/*
 * Adapter for a row of daily forecast cells, each showing a weekday label and a weather icon for
 * one DataDay. Dates are formatted in the location's time zone, and tapping a label reports the
 * row position to an optional LocationSelectListener.
 */
package com.weather.forecast.weatherchannel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.listener.LocationSelectListener;

import java.util.ArrayList;

public class DailyAdapter extends RecyclerView.Adapter {
    private Context context;
    private LocationSelectListener dayClickListener;
    private ArrayList<DataDay> days;
    private String timeZoneId;

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public ImageView iconView;

        public DailyViewHolder(View view) {
            super(view);
            this.dayText = (TextView) view.findViewById(R.id.tv_day_of_week);
            this.iconView = (ImageView) view.findViewById(R.id.iv_summary);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDailyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDailyItem((DailyViewHolder) holder, position);
    }

    public DailyAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, LocationSelectListener itemClickListener) {
        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.dayClickListener = itemClickListener;
    }

    public DailyViewHolder createDailyViewHolder(ViewGroup parent, int viewType) {
        return new DailyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_daily, parent, false));
    }

    public void bindDailyItem(DailyViewHolder holder, final int position) {
        DataDay day = this.days.get(position);
        // DataDay time is multiplied by 1000, so it is kept in seconds and the formatter gets
        // milliseconds; the label is rendered in timeZoneId with the "EEE" short-weekday pattern.
        String strDate = WeatherUtils.formatDateInZone(day.getTime() * 1000L, this.timeZoneId, "EEE");
        holder.dayText.setText(strDate);
        int iconID = WeatherUtils.getLargeWeatherIcon(day.getIcon());
        // A summary containing "Humid" replaces the mapped icon with the humidity drawable; the
        // match is case-sensitive.
        if (day.getSummary().contains("Humid")) {
            iconID = R.drawable.humidity;
        }
        holder.iconView.setImageResource(iconID);
        // Only the day label is clickable. The position is captured at bind time, so the listener
        // gets the position this holder was last bound to.
        holder.dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log line is written on every tap, before the null check; with no listener
                // the tap does nothing else.
                DebugLog.loge("itemClickListener " + (DailyAdapter.this.dayClickListener == null ? "NULL" : "NOT NULL"));
                if (DailyAdapter.this.dayClickListener != null) {
                    DailyAdapter.this.dayClickListener.onItemClick(v, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.days.size();
    }
}
