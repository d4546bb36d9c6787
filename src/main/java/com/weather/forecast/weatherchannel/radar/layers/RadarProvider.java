/*
 * Chooses between two map back ends through the static useWindy flag, which starts true. Both the
 * layer list and the map page for a layer come from WindyRadar while the flag is set, and from
 * RadarOptions otherwise.
 */
package com.weather.forecast.weatherchannel.radar.layers;

import android.content.Context;

import com.weather.forecast.weatherchannel.models.radar.RadarType;

import java.util.List;

public class RadarProvider {
    public static boolean useWindy = true;

    public static List<RadarType> getRadarTypes(Context mContext){
        return useWindy?WindyRadar.buildLayerList(mContext):RadarOptions.buildRadarTypes(mContext);
    }

    public static String buildRadarUrl(Context mContext, String radarType, double latitude, double longitude){
        // With useWindy the result is a full HTML document; otherwise it is a URL.
        return useWindy?WindyRadar.buildWindyHtml(WindyRadar.toWindyOverlay(radarType),latitude,longitude,WindyRadar.getUnitLabel(mContext,radarType))
                : RadarOptions.buildDarkSkyUrl(RadarOptions.toOverlayName(radarType),latitude,longitude,RadarOptions.getUnitSuffix(mContext,radarType));
    }
}
