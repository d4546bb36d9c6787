/*
 * Keeps per-widget state for the home-screen widgets: an in-memory map of which widgets are
 * mid-refresh, and a JSON object in shared preferences mapping each widget id to its address id
 * and list position. It also stores a large-resolution flag and holds one clock receiver
 * registration. The save method and the two getters share one preference key, with entries keyed
 * by the widget id as a string. The getters fall back to "" or -1 when the entry is missing or
 * unreadable.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.receiver.ClockReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppWidgetHelper {
	private static Map<String, Bitmap> bitmapCache = new HashMap<>();

	// Widget id -> key of the address being refreshed; empty when idle
	private static Map<Integer, String> widgetStates = new HashMap<>();

	private static ClockReceiver clockReceiver;

	/**
	 * The 5x3 provider checks this list before starting a refresh for an address key, and starts
	 * none for a key already listed here.
	 */
	public static List<String> pendingAddressKeys = new ArrayList<>();
	public static List<String> hourlyNextPageWidgetIds = new ArrayList<>();
	public static List<String> dailyNextPageWidgetIds = new ArrayList<>();

	public static boolean isWidgetUpdating(int appWidgetId) {
		// A widget counts as updating only when it has an entry and that entry is non-empty.
		// clearWidgetState stores "" rather than removing the entry, so containsKey alone would
		// report idle widgets as updating.
		return widgetStates.containsKey(appWidgetId) && !widgetStates.get(appWidgetId).isEmpty();
	}

	/**
	 * Clears every widget found with this key. Every mapped widget must have a non-null value, or
	 * equals throws.
	 */
	public static void clearWidgetState(String address) {
		// Values are overwritten, never removed, while iterating the key set. Replacing the value
		// of an existing key is not a structural change, so the iteration stays valid.
		for (Integer appWidgetId : widgetStates.keySet()) {
			if (widgetStates.get(appWidgetId).equals(address)) {
				widgetStates.put(appWidgetId, "");
			}
		}
	}

	/**
	 * A non-empty address marks the widget as updating for isWidgetUpdating, and an empty string
	 * marks it idle.
	 */
	public static void setWidgetState(int appWidgetId, String address) {
		widgetStates.put(appWidgetId, address);
	}

	public static void saveWidgetAddress(Context context, int appWidgetId, String address_id, int address_position) {
		try {
			// The save method and both getters use this one key, holding an object such as
			// {"12":{"address_id":…,"address_position":2}}.
			String prefKey = "com.weather.forecast.weatherchannel.pro.WIDGET_APP_IDS";
			String config_data = SharedPreference.getString(context, prefKey, "");
			if (config_data.isEmpty()) {
				// An empty preference is treated as an empty object, so the first save creates the
				// stored object.
				config_data = "{}";
			}
			JSONObject jsonObject = new JSONObject(config_data);
			JSONObject jsonAddress = new JSONObject();
			jsonAddress.put("address_id", address_id);
			jsonAddress.put("address_position", address_position);
			// The whole object is re-read and rewritten, so other widgets' entries survive and an
			// earlier entry for this widget is replaced.
			jsonObject.put(String.valueOf(appWidgetId), jsonAddress);
			config_data = jsonObject.toString();
			SharedPreference.setString(context, prefKey, config_data);

		} catch (Exception e) {
		}

	}

	public static String getWidgetAddressId(Context context, int appWidgetId) {
		String address = "";
		try {
			String prefKey = "com.weather.forecast.weatherchannel.pro.WIDGET_APP_IDS";
			String config_data = SharedPreference.getString(context, prefKey, "");
			if (config_data.isEmpty()) {
				config_data = "{}";
			}
			JSONObject jsonObject = new JSONObject(config_data);
			// getJSONObject throws when the widget has no entry, so an unconfigured widget reaches
			// the catch and gets "".
			JSONObject jsonAddress = jsonObject.getJSONObject(String.valueOf(appWidgetId));
			address = jsonAddress.getString("address_id");

		} catch (Exception e) {
			DebugLog.loge(e);
		}
		return address;
	}

	public static int getWidgetAddressPosition(Context context, int appWidgetId) {
		// -1 marks a widget with no stored entry. WidgetNavigator.selectAddress clamps it to 0,
		// showNextAddress turns it into 0 and showPreviousAddress into the last index.
		int position = -1;
		try {
			String prefKey = "com.weather.forecast.weatherchannel.pro.WIDGET_APP_IDS";
			String config_data = SharedPreference.getString(context, prefKey, "");
			if (config_data.isEmpty()) {
				config_data = "{}";
			}
			JSONObject jsonObject = new JSONObject(config_data);
			JSONObject jsonAddress = jsonObject.getJSONObject(String.valueOf(appWidgetId));
			position = jsonAddress.getInt("address_position");

		} catch (Exception e) {
		}
		return position;
	}

	public static void setLargeResolution(Context context, boolean enable) {
		SharedPreference.setBoolean(context, "com.weather.forecast.weatherchannel.proLARGE_RESOLUTION", enable);
	}

	public static boolean isLargeResolution(Context context) {
		// Reads false until setLargeResolution has stored a value.
		return SharedPreference.getBoolean(context, "com.weather.forecast.weatherchannel.proLARGE_RESOLUTION", false);
	}

	public static void registerClockReceiver(Context context) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			// TIME_TICK arrives once a minute and is received only through a runtime registration
			// like this one.
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
			// The field keeps only the most recent receiver, and that is the one
			// unregisterClockReceiver removes.
			clockReceiver = new ClockReceiver();
			context.registerReceiver(clockReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unregisterClockReceiver(Context context) {
		try {
			if (clockReceiver != null) {
				context.unregisterReceiver(clockReceiver);
				// Clearing the field makes a later call do nothing instead of unregistering the
				// same receiver again.
				clockReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
