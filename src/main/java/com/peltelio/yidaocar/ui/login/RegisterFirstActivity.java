/*
 * First registration screen. When AppState.context is null it closes at once; otherwise it
 * inflates the layout, fills the account field from the name saved in AppState.prefsHelper under
 * key.temp.reg.name, and wires the register button. A click trims the entered name and shows a
 * prompt when the name is empty or fails CommonUtils.isPhoneNumber. A network reply of type
 * REGISTER with code 200 opens RegisterSecondActivity.
 */
package com.peltelio.yidaocar.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

public class RegisterFirstActivity extends BroadcastBaseActivity implements View.OnClickListener {
    private String pageTag = "regfirst";

    private EditText nameEdit;
    private Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppState.context is null no layout is inflated and no views are looked up, so
        // nameEdit and registerButton stay null.
        if (AppState.context == null) {
            finish();
        } else {
            setContentView(R.layout.login_registerfirst);
            initViews();
            restoreTempName();
            bindListeners();
        }
    }

    private void initViews() {
        ComTitleLayout titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText(R.string.register_title);

        nameEdit = (EditText) findViewById(R.id.name);
        registerButton = (Button) findViewById(R.id.bnt_register);
    }

    private void restoreTempName() {
        // The null default means a missing key and an empty saved name are treated alike, because
        // TextUtils.isEmpty covers both; in either case the field keeps whatever the layout set.
        String name = AppState.prefsHelper.getString("key.temp.reg.name", null);
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }
    }

    private void bindListeners() {
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnt_register:
                validateName();
                break;
        }
    }

    private void validateName() {
        // Trimming first means a name made only of spaces counts as empty and gets the
        // account-name prompt rather than the format error.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CommonUtils.showMessage(getString(R.string.register_account_name_tip));
        } else if (!CommonUtils.isPhoneNumber(name)) {
            CommonUtils.showMessage(getString(R.string.register_prompt_name_format_error));
            nameEdit.setFocusable(true);
        }
    }

    /**
     * 处理注册结果
     * 如果注册成功:进入注册第二步页面
     */
    private void handleRegisterResult(int code) {
        // Only code 200 moves on; any other code leaves the user on this page with no message.
        if (code == 200) {
            startActivity(new Intent(this, RegisterSecondActivity.class));
        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {
        switch (type) {
            case REGISTER:
                //注册
                handleRegisterResult(result.getCode());
                break;
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {
    }

}
