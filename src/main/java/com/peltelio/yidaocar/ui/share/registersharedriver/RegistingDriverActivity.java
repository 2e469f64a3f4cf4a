/*
 * Shows a driver's verification status under the title "认证状态". The "state" extra defaults to 1,
 * which shows the submitted-and-waiting text. Any other value shows approval. The registration
 * screen opens it without that extra.
 */
package com.peltelio.yidaocar.ui.share.registersharedriver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.ui.base.BaseActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;

public class RegistingDriverActivity extends BaseActivity implements View.OnClickListener {
    private int state;
    private TextView stateView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registing_driver_activity);
        if(getIntent() != null){
            // A missing extra yields 1, which reads as still under review.
            state = getIntent().getIntExtra("state",1);
        }
        initViews();
    }

    private void initViews() {
        ComTitleLayout comTitleLayout = findViewById(R.id.comTitleId);
        comTitleLayout.getMiddleText().setText("认证状态");
        comTitleLayout.getReturnBtn().setVisibility(View.VISIBLE);
        stateView = findViewById(R.id.tv_state);
        if(1 == state){
            stateView.setText("已提交，请等待审核...");
        }else {
            stateView.setText("审核成功");
        }
    }

    @Override
    public void onClick(View v) {

    }
}
