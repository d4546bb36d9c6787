/*
 * Exercises MyLocationActivity, the screen of saved places, against addresses written straight
 * into Preference. Rows are reached through the RecyclerView after a forced layout, deletions are
 * confirmed through the latest AlertDialog, and outcomes are read from the saved list and from the
 * activity's result code and intent. The first test walks one session through single delete, the
 * current-location toggle, multi-delete and back handling; the second checks that picking a row
 * returns that row's name.
 */
package com.weather.forecast.weatherchannel.places;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.weather.forecast.weatherchannel.activities.MyLocationActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a place model with only a name and coordinates; package-visible so PlaceRulesTest
     * reuses it.
     */
    static Address place(String name, double lat, double lng) {
        Address a = new Address();
        a.setFormatted_address(name);
        a.setGeometry(new Geometry(new Location(lat, lng)));
        return a;
    }

    /**
     * Reads names back from Preference, so assertions check what was persisted rather than what
     * the screen shows.
     */
    private List<String> saved() {
        List<String> names = new ArrayList<>();
        for (Address a : Preference.getAddressList(context)) names.add(a.getFormatted_address());
        return names;
    }

    private static RecyclerView rows(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv_my_location);
        // A RecyclerView creates no child views until measured and laid out; the 1000 by 2000 area
        // lets getChildAt reach the rows these tests create.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private static void back(Activity activity) {
        // Sends only the key-down event for back through the activity's key dispatch.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void confirm() {
        // Takes the most recent dialog, so it must follow the click that opened it; idling
        // afterwards lets work queued by the confirm finish before the assertions.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsDeletesOneAndSeveralTogglesCurrentAndRefusesEmptyBack() {
        List<Address> list = new ArrayList<>();
        list.add(place("Hanoi, Vietnam", 21.03, 105.85));
        list.add(place("Paris, France", 48.86, 2.35));
        list.add(place("Tokyo, Japan", 35.68, 139.69));
        // Three saved places; rows follow the saved order, as the Paris check at index 1 shows.
        Preference.saveDataBase(context, list);
        MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        RecyclerView rv = rows(activity);
        assertEquals(3, rv.getChildCount());
        assertEquals("Paris, France", ((TextView) rv.getChildAt(1).findViewById(R.id.tvInfoLocation)).getText().toString());

        // delete one row, after the confirm
        rv.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        confirm();
        assertEquals(List.of("Paris, France", "Tokyo, Japan"), saved());

        // current-location toggle
        activity.findViewById(R.id.tg_current_location).performClick();
        // Each toggle click flips KEY_CURRENT_LOCATION, so two clicks end with it off again.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context));
        activity.findViewById(R.id.tg_current_location).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context));

        // delete mode with both rows selected
        activity.findViewById(R.id.iv_edit_location).performClick();
        // Rows are laid out again because edit mode rebinds them, so the views clicked next belong
        // to the new layout.
        rv = rows(activity);
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();
        activity.findViewById(R.id.iv_delete_location).performClick();
        confirm();
        // Deleting every saved place empties both the store and the list and hides the delete
        // button.
        assertEquals(List.of(), saved());
        assertEquals(0, rows(activity).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_delete_location).getVisibility());

        // with nothing left and no current place, back is refused
        back(activity);
        // With no saved place and current location off, back is refused with a toast; turning the
        // toggle on lets back finish with RESULT_OK and the list-changed flag.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tg_current_location).performClick();
        back(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void pickingARowReturnsItsAddress() {
        List<Address> list = new ArrayList<>();
        list.add(place("Hanoi, Vietnam", 21.03, 105.85));
        list.add(place("Paris, France", 48.86, 2.35));
        Preference.saveDataBase(context, list);
        MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        // Row 1 is Paris; a pick with no edits finishes with its name and without the list-changed
        // flag.
        rows(activity).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Paris, France", result.getStringExtra("KEY_FORMATTED_ADDRESS"));
        assertFalse(result.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }
}
