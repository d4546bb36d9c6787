/*
 * A dialog fragment where the user picks the temperature scale, 12/24-hour time, the date format,
 * and the wind speed, pressure and precipitation units. loadSettings copies stored values into
 * fields and labels, and it runs both when the view is created and again in onResume(). The toggles and
 * list pickers change only those in-memory fields and labels. Nothing is stored until the done
 * button calls saveSettings, which writes every field back, fires the change notifiers, refreshes
 * widgets and can reschedule notifications. Leaving the dialog any other way stores nothing.
 */
package com.weather.forecast.weatherchannel.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.util.AlarmScheduler;
import com.weather.forecast.weatherchannel.util.Constants;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.Pressure;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.weather.WeatherConstants.ForecastSync;
import com.weather.forecast.weatherchannel.weather.WeatherConstants.PrecipitationUnitNotifier;
import com.weather.forecast.weatherchannel.weather.WeatherConstants.PressureUnitNotifier;
import com.weather.forecast.weatherchannel.weather.WeatherConstants.WeatherCacheUtils;
import com.weather.forecast.weatherchannel.weather.WeatherConstants.WidgetUpdater;

import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialog extends DialogFragment
        implements View.OnClickListener {
    private TextView dateFormatText;

    private ToggleButton timeFormatToggle;
    private ToggleButton temperatureToggle;
    private TextView distanceFormatText;
    private TextView pressureFormatText;
    private TextView precipitationFormatText;
    private View distanceRow;
    private View pressureRow;
    private View precipitationRow;
    private View dateRow;
    private View rootView;
    private View doneButton;
    private TextView precipitationText;
    /**
     * Filled on the first use of each picker and reused afterwards; their order must match the
     * position checks in the matching selection callbacks.
     */
    private List<String> windSpeedOptions;
    private List<String> pressureOptions;
    private List<String> precipitationOptions;
    // current Settings
    boolean temperatureF = false;
    /**
     * Stored as the strings "true" or "false" and read back with Boolean.parseBoolean, so a
     * missing or unrecognised stored value counts as false.
     */
    boolean timeFormat12H = false;
    /**
     * An empty pattern means the system date format; the label then shows lbl_system instead of a
     * formatted date.
     */
    String dateFormat = "";
    /**
     * Unit fields hold the toString() of a WindSpeed, Pressure or Precipitation constant and are
     * turned back with valueOf in loadSettings, so the stored string must match a constant name.
     */
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";
    /**
     * Assigned in onCreate(Bundle); initViews, loadSettings and the pickers all dereference it.
     */
    private Context context;

    /**
     * Passes an empty Bundle to setArguments; the class reads no arguments back, and all its state comes from
     * stored preferences.
     */
    public static UnitSettingsDialog newInstance() {
        Bundle args = new Bundle();

        UnitSettingsDialog fragment = new UnitSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Caches getActivity() in context before the superclass call runs.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        // initViews must run first because loadSettings writes into the views it looks up.
        initViews();
        loadSettings();
        // Removes the dialog's title bar, so only the inflated layout is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    private void initViews() {
        temperatureToggle = (ToggleButton)rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = (ToggleButton)rootView.findViewById(R.id.tg_time_format);
        dateFormatText = (TextView)rootView.findViewById(R.id.tv_date_format);
        pressureFormatText = (TextView)rootView.findViewById(R.id.tv_pressure_format);
        precipitationFormatText = (TextView)rootView.findViewById(R.id.tv_precipitation_format);
        precipitationText = (TextView)rootView.findViewById(R.id.tv_precipitation);
        distanceFormatText = (TextView)rootView.findViewById(R.id.tv_distance_format);
        distanceRow = rootView.findViewById(R.id.rl_distance_format);
        pressureRow = rootView.findViewById(R.id.rl_pressure_format);
        precipitationRow = rootView.findViewById(R.id.rl_precipitation_format);
        dateRow = rootView.findViewById(R.id.rl_date_format);
        doneButton = rootView.findViewById(R.id.btn_done);

        dateRow.setOnClickListener(this);
        distanceRow.setOnClickListener(this);
        pressureRow.setOnClickListener(this);
        precipitationRow.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // These listeners only copy the checked state into fields. When loadSettings calls
        // setChecked and they fire, they store the value that was just loaded.
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                temperatureF = isChecked;
            }
        });
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                timeFormat12H = isChecked;
            }
        });
        // Reuses the precipitation detail label with every colon removed, so a label like
        // "Precipitation:" becomes "Precipitation".
        precipitationText.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    private void loadSettings() {
        // Both booleans go through PreferenceHelper; the date and unit values go through
        // SharedPreference under different keys.
        timeFormat12H = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        temperatureF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // When nothing is stored, the defaults are Kmh, mbar and mm.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        timeFormatToggle.setChecked(timeFormat12H);
        temperatureToggle.setChecked(temperatureF);
        // A non-empty pattern is shown as a preview of the current time in that pattern, not as
        // the pattern text.
        dateFormatText.setText(dateFormat.isEmpty() ? context.getString(R.string.lbl_system) : UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        distanceFormatText.setText(WeatherUtils.getWindSpeedUnit(context, WindSpeed.valueOf(windSpeedUnit)));
        pressureFormatText.setText(WeatherUtils.getPressureUnit(context, Pressure.valueOf(pressureUnit)));
        precipitationFormatText.setText(WeatherUtils.getPrecipitationUnit(context, Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the current window attributes and then overrides only the size and gravity, so
        // the dialog spans the full width, fits its content in height and is centred.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        // Reloads the stored values, replacing any unsaved picks made before this call.
        loadSettings();
    }

    private void saveSettings() {
        // Every setting is written and its notifier fired on each save, whether or not the user
        // changed it.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", String.valueOf(temperatureF), getActivity());
        // Rescheduling runs only when KEY_ONGOING_NOTIFICATION is true, so a missing key skips it.
        if (PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", getActivity())) {
            AlarmScheduler.cancelNotifications(getActivity());
            AlarmScheduler.scheduleNotifications(getActivity());
        }
        WeatherUtils.updateAllWidgets(getContext());
        WeatherCacheUtils.onTemperatureUnitChanged();
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(timeFormat12H), getActivity());
        WeatherUtils.updateAllWidgets(getContext());
        ForecastSync.onTimeFormatChanged();
        if (PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", getActivity())) {
            AlarmScheduler.cancelNotifications(getActivity());
            AlarmScheduler.scheduleNotifications(getActivity());
        }
        // An empty dateFormat is stored as it is, which keeps the system format on the next load.
        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        ForecastSync.onDateFormatChanged();
        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        WidgetUpdater.onWindSpeedUnitChanged();
        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        PressureUnitNotifier.notifyChanged();
        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        PrecipitationUnitNotifier.notifyChanged();

        // onBackPressed on getActivity() is called only after every value has been written and every
        // notifier fired.
        getActivity().onBackPressed();
    }

    private void showDateFormatDialog() {
        List<String> content = new ArrayList<>();
        // Each entry shows the current time in one pattern, followed by the pattern in
        // parentheses. List position i therefore maps straight back to Constants.DATE_FORMATS[i].
        for (int i = 0; i < Constants.DATE_FORMATS.length; i++) {
            content.add(UtilsLib.getDateTime(System.currentTimeMillis(), Constants.DATE_FORMATS[i]) + " (" + Constants.DATE_FORMATS[i] + ")");
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(content)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Only the field and its preview change here; the value is stored later by
                        // saveSettings.
                        dateFormat = Constants.DATE_FORMATS[position];
                        dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
                    }
                })
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private void showWindSpeedDialog() {
        if (windSpeedOptions == null) {
            windSpeedOptions = WindSpeed.getList(context);
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_format)
                .items(windSpeedOptions)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The mapping is fixed: position 0 is Mph, 1 is Kmh and 2 is Ms. It relies
                        // on WindSpeed.getList listing its labels in that order, and any other
                        // position leaves the unit unchanged.
                        if (position == 0) {
                            windSpeedUnit = WindSpeed.Mph.toString();
                            distanceFormatText.setText(WeatherUtils.getWindSpeedUnit(context, WindSpeed.Mph));
                        } else if (position == 1) {
                            windSpeedUnit = WindSpeed.Kmh.toString();
                            distanceFormatText.setText(WeatherUtils.getWindSpeedUnit(context, WindSpeed.Kmh));
                        } else if (position == 2) {
                            windSpeedUnit = WindSpeed.Ms.toString();
                            distanceFormatText.setText(WeatherUtils.getWindSpeedUnit(context, WindSpeed.Ms));
                        }
                    }
                })
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private void showPressureDialog() {
        if (pressureOptions == null) {
            pressureOptions = Pressure.getList(context);
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_format)
                .items(pressureOptions)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Positions map to mmHg, inHg, hPa and mbar in that order, matching the
                        // order of Pressure.getList. Other positions change nothing.
                        if (position == 0) {
                            pressureUnit = Pressure.mmHg.toString();
                            pressureFormatText.setText(WeatherUtils.getPressureUnit(context, Pressure.mmHg));
                        } else if (position == 1) {
                            pressureUnit = Pressure.inHg.toString();
                            pressureFormatText.setText(WeatherUtils.getPressureUnit(context, Pressure.inHg));
                        } else if (position == 2) {
                            pressureUnit = Pressure.hPa.toString();
                            pressureFormatText.setText(WeatherUtils.getPressureUnit(context, Pressure.hPa));
                        } else if (position == 3) {
                            pressureUnit = Pressure.mbar.toString();
                            pressureFormatText.setText(WeatherUtils.getPressureUnit(context, Pressure.mbar));
                        }
                    }
                })
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private void showPrecipitationDialog() {
        if (precipitationOptions == null) {
            precipitationOptions = Precipitation.getList(context);
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_format)
                .items(precipitationOptions)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 0 is mm and position 1 is in. Any other position leaves
                        // precipitationUnit as it was.
                        if (position == 0) {
                            precipitationUnit = Precipitation.mm.toString();
                            precipitationFormatText.setText(WeatherUtils.getPrecipitationUnit(context, Precipitation.mm));
                        } else if (position == 1) {
                            precipitationUnit = Precipitation.in.toString();
                            precipitationFormatText.setText(WeatherUtils.getPrecipitationUnit(context, Precipitation.in));
                        }
                    }
                })
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    @Override
    public void onClick(View v) {
        // The done button is the only path to saveSettings. The rows open pickers, and clicks with
        // any other id are ignored.
        switch (v.getId()) {
            case R.id.btn_done:
                saveSettings();
                break;
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
        }
    }

}
