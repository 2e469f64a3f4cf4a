/*
 * Splash screen that waits for two events before moving on: a granted location permission and a
 * load-completed broadcast after LoaderService is started. Each event sets its flag and calls
 * navigateNext only when both flags are true, so whichever arrives last triggers navigation.
 * navigateNext keeps the splash up for at least two seconds after onCreate, then the handler opens
 * the guide or the main screen and finishes. A denied permission finishes the activity.
 */
package com.peltelio.yidaocar.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.system.LoaderService;
import com.peltelio.yidaocar.ui.base.BaseActivity;
import com.peltelio.yidaocar.utility.LocationHelper;
import com.peltelio.yidaocar.utility.Logger;

import java.util.List;

public class WelcomeActivity extends BaseActivity implements LocationHelper.LocationCallback {

	private final int requestCode = 0x1001;
	private final int splashDelayMillis = 2000;
	private long startTime = 0;
	private BroadcastReceiver loadReceiver = new LoadCompletedReceiver();
	/**
	 * Message 1 opens the guide and message 2 opens the main screen; the activity finishes after
	 * every message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startActivity(new Intent(WelcomeActivity.this,GuideActivity.class));
				break;
			case 2:
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				break;
			default:
				break;
			}
			finish();
		};
	};
	private boolean loadCompleted = false;
	private boolean permissionGranted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Without an app context the activity finishes before registering the receiver, which is
		// why onDestroy checks the same condition.
		if (AppState.context == null){
			finish();
			return;
		}
		requestPermissions();

		startTime = System.currentTimeMillis();
		Logger.error("TAG", "开始加载: " + System.currentTimeMillis());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.ydycsbt.load.completed");
		registerReceiver(loadReceiver, intentFilter);
		startService(new Intent(this, LoaderService.class));
		AppState.prefsHelper.putBoolean("key.home.isappointment", false);
	}
	@Override
	protected boolean useComTitleLayout() {
		return false;
	}

	@Override
	protected int getStateBarColor() {
		return android.R.color.transparent;
	}

	@Override
	protected void onDestroy() {
		// onCreate registers the receiver only when the app context is set.
		if (AppState.context != null) {
			unregisterReceiver(loadReceiver);
		}
		// Drops any pending navigation message so nothing starts after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private synchronized void navigateNext() {
		// Load finished 500 ms after onCreate gives a delay of 1500 ms; 2600 ms gives -600, which
		// is clamped to 0 below.
		long delay = splashDelayMillis - (int)(System.currentTimeMillis() - startTime);
		// Once the guide has been shown, the main screen is opened; otherwise the guide is.
		if (AppState.prefsHelper.getBoolean("key.has.show.guide.pager", false)) {
			handler.sendEmptyMessageDelayed(2, delay >= 0 ? delay : 0);
		} else {
			handler.sendEmptyMessageDelayed(1, delay >= 0 ? delay : 0);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		
	}
	private void requestPermissions(){
		Acp.getInstance(this).request(new AcpOptions.Builder()
				.setPermissions("android.permission.ACCESS_FINE_LOCATION").build(), new AcpListener() {
			@Override
			public void onGranted() {
				permissionGranted = true;
				if (permissionGranted && loadCompleted) { // 权限申请成功
					navigateNext();
				}
			}

			@Override
			public void onDenied(List<String> permissions) {
				permissionGranted = false;
				finish();
			}
		});
	}

	private class LoadCompletedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The flag check ignores repeated broadcasts, so navigateNext is not queued twice from
			// here.
			if ("action.ydycsbt.load.completed".equals(action) && !loadCompleted) {
				loadCompleted = true;
				// 加载完成且已获得权限时跳转
				if (loadCompleted && permissionGranted && loadCompleted) {
					navigateNext();
				}
			}
		}
	}
}
