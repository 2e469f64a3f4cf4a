/*
 * A fragment that inflates activity_call_car_bussiness, runs initView and then initData on that
 * view, and sends both initViews and every onResume through loadData4, so its data is reloaded
 * each time the fragment returns to the foreground.
 */
package com.peltelio.yidaocar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;

public class CallCarFShareCar extends CallCarBaseFrag implements View.OnClickListener{

	private Context context;
	private long lastClickTime = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getActivity() is read only once, while the view is being created, so context keeps the
		// activity this view was built under.
		context = getActivity();
		View v = inflater.inflate(R.layout.activity_call_car_bussiness, container, false);
		initView(v);
		initData();
		return v;
	}

	private void initView(View v) {
	}

	private void initData() {
	}
	@Override
	public void initViews() {
		loadData4();
	}

	@Override
	public void loadData() {

	}
	public void loadData4()
	{
		
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not only after creation, so the loadData4 path repeats
		// whenever the fragment becomes visible again.
		loadData4();
	}


	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> resultBean, String tag) {

	}



	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> resultBean, Object command) {

	}
}
