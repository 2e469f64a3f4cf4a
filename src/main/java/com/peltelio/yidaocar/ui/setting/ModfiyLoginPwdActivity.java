/*
 * Changes the login password. The confirm button runs validateAndSubmit, which trims the three
 * inputs and checks them locally. The old password is also compared with the digest saved in
 * AppState.prefsHelper, and only then does requestPwdChange send the change through nKit. The
 * result comes back in onNetroidSuccess under CHANGE_USE_PWD. On success it recomputes the digest
 * from the stored login name and the newPwd field, so that field must still hold the value
 * validateAndSubmit set. A checkbox switches all three fields between masked and plain text
 * together.
 */
package com.peltelio.yidaocar.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

public class ModfiyLoginPwdActivity extends BaseNetActivity implements View.OnClickListener {

    /**
     * The class name serves both as the request tag passed to nKit and as the progress dialog's
     * tag.
     */
    private String tag = ModfiyLoginPwdActivity.class.getSimpleName();

    private ComTitleLayout titleLayout;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    /**
     * These fields hold the trimmed inputs from the latest submit. newPwd in particular is read
     * again in onNetroidSuccess after the request returns.
     */
    private String oldPwd;
    private String newPwd;

    private String confirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_update_loginpass);

        initViews();
        initData();
    }

    private void initData() {
    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText("修改账户密码");
        oldPwdEdit = (EditText)findViewById(R.id.pwd_one);
        newPwdEdit = (EditText)findViewById(R.id.pwd_two);
        confirmPwdEdit = (EditText)findViewById(R.id.pwd_three);
        findViewById(R.id.confirm_bt).setOnClickListener(this);
        CheckBox cbCheck = (CheckBox) findViewById(R.id.cb_check);
        // Checked shows all three passwords as plain text, and unchecked masks all three, so the
        // fields never disagree in visibility.
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else
                {
                    oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.confirm_bt:
                validateAndSubmit();
                break;
        }
    }

    /**
     * The checks run in a fixed order and each failure shows one message and returns, so the user
     * only ever sees the first problem. A request is sent only after every check passes.
     */
    private void validateAndSubmit() {
        oldPwd = oldPwdEdit.getText().toString().trim();
        newPwd = newPwdEdit.getText().toString().trim();
        confirmPwd = confirmPwdEdit.getText().toString().trim();

        // Both preferences default to an empty string, so a missing saved digest or account name
        // never yields null.
        String savedPwd = AppState.prefsHelper.getString("key_login_password_setting", "");
        String account = AppState.prefsHelper.getString("key.account.login.name", "");

        if (TextUtils.isEmpty(oldPwd)) {
            CommonUtils.showMessage("请输入旧密码");
            return;
        }

        if(!CommonUtils.isAlphanumeric(oldPwd))
        {
            CommonUtils.showMessage(getString(R.string.register_prompt_pwd_format_error));
            return;
        }

        // The old password is checked locally only when a digest is saved. The check hashes the
        // account name with the typed old password and compares the result with the trimmed saved
        // value. With nothing saved, this step is skipped and only the server judges the old
        // password.
        if(!TextUtils.isEmpty(savedPwd.trim()) && !CommonUtils.hashPassword(account, oldPwd).equals(savedPwd.trim()))
        {
            CommonUtils.showMessage("旧密码输入有误");
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            CommonUtils.showMessage("请输入新密码");
            return;
        }

        if(!CommonUtils.isAlphanumeric(newPwd))
        {
            CommonUtils.showMessage(getString(R.string.register_prompt_pwd_format_error));
            return;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            CommonUtils.showMessage("请输入确认密码");
            return;
        }

        if(!CommonUtils.isAlphanumeric(confirmPwd))
        {
            CommonUtils.showMessage(getString(R.string.register_prompt_pwd_format_error));
            return;
        }

        // The confirmation is compared with the new password only after both have passed the empty
        // and alphanumeric checks. The comparison is case-sensitive and uses the trimmed strings.
        if(!confirmPwd.equals(newPwd))
        {
            CommonUtils.showMessage("两次密码不一致，请重新输入");
            return;
        }

        requestPwdChange(oldPwd, newPwd);
    }

    private void requestPwdChange(String oldPwd, String newPwd) {
        // The progress dialog is shown only when changePassword returns true; on false, nothing
        // visible happens.
        if(nKit.changePassword(oldPwd, newPwd, tag, this))
        {
            showProgressDialog("", tag, BaseNetActivity.TypeKit.NETROID);
        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> resultBean, String requestId) {
        switch (aType) {
            case CHANGE_USE_PWD:
                // Code 200 is success. Any other code shows the server's message and clears all
                // three fields so the user starts over.
                if(resultBean.getCode() == 200)
                {
                    CommonUtils.showMessage("修改登录密码成功！");

                    // The digest is built the same way as the comparison in validateAndSubmit,
                    // using the login name and the new password, so the next change's old-password
                    // check will match. It is written under both password keys.
                    String pwdDigest = CommonUtils.hashPassword(AppState.prefsHelper.getString("key.account.login.name", ""), newPwd);
                    AppState.prefsHelper.putString("key_login_password_setting", pwdDigest);
                    AppState.prefsHelper.putString("key.account.login.pwd", pwdDigest);

                    finish();
                }
                else
                {
                    CommonUtils.showMessage(resultBean.getMsg());

                    oldPwdEdit.setText("");
                    newPwdEdit.setText("");
                    confirmPwdEdit.setText("");
                }
                break;
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> resultBean, Object requestTag) {

    }
}
