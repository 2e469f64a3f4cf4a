/*
 * Shows the review status of a certification from an int "state" extra: 1 or 4 reads as awaiting
 * review, and any other value reads as approved.
 */
package com.peltelio.yidaocar.ui.setting.certification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.ui.base.BaseActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;

public class CertificationingUserActivity extends BaseActivity implements View.OnClickListener {

	// 状态标志
	private int state;

	private TextView stateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registing_driver_activity);
		
		if (getIntent() != null) {
			Intent intent = getIntent();
			// Defaults to 1, so an intent without the extra, as sent after registration, shows the
			// waiting text.
			state = intent.getIntExtra("state", 1);
		}
		
		initViews();
		
	}
	
	
	/*
	 * 初始化界面
	 */
	private void initViews() {
		
		ComTitleLayout title = (ComTitleLayout) findViewById(R.id.comTitleId);
		TextView mTitle = title.getMiddleText(); 
		mTitle.setText("用户认证");
		title.getReturnBtn().setVisibility(View.VISIBLE);
		
		stateText = (TextView) findViewById(R.id.tv_state);
		
		// For example, state 2 falls to the else branch and shows "审核成功".
		if (state == 1 || state == 4) 
			stateText.setText("已提交，请等待审核...");
		else {
			stateText.setText("审核成功");
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
