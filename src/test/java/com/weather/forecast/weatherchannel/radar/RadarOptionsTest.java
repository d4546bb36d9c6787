/*
 * Checks how the radar layer helpers turn a radar type into a map overlay name, a unit label or
 * URL suffix, and a page URL, for both backends selected by the static RadarProvider.useWindy
 * flag. The defaults are asserted first; then the unit settings are written to preferences and the
 * same calls are asserted again, so within each test the order of assertions matters.
 */
package com.weather.forecast.weatherchannel.radar;

import android.content.Context;

import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.radar.RadarType;
import com.weather.forecast.weatherchannel.radar.layers.RadarOptions;
import com.weather.forecast.weatherchannel.radar.layers.RadarProvider;
import com.weather.forecast.weatherchannel.radar.layers.WindyRadar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RadarOptionsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreBackend() {
        // useWindy is static and outlives a test, while the preferences start fresh for each test,
        // so the flag that darkSkyOverlayAndUnitRules switches off must be put back here.
        RadarProvider.useWindy = true;
    }

    @Test
    public void windyLayerOverlayLabelAndUnits() {
        // Entry 1 of the Windy type list is the rain layer, which the next assertion confirms by
        // its overlay name.
        RadarType rain = RadarProvider.getRadarTypes(context).get(1);
        assertEquals("rain", WindyRadar.toWindyOverlay(rain.type));
        assertEquals(rain.title, WindyRadar.getLayerLabel(context, rain.type));
        // An unrecognised type falls back to the temperature overlay.
        assertEquals("temp", WindyRadar.toWindyOverlay("unknown"));

        // Units follow the app's settings; a new user has km/h, mbar (hPa) and Celsius
        assertEquals("km/h", WindyRadar.getUnitLabel(context, "WIND"));
        assertEquals("hPa", WindyRadar.getUnitLabel(context, "PRESSURE"));
        assertEquals("°C", WindyRadar.getUnitLabel(context, "TEMPERATURE"));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Ms");
        SharedPreference.setString(context, "PRESSURE_UNIT", "mmHg");
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", context);
        // These labels are read only after the three settings above are saved, so they show the
        // switched units.
        assertEquals("m/s", WindyRadar.getUnitLabel(context, "WIND"));
        assertEquals("mmHg", WindyRadar.getUnitLabel(context, "PRESSURE"));
        assertEquals("°F", WindyRadar.getUnitLabel(context, "TEMPERATURE"));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Mph");
        assertEquals("mph", WindyRadar.getUnitLabel(context, "WIND"));
        assertEquals("in", WindyRadar.getUnitLabel(context, "CLOUDS"));
        assertEquals("ft", WindyRadar.getUnitLabel(context, "WAVES"));
        // The coordinates only have to be valid numbers; the check is on the script lines the page
        // carries for the humidity layer.
        String page = RadarProvider.buildRadarUrl(context, "HUMIDITY", 1.5, 2.5);
        assertEquals(true, page.contains("W.setOverlay('rh');") && page.contains("W.setLevel('550h');"));
    }

    @Test
    public void darkSkyOverlayAndUnitRules() {
        // toOverlayName lowercases its input and passes an already lowercase name through
        // unchanged; an empty name falls back to temperature.
        assertEquals("sea_level_pressure", RadarOptions.toOverlayName("sea_level_pressure"));
        assertEquals("wind_gust", RadarOptions.toOverlayName("WIND_GUST"));
        assertEquals("temperature", RadarOptions.toOverlayName(""));

        // Any temperature-like type takes the temperature suffix; with default settings that is
        // Celsius.
        assertEquals("_c", RadarOptions.getUnitSuffix(context, "APPARENT_TEMPERATURE"));
        assertEquals("_kmph", RadarOptions.getUnitSuffix(context, "WIND_GUST"));
        assertEquals("_mmph", RadarOptions.getUnitSuffix(context, "RADAR"));
        // UV_INDEX has no suffix case of its own in these assertions and comes back as the
        // pressure suffix.
        assertEquals("_hpa", RadarOptions.getUnitSuffix(context, "UV_INDEX"));
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", context);
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Mph");
        SharedPreference.setString(context, "PRECIPITATION_UNIT", "in");
        assertEquals("_f", RadarOptions.getUnitSuffix(context, "TEMPERATURE"));
        assertEquals("_inph", RadarOptions.getUnitSuffix(context, "PRECIPITATION_RATE"));

        // With the flag off, the other backend's list of 11 types is used.
        RadarProvider.useWindy = false;
        assertEquals(11, RadarProvider.getRadarTypes(context).size());
        // The expected URL embeds the latitude, longitude and a zoom of 7, and its units come from
        // the Mph setting saved earlier in this same test.
        assertEquals("https://maps.darksky.net/@wind_speed,21.03,105.85,7.js?embed=true&timeControl=false"
                        + "&fieldControl=false&defaultField=wind_speed&defaultUnits=_mph",
                RadarProvider.buildRadarUrl(context, "WIND_SPEED", 21.03, 105.85));
    }
}
