/*
 * Asks the user to choose between two payment options and returns the chosen option's label to the
 * caller as "paytype". It is shown as a full-width panel pinned to the bottom of the window.
 */
package com.peltelio.yidaocar.ui.courier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.ui.base.BaseActivity;

public class PayTypeActivity extends BaseActivity implements View.OnClickListener{
    private String payType;
    private TextView payNowText;
    private TextView payAfterText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_type_layout);
        // Pins the window to the bottom at full width, with height wrapping the two options.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    @Override
    protected int getStateBarColor() {
        return R.color.custom_transparent;
    }

    private void initViews(){
        payNowText = (TextView) findViewById(R.id.tv_pay_now);
        payAfterText = (TextView) findViewById(R.id.tv_pay_after);
        payNowText.setOnClickListener(this);
        payAfterText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // `payType` stores the trimmed display text of the tapped view, so the caller receives the
        // label itself, not a code.
        switch (v.getId()){
            case R.id.tv_pay_now:
                payType = payNowText.getText().toString().trim();
                break;
            case R.id.tv_pay_after:
                payType = payAfterText.getText().toString().trim();
                break;
        }
        intent.putExtra("paytype", payType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding `finish` applies the slide-out animation to every exit, including the default
        // back-press path, which also calls `finish`.
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }
}
