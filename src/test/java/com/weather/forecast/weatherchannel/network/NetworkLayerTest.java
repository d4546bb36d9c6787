package com.weather.forecast.weatherchannel.network;

import com.google.gson.Gson;
import com.weather.forecast.weatherchannel.StubServerRule;
import com.weather.forecast.weatherchannel.models.CurrentLocation.CurrentLocation;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.ResultSearch;
import com.weather.forecast.weatherchannel.models.LocationNetwork;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.util.WeatherUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * WeatherRequest, ServerRequest and ActivityObserver against the stand-in: each answer reaches the callback
 * with its request type and the extra the caller gave, and parses into the models the callers read. The callers'
 * own paths run in the job tests (news, places, main).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    private static final String CLOSED_PORT = "http://127.0.0.1:1";

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void weatherRequestAnswersWithTheForecastAndThePlaceKey() {
        Answer answer = new Answer();
        WeatherRequest request = new WeatherRequest(answer);
        request.setAddressKey("51.5074,-0.1278");
        request.requestWeather(51.5074, -0.1278, 0);
        answer.await();
        assertEquals("ok WEATHER_REQUEST 51.5074,-0.1278", answer.head);
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(answer.body);
        assertEquals("Europe/London", entity.getTimezone());
        assertEquals(48, entity.getHourly().getData().size());
        assertEquals(8, entity.getDaily().getData().size());

        long day = 1767225600L; // 2026-01-01 00:00 UTC
        answer = new Answer();
        new WeatherRequest(answer).requestHourlyWeather(51.5074, -0.1278, day);
        answer.await();
        assertEquals("ok WEATHER_REQUEST_HOURLY " + day, answer.head);
        assertEquals(day, WeatherUtils.parseWeatherEntity(answer.body).getCurrently().getTime());

        // no answer: the error still hands the place key back (WidgetService relies on it)
        System.setProperty(UrlBuilder.SERVER_PROPERTY, CLOSED_PORT);
        answer = new Answer();
        request = new WeatherRequest(RequestType.LOCK_WEATHER, answer);
        request.setAddressKey("key");
        request.requestWeather(1, 2, -1);
        answer.await();
        assertEquals("error LOCK_WEATHER -1 key", answer.head);
    }

    @Test
    public void serverRequestAnswersPlaceSearchAndReverseGeocoding() {
        Answer answer = new Answer();
        new ServerRequest().sendRequest(UrlBuilder.buildSearchUrl("paris"), "SEARCH", true, answer,
                RequestType.LOCATION_REQUEST, "paris");
        answer.await();
        assertEquals("ok LOCATION_REQUEST paris", answer.head);
        Address paris = new Gson().fromJson(answer.body, ResultSearch.class).getResults().get(0);
        assertTrue(paris.getFormatted_address().startsWith("Paris"));
        assertEquals(48.8566, paris.getGeometry().getLocation().getLat(), 1e-3);

        answer = new Answer();
        new ServerRequest().execute(UrlBuilder.buildReverseGeocodeUrl(21.03, 105.85), "REVERSE", true, answer,
                RequestType.ADDRESS_DETAILS);
        answer.await();
        assertEquals("ok ADDRESS_DETAILS ", answer.head);
        CurrentLocation place = new Gson().fromJson(answer.body, CurrentLocation.class);
        assertTrue(place.getResults().get(0).getFormatted_address().startsWith("Hanoi"));
        assertFalse(place.getResults().get(0).address_components.isEmpty());

        answer = new Answer();
        new ServerRequest().sendRequest(UrlBuilder.getBaseUrl() + "/unknown", "X", false, answer,
                RequestType.LOCATION_REQUEST, "echo");
        answer.await();
        assertEquals("error LOCATION_REQUEST 404 echo", answer.head);
    }

    @Test
    public void activityObserverFindsThePlaceOfThisMachine() {
        Answer answer = new Answer();
        ActivityObserver observer = new ActivityObserver(answer);
        observer.requestCurrentLocation(RuntimeEnvironment.getApplication());
        assertTrue(observer.isBusy());
        answer.await();
        assertFalse(observer.isBusy());
        assertEquals("ok CURRENT_LOCATION_IP ", answer.head);
        LocationNetwork place = new Gson().fromJson(answer.body, LocationNetwork.class);
        assertEquals("New York", place.getCity());
        assertEquals("US", place.country_code);

        System.setProperty(UrlBuilder.SERVER_PROPERTY, CLOSED_PORT);
        answer = new Answer();
        observer = new ActivityObserver(answer);
        observer.requestCurrentLocation(RuntimeEnvironment.getApplication());
        answer.await();
        assertFalse(observer.isBusy());
        assertTrue(answer.head.startsWith("error CURRENT_LOCATION_IP -1"));
    }

    /** Records the one answer a request gets. */
    private static class Answer implements ActivityCallback {
        String head;
        String body;

        @Override
        public void onSuccess(RequestType type, String body, String extra) {
            this.head = "ok " + type + " " + extra;
            this.body = body;
        }

        @Override
        public void onError(RequestType type, int code, String message) {
            this.head = "error " + type + " " + code + " " + message;
        }

        void await() {
            StubServerRule.waitFor(() -> head != null);
        }
    }
}
