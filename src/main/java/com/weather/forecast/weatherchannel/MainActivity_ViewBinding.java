/*
 * ButterKnife binding that looks up the progress_loading view as a FrameLayout and stores it in
 * the activity's mProgressLoading field. unbind clears that field and the target reference.
 */
package com.weather.forecast.weatherchannel;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.forecast.weatherchannel.pro.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;
        target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) {
            // A second unbind finds the target already null and fails here instead of silently
            // doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mProgressLoading = null;
    }
}
