/*
 * Walks a new user through the first-run SettingActivity opened by the app's launch intent. Units
 * come preset from the IP lookup, one unit is changed through its dialog, and notifications are
 * switched on before Done saves everything and opens MainActivity. Each setting is then read back
 * through PreferenceHelper or SharedPreference. A second launch of SettingActivity must forward to
 * the main page at once.
 */
package com.weather.forecast.weatherchannel.main;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunSettingsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void ipLookupPresetsUnitsDoneSavesAllAndLaterLaunchGoesStraightOn() {
        Context app = RuntimeEnvironment.getApplication();
        // The app's own launcher intent; the same intent starts the second run below.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();

        // the stand-in places this machine in New York: a °F, mph and inches country
        ToggleButton fahrenheit = settings.findViewById(R.id.tgTemperature_setting);
        // The lookup finishes asynchronously; once it has checked the Fahrenheit toggle, the wind
        // and precipitation units are already stored.
        StubServerRule.waitFor(fahrenheit::isChecked);
        assertEquals("Mph", SharedPreference.getString(app, "WIND_SPEED_UNIT", ""));
        assertEquals("in", SharedPreference.getString(app, "PRECIPITATION_UNIT", ""));
        // The stored key Mph is shown as mph.
        assertEquals("mph", ((TextView) settings.findViewById(R.id.tv_wind_speed_format)).getText().toString());

        // the wind-speed dialog: m/s
        settings.findViewById(R.id.rl_wind_speed_format).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idles so the dialog's list lays out its rows, since findViewHolderForAdapterPosition
        // finds only laid-out rows.
        shadowOf(getMainLooper()).idle();
        // Row 2 is m/s, stored as the key Ms.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Ms", SharedPreference.getString(app, "WIND_SPEED_UNIT", ""));
        assertEquals("m/s", ((TextView) settings.findViewById(R.id.tv_wind_speed_format)).getText().toString());

        ((ToggleButton) settings.findViewById(R.id.tgNotifi_settings)).performClick();
        ((ToggleButton) settings.findViewById(R.id.tg_notifi_second_settings)).performClick();
        // Done writes every setting, starts MainActivity and finishes the settings page.
        settings.findViewById(R.id.tvDone).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // each setting reads back from the store it was written to
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", app));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", app));
        // The lock switch was never touched, so it stays off.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // Using the current location is on after Done without being touched.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));

        // a later launch forwards straight to the main page
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();
        // setup already finished it: the completed first run is remembered.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
