/*
 * Adapter for the daily forecast list, where each row shows a day name, an icon and rounded min
 * and max temperatures. Temperatures are passed through fahrenheitToCelsius when isFahrenheit is
 * false, and single-digit non-negative values get a leading zero. Taps are split between two
 * optional listeners: a row tap goes to the ActionListener, and a tap on the day name goes to the
 * LocationSelectListener with the row position. The day name is underlined only when that second
 * listener exists.
 */
package com.weather.forecast.weatherchannel.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.listener.ActionListener;
import com.weather.forecast.weatherchannel.weather.listener.LocationSelectListener;

import java.util.ArrayList;

public class DayItemAdapter extends RecyclerView.Adapter {
    protected Context context;
    private ArrayList<DataDay> days;
    private String timeZoneId;
    /**
     * Set only in the constructor; this class has no setter for it.
     */
    private boolean isFahrenheit;
    private ActionListener rowClickListener;
    private LocationSelectListener dayClickListener;

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView minTempText;
        public TextView maxTempText;
        public ImageView iconView;
        public RelativeLayout rowLayout;

        public DayViewHolder(View view) {
            super(view);
            this.dateText = (TextView) view.findViewById(R.id.tvDayItem);
            this.minTempText = (TextView) view.findViewById(R.id.tvMinTemperature);
            this.maxTempText = (TextView) view.findViewById(R.id.tvMaxTemperature);
            this.iconView = (ImageView) view.findViewById(R.id.ivIconDay);
            this.rowLayout = (RelativeLayout) view.findViewById(R.id.rl_day);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDayItem((DayViewHolder) holder, position);
    }

    public DayItemAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, boolean isFahrenheit, ActionListener listener, LocationSelectListener itemClickListener) {
        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.isFahrenheit = isFahrenheit;
        this.rowClickListener = listener;
        this.dayClickListener = itemClickListener;
    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false));
    }

    public void bindDayItem(DayViewHolder holder, final int position) {
        DataDay day = this.days.get(position);
        String date = WeatherUtils.getDayName(day.getTime(), this.timeZoneId, this.context);
        // Underlining is applied only when a day listener is attached. N and later use the
        // fromHtml overload that takes a mode; older versions use the single-argument form.
        if (this.dayClickListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.dateText.setText(Html.fromHtml("<u>" + date + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dateText.setText(Html.fromHtml("<u>" + date + "</u>"));
            }
        } else {
            holder.dateText.setText(date);
        }
        // A summary containing "Humid" overrides the icon mapped from the icon code, matched
        // case-sensitively.
        int iconID = WeatherUtils.getLargeWeatherIcon(day.getIcon());
        if (day.getSummary().contains("Humid")) {
            iconID = R.drawable.humidity;
        }
        holder.iconView.setImageResource(iconID);
        // Each value is rounded to the nearest whole degree before the padding check, so a
        // Fahrenheit minimum of 6.6 becomes 7.
        long maxTemp = Math.round(day.getTemperatureMax());
        long minTemp = Math.round(day.getTemperatureMin());
        long maxTempCel = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
        long minTempCel = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));
        // Single-digit non-negative temperatures get a leading zero
        if (this.isFahrenheit) {
            // Only values 0 to 9 are padded: 7 shows as "07", 12 as "12", and -3 as "-3", because
            // negatives skip the padding.
            if (minTemp >= 10 || minTemp < 0) {
                holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            } else {
                holder.minTempText.setText("0" + Math.round(day.getTemperatureMin()));
            }
            if (maxTemp >= 10 || maxTemp < 0) {
                holder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
            } else {
                holder.maxTempText.setText("0" + Math.round(day.getTemperatureMax()));
            }
        } else {
            // The same padding rule is applied to the rounded Celsius values. The text recomputes
            // the same conversion and rounding that the check used.
            if (maxTempCel >= 10 || maxTempCel < 0) {
                holder.maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            } else {
                holder.maxTempText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }
            if (minTempCel >= 10 || minTempCel < 0) {
                holder.minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            } else {
                holder.minTempText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }
        }
        // Listeners are set again on every bind because holders are recycled. The row listener
        // receives only the view and false, while the date listener below also passes the position
        // captured at bind time.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DayItemAdapter.this.rowClickListener != null) {
                    DayItemAdapter.this.rowClickListener.onAction(v, false);
                }
            }
        });
        holder.dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DayItemAdapter.this.dayClickListener != null) {
                    DayItemAdapter.this.dayClickListener.onItemClick(v, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.days.size();
    }
}
