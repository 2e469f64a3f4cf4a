/*
 * Makes every subclass screen close itself when the "action.ydycsbt.login.ok.to.finish" broadcast
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy, so subclasses
 * must call through to both super methods.
 */
package com.peltelio.yidaocar.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltelio.yidaocar.ui.base.BaseNetActivity;

/**
 * 接收广播基类
 *
 */
public abstract class BroadcastBaseActivity extends BaseNetActivity {

	private BroadcastReceiver loginReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginReceiver = new LoginBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.ydycsbt.login.ok.to.finish");
		registerReceiver(loginReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
	}

	public class LoginBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action finishes the screen, and other intents are ignored.
			if (!TextUtils.isEmpty(action) && action.equals("action.ydycsbt.login.ok.to.finish")) {
				finish();
			}
		}
	}

}
