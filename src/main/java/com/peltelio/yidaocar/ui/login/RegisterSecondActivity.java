/*
 * Second registration screen: it collects a phone number, an SMS verification code and a password,
 * checks them locally, and sends requests through nKit, whose replies come back in
 * onNetroidSuccess sorted by AType. Requesting a code starts a 60-second countdown on the code
 * button, driven by mMsgHandler. Submitting first asks for READ_PHONE_STATE through Acp and calls
 * register only once it is granted. A REG_VALIDATE reply of 200 logs in with the name and password
 * saved in AppState.prefsHelper, and a LOGIN_URL reply of 200 sends two login broadcasts.
 * accountName is shared state, rewritten from the name field on each request.
 */
package com.peltelio.yidaocar.ui.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.UrlConfig;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.base.ComWebViewActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

import java.util.List;

public class RegisterSecondActivity extends BroadcastBaseActivity implements View.OnClickListener {
    /**
     * Starts as the saved temporary registration name and is overwritten with the trimmed field
     * text whenever a code or a registration is requested.
     */
    String accountName;
    private EditText nameEdit;
    private EditText verifyCodeEdit;
    private EditText pwdEdit;
    private Button registerButton;
    private TextView agreementText;
    private CheckBox agreeCheckBox;
    private String regSecondTag = "regsecond";

    private String getVerifyTag = "getverify";
    private Button getVerifyButton;
    /**
     * Seconds left before the get-code button becomes clickable again; 0 means no countdown is
     * running.
     */
    private int countdownSeconds = 0;
    private String loginTag = "sclogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read before the context check, so it runs even when the activity then finishes
        // at once.
        accountName = AppState.prefsHelper.getString("key.temp.reg.name", null);
        if (AppState.context == null) {
            finish();
        } else {
            setContentView(R.layout.login_registersecond);
            initViews();
            fillName();
            bindListeners();
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending ticks keeps the countdown from touching the button after the activity
        // is destroyed.
        if (mMsgHandler != null) {
            mMsgHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initViews() {
        ComTitleLayout titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText(R.string.register_title);

        nameEdit = (EditText) findViewById(R.id.name);
        verifyCodeEdit = (EditText) findViewById(R.id.verifycodeet);
        pwdEdit = (EditText) findViewById(R.id.pwd);
        getVerifyButton = (Button) findViewById(R.id.bnt_get_verify);
        registerButton = (Button) findViewById(R.id.bnt_register_ok);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_reg);
        agreementText = (TextView) findViewById(R.id.tv_cb_reg);
    }

    private void fillName() {
        nameEdit.setText(accountName);
    }

    private void bindListeners() {
        getVerifyButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnt_get_verify:
                requestVerifyCode();
                break;
            case R.id.tv_cb_reg:
                //用户协议
                Intent intent = new Intent(this, ComWebViewActivity.class);
                intent.putExtra(ComWebViewActivity.EXTRA_FLAG, true);
                intent.putExtra(ComWebViewActivity.EXTRA_URL, UrlConfig.buildRegisterAgreementUrl());
                startActivity(intent);
                break;
            case R.id.bnt_register_ok:
                //注册
                submitRegister();
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        accountName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(accountName)) {
            CommonUtils.showMessage(getString(R.string.login_prompt_name_empty));
            nameEdit.setFocusable(true);
        } else if (!CommonUtils.isPhoneNumber(accountName)) {
            CommonUtils.showMessage(getString(R.string.login_prompt_name_format_error));
            nameEdit.setFocusable(true);
        } else {
            // The progress dialog, tagged getVerifyTag, depends on requestSmsCode returning true,
            // but the countdown starts either way.
            if (nKit.requestSmsCode(accountName, getVerifyTag, this)) {
                showProgressDialog("", getVerifyTag, BaseNetActivity.TypeKit.NETROID);
            }
            startCountdown();
        }
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        // Checks run in a fixed order: empty name, phone format, empty code, empty password,
        // alphanumeric password, then the agreement box. The first failure shows its prompt and
        // stops.
        accountName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(accountName)) {
            CommonUtils.showMessage(getString(R.string.register_account_name_tip));
        } else if (!CommonUtils.isPhoneNumber(accountName)) {
            CommonUtils.showMessage(getString(R.string.register_prompt_name_format_error));
        } else {
            // verifyCode and pwd are final so the permission listener below can still read them
            // when it is called later.
            final String verifyCode = verifyCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                CommonUtils.showMessage(getString(R.string.register_prompt_pincode_error));
            } else {
                final String pwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    CommonUtils.showMessage(getString(R.string.login_account_pwd_tip));
                } else if (!CommonUtils.isAlphanumeric(pwd)) {
                    CommonUtils.showMessage(getString(R.string.register_prompt_pwd_format_error));
                    pwdEdit.setFocusable(true);
                } else if (!agreeCheckBox.isChecked()) {
                    CommonUtils.showMessage("");
                } else {
                    // The register request goes out only from onGranted, after READ_PHONE_STATE is
                    // granted, and it uses the values captured here rather than reading the fields
                    // again.
                    Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.READ_PHONE_STATE).build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    //获得权限后调用注册接口
                                    if (nKit.register(accountName, pwd, verifyCode, regSecondTag, RegisterSecondActivity.this)) {
                                        showProgressDialog("", regSecondTag, BaseNetActivity.TypeKit.NETROID);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions) {

                                }
                            });
                }
            }
        }

    }


    /**
     * 开始倒计时显示
     */
    private void startCountdown() {
        // Clearing the old handler's queue before replacing the handler keeps a restart from
        // leaving two tick chains running; each restart begins again at 60.
        if (mMsgHandler != null) {
            mMsgHandler.removeCallbacksAndMessages(null);
        }
        mMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Removing any queued tick first keeps at most one pending tick for this
                        // handler.
                        removeMessages(1);
                        // Trace: with 60 set, the first tick, 100 ms after start, shows 60 and
                        // leaves 59. Each later tick, a second apart, shows the next value, so 1
                        // appears about 59.1 s in, and the tick at about 60.1 s finds 0 and makes
                        // the button clickable again.
                        if (countdownSeconds <= 0) {
                            getVerifyButton.setClickable(true);
                            getVerifyButton.setText("");
                            countdownSeconds = 0;
                        } else {
                            getVerifyButton.setText(countdownSeconds + "");
                            countdownSeconds--;
                            mMsgHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The button is locked before the first tick, so clicks during the short first delay are
        // ignored.
        getVerifyButton.setClickable(false);
        countdownSeconds = 60;
        mMsgHandler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * 处理请求短信结果
     * 如果请求成功:开始倒计时60s
     */
    private void handleResendResult(int code) {
        if (code == 200) {
            // A successful SMS reply restarts the countdown from 60, replacing the one
            // requestVerifyCode already began.
            startCountdown();
        }
    }

    /**
     * 处理验证结果
     * 如果验证成功:用保存的账号和密码进行登录
     */
    private void handleValidateResult(int code) {
        if (code == 200) {
            // The login uses the values stored under the temporary registration keys, not the text
            // currently in the fields.
            String name = AppState.prefsHelper.getString("key.temp.reg.name", null);
            String pwd = AppState.prefsHelper.getString("key.temp.reg.pwd", null);
            if (nKit.login(name, pwd, loginTag, this)) {
                showProgressDialog("", loginTag, BaseNetActivity.TypeKit.NETROID);
            }
        }
    }

    /**
     * 处理登录结果
     * 如果登录成功:发送登录完成及同步界面的广播
     */
    private void handleLoginUrlResult(int code) {
        if (code == 200) {
            // Both broadcasts go out only on code 200; any other code leaves the screen as it is
            // with no message.
            sendBroadcast(new Intent("action.ydycsbt.login.ok.to.finish"));
            sendBroadcast(new Intent("action.ydycsbt.login.ok.sync.ui"));
        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {
        switch (type) {
            // Replies are sorted by AType alone; the tag argument is not checked.
            case RESEND_SMS:
                //请求验证短信
                handleResendResult(result.getCode());
                break;
            case REG_VALIDATE:
                //验证
                handleValidateResult(result.getCode());
                break;
            case LOGIN_URL:
                //登录地址
                handleLoginUrlResult(result.getCode());
                break;
        }

    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {
    }
}
