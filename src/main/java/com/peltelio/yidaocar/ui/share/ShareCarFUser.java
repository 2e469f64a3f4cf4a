/*
 * Collects a shared-ride booking on a form, asks the server for a price estimate, and submits the
 * order. The start point comes from a one-shot location fix, from the map picker or from the host
 * activity on resume; the destination comes from a search screen. Picking the destination, seat
 * sharing or passenger count sends a price request. The reply goes to handleResult, which shows
 * the price and keeps it for submitOrder. A successful order hands the route and order details to
 * the service screen and closes this one.
 */
package com.peltelio.yidaocar.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.entity.CertStateAndPriceBean;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.entity.ShareCarParameterBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.CallCarBaseFrag;
import com.peltelio.yidaocar.ui.CarSeversActivity;
import com.peltelio.yidaocar.ui.SearchActivity;
import com.peltelio.yidaocar.ui.base.BaseFragment;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.widget.ListDialog;
import com.peltelio.yidaocar.ui.widget.timepicker.WheelViewDialogSelecter;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.LocationHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Receives picker results through onActivityResult, server replies through handleResult and the
 * automatic start position through onLocationChanged, all writing the same start, end and price
 * fields.
 */
public class ShareCarFUser extends CallCarBaseFrag implements View.OnClickListener, LocationHelper.LocationCallback {

	private LinearLayout optionsLayout;

	/**
	 * Filled only by a GET_ORDER_PRICE reply with its commas removed, and sent unchanged with the
	 * order; it stays null if no estimate has arrived.
	 */
	private String orderPrice;
	private String endPosition;
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	private String endCity;
	/**
	 * Both action strings are passed to the request methods as tags, and submitAction also keys
	 * the progress indicator shown while the order is sent.
	 */
	private String priceAction = "getorderprice";
	private String submitAction = "submitsharecarorder";
	private String startPosition;
	private String startCity;
	/**
	 * Created in initData. The dialogs and the destination result set its ispin and issame values
	 * before each price request, so later requests carry the latest choices.
	 */
	private ShareCarParameterBean parameterBean;

	private ShareCarActivity shareActivity;
	private Context context;
	private View emptyContainer;
	private TextView startLocationView;
	private TextView endLocationView;
	private TextView firstTimeView;
	private TextView personNumView;
	private TextView spellView;
	private TextView demandView;
	private TextView highwayFeeView;
	private TextView moneyView;
	private Button callCarButton;
	/**
	 * Holds the host activity's flag from the last refresh; a non-empty value means the host has a
	 * new start location to apply.
	 */
	private String activityFlag;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ShareCarActivity, because refreshFromActivity reads the start
		// location and flag from it.
		shareActivity = (ShareCarActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.share_car_user_fragment, container, false);
		// Views are looked up before anything uses them: initData may write to startLocationView,
		// and the listeners are bound to these same views.
		initViews(view);
		bindClickListeners();
		initData();
		return view;

	}

	private long lastClickTime = 0L;

	private void initData() {
		// Start locating only when no start point is known yet
		if (TextUtils.isEmpty(startCity) || TextUtils.isEmpty(startPosition) || startPoint == null) {
			LocationHelper.getInstance(context).setLocationListener(this);
			LocationHelper.getInstance(context).startLocation();
		}
		parameterBean = new ShareCarParameterBean();
		if (!TextUtils.isEmpty(startCity) && !TextUtils.isEmpty(startPosition)) {
			startLocationView.setText(startCity + "·" + startPosition);
		}
		
		// The option lists must exist before any dialog opens, because each dialog reads its list
		// for items and for the current check mark.
		personNumList = Arrays.asList(personNumOptions);
		spellModeList = Arrays.asList(spellModeOptions);
		demandList = Arrays.asList(demandOptions);
		highwayFeeList = Arrays.asList(highwayFeeOptions);
	}


	private void initViews(View view) {
        emptyContainer = view.findViewById(R.id.mnf_empty_container);
		startLocationView = (TextView) view.findViewById(R.id.tv_startlocation);
		endLocationView = (TextView) view.findViewById(R.id.tv_endlocation);
		firstTimeView = (TextView) view.findViewById(R.id.tv_first_time);
		personNumView = (TextView) view.findViewById(R.id.tv_person_num);
		spellView = (TextView) view.findViewById(R.id.tv_spell);
		demandView = (TextView) view.findViewById(R.id.tv_demand);
		highwayFeeView = (TextView) view.findViewById(R.id.tv_high_money);
		moneyView = (TextView) view.findViewById(R.id.tv_money);
		callCarButton = (Button) view.findViewById(R.id.tv_call_car);
		optionsLayout = (LinearLayout) view.findViewById(R.id.ll_options_layout);
		// Stays hidden until a destination is returned, which is the point where the first price
		// request is made.
		optionsLayout.setVisibility(View.GONE);
	}

	private void bindClickListeners() {
		startLocationView.setOnClickListener(this);
		endLocationView.setOnClickListener(this);
		firstTimeView.setOnClickListener(this);
		personNumView.setOnClickListener(this);
		spellView.setOnClickListener(this);
		demandView.setOnClickListener(this);
		highwayFeeView.setOnClickListener(this);
		callCarButton.setOnClickListener(this);
	}

	@Override
	public void initViews() {
        hideEmptyContainer();
	}

	@Override
	public void loadData() {

	}
	
	public void refreshFromActivity(){
		// Applies the host's start location once and then clears the flag, so later resumes keep
		// whatever the user has picked since.
		activityFlag = shareActivity.getFlag();
		if (!TextUtils.isEmpty(activityFlag)) {
			startCity = shareActivity.getCity();
			startPoint = shareActivity.getLatLng();
			startPosition = shareActivity.getLocation();
			startLocationView.setText(startCity + "·" + startPosition);
			shareActivity.setFlag(null);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_call_car:
			 submitOrder();
			break;
		case R.id.tv_startlocation:
			// Request code 10 returns address, city and latlng, which replace all three start
			// fields together.
			Intent intent=new Intent(context, MapLocationActivity.class);
			intent.putExtra("start_latlng", startPoint);
			intent.putExtra("start_position", startPosition);
			intent.putExtra("city", startCity);
			startActivityForResult(intent, 10);
			break;
		case R.id.tv_endlocation:
			// Taps are ignored until a start point exists, because the search screen is centred on
			// it; its result comes back under request code 20.
			if (startPoint != null) {
				Intent searchIntent = new Intent(context, SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("currentPos", startPoint);
				bundle.putString("city", startCity);
				bundle.putString("destination", "高铁站");
				searchIntent.putExtras(bundle);
				startActivityForResult(searchIntent, 20);
			}
			break;
		case R.id.tv_first_time:
			// Passes the current label so the picker can show it; the chosen label comes back as
			// back_time under request code 1.
			startActivityForResult(new Intent(context, WheelViewDialogSelecter.class).putExtra("old_date", firstTimeView.getText().toString().trim()), 1);
			break;
		case R.id.tv_person_num:
			showPersonNumDialog();
			break;
		case R.id.tv_spell:
			showSpellModeDialog();
			break;
		case R.id.tv_demand:
			showDemandDialog();
			break;
		case R.id.tv_high_money:
			showHighwayFeeDialog();
			break;
		default:
			break;
		}
	}

    private void submitOrder() {
        // Checks for saved credentials before reading the form; without them the user is sent to
        // login and nothing is submitted.
        LoginManager.getInstance();
        boolean hasSavedCredentials = LoginManager.hasSavedCredentials();
        if (hasSavedCredentials) {
            String startLocation = startLocationView.getText().toString().trim();
            String endLocation = endLocationView.getText().toString().trim();
            String personNum = personNumView.getText().toString().trim();
            String spellMode = spellView.getText().toString().trim();
            String time = firstTimeView.getText().toString().trim();
            String highwayFee = highwayFeeView.getText().toString().trim();
            String demand = demandView.getText().toString().trim();
            // Fields are checked in display order and only the first empty one is reported, so a
            // half-filled form shows one message at a time.
            if (TextUtils.isEmpty(startLocation)) {
                CommonUtils.showMessage("请选择起点");
            } else if (TextUtils.isEmpty(endLocation)) {
                CommonUtils.showMessage("请选择终点");
            } else if (TextUtils.isEmpty(time)) {
                CommonUtils.showMessage("请选择时间");
            } else if (TextUtils.isEmpty(personNum)) {
                CommonUtils.showMessage("请选择人数");
            } else if (TextUtils.isEmpty(spellMode)) {
                CommonUtils.showMessage("请选择是否拼座");
            } else if (TextUtils.isEmpty(demand)) {
                CommonUtils.showMessage("请选择出行要求");
            } else if (TextUtils.isEmpty(highwayFee)) {
                CommonUtils.showMessage("请选择高速费用承担情况");
            }else {
            	// Converts the labels into server values: for example "愿拼座" becomes "1", and the
            	// demand "有宠物" with the first highway option becomes "有宠物,走高速，高速费用我承担".
            	spellMode = "愿拼座".equals(spellMode) ? "1" : "0";
            	demand = demand + "," + highwayFee;
            	time = toTimestampSeconds(time);
            	// The labels can show text while a coordinate, city or position is still missing,
            	// so all six route fields are checked before sending.
            	if (TextUtils.isEmpty(startPosition) || TextUtils.isEmpty(startCity) || startPoint == null
            			|| TextUtils.isEmpty(endPosition) || TextUtils.isEmpty(endCity) || endPoint == null) {
            		CommonUtils.showMessage("你的网络信号不好，请重新获取地址");
            	}else {
            		// The progress indicator is shown only when the request was actually queued;
            		// the reply arrives in handleResult as ORDER_COMMIT.
            		if (netroidManager.bookQuickCar(0, startCity + " " + startPosition, startPoint, endCity + " " + endPosition, endPoint, time, personNum, spellMode, orderPrice, demand, submitAction, this)) {
            			showProgress("", submitAction, BaseFragment.TypeKit.NETROID);
            		}
            	}
            }
        } else {
            LoginActivity.launch(context);
        }
    }

	private List<String> highwayFeeList;
	private String[] highwayFeeOptions = {"走高速，高速费用我承担","车主选择路线，高速费用车主承担"};
	private String highwayFee;
	/**
	 * Each option dialog marks the current choice when it is one of the listed options. This one
	 * only records the label and does not request a new price.
	 */
	private void showHighwayFeeDialog() {
		ListDialog.ActionSheetBuilder builder = new ListDialog.ActionSheetBuilder(context);
		builder.setTitle("高速费用承担");
		if (!TextUtils.isEmpty(highwayFee) && highwayFeeList.contains(highwayFee)) {
			builder.setCheckedItem(highwayFeeList.indexOf(highwayFee));
		}
		builder.setItems(highwayFeeList, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				highwayFeeView.setText(highwayFeeList.get(position).toString());
				highwayFee = highwayFeeList.get(position).toString();
			}
		});
		builder.create().show();
	}

	private List<String> demandList;
	private String[] demandOptions = {"有宠物","有大件行李","无特殊要求"};
	private String demand;
	private void showDemandDialog() {
		ListDialog.ActionSheetBuilder builder = new ListDialog.ActionSheetBuilder(context);
		builder.setTitle("出行特殊要求");
		if (!TextUtils.isEmpty(demand) && demandList.contains(demand)) {
			builder.setCheckedItem(demandList.indexOf(demand));
		}
		builder.setItems(demandList, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				demandView.setText(demandList.get(position).toString());
				demand = demandList.get(position).toString();
			}
		});
		builder.create().show();
	}

	private List<String> spellModeList;
	private String[] spellModeOptions = {"愿拼座","不拼座"};
	private String spellMode;
	private void showSpellModeDialog() {
		// Keep only the leading digit of the chosen passenger count, default "1"
		personNum = personNum != null ? personNum.substring(0, 1) : "1";
		ListDialog.ActionSheetBuilder builder = new ListDialog.ActionSheetBuilder(context);
		builder.setTitle("请选择拼座模式");
		if (!TextUtils.isEmpty(spellMode) && spellModeList.contains(spellMode)) {
			builder.setCheckedItem(spellModeList.indexOf(spellMode));
		}
		builder.setItems(spellModeList, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				spellView.setText(spellModeList.get(position).toString());
				spellMode = spellModeList.get(position).toString();
				// Position 0 is the sharing option, so the flag is "1" only for the first item.
				parameterBean.setIspin(position == 0 ? "1" : "0");
				netroidManager.getPriceEstimate(null, personNum, parameterBean, 0, startPoint, endPoint, priceAction, ShareCarFUser.this);
			}
		});
		builder.create().show();
	}

	private List<String> personNumList;
	private String[] personNumOptions = {"1人","2人","3人"};
	private String personNum;
	private void showPersonNumDialog() {
		ListDialog.ActionSheetBuilder builder = new ListDialog.ActionSheetBuilder(context);
		builder.setTitle("乘车人数");
		if (!TextUtils.isEmpty(personNum) && personNumList.contains(personNum)) {
			builder.setCheckedItem(personNumList.indexOf(personNum));
		}
		builder.setItems(personNumList, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				personNumView.setText(personNumList.get(position).toString());
				personNum = personNumList.get(position).toString();
				// Sends the one-based position as the count: tapping the second item, "2人",
				// requests a price for "2".
				netroidManager.getPriceEstimate(null, String.valueOf(position+1), parameterBean, 0, startPoint, endPoint, priceAction, ShareCarFUser.this);
			}
		});
		builder.create().show();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a start location set by the host activity while this fragment
        // was hidden appears when it returns.
        refreshFromActivity();
    }

    private void hideEmptyContainer() {
        // Only a visible placeholder is animated. It fades over 350 ms after a 250 ms delay.
        if (emptyContainer != null && emptyContainer.getVisibility() == View.VISIBLE) {
            YoYo.with(Techniques.FadeOut)
                    .duration(350L)
                    .delay(250L)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view is made GONE only after the fade ends, so it stops taking
                            // layout space without an abrupt cut.
                            emptyContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }
                    })
                    .playOn(emptyContainer);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers or empty results leave every field unchanged.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:
				String backTime = data.getStringExtra("back_time");
				firstTimeView.setText(backTime);
				break;
			case 10:
				startPosition = data.getStringExtra("address");
				startCity = data.getStringExtra("city");
				startPoint = data.getParcelableExtra("latlng");
				startLocationView.setText(startCity + "·" + startPosition);
				break;
			case 20:
				optionsLayout.setVisibility(View.VISIBLE);
				endPosition = data.getStringExtra("location");
				endPoint = data.getParcelableExtra("latlng");
				endCity = data.getStringExtra("city");
				endLocationView.setText(endCity + "·" + endPosition);
				// Choosing a destination prices the seat sharing and passengers already picked,
				// seat sharing and one passenger until they are. issame compares the start and end
				// city names.
				parameterBean.setIspin("不拼座".equals(spellMode) ? "0" : "1");
				if (startCity.equals(endCity)) {
					parameterBean.setIssame("1");
				}else {
					parameterBean.setIssame("0");
				}
				netroidManager.getPriceEstimate(null, personNum != null ? personNum.substring(0, 1) : "1", parameterBean, 0, startPoint, endPoint, priceAction, this);
				// This placeholder stays until the GET_ORDER_PRICE reply replaces it with a price
				// or the server message.
				moneyView.setText("正在计算费用");
				break;
			default:
				break;
			}
		}
	}

	// Turns a "day time" label (今天/明天/后天/other) into epoch seconds
	private String toTimestampSeconds(String time) {
		// Splits the label at its first space, turns the day word into a formatted date and
		// appends the clock part before parsing. For example, "明天 08:30" uses the date of now plus
		// 86,400,000 ms, followed by " 08:30". Any day word other than the three named ones is
		// treated as three days ahead.
		StringBuffer buffer = new StringBuffer();
		String[] timeList = time.split(" ");
		buffer.append(timeList[0].equals("今天") ? DateUtils.formatDate(System.currentTimeMillis()) : 
			((timeList[0].equals("明天") ? DateUtils.formatDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000) : 
				timeList[0].equals("后天") ? DateUtils.formatDate(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000) : 
					DateUtils.formatDate(System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000))))
			.append(" ").append(timeList[1]);
		// Parsing gives milliseconds; the division yields whole seconds as the string the order
		// request carries.
		long seconds = DateUtils.parseDateTime(buffer.toString()).getTime()/1000 ;
		return String.valueOf(seconds);
	}
	
	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> bean, String tag) {
		switch (type) {
		case ORDER_COMMIT:
			// Only code 200 moves on. Other codes leave the form as it is for another attempt.
			if (bean.getCode() == 200) {
				Intent intent= new Intent(context, CarSeversActivity.class);
				intent.putExtra("order", (OrderDetailsBean) bean.getResult());
				Bundle bundle = new Bundle();
				bundle.putParcelable("start_latlng", startPoint);
				bundle.putParcelable("end_latlng", endPoint);
				bundle.putString("start_position", startPosition);
				bundle.putString("end_position", endPosition);
				bundle.putString("start_city", startCity);
				bundle.putString("end_city", endCity);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing the host removes the booking form from the back stack once the order
				// exists.
				getActivity().finish();
			}
			
			break;
		case GET_ORDER_PRICE:
			if (bean.getCode() == 200) {
				if (bean.getResult() != null) {
					// Thousands separators are removed so the value can be parsed and submitted:
					// "1,280.50" becomes "1280.50" and is shown as "1280.50元".
					orderPrice = ((CertStateAndPriceBean)bean.getResult()).price;
					if (orderPrice.contains(",")) {
						orderPrice = orderPrice.replace(",", "");
					}
					// A zero or negative price shows the server's message instead of an amount,
					// but the value is still kept in orderPrice.
					if (Double.parseDouble(orderPrice) > 0) {
						moneyView.setText(orderPrice + "元");
					}else {
						moneyView.setText(bean.getMsg());
					}
				}
				
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> bean, Object tag) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			// Error code 0 is the location library's success value; failed fixes are ignored and
			// locating continues.
			if (aLocation.getErrorCode() == 0) {
				startCity = aLocation.getCity();
				startPosition = aLocation.getAoiName();
				aLocation.getAoiName();
				aLocation.getDescription();
				aLocation.getPoiName();
				aLocation.toString();
				startPoint = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
				if (!TextUtils.isEmpty(startCity) && !TextUtils.isEmpty(startPosition) && startPoint != null) {
					startLocationView.setText(startCity + "·" + startPosition);
				}
				
				// Stopping and detaching after the first good fix keeps later updates from
				// overwriting a start the user picks on the map.
				LocationHelper.getInstance(context).stopLocation();
				LocationHelper.getInstance(context).setLocationListener(null);
			}
		}
	}

}
