/*
 * Settings screen shown until the user confirms once; on later launches it forwards straight to
 * MainActivity. Toggles write into an in-memory Settings object, and only the Done button persists
 * it. Done also schedules or cancels the daily and ongoing alarms, refreshes widgets, cache and
 * forecast, and opens MainActivity. On create, the screen guesses 12- or 24-hour time and the date
 * pattern from the device settings. Each onResume asks for an IP-based location, whose country
 * code can switch the defaults to Fahrenheit and to mph and inches.
 */
package com.weather.forecast.weatherchannel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.network.IpLocationRequest;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.util.DateFormatPatterns;
import com.weather.forecast.weatherchannel.util.AlarmScheduler;
import com.weather.forecast.weatherchannel.util.NotificationScheduler;
import com.weather.forecast.weatherchannel.util.CountryCodes;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.LocationNetwork;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.Settings;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.news.WeatherNewsPrefs;

import java.text.SimpleDateFormat;
import java.util.List;

public class SettingActivity extends BaseActivity {
	private TextView windSpeedText;
	/**
	 * Collects the toggle choices; none of them is stored until Done is tapped.
	 */
	private Settings settings;
	private View windSpeedLayout;
	private NotificationScheduler notificationScheduler;
	private ToggleButton temperatureToggle;
	private ToggleButton timeFormatToggle;
	private ToggleButton lockToggle;

	public SettingActivity() {
		settings = new Settings();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// While the first-run flag is still set, the weather news is marked as shown and the flag
		// is cleared, so this runs once.
		if (PreferenceHelper.getBoolean(getAppContext(),
				"KEY_FIRST_APP_INSTALLED", true)) {
			WeatherNewsPrefs.markWeatherNewsShown(getAppContext());
			PreferenceHelper.saveBoolean(getAppContext(),
					"KEY_FIRST_APP_INSTALLED", false);
		}

		// Must run before any view lookup: when settings were already confirmed, this starts
		// MainActivity and finishes, and the rest of onCreate is skipped.
		boolean redirect = redirectIfRemembered();
		if (redirect) {
			return;
		}
		TextView done = (TextView) findViewById(R.id.tvDone);

		notificationScheduler = new NotificationScheduler(getAppContext());
		temperatureToggle = (ToggleButton) findViewById(R.id.tgTemperature_setting);
		timeFormatToggle = (ToggleButton) findViewById(R.id.tg_format_time_setting);
		lockToggle = (ToggleButton) findViewById(R.id.tgLock_settings);
		windSpeedText = (TextView) findViewById(R.id.tv_wind_speed_format);
		windSpeedLayout = findViewById(R.id.rl_wind_speed_format);

		ToggleButton dailyNotificationToggle = (ToggleButton) findViewById(R.id.tgNotifi_settings);
		ToggleButton ongoingNotificationToggle = (ToggleButton) findViewById(R.id.tg_notifi_second_settings);

		initTimeFormat();
		initDateFormat();

		// The stored unit name is read back with WindSpeed.valueOf, defaulting to Kmh when nothing
		// is stored yet.
		windSpeedText.setText(WeatherUtils.getWindSpeedUnit(
				getAppContext(),
				WindSpeed.valueOf(SharedPreference.getString(getAppContext(),
						"WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));

		assert temperatureToggle != null;
		temperatureToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						settings.isTemperatureF = isChecked;
					}
				});

		assert timeFormatToggle != null;
		timeFormatToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						settings.isTimeFormat12 = isChecked;
					}
				});
		lockToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning the lock screen on asks for the overlay permission if it is
						// missing. The answer arrives in onActivityResult, which unchecks this
						// toggle if the permission is still not granted.
						if (isChecked) {
							boolean canDrawOverlays = WeatherUtils
									.canDrawOverlays(SettingActivity.this);
							if (!canDrawOverlays) {
								WeatherUtils
										.requestOverlayPermission(SettingActivity.this);
							}
						}
						settings.isLockScreen = isChecked;
					}
				});

		dailyNotificationToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						settings.isDailyNotification = isChecked;
					}
				});
		ongoingNotificationToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						settings.isOngoingNotification = isChecked;
					}
				});

		// With system notifications off, both notification toggles are made unclickable so they
		// keep their current state.
		if (notificationScheduler.areNotificationsEnabled()) {
			ongoingNotificationToggle.setClickable(true);
			dailyNotificationToggle.setClickable(true);
		} else {
			dailyNotificationToggle.setClickable(false);
			ongoingNotificationToggle.setClickable(false);
		}

		windSpeedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWindSpeedDialog();
			}
		});

		assert done != null;
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getAppContext(), MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.animator.slidein_left,
						R.animator.slideout_left);
				// KEY_REMEMBER, stored as the string true, is what redirectIfRemembered reads on
				// the next launch. The whole Settings object is stored, and its flags are also
				// saved under separate keys, some as strings and some as booleans.
				PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true,
						getAppContext());
				PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true",
						BaseActivity.getCurrentActivity());
				PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS",
						getAppContext());
				PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", ""
						+ settings.isTimeFormat12,
						BaseActivity.getCurrentActivity());
				PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", ""
						+ settings.isTemperatureF,
						BaseActivity.getCurrentActivity());
				PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN",
						settings.isLockScreen, getAppContext());
				PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", ""
						+ settings.isDailyNotification, getAppContext());
				PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION",
						settings.isOngoingNotification, getAppContext());

				PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true,
						getAppContext());

				// Each alarm kind is scheduled or cancelled only while notifications are enabled.
				// Otherwise existing alarms are left alone and a reminder toast is shown for each
				// block.
				if (notificationScheduler.areNotificationsEnabled()) {
					if (settings.isDailyNotification) {
						AlarmScheduler.scheduleAlarms(getAppContext());
					} else {
						AlarmScheduler.cancelAlarms(getAppContext());
					}
				} else {
					Toast.makeText(getAppContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
				}

				if (notificationScheduler.areNotificationsEnabled()) {
					if (settings.isOngoingNotification) {
						AlarmScheduler.scheduleNotifications(getAppContext());
					} else {
						AlarmScheduler.cancelNotifications(getAppContext());
					}
				} else {
					Toast.makeText(getAppContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
				}
				// Widgets, the weather cache and the forecast are refreshed after the new values
				// have been stored.
				WeatherConstants.WidgetUpdater.update();
				WeatherConstants.WeatherCacheUtils.refresh();
				WeatherConstants.ForecastSync.sync();
				finish();
			}
		});
	}

	/**
	 * auto detect time format to 12h or 24h if true detect 12h and that 24h
	 * 
	 */
	public void initTimeFormat() {
		try {
			// A space in the trimmed localized time, as in 3:45 PM but not 15:45, is taken as a
			// 12-hour format and checks the toggle; otherwise the default is left.
			String defaultTimeFormat = DateFormat.getTimeFormat(
					getApplicationContext()).format(
					System.currentTimeMillis());
			defaultTimeFormat = defaultTimeFormat.trim();
			if (defaultTimeFormat.contains(" ")) {
				settings.isTimeFormat12 = true;
				timeFormatToggle.setChecked(true);
			}
			DebugLog.loge("defaultTimeFormat: " + defaultTimeFormat);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * auto detect date format
	 * 
	 */
	public void initDateFormat() {
		try {
			final String OLD_FORMAT = "date_format";
			// Uses the date_format system setting when it is present, otherwise the locale's
			// medium date format, and formats the current moment with it.
			String oldDate = android.provider.Settings.System.getString(getContentResolver(),
					OLD_FORMAT);

			java.text.DateFormat formatFull = null;
			if (TextUtils.isEmpty(oldDate)) {
				formatFull = DateFormat
						.getMediumDateFormat(getApplicationContext());
			} else {
				formatFull = new SimpleDateFormat(oldDate);
			}
			String currentTime = formatFull.format(System.currentTimeMillis());
			currentTime = currentTime.trim();
			DebugLog.loge("currentTime: " + currentTime);
			/* match date pattern */
			for (int i = 0; i < DateFormatPatterns.patterns.length; i++) {
				// Today's date is formatted with each candidate pattern in turn. The first pattern
				// whose output equals the system-formatted string is saved as DATE_FORMAT; if none
				// match, nothing is stored.
				String temp = UtilsLib.getDateTime(System.currentTimeMillis(),
						DateFormatPatterns.patterns[i]);
				temp = temp.trim();
				if (temp.equals(currentTime)) {
					SharedPreference.setString(this, "DATE_FORMAT",
							DateFormatPatterns.patterns[i]);
					DebugLog.loge("Date pattern: "
							+ DateFormatPatterns.patterns[i]);
					break;
				}
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Set up dialog choose wind speed
	 * 
	 */
	private void showWindSpeedDialog() {
		final List<String> listChoose = WindSpeed.getList(getAppContext());
		new com.afollestad.materialdialogs.MaterialDialog.Builder(getAppContext())
				.title(R.string.lbl_choose_wind_speed_format)
				.items(listChoose)
				.itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {

					@Override
					public void onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View view, int which,
							CharSequence text) {
						// The index is mapped by position, so the order of WindSpeed.getList must
						// be Mph, Kmh, Ms. The choice is saved at once, not on Done.
						if (which == 0) {
							SharedPreference.setString(getAppContext(),
									"WIND_SPEED_UNIT",
									WindSpeed.Mph.toString());
							windSpeedText.setText(WeatherUtils
									.getWindSpeedUnit(getAppContext(),
											WindSpeed.Mph));
						} else if (which == 1) {
							SharedPreference.setString(getAppContext(),
									"WIND_SPEED_UNIT",
									WindSpeed.Kmh.toString());
							windSpeedText.setText(WeatherUtils
									.getWindSpeedUnit(getAppContext(),
											WindSpeed.Kmh));
						} else if (which == 2) {
							SharedPreference.setString(getAppContext(),
									"WIND_SPEED_UNIT", WindSpeed.Ms.toString());
							windSpeedText.setText(WeatherUtils
									.getWindSpeedUnit(getAppContext(),
											WindSpeed.Ms));
						}
					}
				}).negativeText(R.string.button_cancel).build().show();
	}

	public boolean redirectIfRemembered() {
		// A missing value parses as false, so the settings screen stays open.
		boolean rememberMe = Boolean.parseBoolean(PreferenceHelper
				.getStringKey("KEY_REMEMBER", this));

		if (rememberMe) {
			Intent intent = new Intent(SettingActivity.this, MainActivity.class);
			// NEW_TASK with CLEAR_TOP, no animation and a zero transition make the redirect open
			// MainActivity without a visible hop through this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// A widget location passed to this activity is forwarded to MainActivity together with
			// KEY_HAS_WIDGET.
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey(
							"KEY_LOCATION_WIDGET")) {
				intent.putExtra("KEY_LOCATION_WIDGET", getIntent()
						.getExtras().getString(
								"KEY_LOCATION_WIDGET"));
				intent.putExtra("KEY_HAS_WIDGET", true);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		} else {
			// When settings are not yet confirmed, all widgets are updated instead.
			WeatherUtils.updateAllWidgets(getAppContext());
		}
		return rememberMe;
	}

	@Override
	public void onSuccess(RequestType requestType, String resultString,
			String extra) {
		super.onSuccess(requestType, resultString, extra);
		// Only IP-location replies that contain country_code are parsed; any parse failure is
		// logged and leaves the current choices unchanged.
		if (requestType.equals(RequestType.CURRENT_LOCATION_IP)
				&& resultString.contains("country_code")) {
			try {
				Gson gson = new Gson();
				String countryCode = ((LocationNetwork) gson
						.fromJson(gson.fromJson(resultString, JsonObject.class),
								new TypeToken<LocationNetwork>() {
								}.getType())).country_code;
				// A country in the Fahrenheit list sets the flag and checks the temperature
				// toggle; other countries leave both as they were.
				int finalCount = CountryCodes.FAHRENHEIT_COUNTRY_CODES.length;
				for (int i = 0; i < finalCount; i++) {
					if (CountryCodes.FAHRENHEIT_COUNTRY_CODES[i]
							.equals(countryCode)) {
						settings.isTemperatureF = true;
						temperatureToggle.setChecked(true);
						break;
					}
				}

				finalCount = CountryCodes.IMPERIAL_COUNTRY_CODES.length;
				boolean isMphAndInch = false;
				for (int i = 0; i < finalCount; i++) {
					if (CountryCodes.IMPERIAL_COUNTRY_CODES[i]
							.equals(countryCode)) {
						isMphAndInch = true;
						break;
					}
				}
				// A country in the imperial list stores mph and inches directly in shared
				// preferences and updates the label. Other countries keep whatever units were
				// already stored.
				if (isMphAndInch) {
					SharedPreference.setString(getAppContext(),
							"WIND_SPEED_UNIT", WindSpeed.Mph.toString());
					SharedPreference.setString(getAppContext(),
							"PRECIPITATION_UNIT", Precipitation.in.toString());
					windSpeedText.setText(WeatherUtils.getWindSpeedUnit(
							getAppContext(), WindSpeed.Mph));
				}
			} catch (Exception e) {
				DebugLog.loge(e);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the country-based defaults can be applied again after returning
		// from another screen, such as the overlay permission page.
		new IpLocationRequest(this).requestCurrentLocation(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result of the overlay permission request
		if (requestCode == 1102) {
			boolean canDrawOverlays = WeatherUtils.canDrawOverlays(this);
			if (!canDrawOverlays) {
				lockToggle.setChecked(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected synchronized void finishOnce() {
		super.finishOnce();
		// Runs whatever the base flag says, so every call of this override reaches finish.
		finish();
	}
}
