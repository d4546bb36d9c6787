/*
 * Runs the app's navigation drawer: taps on drawer rows become item selections or actions for the
 * host activity, and toggles show and change stored preferences for units, time format,
 * notifications, lock screen and weather news. In setupViews most toggles are set first, from
 * individual preference keys or from a stored Settings object, and only then get listeners that
 * save changes and start or cancel services and alarms. The ignoreToggleEvents flag is shared
 * between code that sets the lock-screen toggle and that toggle's listener, so programmatic
 * changes are not handled as taps. The host must be a MainActivity that implements
 * NavigationDrawerCallbacks, and setUp must run before the options menu is used; EventBus events,
 * an unlock broadcast and the lifecycle callbacks keep the toggles in step with changes made
 * elsewhere.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.FeatureFlags;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.custom.UnitSettingsDialog;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Event;
import com.weather.forecast.weatherchannel.models.Settings;
import com.weather.forecast.weatherchannel.news.WeatherNewsPrefs;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.service.AlarmService;
import com.weather.forecast.weatherchannel.service.NotificationService;
import com.weather.forecast.weatherchannel.service.ServiceLockScreen;
import com.weather.forecast.weatherchannel.util.AdHelper;
import com.weather.forecast.weatherchannel.util.AlarmScheduler;
import com.weather.forecast.weatherchannel.util.AppLinks;
import com.weather.forecast.weatherchannel.util.NotificationScheduler;
import com.weather.forecast.weatherchannel.util.PermissionHelper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.weather.listener.WeatherCallback;

import java.util.Calendar;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class NavigationDrawerFragment extends BaseWeatherFragment
        implements OnClickListener, WeatherCallback {

    /**
     * Static, so every instance and any other class share the drawer set by the latest setUp call;
     * it stays null until setUp runs, which is why closeDrawer and selectItem check it.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    /**
     * Only assigned in setUp, so onOptionsItemSelected depends on setUp having run first.
     */
    private static android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Mirrors the "navigation_drawer_learned" preference; it is read in onCreate and set to true
     * on the first drawer opening, so the preference is written at most once per instance.
     */
    private boolean drawerLearned;
    /**
     * One-shot guard read only by the lock-screen toggle's listener: when that listener sees it
     * set, it clears it and returns. Code that sets the toggle therefore sets the flag first and
     * clears it afterwards, because no listener call happens when the checked state does not
     * change.
     */
    private boolean ignoreToggleEvents;
    private ToggleButton lockScreenToggle, dailyNotificationToggle, ongoingNotificationToggle, temperatureToggle,
            distanceToggle, timeFormatToggle, weatherNewsToggle;
    private NavigationDrawerCallbacks callbacks;
    private View rootView;
    /**
     * Position passed to the callbacks by selectItem; it starts at 1 and survives recreation
     * through onSaveInstanceState and onCreate.
     */
    private int selectedPosition;
    private RelativeLayout fullVersionLayout, lockScreenLayout;
    private ViewGroup bannerContainer;
    private com.google.android.gms.ads.AdView adView;
    /**
     * Records the source string passed to onLockScreenChanged, for example "LOCK_SETTINGS".
     */
    private String tag;
    private NotificationScheduler notificationStatus;
    private WeatherCallback lockScreenListener;
    private MainActivity hostActivity;
    /**
     * Screen width in pixels from setScreenWidth; loadBannerAd converts it to dp to decide whether
     * a banner fits.
     */
    private float screenWidth = 0;
    /**
     * Registered in onCreate for the unlock action. Only the lock-screen toggle's change is
     * suppressed here; setting the daily toggle still runs its listener when the state changes,
     * which schedules or cancels the three daily alarms and saves the same value back when
     * notifications are enabled.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Restore both toggles from stored preferences without the lock-screen listener
            // reacting. The flag is cleared right after, as in updateLockScreenSwitch, so a
            // toggle that already matched does not swallow the next real tap.
            ignoreToggleEvents = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            ignoreToggleEvents = false;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(
                    PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };

    public NavigationDrawerFragment() {
        selectedPosition = 1;
        ignoreToggleEvents = false;
    }

    public void setScreenWidth(float width) {
        screenWidth = width;
    }

    public void setLockScreenListener(WeatherCallback lockScreenListener) {
        this.lockScreenListener = lockScreenListener;
    }

    @Override
    public void onLockScreenChanged(boolean stateLock, String from) {
        // The flag is set first so the listener skips the change; it is cleared again right after
        // in case the state already matched and no listener call consumed it.
        ignoreToggleEvents = true;
        lockScreenToggle.setChecked(stateLock);
        ignoreToggleEvents = false;
        // Kept after the toggle is updated, so the listener never reads this value.
        tag = from;
    }

    // Shows the stored lock-screen state on the toggle, after the lock screen changed it, without
    // the toggle's listener acting on it
    public void updateLockScreenSwitch() {
        ignoreToggleEvents = true;
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        ignoreToggleEvents = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the lock-screen listener reads this flag. The daily, ongoing and weather-news
        // toggles set here still run their own listeners if their state differs from the
        // preference: the daily and ongoing listeners then reschedule or cancel alarms and save
        // the value again.
        ignoreToggleEvents = true;
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION",
                getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN"
                , getActivity()));
        // The weather-news listener compares against the same preference, so setting the toggle to
        // the stored value makes that listener do nothing.
        weatherNewsToggle.setChecked(WeatherNewsPrefs.isWeatherNewsEnabled(getContext()));
        ignoreToggleEvents = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the stored value differs from the toggle, the listener runs and, when remember was
        // true in setupViews, writes the same value back, refreshes widgets and restarts the
        // ongoing-notification alarm if it is on.
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_TEMPERATURE_F"
                        , getActivity())));
    }

    // Unit settings saved the units: the switches show them
    @Override
    public void refreshTemperature() {
        // As in onStart, a changed state reaches the temperature listener, which saves the value
        // again and refreshes widgets and caches.
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_TEMPERATURE_F", getActivity())));
    }

    @Override
    public void refreshSunAndHours() {
        // The time-format listener runs only if the state changes; with remember on, it saves the
        // value again and restarts the ongoing-notification alarm if that toggle is checked.
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resyncs the 12-hour toggle with its preference when the fragment stops; a different
        // stored value goes through the time-format listener as in refreshSunAndHours.
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_FORMAT_TIME_12H"
                        , getActivity())));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationStatus = new NotificationScheduler(getContext());
        // Read before any drawer callback, so onDrawerOpened knows whether to write the
        // preference.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // Restores the value saved in onSaveInstanceState. The default is 1, set in the constructor.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // The cast throws ClassCastException if the host is not a MainActivity; hostActivity is
        // later used in onCreateView and onDestroy.
        hostActivity = (MainActivity) getActivity();
        // Registered here and unregistered in onDestroy(), so each instance holds the receiver only
        // between those two calls.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.weatherchannel.pro.weather.unlock"));
        setHasOptionsMenu(true);
        // Unregistered in onDestroy(). Registering twice without unregistering makes EventBus throw.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        hostActivity.unregisterReceiver(unlockReceiver);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode means the toggle is touched on the UI thread whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        switch (event) {
            case WEATHER_NEWS_STATUS_CHANGED:
                // Events can arrive before the view exists, because the subscription happens in
                // onCreate(Bundle) and the toggles are only found in setupViews.
                if (weatherNewsToggle != null) {
                    weatherNewsToggle.setChecked(WeatherNewsPrefs.isWeatherNewsEnabled(getContext()));
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        // setupViews needs rootView, so it can only run after the inflate above.
        setupViews();
        // Hands this fragment to the host as its lock listener, so lock-screen changes reported
        // through the host reach onLockScreenChanged.
        hostActivity.setLockListener(this);
        return rootView;
    }

    public void setupViews() {
        TextView version = (TextView) rootView.findViewById(R.id.tv_version);
        // Any failure while reading the package info is ignored, and the version label keeps its
        // layout text.
        try {
            PackageInfo pInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);

            version.setText(getResources().getString(R.string.app_version) + " "
                    + pInfo.versionName);
        } catch (Exception e) {
        }

        LinearLayout btnNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout btnHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout btnShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout btnRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout btnMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout btnLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout btnGetFull = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout btnWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout btnUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);


        fullVersionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_get_full_version);
        lockScreenLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lock_screen);
        bannerContainer = (ViewGroup) rootView.findViewById(R.id.ll_banner_bottom_menu);

        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        distanceToggle = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        weatherNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);

        // Devices below API 19 do not get the radar row; its click listener is still attached
        // below, but a GONE view cannot be tapped.
        if (Build.VERSION.SDK_INT < 19) {
            btnWeatherRadar.setVisibility(View.GONE);
        }

        btnLocation.setOnClickListener(this);
        btnNavigation.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnMoreApp.setOnClickListener(this);
        btnGetFull.setOnClickListener(this);
        btnWeatherRadar.setOnClickListener(this);
        btnUnitSettings.setOnClickListener(this);

        // Gson TypeToken gives the stored Settings type; when the key is missing the result is
        // null and a new Settings with default fields is used.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new com.google.gson.reflect.TypeToken<Settings>() {
        }.getType(), getContext());

        if (settings == null)
            settings = new Settings();

        // Read once here; the temperature and time-format listeners capture this value, so
        // changing "KEY_REMEMBER" later has no effect until setupViews runs again.
        final boolean remember = Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_REMEMBER", getActivity()));
        // These states are set before the remember branch below, which overwrites the ongoing
        // toggle either way. The daily toggle's clickable state stays, so it cannot be tapped
        // while notifications are disabled.
        if (notificationStatus.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // All initial states are set before any listener is attached below, so filling the views
        // here does not save preferences, schedule alarms or start services.
        if (remember) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_FORMAT_TIME_12H"
                            , getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_TEMPERATURE_F"
                            , getActivity())));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_DAILY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(PreferenceHelper
                    .getBooleanSPR("KEY_ONGOING_NOTIFICATION"
                            , getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN"
                    , getActivity()));
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        temperatureToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean temperatureF) {
                // With remember off, toggling changes only what is shown: nothing is saved and
                // nothing is refreshed.
                if (remember) {
                    if (temperatureF)
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", getActivity());
                    else
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "false", getActivity());
                    // The running ongoing-notification alarm is cancelled and started again, so
                    // its service runs at once and shows the new unit.
                    if (ongoingNotificationToggle.isChecked()) {
                        cancelNotificationAlarm();
                        startNotificationAlarm();
                    }
                    WeatherUtils.updateAllWidgets(getContext());
                    WeatherConstants.WeatherCacheUtils.onTemperatureUnitChanged();
                }
            }
        });

        timeFormatToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean twelveHour) {
                if (remember) {
                    if (twelveHour)
                        PreferenceHelper.saveStringSPR(
                                "KEY_FORMAT_TIME_12H", "true", getActivity());
                    else
                        PreferenceHelper.saveStringSPR(
                                "KEY_FORMAT_TIME_12H", "false", getActivity());
                    WeatherUtils.updateAllWidgets(getContext());
                    WeatherConstants.ForecastSync.onTimeFormatChanged();
                    // Only start is called; the new PendingIntent is built with
                    // FLAG_CANCEL_CURRENT under the same request code, and setRepeating replaces
                    // an alarm for a matching PendingIntent.
                    if (ongoingNotificationToggle.isChecked()) {
                        startNotificationAlarm();
                    }
                }
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean lockScreen) {
                // Consumes the one-shot flag: a programmatic change returns here once and clears
                // it, so the next real tap is handled.
                if (ignoreToggleEvents) {
                    ignoreToggleEvents = false;
                    return;
                }
                if (!lockScreen) {
                    // Turning off is not applied yet; the dialog either saves false and stops the
                    // service, or sets the toggle back on.
                    showTurnOffLockScreenDialog();
                } else {
                    // With overlay permission the preference is saved before the listener and
                    // service are told, so both read the new value.
                    if (WeatherUtils.canDrawOverlays(getActivity())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        lockScreenListener.onLockScreenChanged(true, "LOCK_SETTINGS");
                        startLockScreenService();
                    } else {
                        // Without permission nothing is saved and the toggle stays checked; the
                        // flag stays set, so the next change of this toggle, such as a resync from
                        // updateLockScreenSwitch or the unlock broadcast, is swallowed here
                        // instead of being acted on.
                        ignoreToggleEvents = true;
                        WeatherUtils.requestOverlayPermission(getActivity());
                    }
                }
            }
        });

        dailyNotificationToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean dailyWeather) {
                // When notifications are disabled only a toast is shown: the preference and alarms
                // stay as they were, though the toggle keeps its new checked state.
                if (notificationStatus.areNotificationsEnabled()) {
                    if (dailyWeather) {
                        // Alarms are scheduled before the preference is saved, and
                        // scheduleDailyAlarms cancels the old ones first, so turning it on twice
                        // does not stack alarms.
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }

        });
        ongoingNotificationToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean ongoingWeather) {
                if (notificationStatus.areNotificationsEnabled()) {
                    if (ongoingWeather) {
                        startNotificationAlarm();
                        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, getActivity());
                    } else {
                        // Cancelling stops the 30-minute repeat and removes the notification with
                        // id 1122.
                        cancelNotificationAlarm();
                        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Both branches compare with the stored preference, so a change that only mirrors the
        // preference, from onResume or an EventBus event, does nothing here.
        weatherNewsToggle.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                if (!WeatherNewsPrefs.isWeatherNewsEnabled(getContext())) {
                    // The preference is set before the overlay dialog is shown; getContext() is
                    // cast to MainActivity, so the host must be one.
                    WeatherNewsPrefs.setWeatherNewsEnabled(getContext(), true);
                        ((MainActivity)getContext()).showOverlayPermissionDialog();
                }
            } else {
                if (WeatherNewsPrefs.isWeatherNewsEnabled(getContext())) {
                    // The toggle is not turned off yet; the dialog sets it back to checked and
                    // only a confirmed turn-off clears it.
                    showTurnOffWeatherNewsDialog();
                }
            }
        });

        updateAdVisibility();
    }

    public void loadBannerAd() {
        // Runs only when the feature flag is set and the network check passes, so with either one
        // false no banner view is created.
        if (FeatureFlags.featureB && UtilsLib.isNetworkConnect(getContext())) {
            DebugLog.loge("width: " + UtilsLib.convertPixelsToDp(getContext(), screenWidth));
            // Widths under 320 dp get no banner. The width comes from setScreenWidth, and the
            // field starts at 0.
            if (UtilsLib.convertPixelsToDp(getContext(), screenWidth) < 320) {
                return;
            }
            adView = AdHelper.createSettingsBanner(getContext(), new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // The AdView stays attached but hidden after a failed load and is shown again
                    // when a later load succeeds.
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The AdView is created before it is attached to the container found in setupViews.
            AdHelper.attachBannerAd(bannerContainer, adView);
        }

    }

    public void updateAdVisibility() {
        // Both flags are checked in this order, so with both set the full-version row ends up
        // hidden and the lock-screen row hidden too.
        if (FeatureFlags.featureD) {
            lockScreenLayout.setVisibility(View.GONE);
            fullVersionLayout.setVisibility(View.VISIBLE);
        }

        if (FeatureFlags.featureA) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    private void startLockScreenService() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent i = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(i);

        // The service is started even when the phone-state permission is missing; the permission
        // is only requested afterwards.
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    public void showTurnOffWeatherNewsDialog() {
        // Undoes the unchecked state the user just tapped; the listener then runs with true, finds
        // the preference still on and does nothing.
        weatherNewsToggle.setChecked(true);
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    // The preference is cleared before the toggle is unchecked, so the listener
                    // call from setChecked(false) finds it off and does not open this dialog
                    // again.
                    WeatherNewsPrefs.setWeatherNewsEnabled(getContext(), false);
                    weatherNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    private void showTurnOffLockScreenDialog() {
        // Not cancelable, so the user must pick one of the two buttons and the toggle and
        // preference are always brought back in line.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The service is stopped before the preference is saved and the lock
                        // listener is told about the change.
                        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                        lockScreenListener.onLockScreenChanged(false, "LOCK_SETTINGS");
                    }
                });

        builder.setNegativeButton(getContext().getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Sets the toggle back on; the flag makes the listener skip this change
                        // instead of treating it as a new turn-on with its permission check and
                        // service start.
                        ignoreToggleEvents = true;
                        lockScreenToggle.setChecked(true);
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    private void showSettingsDialog() {
        // Any fragment already shown under the "dialog" tag is removed in the same transaction, so
        // at most one unit dialog is stacked; addToBackStack lets Back undo it.
        final android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        final android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // The new Handler uses the calling thread's looper, here the UI thread from onClick;
        // show(ft, "dialog") commits the prepared transaction 500 ms after closeDrawer() in
        // onClick was called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnitSettingsDialog settingsDialog = UnitSettingsDialog.newInstance();
                settingsDialog.show(ft, "dialog");
            }
        }, 500);
    }

    private void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHome:
                // Position 1 is also the default in the constructor; selectItem closes the drawer
                // again, which closeDrawer repeats.
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                AppLinks.shareApp(getActivity());
                break;
            case R.id.llRate:
                closeDrawer();
                WeatherUtils.openRateDialog(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                AppLinks.openMoreApps(getContext());
                break;
            case R.id.llLocation:
                closeDrawer();
                // The drawer is locked closed before selecting position 0; this call uses
                // drawerLayout without a null check, so setUp must have run.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppLinks.openAltAppStore(getContext());
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showSettingsDialog();
                break;
        }
    }

    public void setUp(int fragmentId, final DrawerLayout drawerLayout, final Toolbar toolbar) {
        // Looks up the fragment's own container in the activity by id; closeDrawer and selectItem
        // close the drawer using this view.
        drawerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(),
                drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Skip when the fragment reports false from isAdded(), so getActivity() is not used in that state.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                // The preference is written only on the first opening; later openings only rebuild
                // the options menu.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity()).edit().putBoolean(
                            "navigation_drawer_learned", true).apply();
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Posted so the indicator change and syncState run after the current message, once the
        // drawer layout has been attached and laid out.
        NavigationDrawerFragment.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement NavigationDrawerCallbacks; otherwise attaching fails with a
            // ClassCastException that has a clearer message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem, which checks for null, stops calling the detached activity.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the menu item first; only items it does not handle go to the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public void selectItem(int position, boolean isClick) {
        // Stored before the callback runs, so a save during the callback already holds the new
        // position.
        selectedPosition = position;
        if (drawerLayout != null && isClick) {
            drawerLayout.closeDrawer(drawerView);
        }

        if (callbacks != null) {
            callbacks.onItemSelected(position);
        }
    }

    private void startNotificationAlarm() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarm = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // service, and cancelNotificationAlarm builds the same one to cancel it.
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //RTC_WAKEUP
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR,
                pendingIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    private void cancelNotificationAlarm() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarm = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(pendingIntent);
        NotificationManagerCompat notify = NotificationManagerCompat.from(getContext());
        // Removes the notification posted under id 1122, so it does not stay on screen after the
        // alarm is cancelled.
        notify.cancel(1122);
    }

    /**
     * Set daily alarms for 6:00, 12:00 and 18:00
     */
    private void scheduleDailyAlarms() {
        // Cancelling first means each request code (111, 112, 113) ends up holding only its new
        // alarm.
        cancelDailyAlarms();
        scheduleAlarm(111, 6, 00, 00);
        scheduleAlarm(112, 12, 00, 00);
        scheduleAlarm(113, 18, 00, 00);
    }

    /**
     * Sets a daily repeating alarm at the specified time.
     *
     * @param reqCode request code for the alarm
     * @param hour    hour of the day
     * @param min     minutes of the hour
     * @param sec     seconds of the minute
     */
    private void scheduleAlarm(final int reqCode, final int hour, final int min, final int sec) {
        final Intent intent = new Intent(getActivity(), AlarmService.class);
        // The service receives the scheduled hour under this key, for example 12 for the alarm
        // with request code 112.
        intent.putExtra("HOUR_OF_DAY", hour);
        final AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Each hour has its own request code, so the three PendingIntents stay separate and are
        // not replaced by one another.
        final PendingIntent pendingIntent = PendingIntent.getService(getActivity(), reqCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // The time is set on today's date, or on tomorrow's if it has already passed, and then
        // repeats every 24 hours. At 14:00, for example, the 6:00 and 12:00 alarms first fire
        // tomorrow, and the 18:00 alarm fires today.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, AlarmScheduler.nextDailyTrigger(hour, min, sec),
                AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    private void cancelDailyAlarms() {
        // No HOUR_OF_DAY extra is put here; extras are not part of Intent matching, so these
        // PendingIntents still match the ones from scheduleAlarm under request codes 111, 112 and
        // 113.
        final Intent intent = new Intent(getActivity(), AlarmService.class);
        final AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 111, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pendingIntent);
        pendingIntent = PendingIntent.getService(getActivity(), 112, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pendingIntent);
        pendingIntent = PendingIntent.getService(getActivity(), 113, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pendingIntent);
    }

    /**
     * Implemented by the host activity, which is checked in onAttach; selectItem passes it 0 for
     * the location row and 1 for home.
     */
    public interface NavigationDrawerCallbacks {
        void onItemSelected(int position);
    }
}
