/*
 * Checks formatting rules without starting the activity. One hour parsed from JSON is rendered
 * through DetailsAdapter under each stored wind, pressure and precipitation unit. One fixed
 * instant is formatted through DateFormatter and WeatherUtils under the system pattern, chosen
 * patterns, a zone, an offset and a pattern that does not parse. Each case stores a preference and
 * then reads a result, so the cases depend on running in order over shared preferences.
 */
package com.weather.forecast.weatherchannel.details;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.adapter.DetailsAdapter;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The unit rules the detail screens, the page and the unit settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Forecasts come in mph, hPa and inches; each stored unit converts and labels them. */
    @Test
    public void windPressureAndPrecipitationAreConvertedAndLabelled() {
        // Gson parses leniently, so unquoted names and single quotes are accepted;
        // precipProbability is given as a string.
        DataHour hour = new Gson().fromJson("{time:1766102400,summary:'Clear',icon:'clear-day',temperature:50,"
                + "windSpeed:10,pressure:1013.25,precipIntensity:0.03937,precipProbability:'0.25',ozone:300}", DataHour.class);
        ArrayList<Object> hours = new ArrayList<>(Arrays.asList(hour));
        // A row built per case reads the units at that moment, so one adapter serves every case.
        DetailsAdapter adapter = new DetailsAdapter(app, hours, null, "UTC", 0, WeatherConstants.TYPE_HOUR, false, false);
        // Worked values: 10 mph × 1.609344 = 16.09, shown as 16 km/h; × 0.44704 = 4.47, shown as 4
        // m/s. 1013.25 hPa ≈ 760.0 mmHg and ≈ 29.92 inHg, shown as 30. 0.03937 in × 25.4 = 1.0,
        // shown as 1 mm.
        String[][] cases = {
                {"WIND_SPEED_UNIT", "Kmh", "16 km/h"}, {"WIND_SPEED_UNIT", "Ms", "4 m/s"}, {"WIND_SPEED_UNIT", "Mph", "10 mph"},
                {"PRESSURE_UNIT", "mbar", "1013 mbar"}, {"PRESSURE_UNIT", "hPa", "1013 hPa"},
                {"PRESSURE_UNIT", "mmHg", "760 mmHg"}, {"PRESSURE_UNIT", "inHg", "30 inHg"},
                {"PRECIPITATION_UNIT", "mm", "1 mm"}, {"PRECIPITATION_UNIT", "in", "0.03937 in"}};
        for (String[] c : cases) {
            SharedPreference.setString(app, c[0], c[1]);
            // A fresh row, not a recycled one, so the text reflects the unit just stored.
            View row = adapter.getView(0, null, new FrameLayout(app));
            // The preference key's prefix picks the view that shows that quantity.
            int view = c[0].startsWith("WIND") ? R.id.tvWidSpeed : c[0].startsWith("PRESSURE") ? R.id.tvPressure : R.id.tvPrecipitation;
            // The stored unit is the failure message, naming the failing case.
            assertEquals(c[1], c[2], ((TextView) row.findViewById(view)).getText().toString());
        }
    }

    /** The default or a chosen pattern is used with the place's offset or zone, and prints alike in both formatters. */
    @Test
    public void dateFormats() {
        // Noon UTC stays on the same calendar day in every device zone from UTC-12 to UTC+12.
        long noon = 1766059200000L; // 2025-12-18 12:00 UTC, the same day in every device zone
        // With no DATE_FORMAT stored yet, the offset formatter matches the platform's short date
        // format.
        assertEquals(android.text.format.DateFormat.getDateFormat(app).format(noon),
                DateFormatter.formatDateWithOffset(app, noon, 0));
        // At UTC+14, noon UTC is 02:00 on the next day, so the zone formatter must print the
        // following date.
        java.text.DateFormat kiritimati = android.text.format.DateFormat.getDateFormat(app); // UTC+14: already the 19th
        kiritimati.setTimeZone(java.util.TimeZone.getTimeZone("Pacific/Kiritimati"));
        assertEquals(kiritimati.format(noon), DateFormatter.formatDateInZone(app, noon, "Pacific/Kiritimati"));
        SharedPreference.setString(app, "DATE_FORMAT", "yyyy-MM-dd");
        assertEquals("2025-12-18", DateFormatter.formatDateWithOffset(app, noon, 0));
        // The offset is in milliseconds: noon plus 12 hours lands on midnight of the next day.
        assertEquals("2025-12-19", DateFormatter.formatDateWithOffset(app, noon, 12 * 3600 * 1000));
        SharedPreference.setString(app, "DATE_FORMAT", "dd.MM.yyyy");
        assertEquals("18.12.2025", DateFormatter.formatDate(app, noon));
        // Both formatters apply the same stored pattern and print the same text.
        assertEquals("18.12.2025", WeatherUtils.getFormattedDate(app, noon));
        // a stored pattern that does not parse falls back to MM/dd/yyyy
        SharedPreference.setString(app, "DATE_FORMAT", "bad");
        assertEquals("12/18/2025", WeatherUtils.getFormattedDate(app, noon));
    }
}
