/*
 * Shows a paged, pull-to-refresh list of orders and opens a screen chosen from the tapped order's
 * uid, state and type. Each list request calls netroidManager.getOrderList with true as its first
 * argument and this fragment as the callback. Accepted replies reach handleResult, and
 * handleOrderList then replaces the list after a refresh or appends a page. pageNumber advances
 * only when a reply is handled, so load-more keeps asking for the current page until one succeeds.
 * Unlike the driver list, this one needs no location before opening an order.
 */
package com.peltelio.yidaocar.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.entity.OrderListBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.AppraiseOrderActivity;
import com.peltelio.yidaocar.ui.CallCarBaseFrag;
import com.peltelio.yidaocar.ui.CarSeversActivity;
import com.peltelio.yidaocar.ui.PriceOrderActivity;
import com.peltelio.yidaocar.ui.base.BaseFragment;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.utility.CommonUtils;

/**
 * 订单中心
 */
public class OrderCenterFgUser extends CallCarBaseFrag implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private UserOrderAdapter adapter;
    /**
     * Action tag shared by the first load, refreshes and load-more, and also passed to
     * showProgress.
     */
    private String requestAction = "getorderlist";
    private int selectedIndex = -1;
    private int selectedRow = -1;
    private Context context;

    /**
     * Next zero-based page: onRefresh resets it to 0 and each accepted list reply adds one, so
     * failed requests do not skip a page.
     */
    private int pageNumber = 0;
    /**
     * Page length given to openLoadMore; a reply with fewer rows than this is treated as the last
     * page.
     */
    private int pageSize = 10;
    /**
     * Set by onRefresh and cleared by the next list reply, which replaces the list when accepted.
     */
    private boolean isRefreshing;
    /**
     * Set by initViews() so that onResume only refreshes once the first load has been started.
     */
    private boolean resumeRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.activity_order_list, container, false);
        initViews(view);
        // initListeners depends on the views and adapter created by initViews(View), so the order
        // matters.
        initListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeRefresh) {
            onRefresh();
        }
    }

    @Override
    public void initViews() {
        resumeRefresh = true;
        boolean isStart = netroidManager.getOrderList(true, null,
                pageNumber, requestAction, this);
        if (isStart) {
            showProgress("", requestAction, BaseFragment.TypeKit.NETROID);
        }
    }

    private void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        // The adapter starts without data and is filled from handleOrderList.
        adapter = new UserOrderAdapter(R.layout.activity_order_list_item, null);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(this);

        // Turns on automatic load-more with pageSize rows per page.
        adapter.openLoadMore(pageSize, true);//开启自动加载功能
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the current page; the counter moves only when the reply is handled.
                netroidManager.getOrderList(true, null,
                        pageNumber, requestAction, OrderCenterFgUser.this);
            }
        });

        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Without saved credentials, a tap opens the login screen instead of the order.
                if (LoginManager.getInstance().hasSavedCredentials()) {
                    openOrderDetail((OrderDetailsBean) adapter.getData().get(position));
                } else {
                    LoginActivity.launch(context);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Load-more is turned off while the list restarts from page 0.
        adapter.openLoadMore(false);
        isRefreshing = true;
        pageNumber = 0;
        netroidManager.getOrderList(true, null,
                pageNumber, requestAction, this);
    }

    @Override
    public void onNetroidErrorListener(int taskTag, String action, String errorMsg) {
        // Guards against a callback before onCreateView has assigned refreshLayout, and stops only
        // the spinner before deferring to the base class.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        super.onNetroidErrorListener(taskTag, action, errorMsg);
    }

    @Override
    public void handleResult(HttpApi.AType aType, ResultBean<?> resultBean, String action) {
        // Null replies are ignored. Code 200 with a non-null result is dispatched by type;
        // anything else stops the spinner, leaves refresh mode and shows the reply's message.
        if (resultBean != null) {
            if (resultBean.getCode() == 200 && resultBean.getResult() != null) {
                switch (aType) {
                    case GET_ORDER_LIST:
                        handleOrderList(resultBean);
                        break;
                    default:
                        break;
                }
            } else {
                refreshLayout.setRefreshing(false);
                isRefreshing = false;
                CommonUtils.showMessage(resultBean.getMsg());
            }
        }
    }

    @Override
    public void handleResult(HttpApi.AType aType, ResultBean<?> resultBean, Object tag) {

    }

    private void openOrderDetail(OrderDetailsBean bean) {
        Intent intent = null;
        // uid containing dd: CarSeversActivity for states 0, 1, 2, 001 and 102, otherwise a
        // details screen chosen by otype (3 gives the courier details).
        if (bean.getUid().contains("dd")) {
            if (bean.getState().equals("0") || bean.getState().equals("1") || bean.getState().equals("2")
                    || bean.getState().equals("001") || bean.getState().equals("102")) {
                intent = new Intent(context, CarSeversActivity.class);
            } else {
                if (bean.getOtype().equals("3")) {
                    intent = new Intent(context, CourierOrderDetailsActivity.class);
                } else {
                    intent = new Intent(context, LineOrderDetailsActivity.class);
                }
            }
        } else {
            // For other uids, states 5, -1 and -2 open the otype-based details; for example, state
            // -1 with otype 3 opens CourierOrderDetailsActivity.
            if (bean.getState().equals("5")
                    || bean.getState().equals("-1")
                    || bean.getState().equals("-2")) {
                // 完成、用户取消、调度取消
                if (bean.getOtype().equals("3")) {
                    intent = new Intent(context, CourierOrderDetailsActivity.class);
                } else {
                    intent = new Intent(context, LineOrderDetailsActivity.class);
                }
            } else if (bean.getState().equals("4")) {
                // 行程评价
                intent = new Intent(context, AppraiseOrderActivity.class);
            } else if (bean.getState().equals("3")) {
                // 已送达
                intent = new Intent(context, PriceOrderActivity.class);
            } else {
                // 进行中
                intent = new Intent(context, CarSeversActivity.class);
            }
        }
        // Every branch sets intent, and getState and getOtype must be non-null for the equals
        // checks above.
        intent.putExtra("order", bean);
        startActivity(intent);
    }

    private void handleOrderList(ResultBean<?> resultBean) {
        // Stops the spinner for refresh and load-more replies alike.
        refreshLayout.setRefreshing(false);
        OrderListBean result = (OrderListBean) resultBean.getResult();
        // Incremented before branching, so after a refresh reply for page 0 the next load-more
        // asks for page 1.
        pageNumber++;
        // In refresh mode the reply replaces the list outright, with no last-page or empty-view
        // handling.
        if (isRefreshing) {
            adapter.setNewData(result);
            isRefreshing = false;
        } else {
            // With pageSize 10: 10 rows are appended and more pages expected, 7 rows are appended
            // and the list is marked finished, 0 rows only mark it finished.
            if (result.size() > 0) {
                if (result.size() < pageSize) {//不足一页尾页
                    adapter.notifyDataChangedAfterLoadMore(result, false);
                } else {
                    adapter.notifyDataChangedAfterLoadMore(result, true);
                }
            } else {
                adapter.notifyDataChangedAfterLoadMore(false);//后续没有了
            }
            // The old empty view is hidden, then a new one is inflated only if the adapter still
            // has no rows.
            if (adapter.getEmptyView() != null) {
                adapter.getEmptyView().setVisibility(View.GONE);
            }
            if (adapter.getData().size() == 0) {
                adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.com_empty_view, (ViewGroup) recyclerView.getParent(), false));
            }
        }
    }

    private String formatPnum(String person) {
        // 50 and 70 become whole-vehicle labels; other values read as a person count, so 4 shows
        // 4人. A null value throws.
        if (person.equals("50")) {
            return "5座包车(轿车)";
        } else if (person.equals("70")) {
            return "7座包车(商务车)";
        }
        return person + "人";
    }

    private String getStateText(OrderDetailsBean orderDetailsBean) {
        String result = null;
        // An unlisted state returns null and a null state throws. States 3 and 4 read differently
        // for uids containing dd.
        switch (orderDetailsBean.getState()) {
            case "0":
                result = "未接单";
                break;
            case "1":
                result = "已接单";
                break;
            case "2":
                result = "接送中";
                break;
            case "3":
                result = orderDetailsBean.getUid().contains("dd") ? "已完成" : "已送达";
                break;
            case "4":
                result = orderDetailsBean.getUid().contains("dd") ? "已完成" : "已支付";
                break;
            case "5":
                result = "已完成";
                break;
            case "001":
                result = "已确认";
                break;
            case "102":
                result = "开始接";
                break;
            case "-1":
                result = "用户取消";
                break;
            case "-2":
                result = "调度取消";
                break;
        }
        return result;
    }

    private String getOrderTypeText(String type) {
        String result = null;
        // Non-numeric types throw NumberFormatException; numeric types other than 0 to 3 yield
        // null.
        switch (Integer.parseInt(type)) {
            case 0:
                result = "顺风车";
                break;
            case 1:
                result = "专车";
                break;
            case 2:
                result = "专线";
                break;
            case 3:
                result = "快递";
                break;
        }
        return result;
    }

    @Override
    public void loadData() {
        // Skipped before onCreateView creates the adapter.
        if (adapter != null) {
            onRefresh();
        }
    }

    /**
     * Each row item is cast to OrderDetailsBean and bound through bindOrderItem.
     */
    class UserOrderAdapter extends BaseQuickAdapter {

        public UserOrderAdapter(int layoutResId, OrderListBean data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindOrderItem(helper, (OrderDetailsBean) item);
        }

        protected void bindOrderItem(BaseViewHolder helper, OrderDetailsBean orderDetailsBean) {
            // Uses the fragment's label helpers for state, type and seats, and shows 无 for a null
            // remark.
            helper.setText(R.id.order_time, orderDetailsBean.getCreate_time())
                    .setText(R.id.order_state, getStateText(orderDetailsBean))
                    .setText(R.id.order_type, getOrderTypeText(orderDetailsBean.getOtype()))
                    .setText(R.id.order_start, orderDetailsBean.getStartaddr())
                    .setText(R.id.order_end, orderDetailsBean.getEndaddr())
                    .setText(R.id.order_pnum, formatPnum(orderDetailsBean.getPnum()))
                    .setText(R.id.order_remark, orderDetailsBean.getRemark() != null ? orderDetailsBean.getRemark() : "无");
        }

    }
}
