/*
 * Shows one ride order on an AMap map and follows it through its states. onCreate reads the order
 * and optional route extras from the intent, then runs findViews, initMap, showOrderState,
 * initListeners and registerMessageReceiver in that order, because each later step uses views or
 * the map set up earlier. The order state decides which requests go out through nKit, and their
 * replies arrive in onNetroidSuccess, which fills the driver or dispatch panel, draws the car
 * marker, or closes this screen. Push broadcasts that carry an order id request fresh details, and
 * positionHandler polls the driver position every ten seconds once a location has arrived.
 */
package com.peltelio.yidaocar.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.core.LatLonPoint;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.DriverBean;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.entity.PersonPhoneListBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.UrlConfig;
import com.peltelio.yidaocar.push.jiguang.BroadcastHelper;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.ListDialog;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.PhoneUtils;
import com.peltelio.yidaocar.utility.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CarSeversActivity extends BaseNetActivity implements View.OnClickListener,AMap.OnMapLoadedListener {

	private MessageReceiver messageReceiver;
	private final int requestCode = 4097;

	private MapView mapView;
	private AMap aMap;
	private UiSettings uiSettings;
	private Marker carMarker;
	private Text carText;
	private ArrayList<MarkerOptions> markerOptions;
	AMapLocationClient locationClient = null;

	private ComTitleLayout titleLayout;
	private Button backPositionButton;// 回到我的位置

	/**
	 * order comes from the launching intent and is not reassigned afterwards; detailedOrder holds
	 * the latest order-details reply and stays null until one arrives.
	 */
	private OrderDetailsBean order;
	private OrderDetailsBean detailedOrder;
	private String startPosition,endPosition;
	private LatLonPoint startLatLng;
	private LatLonPoint endLatLng;
	private String startCity;
	private String endCity;
	private TextView stateText;
	/**
	 * centerLatLng and zoomLevel are captured in onMapLoaded and give the back-position button a
	 * fallback camera when no driver or order details are known.
	 */
	private LatLng centerLatLng;
	private float zoomLevel;
	private LinearLayout orderLayout;


	// 司机信息
	private TextView driverNameText;
	private TextView driverTypeText;
	private TextView driverCarNumText;
	private Button cancelOrderButton;
	private Button callDriverButton;
	private ComHeaderView driverHeader;


	/**
	 * Each *Api string goes with its nKit request as the tag; orderStateApi is also passed to
	 * showProgressDialog.
	 */
	private String orderDetailsApi="getsendorderdetails";
	/**
	 * driver and driverPhones are never both set: showDriverInfo clears driverPhones and a
	 * phone-list reply clears driver, so the call button uses exactly one of them.
	 */
	private DriverBean driver; // 存储司机信息
	private String driverApi="getdriver";
	private PersonPhoneListBean driverPhones; // 存储车队电话信息
	private String driverPhoneApi="getdriverphone";

	/**
	 * Set from each driver-position reply; its uid is what the polling handler and the
	 * back-position button use to request the position again.
	 */
	private DriverBean driverLocation;

	private String driverPositionApi="getdriverposition";

	private String orderStateApi="submitorderstate0";
	private Button cancelButton;
	/**
	 * The state of an order that no driver has taken yet; showOrderState compares against it.
	 */
	private String defaultState="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			order = (OrderDetailsBean) getIntent().getSerializableExtra("order");
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				startPosition = bundle.getString("start_position");
				endPosition = bundle.getString("end_position");
				startLatLng = bundle.getParcelable("start_latlng");
				endLatLng = bundle.getParcelable("end_latlng");
				startCity = bundle.getString("start_city");
				endCity = bundle.getString("end_city");
			}
		}
		// Without AppState.context the activity closes before any layout, map or receiver is set
		// up.
		if (AppState.context == null) {
			finish();
		} else {
			setContentView(R.layout.activity_car_sever);
			findViews();
			initMap(savedInstanceState);
			showOrderState();
			initListeners();
			registerMessageReceiver();
		}
	}

	@Override
	protected boolean useComTitleLayout() {
		return false;
	}

	private void initMap(Bundle savedInstanceState) {
		markerOptions = new ArrayList<MarkerOptions>();

		// The MapView must get onCreate with the saved state before getMap is used; the lifecycle
		// methods below forward the matching calls.
		mapView.onCreate(savedInstanceState);
		if(aMap==null){
			aMap = mapView.getMap();
		}
		// The load callback records the initial camera, which the back-position button returns to
		// later.
		aMap.setOnMapLoadedListener(this);


		uiSettings = aMap.getUiSettings();// 实例化UiSettings的类
		uiSettings.setMyLocationButtonEnabled(false);// 是否显示定位按钮
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// The location layer is switched on below, while this style keeps the own-position icon
		// hidden.
		myLocationStyle.showMyLocation(false);
		uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);// 显示高德地图的位置
		aMap.setMyLocationStyle(myLocationStyle); 
		aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
		uiSettings.setScaleControlsEnabled(false);// 控制比例尺控件是否显示
		uiSettings.setZoomControlsEnabled(false);// 设置缩放按钮是否显示//控制缩放按钮是否显示
		
		// Route extras from the intent take priority; the order's coordinate strings are used only
		// when any of those four extras is missing.
		if (startLatLng != null && endLatLng != null && startPosition != null && endPosition != null) {
			LatLngBounds bounds = new LatLngBounds.Builder().include(GeoUtils.toLatLng(startLatLng)).include(GeoUtils.toLatLng(endLatLng)).build();
			// Padding is a quarter of getScreenSize(this)[0], so a value of 1080 gives 270 px of
			// padding around the two points.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, ScreenUtil.getScreenSize(this)[0] / 4));
			aMap.addMarker(new MarkerOptions().position(GeoUtils.toLatLng(startLatLng)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_home_myposition)).anchor(0.5f, 0.5f));
			// The start pin is anchored at bottom-center (0.5, 1), so its tip sits on the point,
			// while the position icon above is centered on the same spot.
			aMap.addMarker(new MarkerOptions().position(GeoUtils.toLatLng(startLatLng)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start)).anchor(0.5f, 1f));
			aMap.addMarker(new MarkerOptions().position(GeoUtils.toLatLng(endLatLng)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.end)).anchor(0.5f, 1f));
			aMap.addText(new TextOptions().position(GeoUtils.toLatLng(startLatLng)).text(startPosition).fontColor(Color.BLACK).backgroundColor(Color.TRANSPARENT).fontSize(30).align(1, 32).typeface(Typeface.DEFAULT_BOLD));
			aMap.addText(new TextOptions().position(GeoUtils.toLatLng(endLatLng)).text(endPosition).fontColor(Color.BLACK).backgroundColor(Color.TRANSPARENT).fontSize(30).align(1, 32).typeface(Typeface.DEFAULT_BOLD));
		} else if (order != null && !TextUtils.isEmpty(order.getStartxy()) && !TextUtils.isEmpty(order.getEndxy())&& !TextUtils.isEmpty(order.getStartaddr()) && !TextUtils.isEmpty(order.getEndaddr())) {
			LatLngBounds bounds = new LatLngBounds.Builder().include(GeoUtils.parseLatLng(order.getStartxy())).include(GeoUtils.parseLatLng(order.getEndxy())).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, ScreenUtil.getScreenSize(this)[1] / 4));
			aMap.addMarker(new MarkerOptions().position(GeoUtils.parseLatLng(order.getEndxy())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.end)).anchor(0.5f, 1f));
			aMap.addMarker(new MarkerOptions().position(GeoUtils.parseLatLng(order.getStartxy())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start)).anchor(0.5f, 1f));
		}
	}
	private void initListeners()
	{
		backPositionButton.setOnClickListener(this);
		cancelOrderButton.setOnClickListener(this);
		callDriverButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void showOrderState()
	{
		// A null order or a null state counts as waiting for a driver; state strings other than
		// the five handled here leave the title and buttons as they are.
		if(order!=null && order.getState()!=null)
		{
			if(order.getState().equals(defaultState))
			{
				stateText.setText("等待接单");
				cancelButton.setVisibility(View.VISIBLE);
			}
			else if(order.getState().equals("001"))
			{
				cancelButton.setVisibility(View.GONE);
				stateText.setText("等待接驾");
				// State "001" has no driver yet, so the team's phone list is requested instead of
				// driver info.
				nKit.getPersonPhoneList(order.getCarteam(),driverPhoneApi,this);
			}
			else if(order.getState().equals("1"))
			{
				stateText.setText("等待接驾");
				nKit.getDriverInfo(order.getDid(),driverApi,this);
			}
			else if(order.getState().equals("102"))
			{
				stateText.setText("开始接驾");
				nKit.getDriverInfo(order.getDid(),driverApi,this);
				// From "102" on, the driver's position is requested as well; a position reply
				// draws the car marker and starts the ten-second polling.
				nKit.getDriverById(order.getDid(),driverPositionApi,this);
			}
			else if(order.getState().equals("2"))
			{
				stateText.setText("行程中");
				nKit.getDriverInfo(order.getDid(),driverApi,this);
				nKit.getDriverById(order.getDid(),driverPositionApi,this);
				cancelOrderButton.setVisibility(View.GONE);
			}
		}else {
			stateText.setText("等待接单");
			cancelButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void findViews() {
		titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
		stateText=titleLayout.getMiddleText();
		titleLayout.getReturnBtn().setVisibility(View.VISIBLE);
		mapView=(MapView)findViewById(R.id.mMapView);
		backPositionButton=(Button)findViewById(R.id.backPositionBtn);
		cancelButton=(Button)findViewById(R.id.btn_cancel);
		orderLayout=(LinearLayout)findViewById(R.id.ll_order);
		// The driver panel stays hidden until a driver-info or phone-list reply fills it.
		orderLayout.setVisibility(View.GONE);

		// 司机信息
		driverHeader=(ComHeaderView)findViewById(R.id.mnc_rbimg);
		driverNameText=(TextView)findViewById(R.id.tv_driver_name);
		driverTypeText=(TextView)findViewById(R.id.tv_driver_type);
		driverCarNumText=(TextView)findViewById(R.id.tv_driver_car_num);
		cancelOrderButton=(Button)findViewById(R.id.tv_cancel_order);
		callDriverButton=(Button)findViewById(R.id.tv_call_driver);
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
		// Drops any pending poll so no position request is sent after the activity is destroyed.
		positionHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onMapLoaded() {
		// Converts the pixel center of the map view to a coordinate; a 1080×1920 view gives the
		// point (540, 960).
		centerLatLng = aMap.getProjection().fromScreenLocation(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
		zoomLevel = aMap.getCameraPosition().zoom;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backPositionBtn:
			// Priority order: refresh the driver position if one is known, else reload the order
			// details, else move back to the camera saved in onMapLoaded.
			if (driverLocation != null)
			{
				nKit.getDriverById(driverLocation.uid, driverPositionApi,this);
			}
			else if(detailedOrder!=null)
			{
				nKit.getOrderDetails(detailedOrder.getOid(), orderDetailsApi,this);
			}
			else {
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoomLevel));
			}
			break;
		case R.id.tv_cancel_order:
		case R.id.btn_cancel:
			// Both cancel buttons send state "-1". The progress dialog shows only when
			// updateOrderState returns true.
			if (nKit.updateOrderState(order.getOid(),"-1", orderStateApi,this)) {
				showProgressDialog("", orderStateApi, TypeKit.NETROID);
			}
			break;
		case R.id.tv_call_driver:
			// Because driver and driverPhones are never set together, at most one of these two
			// branches runs.
			if (driverPhones!=null) {
				showPhoneListDialog(driverPhones);
			}
			if (driver != null
					&& !TextUtils.isEmpty(driver.phonenum)) {
				callPhone(driver.phonenum);

			}
			break;
		}
	}
	private void showPhoneListDialog(PersonPhoneListBean driverPhones) {
		// phones keeps the list order, so the tapped row position indexes straight into it.
		final String[] phones = new String[driverPhones.size()];
		for (int i = 0; i < driverPhones.size(); i++) {
			phones[i] = driverPhones.get(i).getPhone();
		}
		ListDialog.ActionSheetBuilder builder = new ListDialog.ActionSheetBuilder(this);
		builder.setItems(phones, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				callPhone(phones[position]);
			}
		});
		builder.create().show();
	}
	private void callPhone(final String phone) {
		if (!TextUtils.isEmpty(phone))
		{
			// From API 23 the CALL_PHONE permission is requested at runtime first; if it is
			// denied, no call is made.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(), new AcpListener() {
					@Override
					public void onGranted() {
						PhoneUtils.callPhone(CarSeversActivity.this, phone);
					}
					@Override
					public void onDenied(List<String> list) {
					}
				});
			}
			else
			{
				PhoneUtils.callPhone(this, phone);
			}
		}
	}
	
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.peltelio.yidaocar.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
					// The "message" extra is read as the order id; an empty id sends no request.
					String order_id = intent.getStringExtra("message");
					String extra = intent.getStringExtra("extras");
					if (!TextUtils.isEmpty(order_id)) {
						nKit.getOrderDetails(order_id, orderDetailsApi, CarSeversActivity.this);
					}
				}
			} catch (Exception e) {
				
			}
		}
	}

	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// SYSTEM_HIGH_PRIORITY (1000) is the top of the priority range an IntentFilter accepts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.peltelio.yidaocar.MESSAGE_RECEIVED_ACTION");
		// Registered through BroadcastHelper, and unregistered through the same helper in
		// onDestroy.
		BroadcastHelper.getInstance(this).registerReceiver(messageReceiver, filter);
	}

	@Override
	public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> bean, String tag) {
		switch (type) {
			case GET_PERSON_INFO:
				if (bean != null)
				{
					showDriverInfo(bean);
				}
				break;
			case CHANGE_ORDER_STATE:
				// Only code 200 closes the screen after a state change; any other code leaves it
				// open.
				if (bean.getCode()==200) {
					finish();
				}
				break;
			case GET_ORDER_LIST_DETAILS:
				if (bean.getCode()== 200 && bean.getResult()!=null)
				{

					OrderDetailsBean result = (OrderDetailsBean)bean.getResult();
					// Stored so the back-position button can request these details again by oid.
					detailedOrder=result;
					if(result.getState().equals("001")) // 车队调度
					{
						cancelButton.setVisibility(View.GONE);
						stateText.setText("等待接驾");
						nKit.getPersonPhoneList(result.getCarteam(),driverPhoneApi,this);
						
					}
					else if(result.getState().equals("1"))// 接单信息
					{
						cancelButton.setVisibility(View.GONE);
						nKit.getDriverInfo(result.getDid(),driverApi,this);
						
					}
					else if(result.getState().equals("102")) // 出发接驾
					{
						nKit.getDriverById(result.getDid(),driverPositionApi,this);
					}
					else if(result.getState().equals("2"))// 行程中
					{
						
					}
					else if(result.getState().equals("3")) // 完成订单
					{
						// An order whose uid contains "dd" only closes this screen; any other
						// finished order opens PriceOrderActivity with the order before closing.
						if (result.getUid().contains("dd")) {
							finish();
							return;
						}
						Intent intent=new Intent(this, PriceOrderActivity.class);
						intent.putExtra("order",result);
						startActivity(intent);
						finish();
					}
				}
				break;
		case GET_DRIVERS_POSITION:
			if (bean.getCode() == 200 && bean != null) {
				driverLocation = (DriverBean) bean.getResult();
				showDriverMarker(driverLocation);
			}
			break;

		case GET_PERSON_PHONE:
			if (bean.getCode() == 200 && bean.getResult() != null) {
				// Clearing driver makes the call button show the dispatch phone list instead of
				// dialing a driver.
				if(driver!=null)
				{
					driver=null;
				}
				driverPhones=(PersonPhoneListBean) bean.getResult();
				// The panel switches to dispatch mode: type and plate are hidden, and the name and
				// button show dispatch labels.
				orderLayout.setVisibility(View.VISIBLE);
				driverTypeText.setVisibility(View.GONE);
				driverCarNumText.setVisibility(View.GONE);
				driverNameText.setText("车队调度");
				callDriverButton.setText("联系调度");
			}
			break;

			default:
			break;
		}
	}

	// 显示车的位置
	private void showDriverMarker(DriverBean driver) {
		// Removing the previous marker and its name label keeps a single car icon and name on the map.
		if (carMarker != null) {
			// The marker and its label are always created together, so a non-null carMarker means
			// carText is set too.
			carMarker.remove();
			carText.remove();
		}
	 	if (driver != null && driver.loc != null)
		{
			carMarker = aMap.addMarker(new MarkerOptions().position(GeoUtils.parseLatLng(driver.loc)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car)).anchor(0.5f, 0.5f));
			carText = aMap.addText(new TextOptions().position(GeoUtils.parseLatLng(driver.loc)).text(driver.name).fontColor(Color.BLACK).backgroundColor(Color.TRANSPARENT).fontSize(20).align(1, 32).typeface(Typeface.DEFAULT_BOLD));
			// Polls again after 10 * 1000 ms = 10 s. Each reply with code 200 and a location
			// redraws the marker and reschedules, so polling continues as long as such replies
			// keep coming. A reply to a tap or push replaces the pending poll, so one chain runs.
			positionHandler.removeMessages(0);
			// Replacing any pending message keeps a single polling chain even when a tap or push
			// also triggers a position reply.
			positionHandler.sendEmptyMessageDelayed(0, 10 * 1000);
		}
	}
	
	/**
	 * Messages are only scheduled from showDriverMarker after driverLocation has been assigned a
	 * non-null value, so driverLocation.uid is available here.
	 */
	private Handler positionHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			nKit.getDriverById(driverLocation.uid, driverPositionApi, CarSeversActivity.this);
			return true;
		}
	});

	// 显示司机信息
	private void showDriverInfo(ResultBean<?> bean) {
		if (bean.getCode() == 200 && bean.getResult() != null)
		{
			// Clearing driverPhones makes the call button dial the driver directly instead of
			// showing the phone list.
			if(driverPhones!=null)
			{
				driverPhones=null;
			}


			orderLayout.setVisibility(View.VISIBLE);
			driverTypeText.setVisibility(View.VISIBLE);
			driverCarNumText.setVisibility(View.VISIBLE);

			driver = (DriverBean) bean.getResult();
			// The header URL is the base URL, a slash and driver.pic; the default avatar resource
			// is passed in as well.
			AppState.apiClient.loadHeaderImage(driverHeader, UrlConfig.buildBaseUrl() + "/" + driver.pic, R.mipmap.icon_user_headerview_def, -1, R.color.head_border_light_gray, 2, R.color.head_border_white, 1);
			driverNameText.setText(driver.name);
			// A null plate shows "无牌照" and a null car type shows "新车".
			driverCarNumText.setText(driver.carcard != null ? driver.carcard : "无牌照");
			driverTypeText.setText(driver.cartype != null ? driver.cartype : "新车");
		}
	}

	@Override
	public void onHttpSuccess(HttpApi.AType type, ResultBean<?> bean, Object tag) {

	}
}
