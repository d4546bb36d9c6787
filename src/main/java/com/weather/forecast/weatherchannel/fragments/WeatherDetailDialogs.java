/*
 * Builds and shows three pop-up detail dialogs for weather data: a short current-conditions card,
 * a fuller current-conditions sheet that also shows the first day's sunrise, sunset and moon
 * phase, and an item sheet that shows either one day or one hour. Each show method inflates its
 * layout once into the view fields, binds values formatted by the user's unit preferences,
 * detaches the cached view from any earlier dialog, wraps it in a new untitled Dialog sized to
 * full width and centred, and points the close button at that new dialog. Raw model values are
 * shown rounded as they are for the Fahrenheit, miles, inch and hPa or mbar choices, and run
 * through WeatherUtils converters for the other choices. The only state shared between calls is
 * the cached views, plus the two preference readers at the end, which pick the temperature and
 * clock branches.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.Pressure;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;

import java.text.DecimalFormat;

/**
 * Each group of fields below is filled on the first call of its show method, using that call's
 * Context, and every later call on the same instance reuses it; nothing ever resets the fields to
 * null.
 */
public class WeatherDetailDialogs {
    /**
     * Root of the current-conditions card; while it is null, the next showCurrentlyDialog call
     * inflates the layout and looks up the widgets.
     */
    private View currentlyView;
    private TextView dateText, hourText, temperatureText, temperatureUnitText, maxTemperatureText, minTemperatureText, rainProbabilityText, windText, summaryText;
    private ImageView summaryIcon;
    private ImageView currentlyCloseButton;
    private View currentlyContainer;
    // weather show detail
    private View weatherDetailView;
    private TextView humidityText, rainChanceText, precipitationText, apparentTempText, sunriseText, dewPointText, cloudCoverText, uvIndexText,
            pressureText, sunsetText, moonPhaseText;
    private ImageView weatherIcon, moonPhaseIcon;
    private ImageView weatherCloseButton;
    // weather hourly detail
    private View hourlyItemView;
    /**
     * Both modes write most of these widgets; a widget that one mode leaves alone keeps the text
     * from the previous call.
     */
    TextView itemSummaryText, timeText, dateHourlyText, itemHumidityText, itemRainChanceText, itemPrecipitationText, windSpeedText, itemApparentTempText,
            itemDewPointText, itemCloudCoverText,
            itemPressureText, itemTemperatureText, itemMinTemperatureText, itemMaxTemperatureText, windDirectionText,
            ozoneText, dayText, itemUvIndexText, itemMoonPhaseText;
    TextView itemTemperatureUnitText;
    ImageView itemWeatherIcon;
    /**
     * The first layout holds the single temperature and its unit letter, used in hourly mode; the
     * second holds the min and max, used in daily mode.
     */
    LinearLayout temperatureLayout, minMaxTemperatureLayout;
    View itemCloseButton;

    /**
     * Fills the current-conditions card from currently, takes the day's min and max from dataDay,
     * and shows it. offsetMillis goes to DateFormatter with each timestamp. Any exception thrown
     * while binding, for example from a null summary or a null dataDay, is caught and printed, and
     * in that case no dialog appears, because show comes after binding.
     */
    public void showCurrentlyDialog(final Context context, Currently currently, int offsetMillis, DataDay dataDay) {
        if (currentlyView == null) {
            // A null root means the layout's own root layout attributes are not applied here; the
            // dialog's content frame becomes the parent later, in setContentView.
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            dateText = (TextView) currentlyView.findViewById(R.id.tvDate);
            hourText = (TextView) currentlyView.findViewById(R.id.tvHour);
            temperatureText = (TextView) currentlyView.findViewById(R.id.tvTemperature);
            temperatureUnitText = (TextView) currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = (TextView) currentlyView.findViewById(R.id.tv_rain_probability);
            windText = (TextView) currentlyView.findViewById(R.id.tvWind);
            summaryText = (TextView) currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = (ImageView) currentlyView.findViewById(R.id.iv_summary);
            currentlyCloseButton = (ImageView) currentlyView.findViewById(R.id.iv_close_dialog);
            currentlyContainer = currentlyView.findViewById(R.id.rl_dialog_container);
        }
        try {
            // A View can have only one parent. Without this step, the cached view would still sit
            // inside the previous dialog's content frame, and setContentView would throw
            // IllegalStateException.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }
            // The icon comes from the icon code, but a summary that contains "Humid"
            // (case-sensitive) switches it to the humidity drawable. A null summary throws here
            // and goes to the outer catch.
            int iconRes = WeatherUtils.getLargeWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                iconRes = R.drawable.humidity;
            }
            summaryIcon.setImageResource(iconRes);
            // The timestamp is in seconds; multiplying by 1000L makes the multiplication long, so
            // 1,700,000,000 s becomes 1,700,000,000,000 ms instead of overflowing past the int
            // limit of 2,147,483,647.
            dateText.setText(DateFormatter.formatWithOffset(currently.getTime() * 1000L, offsetMillis, "EEE.MM/dd/yyyy"));
            hourText.setText(DateFormatter.formatWithOffset(currently.getTime() * 1000L, offsetMillis, "HH:mm"));
            summaryText.setText(WeatherUtils.translateCondition(currently.getSummary(), context));

            // When the Fahrenheit preference is set, the raw values are rounded and shown with
            // "F"; otherwise each one goes through fahrenheitToCelsius first and the unit shown is
            // "C".
            if (isTemperatureFahrenheit(context)) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTemperatureText.setText(Math.round(dataDay.getTemperatureMin()) + "");
                maxTemperatureText.setText(Math.round(dataDay.getTemperatureMax()) + "");
                temperatureUnitText.setText("F");
            } else {
                // Only the current temperature is padded, and only when its rounded Celsius value
                // lies from 1 to 9: 7 shows as "07", while 0, -3 and 12 show as "0", "-3" and
                // "12".
                boolean lessThanTen = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10;
                boolean aboveZero = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0;
                // Non-short-circuit & on two booleans that are already computed gives the same
                // result as &&.
                if (lessThanTen & aboveZero) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                }
                // Min and max come from the day record rather than from currently, and they are
                // never zero-padded.
                minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())) + "");
                maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())) + "");
                temperatureUnitText.setText("C");
            }

            StringBuilder stringBuilder = new StringBuilder();
            // The wind unit preference defaults to Kmh when unset and is compared with each enum's
            // toString. Kmh converts with milesToKm and Ms converts with mphToMs; any other stored
            // value falls through to the raw speed with the miles label.
            String windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            if (windSpeedUnit.equals(WindSpeed.Kmh.toString())) {
                stringBuilder.append(String.valueOf(Math.round(WeatherUtils.milesToKm(currently.getWindSpeed()))));
                stringBuilder.append(" ").append(context.getString(R.string.distance_km));
            } else if (windSpeedUnit.equals(WindSpeed.Ms.toString())) {
                stringBuilder.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))));
                stringBuilder.append(" ").append(context.getString(R.string.distance_ms));
            } else {
                stringBuilder.append(String.valueOf(Math.round(currently.getWindSpeed())));
                stringBuilder.append(" ").append(context.getString(R.string.distance_mi));
            }
            // The finished text is "<speed> <unit>, <direction>", with the direction taken from
            // the wind bearing.
            stringBuilder.append(", ").append(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            windText.setText(stringBuilder.toString());
            // A fresh builder is used so the precipitation text does not pick up the wind text.
            stringBuilder = new StringBuilder();
            // The text is built as "(label) N%". Probability "0.5" gives 50 and "(label) 50%".
            // Null is treated as "0", which gives "(label) 0%". The int cast truncates, so "0.456"
            // gives 45.
            stringBuilder.append("(").append(WeatherUtils.getPrecipitationLabel(context, currently.getPrecipType())).append(")");
            try {
                stringBuilder.append(" ")
                        .append((int) (100 * Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())));
            } catch (NumberFormatException ex) {
                stringBuilder.append(" 0");
            }
            stringBuilder.append("%");
            rainProbabilityText.setText(stringBuilder.toString().trim());

            // A new Dialog is created on each call while the content view is reused.
            // FEATURE_NO_TITLE has to be requested before setContentView, because Android rejects
            // feature requests once content has been added.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            // The window's current attributes are copied so that its other settings stay as they
            // are, and only the width (full width), height (fits content) and centring are
            // overridden.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
            // The listener is replaced on every call so that it captures this call's dialog; a
            // listener left over from an earlier call would dismiss a dialog that is already gone.
            // A failure to dismiss is only logged.
            currentlyCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        DebugLog.loge(ex);
                    }
                }
            });
        } catch (Exception ex) {
            // Reached for any failure in binding or showing; the stack trace is printed and the
            // method returns without a dialog.
            ex.printStackTrace();
        }
    }

    /**
     * Fills the fuller sheet. currently supplies the conditions, and weatherEntity is used only
     * for the first daily entry's sunrise, sunset and moon phase. Any failure is logged through
     * DebugLog, and the dialog is not shown if the failure happens before show.
     */
    public void showWeatherDetailDialog(final Context context, WeatherEntity weatherEntity, Currently currently, int offsetMillis) {
        if (weatherDetailView == null) {
            weatherDetailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            humidityText = (TextView) weatherDetailView.findViewById(R.id.tvHumidity);
            rainChanceText = (TextView) weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = (TextView) weatherDetailView.findViewById(R.id.tvPrecipitation);
            apparentTempText = (TextView) weatherDetailView.findViewById(R.id.tvWillHome);
            sunriseText = (TextView) weatherDetailView.findViewById(R.id.tvSunrise);
            dewPointText = (TextView) weatherDetailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = (TextView) weatherDetailView.findViewById(R.id.tvCloudCover);
            uvIndexText = (TextView) weatherDetailView.findViewById(R.id.tv_uv_index);
            pressureText = (TextView) weatherDetailView.findViewById(R.id.tvPressure);
            sunsetText = (TextView) weatherDetailView.findViewById(R.id.tvSunset);
            moonPhaseText = (TextView) weatherDetailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = (ImageView) weatherDetailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = (ImageView) weatherDetailView.findViewById(R.id.iv_moon_phases);
            weatherCloseButton = (ImageView) weatherDetailView.findViewById(R.id.iv_close_dialog);
        }
        try {
            if (weatherDetailView.getParent() != null) {
                ((ViewGroup) weatherDetailView.getParent()).removeAllViews();
            }
            // This uses the same "Humid" icon override as the card; a null summary goes to the
            // catch at the end.
            int iconRes = WeatherUtils.getLargeWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                iconRes = R.drawable.humidity;
            }
            // Cloud cover and humidity are fractions scaled to percent and rounded: 0.43 becomes
            // "43%" and 1.0 becomes "100%".
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + "%");
            uvIndexText.setText(WeatherUtils.getUvLabel(context, currently.getUvIndex()));
            weatherIcon.setImageResource(iconRes);
            humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + "%");
            // Only dew point and apparent temperature depend on the temperature unit here, and no
            // unit letter is set on this sheet.
            if (isTemperatureFahrenheit(context)) {
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTempText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                apparentTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }
            // The format has at least one integer digit and up to six fraction digits, with
            // trailing zeros dropped and half-even rounding: 0 gives "0", 0.5 gives "0.5", and
            // 1.2345678 gives "1.234568".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");
            // Precipitation defaults to mm, which converts through inToMm; any other stored value
            // shows the raw intensity with the inch label.
            String precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
            if (precipitationUnit.equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inToMm(currently.getPrecipIntensity())) + " " + context
                        .getString(R.string.unit_mm)));
            } else {
                precipitationText
                        .setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // Pressure defaults to mbar. mmHg and inHg convert and then round to a whole number;
            // hPa and mbar both show the raw value rounded and differ only in their label. An
            // unknown stored value gets the mbar label.
            String pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
            if (pressureUnit.equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.hpaToMmHg(currently.getPressure()))) + " " + context.getString(R.string
                        .unit_mmHg));
            } else if (pressureUnit.equals(Pressure.inHg.toString())) {
                pressureText.setText(
                        String.valueOf(Math.round(WeatherUtils.hpaToInHg(currently.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (pressureUnit.equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            // This uses the same "(label) N%" rule as the card, including the fallback to 0 for
            // null or non-numeric text.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(").append(WeatherUtils.getPrecipitationLabel(context, currently.getPrecipType())).append(")");
            try {
                stringBuilder.append(" ")
                        .append((int) (100 * Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())));
            } catch (NumberFormatException ex) {
                stringBuilder.append(" 0");
            }
            stringBuilder.append("%");
            rainChanceText.setText(stringBuilder.toString().trim());
            // The pattern is 24-hour unless the 12-hour preference reads true; the 12-hour pattern
            // adds an AM/PM marker.
            if (!isTimeFormat12h(context)) {
                // Sunrise and sunset always come from index 0 of the daily data. An empty list
                // throws IndexOutOfBoundsException, which is caught below, so no dialog appears.
                sunriseText.setText(
                        DateFormatter.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "HH:mm"));
                sunsetText
                        .setText(DateFormatter.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "HH:mm"));
            } else {
                sunriseText.setText(
                        DateFormatter.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "hh:mm a"));
                sunsetText
                        .setText(DateFormatter.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "hh:mm a"));
            }
            // The moon phase is stored as text and parsed here; null or non-numeric text throws
            // before show, so the dialog is skipped.
            moonPhaseText.setText(
                    WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase
                    ())));

            // This uses the same dialog setup as the card: no title, the reused view as content,
            // then full width and centred.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherDetailView);
            dialog.show();
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
            // The listener is rebound to this call's dialog for the same reason as in the card.
            weatherCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        DebugLog.loge(ex);
                    }
                }
            });
        } catch (Exception ex) {
            // Failures are logged through DebugLog here, not printed as in showCurrentlyDialog.
            DebugLog.loge(ex);
        }
    }

    /**
     * Shows one forecast item. A non-null daily takes precedence and hourly is used only when
     * daily is null. If both are null, no fields are bound, the icon falls back to the cloudy
     * default, and the dialog still shows whatever text the previous call left. timeZoneId is used
     * only for the daily day name and moonPhase only in hourly mode. No try/catch wraps this
     * method, so null or parse failures reach the caller.
     */
    public void showHourlyDetailDialog(final Context context, DataDay daily, DataHour hourly, int offsetMillis, String timeZoneId, String moonPhase) {
        if (hourlyItemView == null) {
            hourlyItemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            itemSummaryText = (TextView) hourlyItemView.findViewById(R.id.tv_summary_item);
            timeText = (TextView) hourlyItemView.findViewById(R.id.tvTimeHour);
            dateHourlyText = (TextView) hourlyItemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = (TextView) hourlyItemView.findViewById(R.id.tvHumidity);
            itemRainChanceText = (TextView) hourlyItemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = (TextView) hourlyItemView.findViewById(R.id.tvPrecipitation);
            windSpeedText = (TextView) hourlyItemView.findViewById(R.id.tvWidSpeed);
            itemApparentTempText = (TextView) hourlyItemView.findViewById(R.id.tvWillChill);
            itemDewPointText = (TextView) hourlyItemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = (TextView) hourlyItemView.findViewById(R.id.tvCloudCover);
            itemPressureText = (TextView) hourlyItemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = (ImageView) hourlyItemView.findViewById(R.id.ivWeather);
            itemTemperatureText = (TextView) hourlyItemView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = (TextView) hourlyItemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = (TextView) hourlyItemView.findViewById(R.id.tvMaxTemperature);
            windDirectionText = (TextView) hourlyItemView.findViewById(R.id.tvWindDrect);
            dayText = (TextView) hourlyItemView.findViewById(R.id.tvDay);
            itemTemperatureUnitText = (TextView) hourlyItemView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = (LinearLayout) hourlyItemView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = (LinearLayout) hourlyItemView.findViewById(R.id.llMinMaxTemperature);
            ozoneText = (TextView) hourlyItemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = (TextView) hourlyItemView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = (TextView) hourlyItemView.findViewById(R.id.tv_moon_phases);
            itemCloseButton = hourlyItemView.findViewById(R.id.iv_close_dialog);
        }
        // This format allows up to five fraction digits, one fewer than the fuller sheet:
        // 0.1234567 gives "0.12346" and 2.0 gives "2".
        DecimalFormat decimalFormat = new DecimalFormat("#0.#####");
        // This default survives only when both daily and hourly are null, since each branch
        // replaces it.
        int iconRes = R.drawable.ic_cloudy_max;
        if (daily != null) {
            // Daily mode: the day row shows, the single temperature block hides, and the min/max
            // block shows.
            dayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);
            if (isTemperatureFahrenheit(context)) {
                // In daily mode, the apparent-temperature field shows the day's maximum apparent
                // temperature.
                itemApparentTempText.setText(String.valueOf(Math.round(daily.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(daily.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(daily.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(daily.getTemperatureMin())));
            } else {
                itemApparentTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(daily.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(daily.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(daily.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(daily.getTemperatureMin()))));
            }
            // Precipitation, pressure and wind follow the same preference defaults and fallbacks
            // as the other dialogs, but with the five-digit format and no wind direction in the
            // speed text.
            String precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
            if (precipitationUnit.equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inToMm(daily.getPrecipIntensity())) + " " + context
                        .getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText
                        .setText(decimalFormat.format(daily.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            String pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
            if (pressureUnit.equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.hpaToMmHg(daily.getPressure()))) + " " + context.getString(R.string
                        .unit_mmHg));
            } else if (pressureUnit.equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.hpaToInHg(daily.getPressure()))) + " " + context.getString(R.string
                        .unit_inHg));
            } else if (pressureUnit.equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(daily.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(daily.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            String windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            if (windSpeedUnit.equals(WindSpeed.Kmh.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.milesToKm(daily.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (windSpeedUnit.equals(WindSpeed.Ms.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.mphToMs(daily.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else {
                windSpeedText.setText(Math.round(daily.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            // In this dialog a space comes before the percent sign, so 0.43 shows as "43 %".
            itemCloudCoverText.setText(Math.round(daily.getCloudCover() * 100.0) + " %");
            // The day name gets the raw time and the zone id, while the time row below gets the
            // time multiplied to milliseconds together with the offset.
            String date = WeatherUtils.getDayName(daily.getTime(), timeZoneId, context);
            itemSummaryText.setText(WeatherUtils.translateCondition(daily.getSummary(), context));
            // The day row is made visible but cleared, so it takes up space with no text.
            dayText.setText("");
            dateHourlyText.setText(date);
            // In daily mode, the time row holds the output of formatDateWithOffset rather than a
            // clock time.
            timeText.setText(DateFormatter.formatDateWithOffset(context, (daily.getTime() * 1000L), offsetMillis));
            itemHumidityText.setText(String.valueOf(Math.round(daily.getHumidity() * 100.0) + " %"));
            // The single temperature is hidden in daily mode. The hourly branch shows it again,
            // since the view is shared.
            itemTemperatureText.setVisibility(View.GONE);
            windDirectionText.setText(WeatherUtils.getWindDirection(daily.getWindBearing(), context));
            itemUvIndexText.setText(WeatherUtils.getUvLabel(context, daily.getUvIndex()));
            // The daily entry's own moon phase is parsed here; null or non-numeric text throws to
            // the caller.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(daily.getMoonPhase()), context));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(").append(WeatherUtils.getPrecipitationLabel(context, daily.getPrecipType())).append(")");
            try {
                stringBuilder.append(" ")
                        .append((int) (100 * Float.parseFloat(daily.getPrecipProbability() == null ? "0" : daily.getPrecipProbability())));
            } catch (NumberFormatException ex) {
                stringBuilder.append(" 0");
            }
            stringBuilder.append("%");
            itemRainChanceText.setText(stringBuilder.toString().trim());
            // Ozone is appended unrounded, exactly as the getter returns it, followed by the
            // Dobson unit label.
            ozoneText.setText(daily.getOzone() + " " + context.getString(R.string.unit_dobson));
            // The daily icon uses the same "Humid" override as the other dialogs.
            iconRes = WeatherUtils.getLargeWeatherIcon(daily.getIcon());
            if (daily.getSummary().contains("Humid")) {
                iconRes = R.drawable.humidity;
            }
        } else if (hourly != null) {
            // Hourly mode: the day row and the min/max block hide, and the single temperature
            // block shows.
            dayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            itemTemperatureText.setVisibility(View.VISIBLE);
            minMaxTemperatureLayout.setVisibility(View.GONE);
            if (isTemperatureFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(hourly.getDewPoint())));
                itemApparentTempText.setText(String.valueOf(Math.round(hourly.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(hourly.getTemperature())));
                // The unit letter is written only in hourly mode, since it sits in the temperature
                // block that daily mode hides.
                itemTemperatureUnitText.setText("F");
            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourly.getDewPoint()))));
                itemApparentTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourly.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourly.getTemperature()))));
                itemTemperatureUnitText.setText("C");
            }
            String pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
            if (pressureUnit.equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.hpaToMmHg(hourly.getPressure()))) + " " + context.getString(R.string
                        .unit_mmHg));
            } else if (pressureUnit.equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.hpaToInHg(hourly.getPressure()))) + " " + context.getString(R.string
                        .unit_inHg));
            } else if (pressureUnit.equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(hourly.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(hourly.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            String precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
            if (precipitationUnit.equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inToMm(hourly.getPrecipIntensity())) + " " + context
                        .getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(decimalFormat.format(hourly.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            String windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            if (windSpeedUnit.equals(WindSpeed.Kmh.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.milesToKm(hourly.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (windSpeedUnit.equals(WindSpeed.Ms.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.mphToMs(hourly.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else {
                windSpeedText.setText(Math.round(hourly.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            // The clock pattern follows the same 12/24-hour preference as the sunrise and sunset
            // on the fuller sheet.
            if (!isTimeFormat12h(context)) {
                timeText.setText(DateFormatter.formatWithOffset(hourly.getTime() * 1000L, offsetMillis, "HH:mm"));
            } else {
                timeText.setText(DateFormatter.formatWithOffset(hourly.getTime() * 1000L, offsetMillis, "hh:mm a"));
            }
            itemSummaryText.setText(WeatherUtils.translateCondition(hourly.getSummary(), context));
            // In hourly mode, the date row gets the formatted date and the time row above gets the
            // clock time.
            dateHourlyText.setText(DateFormatter.formatDateWithOffset(context, hourly.getTime() * 1000L, offsetMillis));
            itemCloudCoverText.setText(String.valueOf(Math.round(hourly.getCloudCover() * 100.0)) + " %");
            itemHumidityText.setText(String.valueOf(Math.round(hourly.getHumidity() * 100.0)) + " %");
            windDirectionText.setText(WeatherUtils.getWindDirection(hourly.getWindBearing(), context));
            itemUvIndexText.setText(WeatherUtils.getUvLabel(context, hourly.getUvIndex()));
            // Hourly records take their moon phase from the parameter. Null throws
            // NullPointerException and non-numeric text throws NumberFormatException, and neither
            // is caught here.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(").append(WeatherUtils.getPrecipitationLabel(context, hourly.getPrecipType())).append(")");
            try {
                stringBuilder.append(" ")
                        .append((int) (100 * Float.parseFloat(hourly.getPrecipProbability() == null ? "0" : hourly.getPrecipProbability())));
            } catch (NumberFormatException ex) {
                stringBuilder.append(" 0");
            }
            stringBuilder.append("%");
            itemRainChanceText.setText(stringBuilder.toString().trim());
            ozoneText.setText(hourly.getOzone() + " " + context.getString(R.string.unit_dobson));
            iconRes = WeatherUtils.getLargeWeatherIcon(hourly.getIcon());
            if (hourly.getSummary().contains("Humid")) {
                iconRes = R.drawable.humidity;
            }
        }
        // The icon is set after both branches so that the default applies when neither record is
        // given.
        itemWeatherIcon.setImageResource(iconRes);
        // The view is detached from any earlier dialog here, after binding and before
        // setContentView, for the same single-parent reason as in the other dialogs.
        if (hourlyItemView.getParent() != null) {
            ((ViewGroup) hourlyItemView.getParent()).removeAllViews();
        }
        // This uses the same dialog setup as the other two, but outside any try, so a window
        // failure propagates.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(hourlyItemView);
        dialog.show();
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        // The listener is rebound on each call so that close dismisses the dialog created by this
        // call.
        itemCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }
        });
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. A missing preference
     * or any other text gives false, so Celsius is the default.
     */
    public boolean isTemperatureFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
    }

    /**
     * Returns true only when the stored text is "true" in any letter case; otherwise every dialog
     * uses 24-hour patterns.
     */
    public boolean isTimeFormat12h(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
