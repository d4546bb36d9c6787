/*
 * Base activity that hides the soft keyboard when a touch is released outside a focused text
 * field, and forwards activity results to its fragments. From onCreate to onDestroy it stays
 * registered with two shared listener registries in WeatherConstants, for current weather and for
 * radar. It builds a loading dialog when created and dismisses both dialog fields when destroyed.
 * The unit-change callbacks and three view hooks are empty, so subclasses and hosted layouts can
 * override them.
 */
package com.weather.forecast.weatherchannel.radar.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.weather.listener.current.CurrentWeatherListener;
import com.weather.forecast.weatherchannel.weather.listener.radar.RadarListener;

public abstract class BaseActivity extends AppCompatActivity implements ActivityHost, CurrentWeatherListener, RadarListener {
    /**
     * Built once in onCreate, then dismissed and set to null in onDestroy.
     */
    private MaterialDialog loadingDialog;
    private ProgressDialog progressDialog;

    /**
     * Hides the soft keyboard when a touch ends outside the focused {@link EditText}.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        View currentFocus = getCurrentFocus();
        // The focus is read before dispatch so only a touch that began with an EditText focused
        // can hide the keyboard, and only while some view still has focus after it; the dispatch
        // result is returned unchanged.
        boolean handled = super.dispatchTouchEvent(motionEvent);
        if (currentFocus instanceof EditText && getCurrentFocus() != null) {
            View focusedView = getCurrentFocus();
            int[] location = new int[2];
            focusedView.getLocationOnScreen(location);
            // Converts the screen touch point into the focused view's parent coordinates so it can
            // be compared with getLeft, getRight, getTop and getBottom. For example, a view at
            // screen x 100 with left 20, touched at raw x 50, gives 50 + 20 - 100 = -30, which is
            // left of 20 and so outside.
            float rawX = motionEvent.getRawX() + focusedView.getLeft() - location[0];
            float rawY = motionEvent.getRawY() + focusedView.getTop() - location[1];
            // The keyboard hides only when the touch is released outside the field.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && (rawX < focusedView.getLeft() || rawX >= focusedView.getRight() || rawY < focusedView.getTop() || rawY > focusedView.getBottom())) {
                // Any exception from the focus lookup or the hide call is dropped, so the dispatch
                // result is still returned.
                try {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {
                }
            }
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initLoadingDialog();
        // Paired with the unregister calls in onDestroy, so the registries hold this activity only
        // for its lifetime.
        WeatherConstants.currentWeatherListeners.register(this);
        WeatherConstants.radarListeners.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to each attached fragment before the activity's own handling; null
        // entries in the fragment list are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initLoadingDialog() {
        this.loadingDialog = WeatherUtils.buildOkDialog(this);
    }

    /**
     * Empty hook; BaseFrameLayout calls it from its constructor when it is created with this
     * activity as its context.
     */
    public void onLayoutReady() {
    }

    public  void onAttachedView(){}

    public  void onDetachedView() {

    }

    // The radar page is built with the units saved when it opened, so a unit change needs no work here.
    @Override
    public void refreshTemperature() {
    }

    /**
     * Left empty, like refreshTemperature; subclasses override these to react to a unit change.
     */
    @Override
    public void refreshWind() {
    }

    @Override
    public void refreshPressure() {
    }

    @Override
    public void refreshPrecipitation() {
    }

    public void hideProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * It only dismisses while the dialog is showing and swallows errors from dismiss, so onDestroy
     * can call it without checks.
     */
    public void hideLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            try {
                this.loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before their fields are cleared, and both listeners are removed
        // before super.onDestroy runs.
        hideProgress();
        hideLoadingDialog();
        this.loadingDialog = null;
        this.progressDialog = null;
        WeatherConstants.currentWeatherListeners.unregister(this);
        WeatherConstants.radarListeners.unregister(this);
        super.onDestroy();
    }
}
