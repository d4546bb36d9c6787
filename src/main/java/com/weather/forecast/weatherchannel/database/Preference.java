/*
 * Stores the user's saved addresses as a Gson JSON array in a private shared-preferences file, and
 * the radar type through the SharedPreference utility. Each change to the list reads the whole
 * list, edits it, writes it back with commit and refreshes all widgets.
 */
package com.weather.forecast.weatherchannel.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.models.Location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";

    public static void saveDataBase(Context context, List<Address> listAddress) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String jsonData = new Gson().toJson(listAddress);

        editor.putString(WEATHER_LIST, jsonData);
        // commit writes synchronously, so the data is stored before the widgets refresh on the
        // next line.
        editor.commit();
        WeatherUtils.updateAllWidgets(context);
    }

    public static void addDataBase(Context context, Address address) {
        List<Address> listData = getAddressList(context);
        if (listData == null) listData = new ArrayList<>();
        listData.add(address);
        saveDataBase(context, listData);
        WeatherUtils.updateAllWidgets(context);
    }

    public static void removeDataBase(Context context, int index) {
        List<Address> listData = getAddressList(context);
        if (listData != null) {
            // An index outside the stored list throws IndexOutOfBoundsException.
            listData.remove(index);
            saveDataBase(context, listData);
        }
        WeatherUtils.updateAllWidgets(context);
    }

    public static void removeAddressInDB(Context context, String formattedAddress) {
        List<Address> listData = getAddressList(context);
        if (listData != null) {
            for (int i = 0; i < listData.size(); i++) {
                // Only the first entry with an equal formatted address is removed, and the list is
                // saved even when none matched.
                if (listData.get(i).getFormatted_address().equals(formattedAddress)) {
                    listData.remove(i);
                    break;
                }
            }
            saveDataBase(context, listData);
        }
    }

    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        ArrayList<Address> listData;
        if (prefs.contains(WEATHER_LIST)) {

            String jsonData = prefs.getString(WEATHER_LIST, null);
            // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList that the
            // add and remove callers can change.
            List<Address> list = Arrays.asList((new Gson().fromJson(jsonData, Address[].class)));
            listData = new ArrayList<Address>(list);
        } else {
            listData = new ArrayList<>();
        }
        return listData;
    }

    public static String getRadarType(Context context) {
        // Returns "TEMPERATURE" until a radar type has been set.
        return SharedPreference.getString(context, "RADAR_TYPE", "TEMPERATURE");
    }

    public static void setRadarType(Context context, String type) {
        SharedPreference.setString(context, "RADAR_TYPE", type);
    }

}
