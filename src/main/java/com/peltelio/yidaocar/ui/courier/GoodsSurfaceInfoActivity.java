/*
 * Form for goods weight, dimensions and an optional negotiated price; on submit it checks the
 * inputs, works out the price and returns every value to the caller as intent extras with
 * RESULT_OK. The negotiated-price checkbox sets priceNegotiable and shows or hides the price
 * field. That flag decides whether the typed price is checked and kept, or a price is computed
 * from the weight and a size limit applied. The extra keys gweight, glong, gwidth, ghigh, gprice
 * and supergoods are the ones CourierActivity reads under request code 5.
 */
package com.peltelio.yidaocar.ui.courier;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

public class GoodsSurfaceInfoActivity extends BaseNetActivity implements View.OnClickListener {
    private ComTitleLayout titleLayout;
    private EditText goodsWeightEdit, goodsLongEdit, goodsWidthEdit, goodsHighEdit, discussPriceEdit;
    private CheckBox discussPriceCheck;
    private LinearLayout discussPriceLayout;
    private Button submitButton;
    private TextView severPhoneText;
    /**
     * 1 while the negotiated-price box is checked, otherwise 0; returned as supergoods.
     */
    private int priceNegotiable = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_surface_info_activity);
        bindViews();
        initData();
    }

    private void initData() {

    }

    private void bindViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText("物品详情");

        goodsWeightEdit = (EditText) findViewById(R.id.et_goods_weight);
        goodsLongEdit = (EditText) findViewById(R.id.et_goods_long);
        goodsWidthEdit = (EditText) findViewById(R.id.et_goods_width);
        goodsHighEdit = (EditText) findViewById(R.id.et_goods_high);
        discussPriceLayout = (LinearLayout) findViewById(R.id.ll_goods_discuss_price);
        discussPriceEdit = (EditText) findViewById(R.id.et_goods_discuss_price);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        severPhoneText = (TextView)findViewById(R.id.tv_sever_phone);
        severPhoneText.setText(R.string.str_severs_tel);

        discussPriceCheck = (CheckBox) findViewById(R.id.cb_goods_discuss_price);
        discussPriceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding the field does not clear it, but when unchecked the typed price is
                // replaced by the computed one below.
                if (isChecked) {
                    priceNegotiable = 1;
                    discussPriceLayout.setVisibility(View.VISIBLE);
                } else {
                    priceNegotiable = 0;
                    discussPriceLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String gweight = goodsWeightEdit.getText().toString().trim();
                String glong = goodsLongEdit.getText().toString().trim();
                String gwidth = goodsWidthEdit.getText().toString().trim();
                String ghigh = goodsHighEdit.getText().toString().trim();
                String gprice = discussPriceEdit.getText().toString().trim();
                // Weight and every side must be non-empty and non-zero; each is parsed as a whole
                // number.
                if (TextUtils.isEmpty(gweight) || Integer.parseInt(gweight) == 0) {
                    CommonUtils.showMessage("请正确输入物品重量");
                    return;
                }
                if (TextUtils.isEmpty(glong) || Integer.parseInt(glong) == 0 || TextUtils.isEmpty(gwidth) || Integer.parseInt(gwidth) == 0 || TextUtils.isEmpty(ghigh) || Integer.parseInt(ghigh) == 0) {
                    CommonUtils.showMessage("请正确输入物品的长、宽或高");
                    return;
                }

                if (priceNegotiable == 1) {
                    if (TextUtils.isEmpty(gprice)) {
                        CommonUtils.showMessage("请输入物品价格");
                        return;
                    }
                    // A negotiated price must be above 30, so 30 itself is rejected.
                    if (Integer.parseInt(gprice) <= 30) {
                        CommonUtils.showMessage("你输入的价格有误");
                        return;
                    }
                } else {
                    // Standard pricing by weight: 1 to 10 gives 30, 11 to 25 gives 50, and
                    // anything above 25 or below 1 shows the overweight message. Example: weight
                    // 18 fails the first test and the second (18 > 10 and not > 25), so the price
                    // is 50.
                    if (Integer.parseInt(gweight) <= 10 && Integer.parseInt(gweight) > 0) {
                        gprice = "30";
                    } else if (Integer.parseInt(gweight) <= 10 || Integer.parseInt(gweight) > 25) {
                        CommonUtils.showMessage("你的物品已超重，请咨询客服是否可寄送，如果可以请选择特殊物品");
                        return;
                    } else {
                        gprice = "50";
                    }
                    // The size limit applies only to standard pricing: any side above 300 stops
                    // here, while negotiated goods skip it.
                    if (Integer.parseInt(glong) > 300 || Integer.parseInt(gwidth) > 300 || Integer.parseInt(ghigh) > 300) {
                        CommonUtils.showMessage("你的物品体积过大，请咨询客服是否可寄送，如果可以请选择特殊物品");
                        return;
                    }
                }

                // Values go back as the trimmed strings typed, with gprice either the entered or
                // the computed price.
                Intent intent = new Intent();
                intent.putExtra("gweight", gweight);
                intent.putExtra("glong", glong);
                intent.putExtra("gwidth", gwidth);
                intent.putExtra("ghigh", ghigh);
                intent.putExtra("gprice", gprice);
                intent.putExtra("supergoods", priceNegotiable);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> resultBean, String tag) {

    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> resultBean, Object extra) {

    }
}
