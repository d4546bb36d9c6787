/*
 * Shared activity base that registers each instance with the weather cache on create and
 * unregisters it on destroy, and keeps a static reference to the latest instance to be created or
 * resumed. It hides the soft keyboard when a tap ends outside a focused text field. It passes
 * activity results to every fragment before the base class sees them. The back key goes through
 * finishOnce, whose flag onStop clears again.
 */
package com.weather.forecast.weatherchannel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.forecast.weatherchannel.network.ActivityCallback;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.weather.WeatherConstants;
import com.weather.forecast.weatherchannel.weather.data.listener.DataRefreshListener;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener,
		ActivityCallback, DataRefreshListener {
	/**
	 * Points at the last BaseActivity to run onCreate or onResume; onDestroy here does not reset
	 * it.
	 */
	private static BaseActivity currentActivity;
	/**
	 * Guards finishOnce so that finish is requested once; onStop sets it back to false.
	 */
	private boolean finishing = false;

	public BaseActivity() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Focus is read before dispatch so the keyboard is only hidden when an EditText had focus
		// before the touch and something still has focus after it.
		View focusBefore = getCurrentFocus();
		boolean handled = super.dispatchTouchEvent(ev);

		if (focusBefore instanceof EditText && getCurrentFocus() != null) {
			View focused = getCurrentFocus();
			int screenLocation[] = new int[2];
			focused.getLocationOnScreen(screenLocation);
			// Converts the raw screen position into the focused view's parent coordinates. A touch
			// at raw x 300 on a view whose left is 10 and whose screen x is 110 gives 300 + 10 -
			// 110 = 200, which is then tested against left and right.
			float eventX = ev.getRawX() + focused.getLeft() - screenLocation[0];
			float eventY = ev.getRawY() + focused.getTop() - screenLocation[1];

			// Only a finger lift outside the focused view's bounds hides the keyboard, so taps
			// inside the field keep it open.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (eventX < focused.getLeft() || eventX >= focused.getRight()
							|| eventY < focused.getTop() || eventY > focused.getBottom())) {
				// Any failure while hiding the keyboard is ignored, so the dispatch result is
				// still returned.
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception e) {
				}
			}
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		currentActivity = this;
		// Paired with the unregister call in onDestroy.
		WeatherConstants.WeatherCacheUtils.register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
	}

	@Override
	public void onDataRefresh() {
	};

	@Override
	public void onSuccess(RequestType requestType,
			String resultString, String extra) {
	}

	@Override
	public void onError(RequestType requestType, int code,
			String message) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			// Forwards the result to each non-null fragment first. Any exception from the fragment
			// list or from a fragment is swallowed, so super still runs.
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		} catch (Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		finishing = false;
	}

	@Override
	protected void onDestroy() {
		WeatherConstants.WeatherCacheUtils.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed here: finishOnce closes the activity, and false is returned without
			// calling the base onKeyDown.
			result = false;
			finishOnce();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	public Context getAppContext() {
		return this;
	}

	public static BaseActivity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * The synchronized method and the flag together make repeated back presses before onStop reach
	 * finish only once.
	 */
	protected synchronized void finishOnce() {
		if (!finishing) {
			finishing = true;
			super.finish();
		}
		return;
	}
}
