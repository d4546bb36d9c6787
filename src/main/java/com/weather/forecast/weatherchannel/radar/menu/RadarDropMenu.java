/*
 * Shows the available radar types as a two-column grid and keeps the chosen type in preferences.
 * The constructor inflates the layout, loads the type list from RadarProvider and restores the
 * saved type, then builds the adapter with that type highlighted. The adapter calls back into this
 * view on a tap. With a network connection the choice is saved, the adapter re-highlights, and the
 * callback given to the constructor is told; otherwise only a toast is shown.
 */
package com.weather.forecast.weatherchannel.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.radar.RadarType;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.radar.RadarTypeListener;
import com.weather.forecast.weatherchannel.radar.base.BaseFrameLayout;
import com.weather.forecast.weatherchannel.radar.layers.RadarProvider;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenu extends BaseFrameLayout implements RadarTypeListener {

    private Context context;
    private View rootView;

    private RadarTypeAdapter adapter;
    private RecyclerView recyclerView;
    private RadarTypeListener radarController;

    private List<RadarType> radarTypes = new ArrayList<>();
    private String selectedType = "";

    public RadarDropMenu(Context context, RadarTypeListener callback) {
        super(context);

        this.radarController = callback;
        this.context = context;
        init();
    }

    public void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);

        // Types must be loaded before initView, because the adapter is built from radarTypes and
        // selectedType.
        loadRadarTypes();
        initView();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarProvider.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        if (selectedType.isEmpty()) {
            // When no type is saved yet, the first provided type becomes the default and is saved.
            // This requires RadarProvider to return at least one type, because get(0) on an empty
            // list throws.
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void initView() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Without a connection nothing changes, so the highlight and the saved preference keep the
        // previous type.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            selectedType = radarType.type;
            PreferenceHelper.setRadarType(context, selectedType);
            adapter.setSelectedType(selectedType);
            radarController.onRadarTypeSelected(radarType);
        }
    }
}
