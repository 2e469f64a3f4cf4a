/*
 * Shows the confirm-order screen for an order passed in the "order" extra. It displays the amount
 * to pay and loads the driver's details. The call icon dials the driver once those details have
 * arrived. The confirm button opens the payment screen, and a successful payment result leads on
 * to the rating screen for the same order.
 */
package com.peltelio.yidaocar.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.peltelio.yidaocar.ui.modules.pay.ComPayMainActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.PhoneUtils;

import java.util.List;

public class PriceOrderActivity extends BaseNetActivity implements View.OnClickListener {

	private ComTitleLayout titleLayout;
	private TextView titleText;
	private Button confirmButton;
	private ImageView callImage;
	private ComHeaderView driverHeaderView;
	private TextView driverNameText;
	private TextView driverCarNumText;
	private TextView driverTypeText;
	private TextView userMoneyText;
	private OrderDetailsBean order;
	private DriverBean driver;
	/**
	 * One id used both as the request id for the driver-info call and as the tag of its progress
	 * dialog.
	 */
	private String driverInfoApi = "getdriverinfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// The order stays null when the extra is missing, and then loadOrderInfo and the
			// confirm button do nothing.
			order = (OrderDetailsBean) getIntent().getSerializableExtra("order");
		}
		// With no application context, the activity finishes before any layout is set, so no view
		// field gets assigned.
		if (null == AppState.context) {
			finish();
		} else {
			setContentView(R.layout.price_order_activity);
			initViews();
			bindListeners();
			loadOrderInfo();
		}
	}

	@Override
	protected boolean useComTitleLayout() {
		return false;
	}


	private void bindListeners() {
		callImage.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	private void loadOrderInfo() {
		if (order != null) {
			userMoneyText.setText(order.getPay());
			// The driver id comes from the order. The reply arrives in onNetroidSuccess as
			// GET_PERSON_INFO, and the progress dialog shows only when the request was issued.
			if (nKit.getDriverInfo(order.getDid(), this.driverInfoApi, this)) {
				showProgressDialog("", driverInfoApi, TypeKit.NETROID);
			}
		}
	}


	private void initViews() {

		titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
		titleText = titleLayout.getMiddleText();
		titleText.setText("确认订单");
		titleLayout.getReturnBtn().setVisibility(View.VISIBLE);

		confirmButton = (Button) findViewById(R.id.btn_compelet_order);
		driverHeaderView = (ComHeaderView) findViewById(R.id.mnc_rbimg);
		callImage = (ImageView) findViewById(R.id.iv_tel);
		driverNameText = (TextView) findViewById(R.id.tv_driver_name);
		driverCarNumText = (TextView) findViewById(R.id.tv_driver_car_num);
		driverTypeText = (TextView) findViewById(R.id.tv_driver_type);
		userMoneyText = (TextView) findViewById(R.id.tv_user_money);
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
			case R.id.iv_tel:
				//拨打电话给司机
				if (driver != null) {
					callDriver(driver.phonenum);
				}
				break;
			case R.id.btn_compelet_order:
				//确认订单,跳转支付订单
				if (order != null) {
					intent = new Intent(this, ComPayMainActivity.class);
					//订单id
					intent.putExtra("store_id", order.getOid());
					intent.putExtra("is_use_coupon_pay", false);
					intent.putExtra("intent_pay_type", 101);
					startActivityForResult(intent, 1);
				}
				break;
		}
	}

	/**
	 * 拨打电话
	 */
	private void callDriver(final String phoneNumber) {

		if (!TextUtils.isEmpty(phoneNumber)) {
			// From Android 6.0 on, CALL_PHONE must be granted at run time. A denial leaves the
			// screen unchanged, and older versions dial directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				AcpOptions options = new AcpOptions.Builder()
						.setPermissions("android.permission.CALL_PHONE")
						.build();
				Acp.getInstance(this).request(options, new AcpListener() {
					@Override
					public void onGranted() {
						PhoneUtils.callPhone(PriceOrderActivity.this, phoneNumber);
					}

					@Override
					public void onDenied(List<String> deniedPermissions) {
					}
				});
			} else {
				PhoneUtils.callPhone(this, phoneNumber);
			}
		}
	}

	@Override
	public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result,
	                             String requestId) {
		switch (type) {
			case GET_PERSON_INFO: //获取司机信息
				if (result.getCode() == 200 && result.getResult() != null) {
					// The name, plate, car type and avatar are filled only after a 200 reply with
					// a body. Otherwise the views keep their layout defaults.
					driver = (DriverBean) result.getResult();
					//更新界面
					driverNameText.setText(driver.name);
					driverCarNumText.setText(driver.carcard);
					driverTypeText.setText(driver.cartype);
					// The avatar URL is the configured base URL, a slash and the driver's relative
					// picture path.
					AppState.apiClient.loadHeaderImage(driverHeaderView, UrlConfig.buildBaseUrl() + "/" + driver.pic,
							R.mipmap.icon_user_headerview_def, -1, R.color.head_border_light_gray, 2,
							R.color.head_border_white, 1);
				}
				break;

			default:
				break;
		}

	}

	@Override
	public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result,
	                          Object tag) {


	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both RESULT_OK and a non-null data intent are needed. A cancelled or data-less payment
		// leaves the user on this screen.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case 1:
					CommonUtils.showMessage("支付成功");
					Intent intent = new Intent(this, AppraiseOrderActivity.class);
					intent.putExtra("order", order);
					startActivity(intent);
					// Finishing removes this screen, so back from the rating screen does not
					// return to an order that is already paid.
					finish();
					break;
			}
		}
	}
}
