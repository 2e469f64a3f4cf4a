/*
 * Shows the settings screen: its rows open the personal-info and change-password screens, its
 * toggle mirrors the boolean preference "key.mms.notification", and its logout button ends the
 * session after a confirmation dialog. onCreate builds the views before it wires the listeners,
 * because initListeners uses the fields that initViews fills. Each time the screen returns,
 * onResume reloads the toggle from preferences. The toggle's listener writes every change back, so
 * the switch and the preference share one state.
 */
package com.peltelio.yidaocar.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.account.SessionManager;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.MainActivity;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.MessageDialog;
import com.peltelio.yidaocar.utility.CommonUtils;

/**
 * 设置主界面
 */
public class SettingMainActivity extends BaseNetActivity implements View.OnClickListener {
	private RelativeLayout personSettingLayout;// 个人信息设置
	private RelativeLayout newAlertsLayout;// 新消息通知
	private RelativeLayout fixPwLayout; // 修改登录密码
	/**
	 * Mirrors the "key.mms.notification" preference, and its background image is swapped on every
	 * change.
	 */
	private ToggleButton notificationSwitch;
	private Button logoutButton;// 退出登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		// Must run before initListeners, which dereferences the views found here; swapping the two
		// calls would throw NullPointerException.
		initViews();
		initListeners();
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		ComTitleLayout title = (ComTitleLayout) findViewById(R.id.comTitleId);
		TextView mTitle = title.getMiddleText();
		mTitle.setText(R.string.main_menu_norset);
		
		personSettingLayout = (RelativeLayout) findViewById(R.id.rl_person_setting);
		newAlertsLayout = (RelativeLayout) findViewById(R.id.rl_new_alerts);
		fixPwLayout = (RelativeLayout)findViewById(R.id.rl_fix_use_pw);
		notificationSwitch = (ToggleButton) findViewById(R.id.switchbutton);
		logoutButton = (Button) findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this);
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		personSettingLayout.setOnClickListener(this);
		newAlertsLayout.setOnClickListener(this);
		fixPwLayout.setOnClickListener(this);
		// Each change swaps the switch image and saves the new state under the same key that
		// onResume reads, so the choice survives leaving the screen.
		notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				   if (isChecked) {
					   notificationSwitch.setBackgroundResource(isChecked ? R.mipmap.bg_switch_on : R.mipmap.bg_switch_off);
					   AppState.prefsHelper.putBoolean("key.mms.notification", true);
			        } else {
			        	notificationSwitch.setBackgroundResource(isChecked ? R.mipmap.bg_switch_on : R.mipmap.bg_switch_off);
			            AppState.prefsHelper.putBoolean("key.mms.notification", false);
			        }
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the password case uses this intent; the personal-info case builds its own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_person_setting:// 个人信息
			Intent userIntent = new Intent(this, PersonalInfoActivity.class);
			startActivity(userIntent);
			break;
		case R.id.rl_fix_use_pw: //修改登录密码
			intent.setClass(this, ModfiyLoginPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logout:// 退出
			logout();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Defaults to true, so notifications appear on until the user turns them off. setChecked
		// fires the listener above only when the state actually changes, which also sets the
		// matching background.
		if(AppState.prefsHelper.getBoolean("key.mms.notification", true))
			notificationSwitch.setChecked(true);
		else
			notificationSwitch.setChecked(false);
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// 判断是否登录过
		 if(!LoginManager.hasSavedCredentials()) {
			// 未登录过
			CommonUtils.showMessage("已退出");
		}else{
			//已登录过
			final MessageDialog.ConfirmDialog confirmDialog = new MessageDialog.ConfirmDialog(this);
			// Shown only when saved credentials exist; without them the method just shows the
			// "已退出" message.
			confirmDialog.setTitle(R.string.login_title_log_out);
			confirmDialog.setMessage(R.string.login_logout_prompt);
			confirmDialog.setPositiveButton(R.string.str_bnt_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ends the session first and then opens MainActivity; this activity itself is
					// not finished here.
					SessionManager.getInstance().logoutAndNotify();
					Intent startMainIntent = new Intent(SettingMainActivity.this, MainActivity.class);
					startActivity(startMainIntent);
				}
			});
			confirmDialog.setNegativeButton(R.string.str_bnt_cancel, null);
			confirmDialog.create().show();
		}
	}

	/**
	 * Callback required by the base class; this screen sends no requests of its own, so there is
	 * nothing to handle.
	 */
	@Override
	public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {
		
	}

	@Override
	public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {
		
	}

}
