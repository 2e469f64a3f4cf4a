/*
 * Shows a paged, pull-to-refresh list of car teams for the line passed in under the "line" extra,
 * and returns the tapped team to the caller. initData requests the first page through nKit and
 * attaches the refresh, load-more and item-click listeners. Results arrive asynchronously in
 * onNetroidSuccess, which hands GET_ALL_CAR_TEAM_INFO responses to getAllCarTeamResult. The page
 * counter and the isCarTeamRefresh flag are shared by the request side (onRefresh, load-more) and
 * the response side, which uses the flag to decide between replacing and appending rows.
 */
package com.peltelio.yidaocar.ui;

import android.content.Intent;
import android.os.Bundle;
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
import com.peltelio.yidaocar.entity.CarTeamListBean;
import com.peltelio.yidaocar.entity.LineListBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

import java.util.List;

public class CarTeamSelectActivity extends BaseNetActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private CarTeamAdapter adapter;

    private ComTitleLayout comTitle;

    /**
     * Set by onRefresh and cleared when a response arrives, so that the next list response
     * replaces the adapter data instead of being appended to it.
     */
    private boolean isCarTeamRefresh;//是否是车队刷新操作

    private LineListBean.LineInfoBean lineInfo;

    private TextView tv_title_name;

    private String url = "getcarteamlist";
    /**
     * Next page to request. It starts at 1, goes up after every successful list response and is
     * reset to 1 by onRefresh.
     */
    private int page = 1;
    /**
     * Page size: a response with fewer items than this is taken as the last page.
     */
    private int gmt_record = 10;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_car_team_select);
        Intent intent = getIntent();
        // Without a "line" extra, lineInfo stays null, and initData then makes no request and
        // attaches no listeners.
        if (intent!=null){
            this.lineInfo = (LineListBean.LineInfoBean) intent.getSerializableExtra("line");
        }
        initViews();
        initData();
    }

    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        comTitle = (ComTitleLayout) findViewById(R.id.comTitleId);
        comTitle.getMiddleText().setText("选择车队");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with no data; rows arrive through getAllCarTeamResult.
        adapter = new CarTeamAdapter(R.layout.activity_line_select_item, null);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        if (lineInfo != null){
            // The progress dialog, keyed by url, appears only for this first request and only when
            // the call returns true; later page and refresh requests run without it.
            if (nKit.getCarTeamList(lineInfo.getId(),page,url,this)) {
                showProgressDialog("", url, TypeKit.NETROID);
            }
            tv_title_name.setText(lineInfo.getName()+"有以下车队开通服务");
            swipeRefreshLayout.setOnRefreshListener(this);
            // Enables load-more with gmt_record as the page size. The listener below requests the
            // current value of page, which each successful response has already advanced.
            adapter.openLoadMore(gmt_record, true);
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

                @Override
                public void onLoadMoreRequested() {
                    CarTeamSelectActivity.this.nKit.getCarTeamList(lineInfo.getId(),page,url,CarTeamSelectActivity.this);
                }
            });
            adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    // The adapter is raw, so the item is cast back to the bean type that the
                    // responses put into it.
                    CarTeamListBean.CarTeamInfoBean carTeamInfo = (CarTeamListBean.CarTeamInfoBean) adapter.getData().get(pos);
                    Intent intent = new Intent();
                    intent.putExtra("carteam",carTeamInfo);
                    // The chosen team goes back under the "carteam" extra, and finishing here ends
                    // the selection.
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onNetroidErrorListener(int errorCode, String msg, String requestId) {
        // A failed request produces no success callback, so the pull-to-refresh spinner has to be
        // stopped here.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        super.onNetroidErrorListener(errorCode, msg, requestId);
    }

    @Override
    public void onHttpSuccess(HttpApi.AType cmdType, ResultBean<?> result, Object object) {
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType cmdType, ResultBean<?> result, String requestId) {
        if(result != null) {
            // Only a 200 code with a non-null payload counts as data. Any other response stops the
            // spinner, drops a pending refresh so that a later response appends again, and shows
            // the server message. A null result is ignored.
            if (result.getCode()==200&&result.getResult()!=null) {
                switch (cmdType) {
                    case GET_ALL_CAR_TEAM_INFO://获取车队数据列表
                        getAllCarTeamResult(result);
                        break;
                    default:
                        break;
                }
            }else{
                swipeRefreshLayout.setRefreshing(false);
                isCarTeamRefresh = false;
                CommonUtils.showMessage(result.getMsg());
            }
        }
    }

    /**
     * Example: a load-more response with 7 items appends them and closes load-more because 7 < 10.
     * Exactly 10 items keeps it open, and 0 items closes it without adding rows. The empty view is
     * set only on this append path, when the adapter then holds no rows.
     */
    private void getAllCarTeamResult(ResultBean<?> result) {
        swipeRefreshLayout.setRefreshing(false);
        // Incremented on every successful response, including a refresh, so after a refresh the
        // next load-more asks for page 2.
        page++;
        CarTeamListBean carTeamList = (CarTeamListBean) result.getResult();
        if (isCarTeamRefresh) {// 下拉刷新加载
            adapter.setNewData(carTeamList);
            isCarTeamRefresh = false;
        } else {
            if (carTeamList.size() > 0) {
                if (carTeamList.size() < gmt_record) {
                    adapter.notifyDataChangedAfterLoadMore(carTeamList, false);
                } else {
                    adapter.notifyDataChangedAfterLoadMore(carTeamList, true);
                }
            } else {
                adapter.notifyDataChangedAfterLoadMore(false);
            }

            if (adapter.getData().size() == 0) {
                View emptyView = LayoutInflater.from(this).inflate(R.layout.com_empty_view, (ViewGroup) recyclerView.getParent(), false);
                adapter.setEmptyView(emptyView);
            }
        }
    }

    /**
     * Binds each row by writing the team's name into tv_order_line of the reused line-select item
     * layout.
     */
    class CarTeamAdapter extends BaseQuickAdapter {

        public CarTeamAdapter(int layoutResId, List<CarTeamListBean.CarTeamInfoBean> data) {
            super(layoutResId, data);
        }

        protected void bindCarTeam(BaseViewHolder helper, CarTeamListBean.CarTeamInfoBean carTeamInfo) {
            helper.setText(R.id.tv_order_line, carTeamInfo.getName());
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item) {
            bindCarTeam(baseViewHolder, (CarTeamListBean.CarTeamInfoBean) item);
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off before the page counter is reset; the refreshed first page
        // then replaces the list in getAllCarTeamResult.
        adapter.openLoadMore(false);
        isCarTeamRefresh = true;
        page = 1;
        nKit.getCarTeamList(lineInfo.getId(),page,url,CarTeamSelectActivity.this);
    }
}
