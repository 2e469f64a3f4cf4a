/*
 * Shows a static about screen. It sets the title bar text and prints the app version from
 * VersionUtil with a "V" in front, so a version name of 1.2.0 appears as V1.2.0.
 */
package com.peltelio.yidaocar.ui.wallet;

import android.os.Bundle;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.VersionUtil;

public class AboutNSyHospitalActicity extends BaseNetActivity {
	private TextView versionText;
	private String versionName;
	private ComTitleLayout titleLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initViews();
	}

	private void initViews() {
		titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
		titleLayout.getMiddleText().setText("关于我们");
		versionText = (TextView) findViewById(R.id.tv_version);
		versionName = VersionUtil.getVersionName();
		versionText.setText("V" + versionName);
	}

	/**
	 * Both network callbacks are left empty because this screen issues no requests.
	 */
	@Override
	public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> result, String tag) {

	}

	@Override
	public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> result, Object tag) {

	}
}
