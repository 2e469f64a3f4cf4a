/*
 * Resets an account password with a phone number, an SMS code and a new password. The get-code
 * button checks the phone number and requests a code, and a 200 reply starts a 60-second countdown
 * that keeps the button disabled. The submit button checks all three fields and sends the reset,
 * and a 200 reply copies the saved reset name into the login-name preference, broadcasts the
 * login-finish action and opens LoginActivity. Both replies come back through onNetroidSuccess,
 * which routes on the request type.
 */
package com.peltelio.yidaocar.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

/**
 * 忘记密码界面
 */
public class ForgetPwdActivity extends BroadcastBaseActivity implements View.OnClickListener {
	private EditText nameEdit;
	private EditText pwdEdit;
	private EditText codeEdit;
	private Button getCodeButton;
	private Button submitButton;
	
	private String resetPwdApi = "resetpwd"; // 发送手机验证码
	private String resetPwdCommitApi = "resetpwcommit"; //提交重置信息
	
	/**
	 * This counter belongs to the countdown handler: the handler reads and lowers it on each tick,
	 * and startCountdown sets it back to 60.
	 */
	private int countdownSeconds = 0; //验证码倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// super.onCreate has already registered the finish receiver, so finishing here still
		// reaches onDestroy, which unregisters it.
		if (AppState.context == null) {
			finish();
			return;
		}
		
		setContentView(R.layout.login_forgetpwd);

		initViews();

		fillSavedName();

		bindListeners();
	}

	@Override
	protected void onDestroy() {
		if(mMsgHandler != null){
			// Pending countdown ticks are dropped so none of them touches the button after the
			// screen is destroyed.
			mMsgHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	private void initViews() {
		ComTitleLayout titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
		titleLayout.getMiddleText().setText(R.string.forgetpwd_title);

		nameEdit = (EditText) findViewById(R.id.name);
		codeEdit = (EditText) findViewById(R.id.inputverifycodeet);
		pwdEdit = (EditText) findViewById(R.id.pwd);

		getCodeButton = (Button) findViewById(R.id.bnt_get_verify);
		submitButton = (Button) findViewById(R.id.bnt_pwd_ok);
	}

	private void fillSavedName(){
		// Puts a name saved under the temporary reset key into the phone field, and leaves the
		// field alone when no name was saved.
		String name = AppState.prefsHelper.getString("key.temp.reset.pwd.name", null);
		if(!TextUtils.isEmpty(name)){
			nameEdit.setText(name);
		}
	}
	
	private void bindListeners(){
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnt_get_verify: //发送验证码
			requestVerifyCode();
			break;
		case R.id.bnt_pwd_ok: //提交重置密码
			submitNewPassword();
			break;
		default:
			break;
		}
	}

	private void requestVerifyCode(){
		final String name = nameEdit.getText().toString().trim();

		if (TextUtils.isEmpty(name)) { //输入不为空
			CommonUtils.showMessage(getString(R.string.login_prompt_name_empty));
			nameEdit.setFocusable(true);
			return;
		} else if (!CommonUtils.isPhoneNumber(name)) { //格式校验
			CommonUtils.showMessage(getString(R.string.login_prompt_name_format_error));
			nameEdit.setFocusable(true);
			return;
		}

		// The progress dialog opens only when the request call returns true, and it is keyed by
		// the same API tag.
		if (nKit.requestResetPasswordCode(name, resetPwdApi, this)) {
			showProgressDialog("", resetPwdApi, BaseNetActivity.TypeKit.NETROID);
		}
	}

	private void submitNewPassword(){
		final String name = nameEdit.getText().toString().trim();

		if (TextUtils.isEmpty(name)) { //输入不为空
			CommonUtils.showMessage(getString(R.string.login_prompt_name_empty));
			nameEdit.setFocusable(true);
			return;
		} else if (!CommonUtils.isPhoneNumber(name)) { //格式校验
			CommonUtils.showMessage(getString(R.string.login_prompt_name_format_error));
			nameEdit.setFocusable(true);
			return;
		}

		final String code = codeEdit.getText().toString().trim();

		if (TextUtils.isEmpty(code)) { //输入不为空
			CommonUtils.showMessage(getString(R.string.register_prompt_pincode_error));
			return;
		}

		final String pwd = pwdEdit.getText().toString().trim();

		if (TextUtils.isEmpty(pwd)) { //输入不为空
			CommonUtils.showMessage(getString(R.string.login_account_pwd_tip));
			return;
		} else if (!CommonUtils.isAlphanumeric(pwd)) { //格式校验
			CommonUtils.showMessage(getString(R.string.register_prompt_pwd_format_error));
			pwdEdit.setFocusable(true);
			return;
		}

		if (nKit.resetPassword(name, pwd, code, resetPwdCommitApi, this)) {
			showProgressDialog("", resetPwdCommitApi, BaseNetActivity.TypeKit.NETROID);
		}
	}
	
	private void startCountdown(){
		// Any earlier countdown chain is stopped before a new handler replaces it, so only one
		// chain can change the button.
		if(mMsgHandler != null){
			mMsgHandler.removeCallbacksAndMessages(null);
		}

		mMsgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Removing queued ticks keeps exactly one tick pending at a time.
					removeMessages(1);
					// Starting at 60, the ticks show "60秒" down to "1秒" one second apart, and the
					// tick that finds 0 re-enables the button, about 60 seconds in all.
					if (countdownSeconds <= 0) {
						getCodeButton.setClickable(true);
						getCodeButton.setText("重新获取");
						countdownSeconds = 0;
						break;
					}

					getCodeButton.setText(countdownSeconds+"秒");

					countdownSeconds--;

					mMsgHandler.sendEmptyMessageDelayed(1, 1000);
					break;
				}
				super.handleMessage(msg);
			};
		};

		getCodeButton.setClickable(false);
		countdownSeconds = 60;
		// The first tick comes after 100 ms, so the count shows almost at once.
		mMsgHandler.sendEmptyMessageDelayed(1, 100);
	}

	//获取手机验证码返回
	private void onResetPwdResult(int code){
		if (code == 200) {
			startCountdown();
		}
	}

	//重置密码结果
	private void onResetCommitResult(int code){
		if (code == 200) {
			String name = AppState.prefsHelper.getString("key.temp.reset.pwd.name", null);
			AppState.prefsHelper.putString("key.account.login.name", name);

			// This broadcast finishes every open BroadcastBaseActivity, this screen included,
			// before a new login screen is started.
			sendBroadcast(new Intent("action.ydycsbt.login.ok.to.finish"));

			CommonUtils.showMessage("密码修改成功，请重新登录");

			LoginActivity.launch(this);
		}
	}

	@Override
	public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {
	}

	@Override
	public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {
		switch (type) {
		case RESEND_SMS:
			onResetPwdResult(result.getCode());
			break;
		case RESET_PW_COMMIT:
			onResetCommitResult(result.getCode());
			break;
		default:
			break;
		}
	}

}
