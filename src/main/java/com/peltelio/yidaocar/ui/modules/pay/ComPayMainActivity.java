/*
 * Payment sheet shown at the bottom of the screen, used both to pay a service order and to
 * recharge, as the intent_pay_type extra chooses. The user picks balance, WeChat, Alipay or
 * UnionPay; the choice is stored in payType and sent with the order id through nKit.
 * onNetroidSuccess then reads the reply's result object as the type that payType implies and hands
 * it to the matching SDK. Results come back three ways: UnionPay through onActivityResult, Alipay
 * through mHandler, and WeChat through a broadcast caught by WXPayResultReceiver. Every success
 * path ends in onPaySuccessReturn, which returns RESULT_OK with pay_result set to success.
 */
package com.peltelio.yidaocar.ui.modules.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.BlanceAndCoupon;
import com.peltelio.yidaocar.entity.BlanceBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.alipayclient.AlipayClient;
import com.peltelio.yidaocar.utility.alipayclient.AlipayResult;

/**
 * 支付页面
 *
 */
public class ComPayMainActivity extends BaseNetActivity implements View.OnClickListener {

    public static final String INTENT_PAY_TYPE = "intent_pay_type";
    public static final String ORDER_ID = "store_id";//服务订单id
    public static final String ORDER_KEY = "order_key";//服务订单key
    public static final int INTENT_TYPE_RECHARGE_PAY = 100;//充值跳转
    public static final int INTENT_TYPE_SERVICE_ORDER_PAY = 101;//支付服务单跳转
    public static final int INTENT_SELECT_COPUON = 102;//选择可用代金券
    public static final String IS_USE_COUPON_PAY = "is_use_coupon_pay";//支付服务订单时，是否使用代金券

    private static final String REQTAG_PAY_RECHARGE = "pay_recharge";
    private static final String REQTAG_PAY_SERVICE_ORDER = "pay_service_order";
    private static final String REQTAG_GET_BLANCE_AND_COUPON = "get_blance_and_coupon";
    private static final String REQTAG_GET_BLANCE = "get_blance";

    /**
     * Message id passed with mHandler to AlipayClient.pay; mHandler's branch for this id expects
     * the result string in msg.obj.
     */
    private static final int MSG_ALIPAY_CLIENT_END_KSERVICE = 15;
    /**
     * Values stored in payType and sent through nKit.payOrder or nKit.recharge; the reply handler
     * branches on the same values.
     */
    private static final int TYPE_BLANCE_PAY = 1;
    private static final int TYPE_APPLY_PAY = 2;
    private static final int TYPE_YINLIAN_PAY = 3;
    private static final int TYPE_WEIXIN_PAY = 4;
    private static final int TYPE_YIXIN_HEALTH_PAY = 5;
    private static final int TYPE_COPUON_PAY = 7;

    /**
     * Registered in onCreate and unregistered in onDestroy, where it is nulled so a second
     * unregister is skipped.
     */
    private WXPayResultReceiver mReceiver;

    /**
     * Created when the activity object is built, before onCreate runs, so it takes
     * AppState.context as it stands at that moment.
     */
    private IWXAPI weiXinApi = WXAPIFactory.createWXAPI(AppState.context, "");
    private RelativeLayout rlCopuonPay, rlBancePay, rlWexinPay, rlAliPay, rlYiLinPay;
    private ProgressBar pbBlance, pbCoupon;
    private TextView tvBlance, tvCoupon;

    /**
     * Stays 0 until a pay row is clicked. It must still hold the chosen type when the pay reply
     * arrives, because the reply's result is read as the type that matches it.
     */
    private int payType = 0;//支付方式
    private int usableCouponNum;//可用代金券个数
    /**
     * Read from the intent with a default of 0; for 0, payOrder sends nothing.
     */
    private int intentType;//跳转的操作类型 ，100 为充值跳转，101为支付服务订单跳转
    /**
     * Null until a coupon selection result arrives; payOrder passes it on as it is.
     */
    private String selCouponNum;//选择的代金券的个数
    private String order_id;//服务单的id
    private String storeId;//指定店铺id
    private boolean isUseCouponPay = false;//支付服务订单时，是否使用代金券

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_pay_main);
        Window window = getWindow();
        // Anchoring at the bottom with full width and content height makes the page show as a
        // sheet.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        initData();
        initUI();

        // Only service-order payments fetch the balance; the coupon flag decides whether the
        // combined query is used instead.
        if (intentType == INTENT_TYPE_SERVICE_ORDER_PAY) {
            if (isUseCouponPay) {
                getCurrentBlanceAndCoupon();
            } else {
                getCurrentBlance();
            }
        }
        // finish() in initData only schedules the close, so views are set up and this receiver is
        // registered even when the order id was empty; onDestroy unregisters it.
        mReceiver = new WXPayResultReceiver();
        final IntentFilter filter = new IntentFilter("action_wx_pay_result");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    @Override
    protected int getStateBarColor() {
        return R.color.custom_transparent;
    }

    private void initData() {
        intentType = INTENT_TYPE_SERVICE_ORDER_PAY;
        Intent intent = getIntent();
        intentType = intent.getIntExtra(INTENT_PAY_TYPE, 0);
        order_id = intent.getStringExtra(ORDER_ID);
        isUseCouponPay = intent.getBooleanExtra(IS_USE_COUPON_PAY, false);
        if (TextUtils.isEmpty(order_id)) {
            finish();
        }
    }

    private void initUI() {
        rlCopuonPay = (RelativeLayout) findViewById(R.id.rl_coupon_pay);
        rlBancePay = (RelativeLayout) findViewById(R.id.rl_balance_pay);
        rlWexinPay = (RelativeLayout) findViewById(R.id.rl_weixin_pay);
        rlAliPay = (RelativeLayout) findViewById(R.id.rl_zhifubao_pay);
        rlYiLinPay = (RelativeLayout) findViewById(R.id.rl_bank_card_pay);
        pbCoupon = (ProgressBar) findViewById(R.id.pb_current_coupon_num);
        tvCoupon = (TextView) findViewById(R.id.tv_current_coupon_num);
        pbBlance = (ProgressBar) findViewById(R.id.pb_current_balance);
        tvBlance = (TextView) findViewById(R.id.tv_current_balance);
        // Recharge hides the balance row, so balance payment is offered only for service orders;
        // for any other intentType the layout's own visibility stays.
        if (intentType == INTENT_TYPE_SERVICE_ORDER_PAY) {
            rlBancePay.setVisibility(View.VISIBLE);
        } else if (intentType == INTENT_TYPE_RECHARGE_PAY) {
            rlBancePay.setVisibility(View.GONE);
        }

        if (isUseCouponPay) {
            rlCopuonPay.setVisibility(View.VISIBLE);
        } else {
            rlCopuonPay.setVisibility(View.GONE);
        }
        rlCopuonPay.setOnClickListener(this);
        rlBancePay.setOnClickListener(this);
        rlWexinPay.setOnClickListener(this);
        rlAliPay.setOnClickListener(this);
        rlYiLinPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_weixin_pay:  //微信支付
                // WeChat sets payType only after registration and the version check both pass.
                startWXPay();
                return;
            case R.id.rl_zhifubao_pay:  //支付宝支付
                // payType is set before payOrder because payOrder sends it and the reply handler
                // reads it later.
                payType = TYPE_APPLY_PAY;
                payOrder();
                return;
            case R.id.rl_bank_card_pay:  //银联支付
                payType = TYPE_YINLIAN_PAY;
                payOrder();
                return;
            case R.id.rl_balance_pay:  //余额支付
                payType = TYPE_BLANCE_PAY;
                payOrder();
                return;
        }
    }

    /**
     * @description 向网络请求支付信息
     */
    private void payOrder() {
        // Service orders send selCouponNum along, while recharges send only the order id and the
        // type. Each dialog carries the same tag as its request and appears only when nKit returns
        // true.
        if (intentType == INTENT_TYPE_SERVICE_ORDER_PAY) {
            if (nKit.payOrder(order_id, payType, selCouponNum, REQTAG_PAY_SERVICE_ORDER, this)) {
                showProgressDialog("", REQTAG_PAY_SERVICE_ORDER, TypeKit.NETROID);
            }
        } else if (intentType == INTENT_TYPE_RECHARGE_PAY) {
            if (nKit.recharge(order_id, payType, REQTAG_PAY_RECHARGE, this)) {
                showProgressDialog("", REQTAG_PAY_RECHARGE, TypeKit.NETROID);
            }
        }
    }

    /**
     * 查询余额和代金券
     */
    private void getCurrentBlanceAndCoupon() {
    }

    /**
     * 查询余额
     */
    private void getCurrentBlance() {
        // The reply arrives in onNetroidSuccess as GET_USER_BALANCE.
        if (nKit.getBalance(REQTAG_GET_BLANCE, this)) {
            showProgressDialog("", REQTAG_GET_BLANCE, TypeKit.NETROID);
        }
    }


    /**
     * 微信支付
     */
    private void startWXPay() {
        if (registerAppInWX()) {
            if (isSupportWeiXinPay()) {
                payType = TYPE_WEIXIN_PAY;
                payOrder();
            } else {
                CommonUtils.showMessage("对不起，您未安装微信");
            }
        } else {
            CommonUtils.showMessage("启动微信失败");
        }
    }

    /**
     * 注册到微信
     */
    private boolean registerAppInWX() {
        return weiXinApi.registerApp("");
    }

    /**
     * 是否支持微信支付
     */
    private boolean isSupportWeiXinPay() {
        // Pay is treated as supported only when the installed app reports an API level at or above
        // this constant; a lower value shows the not-installed message.
        boolean isPaySupported = weiXinApi.getWXAppSupportAPI() >= 0x22000001;
        return isPaySupported;
    }

    /**
     * @param weiXinPay 微信支付成功返回的数据
     * @description 回调到微信支付功能
     */
    private void wxPayCallBackMethod(WeiXinPay weiXinPay) {
        // The server's fields are copied into the PayReq unchanged. The payment outcome arrives
        // later through the action_wx_pay_result broadcast; a false return from sendReq only shows
        // the launch-failed message.
        PayReq request = new PayReq();
        request.appId = weiXinPay.getAppid();
        request.partnerId = weiXinPay.getPartnerid();
        request.prepayId = weiXinPay.getPrepayid();
        request.nonceStr = weiXinPay.getNoncestr();
        request.timeStamp = weiXinPay.getTimestamp();
        request.packageValue = weiXinPay.getPackageX();
        request.sign = weiXinPay.getSign();
        boolean sendReq = weiXinApi.sendReq(request);
        if (!sendReq) {
            CommonUtils.showMessage("启动微信失败");
        }
    }

    /**
     * @param tn 银联支付成功返回的订单编号
     * @description 回调到银联支付功能
     */
    private void unionPayCallBackMethod(String tn) {
        // An empty or null tn skips the launch without any message.
        if (!TextUtils.isEmpty(tn)) {
            UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, "");
        }
    }

    /**
     * @param result 支付宝成功返回的数据
     * @description 回调到支付宝支付功能
     */
    private void aliPayCallBackMethod(String result) {
        try {
            // Any exception here is only printed, and the sheet stays open.
            AlipayClient.pay(result, ComPayMainActivity.this, mHandler, MSG_ALIPAY_CLIENT_END_KSERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {
        switch (type) {
            case SERVICE_ORDER_PAY: //服务单支付
                // The result object's class depends on payType: YinLianBean for UnionPay,
                // AlipayPay for Alipay, WeiXinPay for WeChat. Balance and coupon payments need no
                // SDK step and finish at once.
                if (result.getCode() == 200) {
                    if (payType == TYPE_YINLIAN_PAY) {
                        YinLianBean bean = (YinLianBean) result.getResult();
                        unionPayCallBackMethod(bean.getTn());
                    } else if (payType == TYPE_APPLY_PAY) {
                        AlipayPay bean = (AlipayPay) result.getResult();
                        aliPayCallBackMethod(bean.getResult());
                    } else if (payType == TYPE_WEIXIN_PAY) {
                        WeiXinPay weiXinPay = (WeiXinPay) result.getResult();
                        wxPayCallBackMethod(weiXinPay);
                    } else if (payType == TYPE_BLANCE_PAY || payType == TYPE_COPUON_PAY) {
                        //余额/代金券支付成功
                        onPaySuccessReturn();
                    }
                } else {
                    CommonUtils.showMessage(result.getMsg());
                }
                break;

            case RECHARGE_PAY:  //充值服务
                // Recharge has no balance branch, matching the hidden balance row; a 200 reply for
                // any other payType does nothing.
                if (result.getCode() == 200) {
                    if (payType == TYPE_YINLIAN_PAY) {
                        YinLianBean bean = (YinLianBean) result.getResult();
                        unionPayCallBackMethod(bean.getTn());
                    } else if (payType == TYPE_APPLY_PAY) {
                        AlipayPay bean = (AlipayPay) result.getResult();
                        aliPayCallBackMethod(bean.getResult());
                    } else if (payType == TYPE_WEIXIN_PAY) {
                        WeiXinPay weiXinPay = (WeiXinPay) result.getResult();
                        wxPayCallBackMethod(weiXinPay);
                    }
                } else {
                    CommonUtils.showMessage(result.getMsg());
                }
                break;

            case GET_USER_BALANCE_AND_COUPON:  //查询代金券和余额
                if (result != null) {
                    // This query treats code 1 as success, while the other replies here use 200.
                    if (result.getCode() == 1 && result.getResult() != null) {
                        BlanceAndCoupon blance = (BlanceAndCoupon) result.getResult();
                        if (blance != null) {
                            usableCouponNum = blance.getNumber();
                            // A count of 0 or more shows the row with the number; for example, 3
                            // sets the text to 3 and hides its spinner. A negative count hides the
                            // whole row.
                            if (usableCouponNum >= 0) {
                                rlCopuonPay.setVisibility(View.VISIBLE);
                                pbCoupon.setVisibility(View.GONE);
                                tvCoupon.setText(usableCouponNum + "");
                            } else {
                                rlCopuonPay.setVisibility(View.GONE);
                            }
                            // The balance spinner stays visible when the balance string is empty.
                            if (!TextUtils.isEmpty(blance.getBalance())) {
                                pbBlance.setVisibility(View.GONE);
                                tvBlance.setText(blance.getBalance() + "");
                            }
                        }
                    } else {
                        CommonUtils.showMessage(result.getMsg());
                    }
                }
                break;

            case GET_USER_BALANCE:  //查询余额
                if (result != null) {
                    if (result.getCode() == 200 && result.getResult() != null) {
                        BlanceBean blance = (BlanceBean) result.getResult();
                        if (blance != null) {
                            if (!TextUtils.isEmpty(blance.getResum())) {
                                pbBlance.setVisibility(View.GONE);
                                tvBlance.setText(blance.getResum() + "");
                            }
                        }
                    } else {
                        CommonUtils.showMessage(result.getMsg());
                    }
                }
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 10 reads a pay_result extra. Only success finishes the sheet; fail and
            // cancel leave it open.
            case 10:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("pay_result");
                    if (result.equalsIgnoreCase("success")) {
                        // 结果result为“success”代表支付成功
                        CommonUtils.showMessage("银联支付成功！");
                        onPaySuccessReturn();
                    } else if (result.equalsIgnoreCase("fail")) {
                        // 支付失败！
                        CommonUtils.showMessage("");
                    } else if (result.equalsIgnoreCase("cancel")) {
                        // 用户取消支付！
                        CommonUtils.showMessage("");
                    }
                }
                break;
            case INTENT_SELECT_COPUON:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A confirmed coupon selection stores coupon_num and sends the payment
                        // again at once with the current payType.
                        selCouponNum = data.getStringExtra("coupon_num");
                        payOrder();
                    }
                }
                break;
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {

    }

    /**
     * @description 页面跳转与结束
     */
    private void onPaySuccessReturn() {
        // The launching intent is reused as the result data, so the caller gets its own extras
        // back plus pay_result set to success.
        Intent intent = getIntent();
        //支付成功
        intent.putExtra("pay_result", "success");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Built with the no-argument constructor while the activity object is created, so it is tied
     * to that thread's looper. The Alipay branch parses msg.obj with AlipayResult and finishes on
     * success, or shows the memo otherwise.
     */
    private Handler mHandler = new android.os.Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ALIPAY_CLIENT_END_KSERVICE:
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    payResult.parse();
                    if (payResult.success) {
                        onPaySuccessReturn();
                    } else {
                        String memo = payResult.getMemo();
                        CommonUtils.showMessage(memo);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private class WXPayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("action_wx_pay_result", intent.getAction())) {
                // A missing pay_code defaults to -1; only 0 finishes with success, and every other
                // code is ignored without a message.
                final int payCode = intent.getIntExtra("pay_code", -1);
                if (payCode == 0) {
                    onPaySuccessReturn();
                }
            }
        }
    }
}
