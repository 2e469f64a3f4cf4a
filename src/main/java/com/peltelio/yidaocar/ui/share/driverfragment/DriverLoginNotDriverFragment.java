/*
 * Shows a join button to users who are logged in but are not drivers. Tapping it asks the server
 * for the certification state, and the reply decides which registration screen opens. The state is
 * saved under a preference key. A value of 1 or 2 opens the in-progress registration screen with
 * that state attached; any other value opens the new-registration form.
 */
package com.peltelio.yidaocar.ui.share.driverfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.CertStateAndPriceBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseFragment;
import com.peltelio.yidaocar.ui.share.registersharedriver.RegisterDriverActivity;
import com.peltelio.yidaocar.ui.share.registersharedriver.RegistingDriverActivity;

public class DriverLoginNotDriverFragment extends BaseFragment {
	private Button joinButton;
	private String registerStateTag = "getregisterstate";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.share_car_driver_fragment_not_driver, container, false);
		bindViews(rootView);
		setJoinClickListener();
		return rootView;
	}
	
	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> resultBean,
			Object tag) {
		
	}
	@Override
	public void handleResult(HttpApi.AType type, ResultBean<?> resultBean,
			String tag) {
		// Only replies with code 200 are acted on.
		if(resultBean.getCode() == 200){
			switch (type) {
			case GET_CERTIFICATION_STATE://注册状态
				if (resultBean.getResult() != null) {
					CertStateAndPriceBean data = (CertStateAndPriceBean)resultBean.getResult();
					int state = data.iscert;
					// The state is saved before either screen opens, whatever its value.
					AppState.prefsHelper.put("key.is.regi", state);
					// For example, state 2 opens RegistingDriverActivity with extra "state" set to
					// 2, while state 0 opens RegisterDriverActivity.
					if(state == 1 || state == 2) {
						Intent intent = new Intent(getActivity(), RegistingDriverActivity.class);
						intent.putExtra("state", state);
						startActivity(intent);
					}else {
						startActivity(new Intent(getActivity(), RegisterDriverActivity.class));
					}
				}
				break;
			}
		}
	}
	private void setJoinClickListener() {
		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress indicator is shown only when the certification request call returns
				// true.
				if(netroidManager.getCertState(registerStateTag, DriverLoginNotDriverFragment.this)) {
					showProgress("", registerStateTag, BaseFragment.TypeKit.NETROID);
				}
			}
		});
	}

	private void bindViews(View rootView) {
		joinButton = (Button)rootView.findViewById(R.id.hif_btn_join);
	}
}
