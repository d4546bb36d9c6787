/*
 * Renders one scrolling list of weather detail rows, each either an hourly or a daily forecast
 * entry, chosen by dataType for the whole adapter. getView inflates a row once, caches its child
 * views in a DetailsViewHolder stored as the view tag, and fills them from a DataHour or DataDay.
 * Temperatures follow the isFahrenheit flag, while precipitation, wind speed and pressure units
 * are read from SharedPreference on each bind. After filling, updateDetailsVisibility posts a
 * check that reveals a details entry when any value is cut off. Tapping that entry opens a
 * WeatherDetailDialogs dialog for the row's item.
 */
package com.weather.forecast.weatherchannel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.util.DateFormatter;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.fragments.WeatherDetailDialogs;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.Pressure;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DetailsAdapter extends BaseAdapter {
  /**
   * Both lists are kept as given and are not copied. Only the list that dataType selects is read,
   * and its items are cast to DataHour or DataDay.
   */
  private ArrayList<Object> hourItems;
  private ArrayList<Object> dayItems;
  private Context context;
  /**
   * Passed to DateFormatter with each timestamp, both for hourly times and for daily dates.
   */
  private int timeOffset = 0;
  /**
   * Parsed with Double.parseDouble for every hourly row, so it must stay a numeric string; the
   * default "0" parses to 0.0.
   */
  private String moonPhase = "0";
  /**
   * Created on the first tap and then shared by every row's click handler.
   */
  private WeatherDetailDialogs detailsFragment;
  /**
   * Must not be null, since equals is called on it. getCount and getItem treat any value other
   * than TYPE_DAY as hourly, but getView fills a row only for TYPE_HOUR or TYPE_DAY.
   */
  private String dataType;
  private boolean isFahrenheit;
  private boolean is12Hour;
  private String timeZoneId = "";

  public DetailsAdapter(Context context, ArrayList<Object> listHour, ArrayList<Object> listDays, String timeZoneId, int timeOffset, String dataType, boolean isFahrenheit, boolean is12Hour) {
    this.context = context;
    this.hourItems = listHour;
    this.dayItems = listDays;
    this.timeOffset = timeOffset;
    this.timeZoneId = timeZoneId;
    this.dataType = dataType;
    this.isFahrenheit = isFahrenheit;
    this.is12Hour = is12Hour;

  }

  /**
   * Affects rows bound after this call; rows already on screen keep their old text until rebound.
   * A non-numeric value throws NumberFormatException in getView.
   */
  public void setMoonPhase(String moonPhase){
    this.moonPhase = moonPhase;
  }

  @Override
  public int getCount() {
    // An empty selected list gives 0, so getView is never called.
    return dataType.equals(WeatherConstants.TYPE_DAY) ? dayItems.size() : hourItems.size();
  }

  @Override
  public Object getItem(int position) {
    return dataType.equals(WeatherConstants.TYPE_DAY) ? dayItems.get(position) : hourItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // Every position reports type 0, so getView always takes the branch that inflates the row
    // layout.
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }


  @SuppressLint("SetTextI18n")
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final DetailsViewHolder holder;
    if (getItemViewType(position) == 1) {
      if (convertView == null) {
        holder = new DetailsViewHolder();
      } else {
        holder = (DetailsViewHolder) convertView.getTag();
      }
      holder.rootView.setBackgroundDrawable(null);
    } else {
      if (convertView == null) {
        holder = new DetailsViewHolder();

        // Inflation and the findViewById lookups happen only for a new row; a recycled convertView
        // carries its holder in its tag.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.item_list_details_wethear, parent, false);
        holder.timeView = (TextView) convertView.findViewById(R.id.tvTimeHour);
        holder.dateView = (TextView) convertView.findViewById(R.id.tvDateHourly);
        holder.humidityView = (TextView) convertView.findViewById(R.id.tvHumidity);
        holder.chanceOfRainView = (TextView) convertView.findViewById(R.id.tv_chance_of_rain);
        holder.precipitationView = (TextView) convertView.findViewById(R.id.tvPrecipitation);
        holder.windSpeedView = (TextView) convertView.findViewById(R.id.tvWidSpeed);
        holder.apparentTempView = (TextView) convertView.findViewById(R.id.tvWillChill);
        holder.dewPointView = (TextView) convertView.findViewById(R.id.tvDewPoint);
        holder.cloudCoverView = (TextView) convertView.findViewById(R.id.tvCloudCover);
        holder.ozoneView = (TextView) convertView.findViewById(R.id.tv_ozone);
        holder.pressureView = (TextView) convertView.findViewById(R.id.tvPressure);
        holder.weatherIconView = (ImageView) convertView.findViewById(R.id.ivWeather);
        holder.temperatureView = (TextView) convertView.findViewById(R.id.tvTemperature);
        holder.minTemperatureView = (TextView) convertView.findViewById(R.id.tvMinTemperature);
        holder.maxTemperatureView = (TextView) convertView.findViewById(R.id.tvMaxTemperature);
        holder.windDirectionView = (TextView) convertView.findViewById(R.id.tvWindDrect);
        holder.dayView = (TextView) convertView.findViewById(R.id.tvDay);
        holder.summaryView = (TextView) convertView.findViewById(R.id.tv_summary_item);
        holder.typeLabel = (TextView) convertView.findViewById(R.id.tvTypeTemperature);
        holder.temperatureLayout = (LinearLayout) convertView.findViewById(R.id.llTemperature);
        holder.minMaxTemperatureLayout = (LinearLayout) convertView.findViewById(R.id.llMinMaxTemperature);
        holder.uvIndexView = (TextView) convertView.findViewById(R.id.tv_uv_index);
        holder.moonPhaseView = (TextView) convertView.findViewById(R.id.tv_moon_phases);
        holder.backgroundView = (ImageView) convertView.findViewById(R.id.img_background);
        holder.blurView = convertView.findViewById(R.id.img_blur);
        holder.detailLayout = convertView.findViewById(R.id.ll_detail_weather_item);
        holder.detailItemView = convertView.findViewById(R.id.tv_detail_weather_item);

        convertView.setTag(holder);

      } else {
        holder = (DetailsViewHolder) convertView.getTag();
      }
      // Recycled rows keep whatever visibility the previous item left, so these views are reset
      // before each bind.
      holder.blurView.setVisibility(View.GONE);
      holder.detailLayout.setVisibility(View.GONE);
      holder.dateView.setVisibility(View.VISIBLE);

      // Prints at least one integer digit and up to five fraction digits without trailing zeros;
      // for example, 0.25 becomes "0.25" and 2.0 becomes "2".
      final DecimalFormat formatter = new DecimalFormat("#0.#####");
      int weatherIcon = R.drawable.ic_cloudy_max;
      // A new listener is set on each bind so the captured position matches the item now shown.
      // The item is looked up again when the tap happens.
      holder.detailItemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if(detailsFragment == null){
            detailsFragment = new WeatherDetailDialogs();
          }

          DataDay day = null;
          DataHour hour = null;
          if (dataType.equals(WeatherConstants.TYPE_HOUR)) {
            hour = (DataHour) hourItems.get(position);
          } else if (dataType.equals(WeatherConstants.TYPE_DAY)) {
            day = (DataDay) dayItems.get(position);
          }
          // For hourly data, day is null; for daily data, hour is null. The adapter-wide moonPhase
          // is passed in either case.
          detailsFragment.showHourlyDetailDialog(context, day, hour, timeOffset, timeZoneId, moonPhase);

        }
      });

      if (dataType.equals(WeatherConstants.TYPE_HOUR)) {
        DataHour hour = (DataHour) hourItems.get(position);

        holder.dayView.setVisibility(View.GONE);
        holder.temperatureLayout.setVisibility(View.VISIBLE);
        holder.minMaxTemperatureLayout.setVisibility(View.GONE);

        // Builds the chance text from the precipitation label and the probability. For example, a
        // probability of "0.25" gives (int)(0.25 * 100) = 25 and the text "(label) 25%". A null
        // probability is treated as "0" and gives "(label) 0%".
        StringBuilder rain = new StringBuilder();
        rain.append("(").append(WeatherUtils.getPrecipitationLabel(context, hour.getPrecipType())).append(")");
        try{
          rain.append(" ");
          float precipProbability = Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability());
          rain.append((int)(precipProbability * 100));
        } catch (NumberFormatException e){
          rain.append(" 0");
        }
        rain.append("%");
        // trim removes only leading or trailing spaces. It does not collapse the spaces inside the
        // text.
        holder.chanceOfRainView.setText(rain.toString().trim());
        holder.summaryView.setText(WeatherUtils.translateCondition(hour.getSummary(), context));

        // With isFahrenheit set, the model values are shown rounded and unchanged; otherwise each
        // value goes through WeatherUtils.fahrenheitToCelsius first.
        if (isFahrenheit) {
          holder.dewPointView.setText(String.valueOf(Math.round(hour.getDewPoint())));
          holder.temperatureView.setText(String.valueOf(Math.round(hour.getTemperature())));
          holder.typeLabel.setText("F");
          holder.apparentTempView.setText(String.valueOf(Math.round(hour.getApparentTemperature())));
        } else {
          holder.dewPointView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint()))));
          holder.temperatureView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
          holder.typeLabel.setText("C");
          holder.apparentTempView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature()))));
        }
        // An unset preference defaults to mm, so inches are shown only when another value is
        // stored.
        if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
          holder.precipitationView.setText(formatter.format(WeatherUtils.inToMm(hour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
        } else {
          holder.precipitationView.setText(formatter.format(hour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
        }
        // The unit setting is read again for each comparison. Any value other than Kmh or Ms falls
        // through to the mi label, which shows the stored mph value.
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
          holder.windSpeedView.setText(Math.round(WeatherUtils.milesToKm(hour.getWindSpeed())) + " " + context.getString(R.string.distance_km));
        } else if(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
          holder.windSpeedView.setText(Math.round(WeatherUtils.mphToMs(hour.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
        }else {
          holder.windSpeedView.setText(Math.round(hour.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
        }

        // Matches mmHg, inHg and hPa in that order. Any other value, including the unset default
        // mbar, shows the raw pressure with the mbar label.
        if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())){
          holder.pressureView.setText(String.valueOf(Math.round(WeatherUtils.hpaToMmHg(hour.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
        }else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())){
          holder.pressureView.setText(String.valueOf(Math.round(WeatherUtils.hpaToInHg(hour.getPressure()))) + " " + context.getString(R.string.unit_inHg));
        }else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())){
          holder.pressureView.setText(String.valueOf(Math.round(hour.getPressure())) + " " + context.getString(R.string.unit_hPa));
        }else {
          holder.pressureView.setText(String.valueOf(Math.round(hour.getPressure())) + " " + context.getString(R.string.unit_mbar));
        }
        if(!is12Hour){
          // Model times are in seconds. Multiplying by 1000L does the millisecond conversion in
          // long arithmetic.
          holder.timeView.setText(DateFormatter.formatWithOffset(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        }else{
          holder.timeView.setText(DateFormatter.formatWithOffset(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
        }

        holder.dateView.setText(DateFormatter.formatDateWithOffset(context, hour.getTime() * 1000L, timeOffset));
        // Cloud cover and humidity are fractions. For example, 0.42 * 100.0 rounds to 42 and shows
        // "42 %".
        holder.cloudCoverView.setText(Math.round(hour.getCloudCover() * 100.0) + " %");
        holder.humidityView.setText(Math.round(hour.getHumidity() * 100.0) + " %");
        holder.windDirectionView.setText(WeatherUtils.getWindDirection(hour.getWindBearing(), context));
        holder.ozoneView.setText(hour.getOzone() + " " + context.getString(R.string.unit_dobson));
        holder.uvIndexView.setText(WeatherUtils.getUvLabel(context, hour.getUvIndex()));
        holder.moonPhaseView.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));
        weatherIcon = WeatherUtils.getLargeWeatherIcon(hour.getIcon());
        // This case-sensitive substring check replaces the icon chosen from the icon code with the
        // humidity drawable. getSummary must not be null.
        if(hour.getSummary().contains("Humid")){
          weatherIcon = R.drawable.humidity;
        }
      }
      // Checked separately rather than with else, so a dataType matching neither constant leaves
      // the data views as the recycled row had them.
      if (dataType.equals(WeatherConstants.TYPE_DAY)) {
        DataDay day = (DataDay) dayItems.get(position);
        holder.dayView.setVisibility(View.VISIBLE);
        holder.temperatureLayout.setVisibility(View.GONE);
        holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

        StringBuilder rain = new StringBuilder();
        rain.append("(").append(WeatherUtils.getPrecipitationLabel(context, day.getPrecipType())).append(")");
        try{
          rain.append(" ");
          float precipProbability = Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability());
          rain.append((int)(precipProbability * 100));
        } catch (NumberFormatException e){
          rain.append(" 0");
        }
        rain.append("%");
        holder.chanceOfRainView.setText(rain.toString().trim());
        holder.summaryView.setText(WeatherUtils.translateCondition(day.getSummary(), context));

        // Daily rows show the maximum apparent temperature in the apparent-temperature slot.
        if (isFahrenheit) {
          holder.apparentTempView.setText(String.valueOf(Math.round(day.getApparentTemperatureMax())));
          holder.dewPointView.setText(String.valueOf(Math.round(day.getDewPoint())));
          holder.maxTemperatureView.setText(String.valueOf(Math.round(day.getTemperatureMax())));
          holder.minTemperatureView.setText(String.valueOf(Math.round(day.getTemperatureMin())));
        } else {
          holder.apparentTempView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getApparentTemperatureMax()))));
          holder.dewPointView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getDewPoint()))));
          holder.maxTemperatureView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
          holder.minTemperatureView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
        }
        if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
          holder.precipitationView.setText(formatter.format(WeatherUtils.inToMm(day.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
        } else {
          holder.precipitationView.setText(formatter.format(day.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
        }
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
          holder.windSpeedView.setText(Math.round(WeatherUtils.milesToKm(day.getWindSpeed())) + " " + context.getString(R.string.distance_km));
        }else if(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
          holder.windSpeedView.setText(Math.round(WeatherUtils.mphToMs(day.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
        }else{
          holder.windSpeedView.setText(Math.round(day.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
        }

        if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())){
          holder.pressureView.setText(String.valueOf(Math.round(WeatherUtils.hpaToMmHg(day.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
        }else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())){
          holder.pressureView.setText(String.valueOf(Math.round(WeatherUtils.hpaToInHg(day.getPressure()))) + " " + context.getString(R.string.unit_inHg));
        }else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())){
          holder.pressureView.setText(String.valueOf(Math.round(day.getPressure())) + " " + context.getString(R.string.unit_hPa));
        }else {
          holder.pressureView.setText(String.valueOf(Math.round(day.getPressure())) + " " + context.getString(R.string.unit_mbar));
        }

        holder.cloudCoverView.setText(Math.round(day.getCloudCover() * 100.0) + " %");
        // In a daily row the date line holds the day name, dayView is emptied, and the time slot
        // holds the formatted date.
        String strDay = WeatherUtils.getDayName(day.getTime(), this.timeZoneId, context);

        holder.dayView.setText("");
        holder.dateView.setText(strDay);
        holder.timeView.setText(DateFormatter.formatDateWithOffset(context, day.getTime() * 1000L, timeOffset));
        holder.humidityView.setText(Math.round(day.getHumidity() * 100.0) + " %");
        // Daily rows show temperature only through the min/max layout.
        holder.temperatureView.setVisibility(View.GONE);
        holder.windDirectionView.setText(WeatherUtils.getWindDirection(day.getWindBearing(), context));
        holder.ozoneView.setText(day.getOzone() + " " + context.getString(R.string.unit_dobson));
        holder.uvIndexView.setText(WeatherUtils.getUvLabel(context, day.getUvIndex()));
        // Daily rows use each day's own moon phase rather than the adapter-wide moonPhase.
        holder.moonPhaseView.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(day.getMoonPhase()), context));
        weatherIcon = WeatherUtils.getLargeWeatherIcon(day.getIcon());
        if(day.getSummary().contains("Humid")){
          weatherIcon = R.drawable.humidity;
        }
      }

      // If neither branch ran, the cloudy drawable set at the start stays in place.
      holder.weatherIconView.setImageResource(weatherIcon);

    }
    updateDetailsVisibility(holder);
    return convertView;
  }

  /**
   * Keeps the details entry hidden until the posted check finds at least one cut-off value. Called
   * on every bind, so a recycled row does not keep the entry from its previous item.
   */
  public void updateDetailsVisibility(final DetailsViewHolder holder) {
    if (holder != null) {
      holder.detailLayout.setVisibility(View.GONE);
      // Checked after layout: show the details entry only if some value did not fit
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          // Any one of these thirteen views being ellipsized is enough to show the entry. Min/max,
          // time, date and temperature views are not checked.
          if (WeatherUtils.isTextEllipsized(holder.humidityView) ||
              WeatherUtils.isTextEllipsized(holder.chanceOfRainView) ||
              WeatherUtils.isTextEllipsized(holder.precipitationView) ||
              WeatherUtils.isTextEllipsized(holder.windSpeedView) ||
              WeatherUtils.isTextEllipsized(holder.apparentTempView) ||
              WeatherUtils.isTextEllipsized(holder.dewPointView) ||
              WeatherUtils.isTextEllipsized(holder.cloudCoverView) ||
              WeatherUtils.isTextEllipsized(holder.pressureView) ||
              WeatherUtils.isTextEllipsized(holder.ozoneView) ||
              WeatherUtils.isTextEllipsized(holder.summaryView) ||
              WeatherUtils.isTextEllipsized(holder.uvIndexView) ||
              WeatherUtils.isTextEllipsized(holder.moonPhaseView) ||
              WeatherUtils.isTextEllipsized(holder.windDirectionView)) {
            holder.detailLayout.setVisibility(View.VISIBLE);
          }
        }
      });
    }
  }

  /**
   * Holds child view references for one inflated row. It is stored as the row's tag and reused
   * when the row is recycled.
   */
  public class DetailsViewHolder {
    TextView timeView;
    TextView dateView;
    TextView humidityView;
    TextView chanceOfRainView;
    TextView precipitationView;
    TextView windSpeedView;
    TextView apparentTempView;
    TextView dewPointView;
    TextView cloudCoverView;
    TextView ozoneView;
    TextView pressureView;
    TextView temperatureView;
    TextView minTemperatureView;
    TextView maxTemperatureView;
    TextView windDirectionView;
    TextView dayView;
    TextView summaryView;
    TextView moonPhaseView;
    TextView uvIndexView;
    TextView typeLabel;
    LinearLayout temperatureLayout;
    LinearLayout minMaxTemperatureLayout;
    ImageView weatherIconView;
    ImageView backgroundView;
    View blurView;
    View detailLayout;
    View detailItemView;
    ViewGroup rootView;
  }
}
