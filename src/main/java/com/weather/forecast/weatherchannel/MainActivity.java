/*
 * Runs the app's home screen: a swipeable pager of saved places' weather with a trailing
 * advertisement page, a navigation drawer, toolbar controls and a timed splash overlay. Start-up
 * runs through onCreate, then the splash countdown, then loadAdThenContinue, which either shows a
 * splash interstitial and defers to onAdClosed or goes straight to checkLocationState for
 * permissions, GPS and services. The current place comes either from LocationService, whose
 * broadcast reloads the stored list, or from an IP lookup whose answer lands in onSuccess or
 * onError; both paths refill the shared addresses list and rebuild or refresh the pager. One
 * interstitial, splashAd, serves the splash, the exit flow and back-stack pops, with volatile
 * flags recording which flow is waiting on it.
 */
package com.weather.forecast.weatherchannel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tohsoft.lib.ExitAppHelper;
import com.tohsoft.lib.LibraryInitializer;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.adapter.WeatherPagerAdapter;
import com.weather.forecast.weatherchannel.activities.BaseActivity;
import com.weather.forecast.weatherchannel.activities.MyLocationActivity;
import com.weather.forecast.weatherchannel.network.IpLocationRequest;
import com.weather.forecast.weatherchannel.network.ObserverRegistrar;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.news.WeatherNewsPrefs;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.AdHelper;
import com.weather.forecast.weatherchannel.util.AppLinks;
import com.weather.forecast.weatherchannel.util.CityStore;
import com.weather.forecast.weatherchannel.util.NotificationScheduler;
import com.weather.forecast.weatherchannel.util.PermissionHelper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.custom.CustomViewPager;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.fragments.DailyListFragment;
import com.weather.forecast.weatherchannel.fragments.HourlyAddressFragment;
import com.weather.forecast.weatherchannel.fragments.NavigationDrawerFragment;
import com.weather.forecast.weatherchannel.fragments.HourlyListFragment;
import com.weather.forecast.weatherchannel.models.FamousCity;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.LocationNetwork;
import com.weather.forecast.weatherchannel.radar.RadarActivity;
import com.weather.forecast.weatherchannel.service.LocationService;
import com.weather.forecast.weatherchannel.service.NotificationService;
import com.weather.forecast.weatherchannel.service.ServiceLockScreen;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.weather.customview.PageChangeListener;
import com.weather.forecast.weatherchannel.weather.listener.ViewClickListener;
import com.weather.forecast.weatherchannel.weather.listener.WeatherCallback;
import com.weather.forecast.weatherchannel.weather.indicator.CirclePageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity
        implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, WeatherCallback {
    /**
     * Request codes for startActivityForResult; onActivityResult branches on each of them, so
     * every value must stay distinct.
     */
    private static final int REQUEST_CODE_MY_LOCATION = 110;
    private static final int REQUEST_CODE_LOCKSCREEN = 1102;
    private static final int REQUEST_CODE_STATE_HOME = 116;
    private static final int REQUEST_CODE_WIFI_SETTING = 115;
    private static final int REQUEST_CODE_RADAR = 888;
    private ConnectivityManager connectivityManager;
    private ProgressDialog progressDialog;
    /**
     * Places shown by the pager, in stored order with the advertisement entry moved to the end by
     * ensureAdvertisementItem; every reload clears and refills this same list in place rather than
     * assigning a new one.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private ToggleButton temperatureToggle;
    private WeatherPagerAdapter pagerAdapter;
    private boolean lockScreenOn = false;
    /**
     * Mirrors the persisted KEY_FIRT_SETTINGS flag. While it is true, a disabled GPS provider
     * triggers the GPS settings prompt once, after which both this field and the preference are
     * set false.
     */
    private boolean firstSettings = false;
    private LinearLayout locationLayout;
    private TextView titleText;
    View splashView;
    /**
     * Base splash length in milliseconds; startSplashCountdown adds 5000 ms to it unless featureA
     * is set.
     */
    private static int splashDelayMs = 3000;
    private ImageView locationIcon;
    private ImageView giftIcon;
    private ImageView lockIcon;
    private ImageView homeIcon;
    private String currentTitle;
    private RelativeLayout optionLayout;
    public static NavigationDrawerFragment navigationDrawerFragment;
    private InterstitialAd interstitialAd;
    private int bannerCount = 0;
    private int nativeCount = 0;
    private int pageCount = 0;
    /**
     * Counts back-stack pops seen by countInterstitial; the interstitial is offered when the count
     * is 0 or a multiple of 3.
     */
    private int interstitialCount = 0;
    public static MainActivity instance;
    /**
     * Cleared in onDestroy; onSuccess and onError ignore IP lookup results once it is false, so a
     * late network answer does not touch the views of a destroyed screen.
     */
    public volatile boolean alive = true;
    /**
     * Set once countInterstitial has shown splashAd; handleExitRequest then skips the ad and goes
     * straight to the exit dialog.
     */
    public volatile boolean adShown = false;
    /**
     * Set when the user taps the location icon; location results then move the pager to page 1.
     * Cancelling a dialog, denying permission or a successful IP lookup clears it.
     */
    private boolean pendingLocationSwitch = false;
    private boolean currentLocationEnabled;
    private android.support.v7.app.AlertDialog exitDialog;
    private android.support.v7.app.AlertDialog networkDialog;
    private IpLocationRequest locationRequester;
    private LinearLayout titleLayout;
    private LinearLayout lockLayout;
    private TextView lockText;
    private CustomViewPager viewPager;
    private Toolbar toolbar;
    private boolean hasWidget;
    private String locationWidgetKey;
    private com.afollestad.materialdialogs.MaterialDialog permissionDialog;
    private CirclePageIndicator pageIndicator;
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    private WeatherCallback lockListener;
    private PageChangeListener pageChangeListener;
    InterstitialAd splashAd;
    /**
     * Set when the exit flow shows splashAd; onAdOpened clears it and puts the exit dialog up.
     */
    private volatile boolean pendingExit = false;
    /**
     * Set when the splash shows splashAd; onAdClosed clears it, hides the loading overlay and runs
     * checkLocationState.
     */
    private volatile boolean pendingAdClose = false;
    /**
     * Assigned from outside this class; loadAdBannerThird passes its banner to whichever of these
     * three fragments is non-null at that moment.
     */
    public HourlyListFragment hourlyFragment;
    public DailyListFragment dailyFragment;
    public HourlyAddressFragment hourlyAddressFragment;
    Handler titleHandler;
    CountDownTimer splashCountDown;
    /**
     * Set by localeReceiver and read in onRestoreInstanceState, which restarts the activity when
     * the system language changed.
     */
    public volatile boolean localeChanged = false;

    // Polls until the library's exit dialog has been confirmed, then finishes the activity.
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (ExitAppHelper.isExitConfirmed()) {
                // Resets the library flag before finishing so a later exit does not see a stale
                // confirmation; removing the callback and clearing both references stops the
                // polling chain.
                ExitAppHelper.setExitConfirmed(false);
                uiHandler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                uiHandler = null;
                finish();
            } else {
                // Not confirmed yet, so the check repeats in 100 ms; the chain keeps going until
                // confirmation arrives.
                uiHandler.postDelayed(this, 100L);
            }
        }
    };

    private Handler uiHandler = new Handler();

    /**
     * Handles the location service broadcast registered in onCreate. An intent carrying
     * DETECT_LOCATION switches to the IP lookup; any other intent reloads the stored place list
     * and rebuilds or refreshes the pager.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                requestIpLocation(true);
            } else {
                dismissProgress();
                List<Address> addressList = ApplicationModules.getAddressList(context);
                addresses.clear();
                addresses.addAll(addressList);
                ensureAdvertisementItem(addresses);
                // The pager is built on the first arrival and only refreshed afterwards.
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.refreshAll();
                }
                // Two or more entries means at least one place plus the advertisement page; the
                // jump to page 1 only happens for a request started from the location icon.
                if (viewPager != null && addresses.size() >= 2 && pendingLocationSwitch) {
                    viewPager.setCurrentItem(1);
                }
                // setCurrentItem reports no selection when that page is already showing, so page 1
                // is refreshed directly.
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.updateFragmentOnScroll(1);
                }
            }
        }
    };

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };

    /**
     * Reacts to CONNECTIVITY_ACTION. Coming online dismisses the network dialog, requests ads, and
     * either starts an IP lookup or reloads the visible page; going offline only shows a toast.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = false;
            // A failing availability check is treated as disconnected.
            try {
                connected = WeatherUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                if (connected) {
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }
                    loadAds();
                    boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    // With current location enabled but no current address stored yet, an IP
                    // lookup is needed; otherwise the visible page reloads now that the network is
                    // back.
                    if (ApplicationModules.getCurrentAddress(getAppContext()) == null && currentLocation) {
                        requestIpLocation(true);
                    } else if (pagerAdapter != null) {
                        pagerAdapter.updateFragmentOnScroll(viewPager.getCurrentItem());
                    }
                } else {
                    dismissProgress();
                    Toast.makeText(getAppContext(),
                            getAppContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Keeps the toolbar lock icon and the drawer switch in step with the KEY_LOCK_SCREEN
     * preference whenever the unlock broadcast arrives.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.updateLockScreenSwitch();
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, as
     * this one is in onCreate.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WeatherConstants.TimeUtils.onTimeTick();
        }
    };


    /**
     * Must be called before the lock toggle, its turn-off dialog or the lock screen result are
     * used, since those call lockListener without a null check.
     */
    public void setLockListener(WeatherCallback listener) {
        lockListener = listener;
    }

    public static MainActivity getInstance() {
        if (instance == null)
            instance = new MainActivity();
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        setContentView(R.layout.activity_home);

        // Binds mProgressLoading, which startSplashCountdown makes visible a few steps later, so
        // this has to stay ahead of it.
        ButterKnife.bind(this);

        WeatherUtils.pickRandomBackground();
        
        UtilsLib.preventCrashError(this);

        locationRequester = new IpLocationRequest(this);
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);


        // The five receivers registered here are unregistered in onDestroy; adding or removing one
        // requires changing both places.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver, new IntentFilter("com.example.weather.location.service"));
        registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.weatherchannel.pro.weather.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // initViews finds splashView, which startSplashCountdown uses, so this order must hold.
        initViews();
        // Creates the splash interstitial before the countdown starts so that loadAdThenContinue
        // can find it loaded when the splash ends.
        new Thread(() -> loadInterstitialAd()).run();
        startSplashCountdown();

        loadFamousCities();

        // Two seconds after creation, and only when online, initializes the library and requests
        // banner and native ads; connectivityReceiver requests ads again whenever the network
        // returns.
        new Handler().postDelayed(() -> {
            if (WeatherUtils.isNetworkAvailable(this)) {
                initLibrary();
                loadAds();
            }
        }, 2000L);

        WeatherUtils.loadImage(this, WeatherUtils.backgroundRes, homeIcon);
        clearOldHourlyData();
        runInitialTask();
    }

    /**
     * Asks for the draw-over-other-apps permission only when weather news is enabled and the
     * permission is missing; an already showing dialog is reused so repeated calls do not stack
     * dialogs.
     */
    public void showOverlayPermissionDialog() {
        if (WeatherNewsPrefs.isWeatherNewsEnabled(getAppContext()) && !WeatherUtils.canDrawOverlays(this)) {
            if (permissionDialog == null || !permissionDialog.isShowing()) {
                permissionDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getAppContext())
                        .title(R.string.lbl_today_weather_news)
                        .content(R.string.lbl_description_today_weather_news_permission)
                        .negativeText(R.string.button_cancel)
                        .positiveText(R.string.lbl_grant)
                        .onPositive((dialog, which) -> {
                            RuntimePermissions.requestOverlayPermission(MainActivity.this);
                        }).build();
                permissionDialog.show();
            }
        }
    }

    private void runInitialTask() {
        ObserverRegistrar registrar = new ObserverRegistrar(getApplicationContext());
        registrar.register();
    }

    /**
     * Runs once the splash is gone. When online and permitted it either shows the one-time GPS
     * prompt or starts LocationService; without permission it requests it. The lock screen
     * service, pro prompt, overlay prompt and settings check run even when offline.
     */
    private void checkLocationState() {
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getAppContext())) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getAppContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getAppContext());
            }
        }
        updateLockScreenService();
        checkProVersionPrompt();
        showOverlayPermissionDialog();
        openSettingsIfRequested();
    }

    /**
     * If the splash interstitial is loaded it is shown and the rest of start-up waits for
     * onAdClosed through pendingAdClose; otherwise start-up continues immediately. The splash view
     * is hidden in both cases.
     */
    final void loadAdThenContinue() {
        if (splashAd != null && splashAd.isLoaded()) {
            pendingAdClose = true;
            splashAd.show();
        } else {
            checkLocationState();
            mProgressLoading.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.GONE);
    }

    // Shows the splash screen; the countdown continues the start-up when it finishes.
    private void startSplashCountdown() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        long interval = splashDelayMs;
        // With splashDelayMs at 3000, featureA gives a 3000 ms countdown and otherwise 3000 + 5000
        // = 8000 ms, ticking every 100 ms.
        long cd = FeatureFlags.featureA ? interval : 5000 + interval;
        splashCountDown = new SplashCountDownTimer(this, cd, 100L, cd, interval);
        splashCountDown.start();
    }

    private void clearOldHourlyData() {
        // Old hourly records are cleared three seconds after start-up on the main thread's
        // handler.
        new Handler().postDelayed(() -> ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getAppContext()), 3000L);
    }

    public synchronized void setWeatherBackground(int resId) {
        WeatherUtils.loadImage(this, resId, homeIcon);
    }

    /**
     * Warns when GPS is on but the location mode is not high accuracy, then starts LocationService
     * anyway; the result is always true.
     */
    public boolean startLocationService() {
        if (!isLocationEnabled() && isGpsEnabled()) {
            showGpsLowAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));
        return true;
    }

    /**
     * Returns true only when the device is in high accuracy mode on KitKat and later, or when any
     * provider is allowed on older versions.
     */
    public boolean isLocationEnabled() {
        boolean isLocationModeOn = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(this.getAppContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // Battery-saving or device-only mode gives false, high accuracy gives true; a missing
            // setting leaves locationMode at 0, which equals LOCATION_MODE_OFF, so the result is
            // false.
            isLocationModeOn = locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String locationProviders = Settings.Secure.getString(this.getAppContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before KitKat the allowed providers come as a comma-separated string, and an empty
            // or null string means no provider is on.
            if (TextUtils.isEmpty(locationProviders))
                isLocationModeOn = false;
        }
        return isLocationModeOn;
    }

    /**
     * Cancelling abandons the pending switch to page 1 and closes any progress dialog; Settings
     * returns through REQUEST_CODE_STATE_HOME, where location detection restarts.
     */
    private void showGpsLowAccuracyDialog() {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this.getAppContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode).cancelable(false)
                .negativeText(R.string.button_cancel).onNegative((dialog, which) -> {
            pendingLocationSwitch = false;
            dismissProgress();
        }).positiveText(R.string.settings)
                .onPositive((dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_STATE_HOME)).build()
                .show();
    }

    /**
     * A launch intent with OPEN_APP_SETTINGS makes onNavigationClicked run 200 ms after start-up,
     * which opens the drawer when no fragment is stacked.
     */
    public void openSettingsIfRequested() {
        new Handler().postDelayed(() -> {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
                    onNavigationClicked();
                }
            }
        }, 200L);
    }

    /**
     * When splashAd is loaded and has not already been shown by countInterstitial, the ad goes up
     * first and onAdOpened shows the exit dialog through pendingExit; otherwise the dialog appears
     * directly.
     */
    public void handleExitRequest() {
        if (splashAd != null && splashAd.isLoaded()
                && !adShown) {
            pendingExit = true;
            splashAd.show();
        } else {
            showExitDialog();
        }
    }

    private void initViews() {
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Filling addresses here may already start an IP lookup or show the network dialog, before
        // any view below has been looked up.
        loadAddresses();
        locationWidgetKey = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        // The pager is created one second later, behind the splash; a launch from a widget then
        // selects the widget's place by name.
        new Handler().postDelayed(() -> {
            setupViewPager();
            if (hasWidget) {
                selectAddressByName(locationWidgetKey);
            }
        }, 1000L);

        splashView = findViewById(R.id.rl_splash);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        temperatureToggle = (ToggleButton) findViewById(R.id.tg_temperature_unit_home);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View navigationDrawer = findViewById(R.id.navigation_drawer);

        optionLayout = (RelativeLayout) findViewById(R.id.rl_option_home);

        titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);

        locationIcon = (ImageView) findViewById(R.id.ivLocation);

        giftIcon = (ImageView) findViewById(R.id.iv_gift_home);
        lockIcon = (ImageView) findViewById(R.id.iv_lock_home);
        lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockText = (TextView) findViewById(R.id.tv_lock_home);

        homeIcon = (ImageView) findViewById(R.id.ivHome);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);

        giftIcon.setVisibility(View.GONE);

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        navigationDrawerFragment.setLockScreenListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        assert navigationDrawer != null;
        // The drawer takes 90 percent of the screen width, computed in integer pixels: 1080 px
        // gives 972 px.
        navigationDrawer.getLayoutParams().width = screenWidth * 9 / 10;
        navigationDrawerFragment.setScreenWidth(screenWidth * 9 / 10);

        if (currentLocation)
            locationIcon.setVisibility(View.VISIBLE);
        else
            locationIcon.setVisibility(View.GONE);

        splashView.setVisibility(View.VISIBLE);

        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);

        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The pager stops taking clicks while the drawer is open and takes them again when it
        // closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        toolbar.setNavigationOnClickListener(view -> onNavigationClicked());

        // Opens the place list only while the drawer is closed, and locks the drawer closed while
        // that screen is in front; without network the settings dialog appears instead.
        titleLayout.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_MY_LOCATION);

                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showNetworkSettingsDialog();
                    }
                }
            }
        });

        assert locationLayout != null;
        // Detection needs network, location permission and GPS, in that order. Each missing piece
        // leads to its own dialog or permission request, whose handlers continue the flow.
        locationIcon.setOnClickListener(v -> {
            hasWidget = false;
            pendingLocationSwitch = true;
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (RuntimePermissions.checkAccessLocationPermission(getAppContext())) {
                    if (isGpsEnabled()) {
                        showProgress(getString(R.string.alert_detecting_data));
                        startLocationService();
                    } else {
                        showGpsSettingsDialog();
                    }
                } else {
                    RuntimePermissions.requestLocationPermission(getAppContext());
                }
            } else {
                showNetworkSettingsDialog();
            }
        });

        giftIcon.setOnClickListener(view -> {
            if (WeatherUtils.isNetworkAvailable(getAppContext()))
                openMyLocation();
            else
                checkNetworkOrWifiSettings();
        });

        // Turning the lock screen on needs the overlay permission; without it the permission
        // screen is requested and nothing is saved yet. Turning it off goes through a confirmation
        // dialog.
        lockLayout.setOnClickListener(v -> {
            lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getAppContext());

            // The shared suppression flag is reset before every toggle through this button.
            WeatherConstants.lockToggleSuppressed = false;
            if (!lockScreenOn) {
                if (WeatherUtils.canDrawOverlays(this)) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getAppContext());
                    lockIcon.setImageResource(R.drawable.ic_lock_home);
                    lockListener.onLockScreenChanged(true, "LOCK_HOME");
                    Toast.makeText(getAppContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                    startLockScreenService();
                } else {
                    WeatherUtils.requestOverlayPermission(this);
                }

            } else {
                showTurnOffLockDialog();
            }
        });

        updateLockIcon();
        // The temperature toggle is configured after the lock views are found, since with featureD
        // it hides lockLayout.
        setupTemperatureToggle();
        navigationDrawerFragment.loadBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.enterForeground();
        // The lock preference may have changed on another screen, so icon and visible page are
        // refreshed on every return.
        updateLockIcon();
        if (pagerAdapter != null) {
            pagerAdapter.updateFragmentOnSelect(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.enterBackground();
    }

    @Override
    protected void onStop() {
        WeatherUtils.toggleKeyboard(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the receivers are unregistered so any late IP lookup result is ignored.
        alive = false;
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(unlockReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    /**
     * Without featureA, a launch counter decides when to offer the pro version, until the user
     * accepts or declines permanently.
     */
    private void checkProVersionPrompt() {
        if (!FeatureFlags.featureA) {
            new Handler().postDelayed(() -> {
                boolean dialogDisabled = SharedPreference.getBoolean(getAppContext(), "GET_PRO_APP_VERSION_DISABLE", false);
                if (!dialogDisabled) {
                    int launchCount = SharedPreference.getInt(getAppContext(), "GET_PRO_APP_VERSION", 0);
                    launchCount++;
                    SharedPreference.setInt(getAppContext(), "GET_PRO_APP_VERSION", launchCount);
                    if (launchCount > 0) {
                        // Counts go 1, 2, 3: at 3 the dialog shows and the counter jumps to 5, so
                        // later launches reach 10, 15, 20 and so on, giving launches 3, 8, 13 and
                        // every fifth launch after.
                        if (launchCount == 3 || launchCount % 5 == 0) {
                            if (launchCount == 3) {
                                SharedPreference.setInt(getAppContext(), "GET_PRO_APP_VERSION", 5);
                            }
                            showProVersionDialog();
                        }
                    }
                }
            }, 500L);
        }
    }

    public void showWeatherActions(boolean isVisible) {
        if (isVisible) {
            temperatureToggle.setVisibility(android.view.View.VISIBLE);
        } else {
            temperatureToggle.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        // The unit is stored as the string "true" or "false"; Boolean.parseBoolean reads any other
        // value, including null, as Celsius.
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", getAppContext())));
    }


    @Override
    protected void onStart() {
        super.onStart();
        scheduleOngoingNotification();
    }

    /**
     * Schedules NotificationService every 30 minutes (1,800,000 ms) starting now and also starts
     * it once right away. FLAG_CANCEL_CURRENT replaces the previous pending intent, so calling
     * this on every onStart keeps a single alarm.
     */
    public void scheduleOngoingNotification() {
        if (PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", this)) {
            Intent alarmIntent = new Intent(this, NotificationService.class);
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            long interval = TimeUnit.MINUTES.toMillis(30);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            manager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), interval, pendingIntent);
            startService(new Intent(this, NotificationService.class));
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After a system language change the activity restarts in a fresh task so that every
        // string is loaded in the new locale.
        if (localeChanged) {
            Intent mStartActivity = new Intent(this, MainActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mStartActivity);
            finish();
        }
    }

    private void loadAds() {
        // Ads load only with featureB set and network available. The second main banner is not
        // requested here; it follows when the first one loads.
        if (FeatureFlags.featureB) {
            if (UtilsLib.isNetworkConnect(getAppContext())) {
                new Thread(() -> loadAdBanner()).run();
                new Thread(() -> loadAdBannerThird()).run();
                new Thread(() -> loadAdBannerFifth()).run();
                new Thread(() -> loadAdBannerFourth()).run();
                new Thread(() -> loadNativeAd()).run();
            }
        }
    }

    /**
     * Ad listener callbacks drive the waiting flows: a failed load clears splashAd so later checks
     * skip it, opening finishes an exit request, and closing resumes a deferred start-up.
     */
    private void loadInterstitialAd() {
        if (FeatureFlags.featureB) {
            if (UtilsLib.isNetworkConnect(getAppContext())) {
                splashAd = AdHelper.createInterstitialAd(getAppContext(),
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                splashAd = null;
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                if (pendingExit) {
                                    pendingExit = false;
                                    showExitDialog();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                if (pendingAdClose) {
                                    pendingAdClose = false;
                                    mProgressLoading.setVisibility(View.GONE);
                                    checkLocationState();
                                }
                            }
                });
            }
        }
    }


    /**
     * The main banner is stored on WeatherConstants for the pages to place; on success the visible
     * page is refreshed and the second banner requested.
     */
    private void loadAdBanner() {
        if (FeatureFlags.featureB)  {
            WeatherConstants.mainBanner = AdHelper.createMainBanner(getAppContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    WeatherConstants.mainBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    WeatherConstants.mainBanner.setVisibility(View.VISIBLE);
                    refreshPager();
                    loadAdBannerSecond();
                }

            });
        }
    }

    private void loadAdBannerSecond() {
        if (FeatureFlags.featureB) {
            WeatherConstants.secondBanner = AdHelper.createMainBanner(getAppContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    WeatherConstants.secondBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    WeatherConstants.secondBanner.setVisibility(View.VISIBLE);
                }

            });
        }
    }

    /**
     * The hour/day banner is pushed into whichever of the hourly, daily and address-hourly
     * fragments currently exists.
     */
    private void loadAdBannerThird() {
        if (FeatureFlags.featureB) {
            WeatherConstants.hourDayBanner = AdHelper.createHourDayBanner(getAppContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    WeatherConstants.hourDayBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    WeatherConstants.hourDayBanner.setVisibility(View.VISIBLE);
                    if (dailyFragment != null)
                        dailyFragment.setBanner();
                    if (hourlyFragment != null)
                        hourlyFragment.setBanner();
                    if (hourlyAddressFragment != null)
                        hourlyAddressFragment.setupBanner();
                }

            });
        }
    }

    /**
     * This banner ends up in the exit dialog's ad container through showExitDialog.
     */
    private void loadAdBannerFourth() {
        if (FeatureFlags.featureB) {
            if (UtilsLib.isNetworkConnect(getAppContext())) {
                WeatherConstants.mediumDialogBanner = AdHelper.createMediumDialogBanner(getAppContext(), new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (WeatherConstants.mediumDialogBanner != null) {
                            WeatherConstants.mediumDialogBanner.setVisibility(View.GONE);

                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (WeatherConstants.mediumDialogBanner != null) {
                            WeatherConstants.mediumDialogBanner.setVisibility(View.VISIBLE);
                        }
                    }

                });
            }
        }

    }

    private void loadAdBannerFifth() {
        if (FeatureFlags.featureB) {
            if (UtilsLib.isNetworkConnect(getAppContext())) {
                WeatherConstants.mediumPageBanner = AdHelper.createMediumPageBanner(getAppContext(), new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (WeatherConstants.mediumPageBanner != null) {
                            WeatherConstants.mediumPageBanner.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (WeatherConstants.mediumPageBanner != null) {
                            WeatherConstants.mediumPageBanner.setVisibility(View.VISIBLE);
                            refreshPager();
                        }
                    }

                });
            }
        }

    }

    /**
     * Tries an app-install native ad first and only falls back to a content ad on failure; each
     * stores its inflated view on WeatherConstants and refreshes the visible page.
     */
    private void loadNativeAd() {
        if (FeatureFlags.featureB) {
            if (UtilsLib.isNetworkConnect(getAppContext())) {
                AdHelper.loadAppInstallAd(getAppContext(), getString(R.string.advanced_native_main), new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        WeatherConstants.appInstallAdView = AdHelper.inflateAppInstallAdView(getAppContext(), appInstallAd);
                        refreshPager();
                    }
                }, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        loadNativeAdFallback();
                    }
                });
            }
        }
    }

    private void loadNativeAdFallback() {
        if (FeatureFlags.featureB) {
            if (UtilsLib.isNetworkConnect(getAppContext())) {
                AdHelper.loadContentAd(getAppContext(), getString(R.string.advanced_native_main), new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        WeatherConstants.contentAdView = AdHelper.inflateContentAdView(getAppContext(), contentAd);
                        refreshPager();
                    }
                }, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });
            }
        }
    }

    /**
     * Re-renders only the visible page, so newly loaded ads appear on it; other pages pick them up
     * when refreshed on selection.
     */
    private void refreshPager() {
        if (pagerAdapter != null && viewPager != null) {
            pagerAdapter.refreshFragment(viewPager.getCurrentItem());
        }
    }

    /**
     * Checks only the GPS provider; network-based location does not count as enabled here.
     */
    public boolean isGpsEnabled() {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + enabled);
        return enabled;
    }

    /**
     * Cancelling still tries to locate: an icon-started request falls back to the IP lookup,
     * otherwise LocationService starts without GPS. Settings returns through
     * REQUEST_CODE_STATE_HOME.
     */
    private void showGpsSettingsDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, (dialog, id) -> {
            dialog.dismiss();
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_STATE_HOME);
        });
        builder.setNegativeButton(R.string.button_cancel, (dialog, id) -> {
            if (pendingLocationSwitch) {
                requestIpLocation(true);
            } else {
                startService(new Intent(this, LocationService.class));
            }
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RuntimePermissions.REQUEST_LOCATION: {
                boolean permissionGranted = false;
                // An empty grantResults array, which arrives when the request was interrupted,
                // counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
                if (permissionGranted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getAppContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    // A denial drops the pending page switch and falls back to the IP lookup.
                    pendingLocationSwitch = false;
                    requestIpLocation(true);
                }
                break;
            }
            case 1010: {
                // For request code 1010 a denial only shows the
                // lbl_alert_phone_state_permission_denied toast.
                boolean retry = !(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (retry) {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
            }
            default:
        }
    }

    /**
     * Opens the Wi-Fi settings when there is no connected network and returns true; returns false
     * and does nothing when already connected.
     */
    public boolean checkNetworkOrWifiSettings() {
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_CODE_WIFI_SETTING);
            return true;
        } else {
            return false;
        }
    }

    private void updateLockScreenService() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this))
            startLockScreenService();
        else
            stopLockScreenService();
    }

    /**
     * Starting the lock screen service also asks for phone state permission when it is missing.
     */
    private void startLockScreenService() {
        startService(new Intent(this, ServiceLockScreen.class));
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getAppContext()))
            PermissionHelper.getInstance().requestPhoneStatePermission(getAppContext());
    }

    private void stopLockScreenService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    private void initLibrary() {
        try {
            LibraryInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any open progress dialog is closed first so that only one is ever shown; the new one cannot
     * be dismissed by back or outside taps, only by dismissProgress.
     */
    private void showProgress(String message) {
        try {
            dismissProgress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the place list, then starts an IP lookup when current location is enabled but the
     * stored current address has no coordinates; offline, the network dialog is shown instead.
     */
    private void loadAddresses() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getAppContext()));
        ensureAdvertisementItem(addresses);
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (currentLocationEnabled) {
                Address currentAddress = ApplicationModules.getCurrentAddress(getAppContext());
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    requestIpLocation(true);
                }
            }
        } else {
            showNetworkSettingsDialog();
        }
    }

    /**
     * Runs only when no lookup is in progress, the network is up and current location is enabled;
     * onSuccess and onError handle the CURRENT_LOCATION_IP result.
     */
    private void requestIpLocation(boolean showProgressDialog) {
        if (!locationRequester.isBusy() && WeatherUtils.isNetworkAvailable(this)
                && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            DebugLog.loge("requestLocationIP");
            if (showProgressDialog)
                showProgress(getString(R.string.alert_detecting_data));
            locationRequester.requestCurrentLocation(getAppContext());
        }
    }

    private void showNetworkSettingsDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, (dialog, id) -> {
            checkNetworkOrWifiSettings();
            dialog.dismiss();
        }).setNegativeButton(R.string.button_cancel, (dialog, id) -> {
            // Declining network settings also drops any pending jump to page 1.
            pendingLocationSwitch = false;
            dialog.dismiss();
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Builds a new adapter over addresses each time, rewires the indicator and page listener, and
     * opens page 1 when there are at least two entries; page 1 is titled with element 0.
     */
    private void setupViewPager() {
        try {
            pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), addresses);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            // Indicator dots get a 5 dp radius converted to pixels: density 2.0 gives 10 px.
            final float radius = 5 * (getResources().getDisplayMetrics().density);
            pageIndicator.setRadius(radius);
            pageChangeListener = new PageChangeListener(viewPager, pagerAdapter);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            if (addresses.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
            setTitleText(addresses.get(0).getFormatted_address());
            // A single entry is only the advertisement page, so page 0 is refreshed explicitly.
            if (addresses.size() == 1) {
                pagerAdapter.updateFragmentOnScroll(0);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Picks the first place whose name matches ignoring case and shows page i + 1, the same offset
     * that puts element 0 on page 1 in setupViewPager; no match leaves the page unchanged.
     */
    private void selectAddressByName(String address) {
        if (viewPager != null) {
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getFormatted_address() != null && addresses.get(i).getFormatted_address().equalsIgnoreCase(address)) {
                    viewPager.setCurrentItem(i + 1);
                    break;
                }
            }
        }
    }


    public void setupTemperatureToggle() {
        // The temperature toggle exists only with featureD, which also hides the lock button in
        // the toolbar.
        if (FeatureFlags.featureD) {
            lockLayout.setVisibility(View.GONE);
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", getAppContext())));
            temperatureToggle.setVisibility(View.VISIBLE);
            temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", getAppContext());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "false", getAppContext());
                    }
                    // A running ongoing notification alarm is cancelled and scheduled again so
                    // that it picks up the new unit, and cached weather is dropped so pages reload
                    // in it.
                    if (PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", getAppContext())) {
                        NotificationScheduler.cancelAlarm(getAppContext());
                        NotificationScheduler.scheduleAlarm(getAppContext());
                    }
                    WeatherConstants.WeatherCacheUtils.clearCache();
                }
            });
        }
    }

    public TextView getLockText() {
        return lockText;
    }

    // The toolbar icon that HomeFragment shows while at most three places are saved
    public View getAddLocationView() {
        return giftIcon;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finishOnce();
        return super.onSupportNavigateUp();
    }

    private void showTurnOffLockDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getAppContext());
                lockIcon.setImageResource(R.drawable.ic_unlock_home);

                lockListener.onLockScreenChanged(false, "LOCK_HOME");
                stopLockScreenService();

            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void updateLockIcon() {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getAppContext());
        if (lockScreenOn)
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        else
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
    }


    /**
     * Passing true makes both title areas clickable, the opposite of setLocationClickable below.
     */
    public void setRefreshState(boolean lock) {
        locationLayout.setClickable(lock);
        titleLayout.setClickable(lock);
    }

    public void setToolbarIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    /**
     * The title is kept in currentTitle so that closing a stacked fragment can put it back.
     */
    public void setTitleText(String text) {
        titleText.setText(text);
        scheduleMarquee();
        currentTitle = text;
    }

    /**
     * MARQUEE with a repeat limit of -1 scrolls without end; TextView only animates it while the
     * view is selected, which initViews sets.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };

    // Shows the title ellipsized first and switches it to a marquee after a delay.
    public void scheduleMarquee() {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (titleHandler == null) {
            titleHandler = new Handler();
        }
        // Each new title cancels the pending switch, so the title stays ellipsized for a full
        // three seconds before scrolling.
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Back from Wi-Fi settings: when online, the network dialog closes, the one-time GPS
        // prompt may show, and then either the visible page reloads or the current place is
        // located by GPS or IP.
        if (requestCode == REQUEST_CODE_WIFI_SETTING) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getAppContext())) {
                    if (currentLocationEnabled && !isGpsEnabled()) {
                        if (firstSettings) {
                            showGpsSettingsDialog();
                        }
                    }
                }

                // A stored current address with coordinates, or current location turned off, needs
                // only a page reload; otherwise locating must run first.
                if ((currentAddress != null && currentAddress.getGeometry() != null) || !currentLocationEnabled) {
                    if (pagerAdapter != null) {
                        pagerAdapter.updateFragmentOnScroll(viewPager.getCurrentItem());
                    }
                } else {
                    if (WeatherUtils.isGpsEnabled(getAppContext()) && RuntimePermissions.checkAccessLocationPermission(getAppContext())) {
                        startLocationService();
                    } else {
                        requestIpLocation(true);
                    }
                }
            } else {
                showNetworkSettingsDialog();
            }
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_MY_LOCATION) {
            refreshLocationViews();

            // The place list changed, so it is reloaded, the pager rebuilt and every home screen
            // widget updated.
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupViewPager();
                WeatherUtils.updateAllWidgets(getAppContext());
            }

            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddressByName(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }

        // Back from location settings: GPS now on starts detection with a progress dialog,
        // otherwise the IP lookup takes over.
        if (requestCode == REQUEST_CODE_STATE_HOME) {
            if (isGpsEnabled()) {
                showProgress(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestIpLocation(true);
            }
        }
        // Back from the overlay permission screen: with permission granted the lock screen is
        // switched on just as the toolbar button does, without it listeners are told it is off.
        if (requestCode == REQUEST_CODE_LOCKSCREEN) {
            if (!WeatherUtils.canDrawOverlays(this)) {
                lockListener.onLockScreenChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getAppContext());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockScreenChanged(true, "LOCK_HOME");
                Toast.makeText(getAppContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
            }
            updateLockIcon();
        }

        // The radar screen returns the place it was showing; the pager moves to it after reloading
        // the list if the radar changed it.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_RADAR) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddresses();
                    setupViewPager();
                    WeatherUtils.updateAllWidgets(getAppContext());
                }
                selectAddressByName(data.getExtras().getString("ADDRESS_NAME"));
            }
        }
    }


    /**
     * After ensureAdvertisementItem the list holds at least the advertisement entry, so the empty
     * check only guards a failure inside it; a first entry that is the current place without
     * coordinates starts an IP lookup.
     */
    private void reloadAddresses() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getAppContext()));
        ensureAdvertisementItem(addresses);
        if (addresses.isEmpty()) return;
        if (addresses.get(0).isCurrentAddress && addresses.get(0).getGeometry() == null) requestIpLocation(true);
    }


    /**
     * The reference is cleared even when the dialog was not showing, so showProgress always starts
     * fresh.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback used when the IP lookup fails: shows whatever place list Preference holds, plus the
     * advertisement page.
     */
    private void loadSavedAddresses() {
        try {
            dismissProgress();
            addresses.clear();
            if (Preference.getAddressList(this) != null)
                addresses.addAll(Preference.getAddressList(this));
            ensureAdvertisementItem(addresses);
            setupViewPager();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        super.onErrorResponse(e);
        dismissProgress();
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        super.onError(requestType, code, message);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && alive) {
            // the ip location request failed
            dismissProgress();
            // The stored current address is checked first; a failed lookup only falls back to the
            // saved list and shows the message when no usable coordinates are stored.
            Address currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), getAppContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                loadSavedAddresses();
                UtilsLib.showToast(this, message);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String data, String message) {
        super.onSuccess(requestType, data, message);
        try {
            // Only IP lookup answers containing "country_code" are handled, and only while the
            // activity is alive.
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && alive && data.contains("country_code")) {
                locationIcon.setVisibility(View.VISIBLE);
                LocationNetwork location = parseLocationNetwork(data);
                Address currentAddress = ApplicationModules.getCurrentAddress(getAppContext());
                if (currentAddress == null) {
                    currentAddress = new Address();
                }
                try {
                    // The name joins city and country with a comma, so a city Lyon in country
                    // France becomes "Lyon,France".
                    currentAddress.setFormatted_address(location.getCity() + "," + location.getCountry());
                    currentAddress.setGeometry(new Geometry(new Location(location.getLatitude(), location.getLongitude())));
                    PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getAppContext());
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                } catch (Exception ex) {
                    // If parsing or building the location fails, an address without a name gets
                    // the localized current location label instead.
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty())
                        currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                }
                // Saved again outside the inner try so that the fallback name is stored as well.
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getAppContext());
                addresses.clear();
                addresses.addAll(ApplicationModules.getAddressList(getAppContext()));
                ensureAdvertisementItem(addresses);
                dismissProgress();
                if (pagerAdapter == null) {
                    setupViewPager();
                }
                else {
                    pagerAdapter.refreshAll();
                }
                if (viewPager != null && addresses.size() >= 2 && pendingLocationSwitch) {
                    pendingLocationSwitch = false;
                    viewPager.setCurrentItem(1);
                }
                // setCurrentItem reports no selection for a page already showing, so page 1 is
                // refreshed directly.
                if (viewPager.getCurrentItem() == 1)
                    pagerAdapter.updateFragmentOnScroll(1);
                if (hasWidget) {
                    selectAddressByName(locationWidgetKey);
                }
                // The detected country is passed on so that cities of that country are stored
                // locally.
                CityStore.seedLocalCities(this, location.getCountry());
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
            dismissProgress();
        }
    }

    /**
     * Parses the text into a JsonObject first and then maps it onto LocationNetwork; malformed
     * JSON returns null after logging.
     */
    private LocationNetwork parseLocationNetwork(String json) {
        LocationNetwork result = null;
        try {
            Gson gson = new Gson();
            JsonObject element = gson.fromJson(json, JsonObject.class);
            Type typeOfT = new TypeToken<LocationNetwork>() {
            }.getType();
            result = gson.fromJson(element, typeOfT);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Replaces whatever sits in fragment_container; with addToBackStack the back button and the
     * toolbar navigation pop it again.
     */
    public void addFragment(android.support.v4.app.Fragment fragment, boolean addToBackStack) {
        try {
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * With the counter at 0, 3, 6 and so on a loaded splashAd is shown, so the first pop and every
     * third pop after it can show an ad; the counter grows on every call with featureB set.
     */
    private void countInterstitial() {
        if (FeatureFlags.featureB) {
            if (interstitialCount == 0 || interstitialCount % 3 == 0) {
                if (splashAd != null && splashAd.isLoaded()) {
                    splashAd.show();
                    adShown = true;
                }
            }
            interstitialCount = interstitialCount + 1;
        }
    }

    /**
     * The pager position is mapped to a list index; the last index is the advertisement entry, so
     * radar then opens for the first place instead.
     */
    public void openRadar() {
        if (!UtilsLib.isNetworkConnect(getAppContext())) {
            UtilsLib.showToast(getAppContext(), getAppContext().getString(R.string.network_not_found));
        } else {
            Address address = addresses.get(pagerAdapter.toDataIndex(viewPager.getCurrentItem()));
            String addressName = address.getFormatted_address();
            if (pagerAdapter.toDataIndex(viewPager.getCurrentItem()) == addresses.size() -1) {
                addressName = addresses.get(0).getFormatted_address();
            }
            Intent intent = new Intent(this, RadarActivity.class);
            intent.putExtra("ADDRESS_NAME", addressName);
            startActivityForResult(intent, REQUEST_CODE_RADAR);
        }
    }

    @Override
    synchronized public void finishOnce() {
        handleBackStack();
    }

    /**
     * Ignored while the splash loading overlay is visible. Otherwise it pops a stacked fragment,
     * closes an open drawer, or starts the exit flow.
     */
    public void handleBackStack() {
        try {
            if (mProgressLoading == null || mProgressLoading.getVisibility() != View.VISIBLE) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    viewPager.setVisibility(View.VISIBLE);
                    optionLayout.setVisibility(View.VISIBLE);
                    countInterstitial();
                    refreshPager();
                    WeatherUtils.toggleKeyboard(this, false);
                    // popBackStack only queues the pop, so the count still includes the entry
                    // being removed; 1 or less means the pager becomes the only content again and
                    // the toolbar returns to its home state.
                    if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        setTitleText(currentTitle);
                        setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                        refreshLocationViews();
                        optionLayout.setVisibility(View.VISIBLE);
                        setLocationClickable(false);
                    }
                } else {
                    if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                        NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                    } else {
                        // A false result from the library's dialog leads to this class's own exit
                        // path, where a ticked never-show-again box finishes at once; a true
                        // result starts polling for confirmation.
                        if (!ExitAppHelper.showExitDialog(this, 1, WeatherConstants.exitAppId, getString(com.utility.R.string.app_name))) {
                            SharedPreferences mSharedPreferences = getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE);
                            boolean isExit = mSharedPreferences.getBoolean("EXIT_APP_SEL", false);
                            if (!isExit) {
                                handleExitRequest();
                            } else {
                                finish();
                            }
                        } else {
                            scheduleExit();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void scheduleExit() {
        uiHandler.postDelayed(exitRunnable, 100L);
    }

    /**
     * The title area is re-enabled, and the location icon is shown and enabled only while current
     * location is turned on.
     */
    private void refreshLocationViews() {
        titleLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationIcon.setEnabled(true);
            locationIcon.setVisibility(View.VISIBLE);
        } else
            locationIcon.setVisibility(View.GONE);
    }

    /**
     * Accepting opens the store page and declining with no thanks both stop future prompts; later
     * only closes the dialog, so the launch counter keeps running.
     */
    public void showProVersionDialog() {
        com.afollestad.materialdialogs.MaterialDialog.Builder dialogBuilder = new com.afollestad.materialdialogs.MaterialDialog.Builder(MainActivity.this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        SharedPreference.setBoolean(getAppContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        AppLinks.openAltAppStore(getAppContext());
                    }
                }).neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        SharedPreference.setBoolean(getAppContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    }
                });
        if (FeatureFlags.featureD) {

            dialogBuilder.title(R.string.lbl_get_full_version);

        }
        dialogBuilder.build().show();
    }

    private void showExitDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View checkBoxView = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);

        RelativeLayout layoutAd = (RelativeLayout) checkBoxView.findViewById(R.id.ll_ads_container_exit);
        // The medium banner loaded in loadAdBannerFourth is placed into the dialog's ad container.
        AdHelper.attachBannerAd(layoutAd, WeatherConstants.mediumDialogBanner);
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.cb_never_show_again);
        // The never-show-again choice is written as soon as the box changes, not only when Yes is
        // pressed; handleBackStack reads the same key.
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SharedPreferences mSharedPreferences = getSharedPreferences(
                    "com.tohsoft.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("EXIT_APP_SEL",
                    isChecked);
            editor.apply();
        });
        builder.setView(checkBoxView);
        builder.setPositiveButton(R.string.btn_yes, (dialog, which) -> {
            exitDialog.dismiss();
            // Finishing is delayed 150 ms after the dialog is dismissed.
            finishWithDelay();
        });
        builder.setNegativeButton(R.string.btn_no, (dialog, which) -> {
            dialog.cancel();
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Shows interstitialAd when loaded, otherwise starts loading it for a later tap; with
     * interstitialAd null nothing happens.
     */
    public void openMyLocation() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (interstitialAd != null) {
            interstitialAd.loadAd(AdHelper.createAdRequest(getAppContext()));
        }
    }

    private void finishWithDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150L);
    }

    public void onNavigationClicked() {
        try {
            // Offline with an empty saved list only shows a toast; a null list from Preference
            // skips this branch.
            if (!WeatherUtils.isNetworkAvailable(this) && Preference.getAddressList(getAppContext()) != null &&
                    Preference.getAddressList(getAppContext()).size() == 0) {
                Toast.makeText(getAppContext(), R.string.network_not_found, Toast.LENGTH_LONG).show();

            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                WeatherUtils.toggleKeyboard(this, false);
                // The pop is queued, so a count above 1 means another fragment stays stacked and
                // the back arrow remains; otherwise the toolbar returns to its home state.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_back));

                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                    refreshLocationViews();
                    setTitleText(currentTitle);
                    setLocationClickable(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(int position) {
        // Drawer position 0 opens the place list, needing network, and position 1 jumps to the
        // first place page.
        switch (position) {
            case 0:
                if (WeatherUtils.isNetworkAvailable(this)) {
                    startActivityForResult(new Intent(this, MyLocationActivity.class), REQUEST_CODE_MY_LOCATION);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkSettingsDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    public void openLocationList() {
        startActivityForResult(new Intent(MainActivity.this, MyLocationActivity.class), REQUEST_CODE_MY_LOCATION);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    /**
     * Passing true makes both title areas unclickable and false makes them clickable, the reverse
     * of setRefreshState.
     */
    public void setLocationClickable(boolean isEnable) {
        if (isEnable) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    // Moves the advertisement item to the end of the list, adding one if none exists.
    private void ensureAdvertisementItem(ArrayList<Address> addressList) {
        try {
            if (addressList == null) {
                addressList = new ArrayList<>();
            }
            Address adAddress = null;
            // Only the first advertisement entry is taken; the loop stops right after removing it,
            // so the index shift cannot skip an element.
            for (int i = 0; i < addressList.size() ; i++) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    adAddress = address;
                    addressList.remove(i);
                    break;
                }
            }
            if (adAddress != null) {
                addressList.add(adAddress);
            } else {
                // Without an advertisement entry a new one is appended, so after this call the
                // list ends with exactly one such entry when it had none or one before.
                addressList.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onLockScreenChanged(boolean switchOn, String tag) {
        if (switchOn)
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        else
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
    }

    /**
     * Runs on an IO thread and seeds the famous cities table from the Famous_Cities file only when
     * the table is empty; the emitted value is ignored and errors are just logged.
     */
    public void loadFamousCities() {
        Observable.create(emitter -> {
            try {
                List<FamousCity> famousCities = ApplicationModules.getInstants().getFamousCities(this);
                if (famousCities == null || famousCities.isEmpty()) {
                    CityStore.insertFamousCities(this, WeatherUtils.readCityFile(this, "Famous_Cities"));
                }
                emitter.onNext(Boolean.valueOf(true));
            } catch (Exception ex) {
                ex.printStackTrace();
                emitter.onError(ex);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object -> {

        }, error -> {
            DebugLog.loge(error.getMessage());
        });
    }

}
