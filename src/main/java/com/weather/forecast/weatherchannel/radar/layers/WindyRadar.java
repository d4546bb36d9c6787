/*
 * Describes eight Windy map layers and renders a chosen layer as an HTML page that starts the
 * Windy map. buildLayerList and getLayerLabel give the entries and their labels, each keyed by a
 * LayerType name. toWindyOverlay turns a key into an overlay id and getUnitLabel reads the saved
 * unit for it. buildWindyHtml writes both into script calls, as buildOverlayScript does for the
 * overlay alone. The static width and height size the map element at the moment the page is built.
 */
package com.weather.forecast.weatherchannel.radar.layers;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.models.Pressure;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.radar.RadarType;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class WindyRadar {
    /**
     * The constant names are the keys held by each RadarType and the values every lookup method
     * here compares against.
     */
    public enum LayerType {
        WIND,
        RAIN_SNOW,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS
    }

    /**
     * These are shared mutable statics; buildWindyHtml reads width and height each time it runs,
     * so a change takes effect on the next page built.
     */
    public static int width = 360, height = 560, defaultWidth = 360, defaultHeight = 200;

    /**
     * Turns a layer key into its overlay id; HUMIDITY becomes "rh", which buildWindyHtml also
     * checks to pick the level. An unmatched key gives "temp", and a null key throws at the first
     * comparison.
     */
    public static String toWindyOverlay(String layer_type) {
        if (layer_type.equals(LayerType.WIND.toString())) {
            return "wind";
        } else if (layer_type.equalsIgnoreCase(LayerType.RAIN_SNOW.toString())) {
            return "rain";
        } else if (layer_type.equalsIgnoreCase(LayerType.TEMPERATURE.toString())) {
            return "temp";
        } else if (layer_type.equalsIgnoreCase(LayerType.CLOUDS.toString())) {
            return "clouds";
        } else if (layer_type.equalsIgnoreCase(LayerType.HUMIDITY.toString())) {
            return "rh";
        } else if (layer_type.equalsIgnoreCase(LayerType.PRESSURE.toString())) {
            return "pressure";
        } else if (layer_type.equalsIgnoreCase(LayerType.WAVES.toString())) {
            return "waves";
        } else if (layer_type.equalsIgnoreCase(LayerType.CURRENTS.toString())) {
            return "currents";
        }
        return "temp";
    }

    /**
     * Returns the unit text that buildWindyHtml passes to setMetric. Temperature depends on the
     * Fahrenheit setting and pressure on the stored pressure unit.
     */
    public static String getUnitLabel(Context mContext, String layer_type) {
        if (layer_type.equalsIgnoreCase(LayerType.TEMPERATURE.toString())) {
            return WeatherUtils.isFahrenheit(mContext) ? "°F" : "°C";
        } else if (layer_type.equalsIgnoreCase(LayerType.WIND.toString())) {
            // WIND_SPEED_UNIT, which defaults to Kmh, is read up to twice: Mph gives "mph", Ms
            // gives "m/s", and any other value, including the default, gives "km/h".
            return SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()) ? "mph"
                    : SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Ms.toString()) ? "m/s" : "km/h";
        } else if (layer_type.equalsIgnoreCase(LayerType.PRESSURE.toString())) {
            // A stored mmHg preference yields "mmHg", and any other value "hPa".
            return SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equalsIgnoreCase(Pressure.mmHg.toString()) ? "mmHg" :
                    "hPa";
        } else if (layer_type.equalsIgnoreCase(LayerType.CLOUDS.toString())) {
            // Clouds take their unit from the stored wind-speed setting: Mph selects "in" and
            // every other value "mm".
            return SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()) ? "in" :
                    "mm";
        } else if (layer_type.equalsIgnoreCase(LayerType.WAVES.toString())) {
            // Waves follow the same wind-speed setting: Mph selects "ft" and every other value
            // "m".
            return SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()) ? "ft" :
                    "m";
        }
        // Any key not matched above, and any unknown key, returns "hPa".
        return "hPa";
    }

    /**
     * Returns a new list of the eight layers in LayerType order. Each has a localized label, its
     * key and an idle and active drawable. The wind and humidity labels have colons removed, so
     * they match getLayerLabel.
     */
    public static List<RadarType> buildLayerList(Context mContext) {
        List<RadarType> radarTypes = new ArrayList<>();

        /*Wind Radar*/
        RadarType windRadar = new RadarType(mContext.getString(R.string.wind).replaceAll("\\:", ""),
                LayerType.WIND.toString(),
                R.drawable.ic_wind,
                R.drawable.ic_wind_active);

        radarTypes.add(windRadar);

        /*Rain Radar*/
        RadarType rainSnowRadar = new RadarType(mContext.getString(R.string.lbl_rain_snow),
                LayerType.RAIN_SNOW.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active);

        radarTypes.add(rainSnowRadar);

        /*Temperature Radar*/
        RadarType temperatureRadar = new RadarType(mContext.getString(R.string.settings_temperature),
                LayerType.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar,
                R.drawable.ic_temperature_radar_active);

        radarTypes.add(temperatureRadar);
        /*Cloud Radar*/
        RadarType cloudRadar = new RadarType(mContext.getString(R.string.lbl_clouds),
                LayerType.CLOUDS.toString(),
                R.drawable.ic_clouds_radar,
                R.drawable.ic_clouds_radar_active);

        radarTypes.add(cloudRadar);
        /*Humidity Radar*/
        RadarType humidityRadar = new RadarType(mContext.getString(R.string.details_weather_humidity).replaceAll("\\:", ""),
                LayerType.HUMIDITY.toString(),
                R.drawable.ic_humidity,
                R.drawable.ic_humidity_active);

        radarTypes.add(humidityRadar);
        /*Pressure Radar*/
        RadarType pressureRadarType = new RadarType(mContext.getString(R.string.lbl_pressure),
                LayerType.PRESSURE.toString(),
                R.drawable.ic_perssure,
                R.drawable.ic_perssure_active);

        radarTypes.add(pressureRadarType);
        /*Ocean Waves Radar*/
        RadarType oceanWavesRadarType = new RadarType(mContext.getString(R.string.lbl_waves),
                LayerType.WAVES.toString(),
                R.drawable.ic_waves,
                R.drawable.ic_waves_active);

        radarTypes.add(oceanWavesRadarType);

        /*Ocean Wave Currents*/
        RadarType oceanWaveCurrentsRadarType = new RadarType(mContext.getString(R.string.lbl_currents),
                LayerType.CURRENTS.toString(),
                R.drawable.ic_currents,
                R.drawable.ic_currents_active);

        radarTypes.add(oceanWaveCurrentsRadarType);

        return radarTypes;
    }
    /**
     * Gives the same label that buildLayerList stores for a key, so the two must change together.
     * An unknown key gives an empty label.
     */
    public static String getLayerLabel(Context context, String layerType){
        if (layerType.equals(WindyRadar.LayerType.WIND.toString())) {
            return context.getString(R.string.wind).replaceAll("\\:","");
        } else if (layerType.equalsIgnoreCase(WindyRadar.LayerType.RAIN_SNOW.toString())) {
            return context.getString(R.string.lbl_rain_snow);
        } else if (layerType.equalsIgnoreCase(WindyRadar.LayerType.TEMPERATURE.toString())) {
            return context.getString(R.string.settings_temperature);
        } else if (layerType.equalsIgnoreCase(WindyRadar.LayerType.CLOUDS.toString())) {
            return context.getString(R.string.lbl_clouds);
        } else if (layerType.equalsIgnoreCase(WindyRadar.LayerType.HUMIDITY.toString())) {
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:","");
        } else if (layerType.equalsIgnoreCase(WindyRadar.LayerType.PRESSURE.toString())) {
            return context.getString(R.string.lbl_pressure);
        } else if (layerType.equalsIgnoreCase(WindyRadar.LayerType.WAVES.toString())) {
            return context.getString(R.string.lbl_waves);
        } else if (layerType.equalsIgnoreCase(WindyRadar.LayerType.CURRENTS.toString())) {
            return context.getString(R.string.lbl_currents);
        }
        return "";
    }

    /**
     * Builds a complete page: a map div sized by the static width and height with small negative
     * margins, an init object with a key, the coordinates and zoom 7, and a windytyMain function
     * that sets the overlay, its unit and the level. The boot script is loaded asynchronously at
     * the end.
     */
    public static String buildWindyHtml(String windyType, double latitude, double longitude, String unitLabel) {
        DebugLog.loge("radar_type: " + windyType);
        // Humidity ("rh") is shown at the 550h level, and every other overlay at the surface.
        String level = windyType.equals("rh") ? "550h" : "surface";
        // windyType appears both as a quoted id and as a property name under W.overlays, so it
        // must be a valid JavaScript property name, as the ids from toWindyOverlay are. For
        // example, ("temp", 48.0, 2.5, "°C") writes lat: 48.0, lon: 2.5 and calls
        // W.setOverlay('temp'), W.overlays.temp.setMetric('°C') and W.setLevel('surface').
        String html = "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://cdnjs.cloudflare.com/ajax/libs/leaflet/0.7.7/leaflet.js\"></script>\n" +
                "    <style type=\"text/css\">\n" +
                "      #windyty {    height: " + height + "px; width: " + width + "px; \n" +
                "                    margin-left: -8px; margin-right: 8px;\n" +
                "                    position: relative;\n" +
                "                    margin-top: -8px; }\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"windyty\"></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\">\n" +
                "          \n" +
                "      var windytyInit = {\n" +
                "        key: 'YOUR_WINDY_API_KEY',\n" +
                "        lat: " + latitude + ", lon: " + longitude + ", zoom: 7,\n" +
                "      }  " +
                "\n\n" +
                "      function windytyMain(map) {\n" +
                "\t  \n" +
                "\t\tW.setOverlay('" + windyType + "');\n" +
                "\t\tW.overlays." + windyType + ".setMetric('" + unitLabel + "');\n" +
                "\t\tW.setLevel('" + level + "');\n" +
                "        \n" +
                "      }\n" +
                "    </script>\n" +
                "    \n" +
                "\n" +
                "    <script async defer src=\"https://api.windytv.com/v2.3/boot.js\"></script> \n" +
                "  </body>\n" +
                "</html>";
        return html;
    }

    /**
     * Returns the same overlay and unit calls that windytyMain runs, without setLevel. For
     * example, ("wind", "km/h") gives W.setOverlay('wind'); then
     * W.overlays.wind.setMetric('km/h');.
     */
    public static String buildOverlayScript(String windyType, String unitLabel) {
        return "W.setOverlay('" + windyType + "');\n" +
                "W.overlays." + windyType + ".setMetric('" + unitLabel + "');\n";
    }

}
