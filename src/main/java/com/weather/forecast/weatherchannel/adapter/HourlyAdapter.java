/*
 * Feeds a horizontal-style RecyclerView strip of hourly forecasts, each row showing a small icon,
 * a temperature and a time. onCreateViewHolder and onBindViewHolder delegate to inflateViewHolder
 * and bindHour. bindHour formats values from the DataHour at the given position, using
 * isFahrenheit for the temperature and is12Hour for the clock pattern. It also attaches a click
 * listener and a touch listener to each row's container on every bind.
 */
package com.weather.forecast.weatherchannel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.weather.listener.ActionListener;
import com.weather.forecast.weatherchannel.weather.listener.ItemClickListener;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder> {
  /**
   * Held by reference; getItemCount and bindHour read it directly, so changes to it need the usual
   * notify calls.
   */
  private ArrayList<DataHour> hours;
  protected Context context;
  private int timeOffset = 0;
  private ActionListener clickListener;
  private ItemClickListener touchListener;
  private boolean isFahrenheit;
  private boolean is12Hour;

  public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit, boolean is12Hour, ActionListener clickListener, ItemClickListener touchListener) {
    super();
    this.context = context;
    this.timeOffset = timeOffset;
    this.hours = hours;
    this.is12Hour = is12Hour;
    this.isFahrenheit = isFahrenheit;
    this.clickListener = clickListener;
    this.touchListener = touchListener;
  }

  @Override
  public HourlyAdapter.HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(HourlyAdapter.HourlyViewHolder holder, int position) {
    bindHour(holder, position);
  }

  public class HourlyViewHolder extends RecyclerView.ViewHolder {
    public TextView timeView;
    public TextView temperatureView;
    public ImageView iconView;
    private LinearLayout container;

    public HourlyViewHolder(View view) {
      super(view);
      this.timeView = (TextView) view.findViewById(R.id.tvHourItem);
      this.temperatureView = (TextView) view.findViewById(R.id.tvTemperature);
      this.iconView = (ImageView) view.findViewById(R.id.ivIconHourly);
      this.container = (LinearLayout) view.findViewById(R.id.ll_hour);
    }

  }

  /**
   * viewType is ignored; every row uses item_hour_view.
   */
  public HourlyViewHolder inflateViewHolder(ViewGroup parent,
                                            int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_hour_view, parent, false);
    return new HourlyViewHolder(view);
  }

  public void bindHour(HourlyViewHolder holder,
                       final int position) {

    DataHour hourItem = hours.get(position);
    holder.iconView.setImageResource(WeatherUtils.getSmallWeatherIcon(hourItem.getIcon()));
    if (isFahrenheit) {
      // Shown rounded and unchanged when isFahrenheit is set; otherwise passed through
      // WeatherUtils.fahrenheitToCelsius first.
      holder.temperatureView.setText(String.valueOf(Math.round(hourItem.getTemperature())));
    } else {
      holder.temperatureView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourItem.getTemperature()))));
    }
    if(!is12Hour){
      // getTime is in seconds. The 1000L factor converts it to milliseconds in long arithmetic,
      // and timeOffset is applied by DateFormatter.
      holder.timeView.setText(DateFormatter.formatWithOffset(hourItem.getTime() * 1000L, timeOffset, "HH:mm"));
    }else{
      holder.timeView.setText(DateFormatter.formatWithOffset(hourItem.getTime() * 1000L, timeOffset, "hh:mm a"));
    }
    holder.container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(clickListener != null){
          // The row position is not passed; every row reports the same action with false.
          clickListener.onAction(view,false);
        }
      }
    });

    holder.container.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Receives the position captured at bind time. Returning false leaves the touch
        // unconsumed, so the container's click listener still fires.
        touchListener.onItemTouch(view, position);
        return false;
      }
    });

  }

  @Override
  public int getItemCount() {
    return this.hours.size();
  }
}
