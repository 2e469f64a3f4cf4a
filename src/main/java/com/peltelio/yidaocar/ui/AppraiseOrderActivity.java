/*
 * Lets the user rate an order's driver. onCreate reads the order from the intent extra "order",
 * builds the views, wires the listeners and asks for the driver's details by the order's driver
 * id. The reply fills the name, plate, car type and avatar, and keeps the driver for the phone
 * button. The radio group sets serviceLevel from 1 to 5, and submit sends the order id, a fixed
 * "5", the trimmed text and that level. Replies come back through onNetroidSuccess, chosen by
 * request type, and a 200 reply to the submit closes the screen.
 */
package com.peltelio.yidaocar.ui;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.DriverBean;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.UrlConfig;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.PhoneUtils;

import java.util.List;

/**
 * 评价代价业务逻辑页面
 */
public class AppraiseOrderActivity extends BaseNetActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ComTitleLayout titleLayout;
    private TextView titleText;
    private Button submitButton;
    private ComHeaderView headerView;
    private ImageView phoneImage;
    private TextView driverNameText;
    private TextView driverCarNumText;
    private TextView driverTypeText;
    private OrderDetailsBean orderDetails;
    private DriverBean driver;
    private RadioGroup serviceLevelGroup;
    private EditText appraiseEdit;
    /**
     * Stays 0 until a radio button is checked, so a submit without a choice sends 0.
     */
    private int serviceLevel;
    /**
     * These tags name each request and its progress dialog, so the two calls can be told apart.
     */
    private String driverInfoTag = "getdriverinfo1";
    private String submitAppraiseTag = "submitappraiseandsever";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestDriverInfo and the submit branch both read orderDetails, so the caller must put
        // the "order" extra in the intent.
        if (getIntent() != null) {
            orderDetails = (OrderDetailsBean) getIntent().getSerializableExtra("order");
        }
        // Without an app context the screen closes before any layout is set, so no views exist and
        // no request is sent.
        if (AppState.context == null) {
            finish();
        } else {
            setContentView(R.layout.appraise_order_activity);
            initViews();
            bindListeners();
            // Runs after initViews and bindListeners because the reply writes into those views.
            this.requestDriverInfo();
        }
    }

    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    private void bindListeners() {
        phoneImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        serviceLevelGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 获取司机详情信息
     */
    private void requestDriverInfo() {
        // The dialog appears only when getDriverInfo returns true, meaning the request was sent.
        if (nKit.getDriverInfo(orderDetails.getDid(), driverInfoTag, this)) {
            showProgressDialog("", driverInfoTag, TypeKit.NETROID);
        }
    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleText = titleLayout.getMiddleText();
        titleText.setText("订单评价");
        titleLayout.getReturnBtn().setVisibility(View.VISIBLE);
        submitButton = (Button) findViewById(R.id.btn_submint_appraise);
        headerView = (ComHeaderView) findViewById(R.id.mnc_rbimg);
        phoneImage = (ImageView) findViewById(R.id.iv_tel);
        driverNameText = (TextView) findViewById(R.id.tv_driver_name);
        driverCarNumText = (TextView) findViewById(R.id.tv_driver_car_num);
        driverTypeText = (TextView) findViewById(R.id.tv_driver_type);
        serviceLevelGroup = (RadioGroup) findViewById(R.id.rg_sever_level);
        appraiseEdit = (EditText) findViewById(R.id.et_appraise);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //拨打司机电话
            case R.id.iv_tel:
                // driver stays null until the info reply arrives, so a tap before then does
                // nothing.
                if (driver != null) {
                    callDriver(driver.phonenum);
                }
                break;
            case R.id.btn_submint_appraise:
                String appraise = appraiseEdit.getText().toString().trim();
                // serviceLevel is the last radio choice. The text may be empty after trimming and
                // is still sent.
                if (nKit.evaluateOrder(orderDetails.getOid(), "5", appraise, serviceLevel, submitAppraiseTag, this)) {
                    showProgressDialog("", submitAppraiseTag, TypeKit.NETROID);
                }
                break;
        }
    }

    /**
     * 给司机打电话
     */
    private void callDriver(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // From Android M on, CALL_PHONE must be granted at run time. Acp asks for it and
            // places the call only in onGranted. A denial ends silently. Older versions call
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Acp.getInstance(this)
                        .request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.CALL_PHONE)
                                .build(), new AcpListener() {
                            @Override
                            public void onGranted() {
                                PhoneUtils.callPhone(AppraiseOrderActivity.this, phone);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                            }
                        });
            } else {
                PhoneUtils.callPhone(this, phone);
            }

        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> bean, String requestId) {
        switch (aType) {
            // The result is cast to DriverBean only when the code is 200 and the result is
            // non-null. Any other reply leaves the screen blank and driver null.
            case GET_PERSON_INFO:
                if (bean.getCode() == 200 && bean.getResult() != null) {
                    driver = (DriverBean) bean.getResult();
                    // The avatar URL is the base URL, then "/", then driver.pic. The default icon
                    // is passed for when the image can't be shown.
                    driverNameText.setText(driver.name);
                    driverCarNumText.setText(driver.carcard);
                    driverTypeText.setText(driver.cartype);

                    /** 司机头像 */
                    AppState.apiClient.loadHeaderImage(headerView, UrlConfig.buildBaseUrl() + "/" + driver.pic,
                            R.mipmap.icon_user_headerview_def,
                            -1, R.color.head_border_light_gray, 2,
                            R.color.head_border_white, 1);
                }
                break;
            // The submit's reply arrives under this type. The screen closes only on 200, so a
            // failed submit can be retried.
            case CHANGE_ORDER_STATE:
                if (bean.getCode() == 200) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> resultBean, Object tag) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button maps to a level, for example rgb_three gives 3. An id not listed here keeps
        // the earlier value.
        switch (checkedId) {
            case R.id.rgb_one:
                serviceLevel = 1;
                break;
            case R.id.rgb_two:
                serviceLevel = 2;
                break;
            case R.id.rgb_three:
                serviceLevel = 3;
                break;
            case R.id.rgb_four:
                serviceLevel = 4;
                break;
            case R.id.rgb_five:
                serviceLevel = 5;
                break;
        }
    }
}
