/*
 * Shows the orders open to this driver in a pull-to-refresh list that pages in more rows as the
 * user scrolls, and lets the driver view, call about or start an order. List requests go out
 * through nKit with the order-list tag, and their replies arrive in onNetroidSuccess, which hands
 * them to handleOrderList. pageNo and isFirstLoad decide whether a reply replaces or extends the
 * rows: onRefresh resets them, and each list reply advances pageNo. Starting an order records it
 * in selectedOrder before the state-change request, so the success reply can pass that order and
 * the location taken from the launching Intent to the pickup screen.
 */
package com.peltelio.yidaocar.ui.share;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.amap.api.services.core.LatLonPoint;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.entity.OrderListBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.setting.LineOrderDetailsActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.ListDialog;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.PhoneUtils;

import java.util.List;

public class AcceptOrderActivity extends BaseNetActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private OrderAdapter adapter;

    private ComTitleLayout titleLayout;

    private String orderListTag = "getorderlist";

    private String orderDetailsTag = "getorderdetails";

    private String orderReadyTag = "orderready";

    //当前地址
    private LatLonPoint myLocation;

    /**
     * The order whose start button was tapped last. onNetroidSuccess reads it when the
     * state-change reply arrives, so it must be set before that request is sent.
     */
    private OrderDetailsBean selectedOrder;

    private int selectedIndex = -1;

    private int loadedPages = -1;

    //加载的条数
    private int pageSize = 10;

    /**
     * Page index sent with each list request. It starts at 0, onRefresh resets it to 0, and each
     * successful list reply adds 1.
     */
    private int pageNo;

    /**
     * While true, the next list reply replaces the rows instead of being appended. It starts
     * false, so the very first reply goes through the append path.
     */
    private boolean isFirstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            myLocation = getIntent().getParcelableExtra("mylocation");
        }
        setContentView(R.layout.activity_order_list);
        initViews();
        initListeners();
    }

    private void initViews() {

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText(R.string.main_menu_myjourney);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new OrderAdapter(R.layout.activity_grab_order_list_item,null);
        recyclerView.setAdapter(adapter);
    }


    private void initListeners() {
        // The first page is requested here. The progress dialog only appears when nKit reports
        // that the request was sent.
        boolean result = nKit.getOrderList(false, "1", pageNo, orderListTag, this);
        if (result) {
            showProgressDialog("", orderListTag, TypeKit.NETROID);
        }
        refreshLayout.setOnRefreshListener(this);

        // Load-more is enabled with a page size of 10. handleOrderList turns it off when a reply
        // holds fewer rows than that.
        adapter.openLoadMore(pageSize, true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                nKit.getOrderList(
                        false, "1",pageNo, orderListTag, AcceptOrderActivity.this);
            }
        });

        // Opening an order's details needs saved credentials. Without them the user is sent to the
        // login screen.
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                if (LoginManager.getInstance().hasSavedCredentials()) {
                    openOrderDetails((OrderDetailsBean)adapter.getData().get(i));
                }else{
                    LoginActivity.launch(AcceptOrderActivity.this);
                }
            }
        });
    }

    @Override
    public void onNetroidErrorListener(int errType, String errMsg, String errTag) {
        // The spinner is stopped before the base class handles the error, so a failed
        // pull-to-refresh does not keep spinning.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        super.onNetroidErrorListener(errType, errMsg, errTag);
    }

    @Override
    public void onHttpSuccess(HttpApi.AType actionType, ResultBean<?> result, Object obj) {

    }

    @Override
    public void onNetroidSuccess(HttpApi.AType actionType, ResultBean<?> result, String tag) {
        if (result == null) {
            return;
        }
        // Both code 200 and a non-null result are required. A 200 with a null result falls to the
        // else branch, which stops the refresh and shows the server message.
        if (result.getCode() == 200&&result.getResult()!=null) {
            switch (actionType) {
                case GET_ORDER_LIST:
                    handleOrderList(result);
                    break;
                case CHANGE_ORDER_STATE:
                    // Reply to the request sent by the start button. It opens the pickup screen
                    // with the stored location and selectedOrder.
                    Intent it = new Intent(AcceptOrderActivity.this, PickUpPersonActivity.class);
                    it.putExtra("mylocation",myLocation);
                    it.putExtra("order", selectedOrder);
                    startActivity(it);
                    break;
            }
        } else {
            refreshLayout.setRefreshing(false);
            CommonUtils.showMessage(result.getMsg());
        }
    }

    //打开订单详情界面
    private void openOrderDetails(OrderDetailsBean order) {
        Intent intent = new Intent(AcceptOrderActivity.this,LineOrderDetailsActivity.class);
        intent.putExtra("order",order);
        startActivity(intent);
    }

    /**
     * Both success paths stop the refresh spinner and advance pageNo. After a refresh the rows are
     * replaced. Otherwise the page is appended, and load-more stays on only for a full page. With
     * pageSize 10, a page of 10 keeps loading, a page of 7 is appended and stops it, and an empty
     * page just stops it. On that append path the old empty view is hidden, and a new one is
     * attached only if the adapter holds no rows.
     */
    private void handleOrderList(ResultBean<?> result) {
        refreshLayout.setRefreshing(false);
        OrderListBean orderListBean = (OrderListBean) result.getResult();
        pageNo += 1;
        if (isFirstLoad) {
            adapter.setNewData(orderListBean);
            isFirstLoad = false;
        } else {
            if (orderListBean.size() > 0) {
                if (orderListBean.size() < pageSize) {
                    adapter.notifyDataChangedAfterLoadMore(orderListBean, false);
                } else {
                    adapter.notifyDataChangedAfterLoadMore(orderListBean, true);
                }
            } else {
                adapter.notifyDataChangedAfterLoadMore(false);
            }
            if (adapter.getEmptyView() != null) {
                adapter.getEmptyView().setVisibility(View.GONE);
            }
            if (adapter.getData().size() == 0) {
                adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.com_empty_view, (ViewGroup) recyclerView.getParent(), false));
            }
        }
    }

    @Override
    public void onRefresh() {
        adapter.openLoadMore(false);
        isFirstLoad = true;
        pageNo = 0;
        nKit.getOrderList(false, "1",pageNo, orderListTag, this);
    }


    /**
     * Maps two special codes to charter labels, "50" to the 5-seat car and "70" to the 7-seat van.
     * Any other value becomes a head count, so "3" gives "3人". pnum must be non-null.
     */
    private String formatPassengerCount(String pnum) {
        if (pnum.equals("50")) {
            return "5座包车(轿车)";
        } else if (pnum.equals("70")) {
            return "7座包车(商务车)";
        } else {
            return pnum + "人";
        }
    }


    /**
     * Turns the numeric order type 0 to 3 into its label. Any other number returns null. A
     * non-numeric string throws NumberFormatException from parseInt.
     */
    private String getOrderTypeName(String otype) {
        String orderTypeName = null;
        switch (Integer.parseInt(otype)) {
            case 0:
                orderTypeName = "顺风车";
                break;
            case 1:
                orderTypeName = "专车";
                break;
            case 2:
                orderTypeName = "专线";
                break;
            case 3:
                orderTypeName = "快递";
                break;
        }
        return orderTypeName;
    }

    //一键打电话功能
    private void callOrderPhone(OrderDetailsBean order) {
        if (order != null) {
            // The phone field may hold several comma-separated numbers. With two or more, an
            // action sheet offers the first two, labelled as the passenger and booking numbers.
            // With one, it is dialled at once.
            final String[] phones = order.getPhonenum().split(",");
            String[] items = new String[2];
            if (phones != null && phones.length > 1) {
                items[0] = phones[0] + "（乘客电话）";
                items[1] = phones[1] + "（预约电话）";
                ListDialog.ActionSheetBuilder actionSheetBuilder = new ListDialog.ActionSheetBuilder(this);
                actionSheetBuilder.setItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            dialPhone(phones[0]);
                        } else if (position == 1) {
                            dialPhone(phones[1]);
                        }
                    }
                });
                actionSheetBuilder.create().show();
            } else {
                dialPhone(phones[0]);
            }
        }
    }

    /**
     * Empty or null numbers are ignored. On Android 6.0 (API 23) and later, CALL_PHONE is a
     * runtime permission, so the call is placed only after Acp reports it granted, and a denial
     * does nothing. Older versions dial directly.
     */
    private void dialPhone(final String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Acp.getInstance(AcceptOrderActivity.this)
                        .request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(), new AcpListener() {
                            @Override
                            public void onGranted() {
                                PhoneUtils.callPhone(AcceptOrderActivity.this, phone);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }
                        });
            } else {
                PhoneUtils.callPhone(AcceptOrderActivity.this, phone);
            }
        }
    }

    /**
     * Binds each OrderDetailsBean row. Both row buttons act on the bound item captured in the
     * listeners.
     */
    class OrderAdapter extends BaseQuickAdapter {

        public OrderAdapter(int layoutResId, OrderListBean data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            fillItem(helper, (OrderDetailsBean) item);
        }

        /**
         * book_time is held in seconds. Appending "000" turns it into milliseconds for DateUtils,
         * so "1200" becomes 1200000. A null remark is shown as "无".
         */
        protected void fillItem(BaseViewHolder holder, final OrderDetailsBean item) {
            holder.setText(R.id.order_num, item.getOid())
                    .setText(R.id.order_time, item.getCreate_time())
                    .setText(R.id.order_type, getOrderTypeName(item.getOtype()))
                    .setText(R.id.order_start, item.getStartaddr())
                    .setText(R.id.order_end, item.getEndaddr())
                    .setText(R.id.tv_order_pnum, formatPassengerCount(item.getPnum()))
                    .setText(R.id.order_remark, item.getRemark() != null ? item.getRemark() : "无")
                    .setText(R.id.order_book_time, DateUtils.formatTime(Long.parseLong(item.getBook_time() + "000")))
                    .setOnClickListener(R.id.iv_tel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callOrderPhone(item);
                        }
                    })
                    .setOnClickListener(R.id.btn_order_start, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored before the request so that the CHANGE_ORDER_STATE reply can
                            // forward this order.
                            selectedOrder=item;
                            nKit.updateOrderState(item.getOid(), "102", orderReadyTag, AcceptOrderActivity.this);
                        }
                    });
        }
    }

}
