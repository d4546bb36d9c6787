/*
 * Opens RadarActivity for a place saved in Preference and checks the generated radar page, the
 * layer menu, and the reload and back buttons. The page is read from ShadowWebView's last
 * loadDataWithBaseURL, a layer switch from the last loaded javascript: URL, and the chosen layer
 * from the radar-type preference. All steps share one activity and web view, so each check depends
 * on the state the previous click left.
 */
package com.weather.forecast.weatherchannel.radar;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    @Test
    public void opensSavedPlaceSwitchesLayerReloadsAndGoesBack() {
        Context context = RuntimeEnvironment.getApplication();
        Address place = new Address();
        place.setFormatted_address("Hanoi, Vietnam");
        place.setGeometry(new Geometry(new Location(21.03, 105.85)));
        Preference.saveDataBase(context, Collections.singletonList(place));

        // As MainActivity.openRadar starts it
        Intent intent = new Intent(context, RadarActivity.class).putExtra("ADDRESS_NAME", "Hanoi, Vietnam");
        // The extra carries the saved formatted name, and the page's coordinates match that saved
        // place's Geometry.
        ActivityController<RadarActivity> controller = Robolectric.buildActivity(RadarActivity.class, intent).setup();
        RadarActivity activity = controller.get();
        // Idling runs any page load queued during setup before the page is inspected.
        shadowOf(getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.web_view_radar);
        ShadowWebView shadowWeb = shadowOf(webView);
        String page = shadowWeb.getLastLoadDataWithBaseURL().data;
        // The page is the assertion message, so a failure prints it; with no layer chosen yet the
        // page uses the temperature overlay.
        assertTrue(page, page.contains("lat: 21.03, lon: 105.85"));
        assertTrue(page, page.contains("W.setOverlay('temp');"));
        assertEquals("Hanoi, Vietnam", text(activity, R.id.tv_address_radar));
        assertEquals(context.getString(R.string.settings_temperature), text(activity, R.id.tv_type_radar));

        // Progress overlay while the page loads
        shadowWeb.getWebViewClient().onPageStarted(webView, "", null);
        // The client callbacks are called directly: the overlay shows when loading starts and
        // hides on finish, when the web view becomes visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_progress).getVisibility());
        shadowWeb.getWebViewClient().onPageFinished(webView, "");
        assertEquals(View.GONE, activity.findViewById(R.id.rl_progress).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Open the layer menu and pick Wind
        activity.findViewById(R.id.iv_drop_menu).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_drop_menu);
        // Measure and layout create the row views so findViewHolderForAdapterPosition(0) returns
        // the first menu entry, Wind.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View wind = list.findViewHolderForAdapterPosition(0).itemView;
        // Colons are stripped from the wind string to form the menu label, and the same label
        // heads the screen after the pick.
        String windLabel = context.getString(R.string.wind).replaceAll("\\:", "");
        assertEquals(windLabel, ((TextView) wind.findViewById(R.id.tv_type_map_radar)).getText().toString());
        wind.findViewById(R.id.view_type_radar_item).performClick();
        shadowOf(getMainLooper()).idle();

        // Choosing Wind stores WIND, switches the overlay in place through a javascript: URL with
        // km/h as the wind metric, and closes the menu.
        assertEquals("WIND", PreferenceHelper.getRadarType(context));
        assertEquals("javascript:W.setOverlay('wind');\nW.overlays.wind.setMetric('km/h');\n", shadowWeb.getLastLoadedUrl());
        assertEquals(windLabel, text(activity, R.id.tv_type_radar));
        assertEquals(View.GONE, activity.findViewById(R.id.fr_drop_menu_radar).getVisibility());

        // Reload rebuilds the page with the remembered layer
        activity.findViewById(R.id.btn_radar_reload).performClick();
        // Reload builds the whole page again from the stored WIND type and the same coordinates
        // instead of the temperature default.
        shadowOf(getMainLooper()).idle();
        page = shadowWeb.getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("W.setOverlay('wind');") && page.contains("lat: 21.03, lon: 105.85"));

        activity.findViewById(R.id.btn_back_radar).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the text of the TextView with the given id.
     */
    private static String text(RadarActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
