/*
 * Adapter for the saved-locations list, which works in two modes. In normal mode each row shows a
 * delete icon, and a tap opens the location through LocationSelectListener. In delete mode the
 * icon is hidden, and taps toggle the row's formatted address in a selection list; selected rows
 * are drawn with a dark translucent background. Deleting goes through a confirmation dialog. In
 * delete mode every selected address is removed from storage by its text; otherwise the single row
 * is removed from the list and from storage by index. Both paths then call onDataChanged.
 */
package com.weather.forecast.weatherchannel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.weather.listener.LocationSelectListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    private Context context;
    private boolean deleteMode = false;
    private OnAddressListChangedListener changeListener;
    /**
     * Selection is keyed by the formatted address string, so two rows with the same text are
     * selected and deselected together.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    private LocationSelectListener addressClickListener;

    public interface OnAddressListChangedListener {
        void onDataChanged();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView deleteButton;
        private TextView addressText;

        public LocationViewHolder(View view) {
            super(view);
            this.addressText = (TextView) view.findViewById(R.id.tvInfoLocation);
            this.deleteButton = (ImageView) view.findViewById(R.id.ivDelete);
            this.container = (LinearLayout) view.findViewById(R.id.ll_my_location);
        }
    }

    /**
     * Returns the live list, so a caller that changes it changes the adapter's selection.
     */
    public List<String> getSelectedAddresses() {
        return this.selectedAddresses;
    }

    /**
     * Replaces the list reference without redrawing. Later toggles and clears act on the list
     * passed in.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLocationViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLocation((LocationViewHolder) holder, position);
    }

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean deleteMode, LocationSelectListener itemClickListener, OnAddressListChangedListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.deleteMode = deleteMode;
        this.addressClickListener = itemClickListener;
        this.changeListener = changeListener;
    }

    /**
     * Switching mode in either direction clears the selection and redraws every row, so selections
     * never carry over.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        this.selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return this.selectedAddresses.isEmpty();
    }

    public LocationViewHolder createLocationViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false));
    }

    public void bindLocation(LocationViewHolder holder, final int position) {
        // Reset to transparent first, because a recycled view may still carry the highlight from
        // an earlier row.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if (this.deleteMode) {
            // The per-row delete icon shows only in normal mode; in delete mode rows are chosen by
            // tapping them instead.
            holder.deleteButton.setVisibility(View.GONE);
            if (this.selectedAddresses.contains(this.addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#5C000000"));
            }
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.addressText.setText(this.addresses.get(position).getFormatted_address());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationAdapter.this.confirmDelete(position);
            }
        });
        // The position is the one captured at bind time. deleteAt notifies the later rows so that
        // they rebind with their shifted positions.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocationAdapter.this.deleteMode) {
                    LocationAdapter.this.toggleSelection(LocationAdapter.this.addresses.get(position).getFormatted_address());
                } else {
                    LocationAdapter.this.addressClickListener.onItemClick(v, position, false);
                }
            }
        });
    }

    /**
     * Tapping the same row twice adds and then removes its address. A full redraw updates the
     * highlight on every row.
     */
    private void toggleSelection(String address) {
        if (this.selectedAddresses.contains(address)) {
            this.selectedAddresses.remove(address);
        } else {
            this.selectedAddresses.add(address);
        }
        notifyDataSetChanged();
    }

    public void confirmDelete(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        // deleteMode is read when the button is pressed, not when the dialog opens, so this dialog
        // deletes either the selection or the single row, depending on the mode at that moment.
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (LocationAdapter.this.deleteMode) {
                    LocationAdapter.this.deleteSelected();
                } else {
                    LocationAdapter.this.deleteAt(index);
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void deleteSelected() {
        // Each selected address is removed from storage by its text. The adapter's own addresses
        // list is not changed here.
        for (int index = 0; index < this.selectedAddresses.size(); index++) {
            Preference.removeAddressInDB(this.context, this.selectedAddresses.get(index));
        }
        this.selectedAddresses.clear();
        this.changeListener.onDataChanged();
    }

    /**
     * The row is removed from the in-memory list and from storage at the same index, which
     * requires both to keep the same order. notifyItemRangeChanged then rebinds rows from index
     * onward so their captured positions match.
     */
    private void deleteAt(int index) {
        this.addresses.remove(index);
        Preference.removeDataBase(this.context, index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, this.addresses.size());
        this.changeListener.onDataChanged();
    }

    @Override
    public int getItemCount() {
        return this.addresses.size();
    }
}
