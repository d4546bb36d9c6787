/*
 * Builds and loads Google Mobile Ads banners, interstitials and native ads, and places ad views
 * into container layouts. Most create methods read a unit id from string resources, swap in a test
 * id resource when FeatureFlags.featureC is set, and then hand off to a shared builder that sets
 * the size, hides the view and starts loading with a request from createAdRequest.
 * FeatureFlags.featureB gates native loading and attaching views, so with it off, containers are
 * hidden and native loads never start. Native ads go from loadAppInstallAd or loadContentAd
 * through the caller's callback to the matching inflate method, which fills a layout and binds the
 * ad to it.
 */
package com.weather.forecast.weatherchannel.util;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.FeatureFlags;
import com.weather.forecast.weatherchannel.pro.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Helper class to handle advertising related stuff on UI
 */
public class AdHelper {

    /**
     * Creates an ad request; when test ads are on, the hashed device id is added to it
     *
     * @return ad request
     */
    public static AdRequest createAdRequest(Context context) {
        // Each call builds a fresh request, so the test-device setting follows the current value
        // of FeatureFlags.featureC.
        AdRequest.Builder builder = new AdRequest.Builder();
        // The test device id is the uppercase MD5 hex string that getHashedDeviceId builds from
        // ANDROID_ID.
        if (FeatureFlags.featureC) {
            String androidId = getHashedDeviceId(context);
            builder.addTestDevice(androidId);
        }
        return builder.build();
    }

    /**
     * Makes adView the only child of parentView and shows the container, or hides the container
     * when featureB is off or adView is null. If adView already sits in another container, that
     * whole container is emptied, not only the ad, because a view can have one parent and addView
     * would throw otherwise. Any exception is logged and swallowed, so a failed attach leaves the
     * container in whatever state it reached.
     */
    public static void attachBannerAd(ViewGroup parentView, AdView adView) {
        try {
            if (FeatureFlags.featureB && adView != null) {
                if (adView.getParent() != null) {
                    if (adView.getParent() == parentView) {
                        // An ad already in this container is left untouched, so repeated calls
                        // neither re-add it nor change the container's visibility.
                        return;
                    }
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                parentView.setVisibility(View.VISIBLE);
                parentView.removeAllViews();
                parentView.addView(adView);
            } else {
                parentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Follows the same placement rules as attachBannerAd, applied to an inflated native ad view.
     */
    public static void attachAdView(ViewGroup parentView, NativeAdView adView) {
        try {
            if (FeatureFlags.featureB && adView != null) {
                if (adView.getParent() != null) {
                    if (adView.getParent() == parentView) {
                        return;
                    }
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                parentView.setVisibility(View.VISIBLE);
                parentView.removeAllViews();
                parentView.addView(adView);
            } else {
                parentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Creates the interstitial ad for app opening
     *
     * @return app open ad
     */
    public static InterstitialAd createInterstitialAd(Context context, AdListener adListener) {
        String adId = context.getString(R.string.interstitial_open_app);
        if (FeatureFlags.featureC) {
            adId = context.getString(R.string.interstitial_test_id);
        }
        return createInterstitialAdWithId(context, adId, adListener);
    }

    /**
     * Creates an interstitial ad with specific id
     *
     * @return interstitial ad
     */
    public static InterstitialAd createInterstitialAdWithId(Context context, String adId, AdListener adListener) {
        InterstitialAd interstitialTransitionAd = new InterstitialAd(context);
        interstitialTransitionAd.setAdUnitId(adId);
        if (adListener != null) {
            interstitialTransitionAd.setAdListener(adListener);
        }
        AdRequest adRequest = AdHelper.createAdRequest(context);
        // Loading starts before the object is returned, so the listener passed in is already
        // attached for the first load events.
        interstitialTransitionAd.loadAd(adRequest);
        return interstitialTransitionAd;
    }

    /**
     * Creates a medium view banner
     *
     * @return Banner view
     */
    public static AdView createMediumDialogBanner(Context context, AdListener adListener) {
        String bannerId = context.getString(R.string.banner_medium_ad_dialog);
        if (FeatureFlags.featureC) {
            bannerId = context.getString(R.string.banner_test_id);
        }
        // Medium dialog and page banners both use createLargeBanner, which requests the 300x250
        // MEDIUM_RECTANGLE size, and are built on the application context rather than the caller's
        // context.
        return createLargeBanner(context.getApplicationContext(), bannerId, adListener);
    }

    /**
     * Creates a medium view banner
     *
     * @return Banner view
     */
    public static AdView createMediumPageBanner(Context context, AdListener adListener) {
        String bannerId = context.getString(R.string.banner_medium_ad_page);
        if (FeatureFlags.featureC) {
            bannerId = context.getString(R.string.banner_test_id);
        }
        return createLargeBanner(context.getApplicationContext(), bannerId, adListener);
    }

    /**
     * Creates a banner for the hour day list
     */
    public static AdView createHourDayBanner(Context context, AdListener adListener) {
        String bannerId = context.getString(R.string.banner_medium_ad_hour_day_list);
        if (FeatureFlags.featureC) {
            bannerId = context.getString(R.string.banner_test_id);
        }
        // The hour/day list banner uses the plain 320x50 BANNER size through createBanner.
        return createBanner(context.getApplicationContext(), bannerId, adListener);
    }

    public static AdView createLockScreenBanner(Context context, AdListener adListener) {
        String bannerId = context.getString(R.string.banner_medium_ad_lock_screen);
        if (FeatureFlags.featureC) {
            bannerId = context.getString(R.string.banner_test_id);
        }
        // Lock screen and weather news banners go through createRectangleBanner, which requests
        // the 320x100 LARGE_BANNER size, and keep the caller's context.
        return createRectangleBanner(context, bannerId, adListener);
    }

    /**
     * Creates banner
     */
    public static AdView createBanner(Context context, String bannerId, AdListener adListener) {
        // The banner starts GONE and loadAd is called while it is hidden; nothing in this file
        // makes the AdView itself visible, since attachBannerAd only shows the container.
        AdView bannerAdView = new AdView(context);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(bannerId);
        bannerAdView.setAdListener(adListener);
        bannerAdView.setVisibility(View.GONE);
        AdRequest adRequest = AdHelper.createAdRequest(context);
        bannerAdView.loadAd(adRequest);
        return bannerAdView;
    }

    /**
     * Creates banner for settings
     */
    public static AdView createSettingsBanner(Context context, AdListener adListener) {
        // Repeats createBanner inline with its own unit id, on the caller's context.
        String bannerId = context.getString(R.string.banner_id_settings_menu);
        if (FeatureFlags.featureC) {
            bannerId = context.getString(R.string.banner_test_id);
        }
        AdView bannerAdView = new AdView(context);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(bannerId);
        bannerAdView.setAdListener(adListener);
        bannerAdView.setVisibility(View.GONE);
        AdRequest adRequest = AdHelper.createAdRequest(context);
        bannerAdView.loadAd(adRequest);
        return bannerAdView;
    }

    /**
     * Creates a rectangle banner for the weather news item
     */
    public static AdView createWeatherNewsBanner(Context context, AdListener adListener) {
        String bannerId = context.getString(R.string.banner_medium_ad_weather_news);
        if (FeatureFlags.featureC) {
            bannerId = context.getString(R.string.banner_test_id);
        }
        return createRectangleBanner(context, bannerId, adListener);
    }

    public static AdView createMainBanner(Context context, AdListener adListener) {
        String bannerId = context.getString(R.string.banner_id_main);
        if (FeatureFlags.featureC) {
            bannerId = context.getString(R.string.banner_test_id);
        }
        // The AdView uses the application context while the request is built from the caller's
        // context; both read the same ANDROID_ID, so the test device hash is the same.
        AdView bannerAdView = new AdView(context.getApplicationContext());
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(bannerId);
        bannerAdView.setAdListener(adListener);
        bannerAdView.setVisibility(View.GONE);
        AdRequest adRequest = AdHelper.createAdRequest(context);
        bannerAdView.loadAd(adRequest);
        return bannerAdView;
    }

    /**
     * The listener is attached only when non-null, so callers may pass null to load without
     * callbacks.
     */
    public static AdView createLargeBanner(Context context, String bannerId, AdListener adListener) {
        AdView bannerAdView = new AdView(context);
        bannerAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        bannerAdView.setAdUnitId(bannerId);
        if (adListener != null) {
            bannerAdView.setAdListener(adListener);
        }
        bannerAdView.setVisibility(View.GONE);
        AdRequest adRequest = AdHelper.createAdRequest(context);
        bannerAdView.loadAd(adRequest);
        return bannerAdView;
    }

    public static AdView createRectangleBanner(Context context, String bannerId, AdListener adListener) {
        AdView bannerAdView = new AdView(context);
        // LARGE_BANNER is the 320x100 size, smaller than the MEDIUM_RECTANGLE used by
        // createLargeBanner.
        bannerAdView.setAdSize(AdSize.LARGE_BANNER);
        bannerAdView.setAdUnitId(bannerId);
        if (adListener != null) {
            bannerAdView.setAdListener(adListener);
        }
        bannerAdView.setVisibility(View.GONE);
        AdRequest adRequest = AdHelper.createAdRequest(context);
        bannerAdView.loadAd(adRequest);
        return bannerAdView;
    }

    public static void loadAppInstallAd(Context context, String biddingId,
                                        NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallCallBack,
                                        AdListener adListener) {
        // If context is null or featureB is off, nothing is requested and neither the callback nor
        // the listener is ever called.
        if (context != null && FeatureFlags.featureB) {
            // biddingId is the ad unit id of this loader.
            AdLoader.Builder builder = new AdLoader.Builder(context, biddingId);
            builder.forAppInstallAd(appInstallCallBack);
            // Video creatives inside the native ad start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions.Builder options = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions);
            builder.withNativeAdOptions(options.build());
            // A loaded app install ad goes to appInstallCallBack, while load failures and other ad
            // events go to adListener.
            AdLoader adLoader = builder.withAdListener(adListener).build();
            adLoader.loadAd(createAdRequest(context));
        }
    }

    public static void loadContentAd(Context context, String biddingId,
                                     NativeContentAd.OnContentAdLoadedListener contentAdCallBack,
                                     AdListener adListener) {
        // Runs the same flow as loadAppInstallAd but registers only the content ad callback, so
        // this loader asks only for content ads.
        if (context != null && FeatureFlags.featureB) {
            AdLoader.Builder builder = new AdLoader.Builder(context, biddingId);
            builder.forContentAd(contentAdCallBack);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions.Builder options = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions);
            builder.withNativeAdOptions(options.build());
            AdLoader adLoader = builder.withAdListener(adListener).build();
            adLoader.loadAd(createAdRequest(context));
        }
    }

    public static NativeAppInstallAdView inflateAppInstallAdView(Context context, NativeAppInstallAd nativeAd) {
        // The ad_app_install root must be a NativeAppInstallAdView, or the cast fails. Inflating
        // with a null root drops the root's layout params, so the container decides the sizing.
        // The steps must run in order: asset views are registered first so the getters below
        // return them, then they are filled, and setNativeAd binds the ad last.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context)
                .inflate(R.layout.ad_app_install, null);

        // The video controller is taken even for ads without video; the callback set below only
        // forwards onVideoEnd to the default.
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Register the views that hold the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        // Populate the app install ad view
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        // Optional assets are hidden when missing.
        if (nativeAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when
            // an optional asset is missing.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // getStarRating returns a Double; it is null-checked here and narrowed to float for the
        // RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
        return adView;
    }

    public static NativeContentAdView inflateContentAdView(Context context, NativeContentAd nativeAd) {
        // The ad_content root must be a NativeContentAdView. Assets are registered, then filled,
        // then the ad is bound, in the same order as inflateAppInstallAdView.
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context)
                .inflate(R.layout.ad_content, null);

        // Register the views that hold the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));

        adView.setBodyView(adView.findViewById(R.id.contentad_body));

        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        adView.setLogoView(adView.findViewById(R.id.contentad_logo));

        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Populate the native ad view
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        List<NativeAd.Image> images = nativeAd.getImages();

        // Only the first image is shown; with an empty list, the ImageView keeps whatever the
        // layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo is hidden when missing.
        NativeAd.Image logoImage = nativeAd.getLogo();
        if (logoImage == null) {
            // A missing logo hides the view but keeps its space.
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
        return adView;
    }

    /**
     * Returns the 32-character uppercase hex MD5 of ANDROID_ID (16 digest bytes, two characters
     * each), or the initial empty string if MD5 is unavailable.
     */
    public static String getHashedDeviceId(Context context) {
        String hashedDeviceId = "";
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(androidId.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < messageDigest.length; ++i) {
                // Masking with 0xFF turns the signed byte into 0..255 so toHexString gives no
                // sign-extended value: byte -1 becomes 255, giving "ff", and byte 10 gives "a",
                // which the loop pads to "0a".
                String hex = Integer.toHexString(messageDigest[i] & 0xFF);
                while (hex.length() < 2)
                    hex = "0" + hex;
                buffer.append(hex);
            }
            // Uppercasing turns "0a" into "0A", so each byte is two uppercase hex digits.
            hashedDeviceId = buffer.toString().toUpperCase();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return hashedDeviceId;
    }
}
