/*
 * Logs a user in with a phone number and password, with a separate UI state for SMS-code login.
 * initViews binds the clicks, fills in the last saved login name and sets up the fields for the
 * current login mode. attemptLogin checks the input and sends the request, and onNetroidSuccess
 * sends both login reply types to onLoginSuccess. A 200 login reply sets the push alias,
 * broadcasts the login-finish action that closes every BroadcastBaseActivity, and for password
 * login stores a hash of the name and password. The SMS-code reply starts a countdown that locks
 * the code button and the mode toggle.
 */
package com.peltelio.yidaocar.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.Account;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.push.jiguang.JPushHelper;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BroadcastBaseActivity implements View.OnClickListener {
	private EditText nameEdit;
	private EditText pwdEdit;
	private Button loginButton;
	private Button registerButton;
	private TextView forgetPwdText;
	private TextView loginTypeText;

	//验证码登录
	private RelativeLayout smsVerifyLayout;
	private Button getSmsCodeButton;
	private EditText smsCodeEdit;
	
	private String loginApi = "sclogin"; // 账号密码登录
	private String smsSendApi = "scloginSendSms"; // 发送手机验证码
	private String smsLoginApi = "scsmslogin"; //验证码登录
	
	//输入的用户名和密码
	private String accountName;
	/**
	 * The values from the last attemptLogin are kept here so onLoginSuccess can hash exactly what
	 * was submitted.
	 */
	private String password;

	/**
	 * Decides which inputs updateLoginType shows, and whether onLoginSuccess stores the password
	 * hash.
	 */
	private boolean isSmsLogin = false;
	private int countdownSeconds = 0; //验证码倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Unlike the other screens, the layout is set before the app-context check, but the views
		// are bound only after it passes.
		setContentView(R.layout.login_login);

		if (AppState.context == null) {
			finish();
			return;
		}

		initViews();
	}

	private void initViews() {
		ComTitleLayout titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
		titleLayout.getMiddleText().setText("登录");

		nameEdit = (EditText) findViewById(R.id.name);
		pwdEdit = (EditText) findViewById(R.id.pwd);

		loginButton = (Button) findViewById(R.id.bnt_login);
		registerButton = (Button) findViewById(R.id.bnt_registerr);
		forgetPwdText = (TextView) findViewById(R.id.forgetpwd);
		loginTypeText = (TextView) findViewById(R.id.logintype);

		smsVerifyLayout = (RelativeLayout) findViewById(R.id.lay_loginsms_verifycode);
		getSmsCodeButton = (Button) findViewById(R.id.bnt_loginsms_get_verify);
		smsCodeEdit = (EditText) findViewById(R.id.loginsms_inputverifycodeet);

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPwdText.setOnClickListener(this);
		loginTypeText.setOnClickListener(this);
		getSmsCodeButton.setOnClickListener(this);

		// 尝试填入上次的用户名
		String name = AppState.prefsHelper.getString("key.account.login.name", null);
		// A null saved name leaves the field empty.
		nameEdit.setText(name);
		
		updateLoginType();
	}

	private void updateLoginType(){
		// SMS mode shows the code row in place of the password field, and password mode shows the
		// reverse.
		if(isSmsLogin){
			smsVerifyLayout.setVisibility(View.VISIBLE);
			pwdEdit.setVisibility(View.GONE);

			loginTypeText.setText(R.string.login_type_by_pin);
		}
		else{
			smsVerifyLayout.setVisibility(View.GONE);
			pwdEdit.setVisibility(View.VISIBLE);

			loginTypeText.setText(R.string.login_type_by_pwd);
		}
	}
	
	@Override
	protected void onResume() {
        super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Pending countdown ticks are cleared so none of them runs against a destroyed screen.
		if(mMsgHandler != null){
			mMsgHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	private void attemptLogin(){
		accountName = nameEdit.getText().toString().trim();
		// Both fields are read on every attempt, so a retry always uses the current text.
		password = pwdEdit.getText().toString().trim();

		if (TextUtils.isEmpty(accountName)) { //输入不为空
			CommonUtils.showMessage(getString(R.string.login_prompt_name_empty));
			nameEdit.setFocusable(true);
			return;
		} else if (!CommonUtils.isPhoneNumber(accountName)) { //格式校验
			CommonUtils.showMessage(getString(R.string.login_prompt_name_format_error));
			nameEdit.setFocusable(true);
			return;
		}
		
		if (TextUtils.isEmpty(password)) {
			CommonUtils.showMessage(getString(R.string.login_account_pwd_tip));
			pwdEdit.setFocusable(true);
			return;
		} else if (!CommonUtils.isAlphanumeric(password)) { //格式校验
			CommonUtils.showMessage(getString(R.string.login_prompt_pwd_format_error));
			return;
		}

		// The progress dialog opens only when the login call returns true.
		if (nKit.login(accountName, password, loginApi, this)) {
			showProgressDialog("", loginApi, BaseNetActivity.TypeKit.NETROID);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnt_registerr: // 去注册
			startActivity(new Intent(this, RegisterSecondActivity.class)); //二次注册
			break;
		case R.id.bnt_login: //登录
			attemptLogin();
			break;
		case R.id.forgetpwd: //忘记密码
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		default:
			break;
		}
	}

	private void onLoginSuccess(ResultBean<?> result){
		// Any code other than 200 returns early, so nothing is stored or broadcast.
		if(result.getCode() != 200){
			return ;
		}

		//登录成功
		Account loginUser = (Account) result.getResult();

		JPushHelper jPushHelper = JPushHelper.getInstance(AppState.context);

		// The push alias is bound to the returned account id.
		jPushHelper.setAlias(loginUser.id, 2);

		// Closes this screen and any other open BroadcastBaseActivity, such as the forgot-password
		// screen.
		sendBroadcast(new Intent("action.ydycsbt.login.ok.to.finish"));

		if(!isSmsLogin){
			// Only password login stores a hash here, built from the submitted name and password.
			AppState.prefsHelper.putString("key_login_password_setting", CommonUtils.hashPassword(accountName, password));
		}
	}

	private void startCountdown(){
		if(mMsgHandler != null){
			mMsgHandler.removeCallbacksAndMessages(null);
		}

		mMsgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Removing queued ticks keeps one tick pending, and each tick shows the count
					// and lowers it once a second. When the count reaches 0, both controls become
					// clickable again.
					removeMessages(1);
					if (countdownSeconds <= 0) {
						loginTypeText.setClickable(true);
						getSmsCodeButton.setClickable(true);
						getSmsCodeButton.setText("重新获取");
						countdownSeconds = 0;
						break;
					}

					getSmsCodeButton.setText(countdownSeconds+"秒");

					countdownSeconds--;

					mMsgHandler.sendEmptyMessageDelayed(1, 1000);
					break;
				}
				super.handleMessage(msg);
			};
		};

		getSmsCodeButton.setClickable(false);
		// The login-type toggle is locked too, so the mode cannot change while a code countdown is
		// running.
		loginTypeText.setClickable(false);
		countdownSeconds = 60;
		mMsgHandler.sendEmptyMessageDelayed(1, 100);
	}

	//获取手机验证码返回
	private void onSmsSendResult(int code){
		if (code == 200) {
			startCountdown();
		}
	}

	@Override
	public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {
	}

	@Override
	public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {
		switch (type) {
		// Password login and SMS-code login replies share one handler.
		case LOGIN_URL:
		case LOGIN_SMS_LOGIN:
			onLoginSuccess(result);
			break;
		case LOGIN_SMS_SEND:
			onSmsSendResult(result.getCode());
			break;
		default:
			break;
		}
	}

	/**
	 * Lets other screens open login without building the intent themselves.
	 */
	public static void launch(Context context){
		context.startActivity(new Intent(context, LoginActivity.class));
	}
}
