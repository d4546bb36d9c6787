/*
 * Lists the saved addresses from Preference in a RecyclerView through LocationAdapter. It stores
 * the current-location toggle under "KEY_CURRENT_LOCATION" and offers an edit mode in which
 * selected entries can be deleted. New entries are added by starting SearchLocationActivity with
 * request code 115. Each toggle, add or delete sets addressListChanged, updates every widget and,
 * when ongoing notifications are enabled, starts NotificationService. Leaving returns RESULT_OK,
 * marked with the changed flag when it is set. Tapping an entry also returns its formatted
 * address. Leaving is refused with a toast while no address is saved and the current location is
 * off.
 */
package com.weather.forecast.weatherchannel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.adapter.LocationAdapter;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.service.NotificationService;
import com.weather.forecast.weatherchannel.util.AdHelper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.weather.listener.LocationSelectListener;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends BaseActivity
        implements LocationAdapter.OnAddressListChangedListener, LocationSelectListener {

    Toolbar toolbar;
    private LinearLayout addLocationView;
    /**
     * Reloads never mutate this list; they assign a new list object and build a new adapter around
     * it.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private LocationAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout bannerLayout;
    /**
     * True from pressing edit until delete is pressed with nothing selected; it decides whether
     * the edit or the delete button is shown.
     */
    private boolean editMode = false;
    private ToggleButton currentLocationToggle;
    private ImageView editButton;
    private ImageView deleteButton;
    private boolean currentLocationEnabled = false;
    /**
     * Once set it is never reset, so toggling the current location on and off again still reports
     * a change to the caller.
     */
    private boolean addressListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is attached again after returning from
        // SearchLocationActivity.
        showBanner();
    }

    private void showBanner() {
        AdHelper.attachBannerAd(bannerLayout, WeatherConstants.secondBanner);
    }

    private void initViews() {
        // A null list and an empty list from Preference both end in a fresh empty list, so
        // addressList is never null.
        if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            addressList = Preference.getAddressList(this);
        } else {
            addressList = new ArrayList<>();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        bannerLayout = (LinearLayout) findViewById(R.id.ll_banner_edit);

        addLocationView = (LinearLayout) findViewById(R.id.ll_add_location);
        currentLocationToggle = (ToggleButton) findViewById(R.id.tg_current_location);
        editButton = (ImageView) findViewById(R.id.iv_edit_location);
        deleteButton = (ImageView) findViewById(R.id.iv_delete_location);
        recyclerView = (RecyclerView) findViewById(R.id.rv_my_location);

        // editMode is still false here, so the adapter starts in normal mode. This activity is
        // passed twice, as list-change listener and as selection listener.
        adapter = new LocationAdapter(this, addressList, editMode,
                this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getAppContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Delete stays hidden until enterEditMode shows it.
        deleteButton.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
                getAppContext());
        // The stored value is applied before the listener below is attached, so restoring it does
        // not mark the list changed or refresh widgets.
        currentLocationToggle.setChecked(currentLocationEnabled);

        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle counts as a change, even one that only restores the earlier state.
                addressListChanged = true;
                if (isChecked) {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION",
                            true, getAppContext());
                    currentLocationEnabled = true;
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION",
                            false, getAppContext());
                    currentLocationEnabled = false;
                }
                // Widgets and the notification are refreshed after the new flag is saved, so they
                // read the new value.
                WeatherUtils.updateAllWidgets(getAppContext());
                startNotificationService();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithResult();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // With nothing selected, delete leaves edit mode and shows the edit button
                    // again; otherwise the adapter handles the deletion.
                    if (adapter.isSelectionEmpty()) {
                        editMode = false;
                        deleteButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.VISIBLE);
                        adapter.setDeleteMode(false);
                    } else {
                        adapter.confirmDelete(0);
                    }
                }
            }
        });

        addLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 is the only one that onActivityResult handles.
                startActivityForResult(intent, 115);
            }
        });
        // The edit button appears only when at least one address is saved.
        if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
    }

    @Override
    public synchronized void finishOnce() {
        exitWithResult();
    }

    private void exitWithResult() {
        boolean hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getAppContext());
        // Exit is blocked only when both the saved list is empty and the current location is off;
        // the activity then stays open and shows the toast.
        if ((Preference.getAddressList(getAppContext()) == null ||
                Preference.getAddressList(getAppContext()).size() == 0) && !hasCurrentLocation) {
            String message = getString(R.string.txt_detele_back);
            Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            if (addressListChanged) {
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED",
                        "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the request with code 115 reloads the list; a cancelled search
        // changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 115) {
                addressListChanged = true;
                if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                    addressList = Preference.getAddressList(this);
                } else {
                    addressList = new ArrayList<>();
                }
                // Selections are read from the old adapter and handed to the new one, so choices
                // made in edit mode survive adding a location.
                List<String> selectedAddresses = new ArrayList<>();
                if (adapter != null) {
                    selectedAddresses = adapter.getSelectedAddresses();
                }
                adapter = new LocationAdapter(this, addressList, editMode,
                        this, this);
                adapter.setSelectedAddresses(selectedAddresses);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // While editing, the delete button is the one shown; outside edit mode it is the
                // edit button.
                if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                    if (editMode) {
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        editButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    editButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                }

                WeatherUtils.updateAllWidgets(getAppContext());
                startNotificationService();
            }
        }
    }

    private void startNotificationService() {
        // The service is started only when the ongoing-notification preference is on.
        if (PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", this)) {
            startService(new Intent(this, NotificationService.class));
        }
    }

    private void enterEditMode() {
        // Repeated presses while already editing do nothing.
        if (!editMode) {
            editMode = true;
            deleteButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));

            // Builds an adapter if none exists; otherwise it switches the existing one to delete
            // mode.
            if (adapter == null) {
                adapter = new LocationAdapter(this, addressList, editMode,
                        this, this);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setDeleteMode(editMode);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongPress) {
        // Only taps on ll_my_location are handled; other view ids fall through and are ignored.
        switch (view.getId()) {
            case R.id.ll_my_location:
                Intent intent = new Intent();
                if (addressListChanged) {
                    intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED",
                            "KEY_ADDRESS_LIST_BE_CHANGED");
                }

                // position indexes addressList, so this relies on the adapter showing that same
                // list in the same order.
                intent.putExtra("KEY_FORMATTED_ADDRESS",
                        addressList.get(position).getFormatted_address());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onDataChanged() {
        // Only edit mode reloads from Preference and rebuilds the adapter. Outside edit mode the
        // size check below uses the list last loaded.
        if (editMode) {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                addressList = Preference.getAddressList(this);
            } else {
                addressList = new ArrayList<>();
            }
            adapter = new LocationAdapter(this, addressList, editMode,
                    this, this);
            recyclerView.setAdapter(adapter);
        }

        addressListChanged = true;
        // With no addresses left, both buttons are hidden, even while editing.
        if (addressList.size() == 0) {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else {
            if (editMode) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }
        }

        WeatherUtils.updateAllWidgets(getAppContext());
        startNotificationService();
    }
}
