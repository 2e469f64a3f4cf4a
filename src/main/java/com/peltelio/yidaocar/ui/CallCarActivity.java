/*
 * Shows a trip's start and end on an AMap map, fetches a price estimate, collects booking options
 * and submits either a special-car order (orderType 1) or a line order (orderType 2). onCreate
 * reads the route from the launching intent's extras, then builds the views and map, asks for a
 * price, binds listeners and registers a push receiver, in that order. Child screens (time picker,
 * car team, contact) report back through onActivityResult into fields such as scheduledTime,
 * carTeam and contactPhone, which submitOrder reads later. Network replies arrive in
 * onNetroidSuccess: a price reply updates moneyText, while a committed order or pushed order
 * details open CarSeversActivity and close this screen.
 */
package com.peltelio.yidaocar.ui;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.core.LatLonPoint;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.entity.CarTeamListBean;
import com.peltelio.yidaocar.entity.CertStateAndPriceBean;
import com.peltelio.yidaocar.entity.DriverBean;
import com.peltelio.yidaocar.entity.LineListBean;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.push.jiguang.BroadcastHelper;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.ListDialog;
import com.peltelio.yidaocar.ui.widget.timepicker.WheelViewDialogSelecter;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.Logger;
import com.peltelio.yidaocar.utility.PhoneUtils;
import com.peltelio.yidaocar.utility.ScreenUtil;

import java.util.ArrayList;

/**
 * Serves as its own click, radio, map-loaded and remark listener, so every user choice lands in
 * fields of this one instance.
 */
public class CallCarActivity extends BaseNetActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AMap.OnMapLoadedListener, RemarkDialogFragment.OnRemarkListener {


	private MapView mapView;
	private AMap map;
	private LinearLayout businessLayout;
	private LinearLayout orderLayout;
	private RadioGroup orderTypeGroup;

	private RadioButton nowRadio, subscribeRadio;
	private TextView moneyText, contactText, timeText, remarkText, driverNameText, driverTypeText,
			driverCarNumText, cancelOrderText, callDriverText;
	private TextView teamText, personNumText;
	private Button backPositionButton;
	private Button callCarButton;
	private ComHeaderView headerView;
	private Marker marker;
	private UiSettings uiSettings;
	/**
	 * zoomLevel and mapCenter are captured once in onMapLoaded and reused by the back-position
	 * button to restore the initial route view.
	 */
	private float zoomLevel;
	private LatLng mapCenter;
	private String startPosition, endPosition;
	private String startCity, endCity;
	private LatLonPoint startLatLng, endLatLng;
	private ArrayList<MarkerOptions> markerOptions;
	/**
	 * Read from the "carType" extra; 1 and 2 select the two order paths, and any other value makes
	 * requestPrice and submitOrder do nothing.
	 */
	private int orderType;
	AMapLocationClient locationClient;

	/**
	 * Request code matched in onRequestPermissionsResult to resume a driver call after the
	 * CALL_PHONE prompt.
	 */
	private final int REQUEST_CALL_PHONE = 0x1001;
	private static final int REQUEST_PAY = 2;
	private static final int REQUEST_DATE = 1;
	String orderDate;// 预约时间
	/**
	 * Filled by formatOrderTime; minuteSlot is the minute divided by 10, so "08:35" gives hour 8
	 * and minuteSlot 3.
	 */
	int hour, minuteSlot;

	private String commitOrderApi = "submitcarorder";
	private String priceApi = "getorderprice";
	private String orderDetailsApi = "getsendorderdetails";
	private String lineOrderApi = "submitlineorder";
	/**
	 * "0" means an immediate order and formatOrderTime maps it to the current time; otherwise it
	 * holds the picker's "<day> HH:mm" text.
	 */
	private String scheduledTime = "0";//预约时间

	private DriverBean driver;

	private ComTitleLayout titleLayout;
	private TextView titleText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read first because findViews uses orderType for button text and field
		// visibility, and initMap needs the route points.
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			startPosition = bundle.getString("start_position");
			endPosition = bundle.getString("end_position");
			startLatLng = bundle.getParcelable("start_latlng");
			endLatLng = bundle.getParcelable("end_latlng");
			startCity = bundle.getString("start_city");
			endCity = bundle.getString("end_city");
			orderType = bundle.getInt("carType");
			lineInfo = (LineListBean.LineInfoBean) bundle.getSerializable("line");
		}
		if (AppState.context == null) {
			finish();
		} else {
			// findViews must run before initMap, which uses mapView, and before bindListeners,
			// which attaches to the found views.
			setContentView(R.layout.activity_call_car);
			findViews();
			initMap(savedInstanceState);
			requestPrice();
			bindListeners();
			registerMessageReceiver();
		}
	}

	@Override
	protected boolean useComTitleLayout() {
		return false;
	}

	private void initMap(Bundle savedInstanceState) {
		markerOptions = new ArrayList<MarkerOptions>();
		// MapView needs onCreate with the saved state before getMap; the other lifecycle calls are
		// forwarded in onPause, onResume, onDestroy and onSaveInstanceState.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		if (map == null) {
			map = mapView.getMap();
		}
		map.setOnMapLoadedListener(this);

		// The map is styled and marked only when all four route values came in the extras;
		// otherwise it keeps its defaults.
		if (startLatLng != null && endLatLng != null && startPosition != null
				&& endPosition != null) {
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(GeoUtils.toLatLng(startLatLng))
					.include(GeoUtils.toLatLng(endLatLng)).build();
			// Pads the fitted bounds by a quarter of the screen width, so on a 1080-pixel-wide
			// screen both points stay at least 270 pixels from the edge.
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, ScreenUtil.getScreenSize(this)[0] / 4));
			uiSettings = map.getUiSettings();
			uiSettings.setMyLocationButtonEnabled(false);
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.showMyLocation(false);
			uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
			map.setMyLocationStyle(myLocationStyle);
			// The location layer is on but its dot is hidden by the style; the first marker below
			// draws an icon at the start point instead.
			map.setMyLocationEnabled(true);
			uiSettings.setScaleControlsEnabled(false);// 比例尺
			uiSettings.setZoomControlsEnabled(false);

			// Anchor (0.5, 0.5) centres this icon on the start point, while the two pins below use
			// (0.5, 1.0) so each pin tip sits on its coordinate; the marker field ends up holding
			// the end pin.
			marker = map.addMarker(new MarkerOptions().position(GeoUtils.toLatLng(startLatLng))
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_home_myposition)).anchor(0.5f, 0.5f));
			marker = map.addMarker(new MarkerOptions().position(GeoUtils.toLatLng(startLatLng))
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.start)).anchor(0.5f, 1.0f));
			marker = map.addMarker(new MarkerOptions().position(GeoUtils.toLatLng(endLatLng))
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.end)).anchor(0.5f, 1.0f));
			// Labels both points with their position names in bold black on a transparent
			// background.
			map.addText(new TextOptions().position(GeoUtils.toLatLng(startLatLng)).text(startPosition)
					.fontColor(Color.BLACK).backgroundColor(Color.TRANSPARENT).fontSize(30).align(1, 32).typeface(Typeface.DEFAULT_BOLD));
			map.addText(new TextOptions().position(GeoUtils.toLatLng(endLatLng)).text(endPosition)
					.fontColor(Color.BLACK).backgroundColor(Color.TRANSPARENT).fontSize(30).align(1, 32).typeface(Typeface.DEFAULT_BOLD));
		}

	}

	private void bindListeners() {
		callCarButton.setOnClickListener(this);
		timeText.setOnClickListener(this);
		contactText.setOnClickListener(this);
		orderTypeGroup.setOnCheckedChangeListener(this);
		backPositionButton.setOnClickListener(this);
		callDriverText.setOnClickListener(this);
		cancelOrderText.setOnClickListener(this);
		personNumText.setOnClickListener(this);
		teamText.setOnClickListener(this);
		remarkText.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Choosing "now" resets scheduledTime to "0" and hides the time field; choosing a booking
		// shows it and takes whatever it currently displays, which may be empty and is then
		// rejected in submitOrder.
		switch (checkedId) {
		case R.id.rb_now:
			nowRadio.setChecked(true);
			scheduledTime = "0";
			timeText.setVisibility(View.GONE);
			break;
		case R.id.rb_subscribe:
			subscribeRadio.setChecked(true);
			timeText.setVisibility(View.VISIBLE);
			scheduledTime = timeText.getText().toString().trim();
			break;
		}
	}

	/**
	 * Clears price before asking, so a line order is blocked by submitLineOrder's null check until
	 * the new estimate arrives; line orders need lineInfo and start with a count of "1", which
	 * showPersonNumDialog later replaces.
	 */
	private void requestPrice() {
		if (orderType != 0 && startLatLng != null && endLatLng != null) {
			price = null;
			if(orderType==1){
				nKit.getPriceEstimate(null, null, null, orderType, startLatLng, endLatLng, priceApi, this);
			}else if(orderType==2){
				if(lineInfo != null){
					nKit.getPriceEstimate(lineInfo.getId(), "1", null, orderType, startLatLng, endLatLng, priceApi, this);
				}
			}
		}
	}

	/**
	 * lineInfo comes from the "line" extra, carTeam from CarTeamSelectActivity, and price from the
	 * GET_ORDER_PRICE reply with commas removed.
	 */
	private LineListBean.LineInfoBean lineInfo;
	private CarTeamListBean.CarTeamInfoBean carTeam;
	private String price;

    private void findViews() {
		titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
		titleText = titleLayout.getMiddleText();
		titleText.setText("");
		titleLayout.getReturnBtn().setVisibility(View.VISIBLE);
		mapView = (MapView) findViewById(R.id.mMapView);
		backPositionButton = (Button) findViewById(R.id.backPositionBtn);
		businessLayout = (LinearLayout) findViewById(R.id.ll_bussiness);
		orderTypeGroup = (RadioGroup) findViewById(R.id.radioGroup);
		nowRadio = (RadioButton) findViewById(R.id.rb_now);
		subscribeRadio = (RadioButton) findViewById(R.id.rb_subscribe);
		moneyText = (TextView) findViewById(R.id.tv_money);
		contactText = (TextView) findViewById(R.id.tv_contact);
		timeText = (TextView) findViewById(R.id.tv_time);
		personNumText = (TextView) findViewById(R.id.tv_persom_num);
		teamText = (TextView) findViewById(R.id.tv_team);
		remarkText = (TextView) findViewById(R.id.tv_remark);
		callCarButton = (Button) findViewById(R.id.tv_call_car);
		// Checked by default to match scheduledTime's initial "0"; listeners are bound later, so
		// this does not fire onCheckedChanged.
		nowRadio.setChecked(true);

		orderLayout = (LinearLayout) findViewById(R.id.ll_order);
		headerView = (ComHeaderView) findViewById(R.id.mnc_rbimg);
		driverNameText = (TextView) findViewById(R.id.tv_driver_name);
		driverTypeText = (TextView) findViewById(R.id.tv_driver_type);
		driverCarNumText = (TextView) findViewById(R.id.tv_driver_car_num);
		cancelOrderText = (TextView) findViewById(R.id.tv_cancel_order);
		callDriverText = (TextView) findViewById(R.id.tv_call_driver);

		// Only line orders show the person-count and team fields that submitLineOrder validates.
		if (orderType == 1){
			callCarButton.setText("");
		}else if (orderType == 2) {
			callCarButton.setText("");
			personNumText.setVisibility(View.VISIBLE);
			teamText.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		BroadcastHelper.getInstance(this).unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		mapView.onSaveInstanceState(bundle);
	}

	@Override
	public void onMapLoaded() {
		// Called once the map has drawn the initial bounds, so the screen centre converted to a
		// geographic point is the route view's centre.
		mapCenter = map.getProjection().fromScreenLocation(
				new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
		zoomLevel = map.getCameraPosition().zoom;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backPositionBtn:
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(mapCenter,
					zoomLevel));
			break;

		// Request code 3 returns the chosen team under "carteam".
		case R.id.tv_team:
			if (lineInfo != null) {
				Intent carTeamIntent = new Intent(this, CarTeamSelectActivity.class);
				carTeamIntent.putExtra("line", lineInfo);
				startActivityForResult(carTeamIntent, 3);
			}
			break;
		case R.id.tv_persom_num:
			showPersonNumDialog();
			break;
		case R.id.tv_time:
			// Passes the current text as "old_date"; the picker replies under REQUEST_DATE with
			// "back_time".
			Intent timeIntent = new Intent(this, WheelViewDialogSelecter.class);
			timeIntent.putExtra(
					"old_date",
					timeText.getText().toString()
							.trim());
			startActivityForResult(timeIntent, REQUEST_DATE);
			break;
		case R.id.tv_contact:
			//联系人
			Intent contactIntent = new Intent(this, ContactPhoneActivity.class);
			// Prefills the current contact; request code 4 returns "name" and "phone".
			contactIntent.putExtra("name", contactName);
			contactIntent.putExtra("phone", contactPhone);
			startActivityForResult(contactIntent, 4);
			break;
		case R.id.tv_remark:
			// The dialog's result comes back through onRemarkConfirmed.
			FragmentManager fm = getFragmentManager();
			RemarkDialogFragment remarkDialogFragment = new RemarkDialogFragment();
			FragmentTransaction fragmentTransaction =  fm.beginTransaction();
			fragmentTransaction.commitAllowingStateLoss();
			remarkDialogFragment.show(fm, "userRemark");
			break;
		case R.id.tv_call_car:
			//提交订单
			submitOrder();
			break;

		case R.id.tv_call_driver:
			//打电话给司机
			callDriver();
			break;

		}
	}


	/**
	 * Does nothing without a driver phone number; on Android 6.0 and later it asks for CALL_PHONE
	 * first, and the call then continues in onRequestPermissionsResult.
	 */
	private void callDriver() {
		if(driver != null && !TextUtils.isEmpty(driver.phonenum)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
				} else {
					PhoneUtils.callPhone(this, driver.phonenum);
				}
			} else {
				PhoneUtils.callPhone(this, driver.phonenum);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Checks the current permission state rather than reading grantResults.
		if (requestCode == REQUEST_CALL_PHONE && (ContextCompat.checkSelfPermission(AppState.context, Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED)) {
			PhoneUtils.callPhone(this, driver.phonenum);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or data-less results are ignored, so the fields keep their previous values.
		if (resultCode == Activity.RESULT_OK && null != data) {
			switch (requestCode) {
			case REQUEST_DATE:
				String date = data.getStringExtra("back_time");
				timeText.setText(date);
				// Updating scheduledTime here makes submitOrder use the picked time even if the
				// radio selection does not change again.
				scheduledTime = date;
				break;

			case REQUEST_PAY:
				//支付
				CommonUtils.showMessage("支付成功,请等待");
				titleText.setText("");
				break;
			case 3:
				carTeam = (CarTeamListBean.CarTeamInfoBean)data.getSerializableExtra("carteam");
				teamText.setText(carTeam.getName());
				break;
			case 4:
				contactPhone = data.getStringExtra("phone");
				contactName = data.getStringExtra("name");
				// Shows the contact name when one was returned and falls back to the phone number.
				if(contactName != null){
					contactText.setText(contactName);
				}else{
					contactText.setText(contactPhone);
				}
				break;
			}
		}
	}

	private String contactPhone, contactName,remark;
	private MessageReceiver messageReceiver;

	/**
	 * Registers through BroadcastHelper; onDestroy unregisters the same messageReceiver instance.
	 */
	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.peltelio.yidaocar.MESSAGE_RECEIVED_ACTION");
		BroadcastHelper.getInstance(this).registerReceiver(messageReceiver, filter);
	}

	@Override
	public void onRemarkConfirmed(String remarkContent) {
		remarkText.setText(remarkContent);
		remark = remarkContent;
	}

	@Override
	public void onNetroidSuccess(HttpApi.AType requestType, ResultBean<?> result, String requestId) {
		switch (requestType){
			case ORDER_COMMIT:
				if(result.getCode() == 200 && null != result.getResult()) {
					OrderDetailsBean orderBean = (OrderDetailsBean) result.getResult();
					Intent carIntent = new Intent(this, CarSeversActivity.class);
					carIntent.putExtra("order", orderBean);
					Bundle bundle = new Bundle();
					// The route is passed on because this activity finishes right after starting
					// CarSeversActivity.
					bundle.putParcelable("start_latlng", startLatLng);
					bundle.putParcelable("end_latlng", endLatLng);
					bundle.putString("start_position", startPosition);
					bundle.putString("end_position", endPosition);
					bundle.putString("start_city", startCity);
					bundle.putString("end_city", endCity);
					carIntent.putExtras(bundle);
					startActivity(carIntent);
					finish();
				}
				break;
			case GET_ORDER_LIST_DETAILS:
				if(result.getCode() == 200 && null != result.getResult()) {
					OrderDetailsBean orderBean = (OrderDetailsBean) result.getResult();
					Intent carIntent = new Intent(this, CarSeversActivity.class);
					carIntent.putExtra("order", orderBean);
					startActivity(carIntent);
					finish();
				}
				break;
			case GET_ORDER_PRICE:
				if (result.getCode() == 200 && null != result.getResult()) {
					//价格
					price = ((CertStateAndPriceBean) result.getResult()).price;
					// Removes thousands separators before parsing, so "1,250.00" becomes
					// "1250.00"; a positive value is shown, and otherwise the server message is
					// shown.
					if(price.contains(",")){
						price = price.replace(",","");
					}
					if (Double.parseDouble(price) > 0) {
						moneyText.setText(price + "");
					}else{
						moneyText.setText(result.getMsg());
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object extras) {

	}

	/**
	 * If the user is not logged in it opens LoginActivity and submits nothing; an empty
	 * scheduledTime (booking chosen but no time picked) also stops here, and any other time is
	 * turned into epoch seconds before dispatch by orderType.
	 */
	private void submitOrder() {
		LoginManager.getInstance();
		if (LoginManager.hasSavedCredentials()) {// 已经登录
			if(TextUtils.isEmpty(scheduledTime)){
				CommonUtils.showMessage("请选择预约时间");
				return;
			}
			String time = formatOrderTime(scheduledTime);
			Logger.error("TAG", "" + time);
			switch (orderType) {
				case 1:
					submitCarOrder(time);
					break;
				case 2:
					submitLineOrder(time);
					break;
				default:
					break;
			}
		} else {
			LoginActivity.launch(this);
		}
	}

	/**
	 * Validates team, then count, then price in that order; a negative price is refused but zero
	 * passes. Addresses are sent as the city, a space, then the position name.
	 */
	private void submitLineOrder(String time) {
		String team = teamText.getText().toString().trim();
		String num = personNumText.getText().toString().trim();
		if (TextUtils.isEmpty(team)) {//未选择车队
			CommonUtils.showMessage("");
		}else if(TextUtils.isEmpty(num)){//未选择车辆数量
			CommonUtils.showMessage("");
		}else if(price == null || Double.parseDouble(price) < 0){//未选择车辆出价
			CommonUtils.showMessage("");
		}else{
			// The progress dialog is shown only when bookCarTeam returns true and is keyed by the
			// API name.
			if (nKit.bookCarTeam( orderType,startCity + " " + startPosition, startLatLng, endCity + " " + endPosition, endLatLng, time,num, lineInfo.getId(), carTeam.getId(), price, remark,contactPhone, lineOrderApi, this)) {
				showProgressDialog("", lineOrderApi, TypeKit.NETROID);
			}
		}
	}

	private void submitCarOrder(String time) {
		// Unlike line orders there are no team, count or price checks, so price may still be null
		// here.
		if (nKit.bookSpecialCar( orderType,startCity + " " + startPosition, startLatLng, endCity + " " + endPosition, endLatLng, time, price, remark,contactPhone, commitOrderApi, this)) {
			showProgressDialog("", commitOrderApi, TypeKit.NETROID);
		}
	}

	/**
	 * "0" gives the current time in seconds. Otherwise the text is split on a space: the first
	 * token is compared with fixed day labels, giving an offset of 0, 1 or 2 days from now
	 * (anything else gives 3 days), and the second token, HH:mm, is appended to that date and
	 * parsed. For example, an offset of 1 day with "14:30" parses as tomorrow's date plus "
	 * 14:30", and the milliseconds are divided by 1000.
	 */
	private String formatOrderTime(String timeCopy) {
		long now;
		if (!timeCopy.equals("0")) {
			StringBuffer sbBuffer = new StringBuffer();
			String[] time = timeCopy.split(" ");
			if (time[0].equals("")) {
				orderDate = DateUtils.formatDate(System.currentTimeMillis());
			}else if (time[0].equals("")) {
				orderDate = DateUtils.formatDate(System.currentTimeMillis() + 24 * 3600 * 1000);
			}else if (time[0].equals("")) {
				orderDate = DateUtils.formatDate(System.currentTimeMillis() + 2 * 24 * 3600 * 1000);
			}else {
				orderDate = DateUtils.formatDate(System.currentTimeMillis() + 3 * 24 * 3600 * 1000);
			}
			// Splits HH:mm again for the fields; "14:35" gives hour 14 and minuteSlot 3.
			hour = Integer.parseInt(time[1].split(":")[0]);
			minuteSlot = Integer.parseInt(time[1].split(":")[1]) / 10;

			now = DateUtils.parseDateTime(
					sbBuffer.append(orderDate).append(" ").append(time[1]).toString()).getTime()
					/ 1000;
		} else {
			now = (System.currentTimeMillis()) / 1000;
		}

		return String.valueOf(now);
	}

	/**
	 * Pre-checks the list item matching the current count text, shows the R.array.pernum choices,
	 * and on a pick writes the count and asks for a new line price.
	 */
	private void showPersonNumDialog() {
		String personNum = personNumText.getText().toString().trim();
		ListDialog.ActionSheetBuilder actionSheet = new ListDialog.ActionSheetBuilder(this);
		if (!TextUtils.isEmpty(personNum)) {
			if ("".equals(personNum)) {
				actionSheet.setCheckedItem(0);
			} else if ("".equals(personNum)) {
				actionSheet.setCheckedItem(1);
			} else if ("".equals(personNum)) {
				actionSheet.setCheckedItem(2);
			} else if ("".equals(personNum)) {
				actionSheet.setCheckedItem(3);
			} else if ("".equals(personNum)) {
				actionSheet.setCheckedItem(4);
			} else if ("".equals(personNum)) {
				actionSheet.setCheckedItem(5);
			} else if ("".equals(personNum)) {
				actionSheet.setCheckedItem(6);
			} else if ("".equals(personNum)) {
				actionSheet.setCheckedItem(7);
			}
		}
		actionSheet.setItems(R.array.pernum, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						personNumText.setText(null);
						if (position == 0) {
							personNumText.setText("");
						} else if (position == 1) {
							personNumText.setText("");
						} else if (position == 2) {
							personNumText.setText("");
						} else if (position == 3) {
							personNumText.setText("");
						} else if (position == 4) {
							personNumText.setText("");
						} else if (position == 5) {
							personNumText.setText("");
						} else if (position == 6) {
							personNumText.setText("");
						} else if (position == 7) {
							personNumText.setText("");
						}
						// The count sent is position + 1, so picking the third item asks for the
						// price for "3".
						nKit.getPriceEstimate(lineInfo.getId(), String.valueOf(position+1), null, orderType, startLatLng, endLatLng, priceApi, CallCarActivity.this);
					}
				});
		actionSheet.create().show();
	}

	/**
	 * Reacts to pushed messages whose "message" extra carries an order id by requesting that
	 * order's details; the reply opens CarSeversActivity through onNetroidSuccess. Any exception
	 * thrown while handling the message is swallowed.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.peltelio.yidaocar.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
					String messageId = intent.getStringExtra("message");
					intent.getStringExtra("extras");

					if(!TextUtils.isEmpty(messageId)){
						if(nKit.getOrderDetails(messageId,orderDetailsApi,CallCarActivity.this)){
							showProgressDialog("", orderDetailsApi, TypeKit.NETROID);
						}
					}
				}
			}catch (Exception e){
			}
		}
	}

}
