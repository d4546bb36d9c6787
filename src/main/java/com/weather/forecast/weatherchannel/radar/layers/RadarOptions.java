/*
 * Describes eleven map layers and builds, for a chosen layer, the URL of an embedded map page.
 * buildRadarTypes gives the list of layers to choose from, and each entry carries the RadarKind
 * name as its key. toOverlayName turns that key into a field name, and getUnitSuffix reads the
 * saved unit settings to pick a unit suffix. buildDarkSkyUrl then joins both with the coordinates.
 */
package com.weather.forecast.weatherchannel.radar.layers;

import android.content.Context;

import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.radar.RadarType;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class RadarOptions {
    /**
     * The constant names, taken through toString, are the keys stored in each RadarType and
     * compared against by every lookup method here.
     */
    enum RadarKind {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI,
    }

    /**
     * Turns a layer key into the lower-case field name used twice in the URL. An unmatched key
     * yields "temperature", and a null key throws NullPointerException at the first comparison.
     * For example, "wind_gust" matches WIND_GUST ignoring case and gives "wind_gust".
     */
    public static String toOverlayName(String radar_type) {
        if (radar_type.equals(RadarKind.TEMPERATURE.toString())) {
            return "temperature";
        } else if (radar_type.equalsIgnoreCase(RadarKind.APPARENT_TEMPERATURE.toString())) {
            return "apparent_temperature";
        } else if (radar_type.equalsIgnoreCase(RadarKind.RADAR.toString())) {
            return "radar";
        } else if (radar_type.equalsIgnoreCase(RadarKind.PRECIPITATION_RATE.toString())) {
            return "precipitation_rate";
        } else if (radar_type.equalsIgnoreCase(RadarKind.WIND_SPEED.toString())) {
            return "wind_speed";
        } else if (radar_type.equalsIgnoreCase(RadarKind.WIND_GUST.toString())) {
            return "wind_gust";
        } else if (radar_type.equalsIgnoreCase(RadarKind.DEW_POINT.toString())) {
            return "dew_point";
        } else if (radar_type.equalsIgnoreCase(RadarKind.UV_INDEX.toString())) {
            return "uv_index";
        } else if (radar_type.equalsIgnoreCase(RadarKind.SEA_LEVEL_PRESSURE.toString())) {
            return "sea_level_pressure";
        } else if (radar_type.equalsIgnoreCase(RadarKind.OZONE.toString())) {
            return "ozone";
        } else if (radar_type.equalsIgnoreCase(RadarKind.EMOJI.toString())) {
            return "emoji";
        }
        return "temperature";
    }

    /**
     * Returns a new list with one entry per RadarKind, from temperature to emoji. Each entry gets
     * a localized label, its key and two drawables, the second being the _active variant.
     */
    public static List<RadarType> buildRadarTypes(Context mContext) {
        List<RadarType> radarTypes = new ArrayList<>();
        /*Temperature Radar*/
        RadarType temp = new RadarType(mContext.getString(R.string.lbl_temperature),
                RadarKind.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar,
                R.drawable.ic_temperature_radar_active);
        radarTypes.add(temp);
        /*Apparent temperature*/
        RadarType apparentTemp = new RadarType(mContext.getString(R.string.lbl_fell_live),
                RadarKind.APPARENT_TEMPERATURE.toString(),
                R.drawable.ic_fell_like,
                R.drawable.ic_fell_like_active);
        radarTypes.add(apparentTemp);
        /*Radar*/
        RadarType radar = new RadarType(mContext.getString(R.string.lbl_radar),
                RadarKind.RADAR.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active);

        radarTypes.add(radar);

        /*Precipitation*/
        RadarType preciRadarType = new RadarType(mContext.getString(R.string.lbl_forecast),
                RadarKind.PRECIPITATION_RATE.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active);

        // Uses the same rain icons as RADAR, so only the label and key tell these two entries
        // apart.
        radarTypes.add(preciRadarType);
        /*Wind speed Radar*/

        RadarType windRadarType = new RadarType(mContext.getString(R.string.lbl_wind_speed),
                RadarKind.WIND_SPEED.toString(),
                R.drawable.ic_wind,
                R.drawable.ic_wind_active);

        radarTypes.add(windRadarType);
        /*Wind gust Radar*/
        RadarType windGustRadarType = new RadarType(mContext.getString(R.string.lbl_wind_gust),
                RadarKind.WIND_GUST.toString(),
                R.drawable.ic_wind_gusts,
                R.drawable.ic_wind_gusts_active);

        radarTypes.add(windGustRadarType);
        /*Dew point Radar*/
        RadarType dewPointRadarType = new RadarType(mContext.getString(R.string.lbl_dew_point),
                RadarKind.DEW_POINT.toString(),
                R.drawable.ic_swell,
                R.drawable.ic_swell_active);

        radarTypes.add(dewPointRadarType);
        /*UV Index Radar*/
        RadarType uvIndexRadarType = new RadarType(mContext.getString(R.string.lbl_index_uv),
                RadarKind.UV_INDEX.toString(),
                R.drawable.ic_uv_index,
                R.drawable.ic_uv_index_active);

        radarTypes.add(uvIndexRadarType);
        /*Pressure Radar*/
        RadarType pressureRadarType = new RadarType(mContext.getString(R.string.lbl_msl_pressure),
                RadarKind.SEA_LEVEL_PRESSURE.toString(),
                R.drawable.ic_perssure,
                R.drawable.ic_perssure_active);

        radarTypes.add(pressureRadarType);
        /*Ozone*/
        RadarType ozoneRadarType = new RadarType(mContext.getString(R.string.lbl_ozone).replaceAll("\\:",""),
                RadarKind.OZONE.toString(),
                R.drawable.ic_ozone,
                R.drawable.ic_ozone_active);

        // The ozone label had every colon removed by replaceAll before it was stored.
        radarTypes.add(ozoneRadarType);

        /*Emoji*/
        RadarType emojiRadarType = new RadarType(mContext.getString(R.string.lbl_emoji),
                RadarKind.EMOJI.toString(),
                R.drawable.ic_low_cloud,
                R.drawable.ic_low_cloud_active);
        radarTypes.add(emojiRadarType);
        return radarTypes;
    }

    /**
     * Picks the unit suffix for a key from the saved settings. Both temperature kinds give _f or
     * _c, both wind kinds give _mph or _kmph, and radar and precipitation rate give _mmph or
     * _inph.
     */
    public static String getUnitSuffix(Context context, String radar_type) {
        if (radar_type.equalsIgnoreCase(RadarKind.TEMPERATURE.toString()) || radar_type.equalsIgnoreCase(RadarKind.APPARENT_TEMPERATURE.toString())) {
            if (WeatherUtils.isFahrenheit(context)) {
                return "_f";
            } else {
                return "_c";
            }
        } else if (radar_type.equalsIgnoreCase(RadarKind.WIND_SPEED.toString()) || radar_type.equalsIgnoreCase(RadarKind.WIND_GUST.toString())) {
            // A missing WIND_SPEED_UNIT reads as Kmh and gives _kmph. Any stored value other than
            // Mph, such as Ms, also gives _kmph.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "_mph";
            } else {
                return "_kmph";
            }

        } else if (radar_type.equalsIgnoreCase(RadarKind.RADAR.toString()) || radar_type.equalsIgnoreCase(RadarKind.PRECIPITATION_RATE.toString())) {
            // A missing PRECIPITATION_UNIT reads as mm and gives _mmph; any other stored value
            // gives _inph.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equalsIgnoreCase(Precipitation.mm.toString())) {
                return "_mmph";
            } else {
                return "_inph";
            }
        }
        // Every kind not matched above, and any unknown key, gets _hpa.
        return "_hpa";
    }

    public static String buildDarkSkyUrl(String overlayName, double latitude, double longitude, String unitSuffix) {
        StringBuilder stringBuilder = new StringBuilder("https://maps.darksky.net/");
        try {
            stringBuilder.append("@").append(overlayName).append(",").append(latitude).append(",").append(longitude).append(",7.js");
            stringBuilder.append("?embed=true&timeControl=false&fieldControl=false");
            stringBuilder.append("&defaultField=").append(overlayName);
            stringBuilder.append("&defaultUnits=").append(unitSuffix);
        } catch (Exception e) {
        }
        // trim only changes the result when the unit suffix ends in whitespace, since it is the
        // last part appended.
        return stringBuilder.toString().trim();
    }
}
