/*
 * Binds a list of radar types to grid cells. The selected type gets its active icon, active
 * background and black text; every other type gets its normal icon, normal background and white
 * text. The list is kept by reference, so it is the same list the caller filled. A tap only
 * forwards the item to the listener. The highlight moves only when the owner calls
 * setSelectedType.
 */
package com.weather.forecast.weatherchannel.radar.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.forecast.weatherchannel.models.radar.RadarType;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.radar.RadarTypeListener;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeHolder> {
    private Context context;
    private String selectedType;
    private List<RadarType> radarTypes;
    private RadarTypeListener listener;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Every row is rebound because both the old and the new selected cell must be redrawn, and
        // their positions are not tracked.
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeHolder(view);
    }

    @Override
    public void onBindViewHolder(RadarTypeHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);
        holder.titleView.setText(radarType.title);
        // Matching ignores case, so a selected type of "RAIN" still highlights an item whose type
        // is "rain". A null selectedType matches no item, so then no cell is highlighted.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        // A new listener is set on every bind because holders are reused for other positions. The
        // captured radarType is the item at this position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so a single view type is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    /**
     * Holds the title, icon and clickable container views of one grid cell, so binding avoids
     * repeated findViewById lookups.
     */
    public class RadarTypeHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup container;

        public RadarTypeHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            iconView = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            container = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
