/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more. loadOrders sends the
 * first request and wires refresh, load-more and item clicks; every response goes through
 * onNetroidSuccess to handleOrderList, which replaces the data after a refresh and appends it
 * otherwise. pageIndex rises by one for each handled page and onRefresh sets it back to 0. A click
 * opens one of two order screens chosen by the order state, or the login screen when no
 * credentials are saved.
 */
package com.peltelio.yidaocar.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.services.core.LatLonPoint;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.entity.OrderListBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

/**
 * 未完成订单列表
 */
public class NoFinishOrderActivity extends BaseNetActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;

    private OrderAdapter adapter;
    private ComTitleLayout titleLayout;

    /**
     * action
     */
    private String orderListAction = "getorderlist";

    /**
     * These two indices are not read or written elsewhere in this class.
     */
    private int selectedIndex = -1;
    private int lastIndex = -1;


    /**
     * 刷新标志
     */
    private boolean refreshing;
    /**
     * 分页大小
     */
    private int pageSize = 10;
    /**
     * 分页下标
     */
    private int pageIndex;

    //我的位置
    private LatLonPoint myLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            myLocation = getIntent().getParcelableExtra("mylocation");
        }

        setContentView(R.layout.activity_order_list);
        initViews();

        loadOrders();
    }

    private void initViews() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);

        titleLayout.getMiddleText().setText(R.string.main_menu_myjourney);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new OrderAdapter(R.layout.activity_order_list_item, null);
        recyclerView.setAdapter(adapter);
    }

    private void loadOrders() {
        // The progress dialog is shown only when the request was accepted, keyed by the same
        // action string.
        boolean result = nKit.getOrderList(false, "122", pageIndex, orderListAction, this);
        if (result) {
            showProgressDialog("", orderListAction, TypeKit.NETROID);
        }

        swipeLayout.setOnRefreshListener(this);
        // Load-more is opened with the page size, so the adapter asks for more when the end of the
        // list is reached.
        adapter.openLoadMore(pageSize, true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Uses pageIndex as handleOrderList left it, e.g. after the first page it is 1, so
                // page 1 is requested.
                nKit.getOrderList(false, "122", pageIndex, orderListAction, NoFinishOrderActivity.this);
            }
        });

        //点击item
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Orders open only with saved credentials; otherwise the login screen is launched
                // instead.
                if (LoginManager.getInstance().hasSavedCredentials()) {
                    openOrderDetail((OrderDetailsBean) adapter.getData().get(position));
                } else {
                    LoginActivity.launch(NoFinishOrderActivity.this);
                }

            }
        });
    }

    /**
     * A raw BaseQuickAdapter, so every item is cast to OrderDetailsBean when it is bound or
     * clicked.
     */
    class OrderAdapter extends BaseQuickAdapter {


        public OrderAdapter(int layoutResId, OrderListBean data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object o) {
            bindOrderItem(baseViewHolder, (OrderDetailsBean) o);
        }

        protected void bindOrderItem(BaseViewHolder baseViewHolder, OrderDetailsBean orderItem) {
            // All text is set in one chained call; a null remark shows the placeholder text
            // instead.
            baseViewHolder.setText(R.id.order_time, orderItem.getCreate_time())
                    .setText(R.id.order_state, getStateText(orderItem))
                    .setText(R.id.order_type, getOtypeText(orderItem.getOtype()))
                    .setText(R.id.order_start, orderItem.getStartaddr())
                    .setText(R.id.order_end, orderItem.getEndaddr())
                    .setText(R.id.order_pnum, formatSeats(orderItem.getPnum()))
                    .setText(R.id.order_remark, orderItem.getRemark() != null ? orderItem.getRemark() : "无");
        }
    }

    @Override
    public void onNetroidErrorListener(int errorCode, String errorMsg, String action) {
        // Stops the refresh spinner before the base class handles the error.
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        super.onNetroidErrorListener(errorCode, errorMsg, action);
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> resultBean, String action) {
        if (resultBean != null) {
            int code = resultBean.getCode();
            // Only code 200 with a non-null result is processed; any other code stops the refresh
            // and shows the server message, and a null bean is ignored.
            if (code == 200 && resultBean.getResult() != null) {
                switch (type) {
                    case GET_ORDER_LIST: //获取订单列表
                        handleOrderList(resultBean);
                        break;

                }
            } else {
                swipeLayout.setRefreshing(false);
                refreshing = false;
                CommonUtils.showMessage(resultBean.getMsg());
            }
        }
    }

    /**
     * 跳转到订单详情页
     */
    private void openOrderDetail(OrderDetailsBean orderBean) {
        String state = orderBean.getState();
        // State "102" opens PickUpPersonActivity; every other state opens TakingPersonActivity,
        // and both get the user's location and the order.
        Intent intent = state.equals("102")
                ? new Intent(this, PickUpPersonActivity.class)
                : new Intent(this, TakingPersonActivity.class);

        intent.putExtra("mylocation", myLocation);
        intent.putExtra("order", orderBean);
        startActivity(intent);

    }

    /**
     * 处理订单列表
     */
    private void handleOrderList(ResultBean<?> resultBean) {
        // The spinner is stopped for refresh and load-more alike.
        swipeLayout.setRefreshing(false);
        OrderListBean orders = (OrderListBean) resultBean.getResult();

        // Advanced for every handled page, e.g. page 0 loaded gives pageIndex 1 for the next
        // load-more.
        pageIndex++;

        if (refreshing) {//刷新
            // A refresh replaces the whole list and skips the load-more and empty-view steps
            // below.
            adapter.setNewData(orders);
            refreshing = false;

        } else {//添加
            if (orders.size() > 0) {
                // A short page is the last one: 7 items with pageSize 10 closes load-more, while
                // exactly 10 leaves it open.
                if (orders.size() < pageSize) {//没有更多
                    adapter.notifyDataChangedAfterLoadMore(orders, false);
                } else {//可能还有更多
                    adapter.notifyDataChangedAfterLoadMore(orders, true);
                }

            } else {
                // An empty page ends load-more without adding items.
                adapter.notifyDataChangedAfterLoadMore(false);
            }

            if (adapter.getEmptyView() != null) {
                adapter.getEmptyView().setVisibility(View.GONE);
            }

            // The empty view is added only when the list is still empty after appending.
            if (adapter.getData().size() == 0) {//后台没数据要提示
                View emptyView = LayoutInflater.from(this).inflate(R.layout.com_empty_view, (ViewGroup) recyclerView.getParent(), false);
                adapter.setEmptyView(emptyView);
            }
        }
    }


    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> resultBean, Object tag) {

    }

    @Override
    public void onRefresh() {
        // Load-more is closed during a refresh, and pageIndex is reset so the request fetches the
        // first page again.
        adapter.openLoadMore(false);
        refreshing = true;
        pageIndex = 0;
        nKit.getOrderList(false, "122", pageIndex, orderListAction, this);
    }

    private String formatSeats(String pnum) {
        // "50" and "70" stand for whole-vehicle bookings; any other value is shown as a passenger
        // count, e.g. "3" gives "3人".
        if (pnum.equals("50")) {
            return "5座包车(轿车)";
        } else if (pnum.equals("70")) {
            return "7座包车(商务车)";
        } else {
            return pnum + "人";
        }
    }


    private String getStateText(OrderDetailsBean orderDetail) {
        String stateText = null;
        // Unknown states return null; for "3" and "4" the text depends on whether the uid contains
        // "dd".
        switch (orderDetail.getState()) {
            case "-1":
                stateText = "用户取消";
                break;
            case "-2":
                stateText = "调度取消";
                break;
            case "0":
                stateText = "未接单";
                break;
            case "1":
                stateText = "已接单";
                break;
            case "001":
                stateText = "已确认";
                break;
            case "102":
                stateText = "开始接";
                break;
            case "2":
                stateText = "接送中";
                break;
            case "3":
                stateText = orderDetail.getUid().contains("dd") ? "已完成" : "已送达";
                break;
            case "4":
                stateText = orderDetail.getUid().contains("dd") ? "已完成" : "已支付";
                break;
            case "5":
                stateText = "已完成";
                break;
        }
        return stateText;
    }

    /**
     * 订单类型(0：顺风车,1：专车,2：专线,3:快递)
     */
    private String getOtypeText(String otype) {
        String typeText = null;
        // otype must parse as an integer; values outside 0 to 3 return null.
        switch (Integer.parseInt(otype)) {
            case 0:
                typeText = "顺风车";
                break;
            case 1:
                typeText = "专车";
                break;
            case 2:
                typeText = "专线";
                break;
            case 3:
                typeText = "快递";
                break;
        }
        return typeText;
    }
}
