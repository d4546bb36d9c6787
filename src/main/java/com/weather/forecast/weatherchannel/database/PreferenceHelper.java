/*
 * Static helpers that read and write typed values in SharedPreferences, spread over three separate
 * stores: the file named after the app package (getInt, setInt, saveBoolean, getBoolean), a file
 * named after each key (saveBooleanSPR, getBooleanSPR), and the default shared preferences
 * (strings, Gson-serialized objects, ints, the location API key and the radar type). A value is
 * visible only to the getter that uses the same store, so readers and writers must be paired.
 * Every write uses commit(), which saves synchronously on the calling thread. getInt and setInt
 * also share the static sharedPreferences cache.
 */
package com.weather.forecast.weatherchannel.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.utility.DebugLog;

import java.lang.reflect.Type;

public class PreferenceHelper {

    private static String TAG=PreferenceHelper.class.getSimpleName();
    private static final String PREFERENCE_NAME = "preference";
    /**
     * Key for the radar type string in the default preferences. getRadarType falls back to
     * "TEMPERATURE" when it is unset.
     */
    private static final String RADAR_TYPE = "RADAR_TYPE";
    /**
     * Cache shared by getInt and setInt. It is replaced each time either is called with a non-null
     * context, and it is used as-is when the context is null.
     */
    private static SharedPreferences sharedPreferences;
    private static Context context;

    /**
     * Has only static members, so it is never instantiated.
     */
    private PreferenceHelper() {

    }

    /**
     * Opens the file named by PREFERENCE_NAME through the static context field rather than a
     * caller-supplied one.
     */
    private static SharedPreferences getPreference() {
        return context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads from the file named after the package. A null context reuses the file cached by the
     * last call. The key is stringified, so any object's toString() acts as the key. Any exception
     * is logged and defaultValue is returned.
     */
    public static Integer getInt(Context context, Object key, Integer defaultValue) {
        if (context != null)
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Integer value = defaultValue;
        try {
            value = sharedPreferences.getInt(String.valueOf(key), defaultValue);
        } catch (Exception ex) {
            DebugLog.loge( ex);
        }
        return value;

    }

    /**
     * Same store rules as getInt. With a null context and nothing cached yet, edit() throws, the
     * exception is logged and the write is dropped. The boolean result of commit() is not checked.
     */
    public static void setInt(Context context, Object key, Integer value) {
        try {
            if (context != null)
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(String.valueOf(key), value);
            editor.commit();
        } catch (Exception ex) {
            DebugLog.loge( ex);
        }
    }

    /**
     * save boolean to SharedPreferences
     */
    public static void saveBooleanSPR(String key, boolean value, Context context) {

        // Each key gets its own file named after the key, so these values are separate from the
        // package-named file used by saveBoolean and getBoolean.
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanSPR(String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // An unset key reads as false.
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * A null context does nothing. The value goes to the package-named file, where getBoolean
     * reads it back with the same key.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * A null context returns defaultValue without touching the static cache.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        boolean value = defaultValue;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            value = sharedPreferences.getBoolean(key, defaultValue);
        }
        return value;
    }

    /**
     * save String to SharedPreferences
     */
    public static void saveStringSPR(String key, String value, Context context) {
        // Writes to the default preferences, where getStringKey reads it back.
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * save Entity to SharedPreferences
     */
    public static void saveObjectSPR(Object entity, String key, Context context) {
        // The entity is stored as a JSON string. Gson turns a null entity into the text "null".
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPref.edit();
        Gson gson = new Gson();
        editor.putString(key, gson.toJson(entity));
        editor.commit();
    }
    /**
     * get Object from Key
     */
    public static Object getObjectSPR(String key, Type outputType, Context context) {
        // A missing key reads as "", for which Gson returns null. Malformed JSON throws
        // JsonSyntaxException, which is printed, and null is returned. The caller must cast the
        // result to outputType.
        Object object = null;
        try {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String info = mPref.getString(key, "");
            object = gson.fromJson(info, outputType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return object;
    }
    /**
     * get String from key
     */
    public static String getStringKey(String key, Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key returns the literal "fail". BaseWeatherFragment passes the result to
        // Boolean.parseBoolean, which turns it into false.
        return mPref.getString(key, "fail");
    }

    /**
     * save int to SharedPreferences
     */
    public static void saveIntSPR(String key, int value, Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * get int from key
     */
    public static int getIntSPR(String key,Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset key reads as 0.
        return mPref.getInt(key, 0);
    }

    /**
     * Stored under "API_KEY" in the default preferences. getApiKeyFindLocation returns "" when it
     * is unset.
     */
    public static void saveApiKeyFindLocation(Context context, String api) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("API_KEY", api);
        editor.commit();
    }

    public static String getApiKeyFindLocation(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("API_KEY", "");
    }
    public static String getRadarType(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(RADAR_TYPE, "TEMPERATURE");

    }
    public static void setRadarType(Context context,String value){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(RADAR_TYPE, value);
        editor.commit();
    }

}
