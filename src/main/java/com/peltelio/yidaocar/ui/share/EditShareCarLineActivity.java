/*
 * Lists the driver's shared-car routes, lets the user tick several of them, and deletes the ticked
 * ones in one request. Each row tap flips the bean's checked flag and adds it to or removes it
 * from selectedLines. The delete button joins the selected ids and sends them through nKit. A
 * successful delete reply drops those beans from the adapter and empties the selection. The list
 * is fetched at creation, on pull-to-refresh, and on every return to the screen after the first,
 * and each list reply replaces the rows entirely.
 */
package com.peltelio.yidaocar.ui.share;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.ShareCarDriverLineListBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class EditShareCarLineActivity extends BaseNetActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private LineAdapter adapter;

    private ComTitleLayout titleLayout;

    private TextView deleteButton;

    private boolean isFirstLoad;

    //获取司机线路列表
    private final String lineListTag = "req_get_share_driver_line";

    private String deleteTag = "deleteorderline";

    /**
     * Holds exactly the beans whose checked flag is true. The row click handler keeps it in step,
     * and it is emptied after a successful delete and when a reply replaces the rows.
     */
    private List<ShareCarDriverLineListBean.ShareCarDriverLineInfoBean> selectedLines;

    private int lastClickedIndex = -1;

    private int retryCount = -1;

    //当前页
    private int pageCount = 0;

    //加载的条数
    private int pageSize = 10;

    /**
     * Set after the first onResume, so the refresh there does not repeat the load already started
     * in onCreate.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initViews();
        initListeners();
    }

    /**
     * 首次显示时不刷新，之后每次回到界面时刷新线路列表
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
            onRefresh();
        }
        resumed = true;
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        deleteButton = (TextView) findViewById(R.id.tv_delete_line);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText("线路管理");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LineAdapter(R.layout.share_car_line_del_item, null);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        if (selectedLines == null) {
            selectedLines = new ArrayList<>();
        }
        // Initial load. isFirstLoad is still false here, so handleLineList takes its second path:
        // it turns off load-more and may show the empty view.
        boolean result = nKit.getShareCarDriverLines(lineListTag, this);
        if (result) {
            showProgressDialog("", lineListTag, TypeKit.NETROID);
        }
        refreshLayout.setOnRefreshListener(this);
        adapter.openLoadMore(pageSize, true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The list request takes no page argument, so a load-more request fetches the same
                // full list, and the reply replaces the rows.
                nKit.getShareCarDriverLines(lineListTag, EditShareCarLineActivity.this);
            }
        });

        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Selection toggle. A ticked row leaves selectedLines and an unticked row joins
                // it, checked first so nothing is added twice. The flag is then inverted, and
                // notifyDataSetChanged redraws the radio icon.
                if (((ShareCarDriverLineListBean.ShareCarDriverLineInfoBean) adapter.getData().get(i)).isChecked()) {//选中的情况下，被点击
                    if (selectedLines.contains(adapter.getData().get(i))) {
                        selectedLines.remove(adapter.getData().get(i));
                    }
                } else {//没选中的情况下，被点击
                    if (!selectedLines.contains(adapter.getData().get(i))) {
                        selectedLines.add((ShareCarDriverLineListBean.ShareCarDriverLineInfoBean) adapter.getData().get(i));
                    }
                }
                ((ShareCarDriverLineListBean.ShareCarDriverLineInfoBean) adapter.getData().get(i))
                        .setChecked(!((ShareCarDriverLineListBean.ShareCarDriverLineInfoBean) adapter.getData().get(i)).isChecked());
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onNetroidErrorListener(int errType, String errMsg, String errTag) {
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
        switch (actionType) {
            case GET_SHARE_CAR_LINE:
                // A list response without code 200 or with a null result only stops the refresh.
                if (result.getCode() == 200 && result.getResult() != null) {
                    handleLineList(result);
                } else {
                    refreshLayout.setRefreshing(false);
                }
                break;
            case DELETE_SHARE_CAR_LINE:
                if (result.getCode() == 200) {
                    // Removes from the adapter exactly the beans that were ticked, then clears the
                    // selection. A reply without code 200 leaves both the rows and the selection
                    // unchanged.
                    adapter.getData().removeAll(selectedLines);
                    adapter.notifyDataSetChanged();
                    CommonUtils.showMessage("删除成功");
                    if (selectedLines != null && selectedLines.size() > 0) {
                        selectedLines.clear();
                    }
                }
                break;
        }

    }

    private void handleLineList(ResultBean<?> result) {
        refreshLayout.setRefreshing(false);
        ShareCarDriverLineListBean lineListBean = (ShareCarDriverLineListBean) result.getResult();
        // Counts list replies. onRefresh resets the count to 0, and it is not sent with requests.
        pageCount += 1;
        // The new beans are all unchecked, so the old selection no longer matches any row.
        selectedLines.clear();
        // Both paths replace the rows. Only the path after the initial load also closes load-more
        // and updates the empty view. After a refresh, onRefresh has already closed load-more.
        if (isFirstLoad) {
            adapter.setNewData(lineListBean);
            isFirstLoad = false;
        } else {
            adapter.setNewData(lineListBean);
            adapter.notifyDataChangedAfterLoadMore(false);
            adapter.notifyDataSetChanged();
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
        // Closes load-more and marks the reply as a fresh load before the list is requested again.
        adapter.openLoadMore(false);
        isFirstLoad = true;
        pageCount = 0;
        nKit.getShareCarDriverLines(lineListTag, this);
    }


    @Override
    public void onClick(View v) {
        // Deleting needs at least one ticked line. Otherwise the user is told to pick one and no
        // request is sent.
        if (selectedLines == null || selectedLines.size() == 0) {
            CommonUtils.showMessage("请选择要删除的线路");
        } else {
            //将所有的线路id用，隔开
            StringBuffer lineIds = new StringBuffer();
            // Joins the ids with commas and no trailing separator. Ids 4, 9 and 12 give "4,9,12".
            // A single id is sent alone.
            for (int i = 0; i < selectedLines.size(); i++) {
                if (i == selectedLines.size() - 1) {
                    lineIds.append(selectedLines.get(i).getId());
                } else {
                    lineIds.append(selectedLines.get(i).getId()).append(",");
                }
            }
            //调用删除线路接口
            boolean result = nKit.deleteShareLines(lineIds.toString(), deleteTag, this);
            if (result) {
                showProgressDialog("", deleteTag, TypeKit.NETROID);
            }
        }
    }

    class LineAdapter extends BaseQuickAdapter {

        public LineAdapter(int layoutResId, ShareCarDriverLineListBean data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            fillItem(helper, (ShareCarDriverLineListBean.ShareCarDriverLineInfoBean) item);
        }

        /**
         * The row icon reflects the bean's checked flag, so toggling the flag and notifying the
         * adapter is enough to update it. Start and end addresses share one text view, joined by a
         * dash.
         */
        protected void fillItem(BaseViewHolder holder, final ShareCarDriverLineListBean.ShareCarDriverLineInfoBean item) {
            ImageView imageView = (ImageView) holder.getView(R.id.cb_select_line);
            if (item.isChecked()) {
                imageView.setImageResource(R.mipmap.bg_radiobtn_sel);
            } else {
                imageView.setImageResource(R.mipmap.bg_radiobtn_no);
            }
            holder.setText(R.id.tv_name, item.getName())
                    .setText(R.id.tv_time, item.getBook_time())
                    .setText(R.id.tv_start_end, item.getStartaddr() + " — " + item.getEndaddr());
        }
    }
}
