package com.weather.forecast.weatherchannel.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.weather.forecast.weatherchannel.weather.data.listener.DataRefreshListener;
import com.weather.forecast.weatherchannel.weather.listener.current.CurrentWeatherListener;
import com.weather.forecast.weatherchannel.weather.listener.daily.DailyWeatherListener;
import com.weather.forecast.weatherchannel.weather.listener.data.DataListener;
import com.weather.forecast.weatherchannel.weather.listener.hourly.HourlyWeatherListener;
import com.weather.forecast.weatherchannel.weather.listener.location.LocationListener;
import com.weather.forecast.weatherchannel.weather.listener.radar.RadarListener;
import com.weather.forecast.weatherchannel.weather.listener.settings.SettingsListener;
import com.weather.forecast.weatherchannel.weather.listener.time.TimeListener;

/**
 * Values shared across the app: list types, ids, the ad views loaded once and shown on several
 * screens, and the registries through which a changed setting reaches every open page.
 */
public final class WeatherConstants {

    // DetailsAdapter compares its type with TYPE_DAY/TYPE_HOUR, while the list fragments pass
    // dailyType/hourlyType, so each pair holds the same value.
    public static final String TYPE_DAY = "day";
    public static final String TYPE_HOUR = "hour";
    public static final String dailyType = TYPE_DAY;
    public static final String hourlyType = TYPE_HOUR;

    /** The id this app gives the exit dialog of the app library. */
    public static final String exitAppId = "com.weather.forecast.weatherchannel.pro";
    /** The address the rate dialog offers for feedback. */
    public static final String FEEDBACK_EMAIL = "feedback@example.com";

    /** How many hourly and daily list screens were opened. */
    public static int detailScreenCount = 0;
    /** Cleared by the toolbar lock button; nothing in the app sets or reads it. */
    public static boolean lockToggleSuppressed = false;

    // Ad views. MainActivity loads them; the pages attach them wherever they are shown.
    public static AdView mainBanner;
    public static AdView secondBanner;
    public static AdView hourDayBanner;
    public static AdView mediumPageBanner;
    public static AdView mediumDialogBanner;
    public static NativeAppInstallAdView appInstallAdView;
    public static NativeContentAdView contentAdView;
    // The radar screen's banner, and the lock screen's two banners.
    public static AdView adView;
    public static AdView lockBannerAdView;
    public static AdView lockNativeAdView;

    // Every weather page registers in all five; each notifier below calls the hook that redraws
    // what its setting changes.
    public static final ListenerRegistry<HourlyWeatherListener> hourlyWeatherListeners = new ListenerRegistry<>();
    public static final ListenerRegistry<DailyWeatherListener> dailyWeatherListeners = new ListenerRegistry<>();
    public static final ListenerRegistry<CurrentWeatherListener> currentWeatherListeners = new ListenerRegistry<>();
    public static final ListenerRegistry<RadarListener> radarListeners = new ListenerRegistry<>();
    public static final ListenerRegistry<LocationListener> locationListeners = new ListenerRegistry<>();

    private WeatherConstants() {
    }

    /**
     * The temperature unit. A change redraws every page's temperatures and makes every registered
     * activity re-read its settings.
     */
    public static final class WeatherCacheUtils {
        private static final ListenerRegistry<DataRefreshListener> refreshListeners = new ListenerRegistry<>();
        private static final ListenerRegistry<DataListener> dataListeners = new ListenerRegistry<>();

        private WeatherCacheUtils() {
        }

        public static void register(DataRefreshListener listener) {
            refreshListeners.register(listener);
        }

        public static void unregister(DataRefreshListener listener) {
            refreshListeners.unregister(listener);
        }

        public static void addListener(DataListener listener) {
            dataListeners.register(listener);
        }

        public static void removeListener(DataListener listener) {
            dataListeners.unregister(listener);
        }

        public static void refresh() {
            for (CurrentWeatherListener listener : currentWeatherListeners) {
                listener.refreshTemperature();
            }
            for (DataRefreshListener listener : refreshListeners) {
                listener.onDataRefresh();
            }
            for (DataListener listener : dataListeners) {
                listener.onDataChanged();
            }
        }

        /** The shown temperatures are dropped and drawn again in the saved unit. */
        public static void clearCache() {
            refresh();
        }

        public static void onTemperatureUnitChanged() {
            refresh();
        }
    }

    /**
     * The wind speed unit and the other saved settings.
     */
    public static final class WidgetUpdater {
        private static final ListenerRegistry<SettingsListener> settingsListeners = new ListenerRegistry<>();

        private WidgetUpdater() {
        }

        public static void addListener(SettingsListener listener) {
            settingsListeners.register(listener);
        }

        public static void removeListener(SettingsListener listener) {
            settingsListeners.unregister(listener);
        }

        /** All settings were saved. */
        public static void update() {
            for (CurrentWeatherListener listener : currentWeatherListeners) {
                listener.refreshWind();
            }
            for (SettingsListener listener : settingsListeners) {
                listener.onSettingsChanged();
            }
        }

        public static void onWindSpeedUnitChanged() {
            for (CurrentWeatherListener listener : currentWeatherListeners) {
                listener.refreshWind();
            }
            notifyUnitChanged();
        }

        static void notifyUnitChanged() {
            for (SettingsListener listener : settingsListeners) {
                listener.onUnitChanged();
            }
        }
    }

    /**
     * The time and date formats.
     */
    public static final class ForecastSync {
        private static final ListenerRegistry<TimeListener> timeListeners = new ListenerRegistry<>();

        private ForecastSync() {
        }

        public static void addListener(TimeListener listener) {
            timeListeners.register(listener);
        }

        public static void removeListener(TimeListener listener) {
            timeListeners.unregister(listener);
        }

        /** Both formats may have changed. */
        public static void sync() {
            onTimeFormatChanged();
            onDateFormatChanged();
        }

        public static void onTimeFormatChanged() {
            for (HourlyWeatherListener listener : hourlyWeatherListeners) {
                listener.refreshSunAndHours();
            }
            for (LocationListener listener : locationListeners) {
                listener.updateHourText();
            }
            for (TimeListener listener : timeListeners) {
                listener.updateTime();
            }
        }

        public static void onDateFormatChanged() {
            for (DailyWeatherListener listener : dailyWeatherListeners) {
                listener.refreshDate();
            }
        }
    }

    public static final class PressureUnitNotifier {
        private PressureUnitNotifier() {
        }

        public static void notifyChanged() {
            for (RadarListener listener : radarListeners) {
                listener.refreshPressure();
            }
            WidgetUpdater.notifyUnitChanged();
        }
    }

    public static final class PrecipitationUnitNotifier {
        private PrecipitationUnitNotifier() {
        }

        public static void notifyChanged() {
            for (RadarListener listener : radarListeners) {
                listener.refreshPrecipitation();
            }
            WidgetUpdater.notifyUnitChanged();
        }
    }

    public static final class TimeUtils {
        private TimeUtils() {
        }

        /** A minute has passed: the pages' clocks move on. */
        public static void onTimeTick() {
            for (LocationListener listener : locationListeners) {
                listener.updateHourText();
            }
        }
    }
}
