/*
 * Shows a paged, pull-to-refresh list of orders and opens a screen chosen from each tapped order's
 * uid, state and type. Every list request goes through netroidManager.getOrderList with false as
 * its first argument and this fragment as the callback. Accepted replies reach handleResult, and
 * handleOrderList then either replaces the list after a refresh or appends a page. pageNumber
 * moves forward only when a reply is handled, so a load-more reuses whatever page is current. A
 * broadcast receiver keeps myLocation up to date, and openOrderDetail will not open an order until
 * some position is known.
 */
package com.peltelio.yidaocar.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.CallCarBaseFrag;
import com.peltelio.yidaocar.ui.CarSeversActivity;
import com.peltelio.yidaocar.ui.base.BaseFragment;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.share.AcceptOrderActivity;
import com.peltelio.yidaocar.ui.share.PickUpPersonActivity;
import com.peltelio.yidaocar.ui.share.TakingPersonActivity;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.LocationHelper;

/**
 * 订单中心
 */
public class OrderCenterFgDriver extends CallCarBaseFrag implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DriverOrderAdapter adapter;
    /**
     * Action tag sent with every list request and passed to showProgress; the first load,
     * refreshes and load-more all share it.
     */
    private String requestAction = "getorderlist";
    private int selectedIndex = -1;
    private int selectedRow = -1;
    private Context context;

    /**
     * Zero-based page to request next. onRefresh resets it to 0 and handleOrderList adds one per
     * accepted reply, so a failed request leaves it unchanged and the same page is requested
     * again.
     */
    private int pageNumber = 0;
    /**
     * Page length used twice: it is given to openLoadMore, and it is compared with each reply's
     * size, where a shorter reply counts as the last page.
     */
    private int pageSize = 10;
    /**
     * Set by onRefresh and cleared by the next list reply. While it is set, an accepted reply
     * replaces the list instead of going through the paging checks.
     */
    private boolean isRefreshing;
    /**
     * Latest position, set by LocationReceiver or read lazily from saved preferences in
     * openOrderDetail; every detail screen receives it as an extra.
     */
    private LatLonPoint myLocation;
    private LocationReceiver locationReceiver = new LocationReceiver();
    /**
     * Stays false until initViews() has started the first load, so onResume only refreshes after
     * that.
     */
    private boolean resumeRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.activity_order_list, container, false);
        initViews(view);
        // initListeners uses the adapter and refresh layout built by initViews(View), so the two
        // calls must stay in this order.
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
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initListeners during onCreateView.
        context.unregisterReceiver(locationReceiver);
    }

    @Override
    public void initViews() {
        resumeRefresh = true;
        boolean isStart = netroidManager.getOrderList(false, null,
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
        // The adapter starts empty; rows arrive through setNewData or the load-more notifications
        // in handleOrderList.
        adapter = new DriverOrderAdapter(R.layout.activity_order_list_item, null);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationHelper.actionUpdateCurrLocation);
        // Registered on the activity context so position broadcasts update myLocation for as long
        // as the receiver stays registered.
        context.registerReceiver(locationReceiver, filter);

        refreshLayout.setOnRefreshListener(this);

        // Turns on automatic load-more, using pageSize as the page length.
        adapter.openLoadMore(pageSize, true);//开启自动加载功能
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page at the current pageNumber; the counter is advanced only when
                // the reply is handled, not here.
                netroidManager.getOrderList(false, null,
                        pageNumber, requestAction, OrderCenterFgDriver.this);
            }
        });

        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap opens an order only when credentials are saved; otherwise it launches the
                // login screen.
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
        // Load-more is switched off while the list restarts from page 0 in refresh mode.
        adapter.openLoadMore(false);
        isRefreshing = true;
        pageNumber = 0;
        netroidManager.getOrderList(false, null,
                pageNumber, requestAction, this);
    }

    @Override
    public void onNetroidErrorListener(int taskTag, String action, String errorMsg) {
        // refreshLayout is null before onCreateView. Only the spinner is stopped here, and the
        // rest of the error handling is left to the base class.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        super.onNetroidErrorListener(taskTag, action, errorMsg);
    }

    @Override
    public void handleResult(HttpApi.AType aType, ResultBean<?> resultBean, String action) {
        // A null reply is ignored. A reply is accepted only with code 200 and a non-null result;
        // anything else stops the spinner, ends refresh mode and shows the server message, and
        // pageNumber stays where it was.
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
        // When no broadcast has arrived yet, falls back to the point saved under
        // key.my.latlonpoint.
        if (myLocation == null && AppState.prefsHelper.getString("key.my.latlonpoint", null) != null) {
            myLocation = GeoUtils.parseLatLonPoint(AppState.prefsHelper.getString("key.my.latlonpoint", null));
        }
        // With no position from either source, nothing is opened.
        if (myLocation == null) {
            CommonUtils.showMessage("未获取到你的位置，请检查设置定位权限");
            return;
        }
        // An order whose uid contains dd goes to CarSeversActivity in states 0, 1, 2, 001 or 102;
        // in any other state it goes to a details screen chosen by otype. For example, a dd uid
        // with state 5 and otype 2 opens LineOrderDetailsActivity.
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
            // Other orders: state 1 opens AcceptOrderActivity, 102 opens PickUpPersonActivity, 2
            // opens TakingPersonActivity, and any other state opens the otype-based details
            // screen. getState and getOtype must be non-null, since equals is called on them.
            if (bean.getState().equals("1")) {
                intent = new Intent(context, AcceptOrderActivity.class);
            } else {
                if (bean.getState().equals("102")) {
                    intent = new Intent(context, PickUpPersonActivity.class);
                } else {
                    if (bean.getState().equals("2")) {
                        intent = new Intent(context, TakingPersonActivity.class);
                    } else {
                        if (bean.getOtype().equals("3")) {
                            intent = new Intent(context, CourierOrderDetailsActivity.class);
                        } else {
                            intent = new Intent(context, LineOrderDetailsActivity.class);
                        }
                    }
                }
            }
        }
        // Every branch assigns intent, so both extras reach whichever screen was chosen.
        intent.putExtra("mylocation", myLocation);
        intent.putExtra("order", bean);
        startActivity(intent);
    }

    private void handleOrderList(ResultBean<?> resultBean) {
        // Stops the spinner for refresh and load-more replies alike.
        refreshLayout.setRefreshing(false);
        OrderListBean result = (OrderListBean) resultBean.getResult();
        // Advanced before the branch, so a refresh reply for page 0 leaves pageNumber at 1, ready
        // for the next load-more.
        pageNumber++;
        // A refresh reply replaces the whole list, whatever its size, and skips the last-page and
        // empty-view checks.
        if (isRefreshing) {
            adapter.setNewData(result);
            isRefreshing = false;
        } else {
            // Worked case with pageSize 10: a 10-row reply is appended and more pages are
            // expected; a 4-row reply is appended and the list is marked finished; a 0-row reply
            // only marks it finished.
            if (result.size() > 0) {
                if (result.size() < pageSize) {//不足一页尾页
                    adapter.notifyDataChangedAfterLoadMore(result, false);
                } else {
                    adapter.notifyDataChangedAfterLoadMore(result, true);
                }
            } else {
                adapter.notifyDataChangedAfterLoadMore(false);//后续没有了
            }
            // Any earlier empty view is hidden first, and a new one is inflated only when the
            // adapter holds no rows after this page.
            if (adapter.getEmptyView() != null) {
                adapter.getEmptyView().setVisibility(View.GONE);
            }
            if (adapter.getData().size() == 0) {
                adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.com_empty_view, (ViewGroup) recyclerView.getParent(), false));
            }
        }
    }

    private String formatPnum(String person) {
        // 50 and 70 map to whole-vehicle labels; any other value is shown as a person count, so 3
        // becomes 3人. The value must be non-null.
        if (person.equals("50")) {
            return "5座包车(轿车)";
        } else if (person.equals("70")) {
            return "7座包车(商务车)";
        }
        return person + "人";
    }

    private String getStateText(OrderDetailsBean orderDetailsBean) {
        String result = null;
        // A string switch, so a null state throws and an unlisted code returns null. For states 3
        // and 4, the label depends on whether the uid contains dd.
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
        // The type is parsed as an int, so non-numeric text throws NumberFormatException, and
        // numbers outside 0 to 3 return null.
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
        // Does nothing until onCreateView has built the adapter, because onRefresh uses it.
        if (adapter != null) {
            onRefresh();
        }
    }

    class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the location-update action; the extra replaces myLocation, and becomes
            // null when the extra is absent.
            if (intent.getAction().equals(LocationHelper.actionUpdateCurrLocation)) {
                myLocation = (LatLonPoint) intent.getParcelableExtra("mylocation");
            }
        }

    }

    /**
     * Rows hold OrderDetailsBean items; convert casts each item and hands it to bindOrderItem.
     */
    class DriverOrderAdapter extends BaseQuickAdapter {

        public DriverOrderAdapter(int layoutResId, OrderListBean data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindOrderItem(helper, (OrderDetailsBean) item);
        }

        protected void bindOrderItem(BaseViewHolder helper, OrderDetailsBean orderDetailsBean) {
            // Fills the row views through the fragment's state, type and seat helpers, and shows 无
            // when the remark is null.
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
