/*
 * Keeps the app's cached data in shared preferences as JSON strings and reads it back: the stored
 * city lists, past address-search results and weather snapshots. City lists are whole Gson arrays
 * under fixed keys. Searched addresses and weather entries live in JSON object maps, and each save
 * reads its map, changes it and writes it back whole. A local search runs off the main thread. It
 * first gathers earlier search results that match the text, then matches the stored famous and
 * local city lists, and hands the combined list to a listener on the main thread. Weather entries
 * are keyed by rounded coordinates or by "<time>_<timezone>", and the hourly map can be pruned of
 * entries from before today. Most reads catch their failures and return an empty list, an empty
 * JSON object or null.
 */
package com.weather.forecast.weatherchannel.database;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.models.FamousCity;
import com.weather.forecast.weatherchannel.models.LocalCity;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.search.SearchAddress;
import com.weather.forecast.weatherchannel.models.search.SearchAddressEntity;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {

    /**
     * Shared-preference keys. Each one holds a single JSON string: a Gson list for the two city
     * keys, a JSON object map for the others.
     */
    private static final String WEATHER_DATA = "WEATHER_DATA";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "HOURLY_WEATHER_DATA_BY_TIME";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";

    /**
     * Creates the shared instance on the first call. The class has no instance fields, so every
     * instance behaves the same.
     */
    public static ApplicationModules getInstants() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * The current-location entry comes first, but only when its flag is set. It is the stored
     * current address, or an empty placeholder marked as current when none is stored or it has no
     * geometry. The saved addresses from Preference follow. Any exception throws away the partly
     * built list and returns an empty one.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addressList;
        try {
            addressList = new ArrayList<>();
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                Address currentAddress = getCurrentAddress(context);
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                addressList.add(currentAddress);
            }
            addressList.addAll(Preference.getAddressList(context));
            DebugLog.logd("mListAddress: " + addressList.size());
        } catch (Exception e) {
            e.printStackTrace();
            addressList = new ArrayList<>();
        }
        return addressList;
    }

    /**
     * Returns the first address whose formatted address equals the argument exactly. An entry
     * whose formatted address is null never matches.
     */
    public static Address getAddressByName(Context context, String formattedAddress) {
        if (context == null || formattedAddress == null) return null;
        List<Address> addressList = getAddressList(context);
        if (addressList == null || addressList.isEmpty()) return null;
        for (Address address : addressList) {
            if (formattedAddress.equals(address.getFormatted_address())) {
                return address;
            }
        }
        return null;
    }

    /**
     * Any failure while reading, including a null result that then has its flag set, is caught and
     * gives null. An address that is returned always has isCurrentAddress set to true.
     */
    public static Address getCurrentAddress(Context context) {
        Address currentAddress;
        try {
            currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {
                    }.getType(), context);
            currentAddress.isCurrentAddress = true;
        } catch (Exception e) {
            e.printStackTrace();
            currentAddress = null;
        }
        return currentAddress;
    }

    /**
     * Replaces the whole stored list with the Gson JSON of the given list. A null context or list
     * leaves the stored value as it was.
     */
    public void insertLocalCities(Context context, List<LocalCity> localCitiesList) {
        if (context == null || localCitiesList == null) return;
        String jsonDataLocalCity = new Gson().toJson(localCitiesList);
        SharedPreference.setString(context, LOCAL_CITIES, jsonDataLocalCity);
    }

    /**
     * Same replace-the-whole-list rule as for local cities, under the famous-cities key.
     */
    public void insertFamousCity(Context context, List<FamousCity> famousCityList) {
        if (context == null || famousCityList == null) return;
        String jsonDataFamousCity = new Gson().toJson(famousCityList);
        DebugLog.logd("cities: " + famousCityList.size());
        SharedPreference.setString(context, FAMOUS_CITIES, jsonDataFamousCity);
    }

    /**
     * Returns an empty list when the context is null or nothing is stored. Malformed JSON also
     * gives an empty list, since only JsonSyntaxException is caught here.
     */
    public List<LocalCity> getLocalCities(Context context) {
        List<LocalCity> localCities = new ArrayList<>();
        try {
            if (context == null) return localCities;
            String citiesJson = SharedPreference.getString(context, LOCAL_CITIES, "");
            if (citiesJson.isEmpty()) return localCities;
            if (!citiesJson.isEmpty()) {
                Type type = new TypeToken<List<LocalCity>>() {
                }.getType();
                localCities = new Gson().fromJson(citiesJson, type);
            }

        } catch (JsonSyntaxException ignored) {
        }
        return localCities;
    }

    /**
     * Same as getLocalCities, except that any exception is caught and logged.
     */
    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> listFamousCities = new ArrayList<>();
        try {
            if (context == null) return listFamousCities;
            String citiesJson = SharedPreference.getString(context, FAMOUS_CITIES, "");
            if (citiesJson.isEmpty()) return listFamousCities;

            if (!citiesJson.isEmpty()) {
                Type type = new TypeToken<List<FamousCity>>() {
                }.getType();
                listFamousCities = new Gson().fromJson(citiesJson, type);
            }

        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return listFamousCities;
    }

    /**
     * The listener gets the query text back along with its results.
     */
    public interface SearchLocalListener {
        void onSuccess(String text, List<Address> addressList);
    }

    /**
     * Runs on the AsyncTask thread pool, so several searches can run at once and finish in any
     * order. The listener is called on the main thread from onPostExecute. Results come in this
     * order: earlier saved searches, then famous cities, then local cities. Duplicates across
     * these sources are not removed.
     */
    public void searchLocal(final Context context, final String txtSearch, final SearchLocalListener searchLocalListener) {
        new AsyncTask<Object, Object, List<Address>>() {

            @Override
            protected List<Address> doInBackground(Object... params) {
                List<Address> addrsList = new ArrayList<>();
                searchAddressHaveBeenSearchedInLocal(context, txtSearch, addrsList);

                List<FamousCity> famousCityList = getFamousCities(context);
                List<LocalCity> localCitiesList = getLocalCities(context);

                for (int i = 0; i < famousCityList.size(); i++) {
                    // Accents are removed from the query only. A stored search_name is compared as
                    // it is, so it must already be unaccented for an accented query to match it.
                    if (isMatch(famousCityList.get(i).search_name, WeatherUtils.removeAccents(txtSearch))) {
                        Address address = new Address();
                        Location location = new Location(famousCityList.get(i).latitude, famousCityList.get(i).longitude);
                        address.setFormatted_address(famousCityList.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addrsList.add(address);
                    }
                }

                for (int i = 0; i < localCitiesList.size(); i++) {
                    if (isMatch(localCitiesList.get(i).search_name, WeatherUtils.removeAccents(txtSearch))) {
                        Address address = new Address();
                        Location location = new Location(localCitiesList.get(i).latitude, localCitiesList.get(i).longitude);
                        address.setFormatted_address(localCitiesList.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addrsList.add(address);
                    }
                }

                return addrsList;
            }

            @Override
            protected void onPostExecute(List<Address> addrsList) {
                super.onPostExecute(addrsList);
                if (searchLocalListener != null) {
                    searchLocalListener.onSuccess(txtSearch, addrsList);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Appends to addrsList instead of returning a list. It collects the "<lat>ll<lng>" ids pointed
     * to by each saved name and each saved search key that matches the query. A HashSet holds
     * them, so a place matched several times is added once. Each id is then looked up in the saved
     * result map and turned into an Address. The output follows HashSet order, not match order.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String txtSearch, List<Address> addrsList) {
        try {
            JSONObject jsonDataLocal = getAddressSearched(context);
            HashSet<String> hashSet = new HashSet<>();

            String nameJsonString = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String keyJsonString = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject nameJson = new JSONObject(nameJsonString);
            JSONObject keyJson = new JSONObject(keyJsonString);
            Iterator<String> setNames = nameJson.keys();
            while (setNames.hasNext()) {
                String nameString = setNames.next();
                if (isMatch(nameString, WeatherUtils.removeAccents(txtSearch))) {
                    hashSet.add(nameJson.getString(nameString));
                }
            }

            Iterator<String> setKeys = keyJson.keys();
            while (setKeys.hasNext()) {
                String keyString = setKeys.next();
                // Search keys carry a "#<index>" suffix. Word-prefix matching still works on them:
                // query "paris" finds " paris#0" and " paris#1".
                if (isMatch(keyString, WeatherUtils.removeAccents(txtSearch))) {
                    hashSet.add(keyJson.getString(keyString));
                }
            }

            DebugLog.loge("hashSet: " + hashSet);

            for (String key : hashSet) {
                try {
                    Type type = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    // A missing id throws JSONException, which skips only that entry. Any other
                    // failure goes to the outer catch and ends the loop, keeping the entries
                    // already appended.
                    SearchAddressEntity searchAddressEntity = new Gson().fromJson(String.valueOf(jsonDataLocal.getJSONObject(key)), type);
                    Address address = new Address();
                    Location location = new Location(searchAddressEntity.latitude, searchAddressEntity.longitude);
                    address.setFormatted_address(searchAddressEntity.address_name);
                    address.setGeometry(new Geometry(location));
                    addrsList.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // True when the search text matches the start of any word in the name
    private boolean isMatch(String name, String search) {
        // Worked example: name "New York" becomes " new york". Query " York " becomes "york", and
        // " york" is found, so the result is true. Query "ork" fails, because " ork" is not there.
        // A blank query matches every name, since place always starts with a space. A null name
        // throws.
        String place = " " + name.toLowerCase();
        search = search.toLowerCase();
        search = search.trim();
        return place.contains(" " + search);
    }

    /**
     * Each result is keyed by "<lat>ll<lng>", so searching the same place again overwrites its
     * entry. Every result of one search is also registered under its search key plus "#" and its
     * index, so the key finds all of them.
     */
    public void saveAddressSearched(Context context, SearchAddress searchAddress) {
        try {
            if (context == null || searchAddress == null || searchAddress.results == null)
                return;
            // All three maps are read, changed in memory and written back only after the loop. An
            // exception inside the loop therefore stores none of this search's results.
            String searchedJsonString = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
            String nameJsonString = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String keyJsonString = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject rootData = new JSONObject(searchedJsonString);
            JSONObject mapAddressName = new JSONObject(nameJsonString);
            JSONObject mapKeySearch = new JSONObject(keyJsonString);

            for (int i = 0; i < searchAddress.results.size(); i++) {
                String json = new Gson().toJson(searchAddress.results.get(i));
                String mapKey = (searchAddress.results.get(i).latitude + "ll" + searchAddress.results.get(i).longitude).trim();
                rootData.put(mapKey, new JSONObject(json));
                // The name map is keyed by the unaccented address name. Two places with the same
                // name keep only the id of the later one.
                mapAddressName.put(WeatherUtils.removeAccents(searchAddress.results.get(i).address_name), (searchAddress.results.get(i).latitude + "ll" + searchAddress.results.get(i).longitude).trim());
                // A key "paris" with two results writes "paris#0" and "paris#1". A later search
                // with the same key and fewer results leaves the higher-index entries from the
                // earlier search in place.
                mapKeySearch.put(WeatherUtils.removeAccents(searchAddress.key) + "#" + i, (searchAddress.results.get(i).latitude + "ll" + searchAddress.results.get(i).longitude).trim());
            }
            DebugLog.logd("rootData: " + rootData);
            DebugLog.logd("mapAddressName: " + mapAddressName);
            DebugLog.logd("mapKeySearch: " + mapKeySearch);

            SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
            SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
            SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns an empty object when the context is null or the stored string doesn't parse.
     */
    public JSONObject getAddressSearched(Context context) {
        JSONObject jsonDataLocal = new JSONObject();
        try {
            if (context == null) return jsonDataLocal;

            String jsonString = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
            jsonDataLocal = new JSONObject(jsonString);
        } catch (Exception ex) {
        }
        return jsonDataLocal;
    }


    /**
     * Runs on the io scheduler and rebuilds the hourly map. It keeps only entries whose key time
     * is at or after WeatherUtils.startOfTodayUtcMillis. A key whose time part fails to parse is
     * dropped, because its own catch skips the put. The result is only logged.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    String data = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                    JSONObject dataJson = new JSONObject(data);
                    JSONObject dataJsonUpdated = new JSONObject();
                    Iterator<String> dataIterator = dataJson.keys();
                    long startOfToday = WeatherUtils.startOfTodayUtcMillis();
                    while (dataIterator.hasNext()) {
                        try {
                            // Keys are "<time in seconds>_<timezone>"
                            String key = dataIterator.next();
                            // The part before the first underscore is in seconds. For example,
                            // "1700000000_X" gives 1700000000000 ms for the comparison.
                            long timeKeyMilis = Long.parseLong(key.split("\\_")[0]) * 1000L;
                            if (timeKeyMilis >= startOfToday) {
                                dataJsonUpdated.put(key, dataJson.getJSONObject(key));
                            } else {
                                DebugLog.loge("Remove old data: " + key);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, dataJsonUpdated.toString());
                    emitter.onNext(true);
                } catch (Exception e) {
                    DebugLog.loge(e);
                    emitter.onError(e);
                }
                // Called even after onError. RxJava ignores events on an emitter that has already
                // terminated.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) {
                DebugLog.loge("success: " + success);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                DebugLog.loge(throwable.getMessage());
            }
        });
    }

    /**
     * Each coordinate gets at most four decimals, rounded half-even, with trailing zeros dropped.
     * For example, (21.028511, 105.80) gives "21.0285,105.8". Numbers and numeric strings both
     * work, since the value goes through String.valueOf and is parsed again. Anything else throws
     * NumberFormatException.
     */
    public static String getKeyWeatherData(Object lat, Object lng) {
        DecimalFormat df = new DecimalFormat("#.####");
        return df.format(Double.parseDouble(String.valueOf(lat)))
                + "," + df.format(Double.parseDouble(String.valueOf(lng)));
    }

    /**
     * Builds the same key as getKeyWeatherData. OutOfMemoryError is caught separately because it
     * is an Error, not an Exception, and the whole map is held in memory as a string and a JSON
     * object.
     */
    private void saveWeatherData(Context context, Object lat, Object lng, WeatherEntity weather) {
        if (context == null || weather == null) return;
        try {
            DecimalFormat df = new DecimalFormat("#.####");
            String weather_data = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject weather_data_json = new JSONObject(weather_data);
            String key = df.format(Double.parseDouble(String.valueOf(lat)))
                    + "," + df.format(Double.parseDouble(String.valueOf(lng)));
            DebugLog.logd("saveWeatherData: " + key);
            String json = new Gson().toJson(weather);
            weather_data_json.put(key, new JSONObject(json));
            SharedPreference.setString(context, WEATHER_DATA, weather_data_json.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * The caller supplies the key. It must follow the getKeyWeatherData format for the
     * coordinate-based getter to find the entry.
     */
    public void saveWeatherData(Context context, String key, WeatherEntity weather) {
        if (context == null || weather == null) return;
        try {
            String weather_data = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject weather_data_json = new JSONObject(weather_data);

            DebugLog.logd("saveWeatherData: " + key);
            String json = new Gson().toJson(weather);
            weather_data_json.put(key, new JSONObject(json));
            SharedPreference.setString(context, WEATHER_DATA, weather_data_json.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Returns null when no entry exists, when the coordinates don't parse, or on any other
     * failure.
     */
    public WeatherEntity getWeatherData(Context context, Object lat, Object lng) {
        if (context == null) return null;
        try {
            String weather_data = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject weather_data_json = new JSONObject(weather_data);

            DecimalFormat df = new DecimalFormat("#.####");
            String key = df.format(Double.parseDouble(String.valueOf(lat)))
                    + "," + df.format(Double.parseDouble(String.valueOf(lng)));
            if (weather_data_json.has(key)) {
                DebugLog.logd("Exist data for: " + key);
                Type type = new TypeToken<WeatherEntity>() {
                }.getType();

                return new Gson().fromJson(String.valueOf(weather_data_json.get(key)), type);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError ex) {
            DebugLog.loge(ex);
        }
        return null;
    }

    /**
     * Looks up the exact key given, with no rounding, so it must match the key used when the entry
     * was saved.
     */
    public WeatherEntity getWeatherData(Context context, String key) {
        if (context == null) return null;
        try {
            String weather_data = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject weather_data_json = new JSONObject(weather_data);
            if (weather_data_json.has(key)) {
                DebugLog.logd("Exist data for: " + key);
                Type type = new TypeToken<WeatherEntity>() {
                }.getType();

                return new Gson().fromJson(String.valueOf(weather_data_json.get(key)), type);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The key is "<time>_<timezone>". clearOldDataOfHourlyWeather reads time as seconds, so a time
     * given in milliseconds, or one that doesn't parse as a long, changes how that entry is
     * pruned.
     */
    public void saveHourlyWeatherData(Context context, Object time, String timezone, WeatherEntity weather) {
        if (context == null || weather == null) return;
        try {
            String weather_data = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject weather_data_json = new JSONObject(weather_data);
            String key = time + "_" + timezone;
            DebugLog.logd("saveWeatherData: " + key);
            String json = new Gson().toJson(weather);
            weather_data_json.put(key, new JSONObject(json));
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, weather_data_json.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Builds the same "<time>_<timezone>" key as the save, so the time must be written
     * identically, for example without a trailing ".0".
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object time, String timezone) {
        if (context == null) return null;
        try {
            String weather_data = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject weather_data_json = new JSONObject(weather_data);
            String key = time + "_" + timezone;
            if (weather_data_json.has(key)) {
                DebugLog.logd("Exist data for: " + key);
                Type type = new TypeToken<WeatherEntity>() {
                }.getType();

                return new Gson().fromJson(String.valueOf(weather_data_json.get(key)), type);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Holds the instance that getInstants creates.
     */
    private static ApplicationModules applicationModules;
}
