/*
 * Shows a logged-in driver's carpool lines and the buttons to publish a trip, manage lines, accept
 * orders and see unfinished orders. onCreateView binds the views, attaches the click handlers,
 * requests the lines and registers a receiver that stores each location broadcast in myLocation.
 * Server replies come back through handleResult, which fills the adapter and shows either the list
 * or the add-line prompt. Every resume after the first one fetches the lines again through
 * onRefresh. The accept-order and unfinished-order buttons need a location, which comes from the
 * broadcast or, failing that, from a saved preference.
 */
package com.peltelio.yidaocar.ui.share.driverfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.entity.ShareCarDriverLineListBean;
import com.peltelio.yidaocar.entity.ShareCarDriverLineListBean.ShareCarDriverLineInfoBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseFragment;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.share.AcceptOrderActivity;
import com.peltelio.yidaocar.ui.share.EditShareCarLineActivity;
import com.peltelio.yidaocar.ui.share.NoFinishOrderActivity;
import com.peltelio.yidaocar.ui.share.ReleaseShareCarLineActivity;
import com.peltelio.yidaocar.ui.share.ShareCarDriverLineActivity;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.LocationHelper;

public class DriverLoginIsDriverFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private Context context;
	private RelativeLayout lineManagementLayout;
	private TextView releaseTripView;
	private RecyclerView recyclerView;
	private TextView addLineView;
	/**
	 * Starts false and is set true only by onRefresh, so the reply to the first request in
	 * setupListeners goes through the else branch of handleResult.
	 */
	private boolean firstLoad;

	/**
	 * The same tag is used for the first load, load-more, refresh and the progress indicator.
	 */
	private final String requestTag = "req_get_share_driver_line";
	// 空实现，不处理任何消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
		}
	};
	/**
	 * Skips the refresh on the first onResume, because onCreateView has already requested the
	 * lines. On the second resume and later ones, onRefresh runs.
	 */
	private boolean resumedOnce;
	private TextView acceptOrderView;
	private TextView noFinishOrderView;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		context = getContext();
		View rootView = inflater.inflate(
				R.layout.share_car_driver_fragment_is_driver, container, false);
		bindViews(rootView);
		setClickListeners();
		setupListeners();
		registerLocationReceiver();
		return rootView;
	}

	public void registerLocationReceiver() {
		IntentFilter filter = new IntentFilter();
		// 接收当前位置广播
		filter.addAction(LocationHelper.actionUpdateCurrLocation);
		// The receiver is registered on the fragment's context and unregistered in onDestroy.
		context.registerReceiver(locationReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (resumedOnce) {
			onRefresh();
		}
		resumedOnce = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(locationReceiver);
	}

	private void setupListeners() {
		// The progress indicator is shown only when the request call returns true.
		if(netroidManager.getShareCarDriverLines(requestTag, this)) {
			showProgress("", requestTag, BaseFragment.TypeKit.NETROID);
		}
		// Turns on the adapter library's load-more with a page size of 10.
		lineAdapter.openLoadMore(10, true);
		lineAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				// A load-more request uses the same tag and callback, so its reply goes through
				// handleResult like any other load.
				netroidManager.getShareCarDriverLines(requestTag,
						DriverLoginIsDriverFragment.this);
			}
		});
		lineAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int pos) {
				LoginManager.getInstance();
				// An item opens its line details only when credentials are saved; otherwise the
				// login screen opens.
				if(LoginManager.hasSavedCredentials()){
					// pos indexes the adapter's data directly, and the item is cast to the line
					// bean.
					ShareCarDriverLineInfoBean bean = (ShareCarDriverLineInfoBean) lineAdapter.getData().get(pos);
					Intent intent = new Intent(context,
							ShareCarDriverLineActivity.class);
					intent.putExtra("driver_line", bean);
					startActivity(intent);
				}else{
					LoginActivity.launch(context);
				}
				
			}
		});
		
	}

	private void setClickListeners() {
		releaseTripView.setOnClickListener(this);
		lineManagementLayout.setOnClickListener(this);
		addLineView.setOnClickListener(this);
		acceptOrderView.setOnClickListener(this);
		noFinishOrderView.setOnClickListener(this);
	}
	private LatLonPoint myLocation;
	private LocationReceiver locationReceiver = new LocationReceiver();
	/**
	 * Keeps only the latest location; each matching broadcast overwrites myLocation.
	 */
	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(LocationHelper.actionUpdateCurrLocation)) {
				myLocation = intent.getParcelableExtra("mylocation");
			}
		}
	}
	public void bindViews(View rootView) {
		releaseTripView = (TextView) rootView.findViewById(R.id.tv_release_trip);
		addLineView = (TextView) rootView.findViewById(R.id.tv_add_line);
		lineManagementLayout = (RelativeLayout) rootView.findViewById(R.id.rl_line_management);
		recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter starts with no data and receives its list later in handleResult.
		lineAdapter = new LineAdapter(R.layout.share_car_driver_fragment_driver_item,null);
		recyclerView.setAdapter(lineAdapter);
		acceptOrderView = (TextView)rootView.findViewById(R.id.tv_accept_order);
		noFinishOrderView = (TextView)rootView.findViewById(R.id.tv_no_finish_order);
	}


	/**
	 * A raw-typed adapter, so convert casts each item to the line bean before binding it.
	 */
	class LineAdapter extends BaseQuickAdapter {

		public LineAdapter(int layoutResId,
				ShareCarDriverLineListBean list) {
			super(layoutResId, list);
		}

		@Override
		protected void convert(BaseViewHolder helper, Object item) {
			bindItem(helper, (ShareCarDriverLineInfoBean) item);
		}

		protected void bindItem(BaseViewHolder helper,
				ShareCarDriverLineInfoBean item) {
			ImageView smallRedpoint = (ImageView) helper.getView(R.id.iv_small_redpoint);
			// The small red dot is always hidden for every row.
			smallRedpoint.setVisibility(View.INVISIBLE);
			helper.setText(R.id.tv_name, item.getName())
				  .setText(R.id.tv_time, item.getBook_time())
				  .setText(R.id.tv_start_end, item.getStartaddr() + " — "	+ item.getEndaddr());
		}
	}
	private LineAdapter lineAdapter;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Falls through, so both the release-trip view and the add-line view open the release
		// screen.
		case R.id.tv_release_trip://发布行程
		case R.id.tv_add_line:
			Intent releaseShareCarLineIntent = new Intent(context,ReleaseShareCarLineActivity.class);
			startActivity(releaseShareCarLineIntent);
			break;
		case R.id.rl_line_management:
			Intent editLineIntent = new Intent(context, EditShareCarLineActivity.class);
			startActivity(editLineIntent);
			break;
		case R.id.tv_accept_order://接单
			// When no broadcast has arrived, the saved point is parsed and cached in myLocation,
			// so later taps skip the preference lookup.
			if(myLocation == null && AppState.prefsHelper.get("key.my.latlonpoint", null) != null){
				myLocation = GeoUtils.parseLatLonPoint(AppState.prefsHelper.get("key.my.latlonpoint", null));
			}
			// With no location from either source, a message is shown and no screen opens.
			if(myLocation == null){
				CommonUtils.showMessage("未获取到你的位置，请检查设置定位权限");
				return;
			}
			Intent acceptOrderIntent = new Intent(context, AcceptOrderActivity.class);
			acceptOrderIntent.putExtra("mylocation", myLocation);
			startActivity(acceptOrderIntent);
			break;
		case R.id.tv_no_finish_order://未完单
			// Uses the same location fallback and check as accepting orders.
			if(myLocation == null && AppState.prefsHelper.get("key.my.latlonpoint", null) != null){
				myLocation = GeoUtils.parseLatLonPoint(AppState.prefsHelper.get("key.my.latlonpoint", null));
			}
			if(myLocation == null){
				CommonUtils.showMessage("未获取到你的位置，请检查设置定位权限");
				return;
			}
			Intent nofinishOrderIntent = new Intent(context,NoFinishOrderActivity.class);
			nofinishOrderIntent.putExtra("mylocation", myLocation);
			startActivity(nofinishOrderIntent);
			break;
		}
		
	}

	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> resultBean,
			String tag) {
		switch (type) {
		case GET_SHARE_CAR_LINE://获取拼车线路
			// Only replies with code 200 are handled; any other reply changes nothing.
			if (resultBean != null && resultBean.getCode() == 200) {
				ShareCarDriverLineListBean detailsBean = (ShareCarDriverLineListBean) resultBean.getResult();
				if (detailsBean != null) {
					// Both branches replace the data; the refresh-or-not case decides whether the
					// load-more state and the full list are also notified.
					if(firstLoad){
						lineAdapter.setNewData(detailsBean);
						firstLoad = false;
					}else {
						lineAdapter.setNewData(detailsBean);
						lineAdapter.notifyDataChangedAfterLoadMore(false);
						lineAdapter.notifyDataSetChanged();
					}
				} 
				// The add-line prompt is hidden and the list shown first, then both are reversed
				// for a missing or empty list. For example, with 0 lines the list is hidden and
				// the add-line prompt is shown.
				if(addLineView != null && addLineView.getVisibility() != View.GONE) {
					addLineView.setVisibility(View.GONE);
				}
				recyclerView.setVisibility(View.VISIBLE);
				if(detailsBean == null || detailsBean.size() == 0) {
					recyclerView.setVisibility(View.GONE);
					addLineView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}
	/**
	 * Replies delivered through the Object-tag overload are ignored here.
	 */
	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> resultBean,
			Object tag) {
		
	}
	@Override
	public void onRefresh() {
		// Turns off load-more and marks the next reply as a fresh load before it requests the
		// lines again.
		lineAdapter.openLoadMore(false);
		firstLoad = true;
		netroidManager.getShareCarDriverLines(requestTag, this);
	}

}
