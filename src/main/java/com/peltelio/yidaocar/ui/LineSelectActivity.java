/*
 * Lists lines page by page with pull-to-refresh and load-more, and hands the tapped line back to
 * the caller. initData requests the first page through nKit and attaches the refresh, load-more
 * and click listeners. onNetroidSuccess routes GET_ALL_LINE_INFO responses to getAllLineResult.
 * The shared page counter and the isLineRefresh flag link requests to responses: a refresh resets
 * the counter and marks the next response as a replacement, and otherwise each page is appended.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.LineListBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

import java.util.List;

public class LineSelectActivity extends BaseNetActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private LineAdapter adapter;

    private ComTitleLayout comTitle;

    /**
     * True from onRefresh until the next list response or a failed 200 check. While set, it tells
     * getAllLineResult to replace the rows instead of appending.
     */
    private boolean isLineRefresh;//是否是线路刷新操作

    private String url = "getlinelist";
    /**
     * Page that the next request asks for; it is advanced after each successful response.
     */
    private int page = 1;
    /**
     * Expected page size; a shorter page ends load-more.
     */
    private int gmt_record = 10;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_line_select);
        initViews();
        initData();
    }

    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        comTitle = (ComTitleLayout) findViewById(R.id.comTitleId);
        comTitle.getMiddleText().setText("选择线路");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new LineAdapter(R.layout.activity_line_select_item, null);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        // The progress dialog appears only for this initial request, and only when getLineList
        // returns true.
        if (nKit.getLineList(page,url,this)) {
            showProgressDialog("", url, TypeKit.NETROID);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter.openLoadMore(gmt_record, true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // Requests whatever page holds now, which is one past the last page received.
                LineSelectActivity.this.nKit.getLineList(page,url,LineSelectActivity.this);
            }
        });
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                LineListBean.LineInfoBean lineInfo = (LineListBean.LineInfoBean) adapter.getData().get(pos);
                Intent intent = new Intent();
                // The line is returned under "line", the same key CarTeamSelectActivity reads its
                // line from.
                intent.putExtra("line",lineInfo);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onNetroidErrorListener(int errorCode, String msg, String requestId) {
        // A failed request leaves no success callback to stop the spinner, so it is stopped here
        // before the base class handles the error.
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
            // Anything other than code 200 with a payload stops the spinner, cancels a pending
            // refresh and shows the server's message. A null result is dropped without any
            // message.
            if (result.getCode()==200&&result.getResult()!=null) {
                switch (cmdType) {
                    case GET_ALL_LINE_INFO://获取线路数据列表
                        getAllLineResult(result);
                        break;
                    default:
                        break;
                }
            }else{
                swipeRefreshLayout.setRefreshing(false);
                isLineRefresh = false;
                CommonUtils.showMessage(result.getMsg());
            }
        }
    }

    /**
     * A refresh response replaces the list. Otherwise, with gmt_record at 10: 10 rows are appended
     * and load-more stays open, 4 rows are appended and load-more closes, and 0 rows closes it
     * without appending. If no rows are shown afterwards, the common empty view is attached.
     */
    private void getAllLineResult(ResultBean<?> result) {
        swipeRefreshLayout.setRefreshing(false);
        page++;
        LineListBean lineList = (LineListBean) result.getResult();
        if (isLineRefresh) {// 下拉刷新加载
            adapter.setNewData(lineList);
            isLineRefresh = false;
        } else {
            if (lineList.size() > 0) {
                if (lineList.size() < gmt_record) {
                    adapter.notifyDataChangedAfterLoadMore(lineList, false);
                } else {
                    adapter.notifyDataChangedAfterLoadMore(lineList, true);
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
     * Binds each line's name into tv_order_line. Items are cast because the adapter is raw.
     */
    class LineAdapter extends BaseQuickAdapter {

        public LineAdapter(int layoutResId, List<LineListBean.LineInfoBean> data) {
            super(layoutResId, data);
        }

        protected void bindLine(BaseViewHolder helper, LineListBean.LineInfoBean lineInfo) {
            helper.setText(R.id.tv_order_line, lineInfo.getName());
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item) {
            bindLine(baseViewHolder, (LineListBean.LineInfoBean) item);
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is turned off while the first page is reloaded; the response then replaces the
        // rows.
        adapter.openLoadMore(false);
        isLineRefresh = true;
        page = 1;
        nKit.getLineList(page,url,LineSelectActivity.this);
    }
}
