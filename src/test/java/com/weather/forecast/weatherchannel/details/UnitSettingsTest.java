package com.weather.forecast.weatherchannel.details;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.custom.UnitSettingsDialog;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.service.NotificationService;
import com.weather.forecast.weatherchannel.widgets.WidgetProvider_5x2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The unit settings dialog of the drawer; Done stores the picks and the open page, widgets and notification follow. */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Robolectric does no layout pass, so the dialog's RecyclerView is measured and laid out by
     * hand; until then it has no child rows to click.
     */
    private static void pick(int position) {
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        list.getChildAt(position).performClick();
    }

    @Test
    public void doneChangesTheOpenPagesFigures() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = MainPage.start();
        // the forecast the page shows: mph and hPa; km/h and mbar by default
        Address place = ApplicationModules.getCurrentAddress(app);
        // The current address's coordinates look up the forecast the page rendered.
        Currently now = ApplicationModules.getInstants().getWeatherData(app, place.getGeometry().getLocation().getLat(),
                place.getGeometry().getLocation().getLng()).getCurrently();
        // 1.609344 km per mile; for example, 10 mph gives 16 km/h. startsWith allows for text
        // after the unit.
        assertTrue(MainPage.text(activity, R.id.tvWind).startsWith(Math.round(now.getWindSpeed() * 1.609344) + " km/h"));
        // mbar and hPa are the same size, so the default shows the rounded raw value.
        assertEquals(Math.round(now.getPressure()) + " mbar", MainPage.text(activity, R.id.tvPressure));
        // Ongoing notification on, so Done has a notification to rebuild.
        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, app);
        // Binding widget id 7 to the 5x2 provider gives the app an installed widget to update.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, new ComponentName(app, WidgetProvider_5x2.class));

        activity.findViewById(R.id.navigation_drawer).findViewById(R.id.ll_unit_settings).performClick();
        MainPage.idle(600);
        View dialog = ((UnitSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // With no pattern stored, the date format row reads System.
        assertEquals("System", ((TextView) dialog.findViewById(R.id.tv_date_format)).getText().toString());
        dialog.findViewById(R.id.tg_temperature).performClick();
        dialog.findViewById(R.id.tg_time_format).performClick();
        dialog.findViewById(R.id.rl_distance_format).performClick();
        // pick indexes the open picker's rows; the checks after Done show these picks give m/s,
        // inHg, in and a yyyy-MM-dd pattern.
        pick(2);
        dialog.findViewById(R.id.rl_pressure_format).performClick();
        pick(1);
        dialog.findViewById(R.id.rl_precipitation_format).performClick();
        pick(1);
        dialog.findViewById(R.id.rl_date_format).performClick();
        pick(5);

        // Cleared so the next started service is the one Done starts.
        shadowOf(app).clearStartedServices();
        dialog.findViewById(R.id.btn_done).performClick();
        // the looper is not run on here: Robolectric's RemoteViewsAdapter would nest the queued widget broadcasts
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("F", MainPage.text(activity, R.id.tvTypeTemperature));
        View drawer = activity.findViewById(R.id.navigation_drawer);
        assertTrue(((ToggleButton) drawer.findViewById(R.id.tgTemperature)).isChecked());
        assertTrue(((ToggleButton) drawer.findViewById(R.id.tg_time_format_menu)).isChecked());
        // 0.44704 m/s per mph; for example, 10 mph gives 4 m/s.
        assertTrue(MainPage.text(activity, R.id.tvWind).startsWith(Math.round(now.getWindSpeed() * 0.44704) + " m/s"));
        // 0.02953 inHg per hPa; for example, 1013.25 gives 29.92, rounded to 30.
        assertEquals(Math.round(now.getPressure() * 0.02953) + " inHg", MainPage.text(activity, R.id.tvPressure));
        assertTrue(MainPage.text(activity, R.id.tvPrecipitation).endsWith(" in"));
        // The chosen pattern puts a yyyy-MM-dd date at the end of the page's date text.
        assertTrue(MainPage.text(activity, R.id.tvDate).matches(".*\\d{4}-\\d\\d-\\d\\d"));
        // the widgets are asked to redraw and the ongoing notification is rebuilt
        boolean widgetUpdate = false;
        // Scans every recorded broadcast for an update action addressed to the 5x2 provider.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            widgetUpdate |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(broadcast.getAction())
                    && WidgetProvider_5x2.class.getName().equals(broadcast.getComponent().getClassName());
        }
        assertTrue(widgetUpdate);
        // Done starts NotificationService again to rebuild the ongoing notification.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
