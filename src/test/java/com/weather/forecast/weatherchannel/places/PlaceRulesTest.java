/*
 * Checks the rules behind place search and the saved-place list, mostly through ApplicationModules
 * and CityStore rather than screens. The first test seeds the shipped famous cities and one
 * country's local cities, then uses searchLocal to check accent folding, word-start matching,
 * saved server answers, and a 50-row cap on the search screen. The second checks that the
 * current-location slot leads the address list, first as a nameless placeholder and then as the
 * stored object address, and that picking the same result twice saves it once.
 */
package com.weather.forecast.weatherchannel.places;

import android.content.Context;

import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.activities.SearchLocationActivity;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.LocalCity;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.search.SearchAddress;
import com.weather.forecast.weatherchannel.models.search.SearchAddressEntity;
import com.weather.forecast.weatherchannel.util.CityStore;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.weather.forecast.weatherchannel.places.MyLocationActivityTest.place;
import static com.weather.forecast.weatherchannel.places.SearchLocationActivityTest.names;
import static com.weather.forecast.weatherchannel.places.SearchLocationActivityTest.pick;
import static com.weather.forecast.weatherchannel.places.SearchLocationActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaceRulesTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * searchLocal answers through a callback; every answer is collected, the wait ends at the
     * first one, and only that first list is returned.
     */
    private List<String> searchLocal(String text) {
        List<List<String>> out = new ArrayList<>();
        ApplicationModules.getInstants().searchLocal(context, text, (t, list) -> out.add(names(list)));
        StubServerRule.waitFor(() -> !out.isEmpty());
        return out.get(0);
    }

    /**
     * Builds a server search entry holding only a name and coordinates.
     */
    private static SearchAddressEntity entity(String name, double lat, double lng) {
        SearchAddressEntity e = new SearchAddressEntity();
        e.address_name = name;
        e.latitude = lat;
        e.longitude = lng;
        return e;
    }

    @Test
    public void localSearchIgnoresAccentsMatchesWordStartsPutsHistoryFirstAndCapsAtFifty() {
        CityStore.insertFamousCities(context, WeatherUtils.readCityFile(context, "Famous_Cities"));
        CityStore.seedLocalCities(context, "Vietnam");

        // accents on either side, word starts only
        assertEquals(List.of("Hà Nội, Vietnam"), searchLocal("Hà Nộ"));
        // Unaccented "noi" finds the accented name, while "anoi" finds nothing because matching
        // starts only at word starts.
        assertEquals(List.of("Hà Nội, Vietnam"), searchLocal("noi"));
        assertEquals(List.of(), searchLocal("anoi"));

        // a server answer of several places is kept whole under its text; history comes first
        SearchAddress answer = new SearchAddress();
        answer.key = "Capital";
        answer.results = List.of(entity("Ha Noi City, Vietnam", 21.03, 105.85), entity("Ba Dinh, Vietnam", 21.034, 105.81));
        // The results are saved under the key "Capital"; the lowercase query still finds both, and
        // the set comparison leaves their order open.
        ApplicationModules.getInstants().saveAddressSearched(context, answer);
        assertEquals(Set.of("Ha Noi City, Vietnam", "Ba Dinh, Vietnam"), new HashSet<>(searchLocal("capital")));
        // "ha no" hits both the saved server result and the local city, and the saved one is
        // listed first.
        assertEquals(List.of("Ha Noi City, Vietnam", "Hà Nội, Vietnam"), searchLocal("ha no"));

        // the screen shows at most 50 hits
        List<LocalCity> many = new ArrayList<>();
        // Sixty cities that all match "spri" at a word start, ten more than the cap; search_name
        // holds the lowercase text that is searched.
        for (int i = 0; i < 60; i++) {
            LocalCity c = new LocalCity();
            c.address_name = "Springfield " + i;
            c.search_name = "springfield " + i;
            many.add(c);
        }
        ApplicationModules.getInstants().insertLocalCities(context, many);
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        // Waits for the debounced list to fill, then expects exactly 50 rows.
        assertEquals(50, type(search, "spri", l -> !l.isEmpty()).size());
    }

    @Test
    public void currentPlaceComesFirstAndAPickedPlaceIsSavedOnce() {
        CityStore.insertFamousCities(context, WeatherUtils.readCityFile(context, "Famous_Cities"));
        // One saved place plus current location on.
        Preference.saveDataBase(context, List.of(place("Tokyo, Japan", 35.68, 139.65)));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);

        // before any position: a placeholder without a name holds the first slot
        List<Address> list = ApplicationModules.getAddressList(context);
        // Before any position is stored, slot 0 is the current-location placeholder with a null
        // name, and lookup by name still finds the saved place.
        assertTrue(list.get(0).isCurrentAddress);
        assertNull(list.get(0).getFormatted_address());
        assertEquals("Tokyo, Japan", ApplicationModules.getAddressByName(context, "Tokyo, Japan").getFormatted_address());

        // Once an address is stored under KEY_OBJECT_ADDRESS it fills the first slot ahead of the
        // saved list.
        PreferenceHelper.saveObjectSPR(place("Hanoi, Vietnam", 21.03, 105.85), "KEY_OBJECT_ADDRESS", context);
        assertEquals(List.of("Hanoi, Vietnam", "Tokyo, Japan"), names(ApplicationModules.getAddressList(context)));

        // Each round picks Paris on a fresh search screen; afterwards the saved list holds Paris
        // once after Tokyo, and the current place is not part of it.
        for (int i = 0; i < 2; i++) {
            SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
            type(search, "Par", l -> l.contains("Paris, France"));
            pick(search, 0);
            assertTrue(search.isFinishing());
        }
        assertEquals(List.of("Tokyo, Japan", "Paris, France"), names(Preference.getAddressList(context)));
    }
}
