/*
 * Runs the splash countdown. While an ad exists but is not loaded, or the app is in the
 * background, each tick waits and hides the splash view once the threshold has passed. Otherwise
 * it cancels the activity's countdown and continues, and it also continues when time runs out.
 */
package com.weather.forecast.weatherchannel;

import android.os.CountDownTimer;
import android.view.View;

class SplashCountDownTimer extends CountDownTimer {
    final MainActivity mainActivity;
    final long threshold;
    final long totalMillis;

    SplashCountDownTimer(MainActivity mainActivity, long millisInFuture, long countDownInterval, long totalMillis, long threshold) {
        super(millisInFuture, countDownInterval);
        this.mainActivity = mainActivity;
        this.totalMillis = totalMillis;
        this.threshold = threshold;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Keep waiting while the ad is not ready; hide the splash once the threshold has passed
        if (this.mainActivity.splashAd != null && (this.mainActivity.splashAd == null || !this.mainActivity.splashAd.isLoaded() || !BaseApplication.isInForeground())) {
            // Elapsed time is counted from totalMillis, not millisInFuture. With totalMillis 5000,
            // threshold 3000 and 1500 left, 3500 ms have passed, so the splash view is hidden.
            long passedTime = this.totalMillis - millisUntilFinished;
            if (passedTime >= this.threshold) {
                this.mainActivity.splashView.setVisibility(View.GONE);
            }
        } else {
            this.mainActivity.splashCountDown.cancel();
            this.mainActivity.loadAdThenContinue();
        }
    }

    @Override
    public void onFinish() {
        this.mainActivity.loadAdThenContinue();
    }
}
