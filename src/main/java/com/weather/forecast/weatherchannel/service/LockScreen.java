/*
 * Shows a full-screen weather lock screen as system windows drawn by a service. onCreate inflates
 * the layout and calls canShowOverlay, which either adds a zero-size overlay window and the
 * content window or, on M and above without overlay permission, opens the permission settings,
 * after which the service stops. It then shows the weather cached in preferences, and
 * loadWeatherData either reuses stored weather for the first saved address, when under 15 minutes
 * old, or requests fresh data answered in onSuccess. Swiping the layout open and several buttons
 * dismiss the screen through stopSelf followed by a direct onDestroy, which removes both windows.
 */
package com.weather.forecast.weatherchannel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.BaseApplication;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.adapter.LockScreenPagerAdapter;
import com.weather.forecast.weatherchannel.network.ActivityCallback;
import com.weather.forecast.weatherchannel.network.RequestType;
import com.weather.forecast.weatherchannel.network.WeatherRequest;
import com.weather.forecast.weatherchannel.util.AppLinks;
import com.weather.forecast.weatherchannel.util.NotificationScheduler;
import com.weather.forecast.weatherchannel.util.WeatherBackgroundMapper;
import com.weather.forecast.weatherchannel.util.WeatherUtils;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.pro.R;
import com.weather.forecast.weatherchannel.weather.listener.ActionListener;
import com.weather.forecast.weatherchannel.weather.listener.LockScreenPageCallback;
import com.weather.forecast.weatherchannel.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.List;

public class LockScreen extends Service implements Response.ErrorListener, LockScreenPagerAdapter.RefreshListener, ActivityCallback, ActionListener, LockScreenPageCallback {

	/**
	 * Fetched in onCreate before the windows are added; onDestroy sets it to null so that a second
	 * onDestroy skips window removal.
	 */
	private WindowManager windowManager;
	private View contentView;
	/**
	 * Empty view placed in its own zero-size window next to contentView.
	 */
	private View overlayView;
	private Context context;
	private ViewPager viewPager;
	private LockScreenPagerAdapter pagerAdapter;
	/**
	 * Starts as an empty Address, so loadWeatherData checks its geometry before use; it is
	 * replaced by the first saved address when one exists.
	 */
	private Address address = new Address();
	private WeatherEntity weatherEntity;
	private SwipeRefreshLayout refreshLayout;
	private SwipeLayout swipeLayout;
	private ImageView backgroundImage;
	private CirclePageIndicatorLockScreen pageIndicator;
	private NotificationScheduler notificationScheduler;
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Returns false only on M and above without overlay permission, after opening the settings
	 * screen; in every other case it also adds both windows as a side effect.
	 */
	public boolean canShowOverlay() {

		boolean hasPermission = true;

		/**
		 * Code for M and above case
		 */
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!Settings.canDrawOverlays(this)) {
				//open the settings screen to request the overlay permission
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				hasPermission = false;
			} else {
				//permission already granted, add the overlay windows
				addOverlayViews();
			}
		} else {// case below M
			addOverlayViews();
		}

		return hasPermission;
	}
	
	public void addOverlayViews() {

		final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
				0, 
				0,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                40,
                PixelFormat.TRANSLUCENT);
			
		WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
		// The overlay view is added through a separately fetched WindowManager; onDestroy removes it
		// together with contentView.
		manager.addView(overlayView, windowParams);
		
		// Full-screen window; FLAG_NOT_TOUCH_MODAL lets touches outside it reach windows behind,
		// and FLAG_WATCH_OUTSIDE_TOUCH still reports them as outside events.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, 
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
			
		// Relies on onCreate having set windowManager and inflated contentView before
		// canShowOverlay runs.
		windowManager.addView(contentView, params);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		context = this;
		notificationScheduler = new NotificationScheduler(context);

		// overlayView, windowManager and contentView must exist before canShowOverlay, because it
		// adds them to the screen.
		overlayView = new View(this);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.activity_lock_screen, null);

		if(canShowOverlay()) {

			bindViews();

			// The cached entity may be null; the pager is then built with no data until
			// loadWeatherData delivers some.
			weatherEntity = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>(){}.getType(), context);
			bindWeatherEntity(weatherEntity);
			loadWeatherData();

			int sdk = Build.VERSION.SDK_INT;
			// Honeycomb only hides the status bar; from Ice Cream Sandwich on, the layout is also
			// laid out under, and hides, the navigation bar in sticky immersive mode.
			if(sdk >= Build.VERSION_CODES.HONEYCOMB && sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				contentView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
			} else if(sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		} else {
			stopSelf();
		}
	}

	private void bindViews() {

		swipeLayout = contentView.findViewById(R.id.view_main_lock_screen);
		refreshLayout = contentView.findViewById(R.id.swipe_refresh_lock_screen);
		viewPager = contentView.findViewById(R.id.viewpager_lock_screen);
		backgroundImage = contentView.findViewById(R.id.iv_background);
		pageIndicator = contentView.findViewById(R.id.indicator_lock);

		// A 5dp indicator radius in pixels, for example 10px at density 2.0.
		float radius = 5F * getResources().getDisplayMetrics().density;
		pageIndicator.setRadius(radius);

		// Pull-to-refresh stays disabled; setRefreshing is used only as a progress spinner while a
		// request runs.
		refreshLayout.setEnabled(false);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadWeatherData();
			}
		});

		setupLeftSwipe();
		WeatherUtils.loadImage(context, WeatherUtils.backgroundRes, backgroundImage);
	}

	/**
	 * Only a left-edge drag of img_background is allowed, used on the first page.
	 */
	private void setupLeftSwipe() {

		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
		swipeLayout.setLeftSwipeEnabled(true);
		swipeLayout.setRightSwipeEnabled(false);
		swipeLayout.setBottomSwipeEnabled(false);
		swipeLayout.setTopSwipeEnabled(false);
	}

	/**
	 * Mirror of setupLeftSwipe, allowing only a right-edge drag.
	 */
	private void setupRightSwipe() {

		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
		swipeLayout.setLeftSwipeEnabled(false);
		swipeLayout.setRightSwipeEnabled(true);
		swipeLayout.setTopSwipeEnabled(false);
		swipeLayout.setBottomSwipeEnabled(false);
	}

	/**
	 * Page 0 swipes left and page 1 swipes right; any other page keeps the previous direction.
	 */
	private void updateSwipeDirection() {

		if(viewPager.getCurrentItem() == 0) {
			setupLeftSwipe();
		} else if(viewPager.getCurrentItem() == 1) {
			setupRightSwipe();
		}
	}

	/**
	 * Without a saved address the previous one is kept; without network only a toast is shown and
	 * nothing is requested.
	 */
	private void loadWeatherData() {

		List<Address> addresses = ApplicationModules.getAddressList(context);
		if(addresses != null && !addresses.isEmpty())
			address = addresses.get(0);

		if(address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {

			final double lat = address.getGeometry().getLocation().getLat();
			final double lng = address.getGeometry().getLocation().getLng();

			if(WeatherUtils.isNetworkAvailable(this)) {

				weatherEntity = ApplicationModules.getInstants().getWeatherData(this, lat, lng);

				// Fifteen minutes is 900000 ms, so data updated 10 minutes ago is reused and data
				// from 20 minutes ago triggers a network request.
				if(weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < DateUtils.MINUTE_IN_MILLIS * 15) {
					/**
					 * Use data from database
					 */
					DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
					weatherEntity.setAddressFormatted(address.getFormatted_address());
					bindWeatherEntity(weatherEntity);
					refreshLayout.setRefreshing(false);
				} else {
					/**
					 * Request data from network
					 */
					refreshLayout.setRefreshing(true);
					WeatherRequest weatherRequest = new WeatherRequest(RequestType.LOCK_WEATHER, this);
					weatherRequest.requestWeather(lat, lng, 0L);
				}
			} else {
				Toast.makeText(this, context.getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onAction(View view, boolean isDetails) {

		switch (view.getId()) {

			case R.id.iv_camera_lock:

				// If the app process is not running it is launched; if it runs in the background,
				// the current MainActivity is finished and replaced in a cleared task; in the
				// foreground nothing is launched. In every case the lock screen then closes.
				if(!WeatherUtils.isProcessRunning(context, "com.weather.forecast.weatherchannel.pro")) {
					Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.weather.forecast.weatherchannel.pro");
					if(launchIntent != null) {
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(launchIntent);
					}
				} else if(!BaseApplication.isInForeground()) {
					MainActivity.getInstance().finish();
					Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}

				stopSelf();
				// onDestroy is called directly after stopSelf so the windows are removed at once; it
				// runs again when the service stops, and then finds nothing left to remove.
				onDestroy();
				break;
			case R.id.tvDoneLock:

				// Done dismisses only when "KEY_LOCK_SCREEN" is false, and then broadcasts the
				// unlock action.
				if(!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)){
					stopSelf();
					onDestroy();
					sendBroadcast(new Intent("com.weather.forecast.weatherchannel.pro.weather.unlock"));
				}

				break;
			case R.id.iv_share_details_lock:
				stopSelf();
				onDestroy();
				// The windows are removed before the share sheet opens, so it is not covered by
				// the overlay.
				AppLinks.shareApp(context);
				break;
			case R.id.iv_rate_details_lock:
				stopSelf();
				onDestroy();
				AppLinks.openAppStore(context);
				break;
			case R.id.iv_unlock:
				stopSelf();
				onDestroy();
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both windows are removed in one try, so if removing overlayView throws, contentView is
		// not removed; windowManager is cleared either way.
		if(contentView != null && windowManager != null) {
			try {
				windowManager.removeView(overlayView);
				windowManager.removeView(contentView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			windowManager = null;
		}

		try {
			// When no adapter was created the call throws, and the exception is only logged.
			pagerAdapter.unregisterTimeReceiver();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	@Override
	public void onSuccess(RequestType type, String jsonResponse, String url) {

		// Responses of any other request type are ignored.
		if(type.equals(RequestType.LOCK_WEATHER)) {

			refreshLayout.setRefreshing(false);

			// A null parse result stops the spinner and leaves the pages unchanged.
			this.weatherEntity = WeatherUtils.parseWeatherEntity(jsonResponse);

			if(this.weatherEntity != null) {

				// Stamped now, so loadWeatherData treats this data as fresh for the next 15
				// minutes.
				this.weatherEntity.setUpdatedTime(System.currentTimeMillis());

				if(address != null) {
					this.weatherEntity.setAddressFormatted(address.getFormatted_address());

					// The coordinates are turned into strings to build the cache key that
					// getWeatherData is later read under.
					String latStr = String.valueOf(address.getGeometry().getLocation().getLat());
					String lngStr = String.valueOf(address.getGeometry().getLocation().getLng());
					ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getKeyWeatherData(latStr, lngStr), weatherEntity);
				}
				// Bound after the place name is set, so the pages show the fetched place.
				bindWeatherEntity(this.weatherEntity);

				WeatherUtils.loadImage(context, WeatherBackgroundMapper.getBackgroundResource(this.weatherEntity.getCurrently().getIcon()), backgroundImage);
			}

			refreshLayout.setRefreshing(false);
		}
	}

	private void bindWeatherEntity(WeatherEntity weatherEntity) {

		if(weatherEntity != null) {

			String address = weatherEntity.getAddressFormatted();

			// The adapter is created once; later calls only pass new data through refreshData.
			if(pagerAdapter == null) {
				pagerAdapter = new LockScreenPagerAdapter(this, weatherEntity, address, this, this, this, notificationScheduler, viewPager);
				viewPager.setAdapter(pagerAdapter);

				pageIndicator.setViewPager(viewPager);
			}

			WeatherUtils.loadImage(context, WeatherBackgroundMapper.getBackgroundResource(weatherEntity.getCurrently().getIcon()), backgroundImage);
		} else {
			if(pagerAdapter == null) {
				// A null entity still gets a pager, so the lock screen has pages before any data
				// exists.
				pagerAdapter = new LockScreenPagerAdapter(this, null, null, this, this, this, notificationScheduler, viewPager);
				viewPager.setAdapter(pagerAdapter);

				pageIndicator.setViewPager(viewPager);
			}
		}

		pagerAdapter.refreshData(weatherEntity);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				updateSwipeDirection();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
			@Override
			public void onStartOpen(SwipeLayout layout) {
			}
			@Override
			public void onOpen(SwipeLayout layout) {
				// Fully opening the swipe layout dismisses the lock screen.
				dismissLockScreen();
			}
			@Override
			public void onStartClose(SwipeLayout layout) {
			}
			@Override
			public void onClose(SwipeLayout layout) {

				// Restores the full opacity that onUpdate faded during a cancelled swipe.
				viewPager.setAlpha(1f);
			}
			@Override
			public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

				// Fades the pager with drag distance: an offset of 0 gives alpha 1, 150 gives 0.5
				// and 300 gives 0.
				int deltaX = Math.abs(leftOffset);
				int actualDelta = 300 - deltaX;
				float fadeFactor = actualDelta / 300f;

				viewPager.setAlpha(fadeFactor);
			}
			@Override
			public void onHandRelease(SwipeLayout layout, float xvel, float yvel) { }
		});
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Errors only stop the spinner; the pages already shown stay as they are.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onError(RequestType type, int error, String url) {
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onRefresh() {

		if(!WeatherUtils.isProcessRunning(context, "com.weather.forecast.weatherchannel.pro")) {
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.weather.forecast.weatherchannel.pro");
			if(launchIntent != null) {
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(launchIntent);
			}
		} else if(!BaseApplication.isInForeground()) {
			MainActivity.getInstance().finish();
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		stopSelf();
		onDestroy();
	}

	@Override
	public void disallowParentIntercept() {
		// Stops the pager's parents, such as the swipe layout, from taking over the current touch
		// gesture.
		viewPager.requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void dismissLockScreen() {
		// Closes the lock screen at once by removing the windows, instead of waiting for the
		// service to be destroyed.
		stopSelf();
		onDestroy();
	}
}
