package com.weather.forecast.weatherchannel.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.FamousCity;
import com.weather.forecast.weatherchannel.models.GeoPlace;
import com.weather.forecast.weatherchannel.models.LocalCity;

import java.util.List;

import org.json.JSONObject;

/**
 * Keeps reverse-geocoded place names by coordinates, and loads the shipped city lists
 * (assets/cities) into the lists the local search reads.
 */
public class CityStore {
    private static final String GEO_PLACES = "GEO_PLACES_DATA";

    /**
     * Stored under its coordinates rounded to 4 decimals, so a later position within the same
     * rounding finds it. A place already stored at that key is replaced.
     */
    public static void savePlace(Context context, GeoPlace place) {
        if (context == null || place == null) return;
        try {
            JSONObject places = new JSONObject(SharedPreference.getString(context, GEO_PLACES, "{}"));
            String key = ApplicationModules.getKeyWeatherData(place.latitude, place.longitude);
            places.put(key, new JSONObject(new Gson().toJson(place)));
            SharedPreference.setString(context, GEO_PLACES, places.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns null when nothing is stored for these coordinates.
     */
    public static GeoPlace getPlace(Context context, String latitude, String longitude) {
        if (context == null) return null;
        try {
            JSONObject places = new JSONObject(SharedPreference.getString(context, GEO_PLACES, "{}"));
            String key = ApplicationModules.getKeyWeatherData(latitude, longitude);
            if (places.has(key)) {
                return new Gson().fromJson(places.getJSONObject(key).toString(), GeoPlace.class);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

    /**
     * text is the JSON list of Famous_Cities.txt; it replaces the stored famous cities. An empty
     * text leaves them as they were.
     */
    public static void insertFamousCities(Context context, String text) {
        try {
            List<FamousCity> cities = new Gson().fromJson(text, new TypeToken<List<FamousCity>>() {
            }.getType());
            ApplicationModules.getInstants().insertFamousCity(context, cities);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Loads assets/cities/<country>.txt, spaces in the country name written as "_" (for example
     * United_States.txt), as the local cities. A country without a file leaves them as they were.
     */
    public static void seedLocalCities(Context context, String country) {
        if (context == null || country == null || country.trim().isEmpty()) return;
        try {
            String text = WeatherUtils.readCityFile(context, country.trim().replace(' ', '_'));
            List<LocalCity> cities = new Gson().fromJson(text, new TypeToken<List<LocalCity>>() {
            }.getType());
            ApplicationModules.getInstants().insertLocalCities(context, cities);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
