/*
 * ListView adapter for location search results. Each row shows an Address's formatted address and
 * reports taps, with the row position, to a LocationSelectListener. Row views are reused through a
 * holder stored in each view's tag.
 */
package com.weather.forecast.weatherchannel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.weather.listener.LocationSelectListener;

import java.util.ArrayList;

public class SearchLocationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Address> addresses;
    private LocationSelectListener addressClickListener;

    public class SearchViewHolder {
        TextView addressText;
        LinearLayout container;
    }

    public SearchLocationAdapter(Context context, ArrayList<Address> addresses, LocationSelectListener addressClickListener) {
        this.context = context;
        this.addresses = addresses;
        this.addressClickListener = addressClickListener;
    }

    @Override
    public int getCount() {
        return this.addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return this.addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an id follows the row slot rather than the
        // address.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        // A row is inflated and its child views looked up only when no recycled view is offered;
        // otherwise the holder in the tag skips the lookups.
        if (convertView == null) {
            holder = new SearchViewHolder();
            // Inflated without a parent, so the layout parameters on the root of the XML are not
            // applied.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_search_location, null);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_info_location_search);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        Address address = this.addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());
        // The listener is set again on every call, so a recycled row reports its current position
        // and not the one it was first built for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLocationAdapter.this.addressClickListener.onItemClick(v, position, false);
            }
        });
        return convertView;
    }
}
