/*
 * Shows a read-only line (passenger) order passed in the launching Intent as a serializable
 * OrderDetailsBean under "order". onCreate runs initViews first to look up every view, then
 * loadOrderData fills them from the bean. Several fields are decoded on the way: the
 * comma-separated phone list fills both phone rows and may stand in for the contact name, the
 * passenger count code picks a charter label, and the rating code goes through gradeToText. No
 * network request is made, and the pickup and send time rows stay hidden.
 */
package com.peltelio.yidaocar.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.DateUtils;

public class LineOrderDetailsActivity extends BaseNetActivity {

    private ComTitleLayout titleLayout;
    private TextView orderNumText;
    private TextView createTimeText;
    private TextView contactNameText;
    private TextView lineNameText;
    private TextView carTeamText;
    private TextView startAddressText;
    private TextView endAddressText;
    private TextView priceText;
    private TextView bookTimeText;
    private TextView passengerCountText;
    private TextView phone1Text;
    private TextView phone2Text;
    private TextView driverNameText;
    private TextView pickupTimeText;
    private TextView sendTimeText;
    private TextView severLevelText;
    private TextView remarkText;
    private TextView appraiseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_line_details);

        initViews();
        loadOrderData();
    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText("订单详情");
        orderNumText  = (TextView) findViewById(R.id.order_num);
        createTimeText  = (TextView) findViewById(R.id.order_time);
        contactNameText  = (TextView) findViewById(R.id.order_name);
        lineNameText = (TextView) findViewById(R.id.order_line);
        carTeamText = (TextView) findViewById(R.id.order_cartem);
        startAddressText  = (TextView) findViewById(R.id.order_start);
        // The address selection icons are hidden because the addresses cannot be edited here. The
        // image views are kept as locals since nothing touches them again.
        ImageView startAddressImage = (ImageView)findViewById(R.id.iv_start_select);
        startAddressImage.setVisibility(View.GONE);
        ImageView endAddressImage = (ImageView)findViewById(R.id.iv_end_select);
        endAddressImage.setVisibility(View.GONE);
        endAddressText  = (TextView) findViewById(R.id.order_end);
        priceText  = (TextView) findViewById(R.id.order_price);
        bookTimeText = (TextView) findViewById(R.id.order_book_time);
        passengerCountText = (TextView) findViewById(R.id.order_pnum);
        phone1Text  = (TextView) findViewById(R.id.order_phone1);
        phone2Text  = (TextView) findViewById(R.id.order_phone2);
        driverNameText  = (TextView) findViewById(R.id.order_driver_name);
        pickupTimeText  = (TextView) findViewById(R.id.order_pickup_time);
        pickupTimeText.setVisibility(View.GONE);
        sendTimeText  = (TextView) findViewById(R.id.order_send_time);
        sendTimeText.setVisibility(View.GONE);

        severLevelText = (TextView) findViewById(R.id.order_sever_level);
        appraiseText = (TextView) findViewById(R.id.order_appraise);
        remarkText = (TextView) findViewById(R.id.order_remark);

    }

    /**
     * Does nothing when there is no Intent or no "order" extra, so the layout's default texts
     * remain.
     */
    private void loadOrderData() {

        if(getIntent() != null)
        {
            OrderDetailsBean order = (OrderDetailsBean) getIntent().getSerializableExtra("order");
            if(order != null)
            {
                orderNumText.setText(order.getOid());
                createTimeText.setText(order.getCreate_time());

                startAddressText.setText(order.getStartaddr());
                endAddressText.setText(order.getEndaddr());

                lineNameText.setText(order.getLinename());
                carTeamText.setText(order.getCarteam());

                // book_time is in seconds; append "000" to get milliseconds
                bookTimeText.setText(DateUtils.formatTime(Long.parseLong(order.getBook_time() + "000")));
                priceText.setText(order.getPay());

                // With no contact name, the first entry of the comma-separated phone list is shown
                // in its place. For example, "A,B" shows A as the contact.
                if(order.getContact_name() != null)
                {
                    contactNameText.setText(order.getContact_name());
                }
                else
                {
                    contactNameText.setText(order.getPhonenum().split(",")[0]);
                }

                // getPhonenum must be non-null because it is split unconditionally. For "A,B",
                // phone1 shows A and phone2 shows B. For a single "A", the length is 1 and both
                // rows show A, so the second row is never left blank.
                String[] phonenum = order.getPhonenum().split(",");

                phone1Text.setText(phonenum[0]);

                if(phonenum.length > 1)
                    phone2Text.setText(phonenum[1]);
                else
                    phone2Text.setText(phonenum[0]);

                // Two codes mean a whole car rather than a head count: "50" is the 5-seat car
                // charter and "70" is the 7-seat business van charter. Any other value is shown as
                // a number of people, so "3" becomes "3人".
                if(order.getPnum().equals("50"))
                {
                    passengerCountText.setText("5座包车(轿车)");
                }
                else if(order.getPnum().equals("70"))
                {
                    passengerCountText.setText("7座包车(商务车)");
                }
                else
                {
                    passengerCountText.setText(order.getPnum()+"人");
                }

                driverNameText.setText(order.getUname());

                // A missing remark, grade or suggestion falls back to the 无 placeholder, and a
                // present grade is converted by gradeToText.
                remarkText.setText(order.getRemark()!=null?order.getRemark():"无");
                severLevelText.setText(order.getGrade()!=null?gradeToText(order.getGrade()):"无");
                appraiseText.setText(order.getSuggest() != null?order.getSuggest():"无");

            }
        }
    }

    /**
     * Rating code to label: "0" maps to 无, and "1" through "5" rise from the lowest to the highest
     * rating. An unmatched code returns null.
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
     * Empty because this screen sends no requests; required by BaseNetActivity.
     */
    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> resultBean, String tag) {

    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> resultBean, Object tag) {

    }
}
