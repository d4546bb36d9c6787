/*
 * Drives SearchLocationActivity by typing into its box and reading its ListView adapter, with
 * helpers that the other place tests reuse. Typed text is searched locally after a debounce and
 * goes to the stub server when nothing local matches or when the IME search action fires; the
 * server's answer is listed ahead of local matches. Picking a row saves the place in Preference
 * and finishes with a result that MyLocationActivity receives. A second test points the app at an
 * address that does not answer and checks the spinner stops at the timeout and local matches are
 * shown.
 */
package com.weather.forecast.weatherchannel.places;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.activities.MyLocationActivity;
import com.weather.forecast.weatherchannel.activities.SearchLocationActivity;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.network.UrlBuilder;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.CityStore;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads names from the adapter rather than row views, so no layout is needed; a null adapter
     * yields an empty list.
     */
    static List<String> shown(SearchLocationActivity activity) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_search_location)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((Address) adapter.getItem(i)).getFormatted_address());
        }
        return names;
    }

    /** Types the text and waits until the list shows what the condition asks. */
    static List<String> type(SearchLocationActivity activity, String text, java.util.function.Predicate<List<String>> until) {
        ((EditText) activity.findViewById(R.id.et_search_location)).setText(text);
        // The condition, not a fixed delay, decides when the debounced or server-backed list is
        // ready to return.
        StubServerRule.waitFor(() -> until.test(shown(activity)));
        return shown(activity);
    }

    static void pick(SearchLocationActivity activity, int row) {
        ListView list = activity.findViewById(R.id.lv_search_location);
        // Builds a fresh row view from the adapter and clicks its item layout, so the listener the
        // adapter binds runs without laying out the list.
        list.getAdapter().getView(row, null, list).findViewById(R.id.ll_item_search).performClick();
    }

    @Test
    public void typingListsFamousCityImeAsksServerAndPickSavesIntoManageList() {
        // MainActivity.loadFamousCities stores the shipped list at start
        CityStore.insertFamousCities(context, WeatherUtils.readCityFile(context, "Famous_Cities"));
        MyLocationActivity manage = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // Add opens the search screen for a result; that intent starts the search activity so its
        // result can be fed back at the end.
        manage.findViewById(R.id.ll_add_location).performClick();
        Intent started = shadowOf(manage).getNextStartedActivityForResult().intent;
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, started).setup().get();

        // first letters list the famous city after the debounce
        ((EditText) search.findViewById(R.id.et_search_location)).setText("tok");
        // Right after setText the list is still empty because of the debounce; the next call with
        // the same text waits for it.
        assertEquals(List.of(), shown(search));
        assertEquals(List.of("Tokyo, Japan"), type(search, "tok", l -> !l.isEmpty()));

        // no local match goes to the server; the IME search action asks it too (trailing space
        // kept in the box), and its answer is listed first
        type(search, "Lyon", l -> l.contains("Lyon, Auvergne-Rhône-Alpes, France"));
        // "Lyon" has no local match, so the server answers; "Paris " with its trailing space still
        // matches the famous city locally.
        type(search, "Paris ", l -> l.contains("Paris, France"));
        EditText input = search.findViewById(R.id.et_search_location);
        // The IME action asks the server even though a local match exists, and its answer then
        // sits above the local Paris row.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StubServerRule.waitFor(() -> shown(search).size() == 2);
        assertEquals(List.of("Paris, Île-de-France, France", "Paris, France"), shown(search));

        // a text that neither the device nor the server knows
        type(search, "Qwzx", l -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(search.getString(R.string.lbl_no_result_found), ShadowToast.getTextOfLatestToast());

        type(search, "Paris", l -> l.size() == 2);
        pick(search, 0);
        assertTrue(search.isFinishing());
        // Row 0 is the server's Paris, so that full name is what gets saved.
        assertEquals(List.of("Paris, Île-de-France, France"), names(Preference.getAddressList(context)));
        // Feeding the search result back makes the manage screen show the one saved place.
        shadowOf(manage).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(1, ((RecyclerView) manage.findViewById(R.id.rv_my_location)).getAdapter().getItemCount());
    }

    @Test
    public void aSearchTheServerDoesNotAnswerStopsAtTheTimeoutWithTheLocalMatches() throws InterruptedException {
        // A local address expected not to answer, so server requests end at the timeout.
        System.setProperty(UrlBuilder.SERVER_PROPERTY, "http://127.0.0.1:9");
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        View spinner = search.findViewById(R.id.progressBar);
        ((EditText) search.findViewById(R.id.et_search_location)).setText("Qwzx");
        StubServerRule.waitFor(() -> spinner.getVisibility() == View.VISIBLE);
        // Moves the main-looper clock past the search timeout; the loop below then watches for
        // about a second of real time that the spinner stays hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // the local search after the timeout would show the spinner again if it asked the server anew
        for (int i = 0; i < 50; i++) {
            // Real sleeps let background work finish, and idle delivers its results on the main
            // thread.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            assertEquals(View.GONE, spinner.getVisibility());
        }

        // a search sent before the local one: at the timeout the local matches are listed instead
        CityStore.insertFamousCities(context, WeatherUtils.readCityFile(context, "Famous_Cities"));
        EditText input = search.findViewById(R.id.et_search_location);
        input.setText("tok");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 600 ms of real time lets the debounced local search find Tokyo before the clock jumps
        // past the timeout.
        Thread.sleep(600);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        StubServerRule.waitFor(() -> shown(search).equals(List.of("Tokyo, Japan")));
    }

    /**
     * Maps addresses to their formatted names in list order; shared with PlaceRulesTest.
     */
    static List<String> names(List<Address> list) {
        List<String> names = new ArrayList<>();
        for (Address a : list) names.add(a.getFormatted_address());
        return names;
    }
}
