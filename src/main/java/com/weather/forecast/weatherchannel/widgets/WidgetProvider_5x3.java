/*
 * Draws the 5-column by 3-row weather widget. updateWidget asks WidgetNavigator for the widget's
 * address, loads the cached weather for it, and fills the views with time, conditions, sunrise and
 * sunset, temperatures, precipitation and wind. When nothing is cached, it shows "--" placeholders
 * and starts a refresh. With no addresses, it shows a separate empty layout that opens settings.
 * Buttons and list items are bound to action intents, and the refresh icon and its animation
 * follow AppWidgetHelper's updating state; updateLoadingState pushes that state on its own as a
 * partial update.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.util.WeatherBackgroundMapper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_5x3 extends BaseWidgetProvider {

	@Override
	public Class getProviderClass() {
		return WidgetProvider_5x3.class;
	}

	@Override
	public int getRowCount() {
		return 3;
	}

	/**
	 * The device checks run in order, so a device matching both the Note8 and S8 checks gets the
	 * Note8 layout. The plain layout is used when none matches.
	 */
	public int getLayoutId(Context context) {
		int layoutId = R.layout.view_widget_5x3;
		if (isNote8Layout(context)) {
			layoutId = R.layout.view_widget_5x3_note8;
		} else if (isS8Layout(context)) {
			layoutId = R.layout.view_widget_5x3_s8;
		} else if (isWideLayout(context)) {
			layoutId = R.layout.view_widget_5x3_hl;
		}
		return layoutId;
	}

	@Override
	public void updateLoadingState(Context context, int appWidgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				getLayoutId(context));

		// Only the two refresh views are set. partiallyUpdateAppWidget merges them into the shown
		// widget without resetting the rest of the layout.
		if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
			remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
			remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation,
					View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation,
					View.GONE);
		}
		AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId,
				remoteViews);
	}

	@Override
	public void updateWidget(Context context, AppWidgetManager appWidgetManager,int appWidgetId) {
		// The navigator is created on the first update and reused after that.
		if (controller == null) {
			controller = new WidgetNavigator();
		}
		int addressPosition =AppWidgetHelper.getWidgetAddressPosition(context,appWidgetId);
		// selectAddress also saves the clamped position, so a stored position left stale after
		// addresses were deleted is corrected here.
		Address address = controller.selectAddress(context, addressPosition, appWidgetId);
		RemoteViews views = new RemoteViews(context.getPackageName(),getLayoutId(context));
		if (address == null) {
			views = createEmptyViews(context, appWidgetId);
		} else {
			// This key is checked against pendingAddressKeys below to avoid starting a second
			// refresh for the same address.
			String key = WeatherUtils.joinPair(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
			WeatherEntity weatherEntity =controller.loadWeather(context,address.getGeometry().getLocation().getLat(),address.getGeometry().getLocation().getLng());
			// The device clock is written first so the hour shows even without weather. When
			// weather exists, the location's local time overwrites it.
			String currentTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
			views.setTextViewText(R.id.tv_widget_hour, currentTime);
			views.setTextViewText(R.id.tv_widget_hour_type, "");
			if (timeFormat.equals("12h")) {
				currentTime = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
				views.setTextViewText(R.id.tv_widget_hour, currentTime);
				views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
			}
			views.setTextViewText(R.id.tv_widget_date,getDateTimeText(context, weatherEntity));
			views.setTextViewText(R.id.tv_widget_address_name,address.getFormatted_address());
			// The "" icon gives the default background, which is replaced by the condition
			// background once weather is known.
			views.setImageViewResource(R.id.iv_default_background_widget,WeatherBackgroundMapper.getWidgetBackgroundResource(""));
			boolean isLoading = false;

			if (weatherEntity != null) {
				int offsetInMillis = 0;
				try {
					// The offset is in hours, so "-5.5" gives -5.5 × 3,600,000 = -19,800,000 ms.
					// It is then replaced by the zone's offset, so the parsed value survives only
					// if a later step throws. A parse failure leaves 0.
					offsetInMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
					// The current-location address uses the device's zone, and other addresses use
					// the zone id from the weather data. For example, a zone one hour ahead while
					// in daylight time gives 3,600,000 + 3,600,000 = 7,200,000 ms.
					if (address.isCurrentAddress) {
						offsetInMillis = TimeZone.getDefault().getRawOffset();
						boolean isDayLightSaving = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
						if (isDayLightSaving) {
							offsetInMillis += TimeZone.getDefault().getDSTSavings();
						}

					} else {
						TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());

						offsetInMillis = timeZone.getRawOffset();
						boolean isDayLightSaving = timeZone.inDaylightTime(Calendar.getInstance().getTime());
						if (isDayLightSaving) {
							offsetInMillis += timeZone.getDSTSavings();
						}

					}
				} catch (Exception e) {
					DebugLog.loge(e);
				}

				// Relies on at least one daily entry; index 0 supplies today's sunrise, sunset and
				// min/max.
				final DataDay dataDay = weatherEntity.getDaily().getData().get(0);
				// Humidity is a fraction, so 0.63 is shown as 63%.
				views.setTextViewText(R.id.tv_humidity,String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
				views.setTextViewText(R.id.tv_uv_index,WeatherUtils.getUvLabel(context,weatherEntity.getCurrently().getUvIndex()));
				views.setTextViewText(R.id.tv_widget_address_name,address.getFormatted_address());
				views.setTextViewText(R.id.tv_widget_summary,WeatherUtils.translateCondition(weatherEntity.getCurrently().getSummary(), context));
				views.setImageViewResource(R.id.iv_widget_summary,WeatherUtils.getLargeWeatherIcon(weatherEntity.getCurrently().getIcon()));
				views.setImageViewResource(R.id.iv_default_background_widget,WeatherBackgroundMapper.getWidgetBackgroundResource(weatherEntity.getCurrently().getIcon()));
				if (timeFormat.equals("12h")) {
					// Sunrise and sunset are in seconds, multiplied by 1000 to get milliseconds,
					// then shifted by the location's offset.
					views.setTextViewText(R.id.tv_sunrise, DateFormatter.formatWithOffset(dataDay.getSunriseTime() * 1000L, offsetInMillis, "hh:mm a"));
					views.setTextViewText(R.id.tv_sunset, DateFormatter.formatWithOffset(dataDay.getSunsetTime() * 1000L, offsetInMillis, "hh:mm a"));
					views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(offsetInMillis, "hh:mm"));
					views.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatNow(offsetInMillis, "a"));

				} else {
					views.setTextViewText(R.id.tv_sunrise, DateFormatter.formatWithOffset(dataDay.getSunriseTime() * 1000L, offsetInMillis, "HH:mm"));
					views.setTextViewText(R.id.tv_sunset, DateFormatter.formatWithOffset(dataDay.getSunsetTime() * 1000L, offsetInMillis, "HH:mm"));
					views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(offsetInMillis, "HH:mm"));
					views.setTextViewText(R.id.tv_widget_hour_type, "");
				}

				if (tempUnit.equals("C")) {
					// The stored values are Fahrenheit. Each value is rounded to whole °F before
					// conversion and rounded again after it.
					views.setTextViewText(R.id.tv_widget_temperature,String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
					views.setTextViewText(R.id.tv_widget_temp_unit, "C");
					views.setTextViewText(R.id.tv_temp_max,String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
					views.setTextViewText(R.id.tv_temp_min,String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));

				} else {
					views.setTextViewText(R.id.tv_widget_temperature,String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
					views.setTextViewText(R.id.tv_widget_temp_unit, "F");
					views.setTextViewText(R.id.tv_temp_max,String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
					views.setTextViewText(R.id.tv_temp_min,String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));

				}
				// Clears any bitmap left on this view from an earlier render, so the resource
				// background set above is what shows.
				views.setImageViewBitmap(R.id.iv_background_widget, null);

				final StringBuilder precipBuilder = new StringBuilder();
				precipBuilder.append("(").append(WeatherUtils.getPrecipitationLabel(
						context, weatherEntity.getCurrently().getPrecipType())).append(")");
				try {
					// A null probability counts as "0", and a non-numeric one is caught and shows
					// 0. For example, "0.35" gives "(label) 35%".
					String prob = weatherEntity.getCurrently().getPrecipProbability() == null
							? "0" : weatherEntity.getCurrently().getPrecipProbability();
					float precipProb = Float.parseFloat(prob);
					precipBuilder.append(" ").append((int) (precipProb * 100f));
				} catch (NumberFormatException ignored) {
					precipBuilder.append(" 0");
				}
				precipBuilder.append("%");
				views.setTextViewText(R.id.tv_rain_probability,
						precipBuilder.toString());
				StringBuilder windBuilder = new StringBuilder();
				// The unit preference defaults to km/h. Speeds are stored in mph and converted for
				// km/h and m/s, and any other stored unit shows miles unconverted.
				if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
					windBuilder.append(String.valueOf(Math.round(WeatherUtils.milesToKm(weatherEntity.getCurrently().getWindSpeed()))));
					windBuilder.append(" ").append(context.getString(R.string.distance_km));
				} else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
					windBuilder.append(String.valueOf(Math.round(WeatherUtils.mphToMs(weatherEntity.getCurrently().getWindSpeed()))));
					windBuilder.append(" ").append(context.getString(R.string.distance_ms));
				} else {
					windBuilder.append(String.valueOf(Math.round(weatherEntity.getCurrently().getWindSpeed())));
					windBuilder.append(" ").append(context.getString(R.string.distance_mi));
				}
				views.setTextViewText(R.id.tv_wind, windBuilder.toString());
				// Data older than 30 minutes is refreshed in the background
				if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 1000 * 60 * 30 && UtilsLib.isNetworkConnect(context)) {
					startRefreshService(context, address);
				}

				// The hourly and daily lists are bound only when weather exists; the placeholder
				// branch leaves them unbound.
				setListAdapters(context, views, appWidgetId);
				WeatherUtils.refreshWidgetLists(context, appWidgetId);

			} else {
				// A refresh starts only when the address is not already pending and the network is
				// up. isLoading then turns the spinner on below, whatever the widget's updating
				// state says.
				if (!AppWidgetHelper.pendingAddressKeys.contains(key) && UtilsLib.isNetworkConnect(context)) {
					isLoading = true;
					startRefreshService(context, address);
				}
				// This overwrites the address name set above, so the name also reads "--" until
				// data arrives.
				views.setTextViewText(R.id.tv_widget_address_name, "--");
				views.setTextViewText(R.id.tv_widget_summary, "--");
				views.setTextViewText(R.id.tv_humidity, "--");
				views.setTextViewText(R.id.tv_uv_index, "--");
				views.setTextViewText(R.id.tv_wind, "--");
				views.setTextViewText(R.id.tv_rain_probability, "--");
				views.setTextViewText(R.id.tv_temp_max, "--");
				views.setTextViewText(R.id.tv_temp_min, "--");
				views.setTextViewText(R.id.tv_sunrise, "--");
				views.setTextViewText(R.id.tv_sunset, "--");
				views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getSmallWeatherIcon(""));
				views.setImageViewResource(R.id.iv_default_background_widget,WeatherBackgroundMapper.getWidgetBackgroundResource(""));
				views.setTextViewText(R.id.tv_widget_temperature,"--");
				views.setTextViewText(R.id.tv_widget_temp_unit, "");

			}
			PendingIntent nextActionIntent = createActionIntent(context,appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_NEXT");
			PendingIntent prevActionIntent = createActionIntent(context,appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_PREVIOUS");
			PendingIntent refreshActionIntent = createActionIntent(context,appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_REFRESH");

			PendingIntent clickHourlyItemIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_HOURLY_NEXT");
			PendingIntent clickDailyItemIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.weatherchannel.pro.WIDGET_DAILY_NEXT");

			views.setOnClickPendingIntent(R.id.iv_next_widget, nextActionIntent);
			views.setOnClickPendingIntent(R.id.iv_previous_widget, prevActionIntent);
			views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshActionIntent);
			views.setPendingIntentTemplate(R.id.widget_hourly_list, clickHourlyItemIntent);
			views.setPendingIntentTemplate(R.id.widget_daily_list, clickDailyItemIntent);
			// Giving the spinner its own click intent makes it clickable, so taps on it do not
			// reach rl_widget's settings intent.
			views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
			// With one address or none, paging arrows are hidden.
			if (addressCount <= 1) {
				views.setViewVisibility(R.id.iv_next_widget, View.GONE);
				views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
			} else {
				views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
				views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
			}
			if (AppWidgetHelper.isWidgetUpdating(appWidgetId)) {
				views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
				views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
			} else {
				views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
				views.setViewVisibility(R.id.iv_refresh_widget_animation,View.GONE);
			}
			// Applied last so a refresh started in this pass shows the spinner even though
			// isWidgetUpdating may still be false.
			if (isLoading) {
				views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
				views.setViewVisibility(R.id.iv_refresh_widget_animation,View.VISIBLE);
			}
			Intent appIntent = new Intent(context, SettingActivity.class);
			// The widget id as action makes each widget's intent distinct under filterEquals.
			// Without it, request code 0 with FLAG_UPDATE_CURRENT would make all widgets share one
			// PendingIntent and overwrite each other's extras.
			appIntent.setAction(String.valueOf(appWidgetId));
			appIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
			appIntent.setFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.rl_widget, appPendingIntent);
		}
		// Replaces the whole widget layout, which is either the weather layout or the empty layout
		// when there is no address.
		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

	public RemoteViews createEmptyViews(Context context, int appWidgetId) {
		// Uses the device clock and date only, since there is no address and no location time
		// zone.
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.view_widget_empty);
		views.setTextViewText(R.id.tv_day_widget_empty,UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, ") + DateFormatter.formatDate(context, System.currentTimeMillis()));
		views.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.bg_partly_cloudy_day_widget);
		if (timeFormat.equals("12h")) {
			views.setTextViewText(R.id.tv_time_widget_empty,UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
		} else {
			views.setTextViewText(R.id.tv_time_widget_empty,UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
		}
		Intent appIntent = new Intent(context, SettingActivity.class);
		appIntent.setAction(String.valueOf(appWidgetId));
		// The widget id is sent both as the action and as the standard extra.
		appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent appPendingIntent = PendingIntent
				.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.ll_widget_empty, appPendingIntent);
		return views;
	}


}
