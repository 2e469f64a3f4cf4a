/*
 * Shows the wallet screen: the user's balance, name and avatar, with links to the bill list and to
 * withdrawal. onResume runs both requestBalance and refreshUserInfo, so the figures are fetched
 * again whenever the screen comes back to the front, for example after a withdrawal. The balance
 * arrives through onNetroidSuccess for GET_USER_BALANCE. The name and avatar come from locally
 * stored login and profile data.
 */
package com.peltelio.yidaocar.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.account.PersonalInfoManager;
import com.peltelio.yidaocar.entity.BlanceBean;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

/**
 * 钱包
 */
public class WalletActivity extends BaseNetActivity implements View.OnClickListener {
    private ComHeaderView headerView; // 头像
    private TextView nameText;      //  用户名称
    private TextView balanceText;   //余额数
    private TextView useInfoText; //使用说明
    private Button withdrawButton;
    /**
     * The same tag goes with the balance request and with its progress dialog.
     */
    private String requestTag = "TAG_GET_USER_BALANCE"; //请求使用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initTitle();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestBalance();
        refreshUserInfo();
    }

    /**
     * Returns false to the base activity's title-layout hook. initTitle looks up the title bar
     * itself.
     */
    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    /**
     * Besides the title bar, this looks up every view the other methods use. It must therefore run
     * before setListeners, and before onResume touches these views.
     */
    private void initTitle() {
        ComTitleLayout comTitleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        comTitleLayout.getMiddleText().setText("充值");
        TextView tv = comTitleLayout.getRighterTv();
        tv.setVisibility(View.VISIBLE);
        tv.setText("账单明细");
        // The right-hand title text opens the bill list.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletActivity.this, BlanceListActivity.class);
                startActivity(intent);

            }
        });
        balanceText = (TextView) findViewById(R.id.balance);
        useInfoText = (TextView) findViewById(R.id.useinfoa);
        nameText = (TextView) findViewById(R.id.name);
        headerView = (ComHeaderView) findViewById(R.id.headerview);
        withdrawButton = (Button) findViewById(R.id.btn_cash_withdrawal);
    }

    private void setListeners() {
        withdrawButton.setOnClickListener(this);
    }

    private void requestBalance() {
        // The dialog appears only when getBalance reports that the request went out.
        if (nKit.getBalance(requestTag, this)) {
            showProgressDialog("", requestTag, TypeKit.NETROID);
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> result, Object tag) {

    }

    /**
     * 获取用户余额
     */
    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> result, String tag) {
        switch (aType) {
            case GET_USER_BALANCE:
                if (result != null) {
                    if (result.getCode() == 200 && result.getResult() != null) {
                        BlanceBean blanceBean = (BlanceBean) result.getResult();
                        // The balance is shown as given with ￥ in front, so a resum of 12.50 reads
                        // ￥12.50.
                        balanceText.setText("￥" + blanceBean.getResum());
                    } else {
                        // Any other code, or a 200 without a result, shows the server message. A
                        // null result is ignored.
                        CommonUtils.showMessage(result.getMsg());
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_cash_withdrawal:

                startActivity(new Intent(this, CashWithdrawalActivity.class));
                break;
        }
    }

    public void refreshUserInfo() {
        LoginManager.getInstance();
        // Without saved credentials, the name is hidden, the usage note is shown and the default
        // large avatar is loaded.
        boolean hasSaved = LoginManager.hasSavedCredentials();
        if (!hasSaved) {
            nameText.setVisibility(View.GONE);
            useInfoText.setVisibility(View.VISIBLE);
            AppState.apiClient.loadHeaderImage(headerView, null, R.mipmap.icon_user_headerview_big_def2, -1, 0, 0, 0, 0);
        } else {
            // The stored uid selects the profile. With no profile, the name falls back to the
            // not-set string and the default large avatar is used.
            String uid = AppState.prefsHelper.getString("key.account.uid", null);
            PersonalInfo personalInfo = PersonalInfoManager.getInstance().getPersonalInfoByUid(uid);
            nameText.setVisibility(View.VISIBLE);
            if (personalInfo != null) {
                // An empty profile name also shows the not-set string.
                if (!TextUtils.isEmpty(personalInfo.name)) {
                    nameText.setText(personalInfo.name);
                } else {
                    nameText.setText(R.string.str_have_no_setting);
                }
                // Loads the profile picture with icon_user_headerview_def as its default image,
                // together with the head-border colour arguments.
                AppState.apiClient.loadHeaderImage(headerView, personalInfo.getPic(), R.mipmap
                                .icon_user_headerview_def, -1, R.color.head_border_primary,
                        2, R.color.head_border_white, 1);
            } else {
                nameText.setText(R.string.str_have_no_setting);
                AppState.apiClient.loadHeaderImage(headerView, null, R.mipmap.icon_user_headerview_big_def2,
                        -1, 0, 0, 0, 0);
            }
            // The usage note is hidden for any user with saved credentials, whether or not a
            // profile was found.
            useInfoText.setVisibility(View.GONE);
        }
    }
}
