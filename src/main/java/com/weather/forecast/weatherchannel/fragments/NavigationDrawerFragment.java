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
import android.support.v4.a.al;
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
import com.weather.forecast.weatherchannel.util.AppLinks;
import com.weather.forecast.weatherchannel.util.NotificationScheduler;
import com.weather.forecast.weatherchannel.util.PermissionHelper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.WeatherCacheUtils;
import com.weather.forecast.weatherchannel.weather.listener.WeatherCallback;

import java.util.Calendar;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.m;

public class NavigationDrawerFragment extends BaseWeatherFragment
        implements OnClickListener, WeatherCallback {

    /**
     * Static, so the most recent setUp call wins for every instance, and the reference outlives
     * this fragment's view.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private static android.support.v7.app.b drawerToggle;
    private boolean drawerLearned;
    private boolean ignoreToggleEvents;
    private ToggleButton lockScreenToggle, dailyNotificationToggle, ongoingNotificationToggle, temperatureToggle,
            distanceToggle, timeFormatToggle, weatherNewsToggle;
    private NavigationDrawerCallbacks callbacks;
    private View rootView;
    private int selectedPosition;
    private RelativeLayout fullVersionLayout, lockScreenLayout;
    private ViewGroup bannerContainer;
    private com.google.android.gms.ads.e adView;
    private String tag;
    private NotificationScheduler notificationStatus;
    private WeatherCallback lockScreenListener;
    private MainActivity mainActivity2;
    private float screenWidth = 0;
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Restore both toggles from stored preferences without the lock-screen listener
            // reacting. The flag is left set here, so it stays armed for the next lock-screen
            // change.
            ignoreToggleEvents = true;
            lockScreenToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", l())));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(
                    PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", l())));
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
        // The flag is cleared again right after, because setChecked has already delivered its
        // event synchronously when the state differed.
        ignoreToggleEvents = true;
        lockScreenToggle.setChecked(stateLock);
        ignoreToggleEvents = false;
        tag = from;
    }

    @Override
    public void u() {
        super.u();
        // Resync toggles from stored preferences. Only the lock-screen listener checks the flag;
        // the daily and ongoing listeners still run and rewrite or reschedule whatever they find.
        ignoreToggleEvents = true;
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_DAILY_NOTIFICATION", l())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION",
                l()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN"
                , l()));
        weatherNewsToggle.setChecked(WeatherNewsPrefs.isWeatherNewsEnabled(k()));
        ignoreToggleEvents = false;
    }

    @Override
    public void p_() {
        super.p_();
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_TEMPERATURE_F"
                        , l())));
    }

    @Override
    public void q_() {
        super.q_();
    }

    @Override
    public void s_() {
        super.s_();
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_FORMAT_TIME_12H"
                        , l())));
    }

    @Override
    public void a(final Bundle savedInstanceState) {
        super.a(savedInstanceState);
        notificationStatus = new NotificationScheduler(k());
        // Once set to true in the drawer callback below, this stays true across launches.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(l()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // Restores the value saved in e(Bundle). The default is 1, set in the constructor.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        mainActivity2 = (MainActivity) l();
        // Registered here and unregistered in w(), so each instance holds the receiver only
        // between those two calls.
        mainActivity2.registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.weatherchannel.pro.weather.unlock"));
        d(true);
        // Unregistered in w(). Registering twice without unregistering makes EventBus throw.
        org.greenrobot.eventbus.c.a().a(this);
    }

    @Override
    public void w() {
        mainActivity2.unregisterReceiver(unlockReceiver);
        org.greenrobot.eventbus.c.a().b(this);
        super.w();
    }

    @m(a = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        switch (event) {
            case WEATHER_NEWS_STATUS_CHANGED:
                // Events can arrive before the view exists, because the subscription happens in
                // a(Bundle) and the toggles are only found in setupViews.
                if (weatherNewsToggle != null) {
                    weatherNewsToggle.setChecked(WeatherNewsPrefs.isWeatherNewsEnabled(k()));
                }
                break;
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View a(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        d(true);
        setupViews();
        mainActivity2.setLockListener(this);
        return rootView;
    }

    public void setupViews() {
        TextView version = (TextView) rootView.findViewById(R.id.tv_version);
        // Any failure leaves the version label with its layout text.
        try {
            PackageInfo pInfo = k().getPackageManager()
                    .getPackageInfo(k().getPackageName(), 0);

            version.setText(m().getString(R.string.app_version) + " "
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
        LinearLayout btnWeatherRadarr = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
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

        // The radar entry is hidden below API 19 but still gets its click listener.
        if (Build.VERSION.SDK_INT < 19) {
            btnWeatherRadarr.setVisibility(View.GONE);
        }

        btnLocation.setOnClickListener(this);
        btnNavigation.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnMoreApp.setOnClickListener(this);
        btnGetFull.setOnClickListener(this);
        btnWeatherRadarr.setOnClickListener(this);
        btnUnitSettings.setOnClickListener(this);

        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new com.google.b.c.a_2<Settings>() {
        }.getType(), k());

        // With no stored settings, the toggles take the defaults of a new Settings object.
        if (settings == null)
            settings = new Settings();

        // A missing or non-"true" value parses as false, which selects the Settings fallback
        // below.
        final boolean remember = Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_REMEMBER", l()));
        // This runs before the branch below, which can override the checked state. Only the
        // clickability of the daily toggle is guaranteed to follow the notification permission.
        if (notificationStatus.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        if (remember) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_FORMAT_TIME_12H"
                            , l())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_TEMPERATURE_F"
                            , l())));
            dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR(
                    "KEY_DAILY_NOTIFICATION", l()));
            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_ONGOING_NOTIFICATION"
                            , l())));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN"
                    , l()));
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        temperatureToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean temperatureF) {
                // remember is captured once in setupViews. While it is false, unit and time
                // changes move the toggle but are never persisted or broadcast.
                if (remember) {
                    if (temperatureF)
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", l());
                    else
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "false", l());
                    if (ongoingNotificationToggle.isChecked()) {
                        // Cancel and restart the ongoing alarm so the notification is rebuilt
                        // right away with the new unit.
                        cancelNotificationAlarm();
                        startNotificationAlarm();
                    }
                    WeatherUtils.updateAllWidgets(k());
                    WeatherCacheUtils.temperatureListener.onTemperatureUnitChanged();
                }
            }
        });

        timeFormatToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean hours) {
                if (remember) {
                    if (hours)
                        PreferenceHelper.saveStringSPR(
                                "KEY_FORMAT_TIME_12H", "true", l());
                    else
                        PreferenceHelper.saveStringSPR(
                                "KEY_FORMAT_TIME_12H", "false", l());
                    WeatherUtils.updateAllWidgets(k());
                    WeatherCacheUtils.timeFormatListener.onTimeFormatChanged();
                    if (ongoingNotificationToggle.isChecked()) {
                        // FLAG_CANCEL_CURRENT in startNotificationAlarm replaces the running
                        // alarm, so no cancel is needed first.
                        startNotificationAlarm();
                    }
                }
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean lockScreen) {
                // The flag is one-shot: the first change event after it is set is swallowed and
                // the flag cleared. CompoundButton only calls this listener when the checked state
                // actually changes, so a setChecked with the current value leaves the flag set
                // until the next real change consumes it.
                if (ignoreToggleEvents) {
                    ignoreToggleEvents = false;
                    return;
                }
                if (!lockScreen) {
                    showTurnOffLockScreenDialog();
                } else {
                    if (WeatherUtils.canDrawOverlays(l())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, l());
                        lockScreenListener.onLockScreenChanged(true, "LOCK_SETTINGS");
                        startLockScreenService();
                    } else {
                        // The toggle stays checked but nothing is saved. The flag makes the next
                        // change event (for example, a programmatic reset) pass without opening
                        // the turn-off dialog.
                        ignoreToggleEvents = true;
                        WeatherUtils.requestOverlayPermission(l());
                    }
                }
            }
        });

        dailyNotificationToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean dailyWeather) {
                // With notifications disabled the toggle still flips visually, but no alarm or
                // preference changes; only a toast is shown.
                if (notificationStatus.areNotificationsEnabled()) {
                    if (dailyWeather) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", l());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", l());
                    }
                } else {
                    Toast.makeText(l(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }

        });
        ongoingNotificationToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean ongoingWeather) {
                if (notificationStatus.areNotificationsEnabled()) {
                    if (ongoingWeather) {
                        startNotificationAlarm();
                        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, l());
                    } else {
                        cancelNotificationAlarm();
                        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", false, l());
                    }
                } else {
                    Toast.makeText(l(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        weatherNewsToggle.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                // Only act on a real off-to-on transition. Re-checks made by the turn-off dialog
                // find the preference already enabled and fall through.
                if (!WeatherNewsPrefs.isWeatherNewsEnabled(k())) {
                    WeatherNewsPrefs.setWeatherNewsEnabled(k(), true);
                        ((MainActivity)k()).showOverlayPermissionDialog();
                }
            } else {
                if (WeatherNewsPrefs.isWeatherNewsEnabled(k())) {
                    showTurnOffWeatherNewsDialog();
                }
            }
        });

        updateAdVisibility();
    }

    public void loadBannerAd() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(k())) {
            DebugLog.loge("width: " + UtilsLib.convertPixelsToDp(k(), screenWidth));
            // Screens narrower than 320 dp skip the banner, since a standard banner is 320 dp
            // wide.
            if (UtilsLib.convertPixelsToDp(k(), screenWidth) < 320) {
                return;
            }
            adView = AdHelper.createSettingsBanner(k(), new com.google.android.gms.ads.a_2() {
                @Override
                public void a(int i) {
                    super.a(i);
                    // adView is assigned from the return value of createSettingsBanner, so a
                    // callback fired during creation finds it null and changes nothing.
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void a() {
                    super.a();
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });
            AdHelper.attachBannerAd(bannerContainer, adView);
        }

    }

    public void updateAdVisibility() {
        // The second check runs after the first, so when both flags are true the offer ends up
        // hidden.
        if (FeatureFlags.showFullVersionOffer) {
            lockScreenLayout.setVisibility(View.GONE);
            fullVersionLayout.setVisibility(View.VISIBLE);
        }

        if (FeatureFlags.hideFullVersionOffer) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    private void startLockScreenService() {
        Toast.makeText(k(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent i = new Intent(l(), ServiceLockScreen.class);
        l().startService(i);

        if (!PermissionHelper.getInstance().hasPhoneStatePermission(k())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(k());
        }
    }

    public void showTurnOffWeatherNewsDialog() {
        // Re-check the toggle so it shows "on" until the user confirms. The listener then sees
        // isChecked true while the preference is still enabled, so it does nothing.
        weatherNewsToggle.setChecked(true);
        new com.afollestad.materialdialogs.f.a_2(k())
                .a(R.string.lbl_daily_weather_news)
                .b(R.string.lbl_confirm_turn_off_weather_news)
                .d(R.string.txt_turn_off)
                .b((v, w) -> {
                    // The preference is cleared before unchecking the toggle. The listener then
                    // finds news already disabled and does not reopen this dialog.
                    WeatherNewsPrefs.setWeatherNewsEnabled(k(), false);
                    weatherNewsToggle.setChecked(false);
                })
                .c(R.string.txt_keep)
                .b()
                .show();
    }

    private void showTurnOffLockScreenDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(k());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(a(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        l().stopService(new Intent(l(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, l());
                        lockScreenListener.onLockScreenChanged(false, "LOCK_SETTINGS");
                    }
                });

        builder.setNegativeButton(k().getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Setting the flag before re-checking keeps the listener from treating
                        // this as a fresh turn-on, so the preference is not saved again and the
                        // service is not restarted.
                        ignoreToggleEvents = true;
                        lockScreenToggle.setChecked(true);
                    }
                });
        // Not cancelable, so the toggle cannot be left unchecked while the lock screen is still
        // on; one of the two buttons must restore a consistent state.
        builder.setCancelable(false);
        builder.show();
    }

    private void showSettingsDialog() {
        // Any dialog already shown under the "dialog" tag is removed in this transaction so only
        // one settings dialog exists.
        final android.support.v4.a.t ft = n().a();
        final android.support.v4.a.i prev = n().a("dialog");
        if (prev != null) {
            ft.a(prev);
        }
        ft.a((String) null);
        // Shown 500 ms later; the transaction is committed by the dialog's own show call inside
        // the runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnitSettingsDialog gcd = UnitSettingsDialog.newInstance();
                gcd.a(ft, "dialog");
            }
        }, 500);
    }

    private void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.i(drawerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                AppLinks.shareApp(l());
                break;
            case R.id.llRate:
                closeDrawer();
                WeatherUtils.openRateDialog(k());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                AppLinks.openMoreApps(k());
                break;
            case R.id.llLocation:
                closeDrawer();
                // The drawer stays locked closed after choosing a location until other code
                // changes the lock mode.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (k() instanceof MainActivity) {
                    ((MainActivity) k()).openRadar();
                }
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppLinks.openAltAppStore(k());
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showSettingsDialog();
                break;
        }
    }

    public void setUp(int fragmentId, final DrawerLayout drawerLayout, final Toolbar toolbar) {
        drawerView = l().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        drawerToggle = new android.support.v7.app.b(l(),
                drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                // Skip when the fragment reports false from q(), so l() is not used in that state.
                if (!NavigationDrawerFragment.this.q()) {
                    return;
                }
                NavigationDrawerFragment.this.l().d();
            }

            @Override
            public void a(View drawerView) {
                super.a(drawerView);
                if (!NavigationDrawerFragment.this.q()) {
                    return;
                }
                // Written only on the first open so later opens do not touch preferences.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.l()).edit().putBoolean(
                            "navigation_drawer_learned", true).apply();
                }
                NavigationDrawerFragment.this.l().d();
            }
        };

        // Posted to the drawer's message queue, so it runs after setUp returns.
        NavigationDrawerFragment.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a(false);
                drawerToggle.a();
            }
        });
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Converts the cast failure into a message naming the required interface; the attach
            // still fails.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void d() {
        super.d();
        callbacks = null;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {
        // The drawer toggle gets the first chance at the item, and the superclass is asked only
        // when it declines.
        return drawerToggle.a(item) || super.a(item);
    }

    public void selectItem(int position, boolean isClick) {
        selectedPosition = position;
        // Position and callback update always happen; closing happens only for clicks, and only
        // after setUp has provided a layout.
        if (drawerLayout != null && isClick) {
            drawerLayout.i(drawerView);
        }

        if (callbacks != null) {
            callbacks.onItemSelected(position);
        }
    }

    private void startNotificationAlarm() {
        Intent intent = new Intent(l(), NotificationService.class);
        AlarmManager alarm = (AlarmManager) k().getSystemService(Context.ALARM_SERVICE);
        // The same intent and request code 0 are used in cancelNotificationAlarm, so the two calls
        // refer to the same alarm.
        PendingIntent pendingIntent = PendingIntent.getService(l(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //RTC_WAKEUP
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR,
                pendingIntent);
        // The alarm's first trigger is the current time, and the service is also started directly
        // so an update runs right away. After that it repeats every 30 minutes.
        l().startService(new Intent(l(), NotificationService.class));
    }

    private void cancelNotificationAlarm() {
        Intent intent = new Intent(l(), NotificationService.class);
        AlarmManager alarm = (AlarmManager) k().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(l(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(pendingIntent);
        al notify = al.a(k());
        notify.a(1122);
    }

    /**
     * Set daily alarms for 6:00, 12:00 and 18:00
     */
    private void scheduleDailyAlarms() {
        // Cancel first so that rescheduling never leaves duplicate alarms behind.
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
        final Intent intent = new Intent(l(), AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        final AlarmManager manager = (AlarmManager) k().getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
        // cancelDailyAlarms must build the same intent and codes (111, 112, 113) to match it.
        final PendingIntent pendingIntent = PendingIntent.getService(l(), reqCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // The time is set on today's date. If that time has already passed, AlarmManager fires at
        // once and then every 24 hours. At 14:00, for example, the 6:00 and 12:00 alarms trigger
        // immediately, and the 18:00 alarm waits.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    private void cancelDailyAlarms() {
        final Intent intent = new Intent(l(), AlarmService.class);
        final AlarmManager manager = (AlarmManager) k().getSystemService(Context.ALARM_SERVICE);
        // The intent and request codes must match those in scheduleAlarm, or cancel finds nothing
        // to remove.
        PendingIntent pendingIntent = PendingIntent.getService(l(), 111, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pendingIntent);
        pendingIntent = PendingIntent.getService(l(), 112, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pendingIntent);
        pendingIntent = PendingIntent.getService(l(), 113, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pendingIntent);
    }

    public interface NavigationDrawerCallbacks {
        void onItemSelected(int position);
    }
}
