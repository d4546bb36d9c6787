/*
 * RecyclerView adapter that draws one column of a daily temperature chart per ChartBarData item.
 * Each row shows the min and max temperature as text and a bar whose height and top offset are
 * scaled from the item's fields into a 120dp span. The container's height is copied straight from
 * parentHeight. The item list is kept by reference, so the adapter reads whatever the caller's
 * list holds at bind time.
 */
package com.weather.forecast.weatherchannel.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.custom.ChartBarData;
import com.weather.forecast.weatherchannel.pro.R;

import java.util.List;

public class ChartDailyAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ChartBarData> items;

    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public TextView maxTempView;
        public TextView minTempView;
        public LinearLayout container;
        public ImageView barView;

        public ChartViewHolder(View view) {
            super(view);
            this.maxTempView = (TextView) view.findViewById(R.id.tv_temp_max);
            this.minTempView = (TextView) view.findViewById(R.id.tv_temp_min);
            this.container = (LinearLayout) view.findViewById(R.id.ll_container_chart_daily);
            this.barView = (ImageView) view.findViewById(R.id.iv_chart_item_daily);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChartViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChartItem((ChartViewHolder) holder, position);
    }

    public ChartDailyAdapter(Context context, List<ChartBarData> items) {
        this.context = context;
        this.items = items;
    }

    public ChartViewHolder createChartViewHolder(ViewGroup parent, int viewType) {
        return new ChartViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_chart_daily, parent, false));
    }

    public void bindChartItem(ChartViewHolder holder, int position) {
        StringBuilder minTemp = new StringBuilder();
        StringBuilder maxTemp = new StringBuilder();
        // The leading space is removed again by trim below, so each label ends up as just the
        // value, plus the degree mark on Lollipop and later; for example 21 becomes "21ᵒ".
        minTemp.append(" ").append(this.items.get(position).minTemp);
        maxTemp.append(" ").append(this.items.get(position).maxTemp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            minTemp.append("ᵒ");
            maxTemp.append("ᵒ");
        }
        holder.minTempView.setText(minTemp.toString().trim());
        holder.maxTempView.setText(maxTemp.toString().trim());
        applyChartLayout(holder.barView, holder.maxTempView, holder.container, this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // Scales the bar and its offset so that the whole temperature range fits into 120dp
    private void applyChartLayout(View barView, View maxTempView, LinearLayout container, ChartBarData data) {
        // Any failure, such as layout params that are not LinearLayout params, is logged, and the
        // remaining layout steps for this row are skipped.
        try {
            LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) barView.getLayoutParams();
            // Pixels per unit come first from an integer division, then are multiplied by
            // heightBar: if 120dp is 360px, maxHeightBar is 40 and heightBar is 25, then 360/40 =
            // 9 and the bar is 225px. A maxHeightBar of 0 throws ArithmeticException, which the
            // catch logs.
            int barHeight = (UtilsLib.convertDPtoPixel(this.context, 120) / data.maxHeightBar) * data.heightBar;
            barParams.height = barHeight;
            barView.setLayoutParams(barParams);
            LinearLayout.LayoutParams maxViewParams = (LinearLayout.LayoutParams) maxTempView.getLayoutParams();
            // The max label is pushed down by the same per-unit size times the gap between
            // maxDayTemp and this item's maxTemp; with 9px per unit and a gap of 4 it sits 36px
            // lower.
            maxViewParams.topMargin = (UtilsLib.convertDPtoPixel(this.context, 120) / data.maxHeightBar) * Math.abs(data.maxDayTemp - data.maxTemp);
            maxTempView.setLayoutParams(maxViewParams);
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
            containerParams.height = data.parentHeight;
            container.setLayoutParams(containerParams);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
