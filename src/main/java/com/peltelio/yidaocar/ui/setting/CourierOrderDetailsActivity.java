/*
 * Shows a read-only courier order that arrives in the launching Intent as a serializable
 * OrderDetailsBean under the key "order"; nothing is fetched over the network. onCreate must call
 * initViews before loadOrderData, because the TextView fields stay null until initViews looks them
 * up. loadOrderData then copies the bean's string fields into the views. Where a value is a code
 * or is missing, it maps it to a display label, and gradeToText turns the numeric rating into
 * text. The pickup and send time rows are hidden and never filled, and the submit button is only
 * looked up.
 */
package com.peltelio.yidaocar.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.DateUtils;

public class CourierOrderDetailsActivity extends BaseNetActivity {

    private ComTitleLayout titleLayout;
    private TextView orderNumText;
    private TextView createTimeText;

    private TextView lineText;
    private TextView senderNameText;
    private TextView senderPhoneText;
    private TextView senderAddressText;
    private TextView receiverNameText;
    private TextView receiverPhoneText;
    private TextView receiverAddressText;
    private TextView priceText;
    private TextView bookTimeText;

    private TextView goodsNameText;
    private TextView goodsTypeText;
    private TextView goodsWeightText;
    private TextView goodsLengthText;
    private TextView goodsWidthText;
    private TextView goodsHeightText;

    private TextView driverNameText;
    private TextView carTeamText;
    private TextView pickupTimeText;
    private TextView sendTimeText;
    private TextView remarkText;
    private TextView severLevelText;
    private TextView appraiseText;

    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_courier_details);

        initViews();
        loadOrderData();
    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText("订单详情");


        lineText = (TextView) findViewById(R.id.order_line);
        carTeamText = (TextView) findViewById(R.id.order_cartem);

        orderNumText  = (TextView) findViewById(R.id.order_num);
        createTimeText  = (TextView) findViewById(R.id.order_time);

        senderNameText = (TextView) findViewById(R.id.order_sender_name);
        senderPhoneText = (TextView) findViewById(R.id.order_sender_phone);
        senderAddressText = (TextView) findViewById(R.id.order_sender_address);

        receiverNameText = (TextView) findViewById(R.id.order_receiver_name);
        receiverPhoneText = (TextView) findViewById(R.id.order_receiver_phone);
        receiverAddressText = (TextView) findViewById(R.id.order_receiver_address);

        priceText  = (TextView) findViewById(R.id.order_price);
        bookTimeText = (TextView) findViewById(R.id.order_book_time);

        goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
        goodsTypeText = (TextView) findViewById(R.id.tv_goods_type);
        goodsWeightText = (TextView) findViewById(R.id.et_goods_weight);
        goodsLengthText = (TextView) findViewById(R.id.et_goods_long);
        goodsWidthText = (TextView) findViewById(R.id.et_goods_width);
        goodsHeightText = (TextView) findViewById(R.id.et_goods_height);

        driverNameText  = (TextView) findViewById(R.id.order_driver_name);
        pickupTimeText  = (TextView) findViewById(R.id.order_pickup_time);
        // The pickup and send time rows are hidden here and loadOrderData never writes to them, so
        // they stay empty for courier orders.
        pickupTimeText.setVisibility(View.GONE);
        sendTimeText  = (TextView) findViewById(R.id.order_send_time);
        sendTimeText.setVisibility(View.GONE);

        remarkText = (TextView) findViewById(R.id.order_remark);
        severLevelText = (TextView) findViewById(R.id.order_sever_level);
        appraiseText = (TextView) findViewById(R.id.order_appraise);

        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * When there is no Intent or no "order" extra, every field keeps its default text from the
     * layout and the screen shows no order data.
     */
    private void loadOrderData() {
        if(getIntent() != null)
        {
            OrderDetailsBean order = (OrderDetailsBean) getIntent().getSerializableExtra("order");
            if(order != null)
            {
                orderNumText.setText(order.getOid());
                createTimeText.setText(order.getCreate_time());

                lineText.setText(order.getLinename());
                carTeamText.setText(order.getCarteam());

                senderNameText.setText(order.getContact_name());
                senderPhoneText.setText(order.getPhonenum());
                senderAddressText.setText(order.getStartaddr());

                receiverNameText.setText(order.getRname());
                receiverPhoneText.setText(order.getRphone());
                receiverAddressText.setText(order.getEndaddr());

                priceText.setText(order.getPay());

                // book_time is in seconds; append "000" to get milliseconds
                bookTimeText.setText(DateUtils.formatTime(Long.parseLong(order.getBook_time() + "000")));

                goodsNameText.setText(order.getGname());
                // The goods type is a string code: exactly "1" selects the oversized or overweight
                // label, and any other value, including "0", selects the normal goods label.
                // equals is called on the getter's result, so the bean's type field must be
                // non-null here.
                if(order.getGtype().equals("1"))
                {
                    goodsTypeText.setText("超重或超体积物品");
                }
                else
                {
                    goodsTypeText.setText("正常物品");
                }

                // Weight and the three dimensions are shown as the raw strings from the bean, with
                // no unit or number formatting added.
                goodsWeightText.setText(order.getGweight());
                goodsLengthText.setText(order.getGlong());
                goodsWidthText.setText(order.getGwidth());
                goodsHeightText.setText(order.getGheight());

                driverNameText.setText(order.getUname());
                // A null remark, grade or suggestion each shows the same 无 placeholder. A non-null
                // grade goes through gradeToText instead.
                remarkText.setText(order.getRemark()!=null?order.getRemark():"无");
                severLevelText.setText(order.getGrade()!=null?gradeToText(order.getGrade()):"无");
                appraiseText.setText(order.getSuggest() != null?order.getSuggest():"无");
            }
        }
    }

    /**
     * Maps the rating codes "0" to "5" to labels. "0" gives the same 无 placeholder used for a
     * missing grade, and "5" gives the highest label. Any other string matches no case and leaves
     * text null, so the rating view ends up with no label.
     */
    private String gradeToText(String grade) {
        String text = null;
        switch (grade)
        {
            case "0":
                text = "无";
                break;
            case "1":
                text = "很差";
                break;
            case "2":
                text = "差";
                break;
            case "3":
                text = "一般";
                break;
            case "4":
                text = "满意";
                break;
            case "5":
                text = "非常满意";
                break;
        }
        return text;
    }

    /**
     * Both network callbacks are empty because this screen issues no requests; they exist only to
     * satisfy BaseNetActivity.
     */
    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> resultBean, String tag) {

    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> resultBean, Object tag) {

    }
}
