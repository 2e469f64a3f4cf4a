/*
 * Shows a confirmed order's start, end and price, loads the passenger's avatar, and lets the
 * driver call the passenger. The order arrives as the "order" Intent extra. onCreate builds the
 * views, binds the clicks and sends the passenger-info request, in that order. The complete button
 * only closes the screen; this activity sends no order-state request.
 */
package com.peltelio.yidaocar.ui.share;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.peltelio.yidaocar.ui.widget.ListDialog;
import com.peltelio.yidaocar.utility.PhoneUtils;

import java.util.List;

/**
 * Uses its own tag strings, so its requests and progress dialog can be told apart from those of
 * the other order screens.
 */
public class PriceOrderActivity extends BaseNetActivity implements View.OnClickListener {
    private ComTitleLayout titleLayout;
    private TextView titleText;

    private TextView moneyText;//价格
    private Button completeOrderButton;//完成订单
    //乘客信息
    private ComHeaderView headerView;
    private ImageView phoneIcon;
    private TextView startText;
    private TextView endText;
    private DriverBean passenger;

    private OrderDetailsBean order;
    private String passengerInfoTag = "getpassengersinfo3";
    private String submitOrderTag = "submitcarorders3";

    @Override
    protected boolean useComTitleLayout() {
        // Returns false because price_order_activity supplies its own ComTitleLayout (comTitleId).
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传入的订单信息
        if (getIntent() != null) {
            order = (OrderDetailsBean) getIntent().getSerializableExtra("order");
        }
        // Without an app context the activity closes before any layout is set, so no view fields
        // are assigned.
        if (AppState.context == null) {
            finish();
            return;
        } else {
            //初始化UI视图
            setContentView(R.layout.price_order_activity);
            initViews();
            //绑定各控件的点击监听
            bindClickListeners();
            //加载订单方法
            loadOrderInfo();
        }
    }

    private void bindClickListeners() {
        phoneIcon.setOnClickListener(this);
        completeOrderButton.setOnClickListener(this);
    }

    /**
     * Returns before touching the views when there is no order. Otherwise it requests the
     * passenger's details by order.getUid(), and the progress dialog opens only when getDriverInfo
     * returns true.
     */
    private void loadOrderInfo() {
        if(order==null)
            return;
        startText.setText(order.getStartaddr());
        endText.setText(order.getEndaddr());
        moneyText.setText(order.getPay());
        if (nKit.getDriverInfo(order.getUid(), passengerInfoTag, this)) {
            showProgressDialog("", passengerInfoTag, TypeKit.NETROID);
        }
    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleText = titleLayout.getMiddleText();
        titleText.setText("确认订单");
        ImageView backImage = titleLayout.getReturnBtn();
        backImage.setVisibility(View.VISIBLE);
        completeOrderButton = (Button) findViewById(R.id.btn_compelet_order);
        headerView = (ComHeaderView) findViewById(R.id.mnc_rbimg);
        phoneIcon = (ImageView) findViewById(R.id.iv_tel);
        startText = (TextView) findViewById(R.id.tv_start);
        endText = (TextView) findViewById(R.id.tv_end);
        moneyText = (TextView) findViewById(R.id.tv_user_money);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tel:
                if (order != null)
                    showPhoneChooser(order);
                break;
            case R.id.btn_compelet_order:
                // Completing simply closes this screen; nothing is sent to the server here.
                finish();
                break;
        }
    }

    /**
     * Splits the comma-separated number string; more than one entry offers a two-item sheet, while
     * a single entry is dialled directly.
     */
    private void showPhoneChooser(OrderDetailsBean order) {
        if (order == null)
            return;
        final String[] phones = order.getPhonenum().split(",");
        String[] phonesHint = new String[2];
        if (phones != null && phones.length > 1) {
            phonesHint[0] = phones[0] + "（乘客电话）";
            phonesHint[1] = phones[1] + "（预约电话）";
            ListDialog.ActionSheetBuilder builder = new ListDialog.ActionSheetBuilder(this);
            builder.setItems(phonesHint, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The sheet has exactly two items, so position is 0 or 1. That index maps
                    // straight to phones, and any entries after the second are never shown.
                    callPhone(phones[position]);
                }
            });
            builder.create().show();
        } else {
            callPhone(phones[0]);
        }
    }

    /**
     * Empty numbers are ignored. On Android 6.0 and above, the call is placed only after
     * CALL_PHONE is granted at runtime, and a denial does nothing.
     */
    private void callPhone(final String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Acp.getInstance(this)
                        .request(new AcpOptions
                                        .Builder()
                                        .setPermissions(Manifest.permission.CALL_PHONE)
                                        .build()
                                , new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        PhoneUtils.callPhone(PriceOrderActivity.this, phone);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                    }
                                });
            } else {
                PhoneUtils.callPhone(PriceOrderActivity.this, phone);
            }
        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> resultBean, String tag) {
        if (aType == HttpApi.AType.GET_PERSON_INFO) {
            if (200 == resultBean.getCode() && resultBean.getResult() != null) {
                passenger = (DriverBean) resultBean.getResult();
                // Loads the avatar from base URL + "/" + the passenger's pic path, showing the
                // default icon until it arrives.
                AppState.apiClient.loadHeaderImage(headerView, UrlConfig.buildBaseUrl() + "/" + passenger.pic,
                        R.mipmap.icon_user_headerview_def, -1,
                        R.color.head_border_light_gray, 2, R.color.head_border_white, 1);
            }
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> resultBean, Object tag) {
    }
}
