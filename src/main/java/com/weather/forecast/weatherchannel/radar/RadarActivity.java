/*
 * Shows a weather radar map in a WebView for one named address, with a title bar, a drop-down menu
 * for picking the radar layer and an optional banner ad. onCreate reads the address name, hands it
 * to RadarPresenter and starts it. The presenter calls back onAddressLoaded and then
 * onRadarUrlReady, which configures the WebView and loads either inline HTML or a remote URL. Each
 * page load shows a progress overlay, guarded by a 90-second timeout that the shared Handler
 * cancels when the page finishes. The map size is written to static WindyRadar fields from the
 * screen and banner heights, and a change in banner height starts a fresh radar load.
 */
package com.weather.forecast.weatherchannel.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.FeatureFlags;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.AppSettings;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.radar.RadarType;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.radar.base.BaseActivity;
import com.weather.forecast.weatherchannel.radar.layers.RadarProvider;
import com.weather.forecast.weatherchannel.radar.layers.WindyRadar;
import com.weather.forecast.weatherchannel.radar.menu.RadarDropMenu;
import com.weather.forecast.weatherchannel.util.AdHelper;
import com.weather.forecast.weatherchannel.util.ScreenUtils;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;

public class RadarActivity extends BaseActivity implements RadarView {
    // Stops a page load that takes too long and hides the progress view
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by startTimeout and cancelled by onPageFinished and onDestroy, so it fires
            // only when a load has run for 90 seconds without finishing.
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Rebuilt on each showMenu and dropped from the layout by hideMenu.
     */
    private RadarDropMenu radarMenuView;
    private RadarPresenter presenter;
    private Context context;
    private String addressName;
    private InterstitialAd giftAd;
    /**
     * True while the drop-down menu is shown; toggleMenu flips it and a layer pick resets it.
     */
    private boolean menuOpen = false;
    private boolean unusedFlag = false;
    /**
     * Set by the first onRadarUrlReady and never cleared; it makes later layer changes run a
     * script on the loaded page instead of reloading it.
     */
    private boolean pageReady = false;
    /**
     * Banner height in dp last applied to the map, 0 or 50; setRadarSize compares against it to
     * decide whether to reload.
     */
    private int lastAdOffset = 0;
    private int lastExtraOffset = 0;
    private int lastLayoutHeight = 0;

    /**
     * Created on first use and shared by startTimeout, onPageFinished and onDestroy, so all three
     * post and cancel the same timeout.
     */
    private Handler handler;
    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        // Must run before the presenter is built, because the presenter takes the name; if the
        // extra is missing the name stays null.
        readIntentExtras();
        presenter = new RadarPresenter(context, addressName);
        presenter.setView(this);
        // With both offsets still 0 this only writes the initial map size to WindyRadar and starts
        // no load; start then loads the radar once the address is found.
        setRadarSize(0, 0);
        presenter.start();
        // The banner callbacks may resize and reload the map after the first load.
        initBannerAd();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("ADDRESS_NAME")) {
            addressName = getIntent().getStringExtra("ADDRESS_NAME");
        }
    }

    private void toggleMenu() {
        // Opening needs a network connection but closing does not; with no network the state is
        // left unchanged and a toast is shown.
        if (!menuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        menuOpen = !menuOpen;
        if (menuOpen) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    private void showMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {

            // A new menu is created on each open, with this activity as the listener that receives
            // the chosen layer.
            radarMenuView = new RadarDropMenu(getActivityContext(), this);
            frDropMenuRadar.addView(radarMenuView);
        }
    }

    private void hideMenu() {
        // Removing the menu view discards it, so the next open starts from a fresh RadarDropMenu.
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        presenter.loadRadar();
    }

    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
        if (giftAd != null && giftAd.isLoaded()) {
            giftAd.show();
        }
    }

    /**
     * The open icon and the close icon toggle the same state, and showMenu and hideMenu keep only
     * one of them visible.
     */
    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleMenu();
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // Reset here because hideMenu does not touch the flag, so the next tap opens the menu
        // again.
        menuOpen = false;
        tvTypeRadar.setText(type.title);
        hideMenu();
        if (pageReady) {
            // Page already set up: switch the overlay by script
            String unitLabel = WindyRadar.getUnitLabel(getActivityContext(), type.type);
            String script = WindyRadar.buildOverlayScript(WindyRadar.toWindyOverlay(type.type), unitLabel);
            // The javascript: URL runs the script inside the current page, switching the layer
            // without reloading the map.
            webViewRadar.loadUrl("javascript:" + script);
        } else {
            // Page not set up yet: load the radar again
            presenter.loadRadar();
        }
    }

    @Override
    public void onAddressLoaded(Address address) {
        this.tvAddressRadar.setText(address.getFormatted_address());
        // The layer title comes from the stored radar type, the same preference the presenter uses
        // to build the URL.
        String currentLayerLabel = WindyRadar.getLayerLabel(context, PreferenceHelper.getRadarType(context));
        this.tvTypeRadar.setText(currentLayerLabel);
    }

    @Override
    public void onSettingsLoaded(AppSettings settings) {

    }

    @Override
    public void onRadarUrlReady(String url) {
        // Set before the page has loaded, so a layer change made during loading already takes the
        // script path.
        pageReady = true;
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        // With Windy the argument is HTML content, loaded inline with an empty base URL; otherwise
        // it is a page address, and zoom and content access are enabled.
        if (RadarProvider.useWindy) {
            webViewRadar.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
            webViewRadar.getSettings().setAppCacheEnabled(true);
        } else {
            webViewRadar.loadUrl(url);
            webViewRadar.getSettings().setBuiltInZoomControls(true);
            webViewRadar.getSettings().setSupportZoom(true);
            webViewRadar.getSettings().setAllowContentAccess(true);
        }
        // Both clients are replaced on every call, so each reload installs fresh progress and page
        // callbacks.
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Shows the raw percentage, so 42 becomes "42%"; any exception is ignored.
                    tvProgress.setText(newProgress + "%");
                } catch (Exception ignore) {
                }

            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                // The map stays hidden behind the progress overlay until onPageFinished, and each
                // page start restarts the 90-second timeout.
                webViewRadar.setVisibility(View.GONE);
                rlProgress.setVisibility(View.VISIBLE);
                startTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);

                    if (handler == null) {
                        handler = new Handler();
                    }
                    // Cancels the pending timeout so a page that has finished is not stopped
                    // later.
                    handler.removeCallbacks(timeoutRunnable);
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    private void startTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing first keeps at most one timeout pending; 90000 ms is 90 seconds.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 90000);
    }

    public void initBannerAd() {
        btnRadarGift.setVisibility(View.GONE);
        // A banner is requested only when the feature flag is on and the device is online;
        // otherwise the map keeps its full height.
        if (FeatureFlags.featureB) {
            if (UtilsLib.isNetworkConnect(context)) {
                WeatherConstants.adView = AdHelper.createMainBanner(getActivityContext(), new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // Runs before lastAdOffset is updated, so setRadarSize compares against
                        // the old height. A failure after a loaded banner (50 to 0) gives the
                        // space back and reloads, while a first failure (0 to 0) does nothing.
                        setRadarSize(0,lastExtraOffset);
                        lastAdOffset = 0;
                        if (WeatherConstants.adView != null) {
                            WeatherConstants.adView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // On the first load the offset goes from 0 to 50, so setRadarSize reloads
                        // the map 50 dp shorter; a second onAdLoaded finds 50 equal to 50 and
                        // skips the reload.
                        setRadarSize(50,lastExtraOffset);
                        lastAdOffset = 50;
                        if (WeatherConstants.adView != null) {
                            WeatherConstants.adView.setVisibility(View.VISIBLE);
                        }
                    }

                });
                // The banner is kept in the static WeatherConstants.adView and added to the ad
                // container.
                AdHelper.attachBannerAd(llAdsRadar, WeatherConstants.adView);
            }

        }
    }

    // Fits the radar map to the screen minus toolbar, status bar and ad heights; reloads when the ad height changed
    private void setRadarSize(int adHeightDp, int extraHeightDp) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // For example, a 1920 px screen at density 2 with a 48 px status bar and a 50 dp banner
        // gives 1920 - ((56 + 50) * 2 + 48) = 1660 px, which becomes 830 dp.
        int hRemoveNav = ScreenUtils.getScreenHeight(context)
                - (UtilsLib.convertDPtoPixel(context, 56 + adHeightDp) + ScreenUtils.getStatusBarHeight(context));
        int hAddNav = hRemoveNav;
        // Only with a navigation bar is extraHeightDp also subtracted; its value is always 0 in this
        // class.
        if (ScreenUtils.hasNavigationBar(getResources())) {
            hAddNav = ScreenUtils.getScreenHeight(context)
                    - (UtilsLib.convertDPtoPixel(context, 56 + adHeightDp + extraHeightDp)
                    + ScreenUtils.getStatusBarHeight(context));
        }
        // The size is stored in dp in static WindyRadar fields rather than applied to the WebView
        // directly.
        WindyRadar.width = (int) UtilsLib.convertPixelsToDp(context, screenWidth);
        WindyRadar.height = (int) UtilsLib.convertPixelsToDp(context, hAddNav);
        // Only a change in either offset reloads the map; the banner callbacks update lastAdOffset
        // only after this call.
        if (lastAdOffset != adHeightDp || lastExtraOffset != extraHeightDp) {
            presenter.loadRadar();
        }
    }

    @Override
    protected void onDestroy() {
        // A pending load timeout would otherwise keep this screen alive for up to 90 seconds.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        // Loading is stopped and the presenter detached before the WebView is destroyed, so no
        // presenter callback reaches a destroyed view; any error here is ignored.
        try {
            webViewRadar.stopLoading();
            presenter.clearView();
            webViewRadar.destroy();
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

}
