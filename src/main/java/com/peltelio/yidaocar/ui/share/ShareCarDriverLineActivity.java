/*
 * Shows one of the driver's saved routes and a paged list of passenger orders on it. The list is
 * refreshed by pull-down, extended by load-more and reloaded on every resume after the first. The
 * route arrives as the driver_line extra, and its id selects which orders the server returns.
 * pageNo starts at 0 and rises by one with each successful list response. firstLoad tells a
 * refresh, which replaces the list, from a load-more, which appends and decides whether more pages
 * remain. Tapping an order opens its detail screen when credentials are saved, otherwise the login
 * screen. Each row's confirm button sends an accept request for that order.
 */
package com.peltelio.yidaocar.ui.share;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.entity.ShareCarDriverLineListBean;
import com.peltelio.yidaocar.entity.SharecarOrderListBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.NavigationTabBar;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 常用路线展示
 */
public class ShareCarDriverLineActivity extends BaseNetActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private OrderListAdapter lineAdapter;
    private TextView timeView;
    private TextView startView;
    private TextView endView;
    private TextView personNumView;
    private ComTitleLayout titleLayout;

    /**
     * 获取乘车人列表
     */
    private String orderListTag = "getorderlist";
    /**
     * 抢乘客单
     */
    private String grabOrderTag = "grabuserorder";
    /**
     * Sent as text with each list request; handleOrderList increments it, so it always names the
     * next page to fetch.
     */
    private int pageNo = 0;
    /**
     * Used both as the load-more page size and as the threshold for judging a response to be the
     * last page.
     */
    private int pageSize = 10;
    /**
     * Starts false, so the first request from initListAndLoad takes the append branch of
     * handleOrderList; onRefresh sets it to true so the next response replaces the list.
     */
    private boolean firstLoad;
    private ShareCarDriverLineListBean.ShareCarDriverLineInfoBean driverLine;
    private NavigationTabBar tabBar;
    private ViewPager viewPager;
    /** 是否首次加载完毕 */
    private boolean resumedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            driverLine = (ShareCarDriverLineListBean.ShareCarDriverLineInfoBean) mIntent.getSerializableExtra("driver_line");
        }
        setContentView(R.layout.share_car_driver_line_item_activity);
        initViews();
        initListAndLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped because initListAndLoad has already requested page 0. Every
        // later resume, such as a return from the detail screen, reloads from page 0.
        if (resumedOnce){
            onRefresh();
        }
        resumedOnce = true;
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        timeView = (TextView) findViewById(R.id.tv_line_time);
        endView = (TextView) findViewById(R.id.tv_line_end);

        startView = (TextView) findViewById(R.id.tv_line_start);
        personNumView = (TextView) findViewById(R.id.tv_share_person_num);
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText("常用路线");

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // The adapter starts with no data and is filled only by list responses.
        lineAdapter = new OrderListAdapter(R.layout.share_car_drvier_line_order_list_item, null);
        recyclerView.setAdapter(lineAdapter);
        tabBar = (NavigationTabBar) findViewById(R.id.ntb_horizontal);
        tabBar.setVisibility(View.GONE);
    }

    private void initListAndLoad() {
        // Builds titles for four consecutive days starting today: the first pass adds 0 days and
        // each later pass adds 1. Calendar carries into the next month, so starting on the 30th of
        // a 31-day month gives the 30th, 31st, 1st and 2nd.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        Calendar cal = Calendar.getInstance();
        ArrayList<NavigationTabBar.TabModel> models = new ArrayList<>();
        // Four consecutive days: today, then one day further for each tab.
        for (int i = 0; i < 4; i++) {
            cal.add(Calendar.DAY_OF_MONTH, i == 0 ? 0 : 1);
            String dayTitle = sdf.format(cal.getTime());
            Logger.error("TAG", "hehe:" + dayTitle);
            NavigationTabBar.TabModel tabModel = new NavigationTabBar.TabModel.TabModelBuilder(null, Color.parseColor("#4dbbaa"))
                    .title(dayTitle)
                    .build();
            models.add(tabModel);


        }
        tabBar.setModels(models);
        tabBar.setViewPager(viewPager, 0);

        if (driverLine != null) {
            startView.setText(driverLine.getStartaddr());
            endView.setText(driverLine.getEndaddr());
        }

        // Requests page 0 for this route's id; the progress dialog opens only when the call
        // returns true.
        if (nKit.getShareCarOrderList(driverLine.getId(), String.valueOf(pageNo), orderListTag, this)) {
            showProgressDialog("", orderListTag, TypeKit.NETROID);
        }
        refreshLayout.setOnRefreshListener(this);
        lineAdapter.openLoadMore(pageSize, true);
        lineAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests pageNo as it stands, which already points one past the last page
                // received.
                nKit.getShareCarOrderList(driverLine.getId(), String.valueOf(pageNo), orderListTag, ShareCarDriverLineActivity.this);
            }
        });

        lineAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the order's detail screen with both the order and the route as extras, or
                // the login screen when no credentials are saved.
                if (LoginManager.getInstance().hasSavedCredentials()) {

                    SharecarOrderListBean.SharecarOrderDetailsBean data = (SharecarOrderListBean.SharecarOrderDetailsBean) lineAdapter.getData().get(position);
                    Intent intent = new Intent(ShareCarDriverLineActivity.this, ShareCarDriverOrderDetailsActivity.class);
                    intent.putExtra("order", data);
                    intent.putExtra("line",driverLine);
                    startActivity(intent);
                } else {
                    LoginActivity.launch(ShareCarDriverLineActivity.this);
                }

            }
        });
    }

    @Override
    public void onNetroidErrorListener(int errType, String errMsg, String errTag) {
        // Stops the pull-down spinner on any error before the base class handles it.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        super.onNetroidErrorListener(errType, errMsg, errTag);
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {
        if (result != null){
            // A non-200 code or an empty result stops the refresh and shows the server message.
            // Only GET_SHARE_CAR_USER is acted on.
            if (result.getCode() == 200 && result.getResult() != null){
                switch (type) {
                    case GET_SHARE_CAR_USER:
                        handleOrderList(result);
                        break;
                }
            }else {
                refreshLayout.setRefreshing(false);
                CommonUtils.showMessage(result.getMsg());
            }
        }
    }

    private void handleOrderList(ResultBean<?> result) {
        // The spinner is stopped and pageNo advanced for every successful list response, whether
        // it came from a refresh or a load-more.
        refreshLayout.setRefreshing(false);
        SharecarOrderListBean sharecarOrderListBean = (SharecarOrderListBean) result.getResult();
        pageNo++;
        if (firstLoad) {
            // A refresh replaces the whole list with this page.
            lineAdapter.setNewData(sharecarOrderListBean);
            firstLoad = false;
        } else {
            // Append rules for a page size of 10: 7 rows are appended and no more pages are
            // expected, 10 rows are appended and more may follow, and 0 rows only end loading.
            if (sharecarOrderListBean.size() > 0) {
                if (sharecarOrderListBean.size() < pageSize) {
                    lineAdapter.notifyDataChangedAfterLoadMore(sharecarOrderListBean, false);
                } else {
                    lineAdapter.notifyDataChangedAfterLoadMore(sharecarOrderListBean, true);
                }

            } else {
                lineAdapter.notifyDataChangedAfterLoadMore(false);
            }
            // The empty view is set only in the append branch, and only when the list holds no
            // rows at all after this page.
            if (lineAdapter.getData().size() == 0) {
                lineAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.com_empty_view, (ViewGroup) recyclerView.getParent(), false));
            }
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {

    }

    @Override
    public void onRefresh() {
        // Load-more is turned off during a refresh, the next response is marked to replace the
        // list, and paging restarts at 0.
        lineAdapter.openLoadMore(false);
        firstLoad = true;
        pageNo = 0;
        nKit.getShareCarOrderList(driverLine.getId(), String.valueOf(pageNo), orderListTag, this);
    }

    class OrderListAdapter extends BaseQuickAdapter {

        public OrderListAdapter(int layoutResId, SharecarOrderListBean data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object sharecarOrderListBean) {
            bindOrder(baseViewHolder, (SharecarOrderListBean.SharecarOrderDetailsBean) sharecarOrderListBean);
        }

        protected void bindOrder(BaseViewHolder helper, final SharecarOrderListBean.SharecarOrderDetailsBean order) {
            ComHeaderView headerImageView = (ComHeaderView) helper.getView(R.id.mnc_rbimg);
            // Appending "000" to book_time scales a seconds value to milliseconds before
            // formatting; for example, "123" becomes 123000.
            helper.setText(R.id.tv_name, order.getCreate_time())
                    .setText(R.id.tv_sex, order.getStartaddr())
                    .setText(R.id.tv_time, DateUtils.formatDateTime(Long.parseLong(order.getBook_time() + "000")))
                    .setText(R.id.tv_start, order.getStartaddr())
                    .setText(R.id.tv_end, order.getEndaddr())
                    .setText(R.id.tv_pnum, order.getPnum() + "人")
                    .setText(R.id.tv_price, order.getPay() + "元")
                    .setText(R.id.tv_remark, order.getRemark())
                    .setOnClickListener(R.id.tv_order_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends an accept request for this row's order id, tagged with
                            // grabOrderTag.
                            nKit.acceptOrder(order.getId(), grabOrderTag, ShareCarDriverLineActivity.this);
                        }
                    });
        }
    }
}
