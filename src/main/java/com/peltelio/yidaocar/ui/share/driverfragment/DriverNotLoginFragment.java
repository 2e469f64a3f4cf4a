/*
 * A screen for users who are not logged in. Tapping release trip, apply to be a driver or nearby
 * users always opens the login screen. It sends no requests, so both handleResult overloads are
 * left empty.
 */
package com.peltelio.yidaocar.ui.share.driverfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseFragment;
import com.peltelio.yidaocar.ui.login.LoginActivity;

public class DriverNotLoginFragment extends BaseFragment implements
		View.OnClickListener {
	private Context context;
	private TextView releaseTripView;
	private LinearLayout nearbyUsersLayout;
	private LinearLayout applyDriverLayout;

	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		context = getContext();
		View rootView = inflater.inflate(
				R.layout.share_car_driver_fragment_no_login, container, false);
		bindViews(rootView);
		return rootView;
	}

	public void bindViews(View rootView) {
		releaseTripView = (TextView) rootView
				.findViewById(R.id.tv_release_trip);
		applyDriverLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_apply_driver);
		nearbyUsersLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_nearby_users);
		// The click listeners are attached here during binding, so onCreateView needs nothing
		// more.
		releaseTripView.setOnClickListener(this);
		nearbyUsersLayout.setOnClickListener(this);
		applyDriverLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three cases do the same thing, because each action needs the user to log in first.
		switch (v.getId()) {
		case R.id.tv_release_trip:// 发布行程
			LoginActivity.launch(context);
			break;
		case R.id.ll_apply_driver:// 申请成为司机
			LoginActivity.launch(context);
			break;
		case R.id.ll_nearby_users: // 附近用户
			LoginActivity.launch(context);
			break;
		}

	}

	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> resultBean,
			String tag) {
		
	}
	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> resultBean,
			Object tag) {
		
	}
}
