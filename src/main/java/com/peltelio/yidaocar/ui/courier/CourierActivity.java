/*
 * Collects a courier order: the user picks a route, a car team, a booking time, sender and
 * recipient addresses, a goods type, and goods size with price, then submits. Each picker runs as
 * a separate activity started for a result under its own request code. onActivityResult stores the
 * returned bean in a field and shows its text. The goods type comes back instead through the
 * GoodsTypeListener callback from a dialog. On submit the on-screen texts are checked, the booking
 * time becomes epoch seconds and the order is sent; a successful reply opens CarSeversActivity
 * with the order and both addresses' coordinates, then closes this screen.
 */
package com.peltelio.yidaocar.ui.courier;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.entity.CarTeamListBean;
import com.peltelio.yidaocar.entity.GoodsInfoBean;
import com.peltelio.yidaocar.entity.LineListBean;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.entity.PersonAddressBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.CarSeversActivity;
import com.peltelio.yidaocar.ui.CarTeamSelectActivity;
import com.peltelio.yidaocar.ui.LineSelectActivity;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.timepicker.WheelViewDialogSelecter;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.PhoneUtils;

import java.util.List;

/**
 * Hosts the order form; it is both the click listener for every picker view and the
 * GoodsTypeListener that receives the dialog's choice.
 */
public class CourierActivity extends BaseNetActivity implements View.OnClickListener, GoodsTypeDialogFragment.GoodsTypeListener {
    private ComTitleLayout titleLayout;
    private TextView titleText;
    private TextView selectLineText, selectCarTeamText;
    private TextView bookTimeText;
    private TextView senderAddressText, recipientAddressText;
    private TextView goodsTypeText;
    private TextView goodsSurfaceText;
    private EditText remarkEdit;
    private TextView priceText;
    private TextView submitButton;
    private ImageView telImage;
    private TextView severPhoneText;

    /**
     * Picker results kept as beans so submitOrder and the success handler can read ids,
     * coordinates and goods values that the labels only show as text.
     */
    private PersonAddressBean senderAddress;
    private PersonAddressBean recipientAddress;
    private LineListBean.LineInfoBean selectedLine;
    private CarTeamListBean.CarTeamInfoBean selectedCarTeam;
    private GoodsInfoBean goodsInfo;
    /**
     * Filled by toTimestamp each time an order is submitted with a booking time other than "0".
     */
    String bookDate;
    int bookHour, bookMinuteTens;
    /**
     * The submit request and its progress dialog are both keyed by this tag.
     */
    private String submitOrderTag = "submitcourierorder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an app context the screen closes before its layout is inflated, so no view is
        // bound and no listener is set.
        if (AppState.context == null) {
            finish();
            return;
        } else {
            setContentView(R.layout.courier_activity);
            bindViews();
            initGoodsInfo();
            bindClickListeners();
        }
    }

    private void bindClickListeners() {
        senderAddressText.setOnClickListener(this);
        recipientAddressText.setOnClickListener(this);
        goodsTypeText.setOnClickListener(this);
        bookTimeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        selectLineText.setOnClickListener(this);
        selectCarTeamText.setOnClickListener(this);
        telImage.setOnClickListener(this);
        goodsSurfaceText.setOnClickListener(this);
    }

    /**
     * Starts with an empty goods bean so a request code 5 result and submitOrder can write into it
     * directly.
     */
    private void initGoodsInfo() {
        goodsInfo = new GoodsInfoBean();
    }

    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and results without data are ignored, so earlier selections stay.
        // Request codes: 0 route, 1 sender, 2 recipient, 4 car team, 5 goods size and price, 6
        // booking time.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 0:
                    selectedLine = (LineListBean.LineInfoBean) data.getSerializableExtra("line");
                    selectLineText.setText(selectedLine.getName());
                    break;
                case 1:
                    PersonAddressBean sender = (PersonAddressBean) data.getSerializableExtra("personaddressbean");
                    senderAddress = sender;
                    // The detail address line is appended only when the bean has one; the sender
                    // label puts three spaces between name and phone, the recipient label one.
                    senderAddressText.setText(sender.getName() + "   " + sender.getPhone() + "\n" + sender.getAddress() + (sender.getDetailaddresss() != null ? "\n" + sender.getDetailaddresss() : ""));
                    break;
                case 2:
                    PersonAddressBean recipient = (PersonAddressBean) data.getSerializableExtra("personaddressbean");
                    recipientAddress = recipient;
                    recipientAddressText.setText(recipient.getName() + " " + recipient.getPhone() + "\n" + recipient.getAddress() + (recipient.getDetailaddresss() != null ? "\n" + recipient.getDetailaddresss() : ""));
                    break;
                case 4:
                    selectedCarTeam = (CarTeamListBean.CarTeamInfoBean) data.getSerializableExtra("carteam");
                    selectCarTeamText.setText(selectedCarTeam.getName());
                    break;
                case 5:
                    String weight = data.getStringExtra("gweight");
                    String longside = data.getStringExtra("glong");
                    String wide = data.getStringExtra("gwidth");
                    String high = data.getStringExtra("ghigh");
                    String price = data.getStringExtra("gprice");
                    // supergoods is 1 when the goods page chose a negotiated price and 0
                    // otherwise, defaulting to 0 if absent; it is stored as the goods bean's type.
                    int priceNegotiable = data.getIntExtra("supergoods", 0);
                    goodsInfo.setGweight(weight);
                    goodsInfo.setGlong(longside);
                    goodsInfo.setGwide(wide);
                    goodsInfo.setGhigh(high);
                    goodsInfo.setPrice(price);
                    goodsInfo.setType(priceNegotiable);
                    // Example: weight 12 and sides 40, 30, 20 show 12kg and 长 40cm * 宽 30cm * 高
                    // 20cm, and priceText shows the returned price followed by a yuan sign.
                    goodsSurfaceText.setText("物品重量为：" + weight + "kg" + "\n" + "物品体积为：" + "长 " + longside + "cm * " + "宽 " + wide + "cm * " + "高 " + high + "cm");
                    priceText.setText(price + "￥");
                    break;
                case 6:
                    //获取预约时间
                    String time = data.getStringExtra("back_time");
                    bookTimeText.setText(time);
                    break;
            }
        }
    }

    private void bindViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleText = titleLayout.getMiddleText();
        titleText.setText("快递服务");

        selectLineText = (TextView) findViewById(R.id.tv_select_line);
        selectCarTeamText = (TextView) findViewById(R.id.tv_select_carteam);
        bookTimeText = (TextView) findViewById(R.id.tv_book_time);
        senderAddressText = (TextView) findViewById(R.id.tv_sender_address);
        recipientAddressText = (TextView) findViewById(R.id.tv_recipient_address);
        goodsTypeText = (TextView) findViewById(R.id.tv_goods_type);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        priceText = (TextView) findViewById(R.id.tv_courier_order_price);
        submitButton = (TextView) findViewById(R.id.tv_courier_order_submit);
        telImage = (ImageView) findViewById(R.id.iv_tel);
        severPhoneText = (TextView)findViewById(R.id.tv_sever_phone);
        // The service number comes from a string resource; the phone icon dials whatever this view
        // shows.
        severPhoneText.setText(R.string.str_severs_tel);
        goodsSurfaceText = (TextView) findViewById(R.id.tv_goods_surface_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tel:
                callPhone(severPhoneText.getText().toString().trim());
                break;
            case R.id.tv_goods_type:
                // The dialog's choice returns through onTypeSelected, which fills goodsTypeText.
                FragmentManager fragmentManager = getFragmentManager();
                GoodsTypeDialogFragment goodsTypeDialog = new GoodsTypeDialogFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.commitAllowingStateLoss();
                goodsTypeDialog.show(fragmentManager, "goodsType");
                break;
            case R.id.tv_select_line:
                startActivityForResult(new Intent(CourierActivity.this, LineSelectActivity.class), 0);
                break;
            case R.id.tv_select_carteam:
                // The route check uses the label text; the car-team picker is started only once
                // selectedLine is also non-null, and receives that route bean.
                String line = selectLineText.getText().toString().trim();
                if (TextUtils.isEmpty(line)) {
                    CommonUtils.showMessage("请选择路线");
                    return;
                }
                if (selectedLine != null){
                    Intent intent = new Intent(this, CarTeamSelectActivity.class);
                    intent.putExtra("line", selectedLine);
                    startActivityForResult(intent, 4);
                }
                break;
            case R.id.tv_book_time:
                String date = bookTimeText.getText().toString().trim();
                // The current label is passed as old_date; the chosen time returns under request
                // code 6.
                Intent bookTimeIntent = new Intent(CourierActivity.this, WheelViewDialogSelecter.class);
                bookTimeIntent.putExtra("old_date", date);
                startActivityForResult(bookTimeIntent, 6);
                break;
            case R.id.tv_sender_address:
                String senderLine = selectLineText.getText().toString().trim();
                if (TextUtils.isEmpty(senderLine)) {
                    CommonUtils.showMessage("请选择路线");
                    return;
                }
                Intent senderIntent = new Intent(CourierActivity.this, PersonAddress.class);
                // The address picker gets the route's start coordinates and city only when the
                // route has start coordinates; the recipient branch below passes the end ones
                // instead.
                if (!TextUtils.isEmpty(selectedLine.getStartxy())) {
                    senderIntent.putExtra("line_latlng", selectedLine.getStartxy());
                    senderIntent.putExtra("line_city", selectedLine.getStartcity());
                }
                startActivityForResult(senderIntent, 1);
                break;
            case R.id.tv_recipient_address:
                String recipientLine = selectLineText.getText().toString().trim();
                if (TextUtils.isEmpty(recipientLine)) {
                    CommonUtils.showMessage("请选择路线");
                    return;
                }
                Intent recipientIntent = new Intent(CourierActivity.this, PersonAddress.class);
                if (!TextUtils.isEmpty(selectedLine.getEndxy())) {
                    recipientIntent.putExtra("line_latlng", selectedLine.getEndxy());
                    recipientIntent.putExtra("line_city", selectedLine.getEndcity());
                }
                startActivityForResult(recipientIntent, 2);
                break;
            case R.id.tv_goods_surface_info:
                Intent intent = new Intent(CourierActivity.this, GoodsSurfaceInfoActivity.class);
                startActivityForResult(intent, 5);
                break;
            case R.id.tv_courier_order_submit:
                // Without saved credentials the login screen opens and nothing is submitted.
                if (LoginManager.getInstance().hasSavedCredentials()) {
                    submitOrder();
                } else {
                    LoginActivity.launch(CourierActivity.this);
                }
                break;
        }
    }

    /*下单*/
    private void submitOrder() {
        // Checks run on the visible texts in this order: car team, booking time, sender,
        // recipient, goods type, then goods details; the first gap shows a message and stops.
        String carTeam = selectCarTeamText.getText().toString().trim();
        String sender = senderAddressText.getText().toString().trim();
        String recipient = recipientAddressText.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        String time = bookTimeText.getText().toString().trim();
        if (TextUtils.isEmpty(carTeam)) {
            CommonUtils.showMessage("请选择车队");
            return;
        }
        if (TextUtils.isEmpty(time)) {
            CommonUtils.showMessage("请选择预约时间");
            return;
        }
        if (TextUtils.isEmpty(sender)) {
            CommonUtils.showMessage("请输入寄件人地址");
            return;
        }
        if (TextUtils.isEmpty(recipient)) {
            CommonUtils.showMessage("请输入收件人地址");
            return;
        }

        String type = goodsTypeText.getText().toString().trim();
        // The type name is copied into the goods bean before it is checked, so an empty name is
        // written even when submission stops here.
        goodsInfo.setName(type);
        if (TextUtils.isEmpty(type)) {
            CommonUtils.showMessage("请输入物品类型");
            return;
        }
        // The goods price is set only by a request code 5 result, so an empty price means the
        // goods detail page never returned.
        if (TextUtils.isEmpty(goodsInfo.getPrice())) {
            CommonUtils.showMessage("请填入物品详情");
            return;
        }
        String timestamp = toTimestamp(time);
        // Route and car team ids come from the beans stored in onActivityResult; the progress
        // dialog is shown under submitOrderTag only when this call returns true.
        if (nKit.submitGoodsOrder(3, selectedLine.getId(), selectedCarTeam.getId(), timestamp, remark, senderAddress, recipientAddress, goodsInfo, submitOrderTag, this)) {
            showProgressDialog("", submitOrderTag, TypeKit.NETROID);
        }
    }

    private void callPhone(final String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // From Android 6.0 the CALL_PHONE permission is requested at run time and the call is
            // placed only once granted; a denial does nothing. Older versions dial directly. An
            // empty number does nothing at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        PhoneUtils.callPhone(CourierActivity.this, phone);
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                });
            } else {
                PhoneUtils.callPhone(CourierActivity.this, phone);
            }
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> resultBean, Object extra) {

    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> resultBean, String tag) {
        switch (type) {
            case ORDER_COMMIT:
                // Only a 200 code with a non-null result opens the service page; any other reply
                // leaves the form as it is. The result is cast to OrderDetailsBean.
                if (resultBean.getCode() == 200 && resultBean.getResult() != null) {
                    Intent intent = new Intent(CourierActivity.this, CarSeversActivity.class);
                    intent.putExtra("order", (OrderDetailsBean) resultBean.getResult());
                    Bundle bundle = new Bundle();
                    // Both address beans are read here; they are assigned in onActivityResult
                    // together with the address texts that submitOrder required to be non-empty.
                    bundle.putParcelable("start_latlng", GeoUtils.parseLatLonPoint(senderAddress.getLatLng()));
                    bundle.putParcelable("end_latlng", GeoUtils.parseLatLonPoint(recipientAddress.getLatLng()));
                    bundle.putString("start_position",senderAddress.getAddress());
                    bundle.putString("end_position",recipientAddress.getAddress());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing removes the order form once the service page has been started.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTypeSelected(String type) {
        // Called by GoodsTypeDialogFragment with a preset label or a non-empty custom name.
        goodsTypeText.setText(type);
    }

    /*预约时间转时间戳*/
    private String toTimestamp(String date) {
        long time;
        // A time of "0" skips parsing and yields the current epoch seconds.
        if (!date.equals("0")) {
            StringBuffer sb = new StringBuffer();
            // Otherwise the text is a day word and an HH:mm time separated by one space. 今天 uses
            // today, 明天 adds 86,400,000 ms, 后天 two days, and any other word three days.
            String[] parts = date.split(" ");
            if (parts[0].equals("今天")) {
                bookDate = DateUtils.formatDate(System.currentTimeMillis());
            } else if (parts[0].equals("明天")) {
                bookDate = DateUtils.formatDate(System.currentTimeMillis() + 24 * 3600 * 1000);
            } else if (parts[0].equals("后天")) {
                bookDate = DateUtils.formatDate(System.currentTimeMillis() + 2 * 24 * 3600 * 1000);
            } else {
                bookDate = DateUtils.formatDate(System.currentTimeMillis() + 3 * 24 * 3600 * 1000);
            }
            // Example: "明天 14:30" gives bookHour 14, bookMinuteTens 3 (30 / 10), and the epoch
            // seconds of tomorrow's formatted date joined with " 14:30", parsed by
            // DateUtils.parseDateTime.
            bookHour = Integer.parseInt(parts[1].split(":")[0]);
            bookMinuteTens = Integer.parseInt(parts[1].split(":")[1]) / 10;
            time = DateUtils.parseDateTime(sb.append(bookDate).append(" ").append(parts[1]).toString()).getTime() / 1000;
        } else {
            time = System.currentTimeMillis() / 1000;
        }
        return String.valueOf(time);
    }
}
